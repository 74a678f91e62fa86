/*
 * Builds and shows an app chooser dialog for sharing a video or a show as plain text, then
 * launches the picked app with text suited to it. shareVideo and shareShow each create an
 * anonymous ShareApplicationChooser that supplies the subject and the per-target bodies, then set
 * the dialog title and call show. show lists plain-text ACTION_SEND activities sorted by display
 * name, leaving out those whose package name contains "bluetooth". onItemClick picks the body for
 * the tapped activity, starts it, closes the dialog and reports the app label to the listener.
 * Share links come from the URL format constants, filled with an id and the one-letter toString
 * codes of the enums below.
 */
package com.prilano.library.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilano.library.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

@SuppressWarnings("unused")
public class ShareUtil
{
    /**
     * Device codes fill the second slot of the share URL, so PHONE gives "e" and TABLET gives "d".
     */
    @SuppressWarnings("unused")
    public enum DeviceType
    {
        PHONE
        {
            @Override
            public String toString()
            {
                return "e";
            }
        },
        TABLET
        {
            @Override
            public String toString()
            {
                return "d";
            }
        };
    }

    public enum ShareVideoVia
    {
        EMAIL
        {
            @Override
            public String toString()
            {
                return "e";
            }
        },
        FACEBOOK
        {
            @Override
            public String toString()
            {
                return "f";
            }
        },
        TWITTER
        {
            @Override
            public String toString()
            {
                return "t";
            }
        }
    }

    /**
     * Medium codes for show links fill the same third URL slot as ShareVideoVia, using x, y and z
     * instead.
     */
    public enum ShareShowVia
    {
        EMAIL
        {
            @Override
            public String toString()
            {
                return "x";
            }
        },
        FACEBOOK
        {
            @Override
            public String toString()
            {
                return "y";
            }
        },
        TWITTER
        {
            @Override
            public String toString()
            {
                return "z";
            }
        }
    }

    //=========================================================================
    //  PUBLIC
    //=========================================================================

    public interface OnShareUtilListener
            extends EventListener
    {
        /**
         * Indicates that a share button has been clicked.
         *
         * @param humanReadableName human readable name of the share target
         */
        void onShareButtonClicked(String humanReadableName);
    }

