/*
 * Holds one detected box scaled to an 889x500 view space, with its label and list index.
 */
package com.welvovio.H264;

class ColdObjectData
{
	int obj_id;
	int x;
	int y;
	int width;
	int height;
	String name;
	
	int view_size_width;
	int view_size_height;
	
	public ColdObjectData()
	{
		obj_id = 0;
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		name = "";
		view_size_width = 889;
		view_size_height = 500;
	}
}
