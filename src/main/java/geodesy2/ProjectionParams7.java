/*
 * Mutable holder for six map-projection parameters with fixed defaults (scale 0.9996, zone width
 * 6). It offers a field-by-field copy and a loader that takes five values from a
 * ProjectionMath.ForwardPoint.
 */
package geodesy2;

/**
 * This class contains the internal parameters for a known map projection
 * method.
 */
public class ProjectionParams7 implements Cloneable{

    public double originLatitude;
    public double originLongitude;
    public double falseEasting;
    public double falseNorthing;
    public double scaleFactor;
    public double zoneWidth;

    public ProjectionParams7() {
        super();

        this.originLatitude = 0;
        this.originLongitude = 0;
        this.falseEasting = 0;
        this.falseNorthing = 0;
        this.scaleFactor = 0.9996;   // k0
        this.zoneWidth = 6;
    }

    public ProjectionParams7 copy(){
        try {
            // All fields are primitive doubles, so the clone shares no state with this object. The
            // class implements Cloneable, so the catch only wraps the checked exception.
            return (ProjectionParams7)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public ProjectionParams7 loadFrom(ProjectionMath.ForwardPoint params){
        this.originLatitude = params.originLatitude;
        this.originLongitude= params.originLongitude;
        this.falseEasting = params.falseEasting;
        this.falseNorthing = params.falseNorthing;
        this.scaleFactor = params.scaleFactor;
        // The zone width is not read from the source; each load resets it to 6. Returning this
        // lets the call be chained onto a constructor.
        this.zoneWidth = 6d;

        return this;
    }
}
