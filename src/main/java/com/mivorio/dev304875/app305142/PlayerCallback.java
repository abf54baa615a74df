package com.mivorio.dev304875.app305142;

/**
 * Callback held by a {@link PlayerController} for the commands applied to it.
 */
public interface PlayerCallback {
}
