/*
 * Drives one repeating CountDownTimer that ticks every TICK milliseconds and hands each tick to
 * four listener kinds: every tick, every 10th tick (one second), every 60th second and every 60th
 * minute. Registrations live in an EventListenerList. After each register or unregister,
 * doUpdateValues copies each kind's list and count into fields that onTick reads. When all four
 * kinds are empty the timer stops and mIsDestroyed is set, so the next registration runs doInit to
 * start it again. Instances come only from newInstance, because the constructor is private.
 */
package com.prilano.library.model.business;

import android.os.CountDownTimer;

import com.prilano.library.util.EventListenerList;
import com.prilano.library.util.Util;

import java.util.EventListener;
import java.util.LinkedList;

public final class TimerManager {
    // Constants

    public static final int TICK = 100; // In milliseconds

    /**
     * Upper bound accepted by the four set...ListenersTotal setters; a value above it, or zero or
     * below, is rejected and the old limit kept.
     */
    public static final int MAX_LISTENERS_PER_EVENT = 20;
    /**
     * Starting limit for each kind until a setter changes it; a register call is refused once that
     * kind's cached count reaches its limit.
     */
    public static final int DEFAULT_LISTENERS_PER_EVENT = 10;

    // Static

    /**
     * Create a new instance of {@link TimerManager}
     *
     * @return TimerManager instance
     */
    public static TimerManager newInstance () {
        return new TimerManager();
    }

    // Class members

    private CountDownTimer mTimer;

    /**
     * Count refreshed by doUpdateValues; the tick loop walks exactly this many entries of the
     * hundred-millisecond list.
     */
    private int mHundredMillisecondsListenersSize = 0;
    private int mHundredMillisecondsListenersTotal = DEFAULT_LISTENERS_PER_EVENT;
    /**
     * Snapshot of this kind's listeners read from mEventListenerList; it is replaced on every
     * change, never edited by the register methods.
     */
    private LinkedList<HundredMillisecondsListener> mHundredMillisecondsListenersList;

    /**
     * Ticks since the last one-second event; reaching 10 (10 × 100 ms) fires the event and resets
     * it to 0.
     */
    private int mOneSecondCount = 0;
    private int mOneSecondListenersSize = 0;
    private int mOneSecondListenersTotal = DEFAULT_LISTENERS_PER_EVENT;
    private LinkedList<OneSecondListener> mOneSecondListenersList;

    /**
     * One-second events since the last minute event; reaching 60 fires the minute event.
     */
    private int mOneMinuteCount = 0;
    private int mOneMinuteListenersSize = 0;
    private int mOneMinuteListenersTotal = DEFAULT_LISTENERS_PER_EVENT;
    private LinkedList<OneMinuteListener> mOneMinuteListenersList;

    /**
     * Minute events since the last hour event, so an hour fires after 10 × 60 × 60 = 36000 ticks.
     */
    private int mOneHourCount = 0;
    private int mOneHourListenersSize = 0;
    private int mOneHourListenersTotal = DEFAULT_LISTENERS_PER_EVENT;
    private LinkedList<OneHourListener> mOneHourListenersList;

    /**
     * Registrations, keyed by listener interface; doInit swaps in a fresh instance whenever the
     * timer restarts from the stopped state.
     */
    private EventListenerList mEventListenerList = new EventListenerList();

    /**
     * True when the timer is stopped and must be initialised on the next registration
     */
    private boolean mIsDestroyed = true;

    // Constructor

    private TimerManager () {
    }

    // Public methods

