/*
 * Handles a stream info result by adopting the main url, or else the backup url, as the current
 * item's url. It counts lookups that lack a main url and schedules the next lookup with a delay
 * picked by connection type.
 */
package com.mivorio.dev304875.app305142;

final class StreamInfoListener implements TrackChangeListener {
    final AudioService service;

    StreamInfoListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamUpdate(String url, String backupUrl) {
        long pollDelay = 10000;
        boolean wifiConnected = NetworkUtils.isUnmeteredConnected(this.service);
        long configuredDelay = wifiConnected ? AudioService.streamInfoDelayUnmetered : AudioService.streamInfoDelayMetered;
        // Configured delays under 10 seconds are ignored: 5000 leaves 10000, while 30000 is used
        // as is.
        if (configuredDelay >= 10000) {
            pollDelay = configuredDelay;
        }

        // A url counts only if non-null, non-empty and not "unspecified" in any letter case.
        if (url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url)) {
            if (this.service.currentItem == null || !url.equals(this.service.currentItem.getUrl())) {
                AudioItemBuilder builder = this.service.currentItem != null ? new AudioItemBuilder(this.service.currentItem) : new AudioItemBuilder();
                builder.url = url;
                this.service.currentItem = builder.build();
                this.service.showNotification(this.service.buildNotification());
                this.service.broadcastItemChanged();
            }

            this.service.onStreamUrlFound();
        } else {
            // The backup url is applied under the same checks and only when it differs from the
            // current url.
            if (backupUrl != null && !"".equals(backupUrl) && !"unspecified".equalsIgnoreCase(backupUrl)
                    && (this.service.currentItem == null || !backupUrl.equals(this.service.currentItem.getUrl()))) {
                AudioItemBuilder builder = this.service.currentItem != null ? new AudioItemBuilder(this.service.currentItem) : new AudioItemBuilder();
                builder.url = backupUrl;
                this.service.currentItem = builder.build();
                this.service.showNotification(this.service.buildNotification());
                this.service.broadcastItemChanged();
            }

            // Every result without a main url counts as a retry. The retry delay replaces the
            // floored delay and is capped at one minute: 90000 becomes 60000, while values under
            // 10 seconds are kept.
            this.service.streamInfoRetries++;
            pollDelay = wifiConnected ? AudioService.streamInfoRetryDelayUnmetered : AudioService.streamInfoRetryDelayMetered;
            if (pollDelay > 60000) {
                pollDelay = 60000;
            }
        }

        this.service.onStreamInfoFetched();
        // Further polls stop once retries reach the maximum for the connection type, or when
        // there is no current item; finishStreamInfoRequest runs either way.
        int maxRetries = wifiConnected ? AudioService.streamInfoMaxRetriesUnmetered : AudioService.streamInfoMaxRetriesMetered;
        if (this.service.currentItem != null && this.service.streamInfoRetries < maxRetries) {
            // pollDelay is 10 seconds or the larger configured delay after a found url, or the
            // capped retry delay otherwise.
            this.service.fetchStreamInfoDelayed(this.service.currentItem.getSourceUrl(), pollDelay);
        }

        this.service.finishStreamInfoRequest();
    }
}
