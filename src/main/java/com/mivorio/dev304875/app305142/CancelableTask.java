/*
 * Marker subtype of Cancelable that adds no methods of its own.
 */
package com.mivorio.dev304875.app305142;

public interface CancelableTask extends Cancelable {
}
