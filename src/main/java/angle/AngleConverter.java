/*
 * Converts angles between text and decimal degrees in the notations listed by AngleFormat.
 * parseAngleForAxis trims the text and decodes it into degrees according to the format. It falls
 * back to the caller's lastValue when nothing usable is found, then limits the result by axis
 * unless the result is within 1.0E-4 of lastValue. parseAngleFromField, parseAngle and
 * parseAngleOr all funnel into parseAngleForAxis with axis code 1. formatAngle splits the absolute
 * angle into degrees, minutes and rounded seconds, carries a rounded-up 60 into the next unit, and
 * lays the parts out per format, marking negatives with a leading minus or a hemisphere letter.
 */
package angle;

import android.text.Editable;

import androidx.appcompat.widget.AppCompatEditText;

import app.files.CodedEnum;

import java.util.Locale;

import unnamed.AntennaCodes;

import app.activity.AppHelper;

public final class AngleConverter {
    /**
     * Returns lastValue for null or blank text and for text the chosen format cannot read;
     * lastValue may itself be NaN, which is what parseAngle passes.
     */
    public static double parseAngleForAxis(int axis, String value, AngleFormat format, double lastValue) {
        double d;
        if (value == null) {
            return lastValue;
        }
        value = value.trim();

        if (value.isEmpty()) {
            return lastValue;
        }

        switch (format)
        {
            // DMS packs minutes and seconds into the fraction as D.MMSS, so "12.3045" means
            // 12°30'45" and becomes 12.5125; a value without a decimal point is kept as the plain
            // parsed number.
            case DMS:
                d = numbers.NumberParser.parseOr(value, Double.NaN);
                if (!Double.isNaN(d)) {
                    String[] c = value.split("\\.");
                    if (c.length >= 2) {
                        // The sign is taken from the parsed number rather than from c[0], because
                        // the integer part of a value such as -0.30 is "-0", which parses to 0.
                        boolean sign = d < 0;

                        int degrees = 0;
                        try {
                            degrees = Math.abs(Integer.parseInt(c[0]));
                        }
                        catch (Exception ex)
                        {

                        }

                        // Padding with "00" lets a short fraction still yield two minute digits:
                        // "12.5" gives c[1] "500" and so 50 minutes. Each empty catch leaves its
                        // part at zero.
                        c[1] += "00";
                        int minutes = 0;
                        try {
                            minutes = Math.abs(Integer.parseInt(c[1].substring(0, 2)));
                        }
                        catch (Exception ex)
                        {

                        }

                        double seconds = 0;
                        try {
                            // Digits after the first two seconds digits become decimals: for
                            // "12.304512", c[1] is "30451200", sec is "45120000" with length 8,
                            // and 45120000 / 10^6 gives 45.12 seconds.
                            String sec = c[1].substring(2)+ "00";
                            seconds = Math.abs(Double.parseDouble(sec) / Math.pow(10, sec.length() - 2));
                        }
                        catch (Exception ex)
                        {

                        }

                        d = degrees + minutes / 60.0 + seconds / 3600.0;
                        d = geo.GeoMath.applySign(sign ? -1 : 1, sign ? -1 : 1, sign ? -1 : 1, d);
                    }
                } else {
                    d = lastValue;
                }
                break;
            case FORMAT_ANGLE_DU_COLONSEP_DMS:
                // A text made only of colons splits into an empty array, which the length check
                // sends to lastValue; missing minute or second parts count as "0", so "-12:30"
                // gives -12.5.
                String[] c = value.split(":");

                if (c.length > 0)
                {
                    String degText = c[0];
                    String minuteText = (c.length > 1 ? c[1] : "0");
                    String secondsText = (c.length > 2 ? c[2] : "0");

                    double degrees = numbers.NumberParser.parseOr(degText, Double.NaN);
                    double minutes = numbers.NumberParser.parseOr(minuteText, Double.NaN);
                    double seconds = numbers.NumberParser.parseOr(secondsText, Double.NaN);

                    if (!Double.isNaN(degrees) && !Double.isNaN(minutes) && !Double.isNaN(seconds)) {
                        d = Math.abs(degrees) + minutes / 60.0 + seconds / 3600.0;
                        // The sign is read from the degree text instead of the parsed value so
                        // that "-0:30" still comes out as -0.5, since a degree value of -0 cannot
                        // be told from 0 by comparison.
                        if (degText.trim().startsWith("-"))
                            d = -d;
                    } else {
                        d = lastValue;
                    }
                } else {
                    d = lastValue;
                }
                break;
            case FORMAT_ANGLE_DU_STANDARD_DMS:
                //xxx°MM'SS" with an optional leading or trailing S, W or O for negative values
                int sign = 1;

                // A hemisphere letter is looked for first at the start and, only if none was found
                // there, at the end; texts of two characters or fewer skip both checks. Setting c0
                // to a space is what lets the trailing check run.
                if (value.length() > 2) {
                    char c0 = value.charAt( 0);
                    if ((c0 == 'O' || c0 == 'S' || c0 == 'W' || c0 == 'o' || c0 == 's' || c0 == 'w')) {
                        sign = -1;
                        value = value.substring(1).trim();
                    }
                    else {
                        c0 = ' ';
                        sign = 1;
                    }

                    if (c0 == ' ') {
                        int cl = value.length();
                        c0 = value.charAt(cl - 1);
                        if ((c0 == 'O' || c0 == 'S' || c0 == 'W' || c0 == 'o' || c0 == 's' || c0 == 'w')) {
                            sign = -1;
                            value = value.substring(0, cl - 1).trim();
                        }
                    }
                }

                // Code point 176 is the degree sign; without one, the whole text is read as
                // degrees with minutes and seconds at zero. Each part has commas turned into dots
                // before parsing.
                int ds = value.indexOf(176);
                String minuteText = "0";
                String secondsText = "0";
                if (ds != -1) {
                    String degText = value.substring(0, ds).replace(',', '.');
                    value = value.substring(ds + 1);
                    int ms = value.indexOf(8242);
                    if (ms == -1) {
                        ms = value.indexOf(39);
                    }
                    if (ms != -1) {
                        minuteText = value.substring(0, ms).replace(',', '.');
                        value = value.substring(ms + 1);

                        value = value.replace("″", "");
                        value = value.replace("\"", "");
                        secondsText = value.replace(',', '.');
                    } else {
                        minuteText = value.replace(',', '.');
                    }
                    // value is set back to the degree text so the minus check below looks only at
                    // the degrees; for example "W 12°30'45"" yields 12.5125 before the -1 from the
                    // W is passed to geo.GeoMath.applySign.
                    value = degText;
                }

                double degrees = numbers.NumberParser.parseOr(value, Double.NaN);
                double minutes = numbers.NumberParser.parseOr(minuteText, Double.NaN);
                double seconds = numbers.NumberParser.parseOr(secondsText, Double.NaN);

                if (!Double.isNaN(degrees) && !Double.isNaN(minutes) && !Double.isNaN(seconds)) {
                    d = Math.abs(degrees) + minutes / 60.0 + seconds / 3600.0;
                    if (value.trim().startsWith("-"))
                        d = -d;
                    if (sign != 1)
                        d = geo.GeoMath.applySign(sign, sign, sign, d);
                } else {
                    d = lastValue;
                }
                break;
            case DEG:
                d = numbers.NumberParser.parseOr(value, lastValue);
                break;
            // Arc-second and radian input are converted to degrees, e.g. "1800" becomes 0.5 and a
            // radian value of pi becomes 180.
            case ARCSECONDS:
                d = numbers.NumberParser.parseOr(value, Double.NaN);
                if (!Double.isNaN(d)) {
                    d /= 3600.0;
                } else {
                    d = lastValue;
                }
                break;
            case RADIANS:
                d = numbers.NumberParser.parseOr(value, Double.NaN);
                if (!Double.isNaN(d)) {
                    d = d * 180.0 / Math.PI;
                } else {
                    d = lastValue;
                }
                break;
            // Formats without their own case, including LATDMS, LONDMS and GRAD, are read as plain
            // numbers, with parseOr supplying lastValue when that fails.
            default:
                d = numbers.NumberParser.parseOr(value, lastValue);
                break;
        }

        if (!Double.isNaN(d)) {
            // A result within 1.0E-4 of a known lastValue is returned without the range step, so
            // an unchanged or barely changed entry comes back exactly as parsed.
            if (!Double.isNaN(lastValue) && !(Math.abs(d - lastValue) > 1.0E-4)) {
                return d;
            }
            // Which case applies depends on AntennaCodes.ordinalOf(axis): case 1 clamps to [-90,
            // 90], case 2 wraps into [-180, 180], and any other result leaves d as it is.
            switch (AntennaCodes.ordinalOf(axis)) {
                case 1:
                    if (d < -90.0) {
                        return -90.0;
                    }

                    if (d > 90.0) {
                        return 90.0;
                    }
                    break;
                case 2:
                    // The remainder keeps the sign of d and lies strictly between -360 and 360, so
                    // one add or subtract of 360 suffices: 370 gives 10, 270 gives -90 and -270
                    // gives 90.
                    d = d % 360.0;
                    if (d < -180.0) {
                        return d + 360.0;
                    }

                    if (d > 180.0) {
                        return d - 360.0;
                    }
                    break;
            }
        }

        return d;
    }

