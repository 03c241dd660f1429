package q8;

import android.graphics.Bitmap;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * The Google map under its minified name: each call goes to the served Play services map's public
 * member of the same meaning.
 */
public class c_2 {
    /** Camera idle callback (OnCameraIdleListener). */
    public interface a_2 {
        void a();
    }

    /** Camera move started callback with its reason (OnCameraMoveStartedListener). */
    public interface b_2 {
        void a(int reason);
    }

    /** Snapshot callback (SnapshotReadyCallback). */
    public interface c_3 {
        void a(Bitmap bitmap);
    }

    private final GoogleMap map;

    public c_2(GoogleMap map) {
        this.map = map;
    }

    /** setMapType. */
    public void j(int type) {
        map.setMapType(type);
    }

    /** addTileOverlay. */
    public TileOverlay b(TileOverlayOptions options) {
        return map.addTileOverlay(options);
    }

    /** addPolyline. */
    public Polyline a(PolylineOptions options) {
        return map.addPolyline(options);
    }

    /** moveCamera. */
    public void h(CameraUpdate update) {
        map.moveCamera(update);
    }

    /** getMaxZoomLevel. */
    public float getMaxZoomLevel() {
        return map.getMaxZoomLevel();
    }

    /** getCameraPosition. */
    public CameraPosition d() {
        return map.getCameraPosition();
    }

    /** getUiSettings. */
    public UiSettings g() {
        return map.getUiSettings();
    }

    /** setBuildingsEnabled. */
    public void i(boolean enabled) {
        map.setBuildingsEnabled(enabled);
    }

    /** clear. */
    public void c() {
        map.clear();
    }

    /** getProjection. */
    public Projection f() {
        return map.getProjection();
    }

    /** snapshot. */
    public void m(final c_3 callback) {
        map.snapshot(callback::a);
    }

    /** snapshot into the given bitmap (a new one when it is null). */
    public void m(final c_3 callback, Bitmap bitmap) {
        if (bitmap == null) {
            m(callback);
        } else {
            map.snapshot(callback::a, bitmap);
        }
    }

    /** setOnCameraMoveStartedListener. */
    public void l(final b_2 listener) {
        map.setOnCameraMoveStartedListener(listener::a);
    }

    /** setOnCameraIdleListener. */
    public void k(final a_2 listener) {
        map.setOnCameraIdleListener(listener::a);
    }
}
