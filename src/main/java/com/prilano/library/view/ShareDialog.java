package com.prilano.library.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilano.library.util.Devices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog that shows a grid of 'Share' options.
 * @see ItemInfo
 */
public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * The name of this dialog.
     */
    public static final String NAME = "ShareDialog";
	
    /**
     * The view ID of each item's icon.
     */
    public static final int ICON_ID = 100;

    /**
     * The view ID of each item's title.
     */
    public static final int TITLE_ID = 101;

    /**
     * The window features requested when the dialog is created.
     */
    private int[] mWindowFeatures;
    
    /**
     * The number of columns in the grid.
     */
    private int mColumns;
    
    /**
     * All items to show.
     */
    private ArrayList<ItemInfo> mItems;
    
    /**
     * The adapter for this dialog, from where the rows are extracted.
     */
    private Adapter mAdapter;

    /**
     * The grid that will show the selectable items.
     */
    private GridView mGridView;

    /**
     * The color for the texts on this dialog.
     */
    private int mTextColor;

    /**
     * A listener that will be notified when an item is clicked.
     */
    private Listener mListener;

    /**
     * Creates a new dialog, powered by the specified context.
     * @param context The application's context
     * @param columns The number of columns in the grid
     * @param windowFeatures The array of features required by this dialog.<br/>
     *                       They are requested in the <code>onCreate()</code> method.
     */
    public ShareDialog(final Context context,
                       final int columns,
                       final int... windowFeatures) {
        super(context);
        // The features are kept until onCreate, because requestWindowFeature must run before
        // setContentView.
        mWindowFeatures = windowFeatures;
        mColumns = columns;
        mTextColor = Color.BLACK;
    }
    
    /**
     * Adds an item to the list of items to show in the dialog.
     * @param item An item to add to the list
     * @return This same dialog, fluently unpacked
     */
    public ShareDialog addItem(final ItemInfo item) {
    	// The list is created on the first call. Null items are stored and later skipped by show().
    	if (mItems == null) {
    		mItems = new ArrayList<>();
    	}
    	mItems.add(item);
        return this;
    }

    @Override
    public void show() {
        // super.show() comes first. On the first show it runs onCreate, which creates mGridView
        // for the setAdapter call below.
        super.show();
        if (getContext().getPackageManager() != null
            && mItems != null
            && mItems.size() > 0) {
            // Each item is matched against installed plain-text share targets. A match fills in
            // its icon, name, package and activity.
            updateItems();
            if (mItems != null
                && mItems.size() > 0) {
                final ArrayList<ItemInfo> items = new ArrayList<>(mItems.size());
                for (final ItemInfo item : mItems) {
                    // Items with no resolved name or icon had no matching app, so they are left
                    // out of the grid.
                    if (item != null
                        && !TextUtils.isEmpty(item.mApplicationName)
                        && item.mApplicationIcon != null) {
                        items.add(item);
                    }
                }
                // When nothing matched, no adapter is set.
                if (items.size() > 0) {
                    mAdapter = new Adapter(getContext(),
                                           mTextColor,
                                           items);
                    mGridView.setAdapter(mAdapter);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        
        super.dismiss();
        // The items and listener are cleared, so addItem must be called again before the next
        // show(). Otherwise show() sets no adapter.
        mListener = null;
        mItems = null;
        // The grid exists only once the dialog has been shown.
        if (mGridView != null) {
            mGridView.setAdapter(null);
        }
        mAdapter = null;
    }

    /**
     * Changes the color that will be drawn for this dialog's texts.
     * @param textColor The color to draw on the texts
     * @return This same dialog, fluently unpacked
     */
    public ShareDialog setTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    /**
     * Subscribes to changes on this share dialog.
     * This listener will be notified only when an option is selected by the user.
     * @param listener An object to notify with this dialog changes
     * @return This same dialog, fluently unpacked
     */
    public ShareDialog setListener(final Listener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        
        // The adapter holds only the resolved items, so position indexes that filtered list, not
        // mItems.
        final ItemInfo item = mAdapter.getItem(position);
        //-- create a plain text intent addressed to the chosen application
        if (item != null
            && !TextUtils.isEmpty(item.mPackageName)
            && !TextUtils.isEmpty(item.mActivityName)) {
            final ComponentName componentName = new ComponentName(item.mPackageName,
                                                                  item.mActivityName);
            // The action and type match the query in updateItems, so the chosen component accepts
            // this intent.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The explicit component sends the intent straight to the matched activity, without a
            // chooser.
            intent.setComponent(componentName);
            intent.putExtra(Intent.EXTRA_TITLE, item.title);
            intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
            intent.putExtra(Intent.EXTRA_TEXT, item.description);
            if (item.mExtras != null
                && item.mExtras.size() > 0) {
                // Custom extras are put after the default ones. A custom key equal to EXTRA_TITLE,
                // EXTRA_SUBJECT or EXTRA_TEXT overrides the default value.
                for (Map.Entry<String, Object> entry : item.mExtras.entrySet()) {
                    if (entry != null
                        && !TextUtils.isEmpty(entry.getKey())
                        && entry.getValue() != null) {
                        // String and String[] are both Serializable, so they must be checked
                        // before the Serializable branch to keep their typed extras. Values of any
                        // other type are dropped.
                        if (entry.getValue() instanceof String) {
                            intent.putExtra(entry.getKey(),
                                            ((String) entry.getValue()));
                        } else if (entry.getValue() instanceof String[]) {
                            intent.putExtra(entry.getKey(),
                                            (String[]) entry.getValue());
                        } else if (entry.getValue() instanceof Bundle) {
                            intent.putExtra(entry.getKey(),
                                            (Bundle) entry.getValue());
                        } else if (entry.getValue() instanceof Serializable) {
                            intent.putExtra(entry.getKey(),
                                            (Serializable) entry.getValue());
                        }
                    }
                }
            }
            getContext().startActivity(intent);
            //-- notify the listener
            if (mListener != null) {
                // The listener is notified before dismiss(), because dismiss() clears mListener.
                mListener.onShareDialogClick(mAdapter.getItem(position));
            }
            //-- close the dialog
            dismiss();
            
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mWindowFeatures != null
            && mWindowFeatures.length > 0) {
            for (int index = 0; index < mWindowFeatures.length; index++) {
                // Every feature is requested before setContentView below, as the platform
                // requires.
                requestWindowFeature(mWindowFeatures[index]);
            }
        }
        // The grid is built in code, so no layout resource is needed.
        mGridView = new GridView(getContext());
        mGridView.setNumColumns(mColumns);
        mGridView.setOnItemClickListener(this);
        setContentView(mGridView, new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Updates all items shown on this list.
     * This method queries the activities that handle plain text sharing and resolves, for each item,
     * the package and activity names that will be used to create the actual intent.
     */
    private void updateItems() {

        final Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        final PackageManager packageManager = getContext().getPackageManager();
        final List<ResolveInfo> resolveInfoList;
        if (packageManager != null) {
            // Flags of 0 return every activity that handles the plain-text send.
            resolveInfoList = packageManager.queryIntentActivities(share, 0);
        } else {
            resolveInfoList = null;
        }
        if (resolveInfoList != null
            && !resolveInfoList.isEmpty()) {
            for (final ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo != null) {
                    // Resolvers form the outer loop. An item that matches several activities keeps
                    // the last one in query order, and several items may match the same activity.
                    for (final ItemInfo info : mItems) {
                        if (info != null
                            && !TextUtils.isEmpty(info.searchFor)) {
                            // Matching is a case-insensitive substring test on the package or
                            // activity name. For example, "Abc" matches "com.example.abc".
                            final String searchTerm = info.searchFor.toLowerCase();
                            if (resolveInfo.activityInfo != null) {
                                final String packageName = resolveInfo.activityInfo.packageName;
                                final String name = resolveInfo.activityInfo.name;
                                if (!TextUtils.isEmpty(packageName)
                                    && !TextUtils.isEmpty(name)) {
                                    if (packageName.toLowerCase().contains(searchTerm)
                                        || name.toLowerCase().contains(searchTerm)) {
                                        try {
                                            //-- remember the matching package and activity names
                                            info.mApplicationIcon = packageManager.getApplicationIcon(packageName);
                                            info.mPackageName = packageName;
                                            info.mActivityName = name;
                                            // The label comes from the application info, so the
                                            // grid shows the app name, not the activity label.
                                            info.mApplicationName = String.valueOf(packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo));
                                        }
                                        catch (final PackageManager.NameNotFoundException exception) {
                                            //-- ignored
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * An adapter to wrap {@link ShareDialog.ItemInfo}.
     */
    private static final class Adapter extends ArrayAdapter<ItemInfo> {

        /**
         * Creates a new adapter with the specified context and data set.
         * @param context The application's environment
         * @param textColor The color of the texts
         * @param items The items that will be shown
         */
        public Adapter(final Context context,
                       final int textColor,
                       final ArrayList<ItemInfo> items) {
            // The resource ID is 0 because getView builds every row in code and never inflates a
            // layout.
            super(context, 0, items);
            mTextColor = textColor;
        }

        @Override
        public View getView(final int position,
                            View convertView,
                            final ViewGroup parent) {

            if (convertView == null) {
                // 10 dp is converted to pixels. It is used above and below each row and between
                // the icon and the title.
                final int padding = Devices.convertDipsToPixels(getContext(), 10);
                final ImageView icon = new ImageView(getContext());
                icon.setId(ICON_ID);
                final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                final TextView title = new TextView(getContext());
                title.setId(TITLE_ID);
                title.setTextColor(mTextColor);
                final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // BELOW needs the icon to carry ICON_ID. The IDs only have to be unique within one
                // row.
                titleParams.addRule(RelativeLayout.BELOW, ICON_ID);
                titleParams.topMargin = padding;
                final AbsListView.LayoutParams convertViewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView = new RelativeLayout(getContext());
                convertView.setPadding(0, padding, 0, padding);
                convertView.setLayoutParams(convertViewParams);
                ((ViewGroup) convertView).addView(icon, iconParams);
                ((ViewGroup) convertView).addView(title, titleParams);
                // The holder is kept in the tag so that recycled rows can reuse their widgets
                // without lookups.
                convertView.setTag(new ViewInfo((RelativeLayout) convertView, icon, title));
            }
            
            final ItemInfo info = getItem(position);
            final ViewInfo holder = (ViewInfo) convertView.getTag();
            
            // Recycled rows are overwritten on every call, so no values from an earlier row
            // remain.
            holder.icon.setImageDrawable(info.mApplicationIcon);
            holder.title.setText(info.mApplicationName);
            
            return convertView;
        }

        /**
         * The color of the item titles.
         */
        private int mTextColor;
        
        /**
         * The widgets that are used to show each row.
         */
        public static final class ViewInfo {

            /**
             * Creates a new view holder to store widgets used to show each item.
             * @param rootView The root view of this row
             * @param icon The application's icon
             * @param title The application's name
             */
            public ViewInfo(final RelativeLayout rootView,
                            final ImageView icon,
                            final TextView title) {
                this.rootView = rootView;
                this.icon = icon;
                this.title = title;
            }

            /**
             * The application's icon, if available.
             */
            public final ImageView icon;
            
            /**
             * The application's name.
             */
            public final TextView title;
            
            /**
             * The root view of this row.
             */
            public final RelativeLayout rootView;
            
        }
    }

    /**
     * A listener interface that will be notified when an item of a share dialog is clicked.
     */
    public interface Listener extends EventListener {

        /**
         * Notifies this object that the specified item has been clicked by the user.
         * @param info The info of the clicked item in the share dialog
         */
        void onShareDialogClick(final ItemInfo info);

    }

    /**
     * The item that can be selected inside this share dialog.
     */
    public static final class ItemInfo {

        /**
         * Creates a new item to show in a dialog.<br/>
         * Before this item appears in a dialog, the dialog checks if a matching app exists and if so, it memorizes the package name and the matching activity name to use them.
         * @param searchFor A part of the package or activity name to search for
         * @param title The item's title
         * @param description If available, a description
         */
        public ItemInfo(final String searchFor,
                        final String title,
                        final String description) {
            this.searchFor = searchFor;
            this.title = title;
            this.description = description;
        }

        /**
         * Adds a string extra, or a string array extra if more values are given, to send to the chosen application.
         * @return This same item
         */
        public ItemInfo addExtra(final String key, final String value, final String... values) {
            // The map is created even when the key/value pair is rejected.
            if (mExtras == null) {
                mExtras = new HashMap<>();
            }
            if (!TextUtils.isEmpty(key)
                && !TextUtils.isEmpty(value)) {
                if (values != null
                    && values.length > 0) {
                    // For example, value "a" with values {"b","c"} gives {"a","b","c"}. An empty
                    // value drops the whole call, extra values included.
                    final String[] strings = new String[values.length + 1];
                    strings[0] = value;
                    for (int i = 0; i < values.length; i++) {
                        strings[i + 1] = values[i];
                    }
                    // Putting the same key again replaces any earlier extra, whatever its type.
                    mExtras.put(key, strings);
                } else {
                    mExtras.put(key, value);
                }
            }
            return this;
        }

        /**
         * Adds a bundle extra to send to the chosen application.
         * @return This same item
         */
        public ItemInfo addExtra(final String key, final Bundle value) {
            if (mExtras == null) {
                mExtras = new HashMap<>();
            }
            if (!TextUtils.isEmpty(key)
                && value != null) {
                mExtras.put(key, value);
            }
            return this;
        }

        /**
         * Adds a serializable extra to send to the chosen application.
         * @return This same item
         */
        public ItemInfo addExtra(final String key, final Serializable value) {
            if (mExtras == null) {
                mExtras = new HashMap<>();
            }
            if (!TextUtils.isEmpty(key)
                && value != null) {
                mExtras.put(key, value);
            }
            return this;
        }

        /**
         * A part of the package or activity name to search for.
         */
        public final String searchFor;

        /**
         * This item's title.
         * Sent as the title and subject of the share intent.
         */
        public final String title;

        /**
         * This item's description.
         * Sent as the text of the share intent.
         */
        public final String description;

        /**
         * The icon for the application, if available.
         */
        private Drawable mApplicationIcon;

        /**
         * The human readable name of the application.
         */
        private String mApplicationName;

        /**
         * The package name of the matching application.
         */
        private String mPackageName;

        /**
         * The name of the matching activity for the application.
         */
        private String mActivityName;

        /**
         * A map of extras that will be attached to the intent, when it is launched.
         */
        private HashMap<String, Object> mExtras;
        
    }

}
