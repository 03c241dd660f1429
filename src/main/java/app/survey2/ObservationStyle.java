/*
 * Holds the settings for drawing an observation between two latitude/longitude points: the points,
 * offsets, radii, symbol and tick sizes, plus the colors inherited from SurveyConfig. The
 * constructor creates both points and then calls resetDefaults, and copyFrom takes every field
 * from another ObservationStyle. computeDistance turns a very small separation of the two points
 * into a length, using a flat approximation and a fixed radius.
 */
package app.survey2;

import android.graphics.Color;

import app.files.GeoMath;
import app.files.LatLon;

import java.security.InvalidParameterException;

public class ObservationStyle extends SurveyConfig
{
    public LatLon startPoint;
    public LatLon endPoint;

    public double offsetX;
    public double offsetY;

    // styling
    public double radiusX;
    public double shiftX;
    public double radiusY;
    public double shiftY;
    public double symbolSizeX;
    public double symbolSizeY;
    public double tickSizeX;
    public double tickSizeY;

    public ObservationStyle()
    {
        // Both points must exist before resetDefaults runs, because it calls setNaN on them.
        this.startPoint = new LatLon();
        this.startPoint.setNaN();

        this.endPoint = new LatLon();
        this.endPoint.setNaN();

        this.resetDefaults();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends SurveyConfig> void copyFrom(T config)
    {
        // clone from similar data type and conduct deep copy

        ObservationStyle other = (ObservationStyle) config;

        // The cast comes first. A null config passes it and is reported here as
        // InvalidParameterException, while a config of another type fails at the cast with
        // ClassCastException.
        if (other == null)
            throw new InvalidParameterException(ObservationStyle.class.getName() + " expected");

        // assign base class fields

        this.lineColor = config.lineColor;
        this.arrowColor = config.arrowColor;
        this.textColor = config.textColor;
        this.gridColor = config.gridColor;

        this.shadowColor = config.shadowColor;
        this.fillColor = config.fillColor;
        this.highlightFillColor = config.highlightFillColor;

        // assign data fields (value types)

        this.startPoint.copyFrom(other.startPoint);
        // As with startPoint above, values are copied into this object's own LatLon instances, so
        // the two styles never share point objects.
        this.endPoint.copyFrom(other.endPoint);

        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;

        this.radiusX = other.radiusX;
        this.shiftX = other.shiftX;
        this.radiusY = other.radiusY;
        this.shiftY = other.shiftY;

        this.symbolSizeX = other.symbolSizeX;
        this.symbolSizeY = other.symbolSizeY;
        this.tickSizeX = other.tickSizeX;
        this.tickSizeY = other.tickSizeY;
    }

    @Override
    public void resetDefaults()
    {
        this.lineColor = Color.RED;
        this.arrowColor = Color.RED;
        this.textColor = Color.BLACK;
        this.gridColor = Color.CYAN;
        this.shadowColor = Color.BLACK;

        // Both fill colors use alpha 80 out of 255: semi-transparent red for the fill and
        // semi-transparent green for the highlight.
        this.fillColor = Color.argb(80, 255, 0, 0);
        this.highlightFillColor = Color.argb(80, 0, 255, 0);

        this.startPoint.setNaN();
        this.endPoint.setNaN();

        this.offsetX = 0.0;
        this.offsetY = 0.0;

        this.radiusX = 5.0;
        this.shiftX = 0.0;
        this.radiusY = 5.0;
        this.shiftY = 0.0;

        this.symbolSizeX = 0.1;
        this.symbolSizeY = 0.02;
        this.tickSizeX = 0.02;
        this.tickSizeY = 0.1;
    }

    // calculations

    public boolean computeDistance(double[] sepLength)
    {
        LatLon g1 = this.startPoint;
        LatLon g2 = this.endPoint;

        boolean ok = true;

        // clear result values

        if (sepLength != null)
            sepLength[0] = Double.NaN;

        // sepLength[0] is already NaN here, so it stays NaN when a point is invalid or the points
        // are too far apart. An invalid point still returns true.
        if (g1.isValid() && g2.isValid())
        {
            // only a very short separation is measured; a longer one yields false

            boolean outOfRange = false;

            double dLat = Math.abs(g2.latitude - g1.latitude);
            double dLon = Math.abs(g2.longitude - g1.longitude);

            double lim = GeoMath.secondsToDegrees(0.01);

            if (!(dLat < lim && dLon < lim))
                outOfRange = true;

            if (outOfRange)
                ok = false;
            else if (sepLength != null)
            {
                // The longitude difference is shrunk by the cosine of the mean latitude; at 60
                // degrees the cosine is 0.5, so a dLon of 4e-6 counts as 2e-6 degrees.
                double dLonScaled = dLon * Math.cos(Math.toRadians((g1.latitude + g2.latitude) / 2.0));
                double seg = (dLat * dLat + dLonScaled * dLonScaled);
                // Example at the equator: dLat 3e-6 and dLon 4e-6 degrees give 5e-6 degrees, which is 8.727e-8
                // radians, times 6.377E06, about 0.556.
                sepLength[0] = Math.toRadians(Math.sqrt(seg)) * 6.377E06;
            }
        }

        // The result is false only when the points differ by at least the limit in latitude or
        // longitude. With a null sepLength the range check still runs, but nothing is written.
        return ok;
    }
}
