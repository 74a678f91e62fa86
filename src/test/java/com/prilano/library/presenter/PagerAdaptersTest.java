/*
 * Robolectric tests for three ViewPager adapters: one tied to action bar tabs, one that repeats
 * its pages, and one that hands saved page states to the next adapter. Each test attaches the
 * shared pager to the activity through show(), adds pages, then drains the main looper so queued
 * layout and fragment work runs before any assertion. currentLabel reads the page on screen by
 * matching a child's left edge to the pager's scroll offset, so it only works once layout has run.
 * show() has to come first because it gives the pager its id and its parent.
 */
package com.prilano.library.presenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PagerAdaptersTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own activity and
     * pager.
     */
    private final Activity activity = withActionBar();
    private final ViewPager pager = new ViewPager(activity);

    /** The app's theme has no action bar; a caller of FragmentActionBarAdapter has one. */
    private static Activity withActionBar() {
        final org.robolectric.android.controller.ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme has to be in place before setup() drives the activity through its lifecycle
        // and builds the window.
        controller.get().setTheme(android.R.style.Theme_DeviceDefault);
        return controller.setup().get();
    }

    private void show() {
        // Fragments are added to a container by its id, so the pager needs an id before a fragment
        // adapter uses it. generateViewId gives an id that is unique in this process.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        // Runs work posted to the main thread, such as layout passes and fragment transactions,
        // which would otherwise stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView label(ViewGroup container, String text) {
        final TextView view = new TextView(container.getContext());
        view.setText(text);
        container.addView(view);
        return view;
    }

    /**
     * Returns the text of the child whose left edge equals the pager's scroll offset, which is the
     * page on screen. For example, with 300 px pages and item 2 current, scrollX is 600 and the
     * child at left 600 matches. It returns null when no child matches, for example before the
     * first layout.
     */
    private String currentLabel() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            final View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    /**
     * The class is public and static with a default constructor because the adapter is given only
     * its class name and must create instances from it. Each page shows the name passed in its
     * arguments.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            final TextView view = new TextView(getActivity());
            view.setText(getArguments().getString("name"));
            return view;
        }
    }

    @Test
    public void fragmentActionBarAdapterKeepsTabsAndPagesTogether() {
        show();
        final ActionBar bar = activity.getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        final FragmentActionBarAdapter adapter = new FragmentActionBarAdapter(activity, activity.getFragmentManager(), bar, pager);
        for (String name : new String[]{"News", "Music", "Sports"}) {
            final Bundle extra = new Bundle();
            extra.putString("name", name);
            adapter.addFragment(bar.newTab().setText(name), PageFragment.class.getName(), extra);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter.getCount());
        assertEquals("News", currentLabel());

        // With smooth scrolling off, the tab switch jumps straight to page 2 without animating, so
        // scrollX already matches that page after one idle.
        adapter.setIsSMoothScrollingEnabled(false);
        bar.selectTab(bar.getTabAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Sports", currentLabel());
        // All three pages share PageFragment, and the test expects the lookup by class name to
        // return the same instance as position 0.
        assertSame(adapter.getItem(0), adapter.getItem(PageFragment.class.getName()));

        // The pager is moved directly, not through the bar, so this checks that the tab selection
        // follows the pager.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertEquals("Music", currentLabel());
    }

    @Test
    public void extendedPagerAdapterRepeatsItsPages() {
        show();
        final ExtendedPagerAdapter adapter = new ExtendedPagerAdapter(3) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return label(container, "page " + getRealPosition(position));
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        adapter.setInfinite(5);
        pager.setAdapter(adapter);
        pager.setCurrentItem(7, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, adapter.getCount());
        assertEquals("page 1", currentLabel());
        // out of 1..20: back to no repeat
        adapter.setInfinite(21);
        assertEquals(3, adapter.getCount());
    }

    /**
     * Saves its state as the pair (label, label length), so the page labelled "page 0" saves
     * ("page 0", 6).
     */
    static class StatePage extends TextView implements StatePagerAdapter.Statable {
        StatePage(ViewGroup container, int position) {
            super(container.getContext());
            setText("page " + position);
        }

        @Override
        public Map.Entry<String, Serializable> saveInstanceState() {
            return new AbstractMap.SimpleEntry<String, Serializable>(getText().toString(), getText().length());
        }
    }

    /**
     * Has two fixed pages. The boolean is passed through unchanged; in the test below, true starts
     * the adapter with no saved states and false picks up the states left by an earlier adapter.
     */
    static class Adapter extends StatePagerAdapter {
        Adapter(Activity activity, ViewPager pager, boolean clear) {
            super(activity, pager, clear);
        }

        @Override public int getCount() { return 2; }
        @Override public boolean isViewFromObject(View view, Object o) { return view == o; }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            final StatePage page = new StatePage(container, position);
            container.addView(page);
            return page;
        }
    }

    @Test
    public void statePagerAdapterKeepsPageStatesForTheNextAdapter() {
        show();
        final Adapter first = new Adapter(activity, pager, true);
        // A clearing adapter that has just been built has nothing saved yet.
        assertNull(first.getPageInstanceStates());
        pager.setAdapter(first);
        shadowOf(Looper.getMainLooper()).idle();
        // destroy() records the states of the pages the pager holds, which the next adapter can
        // pick up.
        first.destroy();

        final Adapter second = new Adapter(activity, pager, false);
        // Both labels are 6 characters long, so the map holds two entries with the value 6.
        assertEquals(Map.of("page 0", 6, "page 1", 6), second.getPageInstanceStates());
        // a page detached by then keeps its saved state
        pager.removeViewAt(1);
        second.destroy();
        // The states saved by the first adapter are still there after the second adapter's
        // destroy, even though page 1 had been removed.
        assertEquals(Map.of("page 0", 6, "page 1", 6), new Adapter(activity, pager, false).getPageInstanceStates());
        // A clearing adapter drops the stored states, so the keeping adapter built after it finds
        // none.
        assertNull(new Adapter(activity, pager, true).getPageInstanceStates());
        assertNull(new Adapter(activity, pager, false).getPageInstanceStates());
    }
}
