/*
 * Lets the user drag a row of this ListView. On ACTION_DOWN, onInterceptTouchEvent records the
 * touched position and offsets. If the touch is no more than 20 px left of the row's add_button,
 * or to its right, it takes a bitmap of the row and shows it in a floating window through
 * startDrag. While that window exists, onTouchEvent consumes events: MOVE calls onDrag to move the
 * image, track dragPosition and auto-scroll; UP removes the image and runs onDrop; CANCEL only
 * removes it. dragPoint and dragOffset, set at touch-down, are shared by startDrag and onDrag to
 * place the image.
 */
package com.welvovio.H264;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.viewer.ipvideo.R;

public class DragListView2 extends ListView

{

    private static final String TAG = "[DragListView2]";

    /**
     * The floating copy of the dragged row; null whenever no drag is in progress, which
     * onTouchEvent uses to decide whether to consume events.
     */
    private ImageView dragImageView; 
    
    private WindowManager windowManager;
    
    private WindowManager.LayoutParams windowParams;

    private int scaledTouchSlop;

    private int dragPosition; //The selected project location

    private int dragPoint; // The relative position of the inner coordinates of the project

    private int dragOffset; // The absolute position of the coordinates offset
    
    /**
     * Set to the same position as dragPosition at touch-down and not moved during the drag.
     */
    private int dragsrc; // drag origin position 
    
    /**
     * List-relative y below which onDrag scrolls the list; set to one third of the list height
     * each time a drag starts.
     */
    private int upScrollBounce;
    
    private int downScrollBounce ;
    
    private final static int step=1;
    
    /**
     * Pixels added to the dragged row's top on each move; positive near the top edge, negative
     * near the bottom, zero in the middle band.
     */
    private int current_Step ;

    public DragListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if (ev.getAction() == MotionEvent.ACTION_DOWN)
    	{
	        int x = (int) ev.getX();
	        int y = (int) ev.getY();
	
	        // Both positions start at the touched row; INVALID_POSITION means the touch hit no
	        // row.
	        dragPosition = dragsrc = pointToPosition(x, y);
	
	        if (dragPosition == INVALID_POSITION) {
	            return super.onInterceptTouchEvent(ev);
	        }
	
	        // getChildAt indexes only visible children, so the adapter position is shifted by the
	        // first visible position.
	        ViewGroup item = (ViewGroup) getChildAt(dragPosition
	                - getFirstVisiblePosition());
	        // Distance from the row's top to the finger; for example, y = 130 on a row whose top
	        // is 100 gives dragPoint = 30.
	        dragPoint = y - item.getTop();
	        // Raw screen y minus view y is the list's own top on screen, used to turn list
	        // coordinates into window coordinates.
	        dragOffset = (int) (ev.getRawY() - y);
	        
	        View dragger = item.findViewById(R.id.add_button);
	
	        // start dragging only when touched near or right of the add button
	        if (dragger != null && x > dragger.getLeft() - 20) {
	            upScrollBounce = getHeight() / 3; //the height of the list view 1/3
	            downScrollBounce = getHeight() * 2 / 3; //the height of the list view 2/3
	            // The drawing cache has to be on for getDrawingCache to return the row's rendered
	            // image, which is then copied into a new bitmap.
	            item.setDrawingCacheEnabled(true);
	            // Create item Image ( gesture of the animation items )
	            Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
	            startDrag(bm, y);
	        }
    	}
    	else if (ev.getAction() == MotionEvent.ACTION_UP
    	        || ev.getAction() == MotionEvent.ACTION_CANCEL) {
    	    // Removes any floating image on up or cancel, even when the gesture never reached
    	    // onTouchEvent.
    	    stopDrag();
    	}
        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Only intercepts while a drag is active; otherwise the ordinary ListView handling runs.
        if (dragImageView != null && dragPosition != INVALID_POSITION) {
            int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_UP:
                int upY = (int) ev.getY();
                stopDrag();
                onDrop(upY);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getY();
                onDrag( moveY);
                break;
            }
            
            // Consumes every event during a drag, so the list does not also scroll or click
            // underneath it.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(Bitmap bm, int y) {
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP;
        windowParams.x = 0;
        // Puts the image's top where the row's top is on screen; for example, y 130, dragPoint 30
        // and dragOffset 200 give 300.
        windowParams.y = y - dragPoint + dragOffset;

        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // FLAG_NOT_TOUCHABLE lets touches pass through the floating image to the list, which keeps
        // receiving the drag's move events.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        // "window" is the name of the window manager system service.
        windowManager = (WindowManager) getContext().getSystemService("window");
        windowManager.addView(iv, windowParams);
        dragImageView = iv;
    }

    public void onDrag(int y) {
    	// midDrag is the row top's would-be position; the image only follows while that stays at
    	// or below the list's top.
    	int midDrag = y - dragPoint;
        if (dragImageView != null && midDrag>=0) {
            windowParams.alpha = 0.5f; 
            windowParams.y = y - dragPoint + dragOffset;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
        // x is fixed at 0 because only the row under y matters; positions over gaps keep the
        // previous dragPosition.
        int tempPosition = pointToPosition(0, y);
        if (tempPosition != INVALID_POSITION) {
            dragPosition = tempPosition;
        }
        doScroller(y);
    }

    public void doScroller(int y) {
    	// y between 0-1/3 list height 
    	Log.e("jj","y="+y);
    	Log.e("jj","upScrollBounce="+upScrollBounce);
		// For a 600 px list the bounds are 200 and 400: y = 50 gives (200-50)/10+1 = 16, y = 550
		// gives -(151)/10 = -15 with integer truncation, and y = 300 gives 0.
		if (y < upScrollBounce) {
			current_Step = (upScrollBounce - y)/10 +1;
			}
		else if (y > downScrollBounce){
			current_Step = - (y - downScrollBounce+1)/10 ;
			}
		else{
			current_Step=0;
		}
	    //  scroll the list to the specified position     (dragPosition position  , dragPosition position to change the Top position)  
	    View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
	    // Moving the dragged row's top down by a positive step brings earlier rows into view; a
	    // negative step brings later rows into view.
	    setSelectionFromTop(dragPosition,dragView.getTop() + current_Step);
    }

    public void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * Resolves the drop row from y, then clamps it: above the first visible child gives 0, below
     * the last visible child gives the adapter's last index.
     */
    public void onDrop(int y) {
        int tempPosition = pointToPosition(0, y);
        if (tempPosition != INVALID_POSITION) {
            dragPosition = tempPosition;
        }
        // The list of move scope overruns
        if(y<getChildAt(0).getTop()){
            // Overrun top
            dragPosition=0;
        }else if(y>getChildAt(getChildCount()-1).getBottom()){
            // Beyond the end, 	
            dragPosition=getAdapter().getCount()-1;
        }
        getAdapter().getCount();
    }
}
