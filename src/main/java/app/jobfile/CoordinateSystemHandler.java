/*
 * Copies the child elements of the coordinate system element into the single environment held by
 * projectSource. It fills that environment's vertical adjustment, projection, local site,
 * ellipsoid, datum and horizontal adjustment parts in place. Nothing is created or collected here:
 * each child event with raw code 2 looks up the environment again and overwrites at most one field
 * of one part. Children may therefore arrive in any order, and a repeated child, or a second
 * coordinate system element, writes over the earlier value. Numeric fields go through NumberParser
 * with the field's current value as the second argument.
 */
package app.jobfile;

import app.files.Point2D;
import app.files.Point3D;

import model.Datum;
import model.Ellipsoid;
import model.Environment2;
import model.HorizontalAdjustment;
import model.JobFileModel;
import model.LocalSite;
import model.Projection2;
import model.VerticalAdjustment;

import unnamed.AntennaCodes;

import util.NumberParser;

import xml.TagHandler;

public class CoordinateSystemHandler implements TagHandler {

    private final JobFileModel projectSource;
    public CoordinateSystemHandler(JobFileModel projectSource) {
        this.projectSource = projectSource;
    }

    @Override
    public int handle(ParseState ps) {
        // Path below this handler's key; empty for the element itself
        switch (ps.tag.substring(Math.min(ps.tag.length(), 37))) {
            case "":
                switch (AntennaCodes.eventKind(ps.event)) {
                    case 0:
                    break;
                    case 1:
                    break;
                    case 2:
                    break;
                }
            break;
            default:
                // Only events with raw code 2 carry values here. A child event with any other code
                // is ignored, whatever its path.
                if (ps.event == 2) {
                    // The environment is fetched on each value event rather than cached. Apart
                    // from projectSource the handler keeps no state, and it writes into whatever
                    // environment projectSource returns at that moment.
                    Environment2 environment = projectSource.getEnvironment();
                    switch (ps.tag.substring(Math.min(ps.tag.length(), 37))) {
                        case "verticaladjustment/slopeeastperunit":
                            // The slope and origin of the vertical adjustment are points with east
                            // in xCoord and north in yCoord. Each case re-reads the point and
                            // passes its current coordinate as the second argument to parseDouble.
                            Point2D slope = environment.getVerticalAdjustment().slope;
                            slope.xCoord = NumberParser.parseDouble(ps.text, slope.xCoord);
                        break;
                        case "verticaladjustment/origineast":
                            Point2D origin = environment.getVerticalAdjustment().origin;
                            origin.xCoord = NumberParser.parseDouble(ps.text, origin.xCoord);
                        break;
                        case "verticaladjustment/originnorth":
                            // originnorth completes the origin begun by origineast. The two may
                            // come in either order, since each writes only its own coordinate.
                            Point2D origin1 = environment.getVerticalAdjustment().origin;
                            origin1.yCoord = NumberParser.parseDouble(ps.text, origin1.yCoord);
                        break;
                        case "verticaladjustment/slopenorthperunit":
                            Point2D slope1 = environment.getVerticalAdjustment().slope;
                            slope1.yCoord = NumberParser.parseDouble(ps.text, slope1.yCoord);
                        break;
                        case "verticaladjustment/constantadjustment":
                            VerticalAdjustment verticalAdjustment = environment.getVerticalAdjustment();
                            // constantadjustment is a single double on the vertical adjustment,
                            // separate from the slope and origin points.
                            verticalAdjustment.constantAdjustment = NumberParser.parseDouble(ps.text, verticalAdjustment.constantAdjustment);
                        break;
                        case "verticaladjustment/type":
                            VerticalAdjustment verticalAdjustment1 = environment.getVerticalAdjustment();
                            // Lower-casing lets "InclinedPlane" match and set type 2; any other
                            // text, an empty one included, sets type 1. Calling toLowerCase
                            // requires ps.text to be non-null on this path, as in every type
                            // switch below.
                            switch (ps.text.toLowerCase()) {
                                case "inclinedplane":
                                    verticalAdjustment1.type = 2;
                                break;
                                default:
                                    verticalAdjustment1.type = 1;
                                break;
                            }
                        break;
                        case "projection/type":
                            Projection2 projection = environment.getProjection();
                            // The same scheme applies: "transversemercator" in any case sets type
                            // 2 and any other value sets 1. An unrecognised projection name
                            // therefore never leaves the previous type in place.
                            switch (ps.text.toLowerCase()) {
                                case "transversemercator":
                                    projection.type = 2;
                                break;
                                default:
                                    projection.type = 1;
                                break;
                            }
                        break;
                        case "projection/falseeasting":
                            Projection2 projection1 = environment.getProjection();
                            // False easting, scale, central longitude, central latitude and false
                            // northing are plain doubles on the projection. Each is given its own
                            // current value as the second argument to parseDouble.
                            projection1.falseEasting = NumberParser.parseDouble(ps.text, projection1.falseEasting);
                        break;
                        case "projection/scale":
                            Projection2 projection2 = environment.getProjection();
                            projection2.scale = NumberParser.parseDouble(ps.text, projection2.scale);
                        break;
                        case "projection/southazimuth":
                            Projection2 projection3 = environment.getProjection();
                            // equalsIgnoreCase sets the flag for "true" in any letter case. Any
                            // other text, such as "1" or "yes", clears it to false, and so does a
                            // null text.
                            projection3.southAzimuth = ps.text.equalsIgnoreCase("true");
                        break;
                        case "projection/centrallongitude":
                            Projection2 projection4 = environment.getProjection();
                            // Central longitude and latitude are stored as parsed, with no range
                            // check or unit conversion in this handler.
                            projection4.centralLongitude = NumberParser.parseDouble(ps.text, projection4.centralLongitude);
                        break;
                        case "projection/centrallatitude":
                            Projection2 projection5 = environment.getProjection();
                            projection5.centralLatitude = NumberParser.parseDouble(ps.text, projection5.centralLatitude);
                        break;
                        case "projection/gridorientation":
                            Projection2 projection6 = environment.getProjection();
                            switch (ps.text.toLowerCase()) {
                                case "increasingnortheast":
                                break;
                                default:
                                break;
                            }
                        break;
                        case "projection/shiftgridfilename":
                            Projection2 projection7 = environment.getProjection();
                        break;
                        case "projection/applysealevelcorrection":
                            Projection2 projection8 = environment.getProjection();
                            ps.text.equalsIgnoreCase("true");
                        break;
                        case "projection/falsenorthing":
                            Projection2 projection9 = environment.getProjection();
                            projection9.falseNorthing = NumberParser.parseDouble(ps.text, projection9.falseNorthing);
                        break;
                        case "localsite/type":
                            LocalSite localSite = environment.getLocalSite();
                            switch (ps.text.toLowerCase()) {
                                case "grid":
                                break;
                                default:
                                break;
                            }
                        break;
                        case "localsite/projectlocationlatitude":
                            LocalSite localSite1 = environment.getLocalSite();
                            // The latitude, longitude and height of the project location go into
                            // three separate doubles on the local site. They are not stored in a
                            // point object, unlike the datum and adjustment values.
                            localSite1.latitude = NumberParser.parseDouble(ps.text, localSite1.latitude);
                        break;
                        case "localsite/projectlocationlongitude":
                            LocalSite localSite2 = environment.getLocalSite();
                            localSite2.longitude = NumberParser.parseDouble(ps.text, localSite2.longitude);
                        break;
                        case "localsite/projectlocationheight":
                            LocalSite localSite3 = environment.getLocalSite();
                            localSite3.height = NumberParser.parseDouble(ps.text, localSite3.height);
                        break;
                        case "ellipsoid/earthradius":
                            Ellipsoid ellipsoid = environment.getEllipsoid();
                            // Earth radius and flattening exist both on the ellipsoid and on the
                            // datum. The ellipsoid cases here write only the ellipsoid copies, and
                            // datum/earthradius and datum/flattening write only the datum copies.
                            ellipsoid.earthRadius = NumberParser.parseDouble(ps.text, ellipsoid.earthRadius);
                        break;
                        case "ellipsoid/flattening":
                            Ellipsoid ellipsoid1 = environment.getEllipsoid();
                            ellipsoid1.flattening = NumberParser.parseDouble(ps.text, ellipsoid1.flattening);
                        break;
                        case "datum/direction":
                            Datum datum = environment.getDatum();
                            switch (ps.text.toLowerCase()) {
                                case "wgs84tolocal":
                                break;
                                default:
                                break;
                            }
                        break;
                        case "datum/translationx":
                            Point2D translation = environment.getDatum().translation;
                            // Datum translation x and y are written through a Point2D reference
                            // and z through a Point3D reference, all on the same translation
                            // object. Its three components therefore come from three separate
                            // child elements.
                            translation.xCoord = NumberParser.parseDouble(ps.text, translation.xCoord);
                        break;
                        case "datum/translationy":
                            Point2D translation1 = environment.getDatum().translation;
                            translation1.yCoord = NumberParser.parseDouble(ps.text, translation1.yCoord);
                        break;
                        case "datum/translationz":
                            Point3D translation2 = environment.getDatum().translation;
                            translation2.zCoord = NumberParser.parseDouble(ps.text, translation2.zCoord);
                        break;
                        case "datum/rotationx":
                            // Rotation uses the same layout as translation: x and y go through
                            // Point2D and z through Point3D, all on one rotation object.
                            Point2D rotation = environment.getDatum().rotation;
                            rotation.xCoord = NumberParser.parseDouble(ps.text, rotation.xCoord);
                        break;
                        case "datum/rotationy":
                            Point2D rotation1 = environment.getDatum().rotation;
                            rotation1.yCoord = NumberParser.parseDouble(ps.text, rotation1.yCoord);
                        break;
                        case "datum/rotationz":
                            Point3D rotation2 = environment.getDatum().rotation;
                            rotation2.zCoord = NumberParser.parseDouble(ps.text, rotation2.zCoord);
                        break;
                        case "datum/scale":
                            Datum datum1 = environment.getDatum();
                            // The datum scale is separate from projection/scale, and each path
                            // writes only its own field.
                            datum1.scale = NumberParser.parseDouble(ps.text, datum1.scale);
                        break;
                        case "datum/earthradius":
                            Datum datum2 = environment.getDatum();
                            datum2.earthRadius = NumberParser.parseDouble(ps.text, datum2.earthRadius);
                        break;
                        case "datum/flattening":
                            Datum datum3 = environment.getDatum();
                            datum3.flattening = NumberParser.parseDouble(ps.text, datum3.flattening);
                        break;
                        case "datum/type":
                            Datum datum4 = environment.getDatum();
                            // Three outcomes are possible: "sevenparameter" sets 3,
                            // "threeparameter" sets 2, and anything else sets 1. For example,
                            // "ThreeParameter" lower-cases to "threeparameter" and sets 2.
                            switch (ps.text.toLowerCase()) {
                                case "sevenparameter":
                                    datum4.type = 3;
                                break;
                                case "threeparameter":
                                    datum4.type = 2;
                                break;
                                default:
                                    datum4.type = 1;
                                break;
                            }
                        break;
                        case "horizontaladjustment/scalefactor":
                            HorizontalAdjustment horizontalAdjustment = environment.getHorizontalAdjustment();
                            // Scale factor and rotation are plain doubles on the horizontal
                            // adjustment. Its origin and translation are points whose east goes to
                            // xCoord and north to yCoord.
                            horizontalAdjustment.scaleFactor = NumberParser.parseDouble(ps.text, horizontalAdjustment.scaleFactor);
                        break;
                        case "horizontaladjustment/rotation":
                            HorizontalAdjustment horizontalAdjustment1 = environment.getHorizontalAdjustment();
                            horizontalAdjustment1.rotation = NumberParser.parseDouble(ps.text, horizontalAdjustment1.rotation);
                        break;
                        case "horizontaladjustment/origineast":
                            Point2D origin2 = environment.getHorizontalAdjustment().origin;
                            origin2.xCoord = NumberParser.parseDouble(ps.text, origin2.xCoord);
                        break;
                        case "horizontaladjustment/originnorth":
                            Point2D origin3 = environment.getHorizontalAdjustment().origin;
                            origin3.yCoord = NumberParser.parseDouble(ps.text, origin3.yCoord);
                        break;
                        case "horizontaladjustment/translationeast":
                            Point2D translation3 = environment.getHorizontalAdjustment().translation;
                            translation3.xCoord = NumberParser.parseDouble(ps.text, translation3.xCoord);
                        break;
                        case "horizontaladjustment/translationnorth":
                            Point2D translation4 = environment.getHorizontalAdjustment().translation;
                            translation4.yCoord = NumberParser.parseDouble(ps.text, translation4.yCoord);
                        break;
                        case "horizontaladjustment/type":
                            HorizontalAdjustment horizontalAdjustment2 = environment.getHorizontalAdjustment();
                            // "planeadjustment" in any letter case sets type 2, and any other text
                            // sets 1.
                            switch (ps.text.toLowerCase()) {
                                case "planeadjustment":
                                    horizontalAdjustment2.type = 2;
                                break;
                                default:
                                    horizontalAdjustment2.type = 1;
                                break;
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
        // The substring length 37 in handle depends on this key's length, so changing the key
        // means changing that number as well.
        return "jobfile/environment/coordinatesystem";
    }
}
