package com.mivorio.dev304875.app305142;

/**
 * Handles the outcome of deleting one cached file for a uri.
 */
final class DeleteCallback implements DeleteResultListener {
    final AudioCacheService service;
    final String          uri;
    final String          filePath;

    DeleteCallback(AudioCacheService service, String uri, String filePath) {
        this.service = service;
        this.uri = uri;
        this.filePath = filePath;
    }

    @Override
    public final void onDeleteResult(boolean result) {
        // On success the uri's flag is cleared and its item set back to READY before the deletion
        // broadcast goes out.
        if (result) {
            this.service.cache.putBoolean(this.uri, false);
            this.service.cache.putItem(this.uri, CacheStatus.READY);
            this.service.broadcastDeleted(this.uri, this.filePath);
            return;
        }

        // The failure message names the file, not the uri.
        this.service.broadcastErrorMessage(this.uri, this.service.getString(R.string.unable_to_delete_file, this.filePath));
    }
}
