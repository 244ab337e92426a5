package uk.hd.video.player.util;

import android.os.Build;

/**
 * Checks of the device's Android version.
 */
public class VersionUtils {

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Notification channels, and with them a foreground start for the player service: API 26. */
    public static boolean supportsNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** MediaStyle notifications, lock-screen visibility and media sessions: API 21. */
    public static boolean supportsMediaStyle() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Notification setShowWhen: API 17. */
    public static boolean supportsExtendedNotificationOptions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
