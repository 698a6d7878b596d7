/*
 * A ViewPager that ignores touch. Returning false from both handlers means it never takes a swipe
 * from its children and never handles one itself, so pages change only through setCurrentItem.
 */
package cn.dorlatec.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that a swipe does not turn; only setCurrentItem changes the page.
 */
public class VDScrollDisableViewPager extends ViewPager {

	public VDScrollDisableViewPager(Context context) {
		super(context);
	}

	public VDScrollDisableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
