package com.bratania.cube;

import com.bumptech.glide.module.AppGlideModule;

/**
 * An empty subclass; all its behaviour comes from Glide's AppGlideModule.
 */
public final class GlideInit extends AppGlideModule {

}
