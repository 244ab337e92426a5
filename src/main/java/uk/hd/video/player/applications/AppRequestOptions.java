package uk.hd.video.player.applications;

import android.graphics.Bitmap;

import com.bumptech.glide.load.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;
import com.bumptech.glide.load.n.j;
import com.bumptech.glide.s.f;

/**
 * Each override only narrows the return type to AppRequestOptions so chained calls keep this type.
 * Behaviour stays with the base class.
 */
public final class AppRequestOptions extends f implements Cloneable {
    @Override
    public AppRequestOptions C() {
        // Unlike the other overrides, this ignores the result of super.C() and always returns this
        // same instance.
        super.C();
        return (AppRequestOptions) this;
    }

    @Override
    public AppRequestOptions D() {
        return (AppRequestOptions) super.D();
    }

    @Override
    public AppRequestOptions E() {
        return (AppRequestOptions) super.E();
    }

    @Override
    public AppRequestOptions F() {
        return (AppRequestOptions) super.F();
    }

    @Override
    public AppRequestOptions b(boolean flag) {
        return (AppRequestOptions) super.b(flag);
    }

    @Override
    public AppRequestOptions clone() {
        // The cast throws ClassCastException if the base clone yields an object of another class.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions a(float sizeMultiplier) {
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    public AppRequestOptions a(j strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.j priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @Override
    public AppRequestOptions a(int value) {
        return (AppRequestOptions) super.a(value);
    }

    @Override
    public AppRequestOptions a(boolean flag) {
        return (AppRequestOptions) super.a(flag);
    }

    @Override
    public AppRequestOptions a(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @Override
    public AppRequestOptions a(g option) {
        return (AppRequestOptions) super.a(option);
    }

    @Override
    public <Y> AppRequestOptions a(h<Y> option, Y value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @Override
    public AppRequestOptions a(Class<?> resourceClass) {
        return (AppRequestOptions) super.a(resourceClass);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.load.p.c.j strategy)
    {
        return (AppRequestOptions) super.a(strategy);
    }

    @Override
    public AppRequestOptions a(l<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.s.a_2<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public AppRequestOptions a() {
        return (AppRequestOptions) super.a();
    }
}
