/*
 * Bridges the platform audio focus system to an AudioFocusListener. requestFocus and abandonFocus
 * call AudioManager for the music stream and register this object as the focus callback. The
 * platform then calls onAudioFocusChange, which turns focus changes into ducking or gain calls on
 * the listener.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * True only when the platform answers AUDIOFOCUS_REQUEST_GRANTED; any other result gives
     * false.
     */
    public final boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int type) {
        // type is the focus gain kind passed straight through.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, type);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // With a null listener every change is dropped.
        if (this.listener != null) {
            // Other values are ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    this.listener.setDucking(true);
                    break;
                // Transient and permanent loss both pass false; only the can-duck loss passes
                // true.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    this.listener.setDucking(false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    this.listener.onFocusGained();
                    break;
                default:
                    break;
            }
        }
    }
}
