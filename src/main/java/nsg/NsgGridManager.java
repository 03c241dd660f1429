package nsg;

import android.content.Context;

import app.files.GeodeticPoint;
import app.files.Point3D;
import app.pelvebex.CoordSystemSettings;
import app.pelvebex.ProjectionLoader;
import coordsystem.type.ProjectionType;

import java.util.Locale;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * STAND-IN: NGS' library for the NAD27 (NADCON) systems, coordinate system types 195 to 199, chosen
 * by grid name (the zone's FIPS code) and code (the datum) from the coordinate system UUID. The zone
 * is read from the app's NAD27 table (ProjectionLoader) and projected on its Clarke 1866 ellipsoid
 * by proj4j (transverse Mercator and Lambert zones; the others fail). The NAD83 to NAD27 shift needs
 * NGS' NADCON5 grid reader, which is not here: the grid coordinates come back unshifted and every
 * conversion reports failure, which the caller flags as approximate, out-of-grid coordinates.
 */
public class NsgGridManager {

    public static class GridSelection {
        public String gridName = "";
        public String gridCode = "";
    }

    private GridSelection selection = new GridSelection();
    private String zoneName;
    private CoordinateReferenceSystem zone;

    public GridSelection getSelection() {
        return selection;
    }

    public void setSelection(GridSelection selection) {
        this.selection = selection;
    }

    /** Grid (easting, northing, height) to geodetic radians; unsupported zones leave it as it was. */
    public boolean toGeodetic(Context context, Point3D grid, GeodeticPoint geodetic) {
        ProjCoordinate out = convert(context, false, grid.xCoord, grid.yCoord);
        if (out != null) {
            geodetic.set(Math.toRadians(out.y), Math.toRadians(out.x), grid.zCoord);
        }
        return false;
    }

    /** Geodetic radians to grid (easting, northing, height); unsupported zones leave it as it was. */
    public boolean toGrid(Context context, GeodeticPoint geodetic, Point3D grid) {
        ProjCoordinate out = convert(context, true, Math.toDegrees(geodetic.longitude), Math.toDegrees(geodetic.latitude));
        if (out != null) {
            grid.xCoord = out.x;
            grid.yCoord = out.y;
            grid.zCoord = geodetic.altitude;
        }
        return false;
    }

    private ProjCoordinate convert(Context context, boolean toGrid, double x, double y) {
        if (!selection.gridName.equals(zoneName)) {
            zoneName = selection.gridName;
            zone = null;
            ProjectionLoader.LoadContext table = new ProjectionLoader.LoadContext(null, context, null);
            ProjectionLoader.loadProjections(table);
            for (CoordSystemSettings p : table.projections) {
                if (p.key.startsWith("@usa:nad27:nadcon:" + zoneName + ":")) {
                    zone = zoneOf(p);
                }
            }
        }
        if (zone == null) {
            return null;
        }
        CoordinateReferenceSystem geographic = zone.createGeographic();
        ProjCoordinate out = new ProjCoordinate();
        new CoordinateTransformFactory().createTransform(toGrid ? geographic : zone, toGrid ? zone : geographic)
                .transform(new ProjCoordinate(x, y), out);
        return out;
    }

    /** The table's fields as ProjectionLoader fills them for a NAD27 zone. */
    private static CoordinateReferenceSystem zoneOf(CoordSystemSettings p) {
        String proj;
        if (p.projectType == ProjectionType.hrsUSANAD27NADCON_TM.getCode()) {
            proj = String.format(Locale.ROOT, "+proj=tmerc +k=%.12f", p.standardParallel1);
        } else if (p.projectType == ProjectionType.hrsUSANAD27NADCON_LC.getCode()) {
            proj = String.format(Locale.ROOT, "+proj=lcc +lat_1=%.12f +lat_2=%.12f", p.longitudeOfOrigin, p.northing);
        } else {
            return null;
        }
        double lon0 = p.centralMeridian > 180.0 ? p.centralMeridian - 360.0 : p.centralMeridian;
        return new CRSFactory().createFromParameters(p.key, String.format(Locale.ROOT,
                "%s +lat_0=%.12f +lon_0=%.12f +x_0=%.6f +y_0=%.6f +a=%.4f +b=%.6f +units=m", proj, p.latitudeOfOrigin,
                lon0, p.scaleFactor, p.standardParallel, p.falseEasting, p.falseEasting * (1.0 - 1.0 / p.falseNorthing)));
    }
}
