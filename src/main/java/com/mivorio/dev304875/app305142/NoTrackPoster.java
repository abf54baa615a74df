/*
 * A Runnable bound at construction to one Radio44523 screen, which owns the dialog and also serves
 * as the toast's Context; each run repeats both steps.
 */
package com.mivorio.dev304875.app305142;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast.
 */
final class NoTrackPoster implements Runnable {
    @Override
    public void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    NoTrackPoster(Radio44523 radio) {
        this.radio = radio;
    }

    final Radio44523 radio;
}
