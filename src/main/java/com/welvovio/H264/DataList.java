/*
 * A serializable holder for a list of rows, where each row is an ArrayList of arbitrary objects.
 */
package com.welvovio.H264;

import java.io.Serializable;
import java.util.ArrayList;

public class DataList implements Serializable
{
	public ArrayList<ArrayList<Object>> list = new ArrayList<ArrayList<Object>>();
}
