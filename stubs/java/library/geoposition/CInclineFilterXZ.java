package library.geoposition;

/*
 * Replacement for the vendor tilt library library.geoposition (not available): pole tilt from
 * pitch, roll and heading, and a hard/soft-iron magnetometer calibration from circle fits.
 */
/** The magnetometer circle filter of the XZ plane (InclineCircleFilter). */
public class CInclineFilterXZ extends InclineCircleFilter {
    public CInclineFilterXZ() {
        super(true);
    }
}
