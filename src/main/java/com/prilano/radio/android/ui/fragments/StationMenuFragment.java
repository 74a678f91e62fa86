/*
 * Builds the slide-out menu for one station: a header with the station name, then buttons for
 * hosts, about, song request, contact, home page, app download, favourites and browsing all
 * stations. onCreateView reads the colours and theme from the inherited station's settings into
 * fields, then initHeader and initButtons use those fields to colour and wire up the views. Each
 * link button is hidden with its divider unless its label and target are configured. onClick
 * routes every tap by view id: it opens a web page, e-mail clients, the store or another screen,
 * and most branches report a tracking section named after the button's configured label.
 */
package com.prilano.radio.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.helpers.IntentHelper;
import com.prilano.radio.android.helpers.OmnitureHelper;
import com.prilano.radio.android.model.MainMenuAnimationType;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.activities.StationActivity;
import com.prilano.radio.android.utils.ColorUtils;
import com.prilano.radio.android.utils.StringsUtil;
import com.prilano.radio.android.utils.ThemeUtils;

import java.util.Map;

public class StationMenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Raw colour strings taken from the station settings and turned into drawables by ColorUtils;
     * the first is the normal background and the second the pressed or highlighted one.
     */
    private String stationColor;
    private String stationPressedColor;
    /**
     * Holds a colour resource id, not a colour value, so every use resolves it through
     * getResources().getColor.
     */
    private int textColor;

    /**
     * Factory that only stores the station code in the arguments bundle; anything reading it back
     * must use the same "station_code" key.
     */
    public static StationMenuFragment newInstance(String stationCode) {

        StationMenuFragment f = new StationMenuFragment();
        Bundle args = new Bundle();
        args.putString("station_code", stationCode);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The three fields must be set before initHeader and initButtons run, because both read
        // them to build their drawables and text colours.
        stationColor = station.getSettings().get(Station.StationKey.MOBILE_BACKGROUND_COLOUR);
        stationPressedColor = station.getSettings().get(Station.StationKey.MOBILE_MENU_HIGHLIGHT_COLOUR);
        String theme = station.getSettings().get(Station.StationKey.MOBILE_PLAYER_THEME_SET);

        textColor = ThemeUtils.getTextColor(theme);

        View view = inflater.inflate(R.layout.fragment_station_menu, null);
        // The root gets the plain station colour, and the buttons drawn on it use the same colour
        // as their normal state.
        view.findViewById(R.id.root_view).setBackgroundDrawable(ColorUtils.createColorDrawable(stationColor));

        initHeader(view);
        initButtons(view, theme);

        return view;
    }

    /**
     * Styles, wires and fills all menu buttons, then hides the ones whose settings are incomplete;
     * the theme string picks the divider colour.
     */
    private void initButtons(View view, String theme) {

        Button hostsButton = (Button) view.findViewById(R.id.button_hosts);
        Button aboutButton = (Button) view.findViewById(R.id.button_about);
        Button requestButton = (Button) view.findViewById(R.id.button_request);
        Button contactUsButton = (Button) view.findViewById(R.id.button_contact_us);
        Button visitButton = (Button) view.findViewById(R.id.button_visit);
        Button downloadAppButton = (Button) view.findViewById(R.id.button_download_app);
        Button favouritesButton = (Button) view.findViewById(R.id.button_favourites);
        Button browseAllButton = (Button) view.findViewById(R.id.button_browse_all_stations);

        // Every button gets the same themed text colour, so a change to the theme mapping affects
        // all of them together.
        aboutButton.setTextColor(getResources().getColor(textColor));
        browseAllButton.setTextColor(getResources().getColor(textColor));
        contactUsButton.setTextColor(getResources().getColor(textColor));
        downloadAppButton.setTextColor(getResources().getColor(textColor));
        favouritesButton.setTextColor(getResources().getColor(textColor));
        hostsButton.setTextColor(getResources().getColor(textColor));
        requestButton.setTextColor(getResources().getColor(textColor));
        visitButton.setTextColor(getResources().getColor(textColor));

        View hostsDivider = view.findViewById(R.id.button_hosts_divider);
        View aboutDivider = view.findViewById(R.id.button_about_divider);
        View requestDivider = view.findViewById(R.id.button_request_divider);
        View contactUsDivider = view.findViewById(R.id.button_contact_us_divider);
        View visitDivider = view.findViewById(R.id.button_visit_divider);
        View downloadAppDivider = view.findViewById(R.id.button_download_app_divider);

        View headerDivider = view.findViewById(R.id.header_divider);
        View footerTopDivider = view.findViewById(R.id.footer_top_divider);
        View footerBottomDivider = view.findViewById(R.id.footer_bottom_divider);


        // Every divider, including the header and footer lines, uses the one key-line colour for
        // the theme.
        hostsDivider.setBackgroundColor(getColor(ThemeUtils.getKeyLinesColor(theme)));
        aboutDivider.setBackgroundColor(getColor(ThemeUtils.getKeyLinesColor(theme)));
        requestDivider.setBackgroundColor(getColor(ThemeUtils.getKeyLinesColor(theme)));
        contactUsDivider.setBackgroundColor(getColor(ThemeUtils.getKeyLinesColor(theme)));
        visitDivider.setBackgroundColor(getColor(ThemeUtils.getKeyLinesColor(theme)));
        downloadAppDivider.setBackgroundColor(getColor(ThemeUtils.getKeyLinesColor(theme)));

        headerDivider.setBackgroundColor(getColor(ThemeUtils.getKeyLinesColor(theme)));
        footerTopDivider.setBackgroundColor(getColor(ThemeUtils.getKeyLinesColor(theme)));
        footerBottomDivider.setBackgroundColor(getColor(ThemeUtils.getKeyLinesColor(theme)));

        // One listener serves all buttons, and onClick tells them apart by view id, so a new
        // button also needs a case there.
        hostsButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        requestButton.setOnClickListener(this);
        contactUsButton.setOnClickListener(this);
        visitButton.setOnClickListener(this);
        downloadAppButton.setOnClickListener(this);
        favouritesButton.setOnClickListener(this);
        browseAllButton.setOnClickListener(this);

        // The six link buttons go from the station colour to the highlight colour when pressed.
        hostsButton.setBackgroundDrawable(ColorUtils.createStateListDrawable(stationColor, stationPressedColor));
        aboutButton.setBackgroundDrawable(ColorUtils.createStateListDrawable(stationColor, stationPressedColor));
        requestButton.setBackgroundDrawable(ColorUtils.createStateListDrawable(stationColor, stationPressedColor));
        contactUsButton.setBackgroundDrawable(ColorUtils.createStateListDrawable(stationColor, stationPressedColor));
        visitButton.setBackgroundDrawable(ColorUtils.createStateListDrawable(stationColor, stationPressedColor));
        downloadAppButton.setBackgroundDrawable(ColorUtils.createStateListDrawable(stationColor, stationPressedColor));
        // Favourites and browse-all pass the highlight colour for both states, so they always show
        // the highlight colour and stand apart from the link buttons.
        favouritesButton.setBackgroundDrawable(ColorUtils.createStateListDrawable(stationPressedColor, stationPressedColor));
        browseAllButton.setBackgroundDrawable(ColorUtils.createStateListDrawable(stationPressedColor, stationPressedColor));

        Map<Station.StationKey, String> settings = station.getSettings();

        // The control-buttons setting picks the icon set: favourites and browse-all get a left
        // icon and download gets a right icon, and 0 leaves a side empty.
        String buttonsTheme = settings.get(Station.StationKey.MOBILE_CONTROL_BUTTONS);
        favouritesButton.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getAddToFavouritesIconRes(buttonsTheme), 0, 0, 0);
        downloadAppButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeUtils.getDownloadIconRes(buttonsTheme), 0);
        browseAllButton.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getArrowIconRes(buttonsTheme), 0, 0, 0);

        // A null text is set here as-is and then hidden by the check below.
        String aboutText = settings.get(Station.StationKey.ABOUT_MENU_TEXT);
        aboutButton.setText(aboutText);

        String contactUsText = settings.get(Station.StationKey.CONTACT_US_TEXT);
        // A literal "null" string counts as absent, so the layout's own label stays. The check
        // below only tests for null or empty, so that button is still shown when the URL is set.
        if (contactUsText != null && !contactUsText.equals("null")) {
            contactUsButton.setText(contactUsText);
        }
        // These labels are set before the visibility checks, so a missing label is written as null
        // and that button is then hidden below.
        downloadAppButton.setText(settings.get(Station.StationKey.APP_DOWNLOAD_MENU_TEXT));
        hostsButton.setText(settings.get(Station.StationKey.HOSTS_MENU_TEXT));
        requestButton.setText(settings.get(Station.StationKey.REQUEST_A_SONG_MENU_TEXT));


        // Each link button and its divider are hidden together when either the label or the target
        // URL is null or empty, so no empty gap or stray line is left.
        if (StringsUtil.isNullOrEmpty(settings.get(Station.StationKey.HOSTS_MENU_TEXT)) ||
                StringsUtil.isNullOrEmpty(settings.get(Station.StationKey.HOSTS_URL))) {
            hostsButton.setVisibility(View.GONE);
            hostsDivider.setVisibility(View.GONE);
        }
        if (StringsUtil.isNullOrEmpty(settings.get(Station.StationKey.ABOUT_MENU_TEXT)) ||
                StringsUtil.isNullOrEmpty(settings.get(Station.StationKey.ABOUT_URL))) {
            aboutButton.setVisibility(View.GONE);
            aboutDivider.setVisibility(View.GONE);
        }
        if (StringsUtil.isNullOrEmpty(settings.get(Station.StationKey.REQUEST_A_SONG_MENU_TEXT)) ||
                StringsUtil.isNullOrEmpty(settings.get(Station.StationKey.REQUEST_A_SONG_URL))) {
            requestButton.setVisibility(View.GONE);
            requestDivider.setVisibility(View.GONE);
        }
        if (StringsUtil.isNullOrEmpty(settings.get(Station.StationKey.CONTACT_US_TEXT)) ||
                StringsUtil.isNullOrEmpty(settings.get(Station.StationKey.CONTACT_US_URL))) {
            contactUsButton.setVisibility(View.GONE);
            contactUsDivider.setVisibility(View.GONE);
        }
        // The home-page button checks its URL only for null, so an empty URL still shows the
        // button, and its label is set only when it stays visible.
        if (StringsUtil.isNullOrEmpty(settings.get(Station.StationKey.HOME_PAGE_MENU_TEXT)) ||
                settings.get(Station.StationKey.HOME_PAGE_URL) == null) {
            visitButton.setVisibility(View.GONE);
            visitDivider.setVisibility(View.GONE);
        } else {
            visitButton.setText(settings.get(Station.StationKey.HOME_PAGE_MENU_TEXT));
        }
        // Favourites and browse-all have no such check, so they are always shown.
        if (StringsUtil.isNullOrEmpty(settings.get(Station.StationKey.APP_DOWNLOAD_MENU_TEXT)) ||
                StringsUtil.isNullOrEmpty(settings.get(Station.StationKey.ANDROID_APP_DOWNLOAD_URL))) {
            downloadAppButton.setVisibility(View.GONE);
            downloadAppDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The header shows the station name in the theme text colour with the same pressed-state
     * background as the link buttons, and tapping it is handled in onClick.
     */
    private void initHeader(View view) {

        TextView stationName = (TextView) view.findViewById(R.id.station_name);
        stationName.setTextColor(getResources().getColor(textColor));
        // Selecting the TextView is what lets a marquee ellipsize setting scroll a long name.
        stationName.setSelected(true);
        stationName.setText(station.getSettings().get(Station.StationKey.NAME));
        stationName.setBackgroundDrawable(ColorUtils.createStateListDrawable(stationColor, stationPressedColor));
        stationName.setOnClickListener(this);
    }

    /**
     * Turns a colour resource id, such as the one ThemeUtils returns, into an actual colour value.
     */
    private int getColor(int id) {
        return getResources().getColor(id);
    }

    private String getRequestSongUrl() {

        // A "mailto:" request URL yields the address without the prefix; otherwise the station e-mail is used.

        String requestSongUrl = station.getSettings().get(Station.StationKey.REQUEST_A_SONG_URL);

        // For example "mailto:x" becomes "x" once the seven prefix characters are dropped; a null
        // or non-mailto URL falls back to the EMAIL setting, which can itself be null.
        if (requestSongUrl != null && requestSongUrl.startsWith("mailto:")) {
            requestSongUrl = requestSongUrl.substring("mailto:".length());
        } else {
            requestSongUrl = station.getSettings().get(Station.StationKey.EMAIL);
        }

        return requestSongUrl;
    }

    @Override
    public void onClick(View v) {
        // Each branch reads its target from the station settings at tap time, not from the values
        // used when the view was built.
        switch (v.getId()) {
            case R.id.station_name:
                FragmentActivity activity = getActivity();
                // The header tap does nothing unless the host is a StationActivity.
                if (activity instanceof StationActivity) {
                    ((StationActivity) activity).showAbove();
                }
                break;
            case R.id.button_hosts:
                IntentHelper.startWebActivity(getActivity(), station.getSettings().get(Station.StationKey.HOSTS_URL));
                // A new tracking helper is made per tap, and the section name is the button's
                // configured label, so renaming a label in settings changes the tracked name.
                new OmnitureHelper(station).trackSection(station.getSettings().get(Station.StationKey.HOSTS_MENU_TEXT));
                break;
            case R.id.button_about:
                IntentHelper.startWebActivity(getActivity(), station.getSettings().get(Station.StationKey.ABOUT_URL));
                new OmnitureHelper(station).trackSection(station.getSettings().get(Station.StationKey.ABOUT_MENU_TEXT));
                break;
            case R.id.button_request:
                // The request button opens an e-mail client chooser with an address, not a web
                // page, using getRequestSongUrl for it.
                IntentHelper.startEmailClientsDialog(getActivity(), getRequestSongUrl());
                new OmnitureHelper(station).trackSection(station.getSettings().get(Station.StationKey.REQUEST_A_SONG_MENU_TEXT));
                break;
            case R.id.button_contact_us:
                IntentHelper.startWebActivity(getActivity(), station.getSettings().get(Station.StationKey.CONTACT_US_URL));
                new OmnitureHelper(station).trackSection(station.getSettings().get(Station.StationKey.CONTACT_US_TEXT));

                break;
            case R.id.button_visit:
                IntentHelper.startWebActivity(getActivity(), station.getSettings().get(Station.StationKey.HOME_PAGE_URL));
                new OmnitureHelper(station).trackSection(station.getSettings().get(Station.StationKey.HOME_PAGE_MENU_TEXT));
                break;
            case R.id.button_download_app:
                // The download URL goes to the store helper instead of the in-app web view.
                IntentHelper.startGoogleShop(getActivity(), station.getSettings().get(Station.StationKey.ANDROID_APP_DOWNLOAD_URL));
                new OmnitureHelper(station).trackSection(station.getSettings().get(Station.StationKey.APP_DOWNLOAD_MENU_TEXT));
                break;
            // This branch and browse-all cast the host to StationActivity without a check, so they
            // require the fragment to sit in that activity.
            case R.id.button_favourites:
                ((StationActivity) getActivity()).setBehindFragment(new FavouritesFragment(), MainMenuAnimationType.IN);
                // Favourites is tracked under a string resource, not a station setting.
                new OmnitureHelper(station).trackSection(getString(R.string.favourites));
                break;
            case R.id.button_browse_all_stations:
                ((StationActivity) getActivity()).stopPlaying();
                IntentHelper.startMenuStationActivity(getActivity());
                getActivity().finish();
                // finish() only asks the activity to close, so this tracking call still runs after
                // it.
                new OmnitureHelper(station).trackSection("main page");
                break;
        }
    }
}
