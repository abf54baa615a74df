/*
 * Single cancel operation taking an interrupt flag and returning a boolean result.
 */
package com.mivorio.dev304875.app305142;

public interface Cancelable {
    boolean cancel(boolean interrupt);
}
