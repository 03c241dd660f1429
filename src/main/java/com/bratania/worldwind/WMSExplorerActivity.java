/*
 * Shows a globe view that loads a fixed set of WMS layer names through a layer factory and adds
 * scale, compass and atmosphere layers. It also keeps the camera view across pause and resume.
 * onPause writes the view state to the activity's private preferences, tagged with the static
 * session timestamp. onResume restores that state only when the stored timestamp matches, so data
 * saved by an earlier process is ignored. While the activity is resumed, a handler logs memory and
 * frame figures every three seconds.
 */
package com.bratania.worldwind;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.b_2;
import gov.nasa.worldwind.c_2;

import globe.AtmosphereLayer;
import globe.Globe;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import view.ViewState;
import layer.CompassLayer;
import layer.ScaleLayer;
import layer.WmsLayerFactory;

import log.Log2;

public class WMSExplorerActivity extends GeoBaseActivity
	{
	// Session start timestamp (used to identify view state data)
	protected static final Date sessionStart = new Date();
	// WW
	protected WorldWindow worldWindow;
	// GPU stats handler
	protected Handler statsHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
			{
			// Each handled message posts the next one 3000 ms later, so the loop runs until
			// onPause removes message 1; other message codes are not handled and return false.
			if (msg.what == 1)
				{
				WMSExplorerActivity activity = WMSExplorerActivity.this;

				ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(memInfo);
				b_2 scene = activity.worldWindow.d();
				// Byte counts are divided by 1024 to give KB, so 2,097,152 bytes logs as 2,048 KB;
				// Locale.US fixes the comma grouping whatever the device locale.
				Log2.log(4, String.format(Locale.US, "System memory %,.0f KB    Heap memory %,.0f KB    Render cache %,.0f KB    Frame time %.1f ms + %.1f ms",
					((double)(memInfo.totalMem - memInfo.availMem)) / (double)1024, ((double)(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())) / (double)1024,
					((double)scene.e()) / (double)1024, scene.f(), scene.d()));
				scene.i();

				return activity.statsHandler.sendEmptyMessageDelayed(1, 3000);
				}
			return false;
			}
	});

	/* Events */
	@Override
	public void onBackPressed()
		{
		super.onBackPressed();
		}

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wmsexplorer);

		// Own WW creation
		final String LayerResources =
			"https://wms.cartografia.agenziaentrate.gov.it/inspire/wms/ows01.php";
		// The window must exist before the factory starts, because the callback adds each created
		// layer to it.
		this.worldWindow = new WorldWindow(this);
		final WmsLayerFactory layerFactory = new WmsLayerFactory();
		ArrayList<String> layerNames = new ArrayList<String>();
		layerNames.add("Cartografia_Catastale"); 	//... Cartografia Catastale
		layerNames.add("province"); 				//...province
		layerNames.add("CP.CadastralZoning"); 		//... CP.CadastralZoning
		layerNames.add("acque"); 					//... acque
		layerNames.add("strade"); 					//... strade
		layerNames.add("CP.CadastralParcel"); 		//... CP.CadastralParcel
		layerNames.add("fabbricati"); 				//... fabbricati
		layerNames.add("vestizioni"); 				//... vestizioni
		layerNames.add("simbolo_graffa"); 			//... simbolo_graffa
		layerNames.add("copyright"); 				//... copyright

		// Layers arrive through WmsLayerCallback rather than as a return value.
		layerFactory.createLayer(LayerResources, layerNames,
		               new WmsLayerCallback(this));

		((FrameLayout) findViewById(R.id.globe)).addView(this.worldWindow);

		this.worldWindow.f().a(new ScaleLayer());
		this.worldWindow.f().a(new CompassLayer());
		this.worldWindow.e().h().a(new AtmosphereLayer());
		}



	@Override
	protected void onPause()
		{
		super.onPause();
		// Stops the stats loop so no message fires while paused; onResume starts it again.
		statsHandler.removeMessages(1);
		/* Save view state */
		if (this.worldWindow != null)
			{
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			// Save session timestamp that identifies the view state data
			editor.putLong("session_timestamp", sessionStart.getTime());
			c_2 stateController = this.worldWindow.g();
			Globe globe = this.worldWindow.e();
			ViewState viewState = new ViewState();
			// Fills viewState from the current globe; the values are then stored as floats, so the
			// doubles lose precision.
			stateController.b(globe, viewState);
			editor.putFloat("latitude", (float) viewState.latitude);
			editor.putFloat("longitude", (float) viewState.longitude);
			editor.putFloat("altitude", (float) viewState.altitude);
			editor.putFloat("heading", (float) viewState.heading);
			editor.putFloat("tilt", (float) viewState.tilt);
			editor.putFloat("roll", (float) viewState.roll);
			editor.putInt("altitude_mode", viewState.altitudeMode);
			editor.apply(); // Asynchronous. Use commit() if synchronous.
			}
		this.worldWindow.onPause();
		}

	@Override
	protected void onResume()
		{
		super.onResume();
		statsHandler.sendEmptyMessageDelayed(1, 3000);
		/* Restore view state */
		if (this.worldWindow != null)
			{
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// Apply only if we have a valid timestamp
			if (prefs.getLong("session_timestamp", -1) == sessionStart.getTime())
				{
				float latitude = prefs.getFloat("latitude", Float.MAX_VALUE);
				float longitude = prefs.getFloat("longitude", Float.MAX_VALUE);
				float altitude = prefs.getFloat("altitude", Float.MAX_VALUE);
				float heading = prefs.getFloat("heading", Float.MAX_VALUE);
				float tilt = prefs.getFloat("tilt", Float.MAX_VALUE);
				float roll = prefs.getFloat("roll", Float.MAX_VALUE);
				int altitudeMode = prefs.getInt("altitude_mode", 0);
				// Float.MAX_VALUE marks a missing key, and all six values must be present before
				// the view is applied; a missing altitude mode falls back to 0.
				if (latitude != Float.MAX_VALUE && longitude != Float.MAX_VALUE
				        && altitude != Float.MAX_VALUE && heading != Float.MAX_VALUE
				        && tilt != Float.MAX_VALUE && roll != Float.MAX_VALUE)
					{
					ViewState viewState = new ViewState(
					    latitude, longitude, altitude, altitudeMode,
					    heading, tilt, roll);
					c_2 stateController = this.worldWindow.g();
					Globe globe = this.worldWindow.e();
					stateController.e(globe, viewState);
					}
				}
			}
		this.worldWindow.onResume();
		}
	}
