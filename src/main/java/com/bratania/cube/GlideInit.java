package com.bratania.cube;

import imaging.GlideModuleBase;

/**
 * An empty subclass; all its behaviour comes from GlideModuleBase.
 */
public final class GlideInit extends GlideModuleBase {

}
