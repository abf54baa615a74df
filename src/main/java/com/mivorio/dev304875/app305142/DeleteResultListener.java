/*
 * Callback from DeleteTask, invoked on the main thread after deletion.
 */
package com.mivorio.dev304875.app305142;

/**
 * Told whether DeleteTask removed its files.
 */
interface DeleteResultListener {
    void onDeleteResult(boolean result);
}
