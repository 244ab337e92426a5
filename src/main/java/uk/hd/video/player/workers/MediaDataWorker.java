/*
 * Background worker that reads the current media list, saves metadata collected for it, prunes
 * stored records that no longer match that list, reloads and reapplies saved state, then hands the
 * list to a processor. All steps run in order inside one try block, and any exception ends the
 * work early. The output data carries a boolean "updated" that is true if any pruning step
 * reported a removal.
 */
package uk.hd.video.player.workers;

import media.MediaItemProcessor;
import media.MediaStoreManager;
import media.MetadataService;

import database.MediaItemManager;

import model.MediaItem;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;
import java.util.stream.Collectors;

public class MediaDataWorker extends Worker {
    public MediaDataWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            MetadataService metadataService = new MetadataService(getApplicationContext());
            MediaStoreManager mediaStoreManager = new MediaStoreManager(getApplicationContext());
            MediaItemManager mediaItemManager = new MediaItemManager(getApplicationContext());

            List<MediaItem> mediaItems = mediaStoreManager.queryMediaItems();
            mediaItemManager.saveMetadata(metadataService.collectMetadata(mediaItems));

            boolean hasDeleted = mediaItemManager.removeMissingItems(mediaItems);
            // Paths are joined with commas, e.g. items at /a and /b give "/a,/b"; a null path
            // becomes "null" through String.valueOf, and an empty list gives "".
            String newPaths = mediaItems.stream()
                    .map(MediaDataWorker::itemToString)
                    .collect(Collectors.joining(","));
            // Every cleanup step runs, whatever the earlier steps returned
            hasDeleted = mediaItemManager.removeItemsNotIn(newPaths) || hasDeleted;
            // cleanUp returns a count, and only a positive count marks the run as updated.
            hasDeleted = mediaItemManager.cleanUp() > 0 || hasDeleted;
            // Runs only after every pruning step has finished.
            mediaItemManager.applyState(mediaItemManager.loadState());
            new MediaItemProcessor(getApplicationContext())
                    .process(mediaItems);
            return ListenableWorker.Result.d(
                    new Data.Builder()
                            .putBoolean("updated", hasDeleted)
                            .build()
            );
        } catch (Exception ex) {
            // Steps that completed before the exception are not rolled back here, and no "updated"
            // flag is returned.
            return ListenableWorker.Result.a();
        }
    }

    private static String itemToString(MediaItem mediaItemEntity){
        return String.valueOf(mediaItemEntity.getPath());
    }
}
