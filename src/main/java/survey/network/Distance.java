/*
 * Distance observation between two points. It keeps a measured value and a per-observation
 * distance setting, and -1 marks that setting as unset. When the setting is unset, getDistance
 * returns the adjuster's default distance variance parameter.
 */
package survey.network;

import java.util.Locale;

import text.StringFormat;

public class Distance extends Observation {

    protected double value;
    protected double distance;

    protected Point2 fromPoint;
    protected Point2 toPoint;

    public Distance(NetworkAdjuster adjustment) {
        super(adjustment);
        value = 0.0;
        // -1 means unset; getDistance falls back for any value at or below 0.
        distance = -1.0;
        fromPoint = null;
        toPoint = null;
    }

    @Override
    public ObservationType getType() {
        return ObservationType.LSNA_EID_DISTANCE;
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
     * The fallback goes through the weak reference to the adjuster, which must still be reachable.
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

    /**
     * Returns false for a negative input and leaves the field unchanged. It accepts 0, which
     * getDistance still treats as unset and replaces with the adjuster default.
     */
    public boolean setDistance(double distance) {
        if (distance < 0)
            return false;

        this.distance = distance;
        return true;
    }
}
