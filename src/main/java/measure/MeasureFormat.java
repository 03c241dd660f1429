package measure;

import com.bratania.base.UnitUtils;

import java.util.Locale;

import text.StringFormat;

/**
 * Texts of total-station readings (angles in radians, distances in metres) in the configured display
 * units. A reading that is NaN is shown as the caller's placeholder text.
 */
public final class MeasureFormat {

    private MeasureFormat() {
    }

    public static String formatAngle(double angleRad, String invalidText) {
        return Double.isNaN(angleRad) ? invalidText : UnitUtils.formatAngle(angleRad, -1);
    }

    public static String formatDistance(double meters, String invalidText) {
        return Double.isNaN(meters) ? invalidText : UnitUtils.formatLength(meters);
    }

    /** Grade in percent of a sight with the zenith angle va: 0 at the horizon, 100 at 45 degrees up. */
    public static double toSlope(double va) {
        double slope = 100.0 / Math.tan(va);
        return Double.isInfinite(slope) ? Double.NaN : slope;
    }

    public static String formatSlope(double slopePercent, String invalidText, boolean withPercentSign) {
        if (Double.isNaN(slopePercent)) {
            return invalidText;
        }
        return StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", slopePercent) + (withPercentSign ? "%" : "");
    }
}
