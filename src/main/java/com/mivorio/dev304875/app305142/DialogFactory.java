/*
 * Static helpers, never instantiated, for the fixed error alert shown by the screens.
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the screens' error dialog (dialog id 0).
 */
final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * The OK button has no listener, so tapping it only dismisses the dialog.
     */
    static Dialog createErrorDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.error_dialog_title)
                .setMessage(R.string.error_dialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * The dialog's text is fixed when it is built, so there is nothing to refresh.
     */
    static void prepareErrorDialog(Dialog dialog) {
    }
}
