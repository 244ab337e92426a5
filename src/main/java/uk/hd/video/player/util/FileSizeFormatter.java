package uk.hd.video.player.util;

import java.util.Locale;

public class FileSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};

    /**
     * Formats a byte count with one decimal, e.g. 1572864 gives "1.5 MB". With si the units are
     * powers of 1000, otherwise powers of 1024.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int base = si ? 1000 : 1024;
        if (bytes < base) {
            return bytes + " B";
        }
        double size = bytes;
        int unit = 0;
        while (size >= base && unit < UNITS.length - 1) {
            size /= base;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.1f %s", size, UNITS[unit]);
    }
}
