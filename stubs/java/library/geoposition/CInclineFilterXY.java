package library.geoposition;

/*
 * Replacement for the vendor tilt library library.geoposition (not available): pole tilt from
 * pitch, roll and heading, and a hard/soft-iron magnetometer calibration from circle fits.
 */
/** The magnetometer circle filter of the XY plane (InclineCircleFilter). */
public class CInclineFilterXY extends InclineCircleFilter {
    public CInclineFilterXY() {
        super(false);
    }
}
