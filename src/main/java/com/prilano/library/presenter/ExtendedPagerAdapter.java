/*
 * Base pager adapter that can repeat its pages to give the look of endless scrolling. getCount
 * reports the page total times a repeat factor, and getRealPosition folds a pager position back
 * onto a real page index. Subclasses supply the page views, which isViewFromObject matches by
 * identity.
 */
package com.prilano.library.presenter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public abstract class ExtendedPagerAdapter extends PagerAdapter {

    // =====================================================================
    // Consts.
    // =====================================================================

    public static final int DEFAULT_INFINITE = 1;
    /**
     * Upper bound for setInfinite; the default of 1 means no repetition.
     */
    public static final int MAX_INFINITE = 20;

    // =====================================================================
    // Member variables
    // =====================================================================

    private int mInfinite;

    protected int total;

    // =====================================================================
    // Constructors
    // =====================================================================

    public ExtendedPagerAdapter(final int total) {
        // A negative total becomes 0, which makes getCount 0 whatever the repeat factor.
        this.total = total <= -1 ? 0 : total;
        this.mInfinite = DEFAULT_INFINITE;
    }

    // =====================================================================
    // Methods
    // =====================================================================

    @Override
    public int getCount() {
        return total == 0 ? 0 : (mInfinite > DEFAULT_INFINITE ? total * mInfinite : total);
    }

    public int getRealPosition(int position) {
        // For example, total 5 and infinite 3 give 15 positions, and position 12 maps to page 2.
        return (mInfinite > DEFAULT_INFINITE) ? position % total : position;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public int getInfinite() {
        return mInfinite;
    }

    public void setInfinite(int infinite) {
        // Values outside 1 to 20 fall back to 1: 0 or 21 give 1, while 20 is kept.
        this.mInfinite = (0 >= infinite || infinite >= MAX_INFINITE + 1) ? DEFAULT_INFINITE : infinite;
    }

}
