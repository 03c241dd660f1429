/*
 * Collects beam reports from the receiver's text stream and picks the beam that best matches the
 * current position. onBytes looks for "$> Beam:" lines, which parseBeams turns into Beam entries
 * in pendingBeams. It also looks for a "$>jlbeamex" marker, which publishes the pending list as
 * spots and starts a fresh one. findNearestSpot takes a snapshot of the position from
 * SolutionManager, attaches a projected spot to each published beam, sorts the beams and returns
 * the first. Both lists are swapped and read under this object's lock, and getInstance hands out
 * one shared instance.
 */
package gnss.receiver;

import android.text.TextUtils;

import app.coord.PooledBlhCoord;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.Point3D;
import app.project.MainController;
import app.text.NativeString;
import device.protocol2.DataListener;
import encoding.Charsets;
import geodesy3.LocalTransform;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AtlasBeamMonitor extends DataListener {
    /**
     * Published beams that findNearestSpot uses. When a reset marker arrives, the pending list
     * object replaces this one; nothing is copied.
     */
    public List<Beam> spots = new ArrayList(8);
    /**
     * Beams parsed since the last reset marker. findNearestSpot cannot see them until the next
     * marker publishes them.
     */
    public List<Beam> pendingBeams = new ArrayList(8);

    public static final class Beam {
        public float azimuth;
        public LocalTransform.InverseResult spot;
    }

    /**
     * Splits on CRLF and keeps only lines that start with the 8-character prefix; after the prefix
     * there must be at least 9 comma-separated fields. For "$> Beam:1,2.0,3,4,5,6,7,8,101.5" the
     * azimuth becomes 101.5, and a field that fails to parse drops only that line.
     */
    private void parseBeams(byte[] data, int offset, int length) {
        String text = new String(data, offset, length);
        String[] lines = TextUtils.split(text, "\r\n");
        if (lines == null || lines.length < 1) return;

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("$> Beam:")) {
                String[] tokens = TextUtils.split(line.substring(8), ",");
                if (tokens != null && tokens.length >= 9) {
                    try {
                        Beam beam = new Beam();
                        // Only the last field is kept; the others are parsed to validate the line
                        Integer.parseInt(tokens[0]);
                        Float.parseFloat(tokens[1]);
                        Integer.parseInt(tokens[2]);
                        Float.parseFloat(tokens[3]);
                        Float.parseFloat(tokens[4]);
                        Float.parseFloat(tokens[5]);
                        Float.parseFloat(tokens[6]);
                        Float.parseFloat(tokens[7]);
                        beam.azimuth = Float.parseFloat(tokens[8]);
                        // Stays null until findNearestSpot projects the beam.
                        beam.spot = null;
                        synchronized (this) {
                            pendingBeams.add(beam);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onBytes(int length, byte[] data) {
        try {
            String text = new String(data, 0, length, Charsets.UTF_8);
            int beamStart = text.indexOf("$> Beam:");
            // The marker is matched on lower-cased text, so it is found in any letter case.
            int resetMarker = text.toLowerCase().indexOf("$>jlbeamex");
            if (beamStart >= 0 || resetMarker >= 0) {
                synchronized (this) {
                    // The swap runs before parsing, so beams that arrive in the same chunk as the
                    // marker go into the new pending list, not the published one.
                    if (resetMarker >= 0) {
                        spots = pendingBeams;
                        pendingBeams = new ArrayList(8);
                    }
                    if (beamStart >= 0) {
                        parseBeams(data, beamStart, length - beamStart);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRecord(NativeString record) {
        // Records are turned into bytes and follow the same path as raw data.
        byte[] bytes = record.toBytes();
        onBytes(bytes.length, bytes);
    }

    public synchronized void clearBeams() {
        pendingBeams.clear();
        spots.clear();
    }

    public static synchronized AtlasBeamMonitor getInstance() {
        if (instance == null) {
            instance = new AtlasBeamMonitor();
        }
        return instance;
    }

    /**
     * Returns null when nothing has been published or the position solution is invalid.
     */
    public synchronized Beam findNearestSpot() {
        if (spots.size() < 1) {
            return null;
        }

        SessionHandle session = SolutionManager.getSharedInstance();
        boolean valid = false;
        PooledBlhCoord posCopy = null;
        try {
            // Validity and a copy of the position are read under the manager's lock, and the lock
            // is released in finally with the same trace tag, so the projection below works on a
            // snapshot.
            SolutionManager mgr = ((SolutionManager) session).lockWithTrace("GetAtlasSpotInfo()");
            valid = mgr.isSolutionValid();
            posCopy = mgr.copyPosition(null);
        } finally {
            ((SolutionManager) session).profiler.unlockWithTrace("GetAtlasSpotInfo()");
        }

        if (!valid) {
            return null;
        }

        try {
            GeodeticPoint pos = new GeodeticPoint();
            pos.latitude = posCopy.getLatitude();
            pos.longitude = posCopy.getLongitude();
            pos.altitude = posCopy.getAltitude();
            pos.normalize();

            LocalTransform transform = new LocalTransform(MainController.getGeoManager());
            transform.setOrigin(null, pos);
            for (Beam beam : spots) {
                // Each beam becomes an equator point whose longitude equals its azimuth, at a
                // fixed height of 3.5786E7, and is converted into the local frame around the
                // receiver. Beams whose local point is not finite keep their previous spot.
                GeodeticPoint horizon = new GeodeticPoint(0.0, Math.toRadians(beam.azimuth), 3.5786E7);
                Point3D localPoint = transform.geodeticToLocal(horizon);
                if (localPoint.isFinite3D()) {
                    beam.spot = transform.solveInverse(localPoint);
                }
            }
            // Orders beams by the angular difference between their azimuth and the receiver's
            // longitude in degrees, smallest first.
            Collections.sort(this.spots, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    AtlasBeamMonitor.Beam b1 = (AtlasBeamMonitor.Beam) lhs;
                    AtlasBeamMonitor.Beam b2 = (AtlasBeamMonitor.Beam) rhs;
                    double lonDeg = Math.toDegrees(pos.longitude);
                    return Double.compare(GeoMath.angleDifference(b1.azimuth, lonDeg), GeoMath.angleDifference(b2.azimuth, lonDeg));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If projection or sorting throws, the trace is printed and the first beam in its current
        // order is returned.
        return spots.get(0);
    }

    private static volatile AtlasBeamMonitor instance = null;
}
