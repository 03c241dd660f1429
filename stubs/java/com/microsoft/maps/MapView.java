package com.microsoft.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Bing Maps SDK's map view (the SDK and its tile service are not served). It draws
 * no map (the view stays empty) but keeps a web-Mercator camera, so the app's scene changes and its
 * screen-to-location conversions work: the scene's centre sits at the middle of the view, 256 pixels
 * span the world at zoom 0, and a heading rotates the view.
 */
public class MapView extends FrameLayout {
    private final MapRenderMode renderMode;
    private final MapUserInterfaceOptions options = new MapUserInterfaceOptions();
    private MapStyleSheet styleSheet = MapStyleSheets.roadLight();
    private MapProjection projection = MapProjection.WEB_MERCATOR;
    private String credentialsKey = "";
    private double centerLat;
    private double centerLon;
    private double zoomLevel = 1;
    private double heading;
    private boolean buildingsVisible = true;
    private boolean businessLandmarksVisible = true;

    public MapView(Context context, MapRenderMode renderMode) {
        super(context);
        this.renderMode = renderMode;
    }

    public MapRenderMode getRenderMode() {
        return renderMode;
    }

    public void setCredentialsKey(String key) {
        credentialsKey = key;
    }

    public void setMapStyleSheet(MapStyleSheet sheet) {
        styleSheet = sheet;
    }

    public MapStyleSheet getMapStyleSheet() {
        return styleSheet;
    }

    public void setMapProjection(MapProjection p) {
        projection = p;
    }

    public void setBuildingsVisible(boolean v) {
        buildingsVisible = v;
    }

    public void setBusinessLandmarksVisible(boolean v) {
        businessLandmarksVisible = v;
    }

    public MapUserInterfaceOptions getUserInterfaceOptions() {
        return options;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    /** Moves the camera at once; the listener hears that the scene was reached. */
    public void beginSetScene(MapScene scene, MapAnimationKind animation, OnMapSceneCompletedListener listener) {
        centerLat = scene.location.getPosition().getLatitude();
        centerLon = scene.location.getPosition().getLongitude();
        zoomLevel = scene.zoomLevel;
        heading = scene.heading;
        if (listener != null) {
            listener.onMapSceneCompleted(true);
        }
    }

    /** The view as drawn (empty: no map tiles are drawn). */
    public void beginCaptureImage(CaptureScreenShotListener listener) {
        int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        listener.onCaptureScreenShotCompleted(bitmap);
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, zoomLevel);
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Geopoint getLocationFromOffset(Point offset) {
        double r = Math.toRadians(heading);
        double dx = offset.x - getWidth() / 2.0, dy = offset.y - getHeight() / 2.0;
        double wx = dx * Math.cos(r) - dy * Math.sin(r), wy = dx * Math.sin(r) + dy * Math.cos(r);
        double x = (centerLon + 180) / 360 + wx / worldSize();
        double y = mercY(centerLat) + wy / worldSize();
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new Geopoint(lat, x * 360 - 180);
    }

    public Point getOffsetFromLocation(Geopoint location) {
        double wx = ((location.getPosition().getLongitude() + 180) / 360 - (centerLon + 180) / 360) * worldSize();
        double wy = (mercY(location.getPosition().getLatitude()) - mercY(centerLat)) * worldSize();
        double r = -Math.toRadians(heading);
        double dx = wx * Math.cos(r) - wy * Math.sin(r), dy = wx * Math.sin(r) + wy * Math.cos(r);
        return new Point((int) Math.round(dx + getWidth() / 2.0), (int) Math.round(dy + getHeight() / 2.0));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
