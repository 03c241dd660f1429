/*
 * Checks that the project's two latitude/longitude points are valid and distinct. If they are, it
 * sets up the converter for the 1SR projection type with the WGS84 ellipsoid and a view origin at
 * the first point. It then runs both points through the lookup table's primary host into 3D
 * points. The constructor pulls all four services from MainController's geo manager once, and
 * projectBaseline then works only through them and the project's two point lists. The returned
 * value reports only whether the two points passed the check: 1 or 3.
 */
package app.survey2;

import com.bratania.project.ProjectLists;
import com.bratania.stxrefsys.ProjectionType;

import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point3D;
import app.project.MainController;
import app.transform.SimilarityMap;

import geodesy2.CoordinateConverter;
import geodesy2.ProjectionModel;
import geodesy2.MappingRegistry;
import geodesy2.PointRecord;
import geodesy2.ProjectionContext;
import geodesy2.ProjectionHost;
import geodesy2.ProjectionRegistry;
import geodesy2.ResourceSource;
import geodesy2.ViewState;

public class BaselineProjector
{
    /**
     * Create new projection system, set as 1SR, and get rid of this system's datum shift and local map
     */

    private ProjectLists project;

    private ProjectionContext projectServices;
    private MappingRegistry coordinateFactory;
    private ProjectionRegistry referenceSystems;
    private ResourceSource mapContext;


    // construct from project view state
    public BaselineProjector(ProjectLists project)
    {
        // The project supplies both ends of the baseline: projectList is the first end and also
        // the view origin, and libraryList is the second end.
        this.project = project;

        // The services are read once here, so the projector keeps using these references even if
        // the geo manager later hands out other ones.
        this.projectServices = MainController.getGeoManager();
        this.coordinateFactory = this.projectServices.getCoordinateSet();
        this.referenceSystems = this.projectServices.getSourceCache();
        this.mapContext = this.projectServices.getLookupTable();
    }

    public int projectBaseline()
    {
        // 1 when both points are usable, 3 when they are missing or coincide
        int outcome = 1;

        // validate view state and point isn't too close to 1SR origin

        boolean ready = false;

        // Both points must be valid; otherwise ready stays false and the result becomes 3.
        if (this.project.projectList.isValid() && this.project.libraryList.isValid())
        {
            LatLon g1 = this.project.projectList;
            LatLon g2 = this.project.libraryList;

            boolean samePoint = false;

            if (g1.isValid() && g2.isValid())
            {
                double dLat = Math.abs(g2.latitude - g1.latitude);
                double dLon = Math.abs(g2.longitude - g1.longitude);

                // Points whose latitude and longitude both differ by less than this limit count as
                // the same. A difference of at least the limit in either one is enough to go on:
                // for example, a dLat of 0 and a dLon equal to the limit give samePoint false.
                double lim = GeoMath.secondsToDegrees(0.01);

                if (dLat < lim && dLon < lim)
                    samePoint = true;
            }

            ready = !samePoint;
        }

        if (!ready)
        {
            // Only this assignment changes the initial 1, so the method returns either 1 or 3. The
            // projection steps below leave the result at 1 unless one of them throws.
            outcome = 3;
        }

        if (outcome == 1)
        {
            // WGS84 ellipsoid coordinates
            ProjectionModel wgs84 = coordinateFactory.findMapping("SYSTEM.ELL.WGS1984");

            // projection device
            CoordinateConverter proj = (CoordinateConverter) projectServices.getSourceCache().getProjectionFor(ProjectionType.rs_proj_1SR);
            // The converter for the 1SR type is given WGS84 as its system before its output view
            // is edited.
            proj.setSystem(wgs84);

            // specify viewpoint (at local 1SR origin) and scale (1)
            ViewState viewState = proj.getOutput();

            // The origin is the first point, with longitude going into scaleX and latitude into
            // scaleY, both in radians; for example, 90 degrees becomes about 1.5708.
            viewState.kind = 4;
            viewState.scaleX = Math.toRadians(this.project.projectList.longitude);
            viewState.scaleY = Math.toRadians(this.project.projectList.latitude);
            viewState.skew = 0.0;

            viewState.primary = 3;

            // The orientation map has scale 1, a cosine term of 0, a sine term of 1, and no shear
            // or offset; the view state receives a new SimilarityMap built from it.
            SimilarityMap orient = new SimilarityMap();
            orient.scale = 1.0;
            orient.rotationCos = 0.0;
            orient.rotationSin = 1.0;
            orient.shear = 0.0;
            orient.offsetX = 0.0;
            orient.offsetY = 0.0;

            viewState.rotationData.data = new SimilarityMap(orient);

            viewState.level = 0;

            // no map surface

            viewState.transform.valid = false;

            // After both groups of assignments, the plane has normal (0, 0, 1), distance 0 and
            // valid set to true, because the second group overwrites the first.
            viewState.transform.normal.xCoord = viewState.transform.normal.yCoord = 0.0;
            viewState.transform.normal.zCoord = 1.0;
            viewState.transform.distance = 0.0;
            viewState.transform.valid = true;
            viewState.transform.normal.xCoord = viewState.transform.normal.yCoord = 0.0f;
            viewState.transform.normal.zCoord = 1.0f;
            viewState.transform.distance = 0.0;

            // The edited view state is handed back to the converter before any point goes through
            // the host.
            proj.setOutput(viewState);


            // project both points from WGS84 to 1SR
            ProjectionHost sourceSystemInfo = mapContext.primary();
            // The host is given the WGS84 source name, an identity transformation name and the
            // converter's name, in that order, before any point is passed to canReceive.
            sourceSystemInfo.isLocked(
                    "SYSTEM.ELL.WGS1984");
            sourceSystemInfo.isAllowed(
                    "TEMPORARY.TRN.IDENTITY");
            sourceSystemInfo.hasFlag(proj.getName());
            PointRecord metadata = new PointRecord();

            // GeodeticPoint takes latitude first and then longitude, in radians, with height 0,
            // which is the reverse of the scaleX/scaleY order above. One PointRecord is reused for
            // both points, and each result goes into its own Point3D.
            GeodeticPoint g1 = new GeodeticPoint(Math.toRadians(this.project.projectList.latitude),
                    Math.toRadians(this.project.projectList.longitude), 0.0);
            Point3D h1 = new Point3D();
            sourceSystemInfo.canReceive(metadata, g1, h1);

            GeodeticPoint g2 = new GeodeticPoint(Math.toRadians(this.project.libraryList.latitude),
                    Math.toRadians(this.project.libraryList.longitude), 0.0);
            Point3D h2 = new Point3D();
            sourceSystemInfo.canReceive(metadata, g2, h2);

            // find 2d distance
            h2.distanceTo2D(h1);

        }

        return outcome;
    }


}
