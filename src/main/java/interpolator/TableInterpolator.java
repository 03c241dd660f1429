package interpolator;

import android.view.animation.Interpolator;

import r.ColumnCache;

/**
 * A type of Interpolator defined by an array of float data points.
 *
 */
/* package. */ abstract class TableInterpolator implements Interpolator {


    /**
     * Table of data points, spread evenly over [0..1]; needs at least two entries.
     */
    private final float[] values;
    private final float step;

    /**
     * Create a new interpolator, given the array of data points. The data points
     * will be equally distributed within the range [0..1]
     *
     * @param values an array of points used to determine the values returned by
     *               this interpolator. There must be at least two values in <code>values</code>.
     */
    protected TableInterpolator(float[] values) {
        this.values = values;
        // Spacing between data points. For example, 5 values give a step of 0.25.
        step = 1f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        // Inputs outside (0, 1) return the fixed endpoints 0 and 1, not the first or last table
        // entry.
        if (input >= 1f) {
            return 1f;
        }
        if (input <= 0f) {
            return 0f;
        }
        // Capped at length - 2 so that position + 1 stays in bounds. For example, 5 values and
        // input 0.6 give 2.4, so position 2, quantized 0.5 and weight 0.4.
        int position = Math.min(
                (int) (input * (values.length - 1)), values.length - 2);
        float quantized = position * step;
        float difference = input - quantized;
        float weight = difference / step;
        return ColumnCache.interpolate(values[position + 1], values[position],
                weight, values[position]);
    }
}
