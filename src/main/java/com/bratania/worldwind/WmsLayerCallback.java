/*
 * Receives results from a WMS layer factory: each created layer is added to the activity's window,
 * and failures are only logged with their exception.
 */
package com.bratania.worldwind;

import android.util.Log;

import layer.WmsLayer;
import layer.WmsLayerFactory;
import layer.WmsLayerFactory.WmsLayerListener;

class WmsLayerCallback implements WmsLayerListener
	{
	final WMSExplorerActivity activity;

	WmsLayerCallback(WMSExplorerActivity activity)
		{
		this.activity = activity;
		}

	@Override
	public void onLayerCreationFailed(WmsLayerFactory layerFactory, WmsLayer layer, Throwable ex)
		{
		Log.e("gov.nasa.worldwind", "WMS layer creation failed", ex);
		}

	@Override
	public void onLayerCreated(WmsLayerFactory layerFactory, WmsLayer layer)
		{
		// Needs activity.worldWindow already set, as onCreate does before it starts the factory.
		this.activity.worldWindow.f().a(layer);
		Log.i("gov.nasa.worldwind", "WMS layer creation succeeded");
		}
	}
