package com.bratania.cube;

import android.util.Xml;

import com.geo.coordconvert.BLHCoord;
import com.geo.coordconvert.CCoordinateSystem;
import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ITRFParameter;
import com.geo.coordconvert.CoordinateSystem_Parameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectType;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.geo.coordconvert.coordconvertlibJNI;
import com.bratania.cube.config.FileUtils;
import com.bratania.project.CoordinateProject;
import com.bratania.project.ProjectManager;
import com.bratania.setting.coordsystem.GridDataInstaller;
import com.bratania.setting.correct.CorrectCalculator;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.License;
import app.config.PrefixedMap;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.Point3D;
import app.geodesy.TransformType;
import app.grid.GridShifter;
import app.project.MainController;
import belgium.Lb72Grid;
import coordsystem.type.ProjectionType;
import ixratix.CoordTransformer;
import ixratix.GridVersion;
import geodesy2.DatumTransformer;
import geodesy2.EccentricityTerms;
import geodesy2.ExtendedSurveyPoint;
import geodesy2.Projector;
import geodesy2.LccParameter;
import geodesy2.MappingRegistry;
import geodesy2.ParamsTransform;
import geodesy2.ProjectionContext;
import geodesy2.ProjectionHost;
import geodesy2.ProjectionMath;
import geodesy2.ProjectionModel;
import geodesy2.ProjectionParams7;
import geodesy2.ProjectionRegistry;
import geodesy2.RenderStateSource;
import geodesy2.ResettableInt;
import geodesy2.ResourceSource;
import geodesy2.SettingsStore;
import geodesy2.PointRecord;
import geodesy2.ProjectionSource;
import geodesy2.UtmZone;
import geomath.ScaleMath;
import app.geodesy.CoordinateInput;
import localization.OnePointLocalization;
import nsg.NsgGridManager;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;
import unnamed.AntennaCodes;
import xml.HeaderParser;
import xml.XmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

/**
 * One instance serves one coordinate system at a time; a new system arrives through
 * setCoordinateSystem or loadFile, while the grid helpers built in the constructor are kept and
 * reused for every later system.
 */
public class CoordinateSystemManager {

    /**
     * Native-backed store for the parameter groups, file name, encryption flag, passwords and
     * limit date; the Java fields below are layered on top of it each time buildCoordinateSystem
     * runs.
     */
    private final NativeCoordinateSystem coordSystemHolder = new NativeCoordinateSystem();
    /**
     * Either 1 or 2: loadFile sets 2 when the file marks the system as a localization and 1
     * otherwise, and the constructor starts at 1.
     */
    private int localizationType;
    /**
     * Replaced on every setCoordinateSystem; when its extraFlag is set, that method switches off
     * the ITRF parameters before they reach the native holder.
     */
    protected ExtendedSurveyPoint transformOptions;
    /**
     * One-point localization settings handed to each ProjectSettings that buildCoordinateSystem
     * creates, and replaced by setCoordinateSystem.
     */
    protected CorrectCalculator correctSettings;
    protected String country;
    /**
     * Besides identifying the system, this is split on ':' by the NSG branches of both transforms,
     * which read fields 3 and 5 from it to choose the grid.
     */
    protected String uuid;
    protected String extraDataUuid;
    protected String originalRsUuid;
    protected String remark;
    /**
     * Passed into each built ProjectSettings as its sequence value.
     */
    protected long timeStamp;
    /**
     * Grid converter for ordinals 160 and 161 in both directions; the direction code passed to
     * convert differs per ordinal and per direction.
     */
    private final geo.transform.CoordinateConverter g_pStereaGrid_PCCK05;
    /**
     * Grid converters for ordinal 162 (2008 version) and ordinal 194 (2018 version), each used in
     * both directions.
     */
    private final CoordTransformer gridTransformer2008;
    private final CoordTransformer gridTransformer2018;
    /**
     * Fixed transverse Mercator point objects; each call writes its input fields and reads the
     * results back from the same object, so only the synchronized methods use them.
     */
    private final ProjectionMath.ForwardPoint gaussBoagaWestForward;
    private final ProjectionMath.ForwardPoint gaussBoagaEastForward;
    private final ProjectionMath.InversePoint gaussBoagaWestInverse;
    private final ProjectionMath.InversePoint gaussBoagaEastInverse;
    private final ProjectionMath.ForwardPoint utm32Grs80Forward;
    private final ProjectionMath.ForwardPoint utm33Grs80Forward;
    private final ProjectionMath.ForwardPoint utm34Grs80Forward;
    private final ProjectionMath.InversePoint utm32Grs80Inverse;
    private final ProjectionMath.InversePoint utm33Grs80Inverse;
    private final ProjectionMath.InversePoint utm34Grs80Inverse;
    private final ProjectionMath.ForwardPoint utm32IntlForward;
    private final ProjectionMath.ForwardPoint utm33IntlForward;
    private final ProjectionMath.ForwardPoint utm34IntlForward;
    private final ProjectionMath.InversePoint utm32IntlInverse;
    private final ProjectionMath.InversePoint utm33IntlInverse;
    private final ProjectionMath.InversePoint utm34IntlInverse;
    /**
     * Grid shifter over the ItalyIGM folder of the application data; ordinals 163 to 178 use it,
     * each band through a different correction method.
     */
    private final GridShifter igmGridShifter;
    /**
     * Plane-coordinate grid shift for ordinal 179: removed before the Lambert 2SP projection in
     * forwardTransform and applied after it in inverseTransform.
     */
    private final Lb72Grid lb72Grid;
    /**
     * Hosts fetched by key from the geo manager's lookup table; canSend is used for grid to
     * geodetic and canReceive for geodetic to grid, and the two Lebanon hosts are only used by
     * inverseTransform.
     */
    private final ProjectionHost eov2009;
    private final ProjectionHost eov2014;
    private final ProjectionHost krovakSoV1005;
    private final ProjectionHost krovakNoV1005;
    private final ProjectionHost krovakSoV1202;
    private final ProjectionHost krovakNoV1202;
    private final ProjectionHost krovakSoV1710;
    private final ProjectionHost krovakNoV1710;
    private final ProjectionHost slovakiaSo;
    private final ProjectionHost slovakiaNo;
    private final ProjectionHost greeceGgrs87;
    /**
     * Reconfigured on each default-branch call with the current ellipsoid and Lambert parameters,
     * so its settings are those of the last conversion.
     */
    private final ProjectionHost genericLcc2sp;
    private final ProjectionHost lebanonSterea;
    private final ProjectionHost lebanonStereo;
    private final ProjectionHost osgb36Ntv2;
    /**
     * Serves ordinals 195 to 199; its selection is rewritten from uuid before each conversion.
     */
    private final NsgGridManager nsgGridManager;

    /**
     * Sets defaults for the Java-side fields and builds every grid helper; it reads
     * CubeApplication.getInstance() and MainController's geo manager, so both must be available
     * when a manager is created.
     */
    public CoordinateSystemManager() {
        coordSystemHolder.Initialize();
        localizationType = 1;
        transformOptions = new ExtendedSurveyPoint();
        correctSettings = new CorrectCalculator();
        country = "";
        uuid = "00000000-0000-0000-0000-000000000000";
        extraDataUuid = "00000000-0000-0000-0000-000000000000";
        originalRsUuid = "";
        remark = "";
        timeStamp = 0L;
        int brandColor = AppHelper.BRAND_COLOR;
        CubeApplication application = CubeApplication.getInstance();
        g_pStereaGrid_PCCK05 = new geo.transform.CoordinateConverter(application);
        gridTransformer2008 = new CoordTransformer(application, GridVersion.v2008);
        gridTransformer2018 = new CoordTransformer(application, GridVersion.v2018);

        // International 1924 ellipsoid, central meridian 9 degrees
        gaussBoagaWestForward = new ProjectionMath.ForwardPoint();
        // Each point object gets its own EccentricityTerms, so configuring one ellipsoid does not
        // touch another; configure takes the semi-major axis in metres and the reciprocal
        // flattening.
        EccentricityTerms terms = new EccentricityTerms();
        gaussBoagaWestForward.ellipsoid = terms;
        terms.configure(6.378388E06, 297.0);
        gaussBoagaWestForward.originLatitude = 0.0;
        // Origin longitude is in radians: 0.15707963267948966 is π/20, i.e. 9 degrees; the west
        // setup pairs it with a false easting of 1.5E06 m.
        gaussBoagaWestForward.originLongitude = 0.15707963267948966;
        gaussBoagaWestForward.southern = false;
        gaussBoagaWestForward.falseEasting = 1.5E06;
        gaussBoagaWestForward.falseNorthing = 0.0;
        // Scale 0.9996 on the central meridian; the inverse objects below repeat exactly these
        // values so a forward and inverse pair describe the same projection.
        gaussBoagaWestForward.scale = 0.9996;
        // International 1924 ellipsoid, central meridian 15 degrees
        gaussBoagaEastForward = new ProjectionMath.ForwardPoint();
        terms = new EccentricityTerms();
        gaussBoagaEastForward.ellipsoid = terms;
        terms.configure(6.378388E06, 297.0);
        gaussBoagaEastForward.originLatitude = 0.0;
        // 0.2617993877991494 rad is π/12, i.e. 15 degrees; the east setup uses a false easting of
        // 2.52E06 m.
        gaussBoagaEastForward.originLongitude = 0.2617993877991494;
        gaussBoagaEastForward.southern = false;
        gaussBoagaEastForward.falseEasting = 2.52E06;
        gaussBoagaEastForward.falseNorthing = 0.0;
        gaussBoagaEastForward.scale = 0.9996;
        // Inverse counterparts with the same ellipsoid and origin; forwardTransform fills northing
        // and easting on them and reads latitude and longitude back in radians.
        gaussBoagaWestInverse = new ProjectionMath.InversePoint();
        terms = new EccentricityTerms();
        gaussBoagaWestInverse.ellipsoid = terms;
        terms.configure(6.378388E06, 297.0);
        gaussBoagaWestInverse.originLatitude = 0.0;
        gaussBoagaWestInverse.originLongitude = 0.15707963267948966;
        gaussBoagaWestInverse.southern = false;
        gaussBoagaWestInverse.falseEasting = 1.5E06;
        gaussBoagaWestInverse.falseNorthing = 0.0;
        gaussBoagaWestInverse.scale = 0.9996;
        gaussBoagaEastInverse = new ProjectionMath.InversePoint();
        terms = new EccentricityTerms();
        gaussBoagaEastInverse.ellipsoid = terms;
        terms.configure(6.378388E06, 297.0);
        gaussBoagaEastInverse.originLatitude = 0.0;
        gaussBoagaEastInverse.originLongitude = 0.2617993877991494;
        gaussBoagaEastInverse.southern = false;
        gaussBoagaEastInverse.falseEasting = 2.52E06;
        gaussBoagaEastInverse.falseNorthing = 0.0;
        gaussBoagaEastInverse.scale = 0.9996;
        // GRS80 ellipsoid, UTM zones 32, 33 and 34
        utm32Grs80Forward = new ProjectionMath.ForwardPoint();
        terms = new EccentricityTerms();
        utm32Grs80Forward.ellipsoid = terms;
        terms.configure(6.378137E06, 298.2572221008827);
        utm32Grs80Forward.originLatitude = 0.0;
        // UTM zone n has its central meridian at 6n − 183 degrees: zone 32 gives 9 degrees (this
        // value), zone 33 gives 15 and zone 34 gives 21, stored below as 0.3665191429188092 rad.
        utm32Grs80Forward.originLongitude = 0.15707963267948966;
        utm32Grs80Forward.southern = false;
        // 500000 m false easting and zero false northing, with southern = false for all three
        // zones.
        utm32Grs80Forward.falseEasting = 500000.0;
        utm32Grs80Forward.falseNorthing = 0.0;
        utm32Grs80Forward.scale = 0.9996;
        utm33Grs80Forward = new ProjectionMath.ForwardPoint();
        terms = new EccentricityTerms();
        utm33Grs80Forward.ellipsoid = terms;
        terms.configure(6.378137E06, 298.2572221008827);
        utm33Grs80Forward.originLatitude = 0.0;
        utm33Grs80Forward.originLongitude = 0.2617993877991494;
        utm33Grs80Forward.southern = false;
        utm33Grs80Forward.falseEasting = 500000.0;
        utm33Grs80Forward.falseNorthing = 0.0;
        utm33Grs80Forward.scale = 0.9996;
        utm34Grs80Forward = new ProjectionMath.ForwardPoint();
        terms = new EccentricityTerms();
        utm34Grs80Forward.ellipsoid = terms;
        terms.configure(6.378137E06, 298.2572221008827);
        utm34Grs80Forward.originLatitude = 0.0;
        utm34Grs80Forward.originLongitude = 0.3665191429188092;
        utm34Grs80Forward.southern = false;
        utm34Grs80Forward.falseEasting = 500000.0;
        utm34Grs80Forward.falseNorthing = 0.0;
        utm34Grs80Forward.scale = 0.9996;
        utm32Grs80Inverse = new ProjectionMath.InversePoint();
        terms = new EccentricityTerms();
        utm32Grs80Inverse.ellipsoid = terms;
        terms.configure(6.378137E06, 298.2572221008827);
        utm32Grs80Inverse.originLatitude = 0.0;
        utm32Grs80Inverse.originLongitude = 0.15707963267948966;
        utm32Grs80Inverse.southern = false;
        utm32Grs80Inverse.falseEasting = 500000.0;
        utm32Grs80Inverse.falseNorthing = 0.0;
        utm32Grs80Inverse.scale = 0.9996;
        utm33Grs80Inverse = new ProjectionMath.InversePoint();
        terms = new EccentricityTerms();
        utm33Grs80Inverse.ellipsoid = terms;
        terms.configure(6.378137E06, 298.2572221008827);
        utm33Grs80Inverse.originLatitude = 0.0;
        utm33Grs80Inverse.originLongitude = 0.2617993877991494;
        utm33Grs80Inverse.southern = false;
        utm33Grs80Inverse.falseEasting = 500000.0;
        utm33Grs80Inverse.falseNorthing = 0.0;
        utm33Grs80Inverse.scale = 0.9996;
        utm34Grs80Inverse = new ProjectionMath.InversePoint();
        terms = new EccentricityTerms();
        utm34Grs80Inverse.ellipsoid = terms;
        terms.configure(6.378137E06, 298.2572221008827);
        utm34Grs80Inverse.originLatitude = 0.0;
        utm34Grs80Inverse.originLongitude = 0.3665191429188092;
        utm34Grs80Inverse.southern = false;
        utm34Grs80Inverse.falseEasting = 500000.0;
        utm34Grs80Inverse.falseNorthing = 0.0;
        utm34Grs80Inverse.scale = 0.9996;
        // International 1924 ellipsoid, UTM zones 32, 33 and 34
        utm32IntlForward = new ProjectionMath.ForwardPoint();
        terms = new EccentricityTerms();
        utm32IntlForward.ellipsoid = terms;
        terms.configure(6.378388E06, 297.0);
        utm32IntlForward.originLatitude = 0.0;
        utm32IntlForward.originLongitude = 0.15707963267948966;
        utm32IntlForward.southern = false;
        utm32IntlForward.falseEasting = 500000.0;
        utm32IntlForward.falseNorthing = 0.0;
        utm32IntlForward.scale = 0.9996;
        utm33IntlForward = new ProjectionMath.ForwardPoint();
        terms = new EccentricityTerms();
        utm33IntlForward.ellipsoid = terms;
        terms.configure(6.378388E06, 297.0);
        utm33IntlForward.originLatitude = 0.0;
        utm33IntlForward.originLongitude = 0.2617993877991494;
        utm33IntlForward.southern = false;
        utm33IntlForward.falseEasting = 500000.0;
        utm33IntlForward.falseNorthing = 0.0;
        utm33IntlForward.scale = 0.9996;
        utm34IntlForward = new ProjectionMath.ForwardPoint();
        terms = new EccentricityTerms();
        utm34IntlForward.ellipsoid = terms;
        terms.configure(6.378388E06, 297.0);
        utm34IntlForward.originLatitude = 0.0;
        utm34IntlForward.originLongitude = 0.3665191429188092;
        utm34IntlForward.southern = false;
        utm34IntlForward.falseEasting = 500000.0;
        utm34IntlForward.falseNorthing = 0.0;
        utm34IntlForward.scale = 0.9996;
        utm32IntlInverse = new ProjectionMath.InversePoint();
        terms = new EccentricityTerms();
        utm32IntlInverse.ellipsoid = terms;
        terms.configure(6.378388E06, 297.0);
        utm32IntlInverse.originLatitude = 0.0;
        utm32IntlInverse.originLongitude = 0.15707963267948966;
        utm32IntlInverse.southern = false;
        utm32IntlInverse.falseEasting = 500000.0;
        utm32IntlInverse.falseNorthing = 0.0;
        utm32IntlInverse.scale = 0.9996;
        utm33IntlInverse = new ProjectionMath.InversePoint();
        terms = new EccentricityTerms();
        utm33IntlInverse.ellipsoid = terms;
        terms.configure(6.378388E06, 297.0);
        utm33IntlInverse.originLatitude = 0.0;
        utm33IntlInverse.originLongitude = 0.2617993877991494;
        utm33IntlInverse.southern = false;
        utm33IntlInverse.falseEasting = 500000.0;
        utm33IntlInverse.falseNorthing = 0.0;
        utm33IntlInverse.scale = 0.9996;
        utm34IntlInverse = new ProjectionMath.InversePoint();
        terms = new EccentricityTerms();
        utm34IntlInverse.ellipsoid = terms;
        terms.configure(6.378388E06, 297.0);
        utm34IntlInverse.originLatitude = 0.0;
        utm34IntlInverse.originLongitude = 0.3665191429188092;
        utm34IntlInverse.southern = false;
        utm34IntlInverse.falseEasting = 500000.0;
        utm34IntlInverse.falseNorthing = 0.0;
        utm34IntlInverse.scale = 0.9996;
        // Resolves the ItalyIGM folder under the application data path, where igmGridShifter looks
        // for its grids.
        String pathFile = PathManager.getInstance().resolvePath(PathKey.Folder_AppData, "ItalyIGM");
        igmGridShifter = new GridShifter(pathFile, false);
        // Must follow the GridShifter construction, because initGridData reloads the grids of
        // igmGridShifter; a reload failure is only printed, so construction still completes.
        initGridData();
        lb72Grid = new Lb72Grid(application);
        // Each host is resolved once here by its lookup key and then reused by every conversion
        // call.
        ResourceSource lookup = MainController.getGeoManager().getLookupTable();
        eov2009 = lookup.lookup("SYSTEM.DTM.HUNGARY-EOVVITEL2009");
        eov2014 = lookup.lookup("SYSTEM.DTM.HUNGARY-EOVVITEL2014");
        krovakSoV1005 = lookup.lookup("SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-SO-V1005");
        krovakNoV1005 = lookup.lookup("SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-NO-V1005");
        krovakSoV1202 = lookup.lookup("SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-SO-V1202");
        krovakNoV1202 = lookup.lookup("SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-NO-V1202");
        krovakSoV1710 = lookup.lookup("SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-SO-V1710");
        krovakNoV1710 = lookup.lookup("SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-NO-V1710");
        slovakiaSo = lookup.lookup("SYSTEM.DTM.SLOVAKIA-ETRF2000-JTSTK-SO");
        slovakiaNo = lookup.lookup("SYSTEM.DTM.SLOVAKIA-ETRF2000-JTSTK-NO");
        greeceGgrs87 = lookup.lookup("SYSTEM.DTM.GREECE-GGRS1987");
        genericLcc2sp = lookup.lookup("SYSTEM.DTM.GENERIC-LCC2SP-GRS80");
        lebanonSterea = lookup.lookup("SYSTEM.DTM.LEBANON-STEREA");
        lebanonStereo = lookup.lookup("SYSTEM.DTM.LEBANON-STEREO");
        osgb36Ntv2 = lookup.lookup("SYSTEM.DTM.GREATBRITAIN-ETRS89-OSGB36-NTV2GRID");
        nsgGridManager = new NsgGridManager();
    }

