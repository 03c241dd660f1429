/*
 * Three-coordinate point whose constructors just forward to the superclass constructors.
 */
package app.model2;

public class Point3D extends CircleGeometry {

    public Point3D() {
    
        super();
    }
    
    public Point3D(double x, double y, double z) {

        super(x, y, z);
    }
}
