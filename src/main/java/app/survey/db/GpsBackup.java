/*
 * Converts the two geodetic positions of a GPS sample (latitude and longitude in degrees, plus
 * altitude) into earth-centred Cartesian coordinates and takes their difference as an offset.
 * writeGpsSample fills a detail object with both converted positions and that offset. It then
 * passes the object, inside one database transaction, to two coordinate-table updates and a point
 * recomputation. The transaction is marked successful only when all three report success.
 */
package app.survey.db;

import app.files.GeodeticPoint;
import app.files.Point3D;
import app.files.SqliteHelper;
import geodesy.CoordinateConverter;
import app.project.MainController;

public class GpsBackup {
    /**
     * Input for writeGpsSample; every field starts non-null, so the conversion can read the
     * positions without null checks.
     */
    public static class GpsSample {
        public String label="";
        public GeodeticPoint fromPosition=new GeodeticPoint();
        public GeodeticPoint toPosition=new GeodeticPoint();
    }

    /**
     * Derived form of a sample: both converted positions plus the to-minus-from vector, all on the
     * same Cartesian axes.
     */
    public static final class GpsSampleDetail extends GpsSample {
        public Point3D ecefFrom=new Point3D();
        public Point3D ecefTo=new Point3D();
        public Point3D offset=new Point3D();
    }

    /**
     * Returns true only when all three database steps succeed. Any exception is printed and yields
     * false, including the one that a null database raises at beginTransaction.
     */
    public static boolean writeGpsSample(GpsSample pos1) {
        SqliteHelper db = MainController.getInstance().getDatabase();
        boolean inTrx = false;
        try {
            GeodeticPoint pt;
            Point3D posif, posit;
            double rlat, rlon;
            double slat, slon;
            double clat, clon;
            double a, b, c;

            // Calculate the geocentric ecef coordinates for the "from" point
            posif = new Point3D();
            pt = pos1.fromPosition;
            rlat = pt.latitude * Math.PI / 180.0;
            rlon = pt.longitude * Math.PI / 180.0;
            slat = Math.sin(rlat);
            slon = Math.sin(rlon);
            clat = Math.cos(rlat);
            clon = Math.cos(rlon);
            // a is 6378137 divided by sqrt(1 − e² sin²lat), the radius used for x and y; b scales
            // it by (1 − e²) for z. At latitude 0, longitude 0 and altitude 0, slat is 0, so a is
            // 6378137 and the point maps to (6378137, 0, 0).
            a = 6378137.0 / Math.sqrt(1 - CoordinateConverter.Constants.eccentricitySquared * slat * slat);
            b = (1.0 - CoordinateConverter.Constants.eccentricitySquared) * a;
            c = pt.altitude;
            posif.xCoord = (a + c) * clat * clon;
            posif.yCoord = (a + c) * clat * slon;
            posif.zCoord = (b + c) * slat;
            // Calculate the geocentric ecef coordinates for the "to" point
            posit = new Point3D();
            pt = pos1.toPosition;
            rlat = pt.latitude * Math.PI / 180.0;
            rlon = pt.longitude * Math.PI / 180.0;
            slat = Math.sin(rlat);
            slon = Math.sin(rlon);
            clat = Math.cos(rlat);
            clon = Math.cos(rlon);
            a = 6378137.0 / Math.sqrt(1 - CoordinateConverter.Constants.eccentricitySquared * slat * slat);
            b = (1.0 - CoordinateConverter.Constants.eccentricitySquared) * a;
            c = pt.altitude;
            posit.xCoord = (a + c) * clat * clon;
            posit.yCoord = (a + c) * clat * slon;
            posit.zCoord = (b + c) * slat;

            // Refer the sample to the "from" point
            GpsSampleDetail sdet = new GpsSampleDetail();
            sdet.label = pos1.label;
            sdet.fromPosition.copyFrom(pos1.fromPosition);
            sdet.toPosition.copyFrom(pos1.toPosition);
            sdet.ecefFrom.xCoord = posif.xCoord; sdet.ecefFrom.yCoord = posif.yCoord; sdet.ecefFrom.zCoord = posif.zCoord;
            sdet.ecefTo.xCoord = posit.xCoord; sdet.ecefTo.yCoord = posit.yCoord; sdet.ecefTo.zCoord = posit.zCoord;
            //  Calculate the geocentric offset
            sdet.offset.setCoords3D(posit.xCoord - posif.xCoord, posit.yCoord - posif.yCoord, posit.zCoord - posif.zCoord);

            db.beginTransaction();
            // Set right after beginTransaction, so finally ends the transaction only when one was
            // actually started.
            inTrx = true;
            boolean b1 = GpsCoordinateTable.updateCoordinatesForBase(db, sdet, "GPSBackup");
            boolean b2 = GpsCoordinateTable.updateCoordinatesForBase(db, sdet, "GPSCoordinate");
            boolean b3 = PointQueries.recomputePointsFromBase(db, sdet);
            if (b1 && b2 && b3) {
                db.setTransactionSuccessful();
                // The finally block still runs after this return, so the transaction is ended
                // before the caller sees true.
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inTrx) db.endTransaction();
        }

        return false;
    }
}