    /**
     * Returns the single descendant element named tag, or null when there is none (item(0) of an
     * empty list is null) or more than one; getElementsByTagName searches all depths, so a nested
     * duplicate also counts.
     */
    private static Element findSingleElement(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes == null) {
            return null;
        }
        // Ambiguous matches are rejected rather than taking the first one.
        if (nodes.getLength() > 1) {
            return null;
        }
        return (Element) nodes.item(0);
    }

    /**
     * Converts a grid point (xCoord northing, yCoord easting, zCoord height) to latitude and
     * longitude in degrees and height in blhResult. Returns 1 when no conversion was made, 2 when
     * the dedicated grid or host succeeded, and 3 when it fell back to the project converter's
     * plain projection without the grid. When settings is given, most branches record the grid
     * name under nameofgrid.
     */
    public synchronized int forwardTransform(Point3D xyOrigin, GeodeticPoint blhResult, SettingsStore settings) {
        // A fresh ProjectSettings is built on every call, so changes made to this manager apply
        // from the next conversion.
        ProjectSettings dataHolder = buildCoordinateSystem();
        int nType = dataHolder.getProjectPar2().getNType();
        // The switch below is keyed on the enum ordinal rather than on nType, so reordering
        // ProjectionType constants changes which branch each code reaches.
        ProjectionType projType = ProjectionType.fromCode(nType);
        CoordinateProject cp = ProjectManager.getCurrentProject();
        int ordinal = projType.ordinal();
        // Starts at 1 so a branch that neither converts nor falls back reports no conversion.
        int status = 1;
        boolean converted = false;
        switch (ordinal) {
            case 160: {
                double[] input = {xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord};
                // Status is set to 3 before trying the grid, so the fallback keeps 3 without
                // setting it again; direction code 3 here pairs with code 2 in inverseTransform.
                status = 3;
                double[] output = {0.0, 0.0, 0.0};
                if (g_pStereaGrid_PCCK05.convert(3, input, output)) {
                    blhResult.latitude = output[0];
                    blhResult.longitude = output[1];
                    blhResult.altitude = output[2];
                    status = 2;
                } else {
                    // Outside the grid the point is still projected with the project converter's
                    // plain stereographic setup.
                    cp.getConverter().xyhToBlhWithType(CoordinateSystem_ProjectType.PRJ_STEREA.swigValue(), xyOrigin, blhResult);
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "ETRS89_KRASOVSCHI42_2DJ.GRD");
                }
                break;
            }
            // Same pattern as 160 with direction code 5 (4 in inverseTransform); here status is
            // set after the outcome is known.
            case 161: {
                double[] input = {xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord};
                double[] output = {0.0, 0.0, 0.0};
                if (g_pStereaGrid_PCCK05.convert(5, input, output)) {
                    blhResult.latitude = output[0];
                    blhResult.longitude = output[1];
                    blhResult.altitude = output[2];
                    status = 2;
                } else {
                    cp.getConverter().xyhToBlhWithType(CoordinateSystem_ProjectType.PRJ_STEREA.swigValue(), xyOrigin, blhResult);
                    status = 3;
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "ETRS89_Stereo30_2DJ.GRD");
                }
                break;
            }
            // 2008 transformer with direction code 3; the recorded grid name covers two grid
            // files.
            case 162: {
                double[] input = {xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord};
                double[] output = {0.0, 0.0, 0.0};
                if (gridTransformer2008.convert(3, input, output)) {
                    blhResult.latitude = output[0];
                    blhResult.longitude = output[1];
                    blhResult.altitude = output[2];
                    status = 2;
                } else {
                    cp.getConverter().xyhToBlhWithType(CoordinateSystem_ProjectType.PRJ_STEREA.swigValue(), xyOrigin, blhResult);
                    status = 3;
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "x2c.grd/y2c.grd");
                }
                break;
            }
            // Inverse transverse Mercator with the selected fixed setup, then the grid shifter
            // moves the result; the two ordinals differ only in using the east or west setup.
            case 163:
            case 164: {
                ProjectionMath.InversePoint point;
                // Only the Est constant selects the east setup; the other ordinal of this pair
                // uses the west one.
                if (projType == ProjectionType.hrsITALY_ETRF89ToGaussBoagaEstByIGMGrid) {
                    point = gaussBoagaEastInverse;
                } else {
                    point = gaussBoagaWestInverse;
                }
                // Northing and easting go in; ProjectionMath.inverse fills latitude and longitude
                // in radians on the same shared object, which is why this method is synchronized.
                point.northing = xyOrigin.xCoord;
                point.easting = xyOrigin.yCoord;
                ProjectionMath.inverse(point);
                // Radians to degrees: 0.7853981633974483 rad gives 45.0 degrees.
                blhResult.latitude = point.latitude * 180.0 / Math.PI;
                blhResult.longitude = point.longitude * 180.0 / Math.PI;
                // Height passes through unchanged here; later only the grid shift and the geoid
                // step at the end of the method can alter it.
                blhResult.altitude = xyOrigin.zCoord;
                // The shifted point comes back in a one-element array; on success it replaces
                // blhResult completely, altitude included.
                GeodeticPoint local = new GeodeticPoint(blhResult.latitude, blhResult.longitude, blhResult.altitude);
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                // This pair uses the simple correction variant; on failure the project converter
                // reprojects the original grid point, discarding the projection done above.
                if (igmGridShifter.addGridCorrectionSimple(local, true, shifted, settings)) {
                    blhResult.latitude = shifted[0].latitude;
                    blhResult.longitude = shifted[0].longitude;
                    blhResult.altitude = shifted[0].altitude;
                    status = 2;
                    break;
                }
                cp.getConverter().xyhToBlhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), xyOrigin, blhResult);
                status = 3;
                break;
            }
            // Same flow as 163 to 164 but with addGridCorrection; this pair's Est constant selects
            // the east setup.
            case 165:
            case 166: {
                ProjectionMath.InversePoint point;
                if (projType == ProjectionType.hrsITALY_ETRF2000ToGaussBoagaEstByIGMGrid) {
                    point = gaussBoagaEastInverse;
                } else {
                    point = gaussBoagaWestInverse;
                }
                point.northing = xyOrigin.xCoord;
                point.easting = xyOrigin.yCoord;
                ProjectionMath.inverse(point);
                blhResult.latitude = point.latitude * 180.0 / Math.PI;
                blhResult.longitude = point.longitude * 180.0 / Math.PI;
                blhResult.altitude = xyOrigin.zCoord;
                GeodeticPoint local = new GeodeticPoint(blhResult.latitude, blhResult.longitude, blhResult.altitude);
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                if (igmGridShifter.addGridCorrection(local, true, shifted, settings)) {
                    blhResult.latitude = shifted[0].latitude;
                    blhResult.longitude = shifted[0].longitude;
                    blhResult.altitude = shifted[0].altitude;
                    status = 2;
                    break;
                }
                cp.getConverter().xyhToBlhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), xyOrigin, blhResult);
                status = 3;
                break;
            }
            // Zone 32, 33 or 34 on the International 1924 ellipsoid, chosen by ordinal, followed
            // by addGridSampleLevel1.
            case 167:
            case 168:
            case 169: {
                ProjectionMath.InversePoint point = null;
                switch (projType.ordinal()) {
                    case 167:
                        point = utm32IntlInverse;
                        break;
                    case 168:
                        point = utm33IntlInverse;
                        break;
                    case 169:
                        point = utm34IntlInverse;
                        break;
                    default:
                        break;
                }
                if (point != null) {
                    point.northing = xyOrigin.xCoord;
                    point.easting = xyOrigin.yCoord;
                    ProjectionMath.inverse(point);
                    blhResult.latitude = point.latitude * 180.0 / Math.PI;
                    blhResult.longitude = point.longitude * 180.0 / Math.PI;
                    blhResult.altitude = xyOrigin.zCoord;
                }
                GeodeticPoint local = new GeodeticPoint(blhResult.latitude, blhResult.longitude, blhResult.altitude);
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                if (igmGridShifter.addGridSampleLevel1(local, true, shifted, settings)) {
                    blhResult.latitude = shifted[0].latitude;
                    blhResult.longitude = shifted[0].longitude;
                    blhResult.altitude = shifted[0].altitude;
                    status = 2;
                    break;
                }
                cp.getConverter().xyhToBlhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), xyOrigin, blhResult);
                status = 3;
                break;
            }
            // Same zone selection as 167 to 169, followed by addGridCorrectionLevel1.
            case 170:
            case 171:
            case 172: {
                ProjectionMath.InversePoint point = null;
                switch (projType.ordinal()) {
                    case 170:
                        point = utm32IntlInverse;
                        break;
                    case 171:
                        point = utm33IntlInverse;
                        break;
                    case 172:
                        point = utm34IntlInverse;
                        break;
                    default:
                        break;
                }
                if (point != null) {
                    point.northing = xyOrigin.xCoord;
                    point.easting = xyOrigin.yCoord;
                    ProjectionMath.inverse(point);
                    blhResult.latitude = point.latitude * 180.0 / Math.PI;
                    blhResult.longitude = point.longitude * 180.0 / Math.PI;
                    blhResult.altitude = xyOrigin.zCoord;
                }
                GeodeticPoint local = new GeodeticPoint(blhResult.latitude, blhResult.longitude, blhResult.altitude);
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                if (igmGridShifter.addGridCorrectionLevel1(local, true, shifted, settings)) {
                    blhResult.latitude = shifted[0].latitude;
                    blhResult.longitude = shifted[0].longitude;
                    blhResult.altitude = shifted[0].altitude;
                    status = 2;
                    break;
                }
                cp.getConverter().xyhToBlhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), xyOrigin, blhResult);
                status = 3;
                break;
            }
            // GRS80 zones 32 to 34, followed by addGridSample, which takes no boolean flag.
            case 173:
            case 174:
            case 175: {
                ProjectionMath.InversePoint point = null;
                switch (projType.ordinal()) {
                    case 173:
                        point = utm32Grs80Inverse;
                        break;
                    case 174:
                        point = utm33Grs80Inverse;
                        break;
                    case 175:
                        point = utm34Grs80Inverse;
                        break;
                    default:
                        break;
                }
                if (point != null) {
                    point.northing = xyOrigin.xCoord;
                    point.easting = xyOrigin.yCoord;
                    ProjectionMath.inverse(point);
                    blhResult.latitude = point.latitude * 180.0 / Math.PI;
                    blhResult.longitude = point.longitude * 180.0 / Math.PI;
                    blhResult.altitude = xyOrigin.zCoord;
                }
                GeodeticPoint local = new GeodeticPoint(blhResult.latitude, blhResult.longitude, blhResult.altitude);
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                if (igmGridShifter.addGridSample(local, shifted, settings)) {
                    blhResult.latitude = shifted[0].latitude;
                    blhResult.longitude = shifted[0].longitude;
                    blhResult.altitude = shifted[0].altitude;
                    status = 2;
                    break;
                }
                cp.getConverter().xyhToBlhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), xyOrigin, blhResult);
                status = 3;
                break;
            }
            // GRS80 zones again with addInverseGridCorrection; inverseTransform handles these
            // ordinals through the project converter instead of the shared forward objects.
            case 176:
            case 177:
            case 178: {
                ProjectionMath.InversePoint point = null;
                switch (projType.ordinal()) {
                    case 176:
                        point = utm32Grs80Inverse;
                        break;
                    case 177:
                        point = utm33Grs80Inverse;
                        break;
                    case 178:
                        point = utm34Grs80Inverse;
                        break;
                    default:
                        break;
                }
                if (point != null) {
                    point.northing = xyOrigin.xCoord;
                    point.easting = xyOrigin.yCoord;
                    ProjectionMath.inverse(point);
                    blhResult.latitude = point.latitude * 180.0 / Math.PI;
                    blhResult.longitude = point.longitude * 180.0 / Math.PI;
                    blhResult.altitude = xyOrigin.zCoord;
                }
                GeodeticPoint local = new GeodeticPoint(blhResult.latitude, blhResult.longitude, blhResult.altitude);
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                if (igmGridShifter.addInverseGridCorrection(local, shifted, settings)) {
                    blhResult.latitude = shifted[0].latitude;
                    blhResult.longitude = shifted[0].longitude;
                    blhResult.altitude = shifted[0].altitude;
                    status = 2;
                    break;
                }
                cp.getConverter().xyhToBlhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), xyOrigin, blhResult);
                status = 3;
                break;
            }
            // Removes the grid shift from the plane coordinates, then projects them with the
            // project converter's Lambert 2SP setup; there is no fallback, so on failure blhResult
            // is left as it was and status is 1.
            case 179: {
                double[] input = {xyOrigin.xCoord, xyOrigin.yCoord};
                double[] output = {0.0, 0.0};
                if (lb72Grid.removeGridShift(input, output)) {
                    // The caller's xyOrigin is overwritten with the unshifted coordinates and
                    // keeps them after the call.
                    xyOrigin.xCoord = output[0];
                    xyOrigin.yCoord = output[1];
                    cp.getConverter().xyhToBlhWithType(CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue(), xyOrigin, blhResult);
                    status = 2;
                } else {
                    status = 1;
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "xyGridLb72");
                }
                break;
            }
            case 180: {
                Point3D grid = new Point3D(xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord);
                GeodeticPoint geodetic = new GeodeticPoint();
                if (eov2009.canSend(new PointRecord(), grid, geodetic)) {
                    // canSend fills geodetic in radians; toDegrees converts it in place before it
                    // is copied, and on failure blhResult keeps its previous values.
                    geodetic.toDegrees();
                    blhResult.latitude = geodetic.latitude;
                    blhResult.longitude = geodetic.longitude;
                    blhResult.altitude = geodetic.altitude;
                    status = 2;
                } else {
                    status = 1;
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "eov-2009");
                }
                break;
            }
            case 181: {
                Point3D grid = new Point3D(xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord);
                GeodeticPoint geodetic = new GeodeticPoint();
                if (eov2014.canSend(new PointRecord(), grid, geodetic)) {
                    geodetic.toDegrees();
                    blhResult.latitude = geodetic.latitude;
                    blhResult.longitude = geodetic.longitude;
                    blhResult.altitude = geodetic.altitude;
                    status = 2;
                } else {
                    status = 1;
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "eov-2014");
                }
                break;
            }
            // The six ordinals map one to one onto the six Krovak hosts; converted stays false for
            // any other ordinal.
            case 182:
            case 183:
            case 184:
            case 185:
            case 186:
            case 187: {
                Point3D grid = new Point3D(xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord);
                GeodeticPoint geodetic = new GeodeticPoint();
                switch (projType.ordinal()) {
                    case 182:
                        converted = krovakSoV1005.canSend(new PointRecord(), grid, geodetic);
                        break;
                    case 183:
                        converted = krovakNoV1005.canSend(new PointRecord(), grid, geodetic);
                        break;
                    case 184:
                        converted = krovakSoV1202.canSend(new PointRecord(), grid, geodetic);
                        break;
                    case 185:
                        converted = krovakNoV1202.canSend(new PointRecord(), grid, geodetic);
                        break;
                    case 186:
                        converted = krovakSoV1710.canSend(new PointRecord(), grid, geodetic);
                        break;
                    case 187:
                        converted = krovakNoV1710.canSend(new PointRecord(), grid, geodetic);
                        break;
                    default:
                        break;
                }
                if (converted) {
                    geodetic.toDegrees();
                    blhResult.latitude = geodetic.latitude;
                    blhResult.longitude = geodetic.longitude;
                    blhResult.altitude = geodetic.altitude;
                    status = 2;
                } else {
                    status = 1;
                }
                if (settings != null) {
                    // An empty grid name is recorded for these hosts.
                    settings.putString("nameofgrid", "");
                }
                break;
            }
            // The nested test reaches slovakiaNo only for 189 and slovakiaSo only for 188.
            case 188:
            case 189: {
                Point3D grid = new Point3D(xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord);
                GeodeticPoint geodetic = new GeodeticPoint();
                int subOrdinal = projType.ordinal();
                if (subOrdinal != 188) {
                    if (subOrdinal == 189) {
                        converted = slovakiaNo.canSend(new PointRecord(), grid, geodetic);
                    }
                } else {
                    converted = slovakiaSo.canSend(new PointRecord(), grid, geodetic);
                }
                if (converted) {
                    geodetic.toDegrees();
                    blhResult.latitude = geodetic.latitude;
                    blhResult.longitude = geodetic.longitude;
                    blhResult.altitude = geodetic.altitude;
                    status = 2;
                } else {
                    status = 1;
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "");
                }
                break;
            }
            // Single-host branch with the same radians-to-degrees handling as 180.
            case 190: {
                Point3D grid = new Point3D(xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord);
                GeodeticPoint geodetic = new GeodeticPoint();
                if (greeceGgrs87.canSend(new PointRecord(), grid, geodetic)) {
                    geodetic.toDegrees();
                    blhResult.latitude = geodetic.latitude;
                    blhResult.longitude = geodetic.longitude;
                    blhResult.altitude = geodetic.altitude;
                    status = 2;
                } else {
                    status = 1;
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "");
                }
                break;
            }
            // Ordinals 191 and 192 have no case in this method and reach the default branch.
            case 193: {
                Point3D grid = new Point3D(xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord);
                GeodeticPoint geodetic = new GeodeticPoint();
                if (osgb36Ntv2.canSend(new PointRecord(), grid, geodetic)) {
                    geodetic.toDegrees();
                    blhResult.latitude = geodetic.latitude;
                    blhResult.longitude = geodetic.longitude;
                    blhResult.altitude = geodetic.altitude;
                    status = 2;
                } else {
                    status = 1;
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "OSGB36/National Grid TN15");
                }
                break;
            }
            // Same as 162 but with the 2018 transformer.
            case 194: {
                double[] input = {xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord};
                double[] output = {0.0, 0.0, 0.0};
                if (gridTransformer2018.convert(3, input, output)) {
                    blhResult.latitude = output[0];
                    blhResult.longitude = output[1];
                    blhResult.altitude = output[2];
                    status = 2;
                } else {
                    cp.getConverter().xyhToBlhWithType(CoordinateSystem_ProjectType.PRJ_STEREA.swigValue(), xyOrigin, blhResult);
                    status = 3;
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "rdcorr2018.gsb");
                }
                break;
            }
            case 195:
            case 196:
            case 197:
            case 198:
            case 199: {
                // While GridDataInstaller.downloading is set no grid conversion is tried: the
                // result is zeroed, status stays 1, settings is not written and the geoid step
                // after the switch still runs.
                if (GridDataInstaller.downloading) {
                    blhResult.latitude = 0.0;
                    blhResult.longitude = 0.0;
                    blhResult.altitude = 0.0;
                    break;
                }
                // The grid is selected from fields of the coordinate system UUID, as in
                // inverseTransform.
                NsgGridManager.GridSelection selection = nsgGridManager.getSelection();
                // uuid must have at least six ':'-separated fields; for "a:b:c:NAME:e:xy" the
                // selection gets gridName "NAME" and gridCode "XY".
                String[] parts = uuid.split(":");
                selection.gridName = parts[3];
                selection.gridCode = parts[5].toUpperCase();
                // The selection is written back before each conversion, so the manager uses the
                // grid named by the current system.
                nsgGridManager.setSelection(selection);
                Point3D grid = new Point3D(xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord);
                GeodeticPoint geodetic = new GeodeticPoint();
                // toGeodetic returns radians like the lookup hosts, hence toDegrees below.
                if (nsgGridManager.toGeodetic(AppHelper.getAppContext(), grid, geodetic)) {
                    geodetic.toDegrees();
                    blhResult.latitude = geodetic.latitude;
                    blhResult.longitude = geodetic.longitude;
                    blhResult.altitude = geodetic.altitude;
                    status = 2;
                } else {
                    status = 1;
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "NSG grid");
                }
                break;
            }
            default:
                // Any other ordinal converts only when the raw type is Lambert conformal conic
                // 2SP; every other type ends with status 1.
                if (nType == CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue()) {
                    EllipsoidParameterWrapper ellipsoid = dataHolder.getEllipsoidHolder();
                    CoordinateSystem_ProjectParameter parameter = dataHolder.getProjectPar2();
                    // The generic Lambert host is reconfigured from this system's parameters on
                    // every call.
                    DatumTransformer projection = genericLcc2sp.getStorage();
                    Projector lambert = (Projector) projection;
                    if (lambert != null) {
                        MappingRegistry registry = projection.getContext().getCoordinateSet();
                        ProjectionModel model = registry.currentMapping();
                        // The current mapping's ellipsoid takes the system's axis and reciprocal
                        // flattening before the projection parameters are set.
                        model.getEllipsoid().configure(ellipsoid.getDa(), ellipsoid.getDf());
                        genericLcc2sp.isLocked(model.getName());
                        LccParameter lcc = lambert.getOutput();
                        // Angles are kept in degrees in the project parameters and converted to
                        // radians here; parallel1 and parallel2 go to latitude2 and latitude3, the
                        // reference latitude to latitude.
                        lcc.latitude2 = Math.toRadians(parameter.getDParallel1());
                        lcc.latitude3 = Math.toRadians(parameter.getDParallel2());
                        lcc.latitude = Math.toRadians(parameter.getDReferenceLatitude());
                        lcc.centralLongitude = Math.toRadians(parameter.getDCentralMeridian());
                        // ty is the false easting and tx the false northing, matching the order
                        // where x is northing.
                        lcc.falseEasting = parameter.getDTy();
                        lcc.falseNorthing = parameter.getDTx();
                        lambert.setOutput(lcc);
                        Point3D grid = new Point3D(xyOrigin.xCoord, xyOrigin.yCoord, xyOrigin.zCoord);
                        GeodeticPoint geodetic = new GeodeticPoint();
                        if (genericLcc2sp.canSend(new PointRecord(), grid, geodetic)) {
                            geodetic.toDegrees();
                            blhResult.latitude = geodetic.latitude;
                            blhResult.longitude = geodetic.longitude;
                            blhResult.altitude = geodetic.altitude;
                            status = 2;
                        } else {
                            status = 1;
                        }
                        registry.hasMapping(model.getName());
                        // Breaking here skips the status = 1 below, which is reached only when the
                        // type is not Lambert 2SP or the host has no projector.
                        break;
                    }
                }
                status = 1;
                break;
        }
        // Geoid step for every branch: the separation at the resulting latitude and longitude is
        // added to the height, e.g. a grid height of 100.0 m with a separation of 47.5 m gives
        // 147.5 m.
        CoordinateSystem_GeoidPar geoidPar = dataHolder.getGeoidPar2();
        if (geoidPar.getBUse()) {
            double undulation = GeoidCorrector.queryUndulation(geoidPar.getBUse(), geoidPar.getSzGeoidFile(), geoidPar.getNGeoidMode(), blhResult.latitude, blhResult.longitude, Double.NaN, false);
            // NaN or values at or below -999.0 count as no data and leave the height as it is.
            if (!Double.isNaN(undulation) && undulation > -999.0) {
                blhResult.altitude += undulation;
            }
        }
        return status;
    }

    /**
     * Point scale factor of the fixed transverse Mercator setups at blhResult (degrees), chosen by
     * a raw projection type code; other types go to getScaleFactorGeneric. radiusData, when given,
     * receives the projection's radius on success, 6.377E06 when the projection cannot compute,
     * and the generic method's value for other types.
     */
    protected synchronized double getScaleFactorByType(int projectType, GeodeticPoint blhResult, double[] radiusData) {
        ProjectionContext geoManager = MainController.getGeoManager();
        geoManager.getLookupTable();
        MappingRegistry registry = geoManager.getCoordinateSet();
        ProjectionRegistry projections = geoManager.getSourceCache();
        // Works on a radian copy, so the caller's point stays in degrees.
        GeodeticPoint radians = new GeodeticPoint(blhResult);
        radians.toRadians();
        ProjectionType projType = ProjectionType.fromCode(projectType);
        int ordinal = projType.ordinal();
        // Radius reported when the projection cannot compute its parameters.
        double radius = 6.377E06;
        double scale;
        switch (ordinal) {
            case 163:
            case 164:
            case 167:
            case 168:
            case 169:
            case 173:
            case 174:
            case 175: {
                // The cached TM projection is reconfigured on each call: the ellipsoid mapping is
                // chosen by name and the parameters come from one of the forward point objects.
                RenderStateSource tm = (RenderStateSource) projections.getProjectionFor(com.bratania.stxrefsys.ProjectionType.rs_proj_TM);
                // snapshot gives the current TM parameters, which loadFrom overwrites from the
                // chosen point object before they are passed to matches.
                ProjectionParams7 params = tm.snapshot();
                switch (projType.ordinal()) {
                    case 163:
                        tm.setSystem(registry.findMapping("SYSTEM.ELL.INTERNATIONAL1924"));
                        params.loadFrom(gaussBoagaEastForward);
                        break;
                    case 164:
                        tm.setSystem(registry.findMapping("SYSTEM.ELL.INTERNATIONAL1924"));
                        params.loadFrom(gaussBoagaWestForward);
                        break;
                    case 167:
                        tm.setSystem(registry.findMapping("SYSTEM.ELL.INTERNATIONAL1924"));
                        params.loadFrom(utm32Grs80Forward);
                        break;
                    case 168:
                        tm.setSystem(registry.findMapping("SYSTEM.ELL.INTERNATIONAL1924"));
                        params.loadFrom(utm33Grs80Forward);
                        break;
                    case 169:
                        tm.setSystem(registry.findMapping("SYSTEM.ELL.INTERNATIONAL1924"));
                        params.loadFrom(utm34Grs80Forward);
                        break;
                    case 173:
                        tm.setSystem(registry.findMapping("SYSTEM.ELL.GRS1980"));
                        params.loadFrom(utm32Grs80Forward);
                        break;
                    case 174:
                        tm.setSystem(registry.findMapping("SYSTEM.ELL.GRS1980"));
                        params.loadFrom(utm33Grs80Forward);
                        break;
                    case 175:
                        tm.setSystem(registry.findMapping("SYSTEM.ELL.GRS1980"));
                        params.loadFrom(utm34Grs80Forward);
                        break;
                    default:
                        break;
                }
                tm.matches(params);
                double[] radiusOut = new double[1];
                double[] convergenceOut = new double[1];
                double[] scaleOut = new double[1];
                // The same radian point is passed as both arguments; on failure the scale is taken
                // as 1.0 and the default radius is kept.
                if (tm.computeParams(radians, radians, radiusOut, convergenceOut, scaleOut)) {
                    scale = scaleOut[0];
                    radius = radiusOut[0];
                } else {
                    scale = 1.0;
                }
                projections.isKnown(tm.getName());
                break;
            }
            default:
                // Other types use the current project's projection; with radiusData, the generic
                // method stores 6371008.8 there, which is copied into radius.
                scale = getScaleFactorGeneric(blhResult, radiusData);
                if (radiusData != null) {
                    radius = radiusData[0];
                }
                break;
        }
        if (radiusData != null) {
            radiusData[0] = radius;
        }
        return scale;
    }

    /**
     * Point scale factor at latLon (degrees) for the current system when its type is UTM or
     * transverse Mercator, using the geo manager's cached projections; any other type, unknown
     * codes included, is delegated to getScaleFactorGeneric. radiusData receives the radius the
     * projection reports, or 6371008.8 if it cannot compute.
     */
    protected synchronized double getScaleFactorTm(GeodeticPoint latLon, double[] radiusData) {
        ProjectSettings coordSetting = buildCoordinateSystem();
        CoordinateSystem_ProjectParameter prjParam = coordSetting.getProjectPar2();
        EllipsoidParameterWrapper ellipsoid = (EllipsoidParameterWrapper) coordSetting.ellipsoidHolder;
        int nProjectType = prjParam.getNType();
        CoordinateSystem_ProjectType projectType;
        try {
            // Codes swigToEnum cannot map fall to ProjectType_NULL and so take the default branch
            // below.
            projectType = CoordinateSystem_ProjectType.swigToEnum(nProjectType);
        } catch (Exception e) {
            projectType = CoordinateSystem_ProjectType.ProjectType_NULL;
        }
        ProjectionContext geoManager = MainController.getGeoManager();
        geoManager.getLookupTable();
        MappingRegistry registry = geoManager.getCoordinateSet();
        ProjectionRegistry projections = geoManager.getSourceCache();
        ProjectionModel model = registry.currentMapping();
        // The current mapping's ellipsoid is overwritten with the system's axis and reciprocal
        // flattening, so each projection below works on it.
        model.getEllipsoid().configure(ellipsoid.getDa(), ellipsoid.getDf());
        DatumTransformer projection = null;
        switch (projectType) {
            // Legacy and current UTM codes share one branch; the zone index comes from the central
            // meridian in radians, and hemisphere is 2 for PRJ_UTM_SOUTH and 3 otherwise.
            case ProjectType_UTM:
            case PRJ_UTM:
            case PRJ_UTM_SOUTH: {
                ProjectionSource utm = (ProjectionSource) projections.getProjectionFor(com.bratania.stxrefsys.ProjectionType.rs_proj_UTM);
                projection = utm;
                projection.setSystem(model);
                UtmZone zone = utm.getCurrentSystem();
                zone.zoneNumber = utm.indexFor(GeoMath.degreesToRadians(prjParam.getDCentralMeridian()));
                zone.hemisphere = projectType == CoordinateSystem_ProjectType.PRJ_UTM_SOUTH ? 2 : 3;
                utm.setSystem(zone);
                break;
            }
            case ProjectType_TM:
            case PRJ_TRANSVERSE_MERCATOR: {
                RenderStateSource tm = (RenderStateSource) projections.getProjectionFor(com.bratania.stxrefsys.ProjectionType.rs_proj_TM);
                projection = tm;
                projection.setSystem(model);
                ProjectionParams7 dataPar = tm.snapshot();
                // tx goes to false northing, ty to false easting and tk to the scale factor;
                // angles go from degrees to radians and the zone width is fixed at 6.
                dataPar.falseNorthing = prjParam.getDTx();
                dataPar.falseEasting = prjParam.getDTy();
                dataPar.originLatitude = GeoMath.degreesToRadians(prjParam.getDReferenceLatitude());
                dataPar.originLongitude = GeoMath.degreesToRadians(prjParam.getDCentralMeridian());
                dataPar.scaleFactor = prjParam.getDTK();
                dataPar.zoneWidth = 6.0;
                tm.matches(dataPar);
                break;
            }
            // Southern transverse Mercator uses its own cached projection and setParams instead of
            // matches, with the same parameter mapping.
            case PRJ_TRANSVERSE_MERCATOR_SOUTH: {
                ParamsTransform tmSouth = (ParamsTransform) projections.getProjectionFor(com.bratania.stxrefsys.ProjectionType.rs_proj_TM_SO);
                projection = tmSouth;
                projection.setSystem(model);
                ProjectionParams7 dataParS = tmSouth.getParams();
                dataParS.falseNorthing = prjParam.getDTx();
                dataParS.falseEasting = prjParam.getDTy();
                dataParS.originLatitude = GeoMath.degreesToRadians(prjParam.getDReferenceLatitude());
                dataParS.originLongitude = GeoMath.degreesToRadians(prjParam.getDCentralMeridian());
                dataParS.scaleFactor = prjParam.getDTK();
                dataParS.zoneWidth = 6.0;
                tmSouth.setParams(dataParS);
                break;
            }
            default:
                break;
        }
        // Radius reported if the projection cannot compute its parameters.
        double radius = 6.3710088E06;
        double scale;
        if (projection != null) {
            GeodeticPoint radians = new GeodeticPoint(latLon);
            radians.toRadians();
            double[] radiusOut = new double[1];
            double[] convergenceOut = new double[1];
            double[] scaleOut = new double[1];
            if (projection.computeParams(radians, radians, radiusOut, convergenceOut, scaleOut)) {
                scale = scaleOut[0];
                radius = radiusOut[0];
            } else {
                scale = 1.0;
            }
            projections.isKnown(projection.getName());
        } else {
            // No matching projection: the generic computation supplies both scale and radius.
            scale = getScaleFactorGeneric(latLon, radiusData);
            if (radiusData != null) {
                radius = radiusData[0];
            }
        }
        registry.hasMapping(model.getName());
        if (radiusData != null) {
            radiusData[0] = radius;
        }
        return scale;
    }

    /**
     * Approximate point scale for any projection: latLon is projected with the current project
     * converter, the projected Y is offset from the ty parameter, and ScaleMath.pointScale is
     * evaluated with the mean radius of curvature at that latitude. radiusData, when given,
     * receives 6371008.8 rather than the computed mean radius.
     */
    protected synchronized double getScaleFactorGeneric(GeodeticPoint latLon, double[] radiusData) {
        CoordinateConverter converter = ProjectManager.getCurrentProject().getConverter();
        PooledBlhCoord blh = new PooledBlhCoord(latLon);
        CoordHolder proj = new CoordHolder();
        // Projects the point first so its Y coordinate can be measured against ty below.
        converter.blhToXyhInternal(blh, proj, null);
        ProjectSettings coordSetting = buildCoordinateSystem();
        CoordinateSystem_ProjectParameter prjParam = coordSetting.getProjectPar2();
        EllipsoidParameterWrapper ellipsoid = (EllipsoidParameterWrapper) coordSetting.ellipsoidHolder;
        double latitude = Math.toRadians(latLon.latitude);
        Math.toRadians(latLon.longitude);
        // With W = 1 − e²·sin²φ, the meridian radius is a(1 − e²)/W^1.5 and the normal radius
        // a/W^0.5; at the equator W = 1, so on GRS80 they are about 6335439 m and 6378137 m.
        double latSinSquared = Math.pow(Math.sin(latitude), 2.0);
        double a = ellipsoid.getDa();
        // The parameters hold the reciprocal flattening, so f is 1/df; e² = (2 − f)·f, about
        // 0.0066944 on GRS80.
        double f = 1.0 / ellipsoid.getDf();
        double e2 = (2.0 - f) * f;
        double w = 1.0 - latSinSquared * e2;
        double meridianRadius;
        double normalRadius;
        // W is zero only when e²·sin²φ equals 1; then 6371008.8 m is used for both radii.
        if (w != 0.0) {
            meridianRadius = (1.0 - e2) * a / Math.pow(w, 1.5);
            normalRadius = a / Math.pow(w, 0.5);
        } else {
            meridianRadius = 6.3710088E06;
            normalRadius = 6.3710088E06;
        }
        // Geometric mean of the two radii, about 6356752 m at the equator on GRS80.
        double meanRadius = Math.sqrt(meridianRadius * normalRadius);
        double offset = proj.getY() - prjParam.getDTy();
        double tk = prjParam.getDTK();
        // A zero tk is treated as scale 1.0, so a system without a stored scale factor still gets
        // a result; the offset is passed twice.
        double factor = ScaleMath.pointScale(tk == 0.0 ? 1.0 : tk, meanRadius, offset, offset);
        if (radiusData != null) {
            radiusData[0] = 6.3710088E06;
        }
        return factor;
    }

    /**
     * Builds a new ProjectSettings from the native parameters and overlays the Java-side fields on
     * it; conversions, saves and snapshots call it, so each reflects the latest
     * setCoordinateSystem or loadFile.
     */
    public ProjectSettings buildCoordinateSystem() {
        ProjectSettings dataHolder = coordSystemHolder.newCoordinateSystemData();
        dataHolder.setLabel(country);
        dataHolder.setUuid(uuid);
        dataHolder.setSecondaryUuid(extraDataUuid);
        dataHolder.setUniqueId(originalRsUuid, false);
        dataHolder.setDescription(remark);
        dataHolder.setState(localizationType);
        dataHolder.setHolder(transformOptions, true);
        dataHolder.setCorrectSettings(correctSettings, true);
        dataHolder.setSequence(timeStamp);
        return dataHolder;
    }

    public String getFileName() {
        return coordSystemHolder.GetFileName();
    }

    /**
     * Limit date parts come from the native holder, set by setLimitDate or by loadFile.
     */
    public int getLimitDay() {
        return coordSystemHolder.GetLimitDay();
    }

    public int getLimitMonth() {
        return coordSystemHolder.GetLimitMonth();
    }

    public int getLimitYear() {
        return coordSystemHolder.GetLimitYear();
    }

    /**
     * Returns the configuration of the lookup host for the Krovak, Slovakia, Greece and OSGB
     * ordinals, and null for every other ordinal, the EOV, Lebanon and NSG ones included.
     */
    public ResettableInt getGridModel() {
        int ordinal = ProjectionType.fromCode(buildCoordinateSystem().getProjectPar2().getNType()).ordinal();
        ResettableInt model;
        if (ordinal != 193) {
            switch (ordinal) {
                case 182:
                    model = krovakSoV1005.getConfig();
                    break;
                case 183:
                    model = krovakNoV1005.getConfig();
                    break;
                case 184:
                    model = krovakSoV1202.getConfig();
                    break;
                case 185:
                    model = krovakNoV1202.getConfig();
                    break;
                case 186:
                    model = krovakSoV1710.getConfig();
                    break;
                case 187:
                    model = krovakNoV1710.getConfig();
                    break;
                case 188:
                    model = slovakiaSo.getConfig();
                    break;
                case 189:
                    model = slovakiaNo.getConfig();
                    break;
                case 190:
                    model = greeceGgrs87.getConfig();
                    break;
                default:
                    model = null;
                    break;
            }
        } else {
            model = osgb36Ntv2.getConfig();
        }
        return model;
    }

    public boolean isEncrypted() {
        return coordSystemHolder.IsEncrypt();
    }

    /**
     * Reads the type straight from the native parameters rather than through
     * buildCoordinateSystem; isInRange decides which ProjectionType values count as grid
     * projections.
     */
    public boolean isGridProjection() {
        return ProjectionType.fromCode(coordSystemHolder.GetCoordinateSystemPar().getProjectPar().getNType()).isInRange();
    }

    /**
     * Checks the stored file by reading it again: encrypted files through Read_EP, others through
     * loadFile, which on success also replaces the current system with the file's contents.
     */
    public boolean isFileValid() {
        String setPath = coordSystemHolder.GetFileName();
        if (coordSystemHolder.IsEncrypt()) {
            return coordSystemHolder.Read_EP(setPath);
        }
        return loadFile(setPath) == 1;
    }

    /**
     * Reads a coordinate system file and returns 1 on success; failures give 4 when the native
     * reader fails, or 4, 2 or 3 from the XML parser's result. License state picks the format: the
     * native SP reader, with an extra DOM pass for the localization flag on version 4 or later, or
     * the XML HEAD format read through HeaderParser.
     */
    public int loadFile(String filePath) {
        int result;
        if (!License.isExpired() && !License.isAtLeastVersion(License.versionTwo)) {
            if (coordSystemHolder.Read_SP(filePath)) {
                result = 1;
            } else {
                result = 4;
            }
            if (License.isVersionAtLeast(4) && result == 1) {
                // A second pass over the same file with the platform DOM parser, only to read
                // IsLocalization, run only after the native read succeeded; entity references are
                // left unexpanded.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(false);
                factory.setValidating(false);
                factory.setExpandEntityReferences(false);
                try (FileInputStream stream = new FileInputStream(filePath)) {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    NodeList heads = builder.parse(new InputSource(stream)).getElementsByTagName("HEAD");
                    if (heads != null) {
                        // Only the first HEAD element is examined, and within it each
                        // CoordinateSystemEx child is searched for exactly one IsLocalization
                        // element.
                        NodeList children = heads.item(0).getChildNodes();
                        for (int i = 0; i < children.getLength(); i++) {
                            Node child = children.item(i);
                            String name = child.getNodeName();
                            if (name.equals("CoordinateSystemEx")) {
                                Element element = findSingleElement((Element) child, "IsLocalization");
                                if (element != null) {
                                    // Any value other than "0" marks the system as a localization
                                    // (type 2); "0" gives type 1.
                                    if (element.getAttribute("value").compareTo("0") != 0) {
                                        localizationType = 2;
                                    } else {
                                        localizationType = 1;
                                    }
                                }
                                int brandColor = AppHelper.BRAND_COLOR;
                            }
                        }
                    }
                    stream.close();
                } catch (Exception e) {
                    // DOM errors are only printed; result stays 1 because the native read already
                    // succeeded.
                    e.printStackTrace();
                }
            }
        } else {
            // XML path: the current system serves as a template whose parameter objects are filled
            // from the file and pushed back through setCoordinateSystem at the end.
            ProjectSettings settings = buildCoordinateSystem();
            EllipsoidParameterWrapper ellipsParam = (EllipsoidParameterWrapper) settings.ellipsoidHolder;
            DatumTransformSettings dataSevenPar = (DatumTransformSettings) settings.sevenParHolder;
            CoordinateSystem_ProjectParameter dataProjectPar = settings.getProjectPar2();
            CoordinateSystem_FourParameter dataFourPar = settings.getFourPar2();
            CoordinateSystem_HeightFittingParameter dataHeightFittingPar = settings.getHeightFittingPar2();
            CoordinateSystem_CorrectParameter dataCorrectPar = settings.getCorrectPar2();
            CoordinateSystem_VerticalBalancingParameter dataVerticalPar = settings.getVerticalBalancingPar();
            CoordinateSystem_GeoidPar dataGeoidPar = settings.getGeoidPar2();
            CoordinateSystem_ITRFParameter dataItrfPar = settings.getITRFPar2();
            // Localization and transform options start from fresh defaults, so a file without the
            // localization section leaves one-point localization off.
            CorrectCalculator localization = new CorrectCalculator();
            localization.enabled = false;
            ExtendedSurveyPoint holder = new ExtendedSurveyPoint();
            holder.extraFlag = false;
            HeaderParser parser = new HeaderParser();
            // parseFile returns 1 on success; any other value is turned into this method's failure
            // codes below and leaves the current system unchanged.
            int parseResult = parser.parseFile(filePath);
            if (parseResult == 1) {
                PrefixedMap root = parser.getValues();
                PrefixedMap attrs = parser.getAttributes();
                root.setPrefix("head/limitdate");
                // Missing limit fields read as 0.
                int limitYear = root.getInt("limit_year", 0);
                int limitMonth = root.getInt("limit_month", 0);
                int limitDay = root.getInt("limit_day", 0);
                coordSystemHolder.SetLimitDate(limitYear, limitMonth, limitDay);
                root.setPrefix("head/coordinatesystem/ver");
                root.setPrefix("head/coordinatesystem");
                settings.setStrName2(root.getString("name"));
                root.setPrefix("head/coordinatesystem/coordinatesystem_ellipsoidparameter");
                ellipsParam.setStrName(root.getString("name"));
                ellipsParam.setDa(root.getDouble("axis", 0.0));
                // Axis and reciprocal flattening are stored as plain numbers; angular values in
                // this method are stored in radians and kept in degrees in memory.
                ellipsParam.setDf(root.getDouble("reciprocalofflatrate", 0.0));
                root.setPrefix("head/coordinatesystem/coordinatesystem_projectparameter");
                // For example a stored ProjectType_TM code becomes PRJ_TRANSVERSE_MERCATOR; a code
                // matching none of the legacy values is kept as it is.
                int prjcType = root.getInt("type", 0);
                // Older files store the legacy projection type codes
                dataProjectPar.setNType(prjcType == CoordinateSystem_ProjectType.ProjectType_UTM.swigValue()
                        ? CoordinateSystem_ProjectType.PRJ_UTM.swigValue()
                        : prjcType == CoordinateSystem_ProjectType.ProjectType_TM.swigValue()
                        ? CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue()
                        : prjcType == CoordinateSystem_ProjectType.ProjectType_Mercator.swigValue()
                        ? CoordinateSystem_ProjectType.PRJ_MERCATOR.swigValue()
                        : prjcType == CoordinateSystem_ProjectType.ProjectType_STERE.swigValue()
                        ? CoordinateSystem_ProjectType.PRJ_STERE.swigValue()
                        : prjcType == CoordinateSystem_ProjectType.ProjectType_STEREA.swigValue()
                        ? CoordinateSystem_ProjectType.PRJ_STEREA.swigValue()
                        : prjcType == CoordinateSystem_ProjectType.ProjectType_Lambert_1.swigValue()
                        ? CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP.swigValue()
                        : prjcType == CoordinateSystem_ProjectType.ProjectType_Lambert_2.swigValue()
                        ? CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue() : prjcType);
                // The central meridian is stored in radians: 0.2617993877991494 in the file
                // becomes 15.0 degrees.
                dataProjectPar.setDCentralMeridian(Math.toDegrees(root.getDouble("centralmeridian", 0.0)));
                // tx, ty, tk and projection height are lengths or ratios and are copied without
                // conversion.
                dataProjectPar.setDTx(root.getDouble("tx", 0.0));
                dataProjectPar.setDTy(root.getDouble("ty", 0.0));
                dataProjectPar.setDTK(root.getDouble("tk", 0.0));
                dataProjectPar.setDProjectionHeight(root.getDouble("projectionheight", 0.0));
                dataProjectPar.setDReferenceLatitude(Math.toDegrees(root.getDouble("referencelatitude", 0.0)));
                dataProjectPar.setDParallel1(Math.toDegrees(root.getDouble("parallel1", 0.0)));
                dataProjectPar.setDParallel2(Math.toDegrees(root.getDouble("parallel2", 0.0)));
                dataProjectPar.setDAzimuth(Math.toDegrees(root.getDouble("azimuth", 0.0)));
                dataProjectPar.setDGridAngle(Math.toDegrees(root.getDouble("gridangle", 0.0)));
                dataProjectPar.setBSouth(root.getBoolean("south", false));
                root.setPrefix("head/coordinatesystem/coordinatesystem_sevenparameter");
                dataSevenPar.setUse(root.getBoolean("use", false));
                // A missing mode falls back to the BursaWolf code.
                dataSevenPar.setMode(TransformType.fromCode(root.getInt("mode", TransformType.BursaWolf.getCode())));
                dataSevenPar.setDX(root.getDouble("dx", 0.0));
                dataSevenPar.setDY(root.getDouble("dy", 0.0));
                dataSevenPar.setDZ(root.getDouble("dz", 0.0));
                // Rotations are stored in radians and kept in degrees; saveFile converts them
                // back.
                dataSevenPar.setRX(Math.toDegrees(root.getDouble("rx", 0.0)));
                dataSevenPar.setRY(Math.toDegrees(root.getDouble("ry", 0.0)));
                dataSevenPar.setRZ(Math.toDegrees(root.getDouble("rz", 0.0)));
                dataSevenPar.setScale(root.getDouble("k", 0.0));
                dataSevenPar.setDX0(root.getDouble("x0", 0.0));
                dataSevenPar.setDY0(root.getDouble("y0", 0.0));
                dataSevenPar.setDZ0(root.getDouble("z0", 0.0));
                root.setPrefix("head/coordinatesystem/coordinatesystem_fourparameter");
                dataFourPar.setBUse(root.getBoolean("use", false));
                dataFourPar.setDCx(root.getDouble("cx", 0.0));
                dataFourPar.setDCy(root.getDouble("cy", 0.0));
                // The four-parameter rotation Ca is likewise converted from radians to degrees.
                dataFourPar.setDCa(Math.toDegrees(root.getDouble("ca", 0.0)));
                dataFourPar.setDCk(root.getDouble("ck", 0.0));
                dataFourPar.setDOrgx(root.getDouble("orgx", 0.0));
                dataFourPar.setDOrgy(root.getDouble("orgy", 0.0));
                root.setPrefix("head/coordinatesystem/coordinatesystem_heightfittingparameter");
                dataHeightFittingPar.setBUse(root.getBoolean("use", false));
                dataHeightFittingPar.setA0(root.getDouble("a0", 0.0));
                dataHeightFittingPar.setA1(root.getDouble("a1", 0.0));
                dataHeightFittingPar.setA2(root.getDouble("a2", 0.0));
                dataHeightFittingPar.setA3(root.getDouble("a3", 0.0));
                dataHeightFittingPar.setA4(root.getDouble("a4", 0.0));
                dataHeightFittingPar.setA5(root.getDouble("a5", 0.0));
                dataHeightFittingPar.setX0(root.getDouble("x0", 0.0));
                dataHeightFittingPar.setY0(root.getDouble("y0", 0.0));
                root.setPrefix("head/coordinatesystem/coordinatesystem_correctparameter");
                dataCorrectPar.setBUse(root.getBoolean("use", false));
                dataCorrectPar.setDdx(root.getDouble("dx", 0.0));
                dataCorrectPar.setDdy(root.getDouble("dy", 0.0));
                dataCorrectPar.setDdh(root.getDouble("dh", 0.0));
                root.setPrefix("head/coordinatesystem/verticalparameter");
                dataVerticalPar.setBUse(root.getBoolean("use", false));
                dataVerticalPar.setNMode(root.getInt("mode", 0));
                dataVerticalPar.setDOrgx(root.getDouble("orgx", 0.0));
                dataVerticalPar.setDOrgy(root.getDouble("orgy", 0.0));
                dataVerticalPar.setDdH(root.getDouble("dh", 0.0));
                dataVerticalPar.setDNorthSlope(root.getDouble("northslope", 0.0));
                dataVerticalPar.setDEastSlope(root.getDouble("eastslope", 0.0));
                root.setPrefix("head/coordinatesystem/geoidpar");
                dataGeoidPar.setBUse(root.getBoolean("use", false));
                dataGeoidPar.setNGeoidMode(root.getInt("mode", 0));
                dataGeoidPar.setSzGeoidFile(root.getString("geoidfile"));
                root.setPrefix("head/coordinatesystem/itrf");
                dataItrfPar.setBUse(root.getBoolean("use", false));
                dataItrfPar.setNType(root.getInt("type", 0));
                dataItrfPar.setDSrcEph(root.getDouble("srceph", 0.0));
                dataItrfPar.setBInputVelocity(root.getBoolean("inputvelocity", false));
                dataItrfPar.setDVelocityX(root.getDouble("velocityx", 0.0));
                dataItrfPar.setDVelocityY(root.getDouble("velocityy", 0.0));
                dataItrfPar.setDVelocityZ(root.getDouble("velocityz", 0.0));
                root.setPrefix("head/coordinatesystemex");
                // Missing UUIDs default to the same placeholder the constructor uses.
                settings.setUuid(root.getString("uuid", "00000000-0000-0000-0000-000000000000"));
                settings.setLabel(root.getString("country"));
                settings.setUniqueId(root.getString("originalrsuuid"), false);
                settings.setSecondaryUuid(root.getString("extradatauuid", "00000000-0000-0000-0000-000000000000"));
                // Newer files store localizationtype as a code that AntennaCodes converts; older
                // ones carry only the IsLocalization element's value attribute, read as a boolean
                // into type 2 or 1.
                if (root.hasKey("localizationtype")) {
                    settings.setState(AntennaCodes.toLocalizationType(root.getInt("localizationtype", AntennaCodes.toLocalizationCode(1))));
                } else {
                    settings.setState(attrs.getBoolean(HeaderParser.qualify(root.fullKey("islocalization"), "value")) ? 2 : 1);
                }
                int brandColor = AppHelper.BRAND_COLOR;
                // The one-point localization section is read under the same license condition that
                // chose this XML path.
                if (License.isExpired() || License.isAtLeastVersion(License.versionTwo)) {
                    root.setPrefix("head/coordinatesystemex/oneptlocalization");
                    localization.enabled = root.getBoolean("use", false);
                    localization.adjustLocalHeights = root.getBoolean("adjustheightstolocal", false);
                    localization.valid = root.getBoolean("computed", false);
                    localization.originName = root.getString("gblrefpointname", "");
                    // Reference-point values default to 0.0, while the direction-point values
                    // below default to NaN when absent.
                    localization.originGeo.latitude = root.getDouble("gblrefpointlat", 0.0);
                    localization.originGeo.longitude = root.getDouble("gblrefpointlon", 0.0);
                    localization.originGeo.height = root.getDouble("gblrefpointhell", 0.0);
                    localization.originEnz.east = root.getDouble("gblrefpointe", 0.0);
                    localization.originEnz.north = root.getDouble("gblrefpointn", 0.0);
                    localization.originEnz.height = root.getDouble("gblrefpointz", 0.0);
                    localization.originPt2.east = root.getDouble("lclrefpointe", 0.0);
                    localization.originPt2.north = root.getDouble("lclrefpointn", 0.0);
                    localization.originPt2.height = root.getDouble("lclrefpointz", 0.0);
                    localization.dirName = root.getString("gbldirpointname", "");
                    localization.dirGeo.latitude = root.getDouble("gbldirpointlat", Double.NaN);
                    localization.dirGeo.longitude = root.getDouble("gbldirpointlon", Double.NaN);
                    localization.dirGeo.height = root.getDouble("gbldirpointhell", Double.NaN);
                    localization.dirEnz.east = root.getDouble("gbldirpointe", Double.NaN);
                    localization.dirEnz.north = root.getDouble("gbldirpointn", Double.NaN);
                    localization.dirEnz.height = root.getDouble("gbldirpointz", Double.NaN);
                    localization.dirPt2.east = root.getDouble("lcldirpointe", Double.NaN);
                    localization.dirPt2.north = root.getDouble("lcldirpointn", Double.NaN);
                    localization.dirPt2.height = root.getDouble("lcldirpointz", Double.NaN);
                    // Defaults of 6371008.8 m for the earth radius and 1.0 for each scale factor
                    // apply when the file omits them.
                    localization.earthRadius = root.getDouble("earthradius", 6.3710088E06);
                    localization.projectionScale = root.getDouble("gridscalefactor", 1.0);
                    localization.heightScale = root.getDouble("heightscalefactor", 1.0);
                    localization.combinedScale = root.getDouble("combinedscalefactor", 1.0);
                    // This rotation is stored clockwise in degrees, unlike the other angles, and
                    // is kept in radians in memory.
                    localization.rotAngle = Math.toRadians(root.getDouble("rotanglecw", 0.0));
                }
                // Called whether or not the localization section was read.
                localization.apply();
                ((ParameterWrapper) settings.parameters).setEllipsoidPar(ellipsParam);
                // Every parameter group is put back into settings before setCoordinateSystem
                // copies them into this manager and the native holder; calling it earlier would
                // store the template's previous values.
                settings.setSevenParHolder(dataSevenPar);
                settings.setProjectPar(dataProjectPar);
                ((ParameterWrapper) settings.parameters).setFourPar(dataFourPar);
                ((ParameterWrapper) settings.parameters).setHeightFittingPar(dataHeightFittingPar);
                ((ParameterWrapper) settings.parameters).setCorrectPar(dataCorrectPar);
                ((ParameterWrapper) settings.parameters).setVerPar(dataVerticalPar);
                ((ParameterWrapper) settings.parameters).setGeoidPar(dataGeoidPar);
                ((ParameterWrapper) settings.parameters).setITRFPar(dataItrfPar);
                settings.setHolder(holder, false);
                settings.setCorrectSettings(localization, false);
                setCoordinateSystem(settings);
                result = 1;
            } else {
                int index = AntennaCodes.resultOrdinal(parseResult);
                // Parser result ordinal 1 maps to 4, 2 maps to 2 and anything else to 3.
                result = index != 1 ? index != 2 ? 3 : 2 : 4;
            }
        }
        return result;
    }

    /**
     * Reloads the grid files of igmGridShifter; failures are printed and not rethrown, so callers
     * get no signal either way.
     */
    public synchronized void initGridData() {
        try {
            igmGridShifter.reloadGrids();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current system to its stored file name and returns whether that worked: encrypted
     * systems via Save_EP, otherwise the native SP writer followed by CoordinateSystemXmlWriter on
     * version 4 or later, or the XML HEAD format, chosen by the same license test as loadFile.
     */
    public boolean saveFile() {
        String pathFile = coordSystemHolder.GetFileName();
        if (coordSystemHolder.IsEncrypt()) {
            return coordSystemHolder.Save_EP(pathFile);
        }
        boolean result;
        if (!License.isExpired() && !License.isAtLeastVersion(License.versionTwo)) {
            result = coordSystemHolder.Save_SP(pathFile);
            if (License.isVersionAtLeast(4) && result) {
                // Its outcome does not change result.
                CoordinateSystemXmlWriter.writeCoordinateSystem(pathFile, this);
            }
        } else {
            FileWriter stream = null;
            try {
                // A null file means it could not be created, and the method returns false without
                // writing.
                File file = FileUtils.createFile(pathFile);
                result = file != null;
                if (result) {
                    ProjectSettings coordSettings = buildCoordinateSystem();
                    EllipsoidParameterWrapper ellipsParam = (EllipsoidParameterWrapper) coordSettings.ellipsoidHolder;
                    DatumTransformSettings dataSevenPar = (DatumTransformSettings) coordSettings.sevenParHolder;
                    CoordinateSystem_ProjectParameter dataProjectPar = coordSettings.getProjectPar2();
                    CoordinateSystem_FourParameter dataFourPar = coordSettings.getFourPar2();
                    CoordinateSystem_HeightFittingParameter dataHeightFittingPar = coordSettings.getHeightFittingPar2();
                    CoordinateSystem_CorrectParameter dataCorrectPar = coordSettings.getCorrectPar2();
                    CoordinateSystem_VerticalBalancingParameter dataVerticalPar = coordSettings.getVerticalBalancingPar();
                    CoordinateSystem_GeoidPar dataGeoidPar = coordSettings.getGeoidPar2();
                    CoordinateSystem_ITRFParameter dataItrfPar = coordSettings.getITRFPar2();
                    OnePointLocalization localization = coordSettings.getCorrectSettings();
                    // Element names and nesting mirror the prefixes loadFile reads (in lower case
                    // there), so a tag renamed here must be renamed there too.
                    XmlSerializer xmlSerializer = Xml.newSerializer();
                    XmlWriter writer = new XmlWriter(xmlSerializer);
                    stream = new FileWriter(file);
                    xmlSerializer.setOutput(stream);
                    writer.writeHeader("UTF-8");
                    writer.writeStart("HEAD");
                    writer.writeStart("LimitDate");
                    writer.writeInt("Limit_Year", getLimitYear());
                    writer.writeInt("Limit_Month", getLimitMonth());
                    writer.writeInt("Limit_Day", getLimitDay());
                    writer.writeEnd("LimitDate");
                    writer.writeStart("CoordinateSystem");
                    // Fixed format version written into every file.
                    writer.writeElement("Ver", "1.0.1.1");
                    writer.writeElement("Name", coordSettings.getParameterName());
                    writer.writeStart("CoordinateSystem_EllipsoidParameter");
                    writer.writeElement("Name", ellipsParam.getStrName());
                    writer.writeDouble("Axis", ellipsParam.getDa());
                    writer.writeDouble("ReciprocalofFlatRate", ellipsParam.getDf());
                    writer.writeEnd("CoordinateSystem_EllipsoidParameter");
                    writer.writeStart("CoordinateSystem_ProjectParameter");
                    writer.writeInt("Type", dataProjectPar.getNType());
                    // Angles go back to radians for the file, the inverse of loadFile: 15.0
                    // degrees is written as 0.2617993877991494.
                    writer.writeDouble("CentralMeridian", Math.toRadians(dataProjectPar.getDCentralMeridian()));
                    writer.writeDouble("Tx", dataProjectPar.getDTx());
                    writer.writeDouble("Ty", dataProjectPar.getDTy());
                    writer.writeDouble("TK", dataProjectPar.getDTK());
                    writer.writeDouble("ProjectionHeight", dataProjectPar.getDProjectionHeight());
                    writer.writeDouble("ReferenceLatitude", Math.toRadians(dataProjectPar.getDReferenceLatitude()));
                    writer.writeDouble("Parallel1", Math.toRadians(dataProjectPar.getDParallel1()));
                    writer.writeDouble("Parallel2", Math.toRadians(dataProjectPar.getDParallel2()));
                    writer.writeDouble("Azimuth", Math.toRadians(dataProjectPar.getDAzimuth()));
                    writer.writeDouble("GridAngle", Math.toRadians(dataProjectPar.getDGridAngle()));
                    // Booleans are written as "1" or "0", which loadFile reads back with
                    // getBoolean.
                    writer.writeElement("South", dataProjectPar.getBSouth() ? "1" : "0");
                    writer.writeEnd("CoordinateSystem_ProjectParameter");
                    writer.writeStart("CoordinateSystem_SevenParameter");
                    writer.writeElement("Use", dataSevenPar.getUse() ? "1" : "0");
                    writer.writeCode("Mode", dataSevenPar.getMode());
                    writer.writeDouble("DX", dataSevenPar.getDX());
                    writer.writeDouble("DY", dataSevenPar.getDY());
                    writer.writeDouble("DZ", dataSevenPar.getDZ());
                    // Seven-parameter rotations are converted back to radians as well.
                    writer.writeDouble("RX", Math.toRadians(dataSevenPar.getRX()));
                    writer.writeDouble("RY", Math.toRadians(dataSevenPar.getRY()));
                    writer.writeDouble("RZ", Math.toRadians(dataSevenPar.getRZ()));
                    writer.writeDouble("K", dataSevenPar.getScale());
                    writer.writeDouble("X0", dataSevenPar.getDX0());
                    writer.writeDouble("Y0", dataSevenPar.getDY0());
                    writer.writeDouble("Z0", dataSevenPar.getDZ0());
                    writer.writeEnd("CoordinateSystem_SevenParameter");
                    writer.writeStart("CoordinateSystem_FourParameter");
                    writer.writeElement("Use", dataFourPar.getBUse() ? "1" : "0");
                    writer.writeDouble("Cx", dataFourPar.getDCx());
                    writer.writeDouble("Cy", dataFourPar.getDCy());
                    writer.writeDouble("Ca", Math.toRadians(dataFourPar.getDCa()));
                    writer.writeDouble("Ck", dataFourPar.getDCk());
                    writer.writeDouble("Orgx", dataFourPar.getDOrgx());
                    writer.writeDouble("Orgy", dataFourPar.getDOrgy());
                    writer.writeEnd("CoordinateSystem_FourParameter");
                    writer.writeStart("CoordinateSystem_HeightFittingParameter");
                    writer.writeElement("Use", dataHeightFittingPar.getBUse() ? "1" : "0");
                    writer.writeDouble("a0", dataHeightFittingPar.getA0());
                    writer.writeDouble("a1", dataHeightFittingPar.getA1());
                    writer.writeDouble("a2", dataHeightFittingPar.getA2());
                    writer.writeDouble("a3", dataHeightFittingPar.getA3());
                    writer.writeDouble("a4", dataHeightFittingPar.getA4());
                    writer.writeDouble("a5", dataHeightFittingPar.getA5());
                    writer.writeDouble("x0", dataHeightFittingPar.getX0());
                    writer.writeDouble("y0", dataHeightFittingPar.getY0());
                    writer.writeEnd("CoordinateSystem_HeightFittingParameter");
                    writer.writeStart("CoordinateSystem_CorrectParameter");
                    writer.writeElement("Use", dataCorrectPar.getBUse() ? "1" : "0");
                    writer.writeDouble("Dx", dataCorrectPar.getDdx());
                    writer.writeDouble("Dy", dataCorrectPar.getDdy());
                    writer.writeDouble("Dh", dataCorrectPar.getDdh());
                    writer.writeEnd("CoordinateSystem_CorrectParameter");
                    writer.writeStart("VerticalParameter");
                    writer.writeElement("Use", dataVerticalPar.getBUse() ? "1" : "0");
                    writer.writeInt("Mode", dataVerticalPar.getNMode());
                    writer.writeDouble("Orgx", dataVerticalPar.getDOrgx());
                    writer.writeDouble("Orgy", dataVerticalPar.getDOrgy());
                    writer.writeDouble("DH", dataVerticalPar.getDdH());
                    writer.writeDouble("NorthSlope", dataVerticalPar.getDNorthSlope());
                    writer.writeDouble("EastSlope", dataVerticalPar.getDEastSlope());
                    writer.writeEnd("VerticalParameter");
                    writer.writeStart("GeoidPar");
                    writer.writeElement("Use", dataGeoidPar.getBUse() ? "1" : "0");
                    writer.writeInt("Mode", dataGeoidPar.getNGeoidMode());
                    writer.writeElement("GeoidFile", dataGeoidPar.getSzGeoidFile());
                    writer.writeEnd("GeoidPar");
                    writer.writeStart("ITRF");
                    writer.writeElement("Use", dataItrfPar.getBUse() ? "1" : "0");
                    writer.writeInt("Type", dataItrfPar.getNType());
                    writer.writeDouble("SrcEph", dataItrfPar.getDSrcEph());
                    writer.writeElement("InputVelocity", dataItrfPar.getBInputVelocity() ? "1" : "0");
                    writer.writeDouble("VelocityX", dataItrfPar.getDVelocityX());
                    writer.writeDouble("VelocityY", dataItrfPar.getDVelocityY());
                    writer.writeDouble("VelocityZ", dataItrfPar.getDVelocityZ());
                    writer.writeEnd("ITRF");
                    writer.writeEnd("CoordinateSystem");
                    writer.writeStart("CoordinateSystemEx");
                    writer.writeElement("UUID", coordSettings.getUuid());
                    writer.writeElement("Country", coordSettings.getLabel());
                    writer.writeElement("OriginalRSUUID", coordSettings.getUniqueId());
                    writer.writeElement("ExtraDataUUID", coordSettings.getSecondaryUuid());
                    // The state is converted to the code form that loadFile reads under
                    // localizationtype.
                    writer.writeInt("LocalizationType", AntennaCodes.toLocalizationCode(coordSettings.getState()));
                    int brandColor = AppHelper.BRAND_COLOR;
                    // Same condition as the one that selected this branch, so the section is
                    // written whenever this XML format is.
                    if (License.isExpired() || License.isAtLeastVersion(License.versionTwo)) {
                        writer.writeStart("OnePtLocalization");
                        writer.writeElement("Version", "1.0.0");
                        writer.writeElement("Use", localization.enabled ? "1" : "0");
                        writer.writeElement("AdjustHeightsToLocal", localization.adjustLocalHeights ? "1" : "0");
                        writer.writeElement("Computed", localization.valid ? "1" : "0");
                        writer.writeElement("gblRefPointName", localization.originName);
                        writer.writeDouble("gblRefPointLat", localization.originGeo.latitude);
                        writer.writeDouble("gblRefPointLon", localization.originGeo.longitude);
                        writer.writeDouble("gblRefPointHEll", localization.originGeo.height);
                        writer.writeDouble("gblRefPointE", localization.originEnz.east);
                        writer.writeDouble("gblRefPointN", localization.originEnz.north);
                        writer.writeDouble("gblRefPointZ", localization.originEnz.height);
                        writer.writeDouble("lclRefPointE", localization.originPt2.east);
                        writer.writeDouble("lclRefPointN", localization.originPt2.north);
                        writer.writeDouble("lclRefPointZ", localization.originPt2.height);
                        writer.writeElement("gblDirPointName", localization.dirName);
                        writer.writeDouble("gblDirPointLat", localization.dirGeo.latitude);
                        writer.writeDouble("gblDirPointLon", localization.dirGeo.longitude);
                        writer.writeDouble("gblDirPointHEll", localization.dirGeo.height);
                        writer.writeDouble("gblDirPointE", localization.dirEnz.east);
                        writer.writeDouble("gblDirPointN", localization.dirEnz.north);
                        writer.writeDouble("gblDirPointZ", localization.dirEnz.height);
                        writer.writeDouble("lclDirPointE", localization.dirPt2.east);
                        writer.writeDouble("lclDirPointN", localization.dirPt2.north);
                        writer.writeDouble("lclDirPointZ", localization.dirPt2.height);
                        writer.writeDouble("earthRadius", localization.earthRadius);
                        writer.writeDouble("gridScaleFactor", localization.projectionScale);
                        writer.writeDouble("heightScaleFactor", localization.heightScale);
                        writer.writeDouble("combinedScaleFactor", localization.combinedScale);
                        // The rotation is written in degrees, matching how loadFile reads
                        // rotanglecw.
                        writer.writeDouble("rotAngleCW", Math.toDegrees(localization.rotAngle));
                        writer.writeEnd("OnePtLocalization");
                    }
                    writer.writeEnd("CoordinateSystemEx");
                    writer.writeEnd("HEAD");
                    // The document is finished, flushed and the stream closed before the file is
                    // handed to copyDatabase.
                    xmlSerializer.endDocument();
                    xmlSerializer.flush();
                    stream.close();
                    file.getAbsolutePath();
                    AppHelper.copyDatabase(file.getAbsolutePath());
                }
            } catch (Exception e) {
                // Any failure while writing closes the stream if it was opened and makes the
                // method return false.
                e.printStackTrace();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
                result = false;
            }
        }
        return result;
    }

    /** The system as the coordinate system editor found it on entry (saveSnapshot), or null. */
    private ProjectSettings snapshot = null;

    /** Keeps the current system, so that a cancelled edit can be reverted to it. */
    public void saveSnapshot() {
        snapshot = buildCoordinateSystem();
    }

    /**
     * Null until saveSnapshot has been called.
     */
    public ProjectSettings getSnapshot() {
        return snapshot;
    }

    /**
     * Replaces the current system: the Java-side fields are taken from coordinateSystem, and its
     * parameter group is handed to the native holder last, after the ITRF adjustment below.
     */
    public void setCoordinateSystem(ProjectSettings coordinateSystem) {
        country = coordinateSystem.getLabel();
        uuid = coordinateSystem.getUuid();
        extraDataUuid = coordinateSystem.getSecondaryUuid();
        originalRsUuid = coordinateSystem.getUniqueId();
        remark = coordinateSystem.getDescription();
        timeStamp = coordinateSystem.getSequence();
        localizationType = coordinateSystem.getState();
        transformOptions = coordinateSystem.getHolder().copy(true);
        // When extraFlag is set, ITRF use is switched off in the incoming parameters before they
        // reach the native holder; the caller's coordinateSystem is changed as well.
        if (transformOptions.extraFlag) {
            CoordinateSystem_ITRFParameter dataItrfPar = coordinateSystem.getITRFPar2();
            dataItrfPar.setBUse(false);
            ((ParameterWrapper) coordinateSystem.parameters).setITRFPar(dataItrfPar);
        }
        correctSettings = coordinateSystem.getCorrectSettings().duplicate();
        // coordinateSystem.parameters must be a ParameterWrapper for this cast.
        coordSystemHolder.SetCoordinateSystemPar((ParameterWrapper) coordinateSystem.parameters);
    }

    /**
     * Decides which reader and writer isFileValid and saveFile use, and whether isWithinLimit
     * checks the date at all.
     */
    public void setEncrypted(boolean encrypt) {
        coordSystemHolder.SetEncrypt(encrypt);
    }

    public void setFileName(String pathFile) {
        coordSystemHolder.SetFileName(pathFile);
    }

    public void setLimitDate(int nYear, int nMonth, int nDay) {
        coordSystemHolder.SetLimitDate(nYear, nMonth, nDay);
    }

    public void setPassword(String password) {
        coordSystemHolder.SetPassword(password);
    }

    public void setAdvancedPassword(String password) {
        coordSystemHolder.SetPassword_Advance(password);
    }

    /**
     * Unencrypted systems have no limit. Otherwise the date passes when it is on or before the
     * stored limit, compared year, then month, then day: with limit year Y, month 6, day 15, any
     * earlier year passes, year Y passes before month 6, and month 6 of Y passes for days up to
     * 15.
     */
    public boolean isWithinLimit(int year, int month, int day) {
        if (!coordSystemHolder.IsEncrypt()) {
            return true;
        }
        if (coordSystemHolder.GetLimitYear() > year) {
            return true;
        }
        if (coordSystemHolder.GetLimitYear() == year && coordSystemHolder.GetLimitMonth() > month) {
            return true;
        }
        return coordSystemHolder.GetLimitYear() == year && coordSystemHolder.GetLimitMonth() == month && coordSystemHolder.GetLimitDay() >= day;
    }

    /**
     * Formatted in the English locale with zero-padded month and day: year 5, month 3, day 7 gives
     * "5-03-07".
     */
    public String getLimitDateText() {
        return StringFormat.formatWithLocale(Locale.ENGLISH, "%d-%02d-%02d", coordSystemHolder.GetLimitYear(), coordSystemHolder.GetLimitMonth(), coordSystemHolder.GetLimitDay());
    }

    public int getLocalizationType() {
        return localizationType;
    }

    /**
     * Converts latitude and longitude in degrees plus height into grid coordinates in xyhResult,
     * with X as easting and Y as northing, and returns whether the dedicated grid or host
     * succeeded. The geoid step and most branches cast blhOrigin to PooledBlhCoord, so callers
     * must pass one. When settings is given, branches record outofgrid and gridapproxcoords as the
     * negation of the outcome.
     */
    protected synchronized boolean inverseTransform(CoordinateInput blhOrigin, CoordHolder xyhResult, SettingsStore settings) {
        ProjectSettings dataHolder = buildCoordinateSystem();
        int nType = dataHolder.getProjectPar2().getNType();
        ProjectionType pts = ProjectionType.fromCode(nType);
        CoordinateProject cp = ProjectManager.getCurrentProject();
        int ordinal = pts.ordinal();
        boolean status = false;
        switch (ordinal) {
            case 160: {
                double[] input = new double[3];
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                input[0] = blh.getLatitude();
                input[1] = blh.getLongitude();
                input[2] = blh.getAltitude();
                double[] output = {0.0, 0.0, 0.0};
                // Direction code 2 on the converter forwardTransform calls with 3; output[1]
                // becomes X and output[0] becomes Y.
                status = g_pStereaGrid_PCCK05.convert(2, input, output);
                if (status) {
                    xyhResult.setX(output[1]);
                    xyhResult.setY(output[0]);
                    xyhResult.setH(output[2]);
                } else {
                    // Out-of-grid points still get plain stereographic coordinates, and settings
                    // marks them approximate.
                    cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_STEREA.swigValue(), blh, xyhResult);
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "ETRS89_KRASOVSCHI42_2DJ.GRD");
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 161: {
                double[] input = new double[3];
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                input[0] = blh.getLatitude();
                input[1] = blh.getLongitude();
                input[2] = blh.getAltitude();
                double[] output = {0.0, 0.0, 0.0};
                // Direction code 4, the counterpart of 5 in forwardTransform.
                status = g_pStereaGrid_PCCK05.convert(4, input, output);
                if (status) {
                    xyhResult.setX(output[1]);
                    xyhResult.setY(output[0]);
                    xyhResult.setH(output[2]);
                } else {
                    cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_STEREA.swigValue(), blh, xyhResult);
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "ETRS89_Stereo30_2DJ.GRD");
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 162: {
                double[] input = new double[3];
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                input[0] = blh.getLatitude();
                input[1] = blh.getLongitude();
                input[2] = blh.getAltitude();
                double[] output = {0.0, 0.0, 0.0};
                // 2008 transformer with direction code 2.
                status = gridTransformer2008.convert(2, input, output);
                if (status) {
                    xyhResult.setX(output[1]);
                    xyhResult.setY(output[0]);
                    xyhResult.setH(output[2]);
                } else {
                    cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_STEREA.swigValue(), blh, xyhResult);
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "x2c.grd/y2c.grd");
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            // Here the grid correction comes first on the geodetic input, then the shared forward
            // object projects the shifted latitude and longitude.
            case 163:
            case 164: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                status = igmGridShifter.subtractGridCorrectionLevel3(source, true, shifted, settings);
                if (status) {
                    // BLHCoord only carries the shifted values to the projection step.
                    BLHCoord coord = new BLHCoord();
                    coord.setDLatitude(shifted[0].latitude);
                    coord.setDLongitude(shifted[0].longitude);
                    coord.setDAltitude(shifted[0].altitude);
                    if (pts == ProjectionType.hrsITALY_ETRF89ToGaussBoagaEstByIGMGrid) {
                        // Degrees to radians before ProjectionMath.forward, which fills easting
                        // and northing on the shared object.
                        gaussBoagaEastForward.latitude = GeoMath.degreesToRadians(coord.getDLatitude());
                        gaussBoagaEastForward.longitude = GeoMath.degreesToRadians(coord.getDLongitude());
                        ProjectionMath.forward(gaussBoagaEastForward);
                        xyhResult.setX(gaussBoagaEastForward.easting);
                        xyhResult.setY(gaussBoagaEastForward.northing);
                        // The height comes from the shifted point, not from the input.
                        xyhResult.setH(shifted[0].altitude);
                    } else {
                        gaussBoagaWestForward.latitude = GeoMath.degreesToRadians(coord.getDLatitude());
                        gaussBoagaWestForward.longitude = GeoMath.degreesToRadians(coord.getDLongitude());
                        ProjectionMath.forward(gaussBoagaWestForward);
                        xyhResult.setX(gaussBoagaWestForward.easting);
                        xyhResult.setY(gaussBoagaWestForward.northing);
                        xyhResult.setH(shifted[0].altitude);
                    }
                } else {
                    // Fallback projects the unshifted input with the project converter's plain
                    // transverse Mercator.
                    cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), blh, xyhResult);
                }
                if (settings != null) {
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            // Same flow with subtractGridCorrection; this pair's Est constant selects the east
            // setup.
            case 165:
            case 166: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                status = igmGridShifter.subtractGridCorrection(source, true, shifted, settings);
                if (status) {
                    BLHCoord coord = new BLHCoord();
                    coord.setDLatitude(shifted[0].latitude);
                    coord.setDLongitude(shifted[0].longitude);
                    coord.setDAltitude(shifted[0].altitude);
                    if (pts == ProjectionType.hrsITALY_ETRF2000ToGaussBoagaEstByIGMGrid) {
                        gaussBoagaEastForward.latitude = coord.getDLatitude() * Math.PI / 180.0;
                        gaussBoagaEastForward.longitude = coord.getDLongitude() * Math.PI / 180.0;
                        ProjectionMath.forward(gaussBoagaEastForward);
                        xyhResult.setX(gaussBoagaEastForward.easting);
                        xyhResult.setY(gaussBoagaEastForward.northing);
                        xyhResult.setH(shifted[0].altitude);
                    } else {
                        gaussBoagaWestForward.latitude = coord.getDLatitude() * Math.PI / 180.0;
                        gaussBoagaWestForward.longitude = coord.getDLongitude() * Math.PI / 180.0;
                        ProjectionMath.forward(gaussBoagaWestForward);
                        xyhResult.setX(gaussBoagaWestForward.easting);
                        xyhResult.setY(gaussBoagaWestForward.northing);
                        xyhResult.setH(shifted[0].altitude);
                    }
                } else {
                    cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), blh, xyhResult);
                }
                if (settings != null) {
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            // International 1924 zones with addGridSampleLevel2, where forwardTransform uses
            // addGridSampleLevel1.
            case 167:
            case 168:
            case 169: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                status = igmGridShifter.addGridSampleLevel2(source, true, shifted, settings);
                if (status) {
                    BLHCoord coord = new BLHCoord();
                    coord.setDLatitude(shifted[0].latitude);
                    coord.setDLongitude(shifted[0].longitude);
                    coord.setDAltitude(shifted[0].altitude);
                    ProjectionMath.ForwardPoint point = null;
                    switch (pts.ordinal()) {
                        case 167:
                            point = utm32IntlForward;
                            break;
                        case 168:
                            point = utm33IntlForward;
                            break;
                        case 169:
                            point = utm34IntlForward;
                            break;
                        default:
                            break;
                    }
                    if (point != null) {
                        point.latitude = coord.getDLatitude() * Math.PI / 180.0;
                        point.longitude = coord.getDLongitude() * Math.PI / 180.0;
                        ProjectionMath.forward(point);
                        xyhResult.setX(point.easting);
                        xyhResult.setY(point.northing);
                        xyhResult.setH(shifted[0].altitude);
                    }
                } else {
                    cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), blh, xyhResult);
                }
                if (settings != null) {
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            // International 1924 zones with subtractGridCorrectionLevel2.
            case 170:
            case 171:
            case 172: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                status = igmGridShifter.subtractGridCorrectionLevel2(source, true, shifted, settings);
                if (status) {
                    BLHCoord coord = new BLHCoord();
                    coord.setDLatitude(shifted[0].latitude);
                    coord.setDLongitude(shifted[0].longitude);
                    coord.setDAltitude(shifted[0].altitude);
                    ProjectionMath.ForwardPoint point = null;
                    switch (pts.ordinal()) {
                        case 170:
                            point = utm32IntlForward;
                            break;
                        case 171:
                            point = utm33IntlForward;
                            break;
                        case 172:
                            point = utm34IntlForward;
                            break;
                        default:
                            break;
                    }
                    if (point != null) {
                        point.latitude = coord.getDLatitude() * Math.PI / 180.0;
                        point.longitude = coord.getDLongitude() * Math.PI / 180.0;
                        ProjectionMath.forward(point);
                        xyhResult.setX(point.easting);
                        xyhResult.setY(point.northing);
                        xyhResult.setH(shifted[0].altitude);
                    }
                } else {
                    cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), blh, xyhResult);
                }
                if (settings != null) {
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            // GRS80 zones with subtractGridSample.
            case 173:
            case 174:
            case 175: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                status = igmGridShifter.subtractGridSample(source, shifted, settings);
                if (status) {
                    BLHCoord coord = new BLHCoord();
                    coord.setDLatitude(shifted[0].latitude);
                    coord.setDLongitude(shifted[0].longitude);
                    coord.setDAltitude(shifted[0].altitude);
                    ProjectionMath.ForwardPoint point = null;
                    switch (pts.ordinal()) {
                        case 173:
                            point = utm32Grs80Forward;
                            break;
                        case 174:
                            point = utm33Grs80Forward;
                            break;
                        case 175:
                            point = utm34Grs80Forward;
                            break;
                        default:
                            break;
                    }
                    if (point != null) {
                        point.latitude = coord.getDLatitude() * Math.PI / 180.0;
                        point.longitude = coord.getDLongitude() * Math.PI / 180.0;
                        ProjectionMath.forward(point);
                        xyhResult.setX(point.easting);
                        xyhResult.setY(point.northing);
                        xyhResult.setH(shifted[0].altitude);
                    }
                } else {
                    cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), blh, xyhResult);
                }
                if (settings != null) {
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            // The shifted point is projected by the project converter rather than by the shared
            // forward objects.
            case 176:
            case 177:
            case 178: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                GeodeticPoint[] shifted = {new GeodeticPoint()};
                status = igmGridShifter.inverseGridCorrection(source, shifted, settings);
                if (status) {
                    // A pooled coordinate carries the shifted values and is recycled right after
                    // the converter call, so it must not be used afterwards.
                    PooledBlhCoord pooled = BlhCoordPool.getInstance().obtain();
                    pooled.setLatitude(shifted[0].latitude);
                    pooled.setLongitude(shifted[0].longitude);
                    pooled.setAltitude(shifted[0].altitude);
                    cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), pooled, xyhResult);
                    pooled.recycle();
                } else {
                    cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue(), blh, xyhResult);
                }
                if (settings != null) {
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            // Reverse of forwardTransform's 179: project first with Lambert 2SP, then shift the
            // plane coordinates, passing Y before X.
            case 179: {
                cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue(), blhOrigin, xyhResult);
                double[] input = {xyhResult.getY(), xyhResult.getX()};
                double[] output = {0.0, 0.0};
                status = lb72Grid.applyGridShift(input, output);
                // The shifted values replace X and Y whatever the outcome, while the projected
                // height stays.
                xyhResult.setX(output[1]);
                xyhResult.setY(output[0]);
                if (settings != null) {
                    settings.putString("nameofgrid", "xyGridLb72");
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 180: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                // Lookup hosts take radians, hence toRadians on a copy; grid x and y are swapped
                // into Y and X.
                source.toRadians();
                Point3D grid = new Point3D();
                // The result is copied even when canReceive fails, so xyhResult then holds
                // whatever grid contains.
                status = eov2009.canReceive(new PointRecord(), source, grid);
                xyhResult.setX(grid.yCoord);
                xyhResult.setY(grid.xCoord);
                xyhResult.setH(grid.zCoord);
                if (settings != null) {
                    settings.putString("nameofgrid", "eov-2009");
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 181: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                source.toRadians();
                Point3D grid = new Point3D();
                status = eov2014.canReceive(new PointRecord(), source, grid);
                xyhResult.setX(grid.yCoord);
                xyhResult.setY(grid.xCoord);
                xyhResult.setH(grid.zCoord);
                if (settings != null) {
                    settings.putString("nameofgrid", "eov-2014");
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 182:
            case 183:
            case 184:
            case 185:
            case 186:
            case 187: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                source.toRadians();
                Point3D grid = new Point3D();
                // The model version is recorded as the grid name, e.g. "v1202" for ordinals 184
                // and 185.
                String gridName = "";
                switch (pts.ordinal()) {
                    case 182:
                        gridName = "v1005";
                        status = krovakSoV1005.canReceive(new PointRecord(), source, grid);
                        break;
                    case 183:
                        gridName = "v1005";
                        status = krovakNoV1005.canReceive(new PointRecord(), source, grid);
                        break;
                    case 184:
                        gridName = "v1202";
                        status = krovakSoV1202.canReceive(new PointRecord(), source, grid);
                        break;
                    case 185:
                        gridName = "v1202";
                        status = krovakNoV1202.canReceive(new PointRecord(), source, grid);
                        break;
                    case 186:
                        gridName = "v1710";
                        status = krovakSoV1710.canReceive(new PointRecord(), source, grid);
                        break;
                    case 187:
                        gridName = "v1710";
                        status = krovakNoV1710.canReceive(new PointRecord(), source, grid);
                        break;
                    default:
                        status = false;
                        break;
                }
                xyhResult.setX(grid.yCoord);
                xyhResult.setY(grid.xCoord);
                xyhResult.setH(grid.zCoord);
                if (settings != null) {
                    settings.putString("nameofgrid", gridName);
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 188:
            case 189: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                source.toRadians();
                Point3D grid = new Point3D();
                int subOrdinal = pts.ordinal();
                if (subOrdinal != 188) {
                    if (subOrdinal != 189) {
                        status = false;
                    } else {
                        status = slovakiaNo.canReceive(new PointRecord(), source, grid);
                    }
                } else {
                    status = slovakiaSo.canReceive(new PointRecord(), source, grid);
                }
                xyhResult.setX(grid.yCoord);
                xyhResult.setY(grid.xCoord);
                xyhResult.setH(grid.zCoord);
                if (settings != null) {
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 190: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                source.toRadians();
                Point3D grid = new Point3D();
                status = greeceGgrs87.canReceive(new PointRecord(), source, grid);
                xyhResult.setX(grid.yCoord);
                xyhResult.setY(grid.xCoord);
                xyhResult.setH(grid.zCoord);
                if (settings != null) {
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 191: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                source.toRadians();
                Point3D grid = new Point3D();
                // Ordinals 191 and 192 exist only in this direction; forwardTransform sends them
                // to its default branch.
                status = lebanonSterea.canReceive(new PointRecord(), source, grid);
                xyhResult.setX(grid.yCoord);
                xyhResult.setY(grid.xCoord);
                xyhResult.setH(grid.zCoord);
                if (settings != null) {
                    settings.putString("nameofgrid", "");
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 192: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                source.toRadians();
                Point3D grid = new Point3D();
                status = lebanonStereo.canReceive(new PointRecord(), source, grid);
                xyhResult.setX(grid.yCoord);
                xyhResult.setY(grid.xCoord);
                xyhResult.setH(grid.zCoord);
                if (settings != null) {
                    settings.putString("nameofgrid", "");
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 193: {
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                source.toRadians();
                Point3D grid = new Point3D();
                status = osgb36Ntv2.canReceive(new PointRecord(), source, grid);
                xyhResult.setX(grid.yCoord);
                xyhResult.setY(grid.xCoord);
                xyhResult.setH(grid.zCoord);
                if (settings != null) {
                    settings.putString("nameofgrid", "OSGB36/National Grid TN15");
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 194: {
                double[] input = new double[3];
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                input[0] = blh.getLatitude();
                input[1] = blh.getLongitude();
                input[2] = blh.getAltitude();
                double[] output = {0.0, 0.0, 0.0};
                status = gridTransformer2018.convert(2, input, output);
                if (status) {
                    xyhResult.setX(output[1]);
                    xyhResult.setY(output[0]);
                    xyhResult.setH(output[2]);
                } else {
                    cp.getConverter().blhToXyhWithType(CoordinateSystem_ProjectType.PRJ_STEREA.swigValue(), blh, xyhResult);
                }
                if (settings != null) {
                    settings.putString("nameofgrid", "rdcorr2018.gsb");
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            case 195:
            case 196:
            case 197:
            case 198:
            case 199: {
                // While downloading, the result is zeroed and status stays false; the geoid step
                // after the switch can still set H.
                if (GridDataInstaller.downloading) {
                    xyhResult.setX(0.0);
                    xyhResult.setY(0.0);
                    xyhResult.setH(0.0);
                    break;
                }
                NsgGridManager.GridSelection selection = nsgGridManager.getSelection();
                // The grid is selected from fields of the coordinate system UUID
                String[] parts = uuid.split(":");
                selection.gridName = parts[3];
                selection.gridCode = parts[5].toUpperCase();
                nsgGridManager.setSelection(selection);
                PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                source.toRadians();
                Point3D grid = new Point3D();
                // toGrid takes the radian copy; grid x and y are swapped into Y and X as in the
                // host branches.
                status = nsgGridManager.toGrid(AppHelper.getAppContext(), source, grid);
                xyhResult.setX(grid.yCoord);
                xyhResult.setY(grid.xCoord);
                xyhResult.setH(grid.zCoord);
                if (settings != null) {
                    settings.putString("nameofgrid", "NSG grid");
                    settings.putBoolean("outofgrid", !status);
                    settings.putBoolean("gridapproxcoords", !status);
                }
                break;
            }
            default:
                // Lambert 2SP host configured as in forwardTransform; other types return false and
                // leave xyhResult as passed in.
                if (nType == CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue()) {
                    EllipsoidParameterWrapper ellipsoid = dataHolder.getEllipsoidHolder();
                    CoordinateSystem_ProjectParameter parameter = dataHolder.getProjectPar2();
                    DatumTransformer projection = genericLcc2sp.getStorage();
                    Projector lambert = (Projector) projection;
                    if (lambert != null) {
                        MappingRegistry registry = projection.getContext().getCoordinateSet();
                        ProjectionModel model = registry.currentMapping();
                        model.getEllipsoid().configure(ellipsoid.getDa(), ellipsoid.getDf());
                        genericLcc2sp.isLocked(model.getName());
                        LccParameter lcc = lambert.getOutput();
                        lcc.latitude2 = Math.toRadians(parameter.getDParallel1());
                        lcc.latitude3 = Math.toRadians(parameter.getDParallel2());
                        lcc.latitude = Math.toRadians(parameter.getDReferenceLatitude());
                        lcc.centralLongitude = Math.toRadians(parameter.getDCentralMeridian());
                        lcc.falseEasting = parameter.getDTy();
                        lcc.falseNorthing = parameter.getDTx();
                        lambert.setOutput(lcc);
                        PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
                        GeodeticPoint source = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                        source.toRadians();
                        Point3D grid = new Point3D();
                        status = genericLcc2sp.canReceive(new PointRecord(), source, grid);
                        xyhResult.setX(grid.yCoord);
                        xyhResult.setY(grid.xCoord);
                        xyhResult.setH(grid.zCoord);
                        genericLcc2sp.isLocked("SYSTEM.ELL.GRS1980");
                        registry.hasMapping(model.getName());
                    }
                }
                break;
        }
        // Geoid step: H becomes the input ellipsoidal height minus the separation, replacing what
        // the branch produced; e.g. 147.5 m with a separation of 47.5 m gives 100.0 m. NaN or
        // values at or below -999.0 leave H unchanged.
        CoordinateSystem_GeoidPar geoidPar = dataHolder.getGeoidPar2();
        if (geoidPar.getBUse()) {
            boolean use = geoidPar.getBUse();
            String geoidFile = geoidPar.getSzGeoidFile();
            int geoidMode = geoidPar.getNGeoidMode();
            PooledBlhCoord blh = (PooledBlhCoord) blhOrigin;
            double undulation = GeoidCorrector.queryUndulation(use, geoidFile, geoidMode, blh.getLatitude(), blh.getLongitude(), Double.NaN, false);
            if (!Double.isNaN(undulation) && undulation > -999.0) {
                xyhResult.setH(blh.getAltitude() - undulation);
            }
        }
        return status;
    }

    /**
     * Native coordinate system subclass that changes only how the parameter block is wrapped on
     * the Java side.
     */
    private static final class NativeCoordinateSystem extends CCoordinateSystem {
        public NativeCoordinateSystem() {
        }

        /**
         * Wraps the native parameter block in ParameterWrapper, the type this class casts to when
         * setting parameter groups.
         */
        @Override
        public CoordinateSystem_Parameter GetCoordinateSystemPar() {
            return new ParameterWrapper(coordconvertlibJNI.CCoordinateSystem_GetCoordinateSystemPar(CCoordinateSystem.getCPtr(this),
                    this), true);
        }

        /**
         * Wraps the same native call in ProjectSettings; buildCoordinateSystem uses it to get a
         * new object each time.
         */
        public ProjectSettings newCoordinateSystemData() {
            return new ProjectSettings(coordconvertlibJNI.CCoordinateSystem_GetCoordinateSystemPar(CCoordinateSystem.getCPtr(this),
                    this), true);
        }
    }
}
