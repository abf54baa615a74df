/*
 * Runs when Radio44523's loading dialog is cancelled and works on the screen's shared infoLoadTask
 * field.
 */
package com.mivorio.dev304875.app305142;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog cancels the pending track info task and removes dialog 3. Does
 * nothing when no task is pending.
 */
final class TrackInfoLoadingCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.radio.infoLoadTask != null) {
            // cancel(true) also interrupts the task's thread when it is already running. The load
            // state then ends before the task reference is cleared.
            this.radio.infoLoadTask.cancel(true);
            this.radio.onTrackInfoLoadEnded();
            this.radio.clearTrackInfoTask();
            this.radio.removeDialog(3);
        }
    }

    TrackInfoLoadingCancelListener(Radio44523 radio) {
        this.radio = radio;
    }

    final Radio44523 radio;
}
