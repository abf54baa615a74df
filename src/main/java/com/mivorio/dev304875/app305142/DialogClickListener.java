/*
 * Any button click, whatever which is, clears showingTrackInfo, just as cancelling the dialog
 * does.
 */
package com.mivorio.dev304875.app305142;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }

    DialogClickListener(Radio44519 radio) {
        this.radio = radio;
    }

    final Radio44519 radio;
}
