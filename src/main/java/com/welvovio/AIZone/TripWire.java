/*
 * Draws a tripwire on one edge of a four-dot zone: a red line shifted a few pixels off the edge,
 * plus a Triangle marker at the edge midpoint. Index 1 to 4 picks the edge from dot index-1 to dot
 * index, with 4 wrapping back to dot 0. set must run with the current dots before onDraw so the
 * line, the direction and the triangle endpoints are up to date.
 */
package com.welvovio.AIZone;

import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

public class TripWire {

	private static final String TAG = "["+Zone.class.getSimpleName()+"]";

	private enum DIRECTION{
		UP,
		DOWN,
		LEFT,
		RIGHT,
		NONE
	}

	private int idx_tripwire;
	private Line line_tripwire;
	private Dot dot_triangle_strat;
	private Dot dot_triangle_end;
	private DIRECTION	direction_tripwire = DIRECTION.NONE;

	/**
	 * Builds only the unshifted line; the triangle endpoints stay at (0,0) until set runs.
	 */
	public TripWire(ArrayList<Dot> _dots,int _tripwire_idx){
		this.idx_tripwire = _tripwire_idx;
		int start = _tripwire_idx-1;
		int end =0;
		if(_tripwire_idx == 4){
			start = _tripwire_idx -1;
			end =0;
		}else{
			start = _tripwire_idx -1;
			end = start+1;
		}
		Dot start_d = _dots.get(start),end_d=_dots.get(end);
		Log.d(TAG,"start_idx:"+start+" end_idxt:"+end);
		this.line_tripwire = new Line(start_d,end_d,Color.RED);
		this.dot_triangle_strat = new Dot(0,0);
		this.dot_triangle_end = new Dot(0,0);
	}

	public void set(ArrayList<Dot> _dots,int _idx_tripwire){
		this.idx_tripwire = _idx_tripwire;
		int start = _idx_tripwire-1;
		int end =0;
		if(_idx_tripwire == 4){
			start = _idx_tripwire -1;
			end =0;
		}else{
			start = _idx_tripwire -1;
			end = start+1;
		}

		Dot start_d = _dots.get(start),end_d=_dots.get(end);
		line_tripwire.setDots(start_d,end_d);
		dot_triangle_strat.setDot(start_d);dot_triangle_end.setDot(end_d);

		// Collects the two dots not on the wire; MAX_DOT_NUM-2 is 4, so the loop covers the four
		// zone dots. Example: index 2 gives start 1, end 2, others 0 and 3.
		ArrayList<Dot> dots = new ArrayList<>();

		for(int i =0;i<Define.MAX_DOT_NUM-2;i++){
			if(i!= start && i!=end) {
				Log.d(TAG, "set add dot ohter i:" + i);
				dots.add(_dots.get(i));
			}
		}

		direction_tripwire = DIRECTION.NONE;
		// every check runs; the last one that matches decides the direction
		do{
			Dot other_d0 = dots.get(0),other_d1=dots.get(1);
			//(x small)
			if((start_d.getCenterX() < other_d0.getCenterX())&&(start_d.getCenterX() < other_d1.getCenterX())){
				Log.d(TAG,"x < other");
				if((end_d.getCenterX() < other_d0.getCenterX())&&(end_d.getCenterX() < other_d1.getCenterX())){
					Log.d(TAG,"x < other 1");
					direction_tripwire = DIRECTION.LEFT;
				}
			}
			if((start_d.getCenterX() > other_d0.getCenterX())&&(start_d.getCenterX() > other_d1.getCenterX())){
				Log.d(TAG,"x > other");
				if((end_d.getCenterX() > other_d0.getCenterX())&&(end_d.getCenterX() > other_d1.getCenterX())){
					Log.d(TAG,"x > other1");
					direction_tripwire = DIRECTION.RIGHT;
				}
			}

			//(y small)
			if((start_d.getCenterY() < other_d0.getCenterY())&&(start_d.getCenterY() < other_d1.getCenterY())){
				Log.d(TAG,"y < other");
				if((end_d.getCenterY() < other_d0.getCenterY())&&(end_d.getCenterY() < other_d1.getCenterY())) {
					Log.d(TAG,"y < other");
					direction_tripwire = DIRECTION.UP;
				}
			}
			if((start_d.getCenterY() > other_d0.getCenterY())&&(start_d.getCenterY() > other_d1.getCenterY())) {
				Log.d(TAG,"y > other");
				if((end_d.getCenterY() > other_d0.getCenterY())&&(end_d.getCenterY() > other_d1.getCenterY())) {
					Log.d(TAG,"y > other1");
					direction_tripwire = DIRECTION.DOWN;
				}
			}
		}while(false);

		Log.d(TAG,"set TripWire direction:"+direction_tripwire);

		// Shift of TRIPWIRE_DISTANCE (5) pixels away from the other two dots: UP and LEFT move
		// toward smaller coordinates, and NONE leaves the line on the edge.
		int x = 0;
		int y = Define.TRIPWIRE_DISTANCE;

		switch (direction_tripwire){
			case UP: x = 0;y = -1*Define.TRIPWIRE_DISTANCE; break;
			case DOWN: x = 0;y = Define.TRIPWIRE_DISTANCE; break;
			case LEFT: x = -1*Define.TRIPWIRE_DISTANCE;y = 0; break;
			case RIGHT: x = Define.TRIPWIRE_DISTANCE;y = 0; break;
			case NONE: x = 0;y = 0; break;
			default:break;
		}
		Dot	temp_st = new Dot(start_d.getCenterX()+x,start_d.getCenterY()+y);
		Dot	temp_ed = new Dot(end_d.getCenterX()+x,end_d.getCenterY()+y);
		// Only the line is shifted; the triangle keeps the unshifted endpoints copied above, so it
		// stays on the edge midpoint.
		line_tripwire.setDots(temp_st,temp_ed);
	}

	public void setIdx_tripwire(int _i){
		this.idx_tripwire = _i;
	}
	public int getIdx_tripwire(){
		return this.idx_tripwire;
	}

	public void onDraw(Canvas canvas) {
		this.line_tripwire.onDraw(canvas);

		// A new Triangle is built on each draw from the current endpoints, so it always matches
		// the latest set call.
		Triangle triangle = new Triangle(this.dot_triangle_strat,this.dot_triangle_end);
		triangle.onDraw(canvas);
	}
}
