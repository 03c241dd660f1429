package app.gnss.cube;

public class SensorState {

    public boolean ready;
    public double firstValue;
    public double secondValue;
    public double thirdValue;
    public int firstCount;
    public int secondCount;
    /** The head layout that the machine reports on the CAN bus (0 dual head, 1 right of machine, 2 front of machine), as GeoEventBaseActivity reads it. */
    public int headLayout;
    /** The machine control status (0 idle, 1 auto positioning, 2 pole planting, 3 levelling, 4 emergency stop), as MainSurveyActivity's CubeSP status icon reads it; nothing decodes it from the bridge yet. */
    public int machineStatus;

    /**
     * This explicitly sets the same false and zero defaults Java already gives these fields.
     */
    public SensorState() {
        ready = false;
        firstValue = 0.0;
        secondValue = 0.0;
        thirdValue = 0.0;
        firstCount = 0;
        secondCount = 0;
    }
}
