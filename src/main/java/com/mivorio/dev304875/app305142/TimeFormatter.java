/*
 * Static helper; the private constructor stops instances from being created.
 */
package com.mivorio.dev304875.app305142;

/**
 * Formats a playback position for the time_current view.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * @param position position in milliseconds, as AudioService.getCurrentPosition() and the
     *                 SEEK_POSITION extra give it
     * @return minutes and two-digit seconds, e.g. 65000 gives "1:05" and 0 gives "0:00"
     */
    static String format(int position) {
        // Division truncates, so 1999 gives "0:01", and minutes never roll over into hours:
        // 3725000 gives "62:05".
        int totalSeconds = position / 1000;
        int seconds = totalSeconds % 60;
        return (totalSeconds / 60) + (seconds < 10 ? ":0" : ":") + seconds;
    }
}
