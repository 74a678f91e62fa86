/*
 * Holds runnables in a fragment that has no view and is retained across configuration changes, and
 * runs them on the UI thread once its Activity has been created. delay queues a task while the
 * fragment is not ready. onActivityCreated marks it ready and drains the queue in the order tasks
 * were added. onDetach empties the queue and clears the flag, so later tasks wait for the next
 * Activity.
 */
package com.prilano.library.model.business;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class Cache extends Fragment {
    // Constants

    public static final String NAME = "Cache";
    // Class members

    private LinkedList<Runnable> mDelayedTasks;
    private boolean mIsReady;

    // Public methods

    public void delay (Runnable runnable) {
        if (runnable != null) {
            // Once ready, the task is posted to the current Activity at once; before that it waits
            // in mDelayedTasks, and a null runnable is ignored.
            if (mIsReady)
                getActivity().runOnUiThread(runnable);
            else
                mDelayedTasks.add(runnable);
        }
    }

    // Lifecycle methods

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        mDelayedTasks = new LinkedList<Runnable>();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This fragment does not create any view.
        return null;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mIsReady = true;
        int size = 0;
        if (mDelayedTasks != null)
            size = mDelayedTasks.size();

        if (size > 0) {
            synchronized (this) {
                while (size-- > 0) {
                    getActivity().runOnUiThread(mDelayedTasks.remove(0));
                }
            }
        }
    }

    @Override
    public void onDetach () {
        super.onDetach();

        mDelayedTasks = new LinkedList<Runnable>();
        mIsReady = false;
    }
}
