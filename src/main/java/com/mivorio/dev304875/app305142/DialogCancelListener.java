/*
 * On dialog cancel, clears showingTrackInfo so Radio44519 no longer treats the track info dialog
 * as open.
 */
package com.mivorio.dev304875.app305142;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }

    DialogCancelListener(Radio44519 radio) {
        this.radio = radio;
    }

    final Radio44519 radio;
}
