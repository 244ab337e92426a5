/*
 * Finds this app's service of a given class among the running services the ActivityManager lists,
 * matching by fully qualified class name. Both public checks use that one lookup, so each call
 * queries the system afresh.
 */
package uk.hd.video.player.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * State of this app's own services.
 */
public class ServiceUtils {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        return getServiceInfo(context, serviceClass) != null;
    }

    /** True only while the service runs and has called startForeground. */
    public static boolean isServiceForeground(Context context, Class<?> serviceClass) {
        ActivityManager.RunningServiceInfo info = getServiceInfo(context, serviceClass);
        return info != null && info.foreground;
    }

    private static ActivityManager.RunningServiceInfo getServiceInfo(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so no limit cuts off the list.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return info;
            }
        }
        return null;
    }
}
