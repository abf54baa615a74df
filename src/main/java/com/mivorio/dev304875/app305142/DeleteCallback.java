package com.mivorio.dev304875.app305142;

/**
 * Handles the outcome of deleting one cached file for a path.
 */
final class DeleteCallback implements DeleteResultListener {
    final AudioCacheService service;
    final String          path;
    final String          fileName;

    DeleteCallback(AudioCacheService service, String path, String fileName) {
        this.service = service;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    public final void onDeleteResult(boolean result) {
        // On success the path's flag is cleared and its item set back to READY before the deletion
        // broadcast goes out.
        if (result) {
            this.service.cache.putBoolean(this.path, false);
            this.service.cache.putItem(this.path, CacheStatus.READY);
            this.service.broadcastDeleted(this.path, this.fileName);
            return;
        }

        // The failure message names the file, not the path.
        this.service.broadcastErrorMessage(this.path, this.service.getString(R.string.unable_to_delete_file, this.fileName));
    }
}
