/*
 * Serializable snapshot of one receiver fix, built only through the two static createStoneData
 * factories because both constructors are private. Each factory checks the fix quality first. An
 * invalid fix yields a packet with a zeroed position that keeps the device name and address, plus
 * the fix codes on the GEINS path. A valid fix copies the values through. GpsClient uses the
 * 24-argument factory for both GGA/GST and GEINS data; the 11-argument factory applies a vertical
 * correction to a single altitude. No field changes after construction, since there are only
 * getters.
 */
package com.welrelio.stonexbluetooth.client;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class GpsData implements Serializable {
    private double latitude;
    private double longitude;
    private double altitudeorto;
    private double altitudeelli;
    private double latLonError;
    private double altError;
    private int fixQuality;
    private String name;
    private String addressMAC;
    private double zCorrection;
    private int hour;
    private int min;
    private int sec;
    /**
     * True only when the 11-argument factory received a nonzero correction; the 24-argument
     * factory always stores false.
     */
    private boolean isApplyZCorrection;

    private double errLatitudeGEINS;
    private double errLongitudeGEINS;
    private double errAltitudeGEINS;
    private double pitch;
    private double roll;
    private double yaw;
    private double errPitch;
    private double errRoll;
    private double errYaw;
    private int fixQualityGeins;
    private double l1mm;
    private boolean isGeinsUsed;

    /**
     * Assigns every field from its argument, with fixGNSS stored as fixQuality.
     */
    @Keep
    private GpsData(int hour, int min, int sec, String name, String addressMAC, double latitude, double longitude, double altitudeelli, double altitudeorto,
                    double latLonError, double altError, int fixGNSS, int fixQualityGeins, double zCorrection, boolean isApplyZCorrection,
                    double errLatitudeGEINS, double errLongitudeGEINS, double errAltitudeGEINS, double pitch, double roll, double yaw, double errPitch, double errRoll,
                    double errYaw, double l1mm, boolean isGeinsUsed) {
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.name = name;
        this.addressMAC = addressMAC;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitudeorto = altitudeorto;
        this.altitudeelli = altitudeelli;
        this.latLonError = latLonError;
        this.altError = altError;
        this.zCorrection = zCorrection;
        this.fixQuality = fixGNSS;
        this.fixQualityGeins = fixQualityGeins;
        this.isApplyZCorrection = isApplyZCorrection;
        this.errLatitudeGEINS = errLatitudeGEINS;
        this.errLongitudeGEINS = errLongitudeGEINS;
        this.errAltitudeGEINS = errAltitudeGEINS;
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.errPitch = errPitch;
        this.errRoll = errRoll;
        this.errYaw = errYaw;
        this.l1mm = l1mm;
        this.isGeinsUsed = isGeinsUsed;
    }

    /**
     * With GEINS data, a GEINS fix code above 2 or a GNSS fix of 0 gives a zeroed packet; without
     * GEINS data, only a GNSS fix of 0 does. Example: fixGNSS 4, fixQualityGeins 3 and isGeinsUsed
     * true give position, altitudes and attitude all 0. device must be non-null because its name
     * and address are read on every path.
     */
    @Keep
    public static GpsData createStoneData(int hour, int min, int sec, BluetoothDevice device, double latitude, double longitude, double altitudeelli, double altitudeorto, double latLonError, double altError, int fixGNSS, int fixQualityGeins, double zCorrection, double errLatitudeGEINS, double errLongitudeGEINS, double errAltitudeGEINS, double pitch, double roll, double yaw, double errPitch, double errRoll, double errYaw, double l1mm, boolean isGeinsUsed) {
        if (isGeinsUsed) {
            if (fixQualityGeins > 2 || fixGNSS == 0) {
                // Every field except the name, address, both fix codes and the GEINS usage flag is
                // zero here, the GEINS fields included.
                return new GpsData(0, 0, 0, device.getName(), device.getAddress(),
                        0, 0, 0, 0, 0, 0, fixGNSS, fixQualityGeins, 0, false,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, isGeinsUsed);
            }
        } else {
            if (fixGNSS == 0) {
                // This path uses the short constructor, so its GEINS fields are -1 rather than 0
                // and fixQualityGeins is 0.
                return new GpsData(0, 0, 0, device.getName(), device.getAddress(),
                        0, 0, 0, 0, 0, 0, 0, false);
            }
        }

        // The latLonError, altError and zCorrection arguments are not copied: the constructor
        // receives 0 for each and false for isApplyZCorrection, so packets from this factory
        // report zero horizontal and vertical error.
        return new GpsData(hour, min, sec, device.getName(), device.getAddress(), latitude, longitude, altitudeelli, altitudeorto,
                0, 0, fixGNSS, fixQualityGeins, 0, false,
                errLatitudeGEINS, errLongitudeGEINS, errAltitudeGEINS, pitch, roll, yaw, errPitch, errRoll, errYaw, l1mm, isGeinsUsed);
    }

    /**
     * altitudeelli keeps its default of 0.0. Every GEINS field is set to -1, fixQualityGeins to 0
     * and isGeinsUsed to false.
     */
    @Keep
    private GpsData(int hour, int min, int sec, String name, String addressMAC, double latitude, double longitude,
                    double altitudeorto, double latLonError, double altError, int fixQuality, double zCorrection, boolean isApplyZCorrection) {
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.name = name;
        this.addressMAC = addressMAC;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitudeorto = altitudeorto;
        this.latLonError = latLonError;
        this.altError = altError;
        this.zCorrection = zCorrection;
        this.fixQuality = fixQuality;
        this.isApplyZCorrection = isApplyZCorrection;
        this.errLatitudeGEINS = -1;
        this.errLongitudeGEINS = -1;
        this.errAltitudeGEINS = -1;
        this.pitch = -1;
        this.roll = -1;
        this.yaw = -1;
        this.errPitch = -1;
        this.errRoll = -1;
        this.errYaw = -1;
        this.l1mm = -1;
        this.fixQualityGeins = 0;
        isGeinsUsed = false;
    }

    @Keep
    public static GpsData createStoneData(int hour, int min, int sec, BluetoothDevice device, double latitude, double longitude, double altitude, double latLonError,
                                          double altError, int fixQuality, double zCorrection) {
        // A fix quality of 0 gives a packet with zero time, position and errors.
        if (fixQuality == 0) {
            return new GpsData(0, 0, 0, device.getName(), device.getAddress(),
                    0, 0, 0, 0, 0, 0, 0, false);
        } else {
            // Stores the input altitude minus zCorrection, and the flag records whether a
            // correction was applied. Example: altitude 125.40 with zCorrection 1.80 stores 123.60
            // and true; zCorrection 0 stores 125.40 and false.
            return new GpsData(hour, min, sec, device.getName(), device.getAddress(), latitude, longitude, altitude - zCorrection, latLonError, altError, fixQuality, zCorrection, zCorrection != 0);
        }
    }

    @Keep
    public String getAddressMAC() {
        return addressMAC;
    }

    @Keep
    public double getAltError() {
        return altError;
    }

    /**
     * Returns the orthometric field, which the 11-argument factory has already reduced by
     * zCorrection.
     */
    @Keep
    public double getAltitude() {
        return altitudeorto;
    }

    @Keep
    public double getAltitudeElli() {
        return altitudeelli;
    }

    @Keep
    public double getErrAltitudeGEINS() {
        return errAltitudeGEINS;
    }

    @Keep
    public double getErrLatitudeGEINS() {
        return errLatitudeGEINS;
    }

    @Keep
    public double getErrLongitudeGEINS() {
        return errLongitudeGEINS;
    }

    @Keep
    public double getErrPitch() {
        return errPitch;
    }

    @Keep
    public double getErrRoll() {
        return errRoll;
    }

    @Keep
    public double getErrYaw() {
        return errYaw;
    }

    @Keep
    public int getFixQuality() {
        return fixQuality;
    }

    @Keep
    public int getFixQualityGeins() {
        return fixQualityGeins;
    }

    /**
     * True for packets built on the GEINS path of the 24-argument factory.
     */
    @Keep
    public boolean getGeinsUsage() {
        return isGeinsUsed;
    }

    @Keep
    public int getHour() {
        return hour;
    }

    @Keep
    public double getL1mm() {
        return l1mm;
    }

    @Keep
    public double getLatLonError() {
        return latLonError;
    }

    @Keep
    public double getLatitude() {
        return this.latitude;
    }

    @Keep
    public double getLongitude() {
        return this.longitude;
    }

    @Keep
    public int getMin() {
        return min;
    }

    @Keep
    public String getName() {
        return name;
    }

    @Keep
    public double getPitch() {
        return pitch;
    }

    @Keep
    public double getRoll() {
        return roll;
    }

    @Keep
    public int getSec() {
        return sec;
    }

    @Keep
    public double getYaw() {
        return yaw;
    }

    @Keep
    public double getzCorrection() {
        return zCorrection;
    }

    @Keep
    public boolean isApplyZCorrection() {
        return isApplyZCorrection;
    }
}
