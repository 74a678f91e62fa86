/*
 * Robolectric tests for a Messages helper that shows alert dialogs for an activity and tracks the
 * kind of dialog showing as a status. The first test checks that a request made while a dialog is
 * showing is ignored, that a missing button label hides that button, and that destroy dismisses
 * the dialog and resets the status to IDLE. The second test clicks dialog buttons and checks the
 * effect: the activity restarts, the store opens, and the activity finishes.
 */
package com.prilano.library.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The activity is started with the action "start" so that its restart can be recognised later
     * by that action.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class, new Intent("start")).setup().get();
    private final Messages messages = new Messages();

    @Test
    public void showsOneDialogAtATime() {
        messages.message(activity, "Hello", "World");
        final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("World", shadowOf(shown).getMessage().toString());

        messages.error(activity, "Oops", "Failed", "Close", "Retry");
        // The error request is ignored while the first dialog shows: the latest dialog and the
        // status are unchanged.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Messages.MESSAGE, messages.getStatus());

        // once the first is gone, the next one shows
        shown.cancel();
        messages.error(activity, "Oops", "Failed", "Close", null);
        final AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(shown, error);
        assertTrue(messages.isActive());
        assertEquals(Messages.ERROR, messages.getStatus());
        // no label, no button
        assertEquals(android.view.View.GONE, error.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        messages.destroy();
        assertFalse(error.isShowing());
        assertEquals(Messages.IDLE, messages.getStatus());
    }

    @Test
    public void buttonsRetryOrOpenTheStore() {
        messages.networkDown(activity, "No network", "Quit", "Retry");
        // Clicking the neutral button is expected to finish the activity, start it again with its
        // original intent and clear the active state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("start", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(messages.isActive());

        final Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        messages.applicationUpdate(other, "market://details?id=x", "Update", "Please update", "Update", "Later");
        assertEquals(Messages.APPLICATION_UPDATE, messages.getStatus());
        // The positive button is expected to open the given market URL with ACTION_VIEW, finish
        // the activity and reset the status to IDLE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent store = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=x", store.getDataString());
        assertTrue(other.isFinishing());
        assertEquals(Messages.IDLE, messages.getStatus());
    }
}
