/*
 * fromTypeName tries each constant's lower-case name in declared order and compares exactly, so
 * "ASSET", unknown names and null all fall back to URI.
 */
package com.mivorio.dev304875.app305142;

import java.util.Locale;

/**
 * Where a track comes from. The track type strings of the resource arrays are these names in
 * lower case ("asset", "remote_file", "live_stream", "playlist_file"); anything else is a URI.
 */
public enum SourceType {
    URI,
    ASSET,
    REMOTE_FILE,
    LIVE_STREAM,
    PLAYLIST_FILE;

    public final boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    public final boolean isLocal() {
        return this == ASSET;
    }

    static SourceType fromTypeName(String typeName) {
        for (SourceType type : values()) {
            // Locale.US keeps the lower-casing independent of the device language.
            if (type.name().toLowerCase(Locale.US).equals(typeName)) {
                return type;
            }
        }
        return URI;
    }
}
