/*
 * Holds a polygon of draggable dots over a background image and draws it into a bitmap it owns.
 * The constructor loads or creates the background, lays the dots out in two columns and links them
 * into a closed ring of lines, adding a TripWire only for four dots. checkIntersect finds the dot
 * under a point, setMovingDotIdx stores it, and setMovingDotXY moves that dot and redraws.
 */
package com.welvovio.AIZone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Zone {

	private static final String TAG = "["+Zone.class.getSimpleName()+"]";
	private Bitmap bitmap = null;
	private Bitmap origin_bitmap = null;
	private Canvas canvas = null;
	private int width = 0;
	private int height = 0;
	private ArrayList<Line> lines = null;
	private int movingDotIdx;
	private ArrayList<Dot> dots = new ArrayList<Dot>();
	private TripWire tripWire;
	private int dotgapw;
	private int dotgaph;
	private int dotstartx;
	private int dotstarty;
	private int MAX_DOT_NUM;
	private int idx_temp_tripwire;

	public Zone(final int _width, final int _height, String _path,int _MAX_DOT_NUM,int _tripwire_idx)
	{
		Log.d(TAG,"width:"+_width+" height:"+_height);
		this.lines = new ArrayList<Line>();
		this.width = _width;
		this.height = _height;
		this.dotgapw = width/4;
		this.dotgaph = height/4;
		// Layout example: 800x600 gives gaps 200 and 150 and start (300,150); four dots become
		// (300,150), (300,300), (500,300), (500,150).
		this.dotstartx = (this.width - this.dotgapw)/2;
		this.dotstarty = (this.height - this.dotgaph*2)/2;
		this.MAX_DOT_NUM = _MAX_DOT_NUM;
		this.tripWire = null;
		this.idx_temp_tripwire = _tripwire_idx;

		// initBitmap must run first, because init wraps this.bitmap in the canvas.
		initBitmap(_path);
		init();
	}
	private void init(){
		int i=0,j=0;
		Log.d(TAG,"this.bitmap.width:"+this.bitmap.getWidth()+" this.bitmap.height:"+this.bitmap.getHeight());
		this.canvas = new Canvas(this.bitmap);
		for(i =0; i < MAX_DOT_NUM; i++){
			if(i<(MAX_DOT_NUM/2)) {
				this.dots.add(i,new Dot(this.dotstartx,this.dotstarty+i*dotgaph));
			}else{
				// The second half fills the right column bottom-up, so index MAX_DOT_NUM-1 sits at
				// the top and the ring closes without crossing.
				this.dots.add(i,new Dot(this.dotstartx+this.dotgapw,this.dotstarty+(MAX_DOT_NUM - i - 1)* dotgaph));
			}
		}
		for(i =0; i < this.MAX_DOT_NUM;i++){
			j = i+1;
			if(j == MAX_DOT_NUM) {
				this.lines.add(i,new Line(this.dots.get(i),this.dots.get(0)));
			}else{
				this.lines.add(i,new Line(this.dots.get(i),this.dots.get(j)));
			}
		}
		if(this.MAX_DOT_NUM == 4){
			this.tripWire = new TripWire(this.dots,this.idx_temp_tripwire);
		}
		this.setMovingDotIdx(-1);
	}
	private void initBitmap(String _path) {
		Bitmap origin_bmp = null;
		if(_path!=null) {
			origin_bmp = decode_jpeg_file(_path);
		}
		// A null path or a failed decode falls back to blank bitmaps of the view size.
		if (origin_bmp == null) {
			Log.d(TAG, "origin_bmp == null");
			this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
			this.origin_bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
		} else {
			Log.d(TAG, "origin_bmp != null");
			// Two scaled copies: bitmap is drawn on, and origin_bitmap keeps the clean image that
			// erases it on each redraw.
			this.bitmap = Bitmap.createScaledBitmap(origin_bmp, this.width, this.height, false);
			this.origin_bitmap = Bitmap.createScaledBitmap(origin_bmp, this.width, this.height, false);
		}
	}

	Bitmap getBitmap(){
		return this.bitmap;
	}

	void onDraw(){

		int i=0,j=0;
		this.canvas.drawBitmap(this.origin_bitmap,0,0,null);

		Log.d(TAG,"this.canvas.width:"+this.canvas.getWidth()+" this.canvas.height:"+this.canvas.getHeight());
		// Lines copy coordinates rather than holding Dots, so each redraw re-points them at the
		// current dot centers.
		for(i =0; i < this.MAX_DOT_NUM;i++){
			j = i+1;
			if(j == MAX_DOT_NUM) {
				this.lines.get(i).setDots(this.dots.get(i),this.dots.get(0));
			}else{
				this.lines.get(i).setDots(this.dots.get(i),this.dots.get(j));
			}
		}

		for(i =0; i < this.MAX_DOT_NUM;i++){
			this.dots.get(i).onDraw(this.canvas);
			this.lines.get(i).onDraw(this.canvas);
		}
		if(this.MAX_DOT_NUM == 4){
			this.tripWire.set(this.dots,this.idx_temp_tripwire);
			this.tripWire.onDraw(this.canvas);
		}
	}
	int getMovingDotIdx(){
		return this.movingDotIdx;
	}
	void setMovingDotIdx(final int idx) {
		this.movingDotIdx = idx;
	}

	void setMovingDotXY(int _x,int _y){
		// -1 means no dot is selected; init sets it and checkIntersect returns it on a miss.
		if(this.getMovingDotIdx() != -1) {
			Dot d = this.dots.get(this.getMovingDotIdx());
			d.setCenterX(_x);
			d.setCenterY(_y);
			onDraw();// 更新每個點及線之間的關係
		}
	}

	/**
	 * Moves a dot without redrawing; onDraw must follow for the bitmap to show it.
	 */
	void setDotXY(int idx,int _x,int _y){
		Dot d = this.dots.get(idx);
		d.setCenterX(_x);
		d.setCenterY(_y);
	}

	public int[] getDotXY(int idx) {
		Dot d = this.dots.get(idx);
		int[] rect = new int[] {
				d.getCenterX(),
				d.getCenterY()
		};
		return rect;
	}

	/**
	 * Tests a 75-pixel square from 25 before to 50 after the touch on each axis against each dot's
	 * box from center minus r to center plus 2r; the lowest matching index wins. Example: touch
	 * (100,100) gives (75,75,150,150), which meets a radius-25 dot at (160,100) with box
	 * (135,75,210,150).
	 */
	int checkIntersect(int _x,int _y) {
		int i=0;

		Log.d(TAG,"x:"+_x+" y:"+_y);
		int return_idx = -1;
		int lx,ly,width,height;
		width = 25;
		height = width*2;
		lx = (_x - (width));
		ly = (_y - (height/2));

		Rect rect1 = new Rect(lx,ly,_x+height,_y+height);
		Rect rect2;

		for(i =0;i< MAX_DOT_NUM;i++)
		{
			lx = dots.get(i).getCenterX();
			ly = dots.get(i).getCenterY();
			width = dots.get(i).getRadius();
			rect2 = new Rect(lx-(width),ly-(width),lx+(width*2),ly+(width*2));
			Log.d(TAG,"dots.get(i).getCneterX():"+dots.get(i).getCenterX()+" dots.get(i).getCenterY():"+dots.get(i).getCenterY());
			if(Rect.intersects(rect2,rect1))
			{
				Log.d(TAG,"intersect");
				return_idx = i;
				break;
			}
		}
		Log.d(TAG,"return_idx:"+return_idx);
		return return_idx;
	}

	/**
	 * Reads only the image size first, then decodes with a sample size. The integer division
	 * happens before ceil: 1920x1080 gives 1080/480+1=3 and 1920/640+1=4, so scale 4, while a
	 * 400x300 image gives scale 1. Any exception leaves bmp null.
	 */
	private Bitmap decode_jpeg_file(String filename) {
		Bitmap bmp = null;
		Log.d(TAG,"filename:"+filename);
		int WEIGHT = IMAGE_MAX_HEIGHT, HEIGHT = IMAGE_MAX_WIDTH;
		File src = new File(filename);
		FileInputStream fis = null;

		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			fis = new FileInputStream(src);
			BitmapFactory.decodeStream(fis, null, opt);
			fis.close();

			int scaleW = (int) Math.ceil(opt.outHeight / WEIGHT) + 1;
			int scaleH = (int) Math.ceil(opt.outWidth / HEIGHT) + 1;

			int scale = 1;
			if (scaleW > 1 || scaleH > 1)
				scale = (scaleW > scaleH ? scaleW : scaleH);
			Log.d(TAG,"loading scale: "+ scale);

			opt = new BitmapFactory.Options();
			opt.inSampleSize = scale;
			fis = new FileInputStream(src);
			bmp = BitmapFactory.decodeStream(fis, null, opt);
			fis.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bmp;
	}

	/**
	 * Instance fields are set before the constructor body runs, so decode_jpeg_file sees 640 and
	 * 480 even though they are declared last.
	 */
	int IMAGE_MAX_WIDTH = 640,
			IMAGE_MAX_HEIGHT = IMAGE_MAX_WIDTH * 3/4;
}
