package com.mivorio.dev304875.app305142;

/**
 * Callback held by a {@link PlayerController} for its state changes.
 */
public interface StateCallback {
}
