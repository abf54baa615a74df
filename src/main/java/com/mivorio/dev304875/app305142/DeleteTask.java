/*
 * Reports one combined result for all paths instead of a result per file.
 */
package com.mivorio.dev304875.app305142;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread; the listener learns on the main thread whether all
 * of them are gone.
 */
final class DeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteResultListener listener;

    DeleteTask(DeleteResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        // Keeps deleting after a failure so that one bad path never stops the rest; an already
        // missing file also counts as a failure because delete returns false, and an empty path
        // list yields true.
        boolean deleted = true;
        for (String path : paths) {
            if (!new File(path).delete()) {
                deleted = false;
            }
        }
        return deleted;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        this.listener.onDeleteResult(result);
    }
}
