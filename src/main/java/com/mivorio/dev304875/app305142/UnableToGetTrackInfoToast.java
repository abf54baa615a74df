/*
 * Runnable for a failed track info load: removes loading dialog 3 and shows a long toast with
 * unable_to_get_track_info. Post it to the main thread, where dialog and toast calls belong.
 */
package com.mivorio.dev304875.app305142;

import android.widget.Toast;

final class UnableToGetTrackInfoToast implements Runnable {
    public void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio,  R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    UnableToGetTrackInfoToast(Radio44519 radio) {
        this.radio = radio;
    }

    final Radio44519 radio;
}
