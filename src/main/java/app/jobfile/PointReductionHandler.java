/*
 * Builds one ReductionPoint for each point element under reductions and appends it to the
 * reductions list of projectSource. The kind-0 event on the element creates the point. Value
 * events on its children fill in the name, the code, and the WGS84 and grid coordinates. The
 * kind-2 event on the element adds the point and clears the field. Coordinates are parsed with
 * Double.NaN as the second argument to NumberParser, unlike the coordinate system handler, which
 * passes the field's current value.
 */
package app.jobfile;

import model.JobFileModel;
import model.ReductionPoint;

import unnamed.AntennaCodes;

import util.NumberParser;

import xml.TagHandler;

public class PointReductionHandler implements TagHandler {

    private final JobFileModel projectSource;
    /**
     * The point under construction. It is null before the first kind-0 event and after each kind-2
     * event, and every child case checks it, so stray values are dropped.
     */
    protected ReductionPoint point;
    public PointReductionHandler(JobFileModel projectSource) {
        this.projectSource = projectSource;
        point = null;
    }
    @Override
    public int handle(ParseState ps) {
        // Path below this handler's key; empty for the element itself
        switch (ps.tag.substring(Math.min(ps.tag.length(), 25))) {
            case "":
                switch (AntennaCodes.eventKind(ps.event)) {
                    case 0:
                        // A second kind-0 event before a kind-2 event replaces the point under
                        // construction, and the first point is never added.
                        point = new ReductionPoint();
                    break;
                    case 1:
                    break;
                    case 2:
                        if (point != null) {
                            // Clearing the field after the add means a repeated kind-2 event
                            // cannot append the same object twice.
                            projectSource.getReductions().add(point);
                            point = null;
                        }
                    break;
                }
            break;
            default:
                if (ps.event == 2) {
                    switch (ps.tag.substring(Math.min(ps.tag.length(), 25))) {
                        case "id":
                            if (point != null) {
                                if (ps.text != null && !ps.text.isEmpty()) {
                                    try {
                                    Long.parseLong(ps.text);
                                    } catch (Exception ignored) {}
                                }
                            }
                        break;
                        case "name":
                            if (point != null) {
                                // Name and code are stored as the raw text, including a null or
                                // empty value.
                                point.name = ps.text;
                            }
                        break;
                        case "code":
                            if (point != null) {
                                point.code = ps.text;
                            }
                        break;
                        case "classification":
                            if (point != null) {
                                switch (ps.text.toLowerCase()) {
                                    case "control":
                                    break;
                                    default:
                                    break;
                                }
                            }
                        break;
                        case "surveymethod":
                            if (point != null) {
                                switch (ps.text.toLowerCase()) {
                                    case "keyedin":
                                    break;
                                    default:
                                    break;
                                }
                            }
                        break;
                        case "wgs84/latitude":
                            if (point != null) {
                                // Latitude goes to xCoord, longitude to yCoord and height to
                                // zCoord of the wgs84 point. That point must be non-null, because
                                // it is written to directly.
                                point.wgs84.xCoord = NumberParser.parseDouble(ps.text, Double.NaN);
                            }
                        break;
                        case "wgs84/longitude":
                            if (point != null) {
                                point.wgs84.yCoord = NumberParser.parseDouble(ps.text, Double.NaN);
                            }
                        break;
                        case "wgs84/height":
                            if (point != null) {
                                point.wgs84.zCoord = NumberParser.parseDouble(ps.text, Double.NaN);
                            }
                        break;
                        case "grid/east":
                            if (point != null) {
                                // Grid east, north and elevation map to x, y and z in the same
                                // way. A grid child that is absent leaves that coordinate at
                                // whatever value the new ReductionPoint already holds.
                                point.grid.xCoord = NumberParser.parseDouble(ps.text, Double.NaN);
                            }
                        break;
                        case "grid/north":
                            if (point != null) {
                                point.grid.yCoord = NumberParser.parseDouble(ps.text, Double.NaN);
                            }
                        break;
                        case "grid/elevation":
                            if (point != null) {
                                point.grid.zCoord = NumberParser.parseDouble(ps.text, Double.NaN);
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
        return "jobfile/reductions/point";
    }
}
