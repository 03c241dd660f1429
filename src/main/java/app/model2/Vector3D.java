package app.model2;

/**
 * A direction in three dimensions (x, y, z), such as an entity's extrusion or ray direction.
 */
public class Vector3D extends Point3D {

    public Vector3D() {
        super();
    }

    public Vector3D(double x, double y, double z) {
        super(x, y, z);
    }
}