    /**
     * Stop the timer and remove all the listeners
     */
    public void destroy () {
        // The timer is cancelled before the lists are emptied, and mIsDestroyed below makes the
        // next registration call doInit, which starts a new timer.
        doStopTimer();

        mEventListenerList.removeAll();
        mHundredMillisecondsListenersSize = 0;
        mHundredMillisecondsListenersList = new LinkedList<HundredMillisecondsListener>();
        mOneSecondListenersSize = 0;
        mOneSecondListenersList = new LinkedList<OneSecondListener>();
        mOneMinuteListenersSize = 0;
        mOneMinuteListenersList = new LinkedList<OneMinuteListener>();
        mOneHourListenersSize = 0;
        mOneHourListenersList = new LinkedList<OneHourListener>();

        mIsDestroyed = true;
    }

    /**
     * Pause the timer
     */
    public void pause () {
        // Only cancels the timer; the second, minute and hour counters keep their values. For
        // example, with mOneSecondCount at 7, the first second event after resume fires after 3
        // more ticks.
        doStopTimer();
    }

    /**
     * (Re-)start the timer.
     * <p/>
     * Call this method after a pause to ensure restart of the timer
     */
    public void resume () {
        // Stopping first means a repeated resume replaces the running timer instead of adding a
        // second one; resume starts the timer even when no listener is registered.
        doStopTimer();
        doStartTimer();
    }

    /**
     * Register hundred milliseconds event listener
     *
     * @param listener HundredMillisecondsListener
     */
    public void registerHundredMillisecondsListener (HundredMillisecondsListener listener) {
        if (listener != null) {
            // The cap compares the count cached by the last doUpdateValues with this kind's limit;
            // with a limit of 10 and 10 registered, the 11th is refused and only reported through
            // Util.error.
            if (mHundredMillisecondsListenersSize < mHundredMillisecondsListenersTotal) {
                // Once the last listener is gone or destroy has run, the timer is stopped, so
                // doInit resets the counters, replaces the listener list and starts the timer
                // before the add.
                if (mIsDestroyed)
                    doInit();

                mEventListenerList.add(HundredMillisecondsListener.class, listener);
                // Refreshes the cached lists and counts so the next tick already includes the new
                // listener.
                doUpdateValues();
            } else
                Util.error("TimerManager.registerHundredMillisecondsListener() :: Max allowed amount of listeners exceeded");
        }
    }

    /**
     * Register one second event listener
     *
     * @param listener OneSecondListener
     */
    public void registerOneSecondListener (OneSecondListener listener) {
        if (listener != null) {
            // Same cap and restart flow as the hundred-millisecond registration, checked against
            // the one-second count and limit.
            if (mOneSecondListenersSize < mOneSecondListenersTotal) {
                if (mIsDestroyed)
                    doInit();

                mEventListenerList.add(OneSecondListener.class, listener);
                doUpdateValues();
            } else
                Util.error("TimerManager.registerOneSecondListener() :: Max allowed amount of listeners exceeded");
        }
    }

    /**
     * Register one minute event listener
     *
     * @param listener OneMinuteListener
     */
    public void registerOneMinuteListener (OneMinuteListener listener) {
        if (listener != null) {
            // Same flow, checked against the one-minute count and limit.
            if (mOneMinuteListenersSize < mOneMinuteListenersTotal) {
                if (mIsDestroyed)
                    doInit();

                mEventListenerList.add(OneMinuteListener.class, listener);
                doUpdateValues();
            } else
                Util.error("TimerManager.registerOneMinuteListener() :: Max allowed amount of listeners exceeded");
        }
    }

    /**
     * Register one hour event listener
     *
     * @param listener OneHourListener
     */
    public void registerOneHourListener (OneHourListener listener) {
        if (listener != null) {
            // Same flow, checked against the one-hour count and limit.
            if (mOneHourListenersSize < mOneHourListenersTotal) {
                if (mIsDestroyed)
                    doInit();

                mEventListenerList.add(OneHourListener.class, listener);
                doUpdateValues();
            } else
                Util.error("TimerManager.registerOnOneHourListener() :: Max allowed amount of listeners exceeded");
        }
    }

