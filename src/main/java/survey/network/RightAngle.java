/*
 * Horizontal angle observation at a vertex between a from point and a to point. It holds two angle
 * values chosen by index and two angle settings, first and second. Each setting falls back to the
 * adjuster's default horizontal angle variance parameter while it is unset.
 */
package survey.network;

import java.util.Locale;

import text.StringFormat;

public class RightAngle extends Observation {

    /**
     * Read and written through getAngleAt and setAngleAt, where index 0 selects this field.
     */
    protected double angleAt0;
    protected double angleAt1;
    protected double spare;
    protected double firstAngle;
    protected double secondAngle;

    protected Point2 fromPoint;
    protected Point2 vertexPoint;
    protected Point2 toPoint;

    public RightAngle(NetworkAdjuster adjustment) {
        super(adjustment);
        this.angleAt0 = 0.0;
        this.angleAt1 = 0.0;
        this.spare = 0.0;
        // -1 marks both settings as unset; the getters treat any value at or below 0 as unset.
        firstAngle = -1;
        secondAngle = -1;
        fromPoint = null;
        vertexPoint = null;
        toPoint = null;
    }

    @Override
    public ObservationType getType() {
        return ObservationType.LSNA_EID_HORZRIGHTANGLE;
    }

    @Override
    public String getLabel() {
        return StringFormat.formatWithLocale(Locale.ENGLISH, "%s-%s-%s",
                (fromPoint != null ? fromPoint.getName() : "?"),
                (vertexPoint != null ? vertexPoint.getName() : "?"),
                (toPoint != null ? toPoint.getName() : "?")
        );
    }

    @Override
    public int getPointCount() {
        return 2;
    }

    /**
     * The fallback reads through the weak reference, so the adjuster must still be reachable.
     */
    public double getFirstAngle() {
        if (firstAngle <= 0.0) {
            return adjustment.get().getParameterValue(ParameterId.fpDefaultHorzAngleVar);
        }
        return firstAngle;
    }

    public double getSecondAngle() {
        if (secondAngle <= 0.0) {
            return adjustment.get().getParameterValue(ParameterId.fpDefaultHorzAngleVar);
        }
        return secondAngle;
    }

    /**
     * Only index 0 selects angleAt0; every other index, negative or large, selects angleAt1.
     */
    public double getAngleAt(int index) {
        if (index == 0) {
            return angleAt0;
        }
        return angleAt1;
    }

    public Point2 getFromPoint() {
        return fromPoint;
    }

    public Point2 getToPoint() {
        return toPoint;
    }

    /**
     * Negatives are refused with false. Zero is stored, but getFirstAngle still returns the
     * adjuster default for it.
     */
    public boolean setFirstAngle(double angle) {
        if (angle < 0.0) {
            return false;
        }
        this.firstAngle = angle;
        return true;
    }

    public boolean setSecondAngle(double angle) {
        if (angle < 0.0) {
            return false;
        }
        this.secondAngle = angle;
        return true;
    }

    /**
     * As with getAngleAt, any index other than 0 writes angleAt1.
     */
    public void setAngleAt(int index, double value) {
        if (index == 0) {
            angleAt0 = value;
        } else {
            angleAt1 = value;
        }
    }
}
