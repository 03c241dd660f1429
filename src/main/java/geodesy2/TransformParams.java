/*
 * Groups a projection type with source and target model slots for coordinate conversions; a new
 * instance starts with rs_proj_NotValid and empty Reference and Endpoint objects.
 */
package geodesy2;

import app.files.Point3D;
import com.bratania.stxrefsys.ProjectionType;

/**
 * Class holds transformation parameters, including too the source and destination systems
 */
public class TransformParams {
    public ProjectionType system;
    public Reference source;
    public Endpoint target;

    public TransformParams() {
        system = ProjectionType.rs_proj_NotValid;
        source = new Reference();
        target = new Endpoint();
    }

    /**
     * This is an inner, non-static class, so each instance belongs to one TransformParams.
     */
    public class Reference {
        public ProjectionModel model;
    }

    public class Endpoint {
        public ProjectionModel model;
        public Point3D coordinate;
        public ProjectionModel resultModel;
    }
}
