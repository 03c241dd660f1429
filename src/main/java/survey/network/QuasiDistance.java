/*
 * Quasi-distance observation between two points, holding a measured value, a height and a
 * per-observation distance setting. When that setting is unset (-1 or anything at or below 0),
 * getDistance returns the adjuster's default distance variance parameter, as Distance does.
 */
package survey.network;

import java.util.Locale;

import text.StringFormat;

public class QuasiDistance extends Observation {

    protected double value;
    protected double distance;
    /**
     * Not assigned by the constructor, so it starts at Java's default of 0.0.
     */
    protected double height;

    protected Point2 fromPoint;
    protected Point2 toPoint;

    public QuasiDistance(NetworkAdjuster adjustment) {
        super(adjustment);
        value = 0.0;
        distance = -1.0;
        fromPoint = null;
        toPoint = null;
    }

    @Override
    public ObservationType getType() {
        return ObservationType.LSNA_EID_QUASIDISTANCE;
    }

    @Override
    public String getLabel() {
        return StringFormat.formatWithLocale(Locale.ENGLISH, "%s-%s",
                (fromPoint != null ? fromPoint.getName() : "?"),
                (toPoint != null ? toPoint.getName() : "?")
        );
    }

    @Override
    public int getPointCount() {
        return 1;
    }

    /**
     * Any value at or below 0 means unset; reading the default needs the adjuster behind the weak
     * reference to still be reachable.
     */
    public double getDistance() {
        if (distance <= 0) {
            return adjustment.get().getParameterValue(ParameterId.fpDefaultDistanceVar);
        }
        return distance;
    }

    public double getValue() {
        return value;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Negatives are refused with false; 0 is stored but still reads back as the adjuster default.
     */
    public boolean setDistance(double distance) {
        if (distance < 0)
            return false;

        this.distance = distance;
        return true;
    }
}
