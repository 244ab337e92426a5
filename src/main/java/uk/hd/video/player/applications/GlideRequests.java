package uk.hd.video.player.applications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.m;
import com.bumptech.glide.p.h;
import com.bumptech.glide.s.f;

public class GlideRequests extends m
{
    public GlideRequests(e_2 glide, h requestTracker, com.bumptech.glide.p.m lifecycle, Context context)
    {
        super(glide, requestTracker, lifecycle, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> a(Class<ResourceType> resourceClass)
    {
        // Every typed request built by this manager is a GlideRequest with this manager as its
        // owner. The casts in b(), c() and load() depend on that.
        return new GlideRequest<>(this.b, this, resourceClass, this.c);
    }

    @Override
    public GlideRequest<Bitmap> b() {
        return (GlideRequest<Bitmap>) super.b();
    }

    @Override
    public GlideRequest<Drawable> c() {
        return (GlideRequest<Drawable>) super.c();
    }

    /**
     * load is a named alias for super.a(model) with the Drawable-typed result.
     */
    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest<Drawable>) super.a(model);
    }

    @Override
    protected void a(f options) {
        // Options that are not AppRequestOptions are copied into a new AppRequestOptions, so the
        // stored options are always that subtype.
        if (options instanceof AppRequestOptions) {
            super.a(options);
        } else {
            super.a(new AppRequestOptions().a(options));
        }
    }
}