    /**
     * Un-register hundred milliseconds event listener
     *
     * @param listener HundredMillisecondsListener
     */
    public void unregisterHundredMillisecondsListener (HundredMillisecondsListener listener) {
        if (listener != null) {
            mEventListenerList.remove(HundredMillisecondsListener.class, listener);
            // If this removal leaves every kind empty, doUpdateValues stops the timer and marks it
            // for reinitialisation.
            doUpdateValues();
        }
    }

    /**
     * Un-register one second event listener
     *
     * @param listener OneSecondListener
     */
    public void unregisterOneSecondListener (OneSecondListener listener) {
        if (listener != null) {
            mEventListenerList.remove(OneSecondListener.class, listener);
            doUpdateValues();
        }
    }

    /**
     * Un-register one minute event listener
     *
     * @param listener OneMinuteListener
     */
    public void unregisterOneMinuteListener (OneMinuteListener listener) {
        if (listener != null) {
            mEventListenerList.remove(OneMinuteListener.class, listener);
            doUpdateValues();
        }
    }

    /**
     * Un-register one hour event listener
     *
     * @param listener OneHourListener
     */
    public void unregisterOneHourListener (OneHourListener listener) {
        if (listener != null) {
            mEventListenerList.remove(OneHourListener.class, listener);
            doUpdateValues();
        }
    }

    /**
     * Check if a listener is registered
     *
     * @param listener EventListener
     * @return true if this listener is already registered
     */
    @SuppressWarnings("unchecked")
    public <T extends EventListener> boolean hasListener (T listener) {
        // The listener is matched against the interfaces in this order, so an object implementing
        // several is looked up only under the first match; a listener of none of the four kinds
        // returns false.
        Class clazz = null;
        if (listener instanceof HundredMillisecondsListener)
            clazz = HundredMillisecondsListener.class;
        else if (listener instanceof OneSecondListener)
            clazz = OneSecondListener.class;
        else if (listener instanceof OneMinuteListener)
            clazz = OneMinuteListener.class;
        else if (listener instanceof OneHourListener)
            clazz = OneHourListener.class;

        if (clazz != null)
            return mEventListenerList.has(clazz, listener);

        return false;
    }

    // Setters and getters

    public int getHundredMillisecondsListenersTotal () {
        return mHundredMillisecondsListenersTotal;
    }

    public void setHundredMillisecondsListenersTotal (int total) {
        // Accepts 1 to MAX_LISTENERS_PER_EVENT; lowering the limit below the current count keeps
        // existing listeners and only refuses new ones.
        if (total > 0 && total <= MAX_LISTENERS_PER_EVENT)
            this.mHundredMillisecondsListenersTotal = total;
        else
            Util.error("TimerManager.setHundredMillisecondsListenersTotal() :: Max allowed amount of listeners is " + MAX_LISTENERS_PER_EVENT);
    }

    public int getOneSecondListenersTotal () {
        return mOneSecondListenersTotal;
    }

    public void setOneSecondListenersTotal (int total) {
        // Same 1 to 20 range as the hundred-millisecond limit; an out-of-range value is reported
        // and ignored.
        if (total > 0 && total <= MAX_LISTENERS_PER_EVENT)
            this.mOneSecondListenersTotal = total;
        else
            Util.error("TimerManager.setOneSecondsListenersTotal() :: Max allowed amount of listeners is " + MAX_LISTENERS_PER_EVENT);
    }

    public int getOneMinuteListenersTotal () {
        return mOneMinuteListenersTotal;
    }

    public void setOneMinuteListenersTotal (int total) {
        // Same range rule for the one-minute limit.
        if (total > 0 && total <= MAX_LISTENERS_PER_EVENT)
            this.mOneMinuteListenersTotal = total;
        else
            Util.error("TimerManager.setOneMinuteListenersTotal() :: Max allowed amount of listeners is " + MAX_LISTENERS_PER_EVENT);
    }

    public int getOneHourListenersTotal () {
        return mOneHourListenersTotal;
    }

