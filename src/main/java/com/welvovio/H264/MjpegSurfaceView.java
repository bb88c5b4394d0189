/*
 * Draws a single Bitmap at a time onto an Android SurfaceView, scaled to fit the surface.
 * surfaceChanged works out a scale factor from the surface size. start_show_mjpeg starts a
 * background thread that redraws the latest Bitmap handed in through set_bitmap about every
 * sleep_time milliseconds. The frame reference and loop flag cross threads, so they are volatile.
 * Detaching the view from its window ends the loop.
 */
package com.welvovio.H264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MjpegSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private final String TAG="[MjpegSurfaceView]";
	Canvas			canvas;
	SurfaceHolder	mSurfaceHolder = null;
	Rect			image_src;
	Rect			image_dst;
	int				count = 0;	
	int				DisplayWidth;
	int				DisplayHeight;
	int				ScreenWidth;
	int				ScreenHeight;
	float			width_ratio;
	float			height_ratio;
	float			changed_ratio = 1;
	long 			m_nTime_old;
	Paint 			mjpegPaint = new Paint();
	/**
	 * Read by the render thread and written from other threads, such as onDetachedFromWindow,
	 * which is why it is volatile.
	 */
	volatile boolean			while_flag = false;
	/**
	 * Holds the latest frame. set_bitmap replaces it and stop_show_mjpeg clears it to null.
	 */
	volatile Bitmap			bitmap = null;
	/**
	 * The constructor overrides this 33 ms default with 16 ms.
	 */
	int				sleep_time = 33;
	boolean 		pause_flag = false;
	boolean 		draw_flag = false;
	Paint		fontPaint;
	int idx = 0;
	
	public MjpegSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sleep_time = 16;
        mSurfaceHolder = getHolder();
        // Registers this view so the holder calls surfaceChanged, which sets ScreenWidth,
        // ScreenHeight and changed_ratio before frames are drawn.
        mSurfaceHolder.addCallback(this);
       	
       	fontPaint = new Paint();
        fontPaint.setAntiAlias(true);
        fontPaint.setColor(Color.RED);
        fontPaint.setTextSize(20);
        image_src = new Rect();
        image_dst = new Rect();
        
	}
	
	public void set_idx(int idx){
		this.idx = idx;
	}

	public void set_screen(int screen_width, int screen_height){
		ScreenWidth = screen_width;
		ScreenHeight = screen_height;
	}
	
	
	/**
	 * Fills a ScreenWidth x ScreenHeight box offset by (channel_width, channel_height), then
	 * divides each edge by changed_ratio. For example, a 1080x1920 portrait surface gives
	 * ScreenWidth 1920, ScreenHeight 1080 and changed_ratio 1.778, so the target is
	 * (0,0,1920,1080)/1.778 = (0,0,1080,607): full width at a 16:9 shape.
	 */
	public void show_bitmap(Bitmap bitmap, int channel_width, int channel_height){
		image_src.set(0,0,bitmap.getWidth(), bitmap.getHeight());
		image_dst.left = channel_width;
		image_dst.top = channel_height;
		image_dst.right = channel_width + ScreenWidth;
		image_dst.bottom = channel_height + ScreenHeight;

		if (changed_ratio != 1){
			image_dst.left = (int) (image_dst.left/changed_ratio);
			image_dst.top = (int) (image_dst.top/changed_ratio);
			image_dst.right = (int) (image_dst.right/changed_ratio);
			image_dst.bottom = (int) (image_dst.bottom/changed_ratio);
		}		

		// Returns without drawing if the surface is gone or not yet valid, even though the
		// rectangles are already updated.
		if(mSurfaceHolder.getSurface()==null || !mSurfaceHolder.getSurface().isValid()) {
			return;
		}
		
		try {
			// Locks the canvas under the holder's monitor. lockCanvas can return null, so the draw
			// step in finally checks for that before it draws and posts.
			synchronized (mSurfaceHolder) {
				canvas = mSurfaceHolder.lockCanvas();		//get canvas
			}
		} finally {
			if (canvas != null) {
				// Clears the canvas to transparent first, so areas outside image_dst don't keep an
				// older frame.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(bitmap, image_src, image_dst, mjpegPaint);
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}


	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Makes ScreenWidth the longer side and ScreenHeight the shorter, whatever the
		// orientation.
		if (width>height){
			ScreenWidth = width;
			ScreenHeight = height;
		}else{
			ScreenWidth = height;
			ScreenHeight = width;			
		}
		DisplayWidth = width;
		DisplayHeight = height;
		width_ratio = (float) ScreenWidth / width ;
		height_ratio = (float) ScreenHeight / height ;

		// Picks the larger ratio so the scaled box fits inside the surface. A 1920x1080 landscape
		// surface gives both ratios 1, so no scaling is applied.
		if (width_ratio<height_ratio){
			changed_ratio = height_ratio;
		}else{
			changed_ratio = width_ratio;
		}			
	}
		
	public void surfaceCreated(SurfaceHolder holder) {
	}
		
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		while_flag = false;
	}
	
	@Override	 
	public void run() {
		// When paused, before the first set_bitmap, or while bitmap is null, the loop goes round
		// again at once without sleeping.
		while(while_flag){					
			// Copies the volatile field once, so the null check and the draw use the same frame
			// even if stop_show_mjpeg clears it meanwhile.
			Bitmap bm = bitmap;
			if (pause_flag==false && draw_flag==true){
				if(bm!=null){		
					if(pause_flag==false){
						show_bitmap(bm, 0, 0);
					}
					try {
						// Sleeps only after a frame was considered, which sets the redraw rate to
						// about 1000/sleep_time frames per second, roughly 60 with 16 ms.
						Thread.sleep(sleep_time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void set_sleep_time(int time){
		sleep_time = time;
	}
	
	/**
	 * Also sets draw_flag, so the render loop begins drawing only after the first frame arrives.
	 */
	public void set_bitmap(Bitmap bm){
		bitmap = bm;
		draw_flag = true;
	}
	
	/**
	 * Only drops the frame. The render thread keeps looping until while_flag is cleared.
	 */
	public void stop_show_mjpeg(){
		bitmap = null;
	}
	
	/**
	 * Only the first call starts a thread, and later calls just clear pause_flag. while_flag is
	 * reset when the view is detached from its window, which ends the thread.
	 */
	public void start_show_mjpeg(){
		if(while_flag==false){
			while_flag = true;
			new Thread(this).start();
		}
		pause_flag = false;
	}	
}
