/*
 * Narrows the return type of Glide's RequestOptions chain methods to AppRequestOptions, so calls
 * such as centerCrop().override(w, h) can be chained without losing the subclass type. Each
 * override calls the superclass method and casts its result. GlideRequests.setRequestOptions
 * passes an AppRequestOptions through unchanged and copies any other RequestOptions into a new
 * AppRequestOptions with apply. No state of its own is kept, because every option lives in the
 * Glide superclass.
 */
package uk.hd.video.player.applications;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The casts in clone() and autoClone() need the copy's runtime class to be AppRequestOptions, or
 * they throw ClassCastException.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public AppRequestOptions lock() {
        // Unlike the other overrides, this ignores the result of super.lock() and always returns this
        // same instance.
        super.lock();
        return this;
    }

    @Override
    public AppRequestOptions centerCrop() {
        // This cast and the ones below throw ClassCastException if the superclass returns an
        // object that is not an AppRequestOptions; returning this instance satisfies them.
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @Override
    public AppRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public AppRequestOptions placeholder(int value) {
        return (AppRequestOptions) super.placeholder(value);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean flag) {
        return (AppRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions signature(Key option) {
        return (AppRequestOptions) super.signature(option);
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        // set stores a typed Option, and Y ties the value's type to the option's type, so a
        // mismatched pair does not compile.
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy)
    {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // apply copies the argument's options onto this one; GlideRequests relies on it to turn a
        // plain RequestOptions into an AppRequestOptions with new
        // AppRequestOptions().apply(options).
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }
}
