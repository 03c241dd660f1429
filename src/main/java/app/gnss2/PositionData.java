/*
 * Holds one position solution in protected fields that same-package code, such as
 * GpsParserAdapter.onFinish, writes directly, while other code reads them through the getters.
 * Only the two error values go through setters, which cap them at 99999.
 */
package app.gnss2;

import app.nmea2.TimeOfDay;

public class PositionData {

    public PositionData(){
        // covariance starts as an empty TimeOfDay, so it is non-null right after construction, and
        // datum starts as an empty string.
        this.covariance = new TimeOfDay();
    }

    protected double latitude;
    protected double longitude;
    protected double altitude;

    protected float horizontalError;
    protected float verticalError;
    protected float pdop;
    protected float hdop;
    protected float vdop;

    protected int fixType;

    protected float age;

    protected int year;
    protected int month;
    protected int day;

    protected TimeOfDay covariance;

    protected float velocity;
    protected float speedKmh;
    protected float geoidSeparation;
    protected String datum = "";

    protected float sigmaEast;
    protected float sigmaNorth;

    public float getAge() {
        return age;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getGeoidSeparation() {
        return geoidSeparation;
    }

    public String getDatum() {
        return datum;
    }

    public float getSpeedKmh() {
        return speedKmh;
    }

    public float getHdop() {
        return hdop;
    }

    public float getHorizontalError() {
        return horizontalError;
    }

    public float getSigmaEast() {
        return sigmaEast;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getSigmaNorth() {
        return sigmaNorth;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getPdop() {
        return pdop;
    }

    public int getFixType() {
        return fixType;
    }

    public float getVelocity() {
        return velocity;
    }

    public float getVdop() {
        return vdop;
    }

    public float getVerticalError() {
        return verticalError;
    }


    public void setHorizontalError(float horizontalError) {
        // Values above 99999 are cut to 99999, so 123456.7 is stored as 99999.0; negative values
        // and NaN pass through unchanged.
        this.horizontalError = horizontalError > 99999.0F ?  99999.0F : horizontalError;
    }

    public void setVerticalError(float verticalError) {
        this.verticalError = verticalError > 99999.0F ?  99999.0F : verticalError;
    }



}
