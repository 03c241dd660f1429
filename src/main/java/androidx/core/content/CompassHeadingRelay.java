package androidx.core.content;

import app.map.overlay.ScreenMapConverter;

import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.compass.SimpleCompass;

/**
 * Hands a new compass heading (degrees) to the screens that show it: the draw panel, which turns
 * its map when it follows the compass, and the compass dial. Either may be null (a compass
 * fragment has no panel). The projection is the panel's scene; the panel reaches it itself.
 */
public final class CompassHeadingRelay {

    private CompassHeadingRelay() {
    }

    public static void showHeading(double heading, DrawPanelViewBase panel, ScreenMapConverter projection, SimpleCompass compass) {
        if (panel != null) {
            panel.onHeadingChanged(heading);
        }
        if (compass != null) {
            compass.setHeading(heading);
        }
    }
}
