/*
 * Captures the panel's map view into an image overlay, creating it on the first capture or
 * replacing its image, then invalidates the panel.
 */
package com.bratania.survey;

import android.graphics.Bitmap;

import app.map.overlay.MapOverlay;

import com.microsoft.maps.CaptureScreenShotListener;
import com.microsoft.maps.MapView;

class MapCaptureTask implements Runnable
{
	final DrawPanelViewBase panel;
	
	MapCaptureTask(DrawPanelViewBase panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run() 
	{
		do
		{
			if (panel.bingMap == null) break;
			
			try
			{
				panel.bingMap.beginCaptureImage(new CaptureScreenShotListener() {
					
					@Override
					public void onCaptureScreenShotCompleted(Bitmap b) 
					{
						try 
						{
							if (panel.bingOverlay == null) {
								panel.bingOverlay = new MapOverlay(panel.bingMap, b);
							} else
								panel.bingOverlay.setImage(panel.bingMap, b);
							panel.invalidate();
						}
						catch (Exception ex) 
						{
							ex.printStackTrace();
						}
						finally
						{
							// Clears the loading flag whether or not the overlay update succeeds.
							panel.bingLoading = false;
						}
					}
				});
			}
			catch (Exception ex)
			{
				// A failed capture request clears the flag and the overlay, so the next capture
				// starts fresh.
				panel.bingLoading = false;
				panel.bingOverlay = null;
				ex.printStackTrace();
			}
			
		} while (false);
	}
}
