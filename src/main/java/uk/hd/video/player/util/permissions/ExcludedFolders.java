package uk.hd.video.player.util.permissions;

import android.Manifest;

import java.util.Collections;
import java.util.Set;

public class ExcludedFolders {

    /**
     * Folders whose own files the media scan skips (exact parent-path match). Nothing in the app
     * adds to it, so no folder is excluded.
     */
    public static final Set<String> excluded = Collections.emptySet();

    /** The storage permissions the app asks for at run time. */
    public static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
