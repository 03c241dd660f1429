/*
 * Holds five plane projection parameters plus a type code, defaulting to type 2 with unit scale
 * and no offset, rotation or shear.
 */
package geodesy2;

public class ProjectionParams5 implements Cloneable {
    public int type;
    public double originX;
    public double originY;
    public double rotation;
    public double shear;
    public double scale;

    public ProjectionParams5() {
        type = 2;
        originX = 0.0;
        originY = 0.0;
        rotation = 0.0;
        shear = 0.0;
        scale = 1.0;
    }

    /**
     * A plain clone is enough because every field is a primitive.
     */
    public ProjectionParams5 copy() {
        try {
            return (ProjectionParams5) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
