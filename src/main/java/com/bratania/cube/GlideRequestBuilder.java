package com.bratania.cube;

import android.content.Context;
import android.net.Uri;

/**
 * Narrows the return type of the base builder's chain methods to this class, so chained calls keep
 * the subclass. Each cast relies on the base returning this builder. Any other result throws
 * ClassCastException.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.h_2 {
	GlideRequestBuilder(com.bumptech.glide.c_2 defaultGlideContext,
						com.bumptech.glide.i_2 requestManager,
						Class transcodeClass,
						Context androidContext) {
		super(defaultGlideContext, requestManager, transcodeClass, androidContext);
	}

	// Returns this builder instead of the result of the base call
	@Override
	public m2.a_2 Q() {
		super.Q();
		return this;
	}

	@Override
	public m2.a_2 R() {
		return (GlideRequestBuilder<TranscodeType>) super.R();
	}

	@Override
	public m2.a_2 S() {
		return (GlideRequestBuilder<TranscodeType>) super.S();
	}

	@Override
	public m2.a_2 T() {
		return (GlideRequestBuilder<TranscodeType>) super.T();
	}

	@Override
	public m2.a_2 V(int width, int height) {
		return (GlideRequestBuilder<TranscodeType>) super.V(width, height);
	}

	@Override
	public m2.a_2 W(com.bumptech.glide.g_2 priority) {
		return (GlideRequestBuilder<TranscodeType>) super.W(priority);
	}

	@Override
	public m2.a_2 Z(v1.c_2 option, Object value) {
		return (GlideRequestBuilder<TranscodeType>) super.Z(option, value);
	}

	@Override
	public m2.a_2 a(m2.a_2 requestOptions) {
		// Routed through j0_4 rather than the base a, so both names share one path.
		return (GlideRequestBuilder<TranscodeType>) super.j0_4(requestOptions);
	}

	@Override
	public m2.a_2 a0(v1.b_2 key) {
		return (GlideRequestBuilder<TranscodeType>) super.a0(key);
	}

	@Override
	public m2.a_2 b0(boolean isOnly) {
		return (GlideRequestBuilder<TranscodeType>) super.b0(isOnly);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> c_5() {
		return (GlideRequestBuilder<TranscodeType>) super.c_5();
	}

	@Override
	public m2.a_2 d(Class resourceClass) {
		return (GlideRequestBuilder<TranscodeType>) super.d(resourceClass);
	}

	@Override
	public m2.a_2 d0(v1.g_2 transformation) {
		return (GlideRequestBuilder<TranscodeType>) super.d0(transformation);
	}

	@Override
	public m2.a_2 e(x1.a_2 diskCacheStrategy) {
		return (GlideRequestBuilder<TranscodeType>) super.e(diskCacheStrategy);
	}

	@Override
	public m2.a_2 f(com.bumptech.glide.load.resource.bitmap.k_2 downsampleStrategy) {
		return (GlideRequestBuilder<TranscodeType>) super.f(downsampleStrategy);
	}

	@Override
	public m2.a_2 h0(boolean retrieveOnly) {
		return (GlideRequestBuilder<TranscodeType>) super.h0(retrieveOnly);
	}

	@Override
	public com.bumptech.glide.h_2 i0(m2.e_2 requestListener) {
		return (GlideRequestBuilder<TranscodeType>) super.i0(requestListener);
	}

	@Override
	public com.bumptech.glide.h_2 j0_4(m2.a_2 requestOptions) {
		return (GlideRequestBuilder<TranscodeType>) super.j0_4(requestOptions);
	}

	@Override
	public com.bumptech.glide.h_2 q0(m2.e_2 req) {
		return (GlideRequestBuilder<TranscodeType>) super.q0(req);
	}

	@Override
	public com.bumptech.glide.h_2 r0(Uri uri) {
		return (GlideRequestBuilder<TranscodeType>) super.r0(uri);
	}

	@Override
	public com.bumptech.glide.h_2 s0(Object model) {
		return (GlideRequestBuilder<TranscodeType>) super.s0(model);
	}

	@Override
	public com.bumptech.glide.h_2 v0(com.bumptech.glide.h_2 thumb) {
		return (GlideRequestBuilder<TranscodeType>) super.v0(thumb);
	}

	/**
	 * Typed alias for v0. It keeps the thumbnail's transcode type in the signature.
	 */
	public GlideRequestBuilder<TranscodeType> withThumbnail(com.bumptech.glide.h_2<TranscodeType> thumb) {
		return (GlideRequestBuilder<TranscodeType>) super.v0(thumb);
	}

	/**
	 * Typed alias for d.
	 */
	public GlideRequestBuilder<TranscodeType> asResourceType(Class<?> type) {
		return (GlideRequestBuilder<TranscodeType>) super.d(type);
	}

	/**
	 * Typed alias for q0. It keeps the listener's transcode type.
	 */
	public GlideRequestBuilder<TranscodeType> withListener(m2.e_2<TranscodeType> listener) {
		return (GlideRequestBuilder<TranscodeType>) super.q0(listener);
	}

	@Override
	public Object clone() {
		return c_5();
	}
}
