/*
 * Runs the owning RepeatingTask's task and posts itself again with the owner's current delayMs, so
 * changing that delay affects the next round.
 */
package com.mivorio.dev304875.app305142;

final class RepeatingTaskRunner implements Runnable {
    final RepeatingTask task;

    RepeatingTaskRunner(RepeatingTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (this.task.task != null) {
            this.task.task.run();
            // reschedule for the next round
            this.task.handler.postDelayed(this.task.runner, this.task.delayMs);
        }
    }
}
