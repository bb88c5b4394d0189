package com.welvovio.H264;

/**
 * One object of an AI event's "AiEngine" array. x, y, w and h are in the res_width x res_height
 * analysis frame.
 */
public class AIObjectData
{
	public int ai_id = 0;
	public int channel_id = 0;
	public String camera_name = "";
	public int res_height = 0;
	public int res_width = 0;
	public int confidence = 0;
	public int engine_type = 0;
	public String label_name = "";
	public int class_id = 0;
	public int obj_type = 0;
	public int obj_tracking_id = 0;
	public int obj_dwell_time = 0;
	public int color_id = 0;
	public String color = "";
	public String linked_plate = "";
	public int x = 0;
	public int y = 0;
	public int w = 0;
	public int h = 0;
	public int parent_idx = 0;
	public int detection_zone_id = 0;
	public int behavior_id = 0;
	public String behavior_name = "";
	public String behavior_desc = "";
	// from "properties"
	public String plate = "";
	public String country = "";
	public String area = "";
	public int area_id = 0;
	public String logo = "";
}
