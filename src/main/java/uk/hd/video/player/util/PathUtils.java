package uk.hd.video.player.util;

/**
 * Parts of a '/'-separated file path.
 */
public class PathUtils {

    /** "/a/b/c.mp4" gives "/a/b". */
    public static String getParentPath(String path) {
        return path.substring(0, path.lastIndexOf('/'));
    }

    /** "/a/b/c.mp4" gives "c.mp4", "/a/b" gives "b". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** "/a/b/c.mp4" gives "mp4"; a name without a dot gives "". */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