    /**
     * Dialog that lists share-capable apps; subclasses supply the subject, the body texts for
     * Facebook, for Twitter-named activities and for every other target, and the tap callback.
     * setDialogTitle must be called before show, because show reads the title when it builds the
     * dialog.
     */
    @SuppressWarnings("PointlessBooleanExpression")
    public static abstract class ShareApplicationChooser
            implements AdapterView.OnItemClickListener
    {
        //=========================================================================
		//  DATA
		//=========================================================================

        private final Context      mContext;//context used to build the dialog and launch the share target

        private String             mDialogTitle;//the app chooser dialog title
        /**
         * Created anew on every show, and onItemClick reads the tapped ResolveInfo from it.
         */
        private AppAdapter         mAdapter;
        /**
         * Set by show; dismiss clears it, while onItemClick only closes the dialog and keeps the
         * reference.
         */
        private AlertDialog        mDialog;

        //=========================================================================
		//  PUBLIC
		//=========================================================================

        public ShareApplicationChooser(final Context context)
        {
            mContext = context;
        }

        @SuppressWarnings({
                "ConstantConditions",
                "ConstantIfStatement"
        })
        public void show()
        {
            // The layout is inflated without a parent because the AlertDialog becomes its
            // container through setView.
            final LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View root = inflater.inflate(R.layout.share_application_chooser, null);
            final ListView listView = (ListView)root.findViewById(R.id.sacListView);

            //get list of applications
            final PackageManager pm = mContext.getPackageManager();
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Only activities that accept a plain-text ACTION_SEND are listed, which is the same
            // action used to launch the chosen one.
            final List<ResolveInfo> apps = pm.queryIntentActivities(shareIntent, 0);
            //sort name A-Z
            Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
            //clean list
            final List<ResolveInfo> sanitized = new ArrayList<ResolveInfo>();
            // Walking backwards keeps the indexes of entries not yet visited valid when
            // apps.remove(i) shifts the later entries down.
            for(int i = apps.size()-1; i > -1; i--)
            {
                final ResolveInfo source = apps.get(i);
                // Entries whose package name contains "bluetooth" in any letter case are removed
                // from apps, the list that feeds the adapter; entries with no activity info or an
                // empty package name stay.
                if(source.activityInfo != null && !TextUtils.isEmpty(source.activityInfo.packageName) && source.activityInfo.packageName.toLowerCase().contains("bluetooth"))
                {
                    apps.remove(i);
                }
                sanitized.add(source);
            }
            //show dialog
            mAdapter = new AppAdapter(pm, apps, inflater);
            listView.setAdapter(mAdapter);
            // Taps on rows reach onItemClick of this chooser.
            listView.setOnItemClickListener(this);

            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(root);
            // The title is null if setDialogTitle was not called first.
            builder.setTitle(mDialogTitle);

            mDialog = builder.create();
            mDialog.show();
        }

        public void dismiss()
        {
            // Calling dismiss when no dialog is showing does nothing, so repeated calls are
            // harmless.
            if(mDialog != null && mDialog.isShowing())
            {
                mDialog.dismiss();
                mDialog = null;
            }
        }

        @Override
        @SuppressWarnings("ConstantConditions")
        public void onItemClick(final AdapterView<?> adapterView, final View item, final int position, final long id)
        {
            final ResolveInfo info = mAdapter.getItem(position);
            final ActivityInfo aInfo = info.activityInfo;
            // The explicit component sends the intent straight to the tapped activity instead of
            // going through the system chooser.
            final ComponentName launchableComponent = new ComponentName(aInfo.applicationInfo.packageName, aInfo.name);
            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setComponent(launchableComponent);
            // Facebook is matched by exact activity class name and gets only the text extra;
            // Twitter is matched by any activity name containing "twitter", ignoring case; every
            // other target gets the subject plus the generic body.
            if(aInfo.name.equals(FACEBOOK_SHARE_ACTIVITY_NAME))
            {
                //facebook only receives the text, no subject
                share.putExtra(Intent.EXTRA_TEXT, getTextForFacebook());
            }
            else if(aInfo.name.toLowerCase().contains("twitter"))
            {
                share.putExtra(Intent.EXTRA_SUBJECT, getSubject());
                share.putExtra(Intent.EXTRA_TEXT, getTextForTwitter());
            }
            else
            {
                share.putExtra(Intent.EXTRA_SUBJECT, getSubject());
                share.putExtra(Intent.EXTRA_TEXT, getTextForEverythingElse());
            }
            // Launching comes before closing the dialog and reporting; if startActivity throws
            // because the activity cannot be found, neither of those steps runs.
            mContext.startActivity(share);
            // Closes the dialog directly rather than through dismiss(), so mDialog keeps pointing
            // at the closed dialog.
            mDialog.dismiss();
            // The label is loaded from the package manager, so the listener gets the name shown in
            // the row rather than a package name.
            onShareButtonTapped(info.loadLabel(mContext.getPackageManager()).toString());
        }

        public String getDialogTitle()
        {
            return mDialogTitle;
        }

        /**
         * Returns this so the call can be chained before show.
         */
        public ShareApplicationChooser setDialogTitle(final String title)
        {
            mDialogTitle = title;
            return this;
        }

        //=========================================================================
		//  ABSTRACT
		//=========================================================================

        public abstract void onShareButtonTapped(String humanReadableName);

        public abstract String getTextForFacebook();

        public abstract String getTextForTwitter();

        public abstract String getTextForEverythingElse();

        public abstract String getSubject();

        //=========================================================================
		//  INNER
		//=========================================================================

        class AppAdapter
                extends ArrayAdapter<ResolveInfo>
        {
            /**
             * Used by bindView to load each row's label and icon.
             */
            private PackageManager pm   = null;
            private final LayoutInflater mLayoutInflater;

            AppAdapter(final PackageManager pm, final List<ResolveInfo> apps, final LayoutInflater layoutInflater)
            {
                // The chooser layout id is only handed to ArrayAdapter; because getView is
                // overridden, rows come from the cell layout in newView.
                super(mContext, R.layout.share_application_chooser, apps);
                this.pm = pm;
                mLayoutInflater = layoutInflater;
            }

            public PackageManager getPackageManager()
            {
                return pm;
            }

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent)
            {
                // A recycled row is reused as it is and only rebound, so bindView must set every
                // field that varies per row.
                View cell = convertView;
                if (cell == null)
                {
                    cell = newView(parent);
                }
                bindView(position, cell);
                return cell;
            }

            private View newView(final ViewGroup parent)
            {
                // Passing attachToRoot as false lets the ListView add the row itself, while parent
                // still supplies the layout params.
                return mLayoutInflater.inflate(R.layout.share_application_chooser_cell, parent, false);
            }

            private void bindView(final int position, final View row)
            {
                final TextView label = (TextView)row.findViewById(R.id.label);
                label.setText(getItem(position).loadLabel(pm));
                final ImageView icon = (ImageView)row.findViewById(R.id.icon);
                icon.setImageDrawable(getItem(position).loadIcon(pm));
            }
        }
    }//~ShareApplicationChooser

    //=========================================================================
    //  DATA
    //=========================================================================

    private static final String              FACEBOOK_SHARE_ACTIVITY_NAME = "com.facebook.katana.ShareLinkActivity";
    /**
     * In both formats, placeholder 1 is the numeric id, 2 is the DeviceType code and 3 is the via
     * code; the two formats are the same string.
     */
    private static final String              SHARING_URL_FORMAT_VIDEO     = "http://v.share.example/pt/%1$d/%2$s%3$s";
    private static final String              SHARING_URL_FORMAT_SHOW      = "http://v.share.example/pt/%1$d/%2$s%3$s";
    /**
     * Upper bound on the Twitter body, measured with String.length.
     */
    private static final int                 TWITTER_MAX_LENGTH           = 140;
    //identifier
    public static final String               NAME                         = "ShareUtil";

    //=========================================================================
    //  PUBLIC
    //=========================================================================

    public static ShareApplicationChooser shareVideo(
            final Activity activity,
            final DeviceType deviceType,
            final String showName,
            final String videoName,
            final long videoBrightcoveId,
            final int videoSeason,
            final int videoEpisode,
            final OnShareUtilListener l)
    {
        // The anonymous subclass captures the method's final parameters, so each chooser is tied
        // to one fixed video.
        final ShareApplicationChooser chooser = new ShareApplicationChooser(activity)
        {
            @Override
            public String getSubject()
            {
                // A show "Foo" and a video "Bar" give the subject "Foo - Bar".
                return String.format("%s - %s", showName, videoName);
            }

            @Override
            public String getTextForFacebook()
            {
                return constructShareUrlForVideo(videoBrightcoveId, deviceType, ShareVideoVia.FACEBOOK);
            }

            @Override
            public String getTextForTwitter()
            {
                final Context context = activity.getApplicationContext();
                final String url = constructShareUrlForVideo(videoBrightcoveId, deviceType, ShareVideoVia.TWITTER);
                //show season and episode
                String body = "";
                // The season formats are used only when both season and episode are positive; a
                // positive episode alone selects the episode-only formats; anything else selects
                // the generic ones.
                if(videoSeason > 0 && videoEpisode > 0)
                {
                    body = String.format(context.getString(R.string.share_util_video_twitter_body_format_season_long), videoName, videoSeason, showName, url);
                    // Each step tries a shorter format string only when the previous result is
                    // longer than 140 characters.
                    if(body.length() > TWITTER_MAX_LENGTH)
                    {
                        body = String.format(context.getString(R.string.share_util_video_twitter_body_format_season_medium), videoEpisode, videoSeason, showName, url);
                        if(body.length() > TWITTER_MAX_LENGTH)
                        {
                            body = String.format(context.getString(R.string.share_util_video_twitter_body_format_season_short), videoSeason, videoEpisode, showName, url);
                            if(body.length() > TWITTER_MAX_LENGTH)
                            {
                                // As a last resort the show name is shortened by the excess and
                                // given an ellipsis, so the same short format fits; see
                                // getTruncatedShowName.
                                final int excess = body.length() - TWITTER_MAX_LENGTH;
                                final String truncated = getTruncatedShowName(showName, excess);
                                body = String.format(context.getString(R.string.share_util_video_twitter_body_format_season_short), videoSeason, videoEpisode, truncated, url);
                            }
                        }
                    }
                }
                //show only episode
                else if(videoEpisode > 0)
                {
                    body = String.format(context.getString(R.string.share_util_video_twitter_body_format_episode_only_long), videoName, showName, url);
                    if(body.length() > TWITTER_MAX_LENGTH)
                    {
                        body = String.format(context.getString(R.string.share_util_video_twitter_body_format_episode_only_medium), videoEpisode, showName, url);
                        if(body.length() > TWITTER_MAX_LENGTH)
                        {
                            body = String.format(context.getString(R.string.share_util_video_twitter_body_format_episode_only_short), videoEpisode, showName, url);
                            if(body.length() > TWITTER_MAX_LENGTH)
                            {
                                final int excess = body.length() - TWITTER_MAX_LENGTH;
                                final String truncated = getTruncatedShowName(showName, excess);
                                body = String.format(context.getString(R.string.share_util_video_twitter_body_format_episode_only_short), videoEpisode, truncated, url);
                            }
                        }
                    }
                }
                //show no season and no episode
                else
                {
                    // The generic chain has only a long and a short step before truncation.
                    body = String.format(context.getString(R.string.share_util_video_twitter_body_format_generic_long), videoName, showName, url);
                    if(body.length() > TWITTER_MAX_LENGTH)
                    {
                        body = String.format(context.getString(R.string.share_util_video_twitter_body_format_generic_short), showName, url);
                        if(body.length() > TWITTER_MAX_LENGTH)
                        {
                            final int excess = body.length() - TWITTER_MAX_LENGTH;
                            final String truncated = getTruncatedShowName(showName, excess);
                            body = String.format(context.getString(R.string.share_util_video_twitter_body_format_generic_short), truncated, url);
                        }
                    }
                }
                // The body can still exceed 140 characters when the show name alone cannot absorb
                // the excess, because getTruncatedShowName then returns an empty name.
                return body;
            }

            @Override
            public String getTextForEverythingElse()
            {
                // Email and every other target that is neither Facebook nor Twitter receive the
                // EMAIL-coded link.
                final String url = constructShareUrlForVideo(videoBrightcoveId, deviceType, ShareVideoVia.EMAIL);
                final Context context = activity.getApplicationContext();
                return String.format(context.getString(R.string.share_util_video_other_body_format), url);
            }

            @Override
            public void onShareButtonTapped(final String humanReadableName)
            {
                // A null listener is allowed; the tap is then simply not reported.
                if(l != null)
                {
                    l.onShareButtonClicked(humanReadableName);
                }
            }
        };
        chooser.setDialogTitle(activity.getApplicationContext().getString(R.string.share_util_video_dialog_title));
        chooser.show();
        // Returning the chooser lets the caller close the dialog later through dismiss.
        return chooser;
    }

    /**
     * Unlike shareVideo, this takes any Context and returns nothing, so the caller gets no chooser
     * to dismiss.
     */
    public static void shareShow(
            final Context context,
            final DeviceType deviceType,
            final String showName,
            final long showBrightcoveId,
            final OnShareUtilListener l)
    {
        final ShareApplicationChooser chooser = new ShareApplicationChooser(context)
        {
            @Override
            public String getSubject()
            {
                return showName;
            }

            @Override
            public String getTextForFacebook()
            {
                return constructShareUrlForShow(showBrightcoveId, deviceType, ShareShowVia.FACEBOOK);
            }


            @Override
            public String getTextForTwitter()
            {
                final String url = constructShareUrlForShow(showBrightcoveId, deviceType, ShareShowVia.TWITTER);
                // Format strings come from the passed context directly, whereas shareVideo goes
                // through the activity's application context.
                String body = String.format(context.getString(R.string.share_util_show_twitter_body_format) , showName, url);

                //check length and truncate as needed
                if(body.length() > TWITTER_MAX_LENGTH)
                {
                    // A 150-character body gives an excess of 10, so the show name loses 13
                    // characters to make room for "..." and the body drops to 140.
                    final int excess = body.length() - TWITTER_MAX_LENGTH;
                    final String truncated = getTruncatedShowName(showName, excess);
                    body = String.format(context.getString(R.string.share_util_show_twitter_body_format) , truncated, url);
                }
                return body;
            }


            @Override
            public String getTextForEverythingElse()
            {
                final String url = constructShareUrlForShow(showBrightcoveId, deviceType, ShareShowVia.EMAIL);
                return String.format(context.getString(R.string.share_util_show_other_body_format), showName, url);
            }

            @Override
            public void onShareButtonTapped(final String humanReadableName)
            {
                if(l != null)
                {
                    l.onShareButtonClicked(humanReadableName);
                }
            }
        };
        chooser.setDialogTitle(context.getString(R.string.share_util_show_dialog_title));
        chooser.show();
    }

    //=========================================================================
    //  PRIVATE
    //=========================================================================

    private static String constructShareUrlForVideo(final long clipId, final DeviceType deviceType, final ShareVideoVia mediumIdentifier)
    {
        // String.format calls toString on the enums, so %2$s and %3$s receive their one-letter
        // codes and %1$d receives the id in decimal.
        return String.format(SHARING_URL_FORMAT_VIDEO, clipId, deviceType, mediumIdentifier);
    }

    private static String constructShareUrlForShow(final long brightcoveId, final DeviceType deviceType, final ShareShowVia mediumIdentifier)
    {
            return String.format(SHARING_URL_FORMAT_SHOW, brightcoveId, deviceType, mediumIdentifier);
    }

    /**
     * Cuts excess plus three characters from the end of showName and appends "...", so the result
     * is excess characters shorter than the input. For example, "Great Show Name" (15 characters)
     * with excess 5 cuts 8 and yields "Great S..." (10 characters). If the cut would consume the
     * whole name, it returns an empty string.
     */
    private static String getTruncatedShowName(final String showName, final int excess)
    {
        //account room for elipsis
        final int truncationLength = excess + 3;
        // A negative truncation length leaves the name untouched; the callers here pass only a
        // positive excess.
        if(truncationLength < 0)
        {
            return showName;
        }
        else if(truncationLength < showName.length())
        {
            //add "..." to indicate truncation
            return showName.substring(0, showName.length() - truncationLength) + "...";
        }
        else
        {
            //there's not much else we can do
            return "";
        }
    }
}
