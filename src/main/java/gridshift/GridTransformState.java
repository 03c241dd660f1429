package gridshift;

/** A point handed through an NTv2 grid shift: latitude and longitude in degrees (OperationHost). */
public class GridTransformState {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
