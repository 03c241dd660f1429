/*
 * Backsight horizontal angle between two network points. It holds a measured value, a residual
 * that the report prints as an azimuth correction, and an optional per-observation angle value.
 * When that value is unset, getValue falls back to the adjuster's default horizontal angle
 * variance parameter.
 */
package survey.network;

import java.util.Locale;

import text.StringFormat;

public class BacksightAngle extends Observation {


    protected double value;
    protected double defaultAngle;
    protected double residual;

    protected Point2 fromPoint;
    protected Point2 toPoint;

    public BacksightAngle(NetworkAdjuster adjustment) {
        super(adjustment);
        this.value = 0.0;
        // -1 marks the value as unset; getValue treats any value at or below 0 the same way.
        this.defaultAngle = -1;
        this.residual = 0.0;
        this.fromPoint = null;
        this.toPoint = null;
    }

    @Override
    public ObservationType getType() {
        return ObservationType.LSNA_EID_BACKSIGHTHORZANGLE;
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
        return 2;
    }

    public double getResidual() {
        return residual;
    }

    public double getMeasuredValue() {
        return value;
    }

    /**
     * The fallback reads through the weak reference, so the adjuster must still be reachable when
     * this is called.
     */
    public double getValue() {
        if (defaultAngle <= 0.0) {
            return adjustment.get().getParameterValue(ParameterId.fpDefaultHorzAngleVar);
        }
        return defaultAngle;
    }
}
