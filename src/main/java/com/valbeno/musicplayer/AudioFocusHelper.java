/*
 * Wraps the system AudioManager so a player can request and release music-stream audio focus, and
 * passes later focus changes on to a MusicFocusable. requestFocus and abandonFocus both register
 * this object as the listener, so the system's focus changes arrive in onAudioFocusChange, which
 * maps them to gain or loss calls.
 */
package com.valbeno.musicplayer;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    // 系统音频管理
    AudioManager mAM;
    // 音频播放器
    MusicFocusable mFocusable; // Callback object

    public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /**
     * 获取系统的音频播放焦点
     */
    public boolean requestFocus() {
        // True only when the system answers AUDIOFOCUS_REQUEST_GRANTED; any other answer yields
        // false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM
                .requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM
                .abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With no callback target, focus changes are dropped.
        if (null == mFocusable)
            return;
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            mFocusable.onGainedAudioFocus();
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            mFocusable.onLostAudioFocus(false);
            break;
        // Permanent and transient loss both report canDuck false; only the can-duck loss passes
        // true, and any other code is ignored.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            mFocusable.onLostAudioFocus(false);
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            mFocusable.onLostAudioFocus(true);
            break;
        default:
            break;
        }
    }
}
