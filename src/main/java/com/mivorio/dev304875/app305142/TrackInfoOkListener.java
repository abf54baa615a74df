/*
 * Only the flag changes here. The which argument is never read, and closing the dialog is left to
 * the dialog's own button handling.
 */
package com.mivorio.dev304875.app305142;

import android.content.DialogInterface;

/**
 * Clears trackInfoShowing whichever button of the track info dialog was pressed.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.radio.trackInfoShowing = false;
    }

    TrackInfoOkListener(Radio44523 radio) {
        this.radio = radio;
    }

    final Radio44523 radio;
}
