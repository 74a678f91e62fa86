/*
 * Walks one favourite through its whole life in a StationActivity opened by
 * StationActivityTest.open, clicking real views instead of calling the fragment. The favourite
 * state is checked in two places: in the UI, through the drawable resource the add button was
 * created from, and in the Container's FavouritesManager, which is reset through LocalRadio before
 * the test. The main looper is idled after each menu change, so pending fragment work runs before
 * views are looked up.
 */
package com.prilano.radio.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.ui.activities.StationActivity;
import com.prilano.radio.android.ui.activities.StationActivityTest;
import com.prilano.radio.android.ui.activities.StationAdActivity;
import com.prilano.radio.android.utils.Container;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {

    @Before
    public void setUp() throws Exception {
        LocalRadio.resetContainer();
    }

    /** J9: add the station, list it in the menu, open it, delete it, back to the station menu. */
    @Test
    public void addListOpenDeleteAndBack() {
        StationActivity activity = StationActivityTest.open("CMPL");
        ImageView favourite = (ImageView) activity.findViewById(R.id.button_add_to_favourites);
        favourite.performClick();
        // getCreatedFromResId tells which drawable resource the button now shows, so the selected
        // icon proves the click marked the station as a favourite.
        assertEquals(R.drawable.add_to_favourites_sel_light, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.button_menu).performClick();
        activity.findViewById(R.id.button_favourites).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.favourites_list);
        // The adapter's count includes the footer row, so footers are subtracted to leave only the
        // stations.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        // the footer row is no favourite: only its buttons take a tap
        assertFalse(list.getAdapter().isEnabled(1));

        // Tapping the station row opens StationAdActivity rather than going straight to
        // StationActivity, and the station code is passed along.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationAdActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("CMPL", open.getStringExtra("station_code"));

        // getView with a null convertView builds a new row for position 0, which the test can
        // click directly.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.button_delete_from_favourites).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_delete_confirm).getVisibility());
        // the row, reused for a station, shows no Delete button the user did not ask for
        assertEquals(View.GONE, list.getAdapter().getView(0, row, list).findViewById(R.id.button_delete_confirm).getVisibility());
        // After the reuse hid it, the first tap shows the confirm button again and the second tap
        // confirms the delete.
        row.findViewById(R.id.button_delete_from_favourites).performClick();
        row.findViewById(R.id.button_delete_confirm).performClick();
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(Container.getInstance().getFavouritesManager().getFavourites().isEmpty());

        // Going back must put StationMenuFragment into menu_frame again; the idle lets that
        // transaction run before the check.
        activity.findViewById(R.id.button_back_to_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof StationMenuFragment);
        activity.findViewById(R.id.button_menu).performClick();
        // Once the menu is reopened after the delete, the add button must show the unselected icon
        // again.
        assertEquals(R.drawable.add_to_favourites_light, shadowOf(favourite.getDrawable()).getCreatedFromResId());
    }
}