    public void setOneHourListenersTotal (int total) {
        // Same range rule for the one-hour limit.
        if (total > 0 && total <= MAX_LISTENERS_PER_EVENT)
            this.mOneHourListenersTotal = total;
        else
            Util.error("TimerManager.setOneHourListenersTotal() :: Max allowed amount of listeners is " + MAX_LISTENERS_PER_EVENT);
    }

    // Private methods

    /**
     * The listener limits stay as set, also before the first registration.
     */
    private void doInit () {
        // Counts and counters restart at 0, so the first second event after a restart needs a full
        // 10 ticks.
        mHundredMillisecondsListenersSize = 0;

        mOneSecondCount = 0;
        mOneSecondListenersSize = 0;

        mOneMinuteCount = 0;
        mOneMinuteListenersSize = 0;

        mOneHourCount = 0;
        mOneHourListenersSize = 0;

        // A fresh EventListenerList drops anything left in the old one before the caller adds its
        // listener.
        mEventListenerList = new EventListenerList();

        // The timer starts before the first listener is added; the caller's doUpdateValues then
        // fills the cached lists.
        doStartTimer();

        mIsDestroyed = false;
    }

    private void doUpdateValues () {
        // Each kind's list and count are read again from mEventListenerList, and a null result is
        // treated as an empty list, so onTick never reads a null list field.
        mHundredMillisecondsListenersList = mEventListenerList.getListeners(HundredMillisecondsListener.class);
        if (mHundredMillisecondsListenersList != null)
            mHundredMillisecondsListenersSize = mHundredMillisecondsListenersList.size();
        else {
            mHundredMillisecondsListenersSize = 0;
            mHundredMillisecondsListenersList = new LinkedList<HundredMillisecondsListener>();
        }

        mOneSecondListenersList = mEventListenerList.getListeners(OneSecondListener.class);
        if (mOneSecondListenersList != null)
            mOneSecondListenersSize = mOneSecondListenersList.size();
        else {
            mOneSecondListenersSize = 0;
            mOneSecondListenersList = new LinkedList<OneSecondListener>();
        }

        mOneMinuteListenersList = mEventListenerList.getListeners(OneMinuteListener.class);
        if (mOneMinuteListenersList != null)
            mOneMinuteListenersSize = mOneMinuteListenersList.size();
        else {
            mOneMinuteListenersSize = 0;
            mOneMinuteListenersList = new LinkedList<OneMinuteListener>();
        }

        mOneHourListenersList = mEventListenerList.getListeners(OneHourListener.class);
        if (mOneHourListenersList != null)
            mOneHourListenersSize = mOneHourListenersList.size();
        else {
            mOneHourListenersSize = 0;
            mOneHourListenersList = new LinkedList<OneHourListener>();
        }

        // With no listener of any kind, the timer is cancelled and mIsDestroyed is set, so the
        // next register call goes through doInit.
        if (mHundredMillisecondsListenersSize == 0 && mOneSecondListenersSize == 0 && mOneMinuteListenersSize == 0 && mOneHourListenersSize == 0) {
            doStopTimer();

            mIsDestroyed = true;
        }
    }

