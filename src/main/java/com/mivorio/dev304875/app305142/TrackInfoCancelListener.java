/*
 * Attached to Radio44523's track info dialog. It only clears the shared flag; closing the dialog
 * is left to the dialog itself.
 */
package com.mivorio.dev304875.app305142;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears trackInfoShowing, the same as pressing its button.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        this.radio.trackInfoShowing = false;
    }

    TrackInfoCancelListener(Radio44523 radio) {
        this.radio = radio;
    }

    final Radio44523 radio;
}
