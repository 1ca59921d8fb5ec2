/*
 * Runs one MediaPlayer at a time: each ACTION_URL drops the current player and prepares a new one
 * asynchronously. Playback starts in onPrepared, after audio focus is requested. Completion,
 * errors, a failed data source and ACTION_STOP all go through release(), which frees the player
 * and gives up focus, followed by stopSelf. AudioFocusHelper's focus callbacks duck or pause the
 * player, then restore full volume or resume it.
 */
package com.valbeno.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * Plays one audio Uri (ACTION_URL, the Uri as data) until ACTION_STOP. Posts MusicEvent "start" when playback
 * starts and "complete" (with the position reached) when it plays to the end.
 */
public class MusicService extends Service implements MusicFocusable, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_URL = "com.valbeno.musicplayer.action.URL";
    public static final String ACTION_STOP = "com.valbeno.musicplayer.action.STOP";

    private MediaPlayer mPlayer;
    private AudioFocusHelper mAudioFocusHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can deliver a null intent to onStartCommand; it then matches neither action
        // and falls through to the return.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_URL.equals(action)) {
            play(intent.getData());
        } else if (ACTION_STOP.equals(action)) {
            release();
            stopSelf();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // resume playback.
        return START_NOT_STICKY;
    }

    private void play(Uri uri) {
        // Releasing first means a new Uri replaces the current track instead of playing over it.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(this, uri);
            // prepareAsync returns at once; onPrepared or onError follows later through the
            // listeners set above.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // An IOException from setDataSource ends the service with no MusicEvent posted.
            e.printStackTrace();
            release();
            stopSelf();
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            // Focus is abandoned only when a player existed, so a release with no player leaves
            // focus alone.
            mAudioFocusHelper.abandonFocus();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mAudioFocusHelper.requestFocus();
        mp.start();
        EventBus.getDefault().post(new MusicEvent("start", 0));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The position is read before release, since the player cannot be queried after it is
        // released.
        EventBus.getDefault().post(new MusicEvent("complete", mp.getCurrentPosition()));
        release();
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        stopSelf();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onGainedAudioFocus() {
        if (mPlayer != null) {
            // Restores full volume after a duck; the start below resumes a player that was paused
            // on focus loss.
            mPlayer.setVolume(1.0f, 1.0f);
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        if (mPlayer == null) {
            return;
        }
        if (canDuck) {
            // Ducking lowers both channels to 10% volume instead of pausing.
            mPlayer.setVolume(0.1f, 0.1f);
        } else if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is driven only through onStartCommand.
        return null;
    }
}
