/*
 * Runs a task repeatedly on a Handler every delayMs milliseconds, 500 by default.
 * RepeatingTaskRunner reposts itself after each run.
 */
package com.mivorio.dev304875.app305142;

import android.os.Handler;

public final class RepeatingTask {
    private boolean scheduled;
    Runnable task;
    Handler handler;
    Runnable runner;
    int delayMs;

    public RepeatingTask(Runnable task) {
        this.delayMs = 500;
        if (task != null) {
            this.task = task;
            this.runner = new RepeatingTaskRunner(this);
        }

        // The no-argument Handler binds to the looper of the constructing thread.
        this.handler = new Handler();
    }

    public final void start() {
        // The scheduled flag keeps repeated start calls from posting a second chain.
        if (!this.scheduled) {
            this.handler.postDelayed(this.runner, this.delayMs);
            this.scheduled = true;
        }
    }

    public final void stop() {
        this.handler.removeCallbacks(this.runner);
        this.scheduled = false;
    }
}
