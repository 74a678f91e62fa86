/*
 * Moves the content across the menu only when toggle, showBehind or showAbove is called, and has
 * no touch handling, unlike the SlidingMenu library, where the user can also swipe the content
 * aside to open the menu and back to close it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which can't be had here: a small working replacement. It
 * holds a menu behind and the content above; toggle slides the content to the right, leaving the
 * behind offset of it on screen, and back again.
 */
public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;
    private Drawable shadowDrawable;
    private int shadowWidth;
    private int behindOffset;
    private boolean behindShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        // The menu spans only the part of the screen the content leaves free when it slides away.
        behind.setPadding(0, 0, behindOffset, 0);
    }

    public boolean isBehindShowing() {
        return behindShowing;
    }

    public void toggle() {
        if (behindShowing) {
            showAbove();
        } else {
            showBehind();
        }
    }

    public void showBehind() {
        behindShowing = true;
        behind.setVisibility(View.VISIBLE);
        above.animate().translationX(getWidth() - behindOffset).withEndAction(null);
        if (openListener != null) {
            openListener.onOpen();
        }
    }

    public void showAbove() {
        behindShowing = false;
        above.animate().translationX(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                behind.setVisibility(View.INVISIBLE);
            }
        });
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (behindShowing) {
            above.setTranslationX(getWidth() - behindOffset);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (above.getTranslationX() > 0 && shadowDrawable != null) {
            int left = (int) above.getTranslationX();
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        }
    }
}
