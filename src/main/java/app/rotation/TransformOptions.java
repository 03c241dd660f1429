package app.rotation;

import app.files.Point2D;

/**
 * Holder for transformation options
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class TransformOptions implements Cloneable {

    /**
     * If using points pointsPair, contains their pair
     */
    public static final class PointPair {
        /**
         * Both points start as null until a caller fills them.
         */
        public Point2D first = null;
        public Point2D second = null;
    }

    /**
     * Threshold option
     */
    public static final class Threshold {
        public double value = 0.0;
    }

    /**
     * Options value: a PointPair or a Threshold
     */
    public Object options;

    /**
     * Label
     */
    public String label;

    /**
     * Extra object, actually implementation specific
     */
    public Object extra;

    /**
     * Generic index, actually implementation specific
     */
    public int index;

    /**
     * Transformation scale
     */
    public double scale;

    /**
     * @param points_pair if true this options contains a point pair
     */
    public TransformOptions(boolean points_pair) {
        // The runtime type of options depends on this flag. Readers must cast to PointPair when it
        // was true and to Threshold when it was false; the other cast throws ClassCastException.
        if (points_pair) this.options = new PointPair();
        else this.options = new Threshold();
        label = "";
        extra = null;
        // The defaults are an empty label (not null), no extra object, index -1 and scale 1.0.
        index = -1;
        scale = 1.0;
    }
}
