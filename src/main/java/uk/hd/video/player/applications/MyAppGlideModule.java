package uk.hd.video.player.applications;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;

/**
 * Applies one builder setting, setLogLevel(Log.ERROR), and leaves the rest of the builder unchanged.
 */
@GlideModule
public final class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setLogLevel(Log.ERROR);
    }
}
