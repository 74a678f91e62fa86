/*
 * Polls a station's on-air endpoint for the current show and passes changes to registered
 * listeners. refreshShow starts a background task that fetches and parses JSON. When a task
 * completes while isFirstRefresh is still true, it posts a message to the handler, and from then
 * on the handler calls refreshShow every three minutes. The no-argument Handler binds to the
 * Looper of the thread that builds the controller, so that thread must have one.
 */
package com.prilano.radio.android.ui.controllers;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.prilano.radio.android.model.Show;
import com.prilano.radio.android.parsers.ShowParser;
import com.prilano.radio.android.ui.listeners.ShowRefreshListener;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.Logger;
import com.prilano.radio.android.utils.NetworkManager;
import com.prilano.radio.android.utils.SafeAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class CurrentShowViewRefreshController {

    private String stationCode;
    private Show show;

    private List<ShowRefreshListener> showRefreshListenersList = new ArrayList<>();

    private Handler handler;
    /**
     * Stays true until the handler's first message. That first message only starts the timer, and
     * later task completions post nothing.
     */
    private boolean isFirstRefresh = true;

    public CurrentShowViewRefreshController(String stationCode) {

        this.stationCode = stationCode;

        this.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (!isFirstRefresh) {

                    refreshShow();
                } else {

                    isFirstRefresh = false;
                }

                // 180000 ms is three minutes; each message schedules the next, so only one chain
                // of messages runs.
                handler.sendEmptyMessageDelayed(0, 180000L);
            }
        };
    }

    public void attachShowRefreshListener(ShowRefreshListener listener) {

        showRefreshListenersList.add(listener);

        // A listener attached after a result gets the cached show at once, instead of waiting for
        // the next poll.
        if (show != null) {

            listener.onShowRefreshed(show);
        }
    }

    public void detachShowRefreshListener(ShowRefreshListener listener) {
        // The list accepts duplicates, and remove drops only the first match.
        if (showRefreshListenersList.contains(listener)) {
            showRefreshListenersList.remove(listener);
        }
    }

    public void notifyShowRefreshed(Show show) {
        for (ShowRefreshListener l : showRefreshListenersList) {
            l.onShowRefreshed(show);
        }
    }

    public void refreshShow() {

        // The station code is lower-cased with Locale.US, so the path does not depend on the
        // device locale.
        new LoadAndParseShows().execute(new String[]{String.format("http://newplayer.radio.example/%s/widget/on_air", stationCode.toLowerCase(Locale.US))});
    }

    public Show getShow() {
        return show;
    }

    private class LoadAndParseShows extends SafeAsyncTask<String, Void, Show> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Show onExecuteInBackground(String[] args) throws Exception {

            ShowParser parser = new ShowParser();
            return new NetworkManager(Container.getInstance().getContext()).sendJsonRequest(args[0], parser);
        }

        @Override
        protected void onComplete() {
            super.onComplete();
            if (isFirstRefresh) {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        protected void onException(Exception e) {
            Logger.debug(getClass(), e.toString());
        }

        @Override
        protected void onResult(Show _show) {
            super.onResult(_show);


            if (_show != null) {

                // The cached show is replaced only when the image URL differs, so a change
                // elsewhere in the show is neither stored nor sent.
                if (show == null || !show.getImageUrl().equals(_show.getImageUrl())) {

                    // Listeners are notified before the field changes, so getShow called from a
                    // callback still returns the previous show.
                    notifyShowRefreshed(_show);
                    show = _show;
                }
            }
        }
    }
}
