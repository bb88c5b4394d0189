/*
 * SeekBar subclass whose three constructors pass straight to SeekBar's matching constructors, so
 * it can be built in code or inflated from layout XML.
 */
package com.welvovio.H264;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

class H264SeekBar extends SeekBar  {
	private final String TAG = "[H264SeekBar]";
	public H264SeekBar(Context context) {

		super(context);
	}

	public H264SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public H264SeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
