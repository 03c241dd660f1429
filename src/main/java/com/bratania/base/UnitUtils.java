/*
 * Static helpers for converting, parsing and formatting the survey values shown on screen. Lengths
 * pass between meters and the display length unit, which is read from UnitsConfig on every call,
 * so a settings change takes effect at once. Angles are held in radians; parsing and formatting
 * pick the unit by the ordinal of the configured general or total station angle unit, falling back
 * to a given default or an empty string. The rest are geometry helpers and byte and number
 * conversions; formatBuffer and converter are the only shared state.
 */
package com.bratania.base;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatEditText;

import com.bratania.cube.v5.R;

import angle.AngleConverter;
import angle.AngleUnit;
import angle.LengthUnit;
import angle.UnitConverter;
import app.coord.PooledBlhCoord;
import ellipsoid.CoordinateConverter;
import app.files.GeoMath;
import app.files.IncrementingName;
import math.GeodeticMath;
import app.gnss2.GnssTime;
import measure.DistanceConverter;
import util.NumberParser;
import app.settings.UnitsConfig;
import text.StringFormat;

import java.util.Locale;

public class UnitUtils {
    private static DistanceConverter converter;
    /**
     * Shared and mutable; in this class it is used only inside formatThreadSafe, under its lock.
     */
    private static final IncrementingName formatBuffer = new IncrementingName();

    public static double parseDouble(String str) {
        return NumberParser.parseDouble(str, 0);
    }

    public static double parseDoubleOr(String str, double defaultValue) {
        return NumberParser.parseDouble(str, defaultValue);
    }

    public static int parseInt(String str) {
        return NumberParser.parseInt(str, 0);
    }

