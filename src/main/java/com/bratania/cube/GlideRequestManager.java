/*
 * Makes Glide requests from this manager use the module's own types: as returns a
 * GlideRequestBuilder, and setRequestOptions turns any plain RequestOptions into
 * ImageRequestOptions before storing it.
 */
package com.bratania.cube;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
	public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	public GlideRequestBuilder<Bitmap> asBitmap() {
		return (GlideRequestBuilder<Bitmap>) super.asBitmap();
	}

	@Override
	protected void setRequestOptions(RequestOptions options) {

		// Options already of the module type are stored as they are; any others are applied onto a
		// new ImageRequestOptions.
		if (options instanceof ImageRequestOptions) {
			super.setRequestOptions(options);
		} else {
			super.setRequestOptions(new ImageRequestOptions().applyOptions(options));
		}
	}

	@Override
	public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
		return new GlideRequestBuilder<ResourceType>(glide, this, resourceClass, context);
	}

	/**
	 * Goes through as, so a drawable request also gets a GlideRequestBuilder.
	 */
	public GlideRequestBuilder<Drawable> asDrawable() {
		return as(Drawable.class);
	}
}
