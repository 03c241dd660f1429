/*
 * Keeps the stored GPS position and map zoom in step with the map as the user scrolls it. On each
 * scroll a new point is reset, given the map centre's latitude and longitude, and stored with the
 * current zoom, and then the activity redraws its coordinate fields. Zoom events on their own
 * change nothing here.
 */
package com.bratania.device.activity.gps;

import app.files.GeodeticPoint;
import app.cytero.GpsDemoIo;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.views.MapView;

class MapScrollListener implements MapListener {
    final GPSDeviceConnectActivity activity;
    final MapView mapView;

    MapScrollListener(GPSDeviceConnectActivity activity, MapView mapView) {
        this.activity = activity;
        this.mapView = mapView;
    }

    @Override
    public boolean onScroll(ScrollEvent scrollEvent) {
        try {
            GeodeticPoint newPos = new GeodeticPoint();
            GpsDemoIo.resetPosition(newPos);
            IGeoPoint center = this.mapView.getMapCenter();
            newPos.latitude = center.getLatitude();
            newPos.longitude = center.getLongitude();
            GpsDemoIo.setPosition(newPos, true);
            GpsDemoIo.setMapZoom((float) this.mapView.getZoomLevelDouble());
            this.activity.refreshCoordinateFields();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        return true;
    }
}
