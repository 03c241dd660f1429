package sensor;

import com.geo.parse.GnssPoseSensorData;

import gnss.data.GeoPose;

/**
 * Copies the receiver's pose record (heading, pitch, roll) into the app's pose.
 */
public final class PoseSensorParser {
    private PoseSensorParser() {
    }

    public static void convert(GnssPoseSensorData data, GeoPose pose) {
        pose.setYaw(data.heading);
        pose.setPitch(data.pitch);
        pose.setRoll(data.roll);
        pose.setValid(true);
    }
}
