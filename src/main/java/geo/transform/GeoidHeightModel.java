/*
 * Converts a height by a geoid value that is bicubically interpolated from one grid file at the
 * given point. Mode 0 subtracts the interpolated value from the input height and any other mode
 * adds it. applyGeoid returns 0 on success and -1 when the grid lookup fails, in which case height
 * keeps its earlier value.
 */
package geo.transform;

public final class GeoidHeightModel
{
    public final int mode;

    private GridFileAccess source;

    private double height;

    public GeoidHeightModel(GridFileAccess source, int mode)
    {
        this.mode = mode;

        switch (mode)
        {
            case 1:
                this.source = source;
                break;

            default:
                this.source = source;
                break;
        }
    }

    public int applyGeoid(double latitude, double longitude, double ellipsoidHeight)
    {
        switch (mode)
        {
            default:
                // Latitude is passed first, so the interpolator uses longitude as its x coordinate
                // and latitude as y.
                GridFileInterpolator gridInterpolator = new GridFileInterpolator(latitude, longitude, source, "EGG97_QGRJ.GRD");
                int result_code = gridInterpolator.load();
                if (result_code != 0) return -1;
                else { this.height = ellipsoidHeight + gridInterpolator.getResult(); return 0;}

            // With ellipsoidHeight 100 and an interpolated value of 40, mode 0 gives 60 and the
            // other branch gives 140.
            case 0:
                GridFileInterpolator gridInterpolator2 = new GridFileInterpolator(latitude, longitude, source, "EGG97_QGRJ.GRD");
                int result_code2 = gridInterpolator2.load();
                if (result_code2 != 0) return -1;
                else { this.height = ellipsoidHeight - gridInterpolator2.getResult(); return 0;}
        }
    }

    public double getHeight()
    {
        return this.height;
    }

    public double getGeoidHeight()
    {
        return this.height;
    }
}
