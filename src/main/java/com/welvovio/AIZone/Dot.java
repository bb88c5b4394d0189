package com.welvovio.AIZone;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draggable zone corner: a filled circle of DOT_RADIUS in LINE_DOT_COLOR around its centre.
 */
public class Dot {

	private int centerX;
	private int centerY;

	public Dot(int _x,int _y){
		this.centerX = _x;
		this.centerY = _y;
	}

	public int getCenterX(){return this.centerX;}
	public int getCenterY(){return this.centerY;}
	public void setCenterX(int _x){this.centerX = _x;}
	public void setCenterY(int _y){this.centerY = _y;}

	/**
	 * Copies the centre of d; the two dots stay separate.
	 */
	public void setDot(Dot d){this.centerX=d.getCenterX();this.centerY=d.getCenterY();}

	public int getRadius(){
		return Define.DOT_RADIUS;
	}
	public int getColor(){
		return Define.LINE_DOT_COLOR;
	}

	public void onDraw(Canvas canvas) {
		Paint dotPaint = new Paint();
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(getColor());
		dotPaint.setAntiAlias(true);

		canvas.drawCircle(centerX, centerY, getRadius(), dotPaint);
	}
}
