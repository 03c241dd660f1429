/*
 * Abstract activity base that adds nothing to GeoEventBaseActivity beyond calling through to its
 * onCreate.
 */
package com.bratania.base;

import android.os.Bundle;

public abstract class GeoBaseFragmentActivity extends GeoEventBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
