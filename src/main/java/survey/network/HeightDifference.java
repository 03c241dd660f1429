/*
 * Height-difference observation between two points. It keeps a measured value and a
 * per-observation setting that starts at -1. When the setting is at or below 0, getHeightDiff
 * returns the adjuster's default height-difference variance parameter instead.
 */
package survey.network;

import java.util.Locale;

import text.StringFormat;

public class HeightDifference extends Observation {

    protected double value;
    protected double heightDiff;

    protected Point2 fromPoint;
    protected Point2 toPoint;

    public HeightDifference(NetworkAdjuster adjustment) {
        super(adjustment);
        this.value = 0.0;
        // -1 marks the setting as unset until setHeightDiff stores a non-negative value.
        this.heightDiff = -1.0;
        fromPoint = null;
        toPoint = null;
    }

    @Override
    public ObservationType getType() {
        return ObservationType.LSNA_EID_HEIGHTDIFF;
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

    public double getValue() {
        return value;
    }

    /**
     * Reading the default needs the adjuster behind the weak reference to still be reachable.
     */
    public double getHeightDiff() {
        if (heightDiff <= 0.0) {
            return adjustment.get().getParameterValue(ParameterId.fpDefaultHeightDiffVar);
        }
        return this.heightDiff;
    }

    /**
     * Rejects negatives with false. Zero is accepted but still reads back as the adjuster default,
     * because the getter's check is at or below 0.
     */
    public boolean setHeightDiff(double heightDiff) {
        if (heightDiff < 0.0)
            return false;
        this.heightDiff = heightDiff;
        return true;
    }
}
