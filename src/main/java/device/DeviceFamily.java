package device;

import android.os.Build;

/**
 * Which handheld the app runs on, told by its model and product names: the S40 and S70
 * controllers and the UT10/UT30 tablets have a built-in serial port (for a receiver or a radio
 * module); the UT tablets come without Google's map services.
 */
public final class DeviceFamily {
    private DeviceFamily() {
    }

    private static boolean startsWith(String prefix) {
        String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase();
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT.toUpperCase();
        return model.startsWith(prefix) || product.startsWith(prefix);
    }

    public static boolean isS40() {
        return startsWith("S40");
    }

    public static boolean isS40Family() {
        return isS40();
    }

    public static boolean isS40Variant() {
        return isS40();
    }

    public static boolean isS70() {
        return startsWith("S70");
    }

    public static boolean isS70Family() {
        return isS70();
    }

    public static boolean isBrataniaS70G() {
        return startsWith("S70G");
    }

    public static boolean isUT30() {
        return startsWith("UT30");
    }

    public static boolean isUt30() {
        return isUT30();
    }

    public static boolean isBrataniaUT30() {
        return isUT30();
    }

    public static boolean isUt30Family() {
        return isUT30() || startsWith("UT10");
    }

    public static boolean hasComPort() {
        return isS40Family() || isS70Family() || isUt30Family();
    }

    public static boolean supportsRadioStation() {
        return hasComPort();
    }

    public static boolean isGoogleMapsUnavailable() {
        return isUt30Family();
    }

    public static boolean isGoogleMapsRestricted() {
        return isGoogleMapsUnavailable();
    }

    public static boolean hidesGoogleEarth() {
        return isGoogleMapsUnavailable();
    }
}
