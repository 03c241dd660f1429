/*
 * Copies the panel's Google map into an image overlay so the panel can draw it. The snapshot is
 * requested only when the map fragment is added, visible and laid out with a non-zero size. The
 * callback then creates the overlay on first use or swaps its bitmap, and invalidates the panel to
 * redraw.
 */
package com.bratania.survey;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import app.map.overlay.LatLngImageOverlay;

class DrawPanelCaptureTask implements Runnable
{
	final DrawPanelViewBase panel;
	
	DrawPanelCaptureTask(DrawPanelViewBase panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run() 
	{
		do
		{
			if (panel.googleMap == null) break;
			
			try 
			{
				boolean visibleOnScreen = (panel.googleMapView.isAdded() && panel.googleMapView.isVisible());
				if (visibleOnScreen) 
				{
					View view = panel.googleMapView.getView();
					visibleOnScreen = (view != null) && (view.getWidth() > 0) && (view.getHeight() > 0);
				}
				if (visibleOnScreen)
				{
					panel.googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
						
						@Override
						public void onSnapshotReady(final Bitmap bitmap) 
						{
							do
							{
								try 
								{
									if (panel.googleOverlay == null) {
										panel.googleOverlay = new LatLngImageOverlay(panel.googleMap, bitmap);
									} else
										panel.googleOverlay.setBitmap(panel.googleMap, bitmap);
									panel.invalidate();
								}
								catch (Exception ex) 
								{
									ex.printStackTrace();
								}		
							} while (false);				
						}
					}, null);
				}
			}
			catch (Exception ex) 
			{
				// A failed request drops the overlay, so the next snapshot rebuilds it.
				panel.googleOverlay = null;
				ex.printStackTrace();
			}
			
		} while (false);
	}
}
