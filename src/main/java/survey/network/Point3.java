package survey.network;

import app.files.Point3D;
import serialization.Persist;
import serialization.SerialName;

/**
 * XY and Z each carry their own valid, fixed and constraint flags. After a set call, fixed and
 * constraint are never both true.
 */
public class Point3
{
    /**
     * The SerialName strings are the stored keys, so the fields can be renamed without touching
     * them.
     */
    @Persist @SerialName("flgXYValid")         public boolean xyValid;
    @Persist @SerialName("flgZValid")          public boolean zValid;
    @Persist @SerialName("flgXYFixed")         public boolean xyFixed;
    @Persist @SerialName("flgZFixed")          public boolean zFixed;
    @Persist @SerialName("flgXYConstraint")    public boolean xyConstraint;
    @Persist @SerialName("flgZConstraint")     public boolean zConstraint;

    @Persist @SerialName("Coords") public Point3D coords = new Point3D();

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
        // A NaN in either coordinate invalidates the pair: both coords go to 0.0 and both flags
        // clear, whatever t is.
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
            // A ConstraintType other than ctFixed or ctConstraint leaves the point free.
            xyFixed = (t == ConstraintType.ctFixed);
            xyConstraint = (t == ConstraintType.ctConstraint);
        }
    }

    public void setZ(double z, ConstraintType t)
    {
        // Same rule as setXY: NaN zeroes the height and clears its flags.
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
            zFixed = (t == ConstraintType.ctFixed);
            zConstraint = (t == ConstraintType.ctConstraint);
        }
    }

}
