/*
 * ScrollView that hands every touch gesture to its children and does none of its own touch
 * handling beyond the down and cancel steps it forwards.
 */
package com.milerix.albuz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollview extends ScrollView {

	public VerticalScrollview(Context context) {
		super(context);
	}
	public VerticalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public VerticalScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(ev);
			break;
		default:
			break;
		}
		// Do not steal any touch events
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
