package uk.hd.video.player.applications;

import android.content.Context;

import com.bumptech.glide.f;

/**
 * Applies one builder setting, a(6), and leaves the rest of the builder unchanged.
 */
public final class MyAppGlideModule extends com.bumptech.glide.q.a_2 {
    @Override
    public void a(Context context, f builder) {
        builder.a(6);
    }
}
