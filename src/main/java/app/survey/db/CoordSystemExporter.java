/*
 * Rebuilds the CoordinateSystemDetail table as a flat list of Title/Value text pairs describing
 * the project's coordinate system. exportCoordinateSystem drops and recreates the table, then
 * reads each parameter set from ProjectSettings and appends DetailRow entries to a list. Identity,
 * ellipsoid and projection rows come first. Each optional block follows only when its set is
 * switched on: point calibration, ITRF, seven parameters, horizontal adjustment, vertical control,
 * vertical plane, local offsets, geoid and one-point localization. DetailRow turns each value into
 * text as it is built, and the list is then written with one insert per entry.
 */
package app.survey.db;

import android.content.Context;

import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ITRFParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.EllipsoidParameterWrapper;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.cube.config.RotationMatrix;

import app.files.SqliteHelper;
import text.StringFormat;
import app.project.MainController;
import localization.OnePointLocalization;
import unnamed.AntennaCodes;
import app.activity.AppHelper;

import java.util.ArrayList;
import java.util.Locale;

public final class CoordSystemExporter {
    /**
     * Does nothing when the controller has no database or the database is closed. An exception
     * while rows are built or inserted ends the export silently, leaving the recreated table with
     * only the rows inserted before the failure.
     */
    public static void exportCoordinateSystem(Context ctx, MainController ctrl, ProjectSettings proj) {
        SqliteHelper db = ctrl.getDatabase();
        if (db == null) return;
        if (!db.isOpen()) return;

        // Dropping and recreating the table means each export replaces the previous one completely
        // instead of appending to it.
        if (db.tableExists("CoordinateSystemDetail"))
            db.execute("drop table CoordinateSystemDetail;");
        // Both columns are text, so every value, numeric or not, is stored as the string its
        // DetailRow built.
        db.execute("CREATE TABLE [CoordinateSystemDetail] ([Title] CHAR,[Value] CHAR);");
        // These getters run before the try block, so an exception from them reaches the caller and
        // leaves the new table empty.
        EllipsoidParameterWrapper ep = proj.getEllipsoidHolder();
        CoordinateSystem_ProjectParameter ppr = proj.getProjectPar2();
        DatumTransformSettings dts = proj.getSevenParHolder();
        CoordinateSystem_FourParameter fp = proj.getFourPar2();
        CoordinateSystem_HeightFittingParameter hfp = proj.getHeightFittingPar2();
        CoordinateSystem_VerticalBalancingParameter vbp = proj.getVerticalBalancingPar();
        CoordinateSystem_GeoidPar gp = proj.getGeoidPar2();
        CoordinateSystem_CorrectParameter cp = proj.getCorrectPar2();
        OnePointLocalization opl = proj.getCorrectSettings();
        try {
            // 256 is only the starting capacity; the list grows if more rows are added.
            ArrayList<DetailRow> list = new ArrayList<DetailRow>(256);
            list.add(new DetailRow("CoordSystemUUID", proj.getUuid()));
            list.add(new DetailRow("OriginalRSUUID", proj.getUniqueId()));
            list.add(new DetailRow("Country", proj.getLabel()));
            list.add(new DetailRow("EPSG", proj.getDescription()));
            list.add(new DetailRow("LocalizationType", AntennaCodes.localizationTypeName(proj.getState())));
            // Single quotes are removed from the name here rather than doubled, so a name like A'B
            // is stored as AB; other values keep their quotes.
            list.add(new DetailRow("CoordSystemName", proj.getParameterName().replaceAll("'", "")));
            list.add(new DetailRow("Ellipsoid_Name", ep.getStrName()));
            list.add(new DetailRow("Ellipsoid_A", ep.getDa()));
            list.add(new DetailRow("Ellipsoid_InvF", ep.getDf()));
            // The projection's name is looked up through the controller from its type code.
            list.add(new DetailRow("Projection", ctrl.getCoordSystemName(ctx, ppr.getNType())));
            list.add(new DetailRow("Projection_CentralMeridian", ppr.getDCentralMeridian()));
            // FalseNorthing is taken from getDTx and FalseEasting from getDTy.
            list.add(new DetailRow("Projection_FalseNorthing", ppr.getDTx()));
            list.add(new DetailRow("Projection_FalseEasting", ppr.getDTy()));
            list.add(new DetailRow("Projection_ScaleFactor", ppr.getDTK()));
            list.add(new DetailRow("Projection_ProjectionHeight", ppr.getDProjectionHeight()));
            list.add(new DetailRow("Projection_Latitude0", ppr.getDReferenceLatitude()));
            list.add(new DetailRow("Projection_Parallel1", ppr.getDParallel1()));
            list.add(new DetailRow("Projection_Parallel2", ppr.getDParallel2()));
            list.add(new DetailRow("Projection_Azimuth", ppr.getDAzimuth()));
            list.add(new DetailRow("Projection_GridAngle", ppr.getDGridAngle()));
            // The point calibration block is written only if some offset exceeds its tolerance:
            // 1e-10 for dx and dy, 1e-4 for dh. Example: dx=0, dy=0, dh=0.00005 writes nothing,
            // while dh=0.0002 writes all four rows.
            RotationMatrix radius = BaseChangeConfig.getInstance().getCorrectParams();
            if (Math.abs(radius.dx) > 1.0E-10d
                    || Math.abs(radius.dy) > 1.0E-10d
                    || Math.abs(radius.dh) > 1.0E-4d) {
                list.add(new DetailRow("PointCalibration", true));
                list.add(new DetailRow("PointCalibration_dX", radius.dx));
                list.add(new DetailRow("PointCalibration_dY", radius.dy));
                list.add(new DetailRow("PointCalibration_dH", radius.dh));
            }
            int residual = AppHelper.BRAND_COLOR;
            CoordinateSystem_ITRFParameter itrf = proj.getITRFPar2();
            // Velocity rows are added only when the ITRF set also flags velocity input, so an ITRF
            // block has either three or six rows.
            if (itrf.getBUse()) {
                list.add(new DetailRow("ITRFAdjust", true));
                String nodeName = ctrl.getTransformationName(itrf.getNType());
                list.add(new DetailRow("ITRFAdjust_Mode", nodeName));
                list.add(new DetailRow("ITRFAdjust_Epoch", itrf.getDSrcEph()));
                if (itrf.getBInputVelocity()) {
                    list.add(new DetailRow("ITRFAdjust_Vx", itrf.getDVelocityX()));
                    list.add(new DetailRow("ITRFAdjust_Vy", itrf.getDVelocityY()));
                    list.add(new DetailRow("ITRFAdjust_Vz", itrf.getDVelocityZ()));
                }
            }

            if (dts.getUse()) {
                list.add(new DetailRow("SevenParams", true));
                String mode = null;
                // The mode is mapped by its enum position: positions 0, 1 and 2 get names, and any
                // later position is written as "? " followed by the mode's getValue() result.
                switch (dts.getMode().ordinal()) {
                    case 0:
                        mode = "BursaWolf";
                        break;
                    case 1:
                        mode = "StrictBursaWolf";
                        break;
                    case 2:
                        mode = "Helmert";
                        break;
                    default:
                        mode = "? " + dts.getMode().getValue();
                        break;
                }
                list.add(new DetailRow("SevenParams_Mode", mode));
                list.add(new DetailRow("SevenParams_dX", dts.getDX()));
                list.add(new DetailRow("SevenParams_dY", dts.getDY()));
                list.add(new DetailRow("SevenParams_dZ", dts.getDZ()));
                // Rotations are written multiplied by 3600 and the scale by 1e6. For example, a
                // rotation of 0.001 is written as 3.6 and a scale of 0.0000025 as 2.5.
                list.add(new DetailRow("SevenParams_rX", dts.getRX() * 3600.0d));
                list.add(new DetailRow("SevenParams_rY", dts.getRY() * 3600.0d));
                list.add(new DetailRow("SevenParams_rZ", dts.getRZ() * 3600.0d));
                list.add(new DetailRow("SevenParams_sfPPM", dts.getScale() * 1.0E6d));
            }

            // The horizontal adjustment block writes its header and six values taken straight from
            // the four-parameter set.
            if (fp.getBUse()) {
                list.add(new DetailRow("HorzAdjust", true));
                list.add(new DetailRow("HorzAdjust_Cx", fp.getDCx()));
                list.add(new DetailRow("HorzAdjust_Cy", fp.getDCy()));
                list.add(new DetailRow("HorzAdjust_Ca", fp.getDCa()));
                list.add(new DetailRow("HorzAdjust_K", fp.getDCk()));
                list.add(new DetailRow("HorzAdjust_OrgX", fp.getDOrgx()));
                list.add(new DetailRow("HorzAdjust_OrgY", fp.getDOrgy()));
            }

            // Vertical control exports the six coefficients A0 to A5 followed by the origin X0 and
            // Y0.
            if (hfp.getBUse()) {
                list.add(new DetailRow("VertControl", true));
                list.add(new DetailRow("VertControl_A0", hfp.getA0()));
                list.add(new DetailRow("VertControl_A1", hfp.getA1()));
                list.add(new DetailRow("VertControl_A2", hfp.getA2()));
                list.add(new DetailRow("VertControl_A3", hfp.getA3()));
                list.add(new DetailRow("VertControl_A4", hfp.getA4()));
                list.add(new DetailRow("VertControl_A5", hfp.getA5()));
                list.add(new DetailRow("VertControl_X0", hfp.getX0()));
                list.add(new DetailRow("VertControl_Y0", hfp.getY0()));
            }

            if (vbp.getBUse()) {
                list.add(new DetailRow("VertPlaneAdj", true));
                list.add(new DetailRow("VertPlaneAdj_DH", vbp.getDdH()));
                list.add(new DetailRow("VertPlaneAdj_NorthSlope", vbp.getDNorthSlope()));
                list.add(new DetailRow("VertPlaneAdj_EastSlope", vbp.getDEastSlope()));
                list.add(new DetailRow("VertPlaneAdj_OrgX", vbp.getDOrgx()));
                list.add(new DetailRow("VertPlaneAdj_OrgY", vbp.getDOrgy()));
            }

            if (cp.getBUse()) {
                list.add(new DetailRow("LocalOffsets", true));
                list.add(new DetailRow("LocalOffsets_dX", cp.getDdx()));
                list.add(new DetailRow("LocalOffsets_dY", cp.getDdy()));
                list.add(new DetailRow("LocalOffsets_dH", cp.getDdh()));
            }

            if (gp.getBUse()) {
                list.add(new DetailRow("GeoidFile", true));
                String geoidType = "";
                // Geoid modes 0, 1 and 2 are named; any other mode writes geoidType with the value
                // it was initialised with.
                switch (gp.getNGeoidMode()) {
                    case 0:
                        geoidType = "GeoidFile_BIL";
                        break;
                    case 1:
                        geoidType = "GeoidFile_BIQ";
                        break;
                    case 2:
                        geoidType = "GeoidFile_DSPL";
                        break;
                }
                list.add(new DetailRow("GeoidFile_Mode", geoidType));
                list.add(new DetailRow("GeoidFile_File", gp.getSzGeoidFile()));
            }

            // Both flags must be set, so an enabled but invalid localization exports no rows for
            // this block.
            if (opl.enabled && opl.valid) {
                list.add(new DetailRow("OnePtGPSLoc", true));
                list.add(new DetailRow("OnePtGPSLoc_AdjustHeightsToLocal", opl.adjustLocalHeights));
                list.add(new DetailRow("OnePtGPSLoc_gblRefPointName", opl.originName));
                list.add(new DetailRow("OnePtGPSLoc_gblRefPointLat", opl.originGeo.latitude));
                list.add(new DetailRow("OnePtGPSLoc_gblRefPointLon", opl.originGeo.longitude));
                list.add(new DetailRow("OnePtGPSLoc_gblRefPointHEll", opl.originGeo.height));
                list.add(new DetailRow("OnePtGPSLoc_gblRefPointE", opl.originEnz.east));
                list.add(new DetailRow("OnePtGPSLoc_gblRefPointN", opl.originEnz.north));
                list.add(new DetailRow("OnePtGPSLoc_gblRefPointZ", opl.originEnz.height));
                list.add(new DetailRow("OnePtGPSLoc_lclRefPointE", opl.originPt2.east));
                list.add(new DetailRow("OnePtGPSLoc_lclRefPointN", opl.originPt2.north));
                list.add(new DetailRow("OnePtGPSLoc_lclRefPointZ", opl.originPt2.height));
                list.add(new DetailRow("OnePtGPSLoc_gblDirPointName", opl.dirName));
                list.add(new DetailRow("OnePtGPSLoc_gblDirPointLat", opl.dirGeo.latitude));
                list.add(new DetailRow("OnePtGPSLoc_gblDirPointLon", opl.dirGeo.longitude));
                list.add(new DetailRow("OnePtGPSLoc_gblDirPointHEll", opl.dirGeo.height));
                list.add(new DetailRow("OnePtGPSLoc_gblDirPointE", opl.dirEnz.east));
                list.add(new DetailRow("OnePtGPSLoc_gblDirPointN", opl.dirEnz.north));
                list.add(new DetailRow("OnePtGPSLoc_gblDirPointZ", opl.dirEnz.height));
                list.add(new DetailRow("OnePtGPSLoc_lclDirPointE", opl.dirPt2.east));
                list.add(new DetailRow("OnePtGPSLoc_lclDirPointN", opl.dirPt2.north));
                list.add(new DetailRow("OnePtGPSLoc_lclDirPointZ", opl.dirPt2.height));
                list.add(new DetailRow("OnePtGPSLoc_earthRadius", opl.earthRadius));
                list.add(new DetailRow("OnePtGPSLoc_gridScaleFactor", opl.projectionScale));
                list.add(new DetailRow("OnePtGPSLoc_heightScaleFactor", opl.heightScale));
                list.add(new DetailRow("OnePtGPSLoc_combinedScaleFactor", opl.combinedScale));
                // rotAngle is converted from radians to degrees; for example, 0.5π becomes 90.
                list.add(new DetailRow("OnePtGPSLoc_rotAngleCW", Math.toDegrees(opl.rotAngle)));
            }

            // Rows are inserted in list order, one statement each, with no transaction around
            // them.
            for (DetailRow rec : list) {
                // Quotes in values are doubled so they stay inside the SQL literal.
                db.execute(StringFormat.formatWithLocale(Locale.ENGLISH, "insert into CoordinateSystemDetail values('%s','%s');", rec.key, String.valueOf(rec.value).replace("'", "''")));
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Holds one exported pair, and the constructor overload picked by the argument's static type
     * fixes the text form. An int or long argument widens to the float overload, Java's most
     * specific match, and so gets nine decimals.
     */
    private static final class DetailRow {
        public String key;
        public String value;

        public DetailRow(String s, String v) {
            key = s;
            value = v;
        }

        /**
         * Booleans become 1 or 0; every block's header row is written this way with 1.
         */
        public DetailRow(String s, boolean v) {
            key = s;
            value = (v ? "1" : "0");
        }

        /**
         * Nine decimals with Locale.ENGLISH passed to the formatter; for example, 0.5f gives
         * 0.500000000.
         */
        public DetailRow(String s, float v) {
            key = s;
            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", v);
        }

        /**
         * Fifteen decimals with Locale.ENGLISH passed to the formatter; for example, 6378137.0
         * gives 6378137.000000000000000.
         */
        public DetailRow(String s, double v) {
            key = s;
            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.15f", v);
        }
    }
}
