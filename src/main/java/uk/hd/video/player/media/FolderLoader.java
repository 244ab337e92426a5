/*
 * Builds the folder list for media items and deletes whole folders. groupByFolder takes each
 * item's parent folder from its path, attaches that folder's MediaDetails to the item and collects
 * the distinct folders. deleteDirectories hands each folder path to
 * MediaStoreHelper.deleteDirectory.
 */
package uk.hd.video.player.media;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.model.MediaDetails;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.util.PathUtils;

public class FolderLoader
{
    private WeakReference<Context> context;

    public FolderLoader(Context context)
    {
        // Only the application context is kept, and only weakly.
        this.context = new WeakReference<>(context.getApplicationContext());
    }

    public void deleteDirectories(List<String> folders) {
        MediaStoreHelper mediaStore = new MediaStoreHelper(context.get());
        for (String folder : folders) {
            // MediaItem.class selects all media in the folder and is the only type for which
            // deleteDirectory also removes the directory itself.
            mediaStore.deleteDirectory(folder, MediaItem.class);
        }
    }

    public List<MediaDetails> groupByFolder(List<MediaItem> media)
    {
        List<MediaDetails> mediaFolders = new ArrayList<>();
        for (MediaItem item: media)
        {
            String path = PathUtils.getParentPath(item.getIdentifier());
            String folder = PathUtils.getFileName(path);

            // A last path segment of "0" is shown as Internal Storage; the path stored in
            // MediaDetails is left unchanged.
            if(folder.equals("0"))
                folder = "Internal Storage";

            MediaDetails mediaFolder = new MediaDetails(folder, path);
            item.setDetails(mediaFolder);

            // MediaDetails.equals decides which folders are duplicates; the first occurrence keeps
            // its place, so folders come out in the order first seen.
            if(!mediaFolders.contains(mediaFolder))
                mediaFolders.add(mediaFolder);
        }

        return mediaFolders;
    }

}
