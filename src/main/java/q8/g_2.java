package q8;

import com.google.android.gms.maps.UiSettings;

/** The map's UI settings under their minified name. */
public class g_2 {
    private final UiSettings settings;

    public g_2(UiSettings settings) {
        this.settings = settings;
    }

    /** setAllGesturesEnabled. */
    public void a(boolean enabled) {
        settings.setAllGesturesEnabled(enabled);
    }

    /** setZoomControlsEnabled. */
    public void b(boolean enabled) {
        settings.setZoomControlsEnabled(enabled);
    }
}
