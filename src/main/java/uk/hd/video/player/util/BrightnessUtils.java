package uk.hd.video.player.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of an activity's window.
 */
public class BrightnessUtils {

    /**
     * Returns the window brightness as 0..1. While the window follows the system (-1), the system
     * brightness (0..255) is read instead; 0 when that is unknown.
     */
    public static float getBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) / 255f;
        }
        return brightness;
    }

    /**
     * Sets the window brightness from a 0..100 value.
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness / 100f;
        activity.getWindow().setAttributes(params);
    }
}
