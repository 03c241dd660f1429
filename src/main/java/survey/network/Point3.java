/*
 * Stores a 3D point with separate valid, fixed and constraint flags for the horizontal XY pair and
 * the Z height, serialized by Gson under the given names. setXY and setZ treat NaN as absent: they
 * zero the coordinates and clear the flags. Otherwise they store the values and derive fixed or
 * constraint from the ConstraintType. reset returns every coordinate to 0.0 and every flag to
 * false.
 */
package survey.network;

import app.files.Point3D;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Point3
{
    @Expose @SerializedName("flgXYValid")         public boolean xyValid;
    @Expose @SerializedName("flgZValid")          public boolean zValid;
    @Expose @SerializedName("flgXYFixed")         public boolean xyFixed;
    @Expose @SerializedName("flgZFixed")          public boolean zFixed;
    @Expose @SerializedName("flgXYConstraint")    public boolean xyConstraint;
    @Expose @SerializedName("flgZConstraint")     public boolean zConstraint;

    @Expose @SerializedName("Coords") public Point3D coords = new Point3D();

    public Point3()
    {
        reset();
    }

    public void reset()
    {
        coords.zCoord = 0.0;
        coords.yCoord = 0.0;
        coords.xCoord = 0.0;

        zValid = false;
        xyValid = false;
        zFixed = false;
        xyFixed = false;
        zConstraint = false;
        xyConstraint = false;
    }

    public void setXY(double x, double y, ConstraintType t)
    {
        // A NaN in either coordinate invalidates both: setXY(1.0, NaN, ctFixed) leaves x and y at
        // 0.0 and xyFixed false.
        xyValid = (!Double.isNaN(x) && !Double.isNaN(y));
        if (!xyValid)
        {
            coords.yCoord = coords.xCoord = 0.0;
            xyConstraint = xyFixed = false;
        }
        else
        {
            coords.xCoord = x;
            coords.yCoord = y;
            // Any other ConstraintType leaves both fixed and constraint false.
            xyFixed = (t == ConstraintType.ctFixed);
            xyConstraint = (t == ConstraintType.ctConstraint);
        }
    }

    public void setZ(double z, ConstraintType t)
    {
        zValid = !Double.isNaN(z);
        if (!zValid)
        {
            zFixed = false;
            zConstraint = false;
            coords.zCoord = 0.0;
        }
        else
        {
            coords.zCoord = z;
            // The Z flags follow the same rule as XY but are set independently of them.
            zFixed = (t == ConstraintType.ctFixed);
            zConstraint = (t == ConstraintType.ctConstraint);
        }
    }

}
