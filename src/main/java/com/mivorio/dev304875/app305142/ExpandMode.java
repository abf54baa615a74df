/*
 * Has a single mode, so there is no manual alternative.
 */
package com.mivorio.dev304875.app305142;

/**
 * How the playlist files of a playlist are expanded.
 */
public enum ExpandMode {
    AUTOMATIC
}
