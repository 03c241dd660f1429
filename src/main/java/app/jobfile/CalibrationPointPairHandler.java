/*
 * Builds one CoordinateSystem for each calibration point pair element and appends it to the
 * environment's list of coordinate systems. The kind-0 event on the element itself creates the
 * object. Child value events fill in its two point names. The kind-2 event on the element hands
 * the object to projectSource and clears the field, so the field is non-null only between those
 * two events.
 */
package app.jobfile;

import model.CoordinateSystem;
import model.JobFileModel;

import unnamed.AntennaCodes;

import xml.TagHandler;

public class CalibrationPointPairHandler implements TagHandler {

    private final JobFileModel projectSource;
    protected CoordinateSystem coordinateSystem;
    public CalibrationPointPairHandler(JobFileModel projectSource) {
        this.projectSource = projectSource;
        coordinateSystem = null;
    }
    @Override
    public int handle(ParseState ps) {
        // Path below this handler's key; empty for the element itself
        switch (ps.tag.substring(Math.min(ps.tag.length(), 80))) {
            case "":
                switch (AntennaCodes.eventKind(ps.event)) {
                    case 0:
                        coordinateSystem = new CoordinateSystem();
                    break;
                    case 1:
                    break;
                    case 2:
                        if (coordinateSystem != null) {
                            projectSource.getEnvironment().getCoordinateSystems().add(coordinateSystem);
                            // Clearing the field means a repeated kind-2 event adds nothing more.
                            // It also means child events that arrive before the next kind-0 event
                            // fail the null checks and are dropped.
                            coordinateSystem = null;
                        }
                    break;
                }
            break;
            default:
                // Child values are taken only from events whose raw code is 2, and the text is
                // stored exactly as given.
                if (ps.event == 2) {
                    switch (ps.tag.substring(Math.min(ps.tag.length(), 80))) {
                        case "wgs84pointname":
                            if (coordinateSystem != null)
                            coordinateSystem.wgs84PointName = ps.text;
                        break;
                        case "gridpointname":
                            if (coordinateSystem != null) {
                                coordinateSystem.gridPointName = ps.text;
                            }
                        break;
                        case "dimension":
                            if (coordinateSystem != null) {
                                switch (ps.text.toLowerCase()) {
                                }
                            }
                        break;
                    }
                }
            break;
        }
        return 1;
    }
    @Override
    public String getKey() {
        return "jobfile/environment/coordinatesystem/calibrationpointpairs/calibrationpointpair";
    }
}
