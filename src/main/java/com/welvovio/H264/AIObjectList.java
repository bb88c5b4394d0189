package com.welvovio.H264;

import java.util.ArrayList;

/**
 * An AI event decoded by StreamTool.decode_im: the snapshot login, its uuid and the objects of
 * its "AiEngine" array.
 */
public class AIObjectList
{
	public String user = "";
	public String pass = "";
	public String uuid = "";
	public ArrayList<AIObjectData> desc_list = new ArrayList<AIObjectData>();
}
