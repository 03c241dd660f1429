package com.bratania.cube;

/**
 * Each override delegates to the superclass and casts the result to ImageRequestOptions. A
 * superclass result of another type fails there with ClassCastException.
 */
public final class ImageRequestOptions extends m2.f_2 {
    @Override
    public m2.a_2 Q() {
        // Returns this instead of the superclass result.
        super.Q();
        return this;
    }

    @Override
    public m2.a_2 R() {
        return (ImageRequestOptions) super.R();
    }

    @Override
    public m2.a_2 S() {
        return (ImageRequestOptions) super.S();
    }

    @Override
    public m2.a_2 T() {
        return (ImageRequestOptions) super.T();
    }

    @Override
    public m2.a_2 V(int width, int height) {
        return (ImageRequestOptions) super.V(width, height);
    }

    @Override
    public m2.a_2 W(com.bumptech.glide.g_2 level) {
        return (ImageRequestOptions) super.W(level);
    }

    @Override
    public m2.a_2 Z(v1.c_2 option, Object value) {
        return (ImageRequestOptions) super.Z(option, value);
    }

    @Override
    public m2.a_2 a(m2.a_2 other) {
        return (ImageRequestOptions) super.a(other);
    }

    @Override
    public m2.a_2 a0(v1.b_2 key) {
        return (ImageRequestOptions) super.a0(key);
    }

    @Override
    public m2.a_2 b() {
        return (ImageRequestOptions) super.b();
    }

    @Override
    public m2.a_2 b0(boolean flag) {
        return (ImageRequestOptions) super.b0(flag);
    }

    @Override
    public m2.a_2 c_5() {
        return (ImageRequestOptions) super.c_5();
    }

    /**
     * Gives the same result as c_5().
     */
    @Override
    public Object clone() {
        return (ImageRequestOptions) super.c_5();
    }

    @Override
    public m2.a_2 d(Class resourceClass) {
        return (ImageRequestOptions) super.d(resourceClass);
    }

    @Override
    public m2.a_2 d0(v1.g_2 transformation) {
        return (ImageRequestOptions) super.d0(transformation);
    }

    @Override
    public m2.a_2 e(x1.a_2 cacheStrategy) {
        return (ImageRequestOptions) super.e(cacheStrategy);
    }

    @Override
    public m2.a_2 f(com.bumptech.glide.load.resource.bitmap.k_2 downsampleStrategy) {
        return (ImageRequestOptions) super.f(downsampleStrategy);
    }

    @Override
    public m2.a_2 h0(boolean flag) {
        return (ImageRequestOptions) super.h0(flag);
    }

    /**
     * Same as a(options), but typed as ImageRequestOptions so callers need no cast.
     */
    public ImageRequestOptions applyOptions(m2.a_2<?> options) {
        return (ImageRequestOptions) super.a(options);
    }
}
