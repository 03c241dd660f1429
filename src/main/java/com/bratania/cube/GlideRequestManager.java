package com.bratania.cube;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class GlideRequestManager extends com.bumptech.glide.i_2 {
	public GlideRequestManager(com.bumptech.glide.c_2 glide, j2.l_2 lifecycle, j2.q_2 treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	public com.bumptech.glide.h_2 m() {
		return (GlideRequestBuilder) super.m();
	}

	@Override
	protected void q(m2.f_2 options) {

		// Options that are not already ImageRequestOptions get wrapped. The stored default options
		// are therefore always ImageRequestOptions.
		if (options instanceof ImageRequestOptions) {
			super.q(options);
		} else {
			super.q(new ImageRequestOptions().applyOptions(options));
		}
	}

	@Override
	public <ResourceType> GlideRequestBuilder<ResourceType> l(Class<ResourceType> resourceClass) {
		// Every builder from this manager is a GlideRequestBuilder, so the typed aliases are
		// always available.
		return new GlideRequestBuilder<ResourceType>(a, this, resourceClass, b);
	}

	public com.bumptech.glide.h_2 asDrawable() {
		return (GlideRequestBuilder<Drawable>) l(Drawable.class);
	}
}
