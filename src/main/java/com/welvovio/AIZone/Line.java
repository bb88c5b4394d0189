/*
 * A colored straight segment drawn on an Android Canvas with a 6-pixel anti-aliased stroke.
 * Coordinates are either given directly or copied from Dot centers, so after Dots move the owner
 * must call setDots or the single-end setters for the drawn line to follow them.
 */
package com.welvovio.AIZone;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Line {

	float startX;
	float startY;
	float stopX;
	float stopY;
	int color;

	public Line(float _startX, float _startY,
				  float _stopX, float _stopY){
		this.startX = _startX;
		this.startY = _startY;
		this.stopX = _stopX;
		this.stopY = _stopY;
		this.color = Define.LINE_DOT_COLOR;
	}
	public Line(float _startX, float _startY,
				float _stopX, float _stopY,int _color){
		this(_startX,_startY,_stopX,_stopY);
		this.color = _color;
	}
	/**
	 * Takes its color from the first Dot rather than the default line color.
	 */
	public Line(Dot d1,Dot d2){
		this(d1.getCenterX(),d1.getCenterY(),d2.getCenterX(),d2.getCenterY(),d1.getColor());
	}
	public Line(Dot d1,Dot d2,int _color){
		this(d1.getCenterX(),d1.getCenterY(),d2.getCenterX(),d2.getCenterY(),_color);
	}

	public void setDots(Dot d1,Dot d2){
		this.startX=d1.getCenterX();
		this.startY=d1.getCenterY();
		this.stopX=d2.getCenterX();
		this.stopY=d2.getCenterY();
	}

	public void setStartDot(Dot d){this.startX=d.getCenterX();this.startY=d.getCenterY();}
	public void setStopDot(Dot d){this.stopX=d.getCenterX();this.stopY=d.getCenterY();}

	/**
	 * Returns a new Dot with coordinates truncated to int, so changing it does not move this line.
	 */
	public Dot getStartDot(){
		return new Dot((int)this.startX,(int)this.startY);
	}
	public Dot getStopDot(){
		return new Dot((int)this.stopX,(int)this.stopY);
	}
	public int getColor(){
		return this.color;
	}

	public void onDraw(Canvas canvas) {
		Paint rectPaint = new Paint();
		rectPaint.setStyle(Paint.Style.FILL);
		rectPaint.setColor(getColor());
		rectPaint.setAntiAlias(true);
		rectPaint.setStrokeWidth(6);
		// STROKE replaces the FILL set above, so only the segment itself is painted.
		rectPaint.setStyle(Paint.Style.STROKE);
		rectPaint.setStrokeJoin(Paint.Join.ROUND); // round corners

		canvas.drawLine(startX, startY,stopX,stopY, rectPaint);
	}
}
