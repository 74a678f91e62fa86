/*
 * Binds ActionBar tabs to the pages of a ViewPager. Each addFragment call stores a class name and
 * argument bundle, tags the tab with it and appends a page. Fragments are created lazily in
 * getItem from the class name and held only weakly, so one that has been collected is rebuilt on
 * the next request. Selecting a tab moves the pager to the page whose info is that tab's tag, and
 * selecting a page selects the tab at the same index, so tab order and page order must match.
 * Context, action bar and pager are held as weak references, which destroy() clears.
 */
package com.prilano.library.presenter;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Pager adapter that keeps {@link ActionBar.Tab} selection and the pages of a
 * {@link ViewPager} in sync.
 */
public class FragmentActionBarAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

    // =====================================================================
    // Consts.
    // =====================================================================

    public static final boolean DEFAULT_IS_SMOOTH_SCROLLING_ENABLED = true;
    /**
     * Applied in the constructor; with 2, two pages on each side of the current one stay created.
     */
    public static final int DEFAULT_OFFSCREEN_PAGE_LIMIT = 2;

    // =====================================================================
    // Member variables
    // =====================================================================

    public final WeakReference<ActionBar> actionBar;
    public final WeakReference<ViewPager> viewPager;
    public final WeakReference<Context> context;
    /**
     * Runs parallel to fragments: index i of both lists belongs to page i and tab i.
     */
    public final LinkedList<FragmentInfo> fragmentInfos;
    /**
     * A weak cache of created fragments with one slot per page; a slot holding null means the
     * fragment was not yet created or has been collected.
     */
    public final LinkedList<WeakReference<Fragment>> fragments;

    private boolean mIsSmoothScrollingEnabled;

    // =====================================================================
    // Constructors
    // =====================================================================

    public FragmentActionBarAdapter(final Context context, final FragmentManager fragmentManager, final ActionBar actionBar, final ViewPager viewPager) throws IllegalArgumentException {
        super(fragmentManager);

        // actionBar may be null here, in which case addFragment adds nothing.
        if (context == null || fragmentManager == null || viewPager == null) {
            throw new IllegalArgumentException("Arguments not valid");
        }

        // Created before the pager receives this adapter, since getCount reads it.
        this.fragmentInfos = new LinkedList<FragmentInfo>();
        viewPager.setAdapter(FragmentActionBarAdapter.this);
        // Registers this adapter as the pager's single page change listener, replacing any
        // listener set before.
        viewPager.setOnPageChangeListener(FragmentActionBarAdapter.this);
        this.context = new WeakReference<Context>(context);
        this.actionBar = new WeakReference<ActionBar>(actionBar);
        this.viewPager = new WeakReference<ViewPager>(viewPager);
        this.fragments = new LinkedList<WeakReference<Fragment>>();
        this.mIsSmoothScrollingEnabled = DEFAULT_IS_SMOOTH_SCROLLING_ENABLED;
        viewPager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGE_LIMIT);
    }

    // =====================================================================
    // Methods
    // =====================================================================

    public void addFragment(final ActionBar.Tab tab, final String className, final Bundle extra) throws IllegalArgumentException {
        if (tab == null || TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("Arguments not valid");
        }

        // When the action bar is gone or was never given, the call returns without adding a tab or
        // a page.
        final ActionBar actionBar = this.actionBar.get();
        if (actionBar != null) {
            final FragmentInfo info = new FragmentInfo(className, extra);
            // onTabSelected matches this FragmentInfo tag by identity to find the page index.
            tab.setTag(info);
            tab.setTabListener(this);

            fragmentInfos.add(info);
            // Keeps fragments the same length as fragmentInfos, so getItem can set the slot for
            // this position.
            fragments.add(new WeakReference<Fragment>(null));
            actionBar.addTab(tab);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return fragmentInfos.size();
    }

    public void destroy() {
        this.context.clear();
        this.actionBar.clear();
        this.viewPager.clear();
    }

    @Override
    public Fragment getItem(int position) {
        final FragmentInfo info = fragmentInfos.get(position);
        final Context context = this.context.get();
        final Fragment fragment;

        // A live cached fragment is reused. Otherwise a new one is built from the class name and
        // bundle and cached weakly.
        if (fragments.get(position) != null && fragments.get(position).get() != null) {
            fragment = fragments.get(position).get();
        } else if (context != null && info != null) {
            fragment = Fragment.instantiate(context, info.className, info.extra);
            fragments.set(position, new WeakReference<Fragment>(fragment));
        } else {
            // Reached when the context is gone, for example after destroy(), and the pager then
            // receives null.
            fragment = null;
        }

        return fragment;
    }

    public Fragment getItem(final String className) {
        Fragment fragment = null;

        final int count = fragmentInfos.size();
        for (int index = 0; index < count; index++) {
            // The first page whose class name matches wins, so with two pages of the same class
            // the later one is never returned; no match gives null.
            if (TextUtils.equals(fragmentInfos.get(index).className, className)) {
                fragment = getItem(index);
                break;
            }
        }

        return fragment;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragmentInfos != null && viewPager.get() != null) {
            final Object tabInfo = tab.getTag();
            for (int index = 0; index < fragmentInfos.size(); index++) {
                // Compared by reference with the tag set in addFragment, so a tab that was not
                // added through addFragment moves nothing.
                if (fragmentInfos.get(index) == tabInfo) {
                    viewPager.get().setCurrentItem(index, mIsSmoothScrollingEnabled);
                    return;
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (actionBar.get() != null) {
            // Keeps the selected tab in step when the user swipes, relying on tab index equalling
            // page index, which addFragment keeps by adding both together.
            actionBar.get().setSelectedNavigationItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Empty
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Empty
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Empty
    }

    public void setIsSMoothScrollingEnabled(boolean enabled) {
        this.mIsSmoothScrollingEnabled = enabled;
    }

    public boolean isSmoothScrollingEnabled() {
        return this.mIsSmoothScrollingEnabled;
    }

    public int getOffscreenPageLimit() {
        // Reports 0 once the pager has been released.
        return viewPager.get() != null ? viewPager.get().getOffscreenPageLimit() : 0;
    }

    public void setOffscreenPageLimit(int limit) {
        // Negative limits and the current limit are ignored, and so is any call once the pager is
        // gone.
        if (viewPager.get() != null && limit > -1 && limit != viewPager.get().getOffscreenPageLimit()) {
            viewPager.get().setOffscreenPageLimit(limit);
        }
    }

    // =====================================================================
    // Basic Object
    // =====================================================================

    public static final class FragmentInfo {

        // =================================================================
        // Final Member variables
        // =================================================================

        public final String className;
        public final Bundle extra;

        // =================================================================
        // Constructors
        // =================================================================

        private FragmentInfo(final String className, final Bundle bundle) {
            // Built only in addFragment, which first checks that the class name is not empty; the
            // bundle may be null.
            this.className = className;
            this.extra = bundle;
        }

    }

}
