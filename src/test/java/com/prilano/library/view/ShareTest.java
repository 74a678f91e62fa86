/*
 * Tests the share chooser code under Robolectric against a fake set of installed apps. setUp
 * creates a resumed activity for each test. It then registers three apps in the shadow package
 * manager whose activities accept plain-text ACTION_SEND, plus one activity that takes only
 * images. Each test calls ShareUtil or ShareDialog, finds the list or grid in the resulting dialog
 * and simulates a tap. It then checks the intent the activity started, the extras it carries, the
 * listener callback and that the dialog closed.
 */
package com.prilano.library.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilano.library.R;
import com.prilano.library.util.ShareUtil;
import com.prilano.library.util.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // setup() drives the activity through create, start and resume, so it can host the dialogs
        // the share helpers show.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        sender(pm, "org.mail", "org.mail.Compose", "Mail");
        sender(pm, "com.twitter.android", "com.twitter.android.PostActivity", "Twitter");
        sender(pm, "com.android.bluetooth", "com.android.bluetooth.Send", "Bluetooth");
        // takes images only: not a plain-text share target
        final ComponentName viewer = new ComponentName("org.photos", "org.photos.Edit");
        // addActivityIfNotPresent returns the activity's info, and the label is set on it so the
        // activity would appear as "Photos" if it were wrongly listed.
        pm.addActivityIfNotPresent(viewer).nonLocalizedLabel = "Photos";
        // This filter has only an image data type and no default category, so resolving a
        // text/plain send intent cannot match it.
        final IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addDataType("image/*");
        pm.addIntentFilterForActivity(viewer, images);
    }

    /**
     * Installs a package with the given app label and a solid blue icon. It then registers one
     * activity under it that answers ACTION_SEND for text/plain. CATEGORY_DEFAULT is added because
     * implicit-intent resolution that requires the default category would otherwise skip the
     * activity.
     */
    private static void sender(ShadowPackageManager pm, String pkg, String name, String label) throws Exception {
        final PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        app.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(app);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        final ComponentName component = new ComponentName(pkg, name);
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Inflates each row from the adapter without a recycled view and reads its R.id.label text, so
     * the result follows the adapter's order.
     */
    private static List<String> labels(ListView list) {
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.label)).getText().toString());
        }
        return labels;
    }

    @Test
    public void shareShowListsTextSendersAndSendsTheTwitterText() {
        final List<String> clicked = new ArrayList<>();
        // The 42 reappears as the id segment of the shared URL checked below.
        ShareUtil.shareShow(activity, ShareUtil.DeviceType.PHONE, "Morning Show", 42, clicked::add);
        // Runs posted main-thread work so the chooser dialog is actually shown before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();

        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share this show", shadowOf(dialog).getTitle().toString());
        final ListView list = dialog.findViewById(R.id.sacListView);
        // A-Z, bluetooth and the image-only app left out
        assertEquals(List.of("Mail", "Twitter"), labels(list));

        // Position 1 is the second row, which the assertion above fixed as "Twitter".
        list.performItemClick(null, 1, 1);
        final Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.PostActivity"), sent.getComponent());
        assertEquals("Watching Morning Show http://v.share.example/pt/42/ez", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Morning Show", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(dialog.isShowing());
        // The callback receives the chosen app's label, once per tap.
        assertEquals(List.of("Twitter"), clicked);
    }

    @Test
    public void twitterTextIsShortenedToFit() {
        // 22 characters repeated 8 times gives 176, already longer than the 140-character limit
        // asserted below.
        final String longName = "A Very Long Show Name ".repeat(8);
        final ShareUtil.ShareApplicationChooser chooser = ShareUtil.shareVideo(activity, ShareUtil.DeviceType.TABLET,
                longName, "Pilot", 7L, 2, 3, null);
        final String text = chooser.getTextForTwitter();
        // The name is cut and followed by "..." so that prefix, name, ellipsis and URL total
        // exactly 140 characters.
        assertEquals(140, text.length());
        assertTrue(text, text.startsWith("S2E3 A Very Long") && text.endsWith("... http://v.share.example/pt/7/dt"));
        // mail and the like get the e-mail code in the URL
        assertEquals("Check out this video: http://v.share.example/pt/7/de", chooser.getTextForEverythingElse());
        chooser.dismiss();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void shareDialogShowsMatchingAppsAndSendsTheItem() {
        final List<ShareDialog.ItemInfo> clicked = new ArrayList<>();
        // a dialog never shown can be dismissed
        new ShareDialog(activity, 3).dismiss();
        // addItem(null) must be accepted without failing, and each call returns the dialog so
        // items and the listener chain.
        final ShareDialog dialog = new ShareDialog(activity, 3)
                .addItem(null)
                .addItem(new ShareDialog.ItemInfo("twitter", "Title", "Body").addExtra("tags", "a", "b"))
                .addItem(new ShareDialog.ItemInfo("facebook", "Title", "Body"))
                .setListener(clicked::add);
        dialog.show();

        // The grid is located by type inside the dialog's decor view rather than by id.
        final GridView grid = (GridView) Views.findViewByClass((ViewGroup) dialog.getWindow().getDecorView(), GridView.class);
        // only twitter is installed, so only its item is shown, under the app's name
        assertEquals(1, grid.getAdapter().getCount());
        final View cell = grid.getAdapter().getView(0, null, grid);
        // The cell shows the installed app's label, not the item's "Title".
        assertEquals("Twitter", ((TextView) cell.findViewById(ShareDialog.TITLE_ID)).getText().toString());

        grid.performItemClick(cell, 0, 0);
        final Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android.PostActivity", sent.getComponent().getClassName());
        assertEquals("Body", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Title", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Values added through addExtra arrive on the intent as a string array extra under the
        // same key.
        assertArrayEquals(new String[]{"a", "b"}, sent.getStringArrayExtra("tags"));
        // The listener is handed the tapped ItemInfo itself.
        assertEquals("Title", clicked.get(0).title);
        assertFalse(dialog.isShowing());
    }
}
