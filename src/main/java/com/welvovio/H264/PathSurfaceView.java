/*
 * Draws a single Path as a see-through overlay on a SurfaceView. The constructor registers the
 * view as its own holder callback, puts the surface above the window and makes it translucent, so
 * only the drawn strokes cover what lies beneath. drawpath and clean share one sequence: lock the
 * holder's canvas, wipe it to transparent, draw if needed, then post. Each call therefore replaces
 * the whole previous frame rather than adding to it.
 */
package com.welvovio.H264;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PathSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	SurfaceHolder mSurfaceHolder = null;
	
	private final String TAG = "[PathSurfaceView]";
	int tag = 0;
	
	public PathSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);			
		mSurfaceHolder = getHolder();	
		mSurfaceHolder.addCallback(this);		
        setZOrderOnTop(true);    
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}
	Canvas canvas;
    /**
     * Tries the lock at most twice; if both attempts give a null canvas, the screen is left
     * untouched and the method returns without error.
     */
    void drawpath(Path paintpath, Paint paint) {
		int i;
		canvas = null;
		for(i = 0; i < 2; ++i) {
			try {
				synchronized(mSurfaceHolder) {
					canvas = mSurfaceHolder.lockCanvas(); 
				}			
			}
			catch (Throwable e) {
				// a failed lock is rethrown, as no canvas is held at this point
				if(canvas == null)
					throw e;
			}
			if(canvas == null)
				continue;
			// CLEAR mode zeroes every pixel including alpha, so the previous path vanishes instead
			// of being blended under the new one.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);   
			canvas.drawPath(paintpath, paint);
			mSurfaceHolder.unlockCanvasAndPost(canvas);	
			return;
		}
    }

    void clean() {
		int i;
		canvas = null;
		for(i = 0; i < 2; ++i) {
			try {
				synchronized(mSurfaceHolder) {
					canvas = mSurfaceHolder.lockCanvas(); 
				}
			}
			catch (Throwable e) {
				// a failed lock is rethrown, as no canvas is held at this point
				if(canvas == null)
					throw e;
			}
			if(canvas == null)
				continue;
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);         		
			mSurfaceHolder.unlockCanvasAndPost(canvas);	
			return;
		}
    }
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
		
	SurfaceHolder get_SurfaceHolder() {
		return mSurfaceHolder;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
}