    /**
     * Returns lastValue when the field or its text is null; otherwise parses the field's text
     * exactly like parseAngleOr.
     */
    public static double parseAngleFromField(AppCompatEditText editText, AngleFormat format, double lastValue) {
        if (editText != null) {
            Editable editableText = editText.getText();
            if (editableText == null) {
                return lastValue;
            }

            return parseAngleOr(editableText.toString(), format, lastValue);
        }

        return lastValue;
    }

    /**
     * Uses NaN as the fallback, so unreadable or blank text returns NaN.
     */
    public static double parseAngle(String str, AngleFormat format) {
        return parseAngleOr(str, format, Double.NaN);
    }

    /**
     * Always uses axis code 1, so the range step follows whichever case AntennaCodes.ordinalOf(1)
     * selects.
     */
    public static double parseAngleOr(String str, AngleFormat format, double lastValue) {
        return parseAngleForAxis(1, str, format, lastValue);
    }

    /**
     * precision is the number of decimals for seconds in the DMS-style layouts and for the value
     * itself in degree, arc-second and grad output; radians always get 12 decimals.
     */
    public static String formatAngle(double angle, AngleFormat format, int precision) {
        if (Double.isNaN(angle))
            return "";

        // invalid is true only for angles below -1.0E-9, that is, clearly negative ones; every
        // part below is built from the absolute value, and the sign is restored at the end.
        boolean invalid = angle < 1.0E-9 && Math.abs(angle) > 1.0E-9;

        double degrees = (int) Math.floor(Math.abs(angle));
        double d = Math.abs(angle);

        double minutes = (d - degrees) * 60.0;
        double cminutes = (int) Math.floor(minutes);
        double seconds = (minutes - cminutes) * 60.0;

        double scale = Math.pow(10, precision);
        // Seconds are rounded to precision decimals before the carry check, so 12.99999999 at
        // precision 2 rounds 59.99996 seconds to 60.00, which carries to 60 minutes and then to 13
        // degrees, 0 minutes, 0 seconds.
        seconds = Math.round(seconds * scale) / scale;
        if (Math.abs(seconds - 60.0) < 1.0E-4) {
            cminutes += 1;
            if (Math.abs(cminutes - 60.0) < 1.0E-4) {
                degrees += 1;
                cminutes = 0;
                seconds = 0;
            } else {
                seconds = 0;
            }
        }

        if (Math.abs(seconds - 60.0) < 1.0E-5) {
            cminutes += 1;
            seconds = 0;
        }

        if (Math.abs(cminutes - 60.0) < 1.0E-5) {
            degrees += 1;
            cminutes = 0;
        }

        String firstSym = "\u2032";
        String secondSym = "\u2033";

        String secFormat = "";
        String result;
        // Cases are matched on ordinal, which follows declaration order and equals each constant's
        // declared code, so reordering the enum changes which layout a format gets.
        switch (format.ordinal()) {
            case 0: //"DMS"
                // For precision 2 the seconds pattern becomes "%05.2f", so 45 seconds prints
                // "45.00" and 5.5 prints "05.50"; with precision 0 the width is cut to 2 so whole
                // seconds print as "45", not "045".
                secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d.%d", 3 + precision, precision);
                if (precision == 0)
                    secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d.%d", 2, 0);
                secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%0" + secFormat + "f", seconds);
                secondSym = "";
                // Dropping the dot packs the seconds into the fraction: 12°30'45" at precision 2
                // gives "12.304500", which the DMS parser reads back as 12.5125.
                int cnt = secFormat.length();
                for (int i = 0; i < cnt; i++) {
                    char c = secFormat.charAt(i);

                    if (c != '.')
                        secondSym = text.CharAppender.append(secondSym, c);
                }

                result = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d.%02d%s", (int) degrees, (int) cminutes, secondSym);
                break;

            case 1:
                secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d.%d", 3 + precision, precision);
                secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%0" + secFormat + "f", seconds);

                // For 12.5125 at precision 2 this gives "12:30:45.00".
                result = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d:%02d:%s", (int) degrees, (int) cminutes, secFormat);
                break;

            case 2:
                // The ASCII apostrophe and double quote replace the prime symbols unless
                // AppHelper.isLanguageAuto() returns true.
                if (!AppHelper.isLanguageAuto())
                {
                    firstSym = "'";
                    secondSym = "\"";
                }
                secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d.%d", 3 + precision, precision);

                if (precision == 0)
                    secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d.%d", 2, 0);

                // Degrees are zero-padded to three digits, so 12.5125 at precision 2 gives
                // "012°30′45.00″", with ' and " in place of the primes when the ASCII symbols were
                // chosen.
                secFormat = "%03d" + "%s" + "%02d" + "%s" + "%0" + secFormat + "f%s";

                result = text.StringFormat.formatWithLocale(Locale.ENGLISH, secFormat, (int) degrees, "°", (int) cminutes, firstSym, seconds, secondSym);
                break;

            case 3:
                secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%%.%df", precision);
                // Comparing the printed strings catches exactly the values that round up, e.g. at
                // precision 2, 359.999 prints "360.00" and is replaced by "0.00".
                result = text.StringFormat.formatWithLocale(Locale.ENGLISH, secFormat, Math.abs(angle));

                //A value that rounds up to a full circle is shown as zero
                String retval = text.StringFormat.formatWithLocale(Locale.ENGLISH, secFormat, 360.0);
                if (result.equalsIgnoreCase(retval)) {
                    result = text.StringFormat.formatWithLocale(Locale.ENGLISH, secFormat, 0.0);
                }
                break;

            case 4:
                secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d", precision);
                secFormat = "%." + secFormat + "f";
                // Degrees times 3600, so 0.5 degrees prints as 1800 at precision 0.
                result = text.StringFormat.formatWithLocale(Locale.ENGLISH, secFormat, Math.abs(angle) * 3600.0);
                break;

            case 5:
                // Radian output ignores precision and always shows 12 decimals.
                result = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%.12f", Math.abs(angle) * Math.PI / 180.0);
                break;

            case 6:
            case 7:
                String compass = "";
                // The hemisphere letter carries the sign for these two formats, so no minus is
                // added at the end; -12.5125 as LATDMS at precision 2 gives "S 012°30′45.00″".
                if (format == AngleFormat.LATDMS)
                    compass = invalid ? "S" : "N";
                else
                    compass = invalid ? "W" : "E";

                secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d.%d", 3 + precision, precision);

                if (precision == 0)
                    secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d.%d", 2, 0);

                secFormat = "%s %03d" + "%s" + "%02d" + "%s" + "%0" + secFormat + "f%s";

                result = text.StringFormat.formatWithLocale(Locale.ENGLISH, secFormat, compass, (int) degrees, "°", (int) cminutes, "\u2032", seconds, "\u2033");
                break;

            case 8:
                secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%%.%df", precision);
                // Degrees are scaled by 200/180, so 90 degrees prints as 100 at precision 0.
                result = text.StringFormat.formatWithLocale(Locale.ENGLISH, secFormat, Math.abs(angle) / 180.0 * 200.0);

                //A value that rounds up to a full circle is shown as zero
                String retStr = text.StringFormat.formatWithLocale(Locale.ENGLISH, secFormat, 400.0);
                if (result.equalsIgnoreCase(retStr)) {
                    result = text.StringFormat.formatWithLocale(Locale.ENGLISH, secFormat, 0.0);
                }
                break;

            default:
                // Builds the same packed D.MMSS text as the DMS case.
                secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d.%d", 3 + precision, precision);

                if (precision == 0)
                    secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d.%d", 2, 0);

                secFormat = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%0" + secFormat + "f", seconds);
                secondSym = "";
                int count = secFormat.length();

                for (int i = 0; i < count; i++) {
                    char c = secFormat.charAt(i);

                    if (c != '.')
                        secondSym = text.CharAppender.append(secondSym, c);

                }

                result = text.StringFormat.formatWithLocale(Locale.ENGLISH, "%d.%02d%s", (int) degrees, (int) cminutes, secondSym);
                break;
        }

        // Negative angles in every format except LATDMS and LONDMS get a leading minus on the
        // finished text.
        if (format != AngleFormat.LATDMS && format != AngleFormat.LONDMS && invalid)
            return text.StringFormat.formatWithLocale(Locale.ENGLISH, "-%s", result);

        return result;
    }

    /**
     * Angle notations with integer codes; fromCode maps a stored code back to its constant and
     * returns DMS for any code not listed.
     */
    public enum AngleFormat implements CodedEnum {

        DMS(0),
        FORMAT_ANGLE_DU_COLONSEP_DMS(1),
        FORMAT_ANGLE_DU_STANDARD_DMS(2),
        DEG(3),
        ARCSECONDS(4),
        RADIANS(5),
        LATDMS(6),
        LONDMS(7) ,
        GRAD(8);
        /**
         * Cached because values() returns a fresh array on every call, and fromCode scans it each
         * time.
         */
        private static final AngleFormat[ ] VALUES = AngleFormat.values();
        private final int code;

        AngleFormat(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }

        public static AngleFormat fromCode(int code) {
            for (AngleFormat item : VALUES) {
                if (item.code == code) return item;
            }
            return DMS;
        }
    }
}
