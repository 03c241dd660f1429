package sensors;

/**
 * The level data the survey screen sends back to the machine in CubeSP teltanex
 * (MainSurveyActivity, on each CAN 404 packet): the turn angle in degrees and, as value, the
 * height difference to the design in metres. CommConnection.encode lays it out as the 404 packet
 * that AzimuthTracker reads (GUESS: the same byte words, height difference in the distance slot).
 */
public class LevelData {
    /** CAN id of the encoder packet this data answers. */
    public static final long CAN_ID = 404L;

    public final double angle;
    public double value = Double.NaN;

    public LevelData(double angleDeg) {
        this.angle = angleDeg;
    }

    /** Words 3-6 as AzimuthTracker decodes them: value in mm, angle as raw / 32768 * 180. */
    public short[] toWords() {
        int mm = (int) Math.round(value * 1000.0);
        int raw = (int) Math.round(angle / 180.0 * 32768.0);
        return new short[] {0, 0, 0,
                (short) (mm & 0xff), (short) ((mm >> 8) & 0xff),
                (short) (raw & 0xff), (short) ((raw >> 8) & 0xff)};
    }
}
