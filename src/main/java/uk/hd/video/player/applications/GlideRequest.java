/*
 * Typed Glide request builder whose chain methods return GlideRequest<TranscodeType> instead of
 * RequestBuilder, so option calls, load and listener can be chained in any order without casts at
 * the call site. GlideRequests.as creates each instance, passing the Glide instance, its own
 * manager and the context into the package-private constructor; asBitmap, asDrawable and
 * GlideRequests.load all go through as. Most methods delegate to RequestBuilder and cast the
 * result, while listener and load drop the superclass return value and hand back this instance.
 */
package uk.hd.video.player.applications;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{
    /**
     * Package-private, so only code in this package, such as GlideRequests.as, builds one;
     * transcodeClass fixes the result type, e.g. Bitmap.class for asBitmap().
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> centerCrop()
    {
        // The cast holds while the superclass returns this builder or a copy whose runtime class
        // is GlideRequest; any other type throws ClassCastException here and in the casts below.
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @Override
    public GlideRequest<TranscodeType> centerInside()
    {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @Override
    public GlideRequest<TranscodeType> fitCenter()
    {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag)
    {
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    /**
     * This is not an override. It gives the no-argument super.thumbnail() a GlideRequest return type.
     */
    public GlideRequest<TranscodeType> thumbnail()
    {
        return (GlideRequest<TranscodeType>) super.thumbnail();
    }

    @Override
    public GlideRequest<TranscodeType> clone()
    {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier)
    {
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy)
    {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> priority(com.bumptech.glide.Priority priority)
    {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(int value)
    {
        return (GlideRequest<TranscodeType>) super.placeholder(value);
    }

    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean flag)
    {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(flag);
    }

    @Override
    public GlideRequest<TranscodeType> override(int width, int height)
    {
        // override fixes the target size in pixels: override(200, 120) decodes for a 200 by 120
        // target instead of the view's measured size.
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequest<TranscodeType> signature(Key option)
    {
        return (GlideRequest<TranscodeType>) super.signature(option);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y value)
    {
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> decode(Class<?> resourceClass)
    {
        return (GlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public GlideRequest<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy)
    {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation)
    {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    @Override
    public GlideRequest<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> options)
    {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    @Override
    public GlideRequest<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener)
    {
        super.listener(requestListener);
        // Returns this instead of casting the superclass result, so the chain stays on this
        // builder with the listener attached.
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load(Object model)
    {
        super.load(model);
        // load stores the model to fetch on this builder and returns the builder, so options can
        // still be chained after load.
        return this;
    }
}
