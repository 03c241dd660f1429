/*
 * Routes a three-value coordinate through one of two GeodeticTransform pipelines built over the
 * same grid source, with the pipeline and projection code chosen from the zone. Cases 1 and 3 use
 * the mode 0 pipeline with codes 70 and 30, and cases 2 and 4 use the mode 1 pipeline with the
 * same codes. The output array is filled only when the chosen transform returns 0.
 */
package geo.transform;

import unnamed.AntennaCodes;

public final class CoordinateConverter
{
    private final GeodeticTransform primary;

    private final GeodeticTransform secondary;

    public CoordinateConverter(GridFileAccess source)
    {
        primary = new GeodeticTransform(source, 0);
        secondary = new GeodeticTransform(source, 1);
    }

    public boolean convert(int zone, double input[], double output[])
    {
        // Both arrays must hold exactly three values; any other input returns false and leaves
        // output untouched.
        if (input == null || output == null || input.length != 3 || output.length != 3)
            return false;

        // Any zone that toIndex maps to a value other than 1–4 returns false.
        switch (AntennaCodes.toIndex(zone))
        {
            default:
                return false;

            case 1:
                if (primary.transform(input[0], input[1], input[2], 70) == 0)
                {
                    output[0] = primary.getEasting();
                    output[1] = primary.getNorthing();
                    output[2] = primary.getElevation();
                } else return false;
                break;

            case 2:
                // The mode 1 pipeline stores latitude in its easting field and longitude in its
                // northing field, so output[0] and output[1] receive latitude and longitude here.
                if (secondary.transform(input[0], input[1], input[2], 70) == 0)
                {
                    output[0] = secondary.getEastingValue();
                    output[1] = secondary.getNorthingValue();
                    output[2] = secondary.getHeight();
                } else return false;
                break;

            case 3:
                if (primary.transform(input[0], input[1], input[2], 30) == 0)
                {
                    output[0] = primary.getEasting();
                    output[1] = primary.getNorthing();
                    output[2] = primary.getElevation();
                } else return false;
                break;

            case 4:
                if (secondary.transform(input[0], input[1], input[2], 30) == 0)
                {
                    output[0] = secondary.getEastingValue();
                    output[1] = secondary.getNorthingValue();
                    output[2] = secondary.getHeight();
                } else return false;
                break;
        }
        return true;
    }
}
