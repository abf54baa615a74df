/*
 * Has a single value, so there is no resumable or partial state.
 */
package com.mivorio.dev304875.app305142;

/**
 * Set on a PlaylistSerializer to cancel its work.
 */
public enum CancelState {
    CANCELLED
}
