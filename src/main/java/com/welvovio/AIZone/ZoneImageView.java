/*
 * Keeps four editable dot-based zones for one image view and shows one at a time. Construction
 * builds the zones at screen size, and resize rebuilds them at the new view size. Changing the
 * current index redraws that zone and displays its bitmap. Touches drag the current zone's dots
 * and report each accepted position to the listener.
 */
package com.welvovio.AIZone;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class ZoneImageView extends ImageView {
	private static final String TAG= "[" + ZoneImageView.class.getSimpleName() + "]" ;

	int MAX_ZONE_NUM = 4;// 最大區域數目
	private ArrayList<Zone> zones = new ArrayList<Zone>();
	private int currentZoneIdx;
	private ZoneImageViewListener zoneImageViewListener = null;

	public void setZoneImageViewListener(ZoneImageViewListener listener) {
		zoneImageViewListener = listener;
	}

	/**
	 * Rebuilding the zones drops any dot positions set earlier; inputWidth and inputHeight need at
	 * least MAX_ZONE_NUM entries, one per zone.
	 */
	public void resize(int width,int height, String roiJosnPath, int[] inputWidth, int[] inputHeight ) {

		this.getLayoutParams().height = height;
		this.getLayoutParams().width = width;
		this.requestLayout();

		zones.clear();
		for (int i = 0; i < MAX_ZONE_NUM; i++) {
			zones.add(i, new Zone(width,height, roiJosnPath,inputWidth[i],inputHeight[i]));
		}

		// Reselecting the same index draws and shows the newly built zone.
		setCurrentZoneIdx(getCurrentZoneIdx());
	}

	public void setZoneDotXY(int zoneIdx, int dotIdx, int x , int y){
		zones.get(zoneIdx).setDotXY(dotIdx,x,y);
	}

	public int[] getZoneDotXY(int zoneIdx, int dotIdx){return zones.get(zoneIdx).getDotXY(dotIdx);}

	private void init(Context context){

		// The cast requires the view to be created with an Activity context.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d(TAG, "dm.widthPixels:" + dm.widthPixels + " dm.heightPixels:" + dm.heightPixels);

		for (int i = 0; i < MAX_ZONE_NUM; i++) {
			zones.add(i, new Zone(dm.widthPixels,dm.heightPixels, null,6,0));
		}

		setCurrentZoneIdx(0);
	}

	public int getCurrentZoneIdx() {
		return currentZoneIdx;
	}

	public void setCurrentZoneIdx(int idx) {
		this.currentZoneIdx = idx;

		showZone();
	}

	public void showZone(){
		Zone zone = zones.get(getCurrentZoneIdx());
		zone.onDraw();
		setImageBitmap(zone.getBitmap());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();

		Zone zone = zones.get(getCurrentZoneIdx());
		// -1 means no dot is currently being dragged
		int movingDotIdx = zone.getMovingDotIdx();
		switch (action ) {
			case MotionEvent.ACTION_DOWN:
				// Hit-testing runs only when no drag is active, so a repeated down event cannot
				// switch dots mid-drag.
				if (movingDotIdx == -1) {
					movingDotIdx = zone.checkIntersect((int)event.getX(), (int)event.getY());
					zone.setMovingDotIdx(movingDotIdx);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (movingDotIdx != -1) {

					int x = (int) event.getX();
					int y = (int) event.getY();

					// Positions outside the view's layout size are ignored and the dot keeps its
					// last in-bounds spot; in a 400-wide view, x=401 is dropped.
					if (x >= (0+0) && x <= (getLayoutParams().width - 0)
							&& y >= (0 + 0) && y <= (getLayoutParams().height - 0)) {
						zone.setMovingDotXY(x, y);
						if (zoneImageViewListener != null) {
							zoneImageViewListener.ZoneImageView_MovingDotCallback(getCurrentZoneIdx(), movingDotIdx, x, y);
						}

						invalidate();// 刷新调用onDraw
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing the drag makes the next down event start a new hit test.
				zone.setMovingDotIdx(-1);
				break;

			default:
				break;
		}

		// Consuming every event keeps later move and up events coming to this view.
		return true;
	}

	public ZoneImageView(final Context context) {
		super(context);
		init(context);
	}

	public ZoneImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoneImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
}
