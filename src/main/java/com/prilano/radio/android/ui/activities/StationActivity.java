/*
 * Shows a single station in a sliding-menu layout: the station's main fragment fills the content
 * frame and its menu fragment sits in the panel behind it. The station is resolved from the
 * "station_code" extra, and onNewIntent rebuilds the background, both fragments, the header
 * buttons and the logo, so a new intent on a running instance switches station in place. The
 * favourites button toggles the station in the shared favourites store and redraws its icon. A
 * network receiver is registered only between onResume and onPause and shows or hides a network
 * dialog through the listener callbacks.
 */
package com.prilano.radio.android.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.helpers.LoaderHelper;
import com.prilano.radio.android.model.MainMenuAnimationType;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.receivers.NetworkChangeReceiver;
import com.prilano.radio.android.ui.fragments.StationMainFragment;
import com.prilano.radio.android.ui.fragments.StationMenuFragment;
import com.prilano.radio.android.ui.listeners.OnNetworkChangeListener;
import com.prilano.radio.android.utils.ColorUtils;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.DialogUtils;
import com.prilano.radio.android.utils.FavouritesDBManager;
import com.prilano.radio.android.utils.ThemeUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class StationActivity extends SlidingFragmentActivity implements SlidingMenu.OnCloseListener, SlidingMenu.OnOpenListener, OnNetworkChangeListener {

    private Station station;

    private StationMainFragment stationMainFragment;
    private StationMenuFragment stationMenuFragment;
    private NetworkChangeReceiver networkReceiver;

    /**
     * Container view for the behind-panel fragment; setBehindFragment always replaces whatever is
     * in it.
     */
    private final int behindContentHolderId = R.id.menu_frame;

    private View rootView;

    private ImageView buttonAddToFavourites;

    private FavouritesDBManager favouritesManager;

    /**
     * One listener serves both header buttons, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_add_to_favourites:
                    // Flips the stored favourite state, then redraws the icon from the store
                    // rather than from local state.
                    if (favouritesManager.isStationFavourite(station)) {
                        favouritesManager.deleteFromFavourites(station);
                    } else {
                        favouritesManager.addToFavourites(station);
                    }
                    initFavouritesButton();
                    break;

                case R.id.button_menu:
                    // Opens or closes the behind menu.
                    toggle();
                    break;
            }
        }
    };

    public StationMenuFragment getStationMenuFragment() {
        return stationMenuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The behind view and root view must exist before onNewIntent, which fills them in.
        super.onCreate(savedInstanceState);
        setBehindContentView(R.layout.layout_sliding_panel_menu_frame);
        networkReceiver = new NetworkChangeReceiver(this);
        networkReceiver.setNetworkChangeListener(this);

        rootView = View.inflate(getApplicationContext(), R.layout.layout_sliding_panel_content_frame, null);
        setContentView(rootView);
        favouritesManager = Container.getInstance().getFavouritesManager();
        initSlidingMenu();
        // The launch intent goes through the same path as later intents, so first start and
        // station switches share one setup.
        onNewIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here and unregistration in onPause keep network callbacks to the time the
        // screen is in the foreground.
        networkReceiver.registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        networkReceiver.unregisterBroadcastReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Expects a station_code extra that Container resolves to a known station; every later
        // step dereferences the result.
        String stationCode = intent.getStringExtra("station_code");
        station = Container.getInstance().findStationByStationCode(stationCode);
        String colour = station.getSettings().get(Station.StationKey.MOBILE_BACKGROUND_COLOUR);
        Drawable colorDrawable = ColorUtils.createColorDrawable(colour);
        rootView.findViewById(R.id.root_view).setBackgroundDrawable(colorDrawable);
        ImageView menuButton;

        stationMenuFragment = StationMenuFragment.newInstance(station.getStationCode());
        // A new menu fragment replaces the old one without animation on every intent.
        setBehindFragment(stationMenuFragment, MainMenuAnimationType.NONE);

        // Replaces the main fragment as well, so the new station's player is created fresh.
        setContentFragment();

        menuButton = (ImageView) findViewById(R.id.button_menu);
        buttonAddToFavourites = (ImageView) findViewById(R.id.button_add_to_favourites);

        menuButton.setImageResource(ThemeUtils.getMenuRes(station.getSettings().get(Station.StationKey.MOBILE_CONTROL_BUTTONS)));
        menuButton.setOnClickListener(clickListener);
        buttonAddToFavourites.setOnClickListener(clickListener);
        initFavouritesButton();

        ImageView logo = (ImageView) findViewById(R.id.header_logo);
        LoaderHelper.downloadFullDrawable(station.getSettings().get(Station.StationKey.MOBILE_LOGO_IMAGE_URL), logo, station.getStationCode(), null);

        // Closes the behind menu if it is open, so the new station's content is shown.
        if (getSlidingMenu().isBehindShowing()) {
            toggle();
        }

        super.onNewIntent(intent);
    }

    private void setContentFragment() {
        stationMainFragment = StationMainFragment.newInstance(station.getStationCode());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, stationMainFragment).commitAllowingStateLoss();
    }

    private void initSlidingMenu() {
        SlidingMenu sm = getSlidingMenu();
        sm.setOnCloseListener(this);
        sm.setOnOpenListener(this);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.actionbar_home_width);
        setSlidingActionBarEnabled(true);
    }

    /**
     * Replaces the behind-panel fragment, using slide animations for IN and OUT and none for NONE;
     * the fragment is tagged with its simple class name.
     */
    public void setBehindFragment(Fragment fragment, MainMenuAnimationType type) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (type) {
            case IN:
                ft.setCustomAnimations(R.anim.slide_right_to_left_in, R.anim.slide_right_to_left_out);
                break;
            case OUT:
                ft.setCustomAnimations(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
                break;

            default:
                break;
        }

        ft.replace(behindContentHolderId, fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets the replace go through even after the state has been saved,
        // where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a fixed entry in the bundle before the superclass saves into it, so outState is
        // never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the filled or plain favourites icon from the station's control-button style and its
     * current favourite state.
     */
    private void initFavouritesButton() {
        String buttonStrategy = station.getSettings().get(Station.StationKey.MOBILE_CONTROL_BUTTONS);
        if (favouritesManager.isStationFavourite(station)) {
            buttonAddToFavourites.setImageResource(ThemeUtils.getAddToFavouritesSelRes(buttonStrategy));
        } else {
            buttonAddToFavourites.setImageResource(ThemeUtils.getAddToFavouritesRes(buttonStrategy));
        }
    }

    /**
     * The icon is redrawn whenever the menu opens or closes, so it matches the stored favourite
     * state after the menu is used.
     */
    @Override
    public void onOpen() {
        initFavouritesButton();
    }

    @Override
    public void onClose() {
        initFavouritesButton();
    }

    // forwards results to the main fragment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The main fragment gets the result before the superclass handles it.
        stationMainFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnNetworkAvailable() {
        // Both network callbacks go to the shared dialog helper, which hides or shows one network
        // dialog.
        DialogUtils.hideNetworkDialog();
    }

    @Override
    public void OnNetworkUnavailable() {
        DialogUtils.showNetworkDialog(this, R.string.connection_body);
    }

    public void stopPlaying() {
        // Stops playback through the current main fragment.
        stationMainFragment.stopPlaying();
    }
}
