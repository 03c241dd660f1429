package app.gnss.cube;

/**
 * Instances of this class hold the current position information.
 */
public class PositionInfo {

    public long timestamp;
    public FixType fixType; // Current GNSS Fix Type
    public int satellitesInUse;
    public float latitude;
    public float longitude;
    public float altitude;
    public int age;

    /**
     * The constructor leaves fixType unassigned, so it is null until set.
     */
    public PositionInfo () {
        PhaseMode phaseMode = PhaseMode.AnyPhase;
        timestamp = 0;
        satellitesInUse = 0;
        latitude = 0.0f;
        longitude = 0.0f;
        altitude = 0.0f;
        age = 0;
    }
}