    /**
     * Trims the text and parses it as a decimal int. A null or empty text, a parse failure, or a
     * value outside the inclusive range min..max yields defaultValue. Example with min 1 and max
     * 10: " 7 " gives 7, while "12" and "x" give defaultValue.
     */
    public static int parseEditTextInt(AppCompatEditText editText, int min, int max, int defaultValue) {
        int newVal = defaultValue;
        if (null != editText && null != editText.getText()) {
            String value = editText.getText().toString();
            if (null != value) {
                try {
                    if (!value.trim().isEmpty()) {
                        newVal = Integer.parseInt(value.trim());
                        if (newVal < min || newVal > max) {
                            newVal = defaultValue;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return newVal;
    }

    public static int parseIntOr(String str, int defaultValue) {
        return NumberParser.parseInt(str, defaultValue);
    }

    /**
     * Packs the low 16 bits little-endian, low byte first, and drops any higher bits: 0x12345
     * gives {0x45, 0x23}.
     */
    public static byte[] toBytes16(int value) {
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            int offset = i * 8;
            b[i] = (byte) ((value >>> offset) & 0xFF);
        }
        return b;
    }

    /**
     * Takes the label at index getCode() of the GenAngleUnits array and pads it with a space on
     * each side; a code outside the array shows "?".
     */
    public static void showAngleUnit(GeoBaseActivity activity, int resId) {
        Resources res = activity.getResources();
        String[] angle_units = res.getStringArray(R.array.GenAngleUnits);
        AngleUnit units = UnitsConfig.getInstance().getGenAngles();
        if (units.getCode() >= 0 && units.getCode() < angle_units.length)
            activity.setTextOrButtonText(resId, StringFormat.formatWithLocale(Locale.ENGLISH, " %s ", angle_units[units.getCode()]));
        else
            activity.setTextOrButtonText(resId, "?");
    }

    /**
     * Writes geocentric X, Y and Z for a latitude and longitude in degrees plus a height, each to
     * element 0 of its array. The formulas are X = (N + h) cos(lat) cos(lon), Y = (N + h) cos(lat)
     * sin(lon) and Z = (N (1 - e2) + h) sin(lat), with e2 being eccentricitySquared.
     */
    @Deprecated
    public static void toGeocentric(double lat, double lon, double h, double out_x[], double out_y[], double out_z[]) {
        double rad_lat = lat * Math.PI / 180.0,
                rad_lon = lon * Math.PI / 180.0,
                spd = Math.cos(rad_lat),
                spt = Math.sin(rad_lat),
                metres = CoordinateConverter.Constants.eccentricitySquared;
        // N, from GeodeticMath.primeVerticalRadius; distance3d repeats these steps for each of its
        // points.
        double sn = GeodeticMath.primeVerticalRadius(metres, spt, spt, 1.0, 6378137.0);
        out_x[0] = (sn + h) * spd * Math.cos(rad_lon);
        out_y[0] = (sn + h) * spd * Math.sin(rad_lon);
        out_z[0] = (sn * (1 - metres) + h) * spt;
    }

    /**
     * Intersects the line through points a1 and a2 with the line through b1 and b2, writing the
     * result to element 0 of out_x and out_y. Returns false without writing when a point pair
     * coincides within 1e-6, or when both lines have the same x, or the same y, at each end.
     */
    public static boolean solveIntersection(double a1_bearing_x, double a1_bearing_y,
                                            double a2_bearing_x, double a2_bearing_y,
                                            double b1_bearing_x, double b1_bearing_y,
                                            double b2_bearing_x, double b2_bearing_y,
                                            double out_x[], double out_y[]) {
        if ((Math.abs(a1_bearing_x - a2_bearing_x) < 0.000001 && Math.abs(b1_bearing_x - b2_bearing_x) < 0.000001) ||
                (Math.abs(a1_bearing_x - a2_bearing_x) < 0.000001 && Math.abs(a1_bearing_y - a2_bearing_y) < 0.000001) ||
                (Math.abs(b1_bearing_y - b2_bearing_y) < 0.000001 && Math.abs(b1_bearing_x - b2_bearing_x) < 0.000001) ||
                (Math.abs(a1_bearing_y - a2_bearing_y) < 0.000001 && Math.abs(b1_bearing_y - b2_bearing_y) < 0.000001)) {
            return false;
        }
        // Closed-form y of the crossing, derived from both two-point line equations. Example with
        // a from (0,0) to (2,2) and b from (0,2) to (2,0): the numerator is -8 and the denominator
        // is -8, so y = 1.
        out_y[0] = ((a1_bearing_y - a2_bearing_y) * (b1_bearing_y - b2_bearing_y) * b1_bearing_x +
                ((a1_bearing_x - a2_bearing_x) * (b1_bearing_y - b2_bearing_y) * a1_bearing_y -
                        (a1_bearing_y - a2_bearing_y) * (b1_bearing_y - b2_bearing_y) * a1_bearing_x -
                        (b1_bearing_x - b2_bearing_x) * (a1_bearing_y - a2_bearing_y) * b1_bearing_y)) /
                ((a1_bearing_x - a2_bearing_x) * (b1_bearing_y - b2_bearing_y) - (b1_bearing_x - b2_bearing_x) *
                        (a1_bearing_y - a2_bearing_y));
        // x is taken from whichever line is not horizontal, and the guard above rules out both
        // being horizontal. In the example a is not horizontal, so x = (1 - 0) * (-2) / (-2) + 0 =
        // 1, giving (1, 1).
        if (Math.abs(a1_bearing_y - a2_bearing_y) < 0.000001) {
            out_x[0] = (out_y[0] - b1_bearing_y) * (b1_bearing_x - b2_bearing_x) /
                    (b1_bearing_y - b2_bearing_y) + b1_bearing_x;
        } else {
            out_x[0] = (out_y[0] - a1_bearing_y) * (a1_bearing_x - a2_bearing_x) /
                    (a1_bearing_y - a2_bearing_y) + a1_bearing_x;
        }
        return true;
    }

    /**
     * GeoMath.bearing takes longitude first, so the arguments are reordered; its result is treated
     * as radians and converted to degrees.
     */
    public static double bearingDegrees(double lat1, double lon1, double lat2, double lon2) {
        return Math.toDegrees(GeoMath.bearing(lon1, lat1, lon2, lat2));
    }

    /**
     * Straight-line distance in the plane: (0,0) to (3,4) gives 5.
     */
    public static double planarDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x2 - x1, 2D) + Math.pow(y2 - y1, 2D));
    }

    /**
     * Converts both points to geocentric X, Y and Z as toGeocentric does, then returns the
     * straight distance between them.
     */
    public static double distance3d(double lat1, double lon1, double h1, double lat2, double lon2, double h2) {
        double rad_lat = lat1 * Math.PI / 180.0,
                rad_lon = lon1 * Math.PI / 180.0,
                spd = Math.cos(rad_lat),
                spt = Math.sin(rad_lat),
                metres = CoordinateConverter.Constants.eccentricitySquared;
        double x_t, y_t, z_t, n_t;
        n_t = GeodeticMath.primeVerticalRadius(metres, spt, spt, 1.0, 6378137.0);
        x_t = (n_t + h1) * spd * Math.cos(rad_lon);
        y_t = (n_t + h1) * spd * Math.sin(rad_lon);
        z_t = (n_t * (1 - metres) + h1) * spt;

        // The variables are reused for the second point; n_t now belongs to point 2 and also feeds
        // the z term of the return expression.
        rad_lat = lat2 * Math.PI / 180.0;
        rad_lon = lon2 * Math.PI / 180.0;
        spd = Math.cos(rad_lat);
        spt = Math.sin(rad_lat);
        metres = CoordinateConverter.Constants.eccentricitySquared;
        n_t = GeodeticMath.primeVerticalRadius(metres, spt, spt, 1.0, 6378137.0);
        double x_d = (n_t + h2) * spd * Math.cos(rad_lon);
        double y_d = (n_t + h2) * spd * Math.sin(rad_lon);
        return Math.sqrt(Math.pow(x_t - x_d, 2) +
                Math.pow(y_t - y_d, 2) +
                Math.pow(z_t - (n_t * (1 - metres) + h2) * spt, 2));
    }

    /**
     * With use_src_height set, the target takes the source height, so any height difference is
     * ignored.
     */
    @Deprecated
    public static double geoDistance(PooledBlhCoord src, PooledBlhCoord trg, boolean use_src_height) {
        double trg_height = trg.getAltitude();
        if (use_src_height) {
            trg_height = src.getAltitude();
        }
        return UnitUtils.distance3d(
                src.getLatitude(), src.getLongitude(), src.getAltitude(),
                trg.getLatitude(), trg.getLongitude(), trg_height);
    }

    // for use in functions running on multiple threads
    public static String formatThreadSafe(String format, int decimals) {
        String res;
        // The buffer is static and is set in two steps before toString, so the lock stops another
        // thread from changing it in between.
        synchronized (formatBuffer) {
            formatBuffer.setPrefix(format);
            formatBuffer.setNumber(decimals);
            res = formatBuffer.toString();
        }
        return res;
    }

    /**
     * Scales by densityDpi / 160, the Android density at which one dp is one pixel: 10 dp at 320
     * dpi gives 20 px.
     */
    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Big-endian bytes of the IEEE 754 bit pattern: 1.0, whose bits are 0x3FF0000000000000, gives
     * 3F F0 00 00 00 00 00 00.
     */
    public static byte[] doubleToBytes(double x) {
        byte[] buffer = new byte[8];
        long l = Double.doubleToLongBits(x);
        buffer[0] = (byte) (l >>> 56);
        buffer[1] = (byte) (l >>> 48);
        buffer[2] = (byte) (l >>> 40);
        buffer[3] = (byte) (l >>> 32);
        buffer[4] = (byte) (l >>> 24);
        buffer[5] = (byte) (l >>> 16);
        buffer[6] = (byte) (l >>> 8);
        buffer[7] = (byte) (l >>> 0);
        return buffer;
    }

    /**
     * NaN yields an empty string, and negative decimals fall back to 4. The English locale makes
     * the decimal separator a point: formatValue(3.14159, 2) builds %.2f and returns 3.14.
     */
    public static String formatValue(double value, int decimals) {
        String result = "";
        if (!Double.isNaN(value)) {
            if (decimals < 0) decimals = 4;
            String format = StringFormat.format("%%.%df", decimals);
            result = StringFormat.formatWithLocale(Locale.ENGLISH, format, value);
        }
        return result;
    }

    /**
     * Uses 3 decimals when the display unit is meters and 4 for any other unit.
     */
    public static String formatLength(double value) {
        return formatLengthDigits(value, UnitsConfig.getInstance().getLength() == LengthUnit.Meter ? 3 : 4);
    }

    /**
     * value must be in meters because it is converted first; here negative decimals fall back to
     * 3, not 4.
     */
    public static String formatLengthDigits(double value, int decimals) {
        String result = "";
        double val = toDisplayLength(value);
        if (!Double.isNaN(val)) {
            if (decimals < 0) decimals = 3;
            String format = StringFormat.format("%%.%df", decimals);
            result = StringFormat.formatWithLocale(Locale.ENGLISH, format, val);
        }
        return result;
    }

    /**
     * len is always 3 or 4, as in formatLength. With sign set the pattern gains a plus flag, so
     * 1.5 m shown in meters becomes +1.500.
     */
    public static String formatSigned(double value, boolean sign) {
        int len = UnitsConfig.getInstance().getLength() == LengthUnit.Meter ? 3 : 4;
        String result = "";
        double val = toDisplayLength(value);
        if (!Double.isNaN(val)) {
            String format = StringFormat.format("%%%s.%df",
                    sign ? "+" : "", len >= 0 ? len : 3);
            result = StringFormat.formatWithLocale(Locale.ENGLISH, format, val);
        }
        return result;
    }

    /**
     * Formats a radian angle in the total station unit. Ordinal 5 scales by 3200/pi (6400 per
     * turn) and ordinal 4 by 200/pi (400 per turn). Ordinals 3 and 6 use two degree-minute-second
     * formats, and ordinal 1 prints radians with 7 default decimals. NaN gives an empty string.
     */
    public static String formatAngle(double angleRad, int decimals) {
        String result = "";
        if (!Double.isNaN(angleRad)) {
            // cases are ordinals of the configured total station angle unit
            switch (UnitsConfig.getInstance().getTsAngles().ordinal()) {
                // Ordinals without their own case, including 0 and 2, print decimal degrees: pi/2
                // gives 90.00000.
                default:
                    if (decimals < 0) decimals = 5;
                    result = StringFormat.formatWithLocale(Locale.ENGLISH,
                            StringFormat.formatWithLocale(Locale.ENGLISH, "%%.%df", decimals),
                            (180.0 * angleRad) / Math.PI);
                    break;
                case 5:
                    if (decimals < 0) decimals = 5;
                    result = StringFormat.formatWithLocale(Locale.ENGLISH,
                            StringFormat.formatWithLocale(Locale.ENGLISH, "%%.%df", decimals),
                            (3200.0 * angleRad) / Math.PI);
                    break;
                case 4:
                    if (decimals < 0) decimals = 5;
                    result = StringFormat.formatWithLocale(Locale.ENGLISH,
                            StringFormat.formatWithLocale(Locale.ENGLISH, "%%.%df", decimals),
                            (angleRad * 200.0) / Math.PI);
                    break;
                case 3:
                    result = AngleConverter.formatAngle((180.0 * angleRad) / Math.PI,
                            AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS,
                            decimals >= 0 ? decimals : 5);
                    break;
                case 1:
                    if (decimals < 0) decimals = 7;
                    result = StringFormat.formatWithLocale(Locale.ENGLISH,
                            StringFormat.formatWithLocale(Locale.ENGLISH, "%%.%df", decimals),
                            angleRad);
                    break;
                case 6:
                    result = AngleConverter.formatAngle((180.0 * angleRad) / Math.PI,
                            AngleConverter.AngleFormat.DMS,
                            decimals >= 0 ? decimals : 5);
                    break;
            }
        }
        return result;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; since it delegates to
     * toMeters, it follows later unit changes.
     */
    public static synchronized DistanceConverter getDistanceConverter() {
        if (null == converter)
            converter = new DistanceConverter() {

                @Override
                public double convert(double distance) {
                    return UnitUtils.toMeters(distance);
                }
            };
        return converter;
    }

    /**
     * Converts one configured unit to meters once, then multiplies by value.
     */
    public static double toMeters(double value) {
        return UnitConverter.convert(1.0, UnitsConfig.getInstance().getLength(), LengthUnit.Meter) *
                value;
    }

    /**
     * Expects the date and time separated by one space, with three '-' parts (year, month, day)
     * and three ':' parts (hour, minute, second). Other shapes leave those fields unset, and each
     * part goes to parseInt with 0 as the fallback. tm must not be null.
     */
    public static GnssTime parseDateTime(String tm) {
        GnssTime gnssTime = new GnssTime();
        String date = "";
        String time = "";
        String[] dataTimeStrings = tm.split(" ");
        // Any other number of spaces leaves both strings empty; an empty string splits into one
        // part, so neither block below runs.
        if (dataTimeStrings.length == 2) {
            date = dataTimeStrings[0];
            time = dataTimeStrings[1];
        }
        String[] dateStrings = date.split("-");
        if (dateStrings.length == 3) {
            gnssTime.setYear(parseInt(dateStrings[0]));
            gnssTime.setMonth(parseInt(dateStrings[1]));
            gnssTime.setDay(parseInt(dateStrings[2]));
        }
        String[] timeStrings = time.split(":");
        if (timeStrings.length == 3) {
            gnssTime.setHour(parseInt(timeStrings[0]));
            gnssTime.setMinute(parseInt(timeStrings[1]));
            gnssTime.setSecond(parseInt(timeStrings[2]));
        }
        return gnssTime;
    }

    /**
     * Reads str in the general angle unit and returns radians. Null, empty or unparsable input, or
     * an ordinal with no case here, returns before unchanged. Example: with ordinal 2, "90" gives
     * pi/2, and with ordinal 4, "100" also gives pi/2.
     */
    public static double parseAngleToRadians(String str, double before) {
        double res = before;
        if (str != null && !str.isEmpty()) {
            double resVal;
            // cases are ordinals of the configured general angle unit
            switch (UnitsConfig.getInstance().getGenAngles().ordinal()) {
                // Ordinal 1 keeps the parsed number as radians, unscaled.
                case 1:
                    resVal = Double.NaN;
                    resVal = NumberParser.parseDouble(str, resVal);
                    if (!Double.isNaN(resVal))
                        res = resVal;
                    break;
                case 2:
                    resVal = Double.NaN;
                    resVal = NumberParser.parseDouble(str, resVal);
                    if (Double.isNaN(resVal))
                        break;
                    res = (resVal * Math.PI) / 180.0;
                    break;
                case 4: {
                    resVal = Double.NaN;
                    resVal = NumberParser.parseDouble(str, resVal);
                    if (Double.isNaN(resVal))
                        break;
                    res = (Math.PI * resVal) / 200.0;
                    break;
                }
                case 5:
                    resVal = Double.NaN;
                    resVal = NumberParser.parseDouble(str, resVal);
                    if (Double.isNaN(resVal))
                        break;
                    res = (Math.PI * resVal) / 3200.0;
                    break;
                // Parsed as degrees, minutes and seconds and then scaled from degrees; as the last
                // case it needs no break.
                case 3: {
                    resVal = Double.NaN;
                    resVal = AngleConverter.parseAngleOr(str, AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, resVal);
                    if (Double.isNaN(resVal))
                        break;
                    res = (Math.PI * resVal) / 180.0;
                }
            }
        }
        return res;
    }

    /**
     * The length format methods and toDisplayArea build on this conversion.
     */
    public static double toDisplayLength(double meters) {
        return UnitConverter.convert(meters, LengthUnit.Meter, UnitsConfig.getInstance().getLength());
    }

    /** Converts an area in square meters to the square of the configured display length unit. */
    public static double toDisplayArea(double squareMeters) {
        // Area scales with the square of the length factor: if toDisplayLength(1.0) is 2, then 5
        // square meters gives 5 * 2 * 2 = 20.
        double f = toDisplayLength(1.0);
        return squareMeters * f * f;
    }

    /**
     * Passes Meter and then the configured unit, the order toDisplayLength uses; parseUnitInput
     * passes the reverse order.
     */
    public static double parseMeters(String str) {
        return UnitConverter.parseAndConvert(str, LengthUnit.Meter, UnitsConfig.getInstance().getLength());
    }

    /**
     * Passes the configured unit and then Meter to UnitConverter.convert, the same order toMeters
     * uses.
     */
    public static double fromMeters(double meters) {
        return UnitConverter.convert(meters, UnitsConfig.getInstance().getLength(), LengthUnit.Meter);
    }

    /**
     * A null editable returns defaultValue without parsing.
     */
    public static double readEditableMeters(Editable editable, double defaultValue) {
        if (null == editable)
            return defaultValue;
        return UnitConverter.parseAndConvertWithDefault(editable.toString(),
                UnitsConfig.getInstance().getLength(), LengthUnit.Meter, defaultValue);
    }

    /**
     * editText itself must not be null; a null editable text is parsed as an empty string.
     */
    public static double readEditTextMeters(AppCompatEditText editText, double defaultValue) {
        String editable = "";
        if (null != editText.getEditableText())
            editable = editText.getEditableText().toString();
        return UnitConverter.parseAndConvertWithDefault(editable, UnitsConfig.getInstance().getLength(), LengthUnit.Meter, defaultValue);
    }

    public static double parseUnitInput(String str) {
        return UnitConverter.parseAndConvert(str, UnitsConfig.getInstance().getLength(), LengthUnit.Meter);
    }

    public static double parseUnitInputOr(String str, double defaultValue) {
        return UnitConverter.parseAndConvertWithDefault(str, UnitsConfig.getInstance().getLength(), LengthUnit.Meter, defaultValue);
    }

    /**
     * Works like parseAngleToRadians but is keyed on the total station unit, and it also accepts
     * ordinal 6 as degree-minute-second input. Unmatched ordinals and bad input return
     * defaultValue.
     */
    public static double parseAngleInput(String value, double defaultValue) {
        double result = defaultValue;
        if (value != null && !value.isEmpty()) {
            double parsed;
            // cases are ordinals of the configured total station angle unit
            switch (UnitsConfig.getInstance().getTsAngles().ordinal()) {
                case 1:
                    parsed = NumberParser.parseDouble(value, Double.NaN);
                    if (!Double.isNaN(parsed))
                        result = parsed;
                    break;
                case 2:
                    parsed = NumberParser.parseDouble(value, Double.NaN);
                    if (Double.isNaN(parsed))
                        break;
                    result = (parsed * Math.PI) / 180.0;
                    break;
                case 4:
                    parsed = NumberParser.parseDouble(value, Double.NaN);
                    if (Double.isNaN(parsed))
                        break;
                    result = (Math.PI * parsed) / 200.0;
                    break;
                case 5:
                    parsed = NumberParser.parseDouble(value, Double.NaN);
                    if (Double.isNaN(parsed))
                        break;
                    result = (Math.PI * parsed) / 3200.0;
                    break;
                case 3:
                    parsed = AngleConverter.parseAngleOr(value, AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, Double.NaN);
                    if (Double.isNaN(parsed))
                        break;
                    result = (Math.PI * parsed) / 180.0;
                    break;
                case 6:
                    parsed = AngleConverter.parseAngleOr(value, AngleConverter.AngleFormat.DMS, Double.NaN);
                    if (Double.isNaN(parsed))
                        break;
                    result = (Math.PI * parsed) / 180.0;
                    break;
            }
        }
        return result;
    }

    /** The value rounded to the given number of decimals: roundTo(1.2345, 2) = 1.23. */
    public static double roundTo(double value, int decimals) {
        // Math.round rounds halves up, and negative decimals round to tens or hundreds:
        // roundTo(1250, -2) gives 1300.
        double factor = Math.pow(10.0, decimals);
        return Math.round(value * factor) / factor;
    }
}
