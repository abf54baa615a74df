/*
 * Cancel handler for the loading dialog (id 3). It cancels the running track info task with
 * interruption, reports the load as ended, clears the task reference and removes dialog 3 so it is
 * built fresh next time. It does nothing when no task is set.
 */
package com.mivorio.dev304875.app305142;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.onTrackInfoLoadEnded();
            this.radio.clearTrackInfoTask();
            this.radio.removeDialog(3);
        }
    }

    CancelTaskDialogListener(Radio44519 radio) {
        this.radio = radio;
    }

    final Radio44519 radio;
}
