/*
 * Runnable that calls the service's tick, so a Handler can schedule it.
 */
package com.mivorio.dev304875.app305142;

final class ServiceTickRunnable implements Runnable {
    final AudioService service;

    ServiceTickRunnable(AudioService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.tick();
    }
}
