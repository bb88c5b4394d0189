/*
 * Keeps a display rectangle that zooms and pans over a fixed source rectangle, driven by
 * two-finger pinch and one-finger drag. set() fixes the source rectangle and the zoom limit and
 * resets the display to the source. save_zoom_point() and save_move_point() record the touch
 * position and the display rectangle at the start of a gesture. zoom() and move() then compute the
 * new display from that record and the current touch points. current_center is shared state:
 * zoom() and scale() place the display around it, and set(), reset(), save_move_point() and move()
 * update it.
 */
package com.welvovio.H264;

import android.util.Log;

public class H264Scale {
	
	float src_x;
	float src_y;
	float src_width;
	float src_height;
	
	public float display_x;
	public float display_y;
	public float display_width;
	public float display_height;
	float tag_width;
	float max_ratio;
	float min_ratio;
	
	float zoom_x;
	float zoom_y;
	float zoom_height;
	float zoom_width;
	float max_display_width;
	float max_display_height;
	SquarePoint zoom_point1 = new SquarePoint();
	SquarePoint zoom_point2 = new SquarePoint();
	SquarePoint zoom_center = new SquarePoint();
	SquarePoint current_center = new SquarePoint();
	float zoom_dist;
	SquarePoint zoom_tmp_point1 = new SquarePoint();
	SquarePoint zoom_tmp_point2 = new SquarePoint();
	SquarePoint zoom_tmp_center = new SquarePoint();

	SquarePoint move_point = new SquarePoint();
	float move_x;
	float move_y;
	float move_width;
	float move_height;
	
	
	//*******************************************************************
	public void set(float x, float y, float w, float h, float max, float min){
		Log.d("", "==================>set()");
		src_x = x;
		src_y = y;
		src_width = w;
		src_height = h;
		current_center.x = src_x + src_width / 2;
		current_center.y = src_y + src_height / 2;

		max_ratio = max;
		min_ratio = min;
		// zoom() rejects any width that reaches this limit, so with max 4 and a source width of
		// 320, widths from 1280 up are refused.
		max_display_width = src_width * max_ratio;
		max_display_height = src_height * max_ratio;
		
		
		display_x = src_x;
		display_y = src_y;
		display_width = src_width;
		display_height = src_height;
		
		tag_width = src_height / 100;
	}

	public void save_zoom_point(SquarePoint point1, SquarePoint point2){
		zoom_point1.x = point1.x;
		zoom_point1.y = point1.y;
		zoom_point2.x = point2.x;
		zoom_point2.y = point2.y;
		zoom_center.x = (zoom_point1.x + zoom_point2.x) / 2;
		zoom_center.y = (zoom_point1.y + zoom_point2.y) / 2;
		
		// The finger distance at the start of the pinch; each later zoom() call compares against
		// it, not against the previous call.
		zoom_dist = spacing(point1, point2);
		zoom_x = display_x;
		zoom_y = display_y;
		zoom_width = display_width;
		zoom_height = display_height;
	}
	public int zoom(SquarePoint point1, SquarePoint point2){
		
		int ret = 0;
		zoom_tmp_point1.x = point1.x;
		zoom_tmp_point1.y = point1.y;
		zoom_tmp_point2.x = point2.x;
		zoom_tmp_point2.y = point2.y;
		zoom_tmp_center.x = (zoom_tmp_point1.x + zoom_tmp_point2.x) / 2;
		zoom_tmp_center.y = (zoom_tmp_point1.y + zoom_tmp_point2.y) / 2;
		
		float point_dist = spacing(point1, point2);

		// Start distance over current distance, e.g. fingers spreading from 100 to 200 give 0.5,
		// so a saved width of 400 becomes 800; a zero current distance gives Infinity, width 0,
		// and the display snaps back to the source.
		float dist_ratio = zoom_dist / point_dist;
		float temp_width;
		float temp_height;
		float temp_x;
		float temp_y;
		
		temp_width = (zoom_width / dist_ratio);
		temp_height = (zoom_height / dist_ratio);
		
		// Written as a negation so a NaN width also lands here; the display is left as it was and
		// -1 is returned.
		if(!(temp_width < max_display_width)){
			ret = -1;
		}
		else if((temp_width < src_width) || (temp_height < src_height)){
			display_x = src_x;
			display_y = src_y;
			display_width = src_width;
			display_height = src_height;
		}
		else{
			// The new rectangle is centred on current_center, then clamped so its left and top
			// edges never lie inside the source.
			temp_x = current_center.x - (temp_width / 2);
			temp_y = current_center.y - (temp_height / 2);
			if(temp_x > src_x ){
				display_x = src_x;
			}else{
				display_x = temp_x;
			}
			
			if(temp_y > src_y){
				display_y = src_y;
			}else{
				display_y = temp_y;
			}
			
			display_width = temp_width;
			display_height = temp_height;
			
			
			// Clamp the far edges too: source x 0, width 100, display width 200 at x -150 would
			// end at 50, so x moves to -100.
			if((display_x + display_width) < (src_x + src_width)){
				display_x = src_x + src_width - display_width;
			}
			
			if((display_y + display_height) < (src_y + src_height)){
				display_y = src_y + src_height - display_height;
			}
		}
		
		return ret;
	}	
	
	public void save_move_point(float x, float y){
		move_point.x = x;
		move_point.y = y;
		move_x = display_x;
		move_y = display_y;
		move_width = display_width;
		move_height = display_height;
		
		// Centre of the display at drag start, so a later zoom keeps the current view centred.
		current_center.x = move_x + (move_width / 2);
		current_center.y = move_y + (move_height / 2);
	}
	public void reset(){
		Log.d("", "==================>reset()");
		display_x = src_x;
		display_y = src_y;
		display_width = src_width;
		display_height = src_height;
		current_center.x = src_x + src_width / 2;
		current_center.y = src_y + src_height / 2;
	}
	public void scale(int scale){
		Log.d("", "==================>scale()");
		// An integer factor of the source size centred on current_center; unlike zoom() no edge
		// clamping is done.
		display_width = src_width * scale;
		display_height = src_height * scale;
		display_x = current_center.x - (display_width / 2);
		display_y = current_center.y - (display_height / 2);
	}
	public int move(float x, float y){
	
		// The offset is the finger travel since save_move_point(), added to the saved display
		// position, so errors do not build up across calls.
		float temp_x = move_x + (x - move_point.x);
		float temp_y = move_y + (y - move_point.y);
		
		// only move while the displayed area still covers the source area
		if(((temp_x + display_width) >= (src_x + src_width)) && (temp_x <= src_x)){
			display_x = temp_x;
		}
		
		if(((temp_y + display_height) >= (src_y + src_height)) && (temp_y <= src_y)){
			display_y = temp_y;
		}
		
		// The centre follows the accepted position so a following zoom stays on the visible area.
		current_center.x = display_x + (display_width / 2);
		current_center.y = display_y + (display_height / 2);
		
		return 0;
	}
	
	/**
	 * Euclidean distance between the two points.
	 */
	public float spacing(SquarePoint p1,SquarePoint p2){

		float x = p1.x - p2.x;
		float y = p1.y - p2.y;
		return (float) Math.sqrt( (x * x ) + (y * y) );
	}
}
