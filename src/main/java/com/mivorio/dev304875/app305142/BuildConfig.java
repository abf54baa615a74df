package com.mivorio.dev304875.app305142;

/**
 * Build flags; written by hand, as the Maven build makes none.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
