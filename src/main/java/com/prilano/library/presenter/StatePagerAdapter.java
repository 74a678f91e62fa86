/*
 * Base pager adapter that keeps per-page state across adapter instances in the app's default
 * shared preferences. The constructor either deletes a saved map of string keys to serializable
 * values or loads it, and subclasses read it through getPageInstanceStates when building pages.
 * destroy() asks each view attached to the pager for an entry through Statable, merges those
 * entries over the loaded map, and stores the result as a Java-serialized, Base64-encoded string.
 * The preference key is the concrete subclass's simple name, so instances of the same subclass
 * share one saved map.
 */
package com.prilano.library.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class StatePagerAdapter extends PagerAdapter {

    // ==============================================================
    // Private Member Variables
    // ==============================================================

    private final WeakReference<Context> mContext;
    private final WeakReference<ViewPager> mPager;
    /**
     * Null when state was cleared, nothing was saved, restoring failed, or destroy() has run.
     */
    private HashMap<String, Serializable> mPageInstanceStates;

    // ==============================================================
    // Constructors
    // ==============================================================

    /**
     * The implementation of these objects use the SharedPreferenceManager
     * in order to save the current instance state. Applications need to
     * ensure they clear state if needed by passing in true for the
     * 'clearSavedState' argument else issues may present.
     *
     * @param context          The context used to access shared preferences
     * @param pager            The ViewPager using this adapter
     * @param clearSavedState  true if saved state should be deleted
     * @throws IllegalArgumentException if context or pager is null
     */
    @SuppressWarnings("unchecked")
    public StatePagerAdapter(final Context context, final ViewPager pager, final boolean clearSavedState) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("StatePagerAdater constructor :: 'context' cannot be null");
        } else if (pager == null) {
            throw new IllegalArgumentException("StatePagerAdater constructor :: 'pager' cannot be null");
        }

        this.mContext = new WeakReference<Context>(context);
        // The context must be set before the restore below, which reads it.
        this.mPager = new WeakReference<ViewPager>(pager);

        if (clearSavedState) {
            final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // commit() writes synchronously, so the old state is gone before any page is built,
            // and mPageInstanceStates stays null.
            prefs.remove(StatePagerAdapter.this.getClass().getSimpleName())
                    .commit();
        } else {
            try {
                this.mPageInstanceStates = restoreInstanceStateFromSharedPreferences();
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // ==============================================================
    // Methods
    // ==============================================================

    /**
     * If overriding this method, ensure you call {@code super.destroy()}
     * during implementation.
     */
    public void destroy() {
        // Nothing is saved once either reference has been cleared or collected, but the references
        // and the map are still reset below.
        if (mPager != null && mPager.get() != null &&
                mContext != null && mContext.get() != null) {

            final ViewPager pager = mPager.get();
            final int count = pager.getChildCount();

            // With no attached children nothing is written, so any state saved earlier is left as
            // it was.
            if (count > 0) {
                final HashMap<String, Serializable> saveList = new HashMap<String, Serializable>(count);
                // Pages not attached now keep the state restored for them; attached pages replace
                // theirs.
                if (mPageInstanceStates != null) {
                    saveList.putAll(mPageInstanceStates);
                }

                for (int i = 0; i < count; i++) {
                    // Each child of the pager must implement Statable, or this cast throws
                    // ClassCastException.
                    final Statable statable = (Statable) pager.getChildAt(i);
                    // A null entry from a page leaves the value stored earlier for that page's key
                    // in place.
                    final Map.Entry<String, Serializable> entry = (statable != null) ? statable.saveInstanceState() : null;
                    if (entry != null) {
                        // Equal keys overwrite, so among attached pages the last one to return a
                        // given key wins.
                        saveList.put(entry.getKey(), entry.getValue());
                    }
                }

                try {
                    // A write error is logged, and the in-memory state is still dropped below.
                    saveInstanceStateToSharedPreferences(saveList);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        this.mPager.clear();
        this.mContext.clear();
        this.mPageInstanceStates = null;
    }

    /**
     * Returns the live map, not a copy, and may return null.
     */
    protected HashMap<String, Serializable> getPageInstanceStates() {
        return this.mPageInstanceStates;
    }

    private boolean saveInstanceStateToSharedPreferences(final HashMap<String, Serializable> saveList) throws IOException {
        final Context context = mContext.get();
        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(saveList);
        // Java serialization plus Base64 turns the map into a string preference;
        // restoreInstanceStateFromSharedPreferences reverses both steps.
        final String objAsString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        // getClass() gives the runtime subclass, which matches the key the constructor clears or
        // reads.
        prefs.putString(getClass().getSimpleName(), objAsString);
        return prefs.commit();
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Serializable> restoreInstanceStateFromSharedPreferences() throws IOException, ClassNotFoundException {
        final Context context = mContext.get();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String objAsString = prefs.getString(StatePagerAdapter.this.getClass().getSimpleName(), null);
        // A missing or empty stored string yields null rather than an empty map.
        final byte[] bytes = (!TextUtils.isEmpty(objAsString)) ? Base64.decode(objAsString, Base64.DEFAULT) : null;
        HashMap<String, Serializable> restoreList = null;
        if (bytes != null) {
            final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            final ObjectInputStream ois = new ObjectInputStream(bais);
            // Reading needs the class of every stored value to be loadable; a missing class raises
            // ClassNotFoundException, which the constructor logs.
            restoreList = (HashMap<String, Serializable>) ois.readObject();
        }

        return restoreList;
    }

    // ==============================================================
    // Public Helpers
    // ==============================================================

    /**
     * This interface needs to be implemented by all Views used
     * during implementation of this ViewPageAdapter.
     */
    public static interface Statable {
        /**
         * Returns this page's key and the state to save, or null to keep whatever was stored for
         * it before.
         */
        Map.Entry<String, Serializable> saveInstanceState();
    }

}
