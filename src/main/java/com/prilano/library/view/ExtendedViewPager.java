package com.prilano.library.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager, declared in XML, whose paging by finger can be switched off. Paging in code
 * (setCurrentItem) works either way.
 */
public class ExtendedViewPager extends ViewPager {

    private boolean mIsScrollingEnabled = true;

    public ExtendedViewPager(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setScrollingEnabled(final boolean enabled) {
        mIsScrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return mIsScrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return mIsScrollingEnabled && super.onTouchEvent(event);
    }
}
