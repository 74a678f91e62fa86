package com.prilano.library.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilano.library.R;

/**
 * A view that shows items in a page-by-page sequence.<br/>
 */
public class Pages extends RelativeLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * The scrolling pages.
     */
    private ExtendedViewPager mContent;

    /**
     * Go back to the previous page.
     */
    private ImageView mBack;

    /**
     * Go to the next page.
     */
    private ImageView mNext;

    /**
     * The indicators.
     */
    private LinearLayout mIndicators;

    /**
     * The layout resource ID for each indicator.
     */
    private int mIndicatorLayoutId;

    /**
     * The drawable for the idle indicator.
     */
    private int mIdleIndicatorDrawableId;

    /**
     * The drawable for the current indicator.
     */
    private int mCurrentIndicatorDrawableId;

    /**
     * A layout resource ID.
     */
    private int mLayoutId;

    /**
     * A layout inflater.
     */
    private LayoutInflater mInflater;

    /**
     * An optional listener for page changing.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * Programmatic creation is not supported, so an exception is thrown.
     * @param context The application's environment
     * @throws IllegalStateException If the Pages was created programmatically
     */
    public Pages(final Context context) throws IllegalStateException {
        // The constructor always throws after the superclass call, because the indicator resource
        // IDs can only come from XML attributes.
        super(context);
        throw new IllegalStateException("Pages constructor(context) not allowed :: Use in XML layout only");
    }

    /**
     * Creates a new Pages with the specified context and attributes.
     * @param context The application's environment
     * @param attributeSet The attributes of the XML tag that is inflating the Pages
     */
    public Pages(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        // This runs before onFinishInflate, so the child views are not resolved yet. Only
        // attribute values can be read here.
        doInit(attributeSet);
    }

    /**
     * Creates a new Pages with the specified context and attributes.
     * @param context The application's environment
     * @param attributeSet The attributes of the XML tag that is inflating the Pages
     * @param defStyle The default style to apply to this Pages
     */
    public Pages(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        doInit(attributeSet);
    }

    /**
     * Cleans up the pages, before it gets destroyed.
     */
    public void destroy() {
        // This drops only the external listener. The pager keeps this view as its own listener.
        mOnPageChangeListener = null;
    }

    /**
     * Updates the pages by the number of items in its current adapter.
     */
    public void update() {
        final int count;
        if (mContent != null
            && mContent.getAdapter() != null) {
            count = mContent.getAdapter().getCount();
        } else {
            count = 0;
        }
        if (count > 0) {
            // The context must be an Activity, or this cast throws ClassCastException.
            final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            // Old indicators are cleared first so that repeated update calls do not pile up extra
            // children. The container is shown again after an update that found no items.
            mIndicators.removeAllViews();
            mIndicators.setVisibility(View.VISIBLE);
            if (count > 1) {
                // Indicators are only built when there are two or more pages. A single page shows
                // none.
                for (int i = 0; i < count; i++) {
                    // With attachToRoot set to true, each inflated indicator becomes the next
                    // child, so child i stands for page i. The root of the indicator layout must
                    // be an ImageView for the cast below.
                    inflater.inflate(mIndicatorLayoutId, mIndicators, true);
                    ((ImageView) mIndicators.getChildAt(i)).setImageResource(mIdleIndicatorDrawableId);
                }
                ((ImageView) mIndicators.getChildAt(0)).setImageResource(mCurrentIndicatorDrawableId);
            }
            if (count > 1) {
                //-- first, calculate which image to hide
                int backVisibility = View.VISIBLE;
                int nextVisibility = View.VISIBLE;
                // The current item can be past zero when the adapter is swapped on a live pager.
                final int currentItem = mContent.getCurrentItem();
                if (currentItem > 0) {
                    backVisibility = View.VISIBLE;
                } else {
                    backVisibility = View.GONE;
                }
                // For example, with 3 pages and the current item at 2, 2 >= 2, so next is hidden.
                if (currentItem >= mContent.getAdapter().getCount() - 1) {
                    nextVisibility = View.GONE;
                } else {
                    nextVisibility = View.VISIBLE;
                }
                //-- then, hide and/or show as needed
                mBack.setVisibility(backVisibility);
                mNext.setVisibility(nextVisibility);
            } else {
                mBack.setVisibility(View.GONE);
                mNext.setVisibility(View.GONE);
            }
        } else {
            mIndicators.removeAllViews();
            // The indicator container is hidden when there are no items at all.
            mIndicators.setVisibility(View.GONE);
            mBack.setVisibility(View.GONE);
            mNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mNext) {
            // ViewPager clamps the index to the adapter range. The buttons are also hidden at
            // either end.
            mContent.setCurrentItem(mContent.getCurrentItem() + 1);
        } else if (view == mBack) {
            mContent.setCurrentItem(mContent.getCurrentItem() - 1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position is the page at the left edge. The highlight moves only when that page
        // changes. If there are no indicators (one page or fewer), the whole block is skipped,
        // including the button update.
        if (position > -1 && position < mIndicators.getChildCount()) {
            // All indicators are reset to idle before the current one is marked. This keeps
            // exactly one highlighted.
            for (int index = 0, c = mIndicators.getChildCount(); index < c; index++) {
                final ImageView indicator = (ImageView) mIndicators.getChildAt(index);
                if (indicator != null) {
                    indicator.setImageResource(mIdleIndicatorDrawableId);
                }
            }
            final ImageView indicator = (ImageView) mIndicators.getChildAt(position);
            if (indicator != null) {
                indicator.setImageResource(mCurrentIndicatorDrawableId);
            }
            doUpdateBackAndNextVisibilityAfterScroll();
        }
        // The external listener is called after the indicators and buttons have been updated.
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
            // Button visibility is refreshed here only when an external listener is set.
            doUpdateBackAndNextVisibilityAfterScroll();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Attaches an adapter to this pages and updates the pages to reflect it.
     * @param adapter The adapter that will supply the pages with the items to show.
     */
    public void setAdapter(PagerAdapter adapter) {
        // mContent stays null until onFinishInflate has resolved the children.
        if (mContent != null) {
            mContent.setAdapter(adapter);
        }
        update();
    }

    /**
     * Enable scrolling and changing page with a finger.
     * @param enabled Enabled
     */
    public void setScrollingEnabled(boolean enabled) {
        mContent.setScrollingEnabled(enabled);
    }

    /**
     * In case you need to modify its behaviour using the pages, you can subscribe to receive events just like a normal ViewPager.
     * You only need a single callback at a time.
     * @param listener The listener to assign
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Returns the ViewPager that holds the items to show inside this view.
     * @return The ViewPager that holds the items to show inside this view
     */
    public ExtendedViewPager getContent() {
        return mContent;
    }

    /**
     * Returns the manual back button for this pages.
     * This button will only be visible if there are 2 or more pages in this pages.
     * @return The manual back button for this pages
     */
    public ImageView getBack() {
        return mBack;
    }

    /**
     * Returns the manual next button for this pages.
     * This button will only be visible if there are 2 or more pages in this pages.
     * @return The manual next button for this pages
     */
    public ImageView getNext() {
        return mNext;
    }

    /**
     * Returns the indicator container for this pages.
     * Inside this container, an indicator represents each page. The active page is highlighted in the list.
     * Indicators are only added when there are more than 1 page in this pages.
     * @return The indicator container for this pages
     */
    public LinearLayout getIndicators() {
        return mIndicators;
    }

    /**
     * Resolves all children from the pages.
     * When this method is finished, all children will be resolved in the pages.
     * This method also setups the required listeners.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated XML must contain these four IDs. findViewById returns null otherwise, and
        // the listener setup below would throw.
        mContent = (ExtendedViewPager) findViewById(R.id.pages_content);
        // This view takes the pager's single listener slot. Outside code should use
        // setOnPageChangeListener so that indicator updates still run.
        mContent.setOnPageChangeListener(this);
        mIndicators = (LinearLayout) findViewById(R.id.pages_indicators);
        mBack = (ImageView) findViewById(R.id.pages_back);
        mBack.setOnClickListener(this);
        mNext = (ImageView) findViewById(R.id.pages_next);
        mNext.setOnClickListener(this);
    }

    /**
     * Initializes everything from the inflated attribute set.
     * @param attributeSet The attribute set that came with the inflated XML file containing this Pages
     */
    private void doInit(final AttributeSet attributeSet) {
        final TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.Pages);
        // An attribute that is not set yields 0.
        mIndicatorLayoutId = attributes.getResourceId(R.styleable.Pages_pages_indicatorLayoutId, 0);
        mIdleIndicatorDrawableId = attributes.getResourceId(R.styleable.Pages_pages_idleIndicatorDrawableId, 0);
        mCurrentIndicatorDrawableId = attributes.getResourceId(R.styleable.Pages_pages_currentIndicatorDrawableId, 0);
        // The TypedArray must be recycled once its values are copied out.
        attributes.recycle();
    }

    /**
     * Updates the visibility of both back and next buttons in this pages.
     */
    private void doUpdateBackAndNextVisibilityAfterScroll() {
        mBack.setVisibility(View.VISIBLE);
        mNext.setVisibility(View.VISIBLE);
        // The first page hides back and the last page hides next. With two or more pages only one
        // of these can apply. An adapter must be set, because getAdapter() is dereferenced.
        if (mContent.getCurrentItem() == 0) {
            mBack.setVisibility(View.GONE);
        } else if (mContent.getCurrentItem() == mContent.getAdapter().getCount() - 1) {
            mNext.setVisibility(View.GONE);
        }
    }
}
