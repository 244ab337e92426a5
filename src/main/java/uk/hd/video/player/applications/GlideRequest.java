package uk.hd.video.player.applications;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.e_2;
import com.bumptech.glide.l;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.n.j;
import com.bumptech.glide.m;

/**
 * Each override narrows the return type so chained calls stay on GlideRequest. The constructor is
 * package-private, so only code in this package, such as GlideRequests, creates instances.
 */
public class GlideRequest<TranscodeType> extends l<TranscodeType> implements Cloneable
{
    GlideRequest(e_2 glide, m requestManager, Class<TranscodeType> transcodeClass, Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> D()
    {
        return (GlideRequest<TranscodeType>) super.D();
    }

    @Override
    public GlideRequest<TranscodeType> E()
    {
        return (GlideRequest<TranscodeType>) super.E();
    }

    @Override
    public GlideRequest<TranscodeType> F()
    {
        return (GlideRequest<TranscodeType>) super.F();
    }

    @Override
    public GlideRequest<TranscodeType> b(boolean flag)
    {
        return (GlideRequest<TranscodeType>) super.b(flag);
    }

    /**
     * This is not an override. It gives the no-argument super.b() a GlideRequest return type.
     */
    public GlideRequest<TranscodeType> typedB()
    {
        return (GlideRequest<TranscodeType>) super.b();
    }

    @Override
    public GlideRequest<TranscodeType> clone()
    {
        // A chain that starts from clone() leaves the original request untouched only if the base
        // clone copies its state.
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> a(float sizeMultiplier)
    {
        return (GlideRequest<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    public GlideRequest<TranscodeType> a(j strategy)
    {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.j priority)
    {
        return (GlideRequest<TranscodeType>) super.a(priority);
    }

    @Override
    public GlideRequest<TranscodeType> a(int value)
    {
        return (GlideRequest<TranscodeType>) super.a(value);
    }

    @Override
    public GlideRequest<TranscodeType> a(boolean flag)
    {
        return (GlideRequest<TranscodeType>) super.a(flag);
    }

    @Override
    public GlideRequest<TranscodeType> a(int width, int height)
    {
        return (GlideRequest<TranscodeType>) super.a(width, height);
    }

    @Override
    public GlideRequest<TranscodeType> a(g option)
    {
        return (GlideRequest<TranscodeType>) super.a(option);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> a(h<Y> option, Y value)
    {
        return (GlideRequest<TranscodeType>) super.a(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> a(Class<?> resourceClass)
    {
        return (GlideRequest<TranscodeType>) super.a(resourceClass);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.load.p.c.j strategy)
    {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.load.l<Bitmap> transformation)
    {
        return (GlideRequest<TranscodeType>) super.a(transformation);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.s.a_2<?> options)
    {
        return (GlideRequest<TranscodeType>) super.a(options);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.s.e_2<TranscodeType> requestListener)
    {
        // The listener and model setters return this instead of the base result, so the caller
        // keeps this exact instance.
        super.a(requestListener);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(Object model)
    {
        super.a(model);
        return this;
    }
}
