package belgium;

import android.content.Context;

/**
 * STAND-IN: the Belgian LB72 grid correction (Lambert 72 northing/easting shift). Its grid file
 * and reader are not part of this program and no served library reads it, so this stand-in holds
 * no grid: every point is outside the grid, the output is the input unchanged and the calls return
 * false (CoordinateSystemManager then reports "outofgrid").
 */
public class Lb72Grid {

    public Lb72Grid(Context context) {
    }

    /** Grid to Lambert 72: input and output are {northing, easting}. */
    public boolean applyGridShift(double[] input, double[] output) {
        output[0] = input[0];
        output[1] = input[1];
        return false;
    }

    /** Lambert 72 back to the grid: input and output are {northing, easting}. */
    public boolean removeGridShift(double[] input, double[] output) {
        output[0] = input[0];
        output[1] = input[1];
        return false;
    }
}
