package uk.hd.video.player.applications;

import android.content.Context;

import com.bumptech.glide.e_2;

public final class GlideHelper {
    /**
     * Both overloads cast to GlideRequests, which throws ClassCastException if e_2 returns another
     * manager type.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) e_2.e(context);
    }

    public static GlideRequests with(androidx.fragment.app.d_2 fragment) {
        return (GlideRequests) e_2.a(fragment);
    }
}
