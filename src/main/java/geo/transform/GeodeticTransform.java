/*
 * Chains a geoid height step and a projection step, with the direction chosen once by mode. In
 * mode 1, InverseProjection runs first and then a GeoidHeightModel that adds the interpolated
 * geoid value. In mode 0, a GeoidHeightModel that subtracts that value runs first and then a
 * ForwardProjection. transform returns 0 on success and -1 if either stage fails.
 */
package geo.transform;

public final class GeodeticTransform
{
    private double easting;

    private double northing;

    private double height;

    /**
     * transform casts firstStage and secondStage according to this value, so it decides which
     * stage objects each branch expects.
     */
    public final int mode;

    private GridFileAccess source;

    private Object firstStage;

    private Object secondStage;

    public GeodeticTransform(GridFileAccess source, int mode)
    {
        this.mode = mode;

        switch (mode)
        {
            case 1:
                this.source = source;
                firstStage = new InverseProjection(source);
                secondStage = new GeoidHeightModel(source, 1);
                break;

            default:
                this.source = source;
                firstStage = new GeoidHeightModel(source, 0);
                secondStage = new ForwardProjection(source);
                break;
        }
    }

    public int transform(double latitude, double longitude, double ellipsoidHeight, int projCode)
    {
        switch (mode)
        {
            default:

                if (((InverseProjection)firstStage).toGeodetic(latitude, longitude, projCode) == 0)
                {
                    // In this branch easting takes the latitude and northing the longitude in
                    // degrees, and both feed the geoid lookup.
                    this.easting = ((InverseProjection)firstStage).getLatitude();
                    this.northing = ((InverseProjection)firstStage).getLongitude();
                    if (((GeoidHeightModel)secondStage).applyGeoid(this.easting, this.northing, ellipsoidHeight) == 0)
                    {
                        this.height = ((GeoidHeightModel)secondStage).getHeight();
                        return 0;
                    } else return -1;
                } else return -1;

            case 0:

                if (((GeoidHeightModel)firstStage).applyGeoid(latitude, longitude, ellipsoidHeight) == 0)
                {
                    // Height is set before the projection runs, so if the projection fails, height
                    // is already updated while easting and northing keep their earlier values.
                    this.height = ((GeoidHeightModel)firstStage).getGeoidHeight();
                    // A new ForwardProjection is built on each call with the stored source.
                    ForwardProjection tm = new ForwardProjection(source);

                    if (tm.toGrid(latitude, longitude, projCode) == 0)
                    {
                        this.easting = tm.getEasting();
                        this.northing = tm.getNorthing();
                        return 0;
                    } else return -1;
                } else return -1;

        }
    }

    public double getEasting()
    {
        return this.easting;
    }

    public double getNorthing()
    {
        return this.northing;
    }

    public double getHeight()
    {
        return this.height;
    }

    public double getElevation()
    {
        return this.height;
    }

    public double getNorthingValue()
    {
        return this.northing;
    }

    public double getEastingValue()
    {
        return this.easting;
    }
}
