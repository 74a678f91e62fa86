/*
 * Runs one StatefulMediaPlayer inside a bound Android service, moves it through prepare, start,
 * pause and stop on request from the UI, and reports each change to the attached
 * PlayerViewListeners through notifySomethingChanged. playStopButtonClicked is the main entry
 * point. It chooses between an ad, a fresh prepare, a pause or stop, or a resume, going by the
 * tracked player state and by whether the requested source and type match the current ones. Async
 * preparation ends in onPrepared, which starts playback and raises a foreground notification whose
 * buttons broadcast back to radioReceiver. The connectivity and phone receivers share
 * lostConnection, retryAttempt and wasPlayingBeforeCallReceived with onCompletion, retryPlayback
 * and pausePlayback, so playback can stop and later come back.
 */
package com.prilano.radio.android.mediaplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.prilano.radio.android.R;
import com.prilano.radio.android.application.RogersRadioApp;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.activities.SplashActivity;
import com.prilano.radio.android.ui.listeners.PlayerViewListener;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.Logger;
import com.prilano.radio.android.utils.PreferenceUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class MediaPlayerService extends Service implements StatefulMediaPlayer.OnPreparedListener,
    StatefulMediaPlayer.OnCompletionListener, StatefulMediaPlayer.OnErrorListener {
  private static final String STATION_CODE = "station_code";
  private static final String MEDIAPLAYER_STATE_ACTION = "com.prilano.mediaplayer.STATE";
  private static final String ACTION_UPDATE_NOTIFICATION = "update_notification";
  private static final String ACTION_PAUSE_PLAYER = "pause_player";
  private static final String ACTION_EXIT_NOTIFICATION = "exit_notification";
  private static final String ACTION_OPEN_APP = "open_app";
  /**
   * Key of the extra that carries receiverToken; radioReceiver ignores any broadcast without the
   * matching value.
   */
  private static final String EXTRA_RECEIVER_TOKEN = "receiver_token";

  /**
   * PODCAST is the only type whose position is kept on pause or completion and sought to when
   * prepared; other types resume with position 0.
   */
  public static enum StreamType {
    COMMON_RADIO, PODCAST, BSTREAM
  }

  /**
   * Names the action button to show: Pause while playing, Play while paused; toString() becomes
   * the button label.
   */
  public static enum NotificationState {
    Pause, Play
  }

  /**
   * One player object reused for every source; it is reset between sources, never replaced.
   */
  private StatefulMediaPlayer mMediaPlayer = new AkamaiStatefulMediaPlayer();
  private final Binder mBinder = new MediaPlayerBinder();
  private Station station;
  /**
   * Starts from the app-wide flag; while true, playStopButtonClicked hands the request to
   * listeners' playAd instead of playing, and startMediaPlayer clears it.
   */
  private boolean needToShowPreroll = RogersRadioApp.isNeedToShowPreroll();
  /**
   * Position handed to seekTo for podcasts in onPrepared and when resuming from PAUSED;
   * PLAYING_PAUSED sets it to getCurrentPosition() / 1000, so 125400 becomes 125.
   */
  private long seekToThisTime = 0;
  private String currentDataSource;
  private StreamType streamType = StreamType.COMMON_RADIO;
  /**
   * Value resumePlayback passes as the seek position; podcasts capture getCurrentPosition() on
   * completion or pausePlayback, other types get 0.
   */
  private long playerResumeTimeMs = 0;
  /**
   * True from initializePlayer until onPrepared or onError; playStopButtonClicked ignores clicks
   * while it is set.
   */
  private boolean isPlayPreparing = false;
  private MediaPlayerServiceListener mListener;
  /**
   * Mirrors EXTRA_NO_CONNECTIVITY of the last connectivity broadcast, defaulting to false when the
   * extra is absent.
   */
  private boolean lostConnection = false;
  /**
   * Set while waiting for the network to return; the reconnect or the 90 s handler message,
   * whichever runs first, clears it.
   */
  private boolean retryAttempt = false;
  /**
   * Zeroed on initializePlayer and on a successful prepare, incremented each time retryPlayback
   * resumes directly.
   */
  private int attemptsToRetry;

  /**
   * Both volume values are read in onBind and pushed to listeners on attach and on VOLUME_CHANGED.
   */
  private int maxAudioVolume = 0;
  private int soundVolume = 0;
  /**
   * Null until onBind runs, so soundVolumeChanged needs the service bound first.
   */
  private AudioManager audioManager;

  private List<PlayerViewListener> playerViewListenerList = new LinkedList<PlayerViewListener>();
  /**
   * Seek made while preparing, held here until onPrepared applies it and clears the flag.
   */
  private boolean isPositionSeekBarChangedInPreparingPlayer = false;
  private String positionSeekBarChangedSource;
  private StreamType positionSeekBarChangedStreamType;
  private int positionSeekBarChangedSeekBarNewPosition;
  /**
   * Set by initializePlayer and cleared by stopMediaPlayer; phoneStateReceiver acts only while it
   * is true.
   */
  private boolean wasPlayingBeforeCallReceived = false;
  /**
   * Random per service instance and stamped into every notification intent, so stale or foreign
   * broadcasts are dropped.
   */
  private final String receiverToken = UUID.randomUUID().toString();

  /**
   * Handles the notification buttons: play/pause toggle, exit and open app.
   */
  private BroadcastReceiver radioReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Only intents built by createReceiverIntent of this instance carry this token.
      if (intent.getAction() == null || !receiverToken.equals(intent.getStringExtra(EXTRA_RECEIVER_TOKEN))) {
        return;
      }
      // Paused player starts again and shows the Pause button; any other state pauses and shows
      // the Play button.
      if (intent.getAction().equals(ACTION_PAUSE_PLAYER)) {
        if (getMediaPlayer().isPaused()) {
          getMediaPlayer().start();
          notifySomethingChanged(MediaPlayerService.NotifyReason.PLAYING_STARTED);
          initNotification(NotificationState.Pause);
        } else {
          pauseMediaPlayer();
          notifySomethingChanged(MediaPlayerService.NotifyReason.PLAYING_PAUSED);
          initNotification(NotificationState.Play);
        }
      } else if (intent.getAction().equals(ACTION_EXIT_NOTIFICATION)) {
        stopMediaPlayer();
        // Kills the process right after stopping, so nothing later in this method or service runs.
        closeApplication();
      } else if (intent.getAction().equals(ACTION_OPEN_APP)) {
        Intent openMainActivity = new Intent(getApplicationContext(), SplashActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a non-activity
        // context.
        openMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openMainActivity);
      }
    }
  };

  /**
   * Fires once, 90 s after retryPlayback queued it. It reports PLAYING_COMPLETED only while
   * retryAttempt is still set, and clears it, so a later reconnect does not resume. The network
   * receiver clears retryAttempt when it resumes, which turns this message into a no-op.
   */
  private Handler retryHandler = new Handler() {
    @Override
    public void dispatchMessage(Message msg) {
      if (retryAttempt) {
        retryAttempt = false;
        notifySomethingChanged(NotifyReason.PLAYING_COMPLETED);
      }
    }
  };

  /**
   * Returns the service object itself, so clients bound in the same process call it directly.
   */
  public class MediaPlayerBinder extends Binder {
    public MediaPlayerService getService() {
      return MediaPlayerService.this;
    }
  }

  public StatefulMediaPlayer getMediaPlayer() {
    return this.mMediaPlayer;
  }

  public long getSeekToThisTime() {
    return seekToThisTime;
  }

  /**
   * Only starts preparation; the result arrives later in onPrepared or onError. It does not reset
   * the player, so callers reset first where needed.
   */
  public void initializePlayer(String dataSource, StreamType streamType) {
    attemptsToRetry = 0;
    // Marks playback as wanted, so a phone call pauses it and the end of the call resumes it.
    wasPlayingBeforeCallReceived = true;
    isPlayPreparing = true;
    this.streamType = streamType;
    notifySomethingChanged(NotifyReason.PREPARING_STARTED);

    // Stored before setDataSource so error and completion reports name this source even if setting
    // it fails.
    currentDataSource = dataSource;

    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    try {
      mMediaPlayer.setDataSource(dataSource);
      mMediaPlayer.setOnPreparedListener(this);
      mMediaPlayer.setOnCompletionListener(this);
      mMediaPlayer.setOnErrorListener(this);
      mMediaPlayer.prepareAsync();
      Logger.debug(getClass(), "initializePlayer, " + dataSource + ", " + streamType);
    } catch (Exception e) {
      mMediaPlayer.setState(StatefulMediaPlayer.MPStates.ERROR);
      onError(getMediaPlayer(), 0, 0);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    registerReceiver(radioReceiver, new IntentFilter(ACTION_UPDATE_NOTIFICATION));
    registerReceiver(radioReceiver, new IntentFilter(ACTION_PAUSE_PLAYER));
    registerReceiver(radioReceiver, new IntentFilter(ACTION_EXIT_NOTIFICATION));
    registerReceiver(radioReceiver, new IntentFilter(ACTION_OPEN_APP));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(networkStateReceiver);
    unregisterReceiver(phoneStateReceiver);
    unregisterReceiver(radioReceiver);
    playerViewListenerList.clear();
  }

  @Override
  public IBinder onBind(Intent intent) {
    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    maxAudioVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    soundVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    return mBinder;
  }

  @Override
  public boolean onError(StatefulMediaPlayer mp, int what, int extra) {
    isPlayPreparing = false;
    mMediaPlayer.reset();
    mMediaPlayer.setState(StatefulMediaPlayer.MPStates.ERROR);
    notifySomethingChanged(NotifyReason.PLAYER_ERROR);
    Logger.debug(getClass(), "player error" + what + ", " + extra);
    return false;
  }

  @Override
  public void onPrepared(StatefulMediaPlayer mediaPlayer) {
    mMediaPlayer.setState(StatefulMediaPlayer.MPStates.PREPARED);
    // A seek made while preparing replaces seekToThisTime once, and listeners are re-synced to
    // that source and position.
    if (isPositionSeekBarChangedInPreparingPlayer) {
      isPositionSeekBarChangedInPreparingPlayer = false;
      seekToThisTime = positionSeekBarChangedSeekBarNewPosition;
      notifySomethingChanged(MediaPlayerService.NotifyReason.COLLATE_NOW_PLAYING);
    }
    Logger.debug(getClass(), "player prepared succesfully");
    isPlayPreparing = false;
    attemptsToRetry = 0;
    notifySomethingChanged(NotifyReason.PREPARING_FINISHED);
    // Only podcasts seek; other stream types start wherever the player starts.
    if (getStreamType() == StreamType.PODCAST) {
      mediaPlayer.seekTo((int) seekToThisTime);
    }
    // Shows the notification and, for the Android implementation in PREPARED, calls start.
    startMediaPlayer();
  }

  @Override
  public void onCompletion(StatefulMediaPlayer mediaPlayer) {
    Logger.debug(getClass(), "player completed media succesfully lostConnection: " + lostConnection);
    // A podcast keeps its position for resumePlayback; other types restart at 0.
    if (getStreamType() == StreamType.PODCAST) {
      playerResumeTimeMs = mMediaPlayer.getCurrentPosition();
    } else {
      playerResumeTimeMs = 0;
    }

    // Stops first, so listeners get PLAYING_STOPPED before the completion or retry notice.
    stopMediaPlayer();

    // A stream cut off by a lost connection is played again when the connection comes back.
    if (lostConnection) {
      retryPlayback();
    } else {
      notifySomethingChanged(NotifyReason.PLAYING_COMPLETED);
    }
  }

  /**
   * Pauses only; the notification and listeners are left to the caller, as radioReceiver does.
   */
  public void pauseMediaPlayer() {
    Logger.debug(getClass(), "pauseMediaPlayer invoked");
    mMediaPlayer.pause();
  }

  public void setServiceListener(MediaPlayerServiceListener listener) {
    mListener = listener;
  }

  public void startMediaPlayer() {
    Logger.debug(getClass(), "startMediaPlayer invoked");

    // Posts the foreground notification with a Pause button before starting.
    initNotification(NotificationState.Pause);
    // After the first start the preroll is treated as shown.
    needToShowPreroll = false;

    // start is called here for AndroidStatefulMediaPlayer in PREPARED or PAUSED, and for other
    // player types (which start playing in prepareAsync) only to resume from PAUSED.
    if (mMediaPlayer instanceof AndroidStatefulMediaPlayer || mMediaPlayer.isPaused()) {
      if (mMediaPlayer.isPrepared() || mMediaPlayer.isPaused()) {
        mMediaPlayer.start();
      }
    }

    notifySomethingChanged(NotifyReason.PLAYING_STARTED);

  }

  /**
   * Builds the notification and calls startForeground with id 1, replacing any earlier one;
   * stopForeground in stop, release and reset removes it.
   */
  public void initNotification(NotificationState state) {
    int iconRes = R.drawable.not_close;
    switch (state) {
    case Pause:
      iconRes = R.drawable.not_pause;
      break;
    case Play:
      iconRes = R.drawable.not_play;
      break;
    }

    CharSequence appName = getString(R.string.app_name);
    // All three PendingIntents use request code 0 but distinct actions, so they stay separate;
    // FLAG_UPDATE_CURRENT refreshes their extras.
    Intent openMainActivity = createReceiverIntent(ACTION_OPEN_APP);
    PendingIntent openMainActivityPendingIntent = PendingIntent.getBroadcast(MediaPlayerService.this, 0, openMainActivity,
        PendingIntent.FLAG_UPDATE_CURRENT);

    Intent notificationIntent = createReceiverIntent(ACTION_PAUSE_PLAYER);
    PendingIntent contentIntent = PendingIntent.getBroadcast(MediaPlayerService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    Intent closeNotificationIntent = createReceiverIntent(ACTION_EXIT_NOTIFICATION);
    PendingIntent closeNotificationPendingIntent = PendingIntent.getBroadcast(MediaPlayerService.this, 0, closeNotificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    Notification.Builder builder = new Notification.Builder(this);
    // Text is the last played station code from preferences, not the current data source.
    builder.setContentTitle(appName).setContentIntent(openMainActivityPendingIntent).setContentText(PreferenceUtils.getLastPlayedStationCode())
        .setSmallIcon(R.drawable.ic_launcher).addAction(iconRes, state.toString(), contentIntent)
        .addAction(R.drawable.not_close, "Exit", closeNotificationPendingIntent);
    Notification notification = builder.build();

    startForeground(1, notification);
  }

  /**
   * setPackage keeps the broadcast inside this app; the token lets radioReceiver check the sender.
   */
  private Intent createReceiverIntent(String action) {
    Intent intent = new Intent(action);
    intent.setPackage(getPackageName());
    intent.putExtra(EXTRA_RECEIVER_TOKEN, receiverToken);
    return intent;
  }

  /**
   * Ends the current process at once.
   */
  public static void closeApplication() {
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * Adds a listener once, but always pushes volume and a now-playing snapshot, even to a listener
   * already attached.
   */
  public void attachPlayerViewListener(PlayerViewListener listener) {
    if (listener != null) {
      if (!playerViewListenerList.contains(listener)) {
        playerViewListenerList.add(listener);
      }
      listener.setMaxVolumeSeekBar(maxAudioVolume);
      listener.setSoundVolume(soundVolume);
      listener.collateNowPlaying(streamType, currentDataSource, mMediaPlayer.isStarted(), mMediaPlayer.getCurrentPosition());
    }
  }

  public void releasePlayerViewListeners() {
    playerViewListenerList.clear();
  }

  public void detachPlayerViewListener(PlayerViewListener listener) {
    if (listener != null) {
      if (playerViewListenerList.contains(listener)) {
        playerViewListenerList.remove(listener);
      }
    }
  }

  /**
   * Maps each reason to one listener callback per attached listener; with no listeners nothing
   * runs, so PLAYING_PAUSED then leaves seekToThisTime unchanged.
   */
  public void notifySomethingChanged(NotifyReason reason) {
    for (PlayerViewListener playerViewListener : playerViewListenerList) {
      Logger.debug(getClass(), "notifySomethingChanged, " + reason + ", " + streamType + ", " + currentDataSource);
      switch (reason) {
      case PLAYING_COMPLETED:
        playerViewListener.playingCompleted(currentDataSource);
        break;
      case PLAYER_ERROR:
        playerViewListener.onPlayerError(streamType, currentDataSource);
        break;
      case PLAYING_STARTED:
        // Positions go to listeners in seconds: 125400 ms is passed as 125.
        playerViewListener.playingStarted(streamType, mMediaPlayer.getCurrentPosition() / 1000);
        break;
      case PLAYING_PAUSED:
        seekToThisTime = mMediaPlayer.getCurrentPosition() / 1000;
        playerViewListener.playingPaused(streamType, (int) seekToThisTime);
        break;
      case PLAYING_STOPPED:
        playerViewListener.playingStopped(streamType);
        break;
      case PREPARING_STARTED:
        playerViewListener.playerPreparingStarted(streamType);
        break;
      case PREPARING_FINISHED:
        playerViewListener.playerPreparingFinished(streamType);
        break;
      case VOLUME_CHANGED:
        playerViewListener.setMaxVolumeSeekBar(maxAudioVolume);
        playerViewListener.setSoundVolume(soundVolume);
        break;
      case COLLATE_NOW_PLAYING:
        // Reports the pending-seek source, type and position rather than the current ones.
        playerViewListener.collateNowPlaying(positionSeekBarChangedStreamType, positionSeekBarChangedSource, mMediaPlayer.isStarted(),
            positionSeekBarChangedSeekBarNewPosition);
        break;
      case REFRESH_MENU_PLAYER_CONTENT:
        playerViewListener.refreshMenuPlayerContent(streamType, mMediaPlayer.isStarted());
        break;
      // PLAY_AD has no case here; ads go to listeners directly from playStopButtonClicked.
      default:
        break;
      }
    }
  }

  /**
   * Sets the music stream volume and echoes it to every listener.
   */
  public void soundVolumeChanged(int soundVolume) {
    Logger.debug(getClass(), "soundVolumeChanged invoked, now it's " + soundVolume);
    this.soundVolume = soundVolume;
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, soundVolume, AudioManager.FLAG_VIBRATE);
    notifySomethingChanged(NotifyReason.VOLUME_CHANGED);
  }

  public void stopMediaPlayer() {
    // Cleared so a phone call after a stop does not restart playback.
    wasPlayingBeforeCallReceived = false;
    Logger.debug(getClass(), "stopMediaPlayer invoked");
    stopForeground(true);

    // Stop is called only from STARTED or PREPARED; reset always follows, leaving the state EMPTY.
    if (mMediaPlayer.isStarted() || mMediaPlayer.isPrepared()) {
      mMediaPlayer.stop();
    }
    mMediaPlayer.reset();
    notifySomethingChanged(NotifyReason.PLAYING_STOPPED);
  }

  public void releaseMediaPlayer() {
    Logger.debug(getClass(), "releaseMediaPlayer invoked");
    stopForeground(true);

    mMediaPlayer.release();
  }

  public void resetMediaPlayer() {
    Logger.debug(getClass(), "resetMediaPlayer invoked");
    stopForeground(true);

    mMediaPlayer.reset();
  }

  public boolean isEmpty() {
    return mMediaPlayer.isEmpty();
  }

  public String getCurrentDataSource() {
    return currentDataSource;
  }

  public void setCurrentDataSource(String currentDataSource) {
    this.currentDataSource = currentDataSource;
  }

  public void setSeekToThisTime(long seekToThisTime) {
    this.seekToThisTime = seekToThisTime;
  }

  public StreamType getStreamType() {
    return streamType;
  }

  public boolean isNeedToShowPreroll() {
    return needToShowPreroll;
  }

  /**
   * The ad branch of playStopButtonClicked announced PREPARING_STARTED; this sends the matching
   * PREPARING_FINISHED before the flag changes.
   */
  public void setNeedToShowPreroll(boolean isNeedToShowPreroll) {
    notifySomethingChanged(NotifyReason.PREPARING_FINISHED);
    this.needToShowPreroll = isNeedToShowPreroll;
  }

  public boolean isPlayerPreparing() {
    return isPlayPreparing;
  }

  /**
   * Recorded only; the values stay pending until the next onPrepared applies them.
   */
  public void positionSeekBarChangedInPreparingPlayer(StreamType streamType, String source, int newPosition) {
    isPositionSeekBarChangedInPreparingPlayer = true;
    positionSeekBarChangedStreamType = streamType;
    positionSeekBarChangedSource = source;
    positionSeekBarChangedSeekBarNewPosition = newPosition;
  }

  /**
   * Branches are tried in order. Example: same radio source and type while STARTED stops it; the
   * same podcast pauses; a different source stops and reinitializes; same source while PAUSED
   * seeks and starts.
   */
  public void playStopButtonClicked(String dataSource, StreamType streamType, long seekToThisTime) {
    Logger.debug(getClass(), "playStopButtonClicked invoked, " + dataSource + ", " + streamType + ", " + seekToThisTime);
    if (isPlayerPreparing()) {
      return;
    }

    this.seekToThisTime = seekToThisTime;

    if (needToShowPreroll) {
      notifySomethingChanged(NotifyReason.PREPARING_STARTED);
      for (PlayerViewListener playerViewListener : playerViewListenerList) {
        playerViewListener.playAd(dataSource, streamType, seekToThisTime);
      }

    } else if (mMediaPlayer.getState() == StatefulMediaPlayer.MPStates.ERROR) {
      mMediaPlayer.reset();
      initializePlayer(dataSource, streamType);
      notifySomethingChanged(NotifyReason.REFRESH_MENU_PLAYER_CONTENT);
    } else if (getStreamType() == null || currentDataSource == null || !(getStreamType() == streamType && currentDataSource.equals(dataSource))) {
      stopMediaPlayer();
      initializePlayer(dataSource, streamType);
      notifySomethingChanged(NotifyReason.REFRESH_MENU_PLAYER_CONTENT);
    } else if (getStreamType() == streamType && currentDataSource.equals(dataSource) && mMediaPlayer.isStarted()) {
      if (streamType == StreamType.PODCAST) {
        mMediaPlayer.pause();
        // Listeners get both stopped and paused notices; the PLAYING_PAUSED pass also stores the
        // position in seekToThisTime.
        notifySomethingChanged(NotifyReason.PLAYING_STOPPED);
        notifySomethingChanged(NotifyReason.PLAYING_PAUSED);
      } else {
        stopMediaPlayer();
      }
    } else if (mMediaPlayer.isPaused()) {
      mMediaPlayer.seekTo((int) this.seekToThisTime);
      startMediaPlayer();
    } else {
      initializePlayer(dataSource, streamType);
    }
  }

  /**
   * Stops the player rather than pausing it; only the position is kept, for resumePlayback.
   */
  public void pausePlayback() {
    if (getStreamType() == StreamType.PODCAST) {
      // A player already stopped (a call rang, then was answered) keeps the position taken then.
      if (!mMediaPlayer.isEmpty()) {
        playerResumeTimeMs = mMediaPlayer.getCurrentPosition();
      }
    } else {
      playerResumeTimeMs = 0;
    }

    stopMediaPlayer();
  }

  /**
   * After pausePlayback the state is EMPTY, so with the same source and type and no preroll this
   * reaches the last branch of playStopButtonClicked and prepares again at playerResumeTimeMs.
   */
  public void resumePlayback() {
    playStopButtonClicked(currentDataSource, getStreamType(), playerResumeTimeMs);
  }

  /**
   * Tracks connectivity and resumes a playback that onCompletion or retryPlayback left waiting.
   */
  private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ((action != null) && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        lostConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        Logger.debug(getClass(), "network state receiver retryAttempt: " + retryAttempt + ", lostConnection: " + lostConnection);

        // Resumes only when a retry is pending and the network is back.
        if (retryAttempt && !lostConnection) {
          retryAttempt = false;
          resumePlayback();
        }

      }
    }
  };

  private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {

      // Reacts only while playback is wanted and not paused by the user. Any non-idle state pauses
      // playback and idle resumes it.
      if (wasPlayingBeforeCallReceived && !mMediaPlayer.isPaused()) {
        // Reads the call state from the broadcast extras.
        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        Logger.debug(getClass(), "phone state receiver state: " + state);
        if (!TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
          pausePlayback();
          // pausePlayback clears the flag; keep it so playback resumes once the call ends
          wasPlayingBeforeCallReceived = true;
        } else {
          resumePlayback();
        }
      }
    }
  };

  /**
   * Stops playback when a broadcast station code differs from the current station; does nothing if
   * either is null.
   */
  private BroadcastReceiver mediaPlayerStateReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String stationCode = intent.getExtras().getString(STATION_CODE);
      Station currentStation = Container.getInstance().getCurrentStation();
      if ((stationCode != null) && (currentStation != null)) {
        if (!stationCode.equals(currentStation.getStationCode())) {
          stopMediaPlayer();
        }
      }
    }
  };

  /**
   * Connected: counts the attempt and resumes at once. Offline: marks a pending retry, shows
   * preparing, and queues a 90000 ms timeout for retryHandler.
   */
  public void retryPlayback() {

    if (!lostConnection) {
      attemptsToRetry++;
      resumePlayback();
    } else {
      retryAttempt = true;
      retryHandler.sendMessageDelayed(Message.obtain(), 90000);
      notifySomethingChanged(MediaPlayerService.NotifyReason.PREPARING_STARTED);
    }
  }

  /**
   * Broadcasts the current station code under MEDIAPLAYER_STATE_ACTION; needs a current station in
   * the Container.
   */
  private void sendMediaplayerStopBroadcast() {
    Intent intent = new Intent(MEDIAPLAYER_STATE_ACTION);
    intent.putExtra(STATION_CODE, Container.getInstance().getCurrentStation().getStationCode());
    sendBroadcast(intent);
  }

  /**
   * Selects which listener callback notifySomethingChanged makes.
   */
  private static enum NotifyReason {
    VOLUME_CHANGED, PREPARING_STARTED, PREPARING_FINISHED, PLAYING_STARTED, PLAYING_STOPPED, PLAYING_PAUSED, PLAYING_COMPLETED, PLAYER_ERROR, REFRESH_MENU_PLAYER_CONTENT, PLAY_AD, COLLATE_NOW_PLAYING
  }
}
