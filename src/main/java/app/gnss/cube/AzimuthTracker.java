/*
 * Decodes a distance and an azimuth angle from a CAN packet and checks each new angle against the
 * last accepted one. That angle is kept in the shared AngleHolder, so every tracker instance
 * compares against the same value.
 */
package app.gnss.cube;

import android.util.Log;

import beltabex.CanPacket;
import w0.ByteMath;

public class AzimuthTracker {

    public boolean valid;
    public double distance;
    public double angle;

    /**
     * Largest allowed change from the last accepted angle; the default lets every finite jump
     * through until it is lowered.
     */
    public static double maxAngleJump = Double.MAX_VALUE;

    public AzimuthTracker() {
        valid = false;
        distance = 0.0;
    }

    public void update(CanPacket msg) {
        // Cleared first, so a packet shorter than seven leaves valid false and keeps distance and
        // angle at their previous values.
        valid = false;
        if (msg.getLength() >= 7) {
            short a0 = msg.getWordAt(3);
            short a1 = msg.getWordAt(4);
            short a2 = msg.getWordAt(5);
            short a3 = msg.getWordAt(6);
            // The combined word is divided by 1000, so 2500 becomes 2.5.
            distance = ByteMath.toWord(a0, a1) / 1000.0;
            // Reject angles that jump too far from the last accepted one
            if (Double.isNaN(AngleHolder.getInstance().angle)) {
	            // A combined word of 16384 gives 16384 / 32768 * 180 = 90.0; the first decoded
	            // angle is accepted without a check and seeds the shared holder.
	            angle = ByteMath.toWord(a2, a3) / 32768.0 * 180.0;
	            AngleHolder.getInstance().angle = angle;
                valid = true;
            } else {
                angle = ByteMath.toWord(a2, a3) / 32768.0 * 180.0;
                if (Math.abs(AngleHolder.getInstance().angle - angle) < maxAngleJump) {
                    valid = true;
                    AngleHolder.getInstance().angle = angle;
                } else {
                    valid = false;
                    Log.d("TAG-IMU ANGLE", "EEFromPacket: " + angle + "<===>" + AngleHolder.getInstance().angle);
                    // A rejected angle is replaced by the last accepted one, so callers still read
                    // a usable angle while valid is false.
                    angle = AngleHolder.getInstance().angle;
                }
            }
            Log.d("AZIMUTH-TAG", "Azimuth Angle = " + String.format("%.5f", angle));
        }
    }
}
