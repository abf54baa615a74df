package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.media.AudioManager;

/**
 * Wraps audio focus requests and maps focus changes onto an AudioFocusListener.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.listener = listener;
    }

    public final boolean abandonFocus() {
        // True only when AudioManager answers 1, AUDIOFOCUS_REQUEST_GRANTED.
        return 1 == this.audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int type) {
        // Stream 3 is AudioManager.STREAM_MUSIC; type is the focus gain kind passed straight
        // through.
        return 1 == this.audioManager.requestAudioFocus(this, 3, type);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (this.listener != null) {
            // -3 is transient loss with ducking allowed, -2 transient loss, -1 permanent loss, 1
            // gain; other values are ignored.
            switch (focusChange) {
                case -3:
                    this.listener.setDucking(true);
                    break;
                case -2:
                case -1:
                    this.listener.setDucking(false);
                    break;
                case 1:
                    this.listener.onFocusGained();
                    break;
                default:
                    break;
            }
        }
    }
}
