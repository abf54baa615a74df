package com.mivorio.dev304875.app305142;

/**
 * Owner type of AppEntry, which nothing uses.
 */
final class AppList {
}