    private void doStartTimer () {
        // Long.MAX_VALUE as the total duration keeps the timer running in practice, and onFinish
        // restarts it if it is ever reached.
        mTimer = new CountDownTimer(Long.MAX_VALUE, TICK) {
            @Override
            public void onTick (long millisUntilFinished) {
                // 'Hundred milliseconds' events

                LinkedList<Integer> listNull = new LinkedList<Integer>();
                // The tick reads only the cached lists and counts; null entries are collected by
                // index and removed after the dispatch pass, not during it.
                if (mHundredMillisecondsListenersSize > 0) {
                    for (int i = 0; i < mHundredMillisecondsListenersSize; i++) {
                        if (mHundredMillisecondsListenersList.get(i) != null)
                            mHundredMillisecondsListenersList.get(i).onHundredMilliseconds();
                        else
                            listNull.add(i);
                    }

                    // Remove the null (deleted) listeners
                    if (listNull.size() > 0) {
                        for (int i : listNull)
                            mHundredMillisecondsListenersList.remove(i);

                        listNull = new LinkedList<Integer>();
                    }
                }

                // 'One second' events

                if (++mOneSecondCount == 10) {
                    // Every 10th tick counts as a second; the minute and hour checks are nested
                    // inside, so they can only advance on a second boundary.
                    mOneSecondCount = 0;

                    if (mOneSecondListenersSize > 0) {
                        for (int i = 0; i < mOneSecondListenersList.size(); i++) {
                            if (mOneSecondListenersList.get(i) != null)
                                mOneSecondListenersList.get(i).onOneSecond();
                            else
                                listNull.add(i);
                        }

                        // Remove the null (deleted) listeners
                        if (listNull.size() > 0) {
                            for (int i : listNull)
                                mOneSecondListenersList.remove(i);

                            listNull = new LinkedList<Integer>();
                        }
                    }

                    // 'One minute' events

                    if (++mOneMinuteCount == 60) {
                        // Sixty second events make a minute, that is every 600th tick.
                        mOneMinuteCount = 0;

                        if (mOneMinuteListenersSize > 0) {
                            for (int i = 0; i < mOneMinuteListenersList.size(); i++) {
                                if (mOneMinuteListenersList.get(i) != null)
                                    mOneMinuteListenersList.get(i).onOneMinute();
                                else
                                    listNull.add(i);
                            }

                            // Remove the null (deleted) listeners
                            if (listNull.size() > 0) {
                                for (int i : listNull)
                                    mOneMinuteListenersList.remove(i);

                                listNull = new LinkedList<Integer>();
                            }
                        }

                        // 'One hour' events

                        if (++mOneHourCount == 60) {
                            // Sixty minute events make an hour, that is every 36000th tick.
                            mOneHourCount = 0;

                            if (mOneHourListenersSize > 0) {
                                for (int i = 0; i < mOneHourListenersList.size(); i++) {
                                    if (mOneHourListenersList.get(i) != null)
                                        mOneHourListenersList.get(i).onOneHour();
                                    else
                                        listNull.add(i);
                                }

                                // Remove the null (deleted) listeners
                                if (listNull.size() > 0) {
                                    for (int i : listNull)
                                        mOneHourListenersList.remove(i);

                                    listNull = new LinkedList<Integer>();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish () {
                // The counters are reset before the restart, so the next second, minute and hour
                // events are measured from the restart.
                mOneSecondCount = 0;
                mOneMinuteCount = 0;
                mOneHourCount = 0;

                // Never ending timer
                mTimer.start();
            }
        };
        mTimer.start();
    }

    /**
     * The null check lets this run repeatedly without effect, and clearing the field means a
     * stopped timer is never cancelled twice.
     */
    private void doStopTimer () {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    // Interface for the caller

    /**
     * Used for events to be triggered every hundred milliseconds
     */
    public interface HundredMillisecondsListener extends EventListener {
        /**
         * Called on each tick of the timer, about every TICK milliseconds.
         */
        public void onHundredMilliseconds ();
    }

    /**
     * Used for events to be triggered every second
     */
    public interface OneSecondListener extends EventListener {
        /**
         * Called on every 10th tick.
         */
        public void onOneSecond ();
    }

    /**
     * Used for events to be triggered every minute
     */
    public interface OneMinuteListener extends EventListener {
        /**
         * Called on every 60th one-second event.
         */
        public void onOneMinute ();
    }

    /**
     * Used for events to be triggered every hour
     */
    public interface OneHourListener extends EventListener {
        /**
         * Called on every 60th one-minute event.
         */
        public void onOneHour ();
    }
}
