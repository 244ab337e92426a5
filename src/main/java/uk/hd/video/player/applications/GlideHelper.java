package uk.hd.video.player.applications;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    /**
     * Both overloads cast to GlideRequests, which throws ClassCastException if Glide returns another
     * manager type.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(androidx.fragment.app.FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
