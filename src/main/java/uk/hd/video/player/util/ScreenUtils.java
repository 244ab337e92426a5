package uk.hd.video.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {

    /** Unit of a returned screen size. */
    public enum DimensionUnit {
        PIXEL
    }

    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Width of the screen in its current orientation. With appArea the size the app may use (the
     * display less system decorations such as the navigation bar), otherwise the whole display,
     * which a full-screen window covers.
     */
    public static float getScreenWidth(Context context, DimensionUnit unit, boolean appArea) {
        return getScreenSize(context, appArea).x;
    }

    /** Height of the screen in its current orientation; appArea as for getScreenWidth. */
    public static float getScreenHeight(Context context, DimensionUnit unit, boolean appArea) {
        return getScreenSize(context, appArea).y;
    }

    private static Point getScreenSize(Context context, boolean appArea) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        if (appArea || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getSize(size);
        } else {
            display.getRealSize(size);
        }
        return size;
    }

    /**
     * Hides the status and navigation bars and lays the window out behind them; a touch on the
     * screen brings them back.
     */
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Hides the bars as hideSystemUi does, in sticky immersive mode: touches reach the window and
     * only an edge swipe shows the bars for a moment.
     */
    public static void setImmersiveMode(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
