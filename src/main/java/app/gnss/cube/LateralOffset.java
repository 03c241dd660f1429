package app.gnss.cube;

/**
 * TeltanexSignFixer may negate lateral and longitudinal in place; heading is never touched there.
 */
public class LateralOffset {
    public double lateral;
    public double longitudinal;
    public float heading;
}
