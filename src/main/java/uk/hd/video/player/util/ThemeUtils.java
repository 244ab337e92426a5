package uk.hd.video.player.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Values of attributes of the context's current theme.
 */
public class ThemeUtils {

    /** Returns the color the attribute resolves to. */
    public static int getThemeAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /** Returns a new drawable for the drawable resource the attribute points to. */
    public static Drawable getThemeDrawable(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return ContextCompat.getDrawable(context, value.resourceId);
    }
}
