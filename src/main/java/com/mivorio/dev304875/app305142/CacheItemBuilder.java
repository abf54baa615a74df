/*
 * Mutable holder for CacheItem fields, handed whole to the CacheItem constructor by build.
 */
package com.mivorio.dev304875.app305142;

public final class CacheItemBuilder {
    int          size;
    CacheStatus  status;
    boolean      pinned;
    String       path;

    /**
     * Only path is set; size stays 0, status null and pinned false.
     */
    public CacheItemBuilder() {
        this.path = "";
    }

    public CacheItemBuilder(CacheItem source) {
        this.size = source.size;
        this.status = source.status;
        this.pinned = source.pinned;
        this.path = source.path;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
