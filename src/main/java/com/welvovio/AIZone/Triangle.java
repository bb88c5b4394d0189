/*
 * Draws a filled direction marker at the midpoint of a segment given by two Dots. onDraw builds an
 * upright triangle around the midpoint, rotates its three corners by the segment's angle with a
 * Matrix, then fills the rotated outline. The Dots are copied when constructed, so later moves of
 * the caller's Dots only reach it through setDots or the single-end setters.
 */
package com.welvovio.AIZone;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;

public class Triangle {
	private static final String TAG = "["+Zone.class.getSimpleName()+"]";

	private int color;
	private Dot dot_start;
	private Dot dot_end;

	public Triangle(Dot _dotStart,Dot _dotEnd,int _color){
		this.color = _color;
		this.dot_start = new Dot(_dotStart.getCenterX(),_dotStart.getCenterY());
		this.dot_end = new Dot(_dotEnd.getCenterX(),_dotEnd.getCenterY());
	}
	public Triangle(Dot _dotStart,Dot _dotEnd){
		this(_dotStart,_dotEnd, Color.RED);
	}
	public void setDots(Dot _dotStart,Dot _dotEnd){
		setStartDot(_dotStart);
		setStopDot(_dotEnd);
	}
	public void setStartDot(Dot _d){this.dot_start.setDot(_d);}
	public void setStopDot(Dot _d){this.dot_end.setDot(_d);}
	public Dot getStartDot(){
		return new Dot((int)this.dot_start.getCenterX(),(int)this.dot_start.getCenterY());
	}
	public Dot getStopDot(){
		return new Dot((int)this.dot_end.getCenterX(),(int)this.dot_end.getCenterY());
	}
	public int getColor(){
		return this.color;
	}

	/**
	 * Angle in degrees of the vector from the second point to the first, from atan2, so between
	 * -180 and 180; onDraw passes it straight to the Matrix rotation.
	 */
	private float rotation(float x0, float y0, float x1, float y1) {
		float angle = (float) Math.toDegrees(Math.atan2((y0 - y1), x0 - x1));
		return angle;
	}

	public void onDraw(Canvas canvas) {
		double dis = 0;

		final float staX = this.dot_start.getCenterX();
		final float staY = this.dot_start.getCenterY();
		final float endX = this.dot_end.getCenterX();
		final float endY = this.dot_end.getCenterY();
		dis = Math.sqrt(Math.pow((endX-staX)+(endY-staY),2));
		float centerX = (float)Math.abs((staX+endX)/2);
		float centerY = (float)Math.abs((staY+endY))/2;



		Log.d(TAG,"set TripWire slope:"+((double)((endY-staY)/(endX-staX))));
		Log.d(TAG,"set TripWire distance:"+dis);
		Log.d(TAG,"set centerX:"+centerX);
		Log.d(TAG,"set centerY:"+centerY);

		// Upright triangle: apex 30 pixels above the midpoint, base corners 30 to the left and
		// right and 30 below. Example: start (0,0), end (100,0) gives center (50,0), A (50,-30), B
		// (20,30), C (80,30).
		final Dot dotA = new Dot((int)centerX,(int)(centerY-Define.TRIPWIRE_TRIANGE_H/2));
		final Dot dotB = new Dot((int)(centerX-Define.TRIPWIRE_TRIANGE_H/2),(int)(centerY+Define.TRIPWIRE_TRIANGE_H/2));
		final Dot dotC = new Dot((int)(centerX+Define.TRIPWIRE_TRIANGE_H/2),(int)(centerY+Define.TRIPWIRE_TRIANGE_H/2));

		float angle1 = rotation(staX,staY,endX,endY);
		Log.d(TAG,"set angle1:"+angle1);

		float[] after_linePts = new float[6];
		after_linePts[0] = dotA.getCenterX();after_linePts[1] = dotA.getCenterY();
		after_linePts[2] = dotB.getCenterX();after_linePts[3] = dotB.getCenterY();
		after_linePts[4] = dotC.getCenterX();after_linePts[5] = dotC.getCenterY();

		Matrix matrix = new Matrix();
		// Rotates about the midpoint; in the example the angle is atan2(0,-100)=180, so A maps to
		// (50,30) and B, C to (80,-30), (20,-30), and the apex points down.
		matrix.setRotate(angle1, centerX,centerY);

		matrix.mapPoints(after_linePts);
		Log.d(TAG,"set after_linePts:"+after_linePts[0]+" ,"+after_linePts[1]+" ,"+after_linePts[2]+" ,"+after_linePts[3]+" ,"+after_linePts[4]+" ,"+after_linePts[5]);

		dotA.setCenterX((int)after_linePts[0]);dotA.setCenterY((int)after_linePts[1]);
		dotB.setCenterX((int)after_linePts[2]);dotB.setCenterY((int)after_linePts[3]);
		dotC.setCenterX((int)after_linePts[4]);dotC.setCenterY((int)after_linePts[5]);

		Paint rectPaint = new Paint();
		rectPaint.setStrokeWidth(6);
		rectPaint.setColor(getColor());
		rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		rectPaint.setAntiAlias(true);

		Point pA = new Point(dotA.getCenterX(),dotA.getCenterY());
		Point pB = new Point(dotB.getCenterX(),dotB.getCenterY());
		Point pC = new Point(dotC.getCenterX(),dotC.getCenterY());

		// The path starts at B and closes back there after C and A; the repeated lineTo to B adds
		// a zero-length segment, and with three distinct corners EVEN_ODD fills the same area as
		// the default rule.
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(pB.x,pB.y);
		path.lineTo(pB.x,pB.y);
		path.lineTo(pC.x,pC.y);
		path.lineTo(pA.x,pA.y);
		path.close(); // done
		canvas.drawPath(path, rectPaint);
	}
}
