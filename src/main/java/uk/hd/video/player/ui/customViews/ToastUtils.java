/*
 * Builds a toast from the given context, message and duration and shows it in a single call.
 */
package uk.hd.video.player.ui.customViews;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
