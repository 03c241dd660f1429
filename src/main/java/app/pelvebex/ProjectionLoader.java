/*
 * Builds the in-memory list of coordinate-system definitions from two bundled asset files and
 * collects the distinct datum names they use. loadProjections first clears both output lists in
 * the caller's LoadContext. It then parses the comma-separated built-in table, row by row, into
 * CoordSystemSettings, using the two prefix tables to resolve grid-based types under licence
 * gating. Finally it hands the same context to loadNad27Projections, which appends the NAD27
 * records. Progress goes to the context's listener from 0 to 90 for the first file and from 90 to
 * 100 for the second.
 */
package app.pelvebex;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.activity.ExtendedTaskCallbacks;
import app.activity.License;
import app.activity.ParseStringList;
import app.geodesy.ParameterSet;
import app.geodesy.TransformType;
import app.project.MainController;
import com.bratania.base.LongOpDialog;
import coordsystem.type.ProjectionType;
import geodesy2.ProjectionContext;
import geodesy2.GridTransform;
import geodesy2.ProjectionHost;
import geodesy2.ResourceSource;
import io.PoseSensorParser;
import text.StringFormat;

import java.util.ArrayList;
import java.util.List;

public class ProjectionLoader {

    /**
     * Carries the inputs and the results of one load. The caller supplies the Android objects and
     * an optional listener, and reads datumNames and projections afterwards. Each call to
     * loadProjections clears both lists and refills them.
     */
    public static final class LoadContext
    {
        public ArrayList<String> datumNames;
        public ArrayList<CoordSystemSettings> projections;

        public Activity activity;
        public Context context;
        public ExtendedTaskCallbacks progressListener;
        /**
         * Starts false; set it before loadProjections, because while it is true, prefixed grid
         * types are accepted whatever the licence level.
         */
        public boolean gridsEnabled;

        public LoadContext(Activity activity, Context context, ExtendedTaskCallbacks progressListener) {
            this.activity = activity;
            this.context = context;
            this.progressListener = progressListener;

            gridsEnabled = false;
            datumNames = new ArrayList<>();
            projections = new ArrayList<>();
        }
    }

    /**
     * Maps the first seven characters of a prefixed type name to a grid-based ProjectionType,
     * returning ProjectType_NULL when nothing matches. The name must be at least seven characters
     * long, otherwise substring throws StringIndexOutOfBoundsException. Example:
     * "ITA004~Transverse_Mercator" gives hrsITALY_ETRF89ToUTMED50Fuso32ByIGMGrid.
     */
    private static ProjectionType findProjectTypeByPrefixA(String name)
    {
        ProjectionType res = ProjectionType.ProjectType_NULL;
        switch (name.substring(0,7)) {
            case "NLD000~": {
                res = ProjectionType.hrsNETHERLANDS_ETRS89ToRDNAPTRANS2008;
                break;
            }
            case "NLD001~": {
                res = ProjectionType.hrsNETHERLANDS_ETRS89ToRDNAPTRANS2018;
                break;
            }
            case "ITA000~": {
                res = ProjectionType.hrsITALY_ETRF89ToGaussBoagaEstByIGMGrid;
                break;
            }
            case "ITA001~": {
                res = ProjectionType.hrsITALY_ETRF89ToGaussBoagaOvestByIGMGrid;
                break;
            }
            case "ITA002~": {
                res = ProjectionType.hrsITALY_ETRF2000ToGaussBoagaEstByIGMGrid;
                break;
            }
            case "ITA003~": {
                res = ProjectionType.hrsITALY_ETRF2000ToGaussBoagaOvestByIGMGrid;
                break;
            }
            case "ITA004~": {
                res = ProjectionType.hrsITALY_ETRF89ToUTMED50Fuso32ByIGMGrid;
                break;
            }
            case "ITA005~": {
                res = ProjectionType.hrsITALY_ETRF89ToUTMED50Fuso33ByIGMGrid;
                break;
            }
            case "ITA006~": {
                res = ProjectionType.hrsITALY_ETRF89ToUTMED50Fuso34ByIGMGrid;
                break;
            }
            case "ITA007~": {
                res = ProjectionType.hrsITALY_ETRF2000ToUTMED50Fuso32ByIGMGrid;
                break;
            }
            case "ITA008~": {
                res = ProjectionType.hrsITALY_ETRF2000ToUTMED50Fuso33ByIGMGrid;
                break;
            }
            case "ITA009~": {
                res = ProjectionType.hrsITALY_ETRF2000ToUTMED50Fuso34ByIGMGrid;
                break;
            }
            case "ITA010~": {
                res = ProjectionType.hrsITALY_ETRF89ToUTMFuso32ByIGMGrid;
                break;
            }
            case "ITA011~": {
                res = ProjectionType.hrsITALY_ETRF89ToUTMFuso33ByIGMGrid;
                break;
            }
            case "ITA012~": {
                res = ProjectionType.hrsITALY_ETRF89ToUTMFuso34ByIGMGrid;
                break;
            }
            case "ITA013~": {
                res = ProjectionType.hrsITALY_ETRF2000ToUTMFuso32ByIGMGrid;
                break;
            }
            case "ITA014~": {
                res = ProjectionType.hrsITALY_ETRF2000ToUTMFuso33ByIGMGrid;
                break;
            }
            case "ITA015~": {
                res = ProjectionType.hrsITALY_ETRF2000ToUTMFuso34ByIGMGrid;
                break;
            }
            case "BEL000~": {
                res = ProjectionType.hrsBELGIUM_LAMBERT72_XYGRIDLB72;
                break;
            }
            case "HUN000~": {
                res = ProjectionType.hrsHUNGARY_EOV2009;
                break;
            }
            case "HUN001~": {
                res = ProjectionType.hrsHUNGARY_EOV2014;
                break;
            }
            case "ROU000~": {
                res = ProjectionType.hrsROMANIA_ETRS89ToStereo1970AndMareaBeagra1975;
                break;
            }
            case "ROU001~": {
                res = ProjectionType.hrsROMANIA_ETRS89ToStereo1930AndMereaNeagra1975;
                break;
            }
        }
        return res;
    }

    /**
     * Second prefix table, tried only when table A yields nothing or is not allowed. It has the
     * same seven-character precondition and the same ProjectType_NULL fallback. Its prefixes do
     * not overlap those of table A.
     */
    private static ProjectionType findProjectTypeByPrefixB(String name)
    {
        ProjectionType res = ProjectionType.ProjectType_NULL;
        switch (name.substring(0,7)) {
            case "GBT000~": {
                res = ProjectionType.hrsGREATBRITAIN_ETRS89_OSGB36_NATGRID;
                break;
            }
            case "SLK000~": {
                res = ProjectionType.hrsSLOVAKIA_ETRF2000_SJTSK_KROVAK_SO;
                break;
            }
            case "SLK001~": {
                res = ProjectionType.hrsSLOVAKIA_ETRF2000_SJTSK_KROVAK_NO;
                break;
            }
            case "CZR004~": {
                res = ProjectionType.hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_SO_V1005;
                break;
            }
            case "CZR005~": {
                res = ProjectionType.hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_NO_V1005;
                break;
            }
            case "CZR006~": {
                res = ProjectionType.hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_SO_V1202;
                break;
            }
            case "CZR007~": {
                res = ProjectionType.hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_NO_V1202;
                break;
            }
            case "CZR008~": {
                res = ProjectionType.hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_SO_V1710;
                break;
            }
            case "CZR009~": {
                res = ProjectionType.hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_NO_V1710;
                break;
            }
            case "LEB000~": {
                res = ProjectionType.hrsLEBANON_STEREA;
                break;
            }
            case "LEB001~": {
                res = ProjectionType.hrsLEBANON_STEREO;
                break;
            }
            case "GRK000~": {
                res = ProjectionType.hrsGREECE_GGRS87;
                break;
            }
        }
        return res;
    }

    /**
     * Returns false if either asset cannot be read. An exception while parsing the built-in file
     * is only printed and leaves okBuiltIn true. Rows already added stay in the list, and the
     * NAD27 load still runs.
     */
    public static boolean loadProjections(LoadContext ctx)
    {
        boolean okBuiltIn = true;

        ctx.datumNames.clear();
        ctx.projections.clear();

        TransformType defaultHelmert = TransformType.Helmert;
        TransformType defaultBursaWolf = TransformType.BursaWolf;

        try {    //Load assets
            // Table A entries need licence level 4 and table B entries need level 5, unless
            // ctx.gridsEnabled is set.
            boolean crdObsoleteEnabled = License.isVersionAtLeast(4);
            boolean crdCriticalEnabled = License.isVersionAtLeast(5);

            //Load Built-in projection from CSV project file
            List<String> projLines = PoseSensorParser.readAssetLines(ctx.context, "assets_projections/Projections_en.csv", ";", true, true, 2500);
            if (projLines != null) {
                ParseStringList pl = new ParseStringList();
                int projLineCount = projLines.size();
                int percentDisplayed = 0;

                for (int i = 0; i < projLineCount; i++) {
                    String line = projLines.get(i);
                    pl.split2(line, ',');
                    int n = pl.size();
                    // Accepted rows have 24 base columns, optionally 3 geoid columns (24 to 26),
                    // and optionally a source column (27); any other count is logged and skipped.
                    if (n != 24 && n != 27 && n != 28) {
                        Log.e("PrjDB", "Invalid line in projections list");
                        Log.e("PrjDB", line);
                        continue;
                    }
                    CoordSystemSettings p = new CoordSystemSettings();
                    p.key = pl.getParseString(0, false).getValue();
                    p.name = pl.getParseString(1, false).getValue();
                    p.code = pl.getParseString(2, false).getValue();
                    p.description = pl.getParseString(3, false).getValue();
                    p.falseEasting = pl.getDistance(4, 0.0);
                    p.falseNorthing = pl.getDistance(5, 0.0);

                    String prefixedProjType = pl.getParseString(6, false).getValue();
                    String projTypeName = prefixedProjType;
                    ProjectionType projType = ProjectionType.ProjectType_NULL;
                    // A '~' marks a grid-based type whose code lives in one of the prefix tables
                    // rather than in the name matching below.
                    if (prefixedProjType.contains("~")) { //Conteniamo un prefisso

                        projType = findProjectTypeByPrefixA(prefixedProjType); //Trovo il codice
                                                                               //del tipo di proiezione
                        if (!ctx.gridsEnabled && !crdObsoleteEnabled) {
                            projType = ProjectionType.ProjectType_NULL; //Funzione non abilitata
                        }
                        if (projType == ProjectionType.ProjectType_NULL) {  //Proviamo a cercare
                            //nella tabella 'B'
                            projType = findProjectTypeByPrefixB(prefixedProjType); //Trovo il codice
                                                              // del tipo di proiezione
                            if (!ctx.gridsEnabled && !crdCriticalEnabled) {
                                projType = ProjectionType.ProjectType_NULL; //Funzione non abilitata
                            }
                        }

                        if (projType == ProjectionType.ProjectType_NULL) {
                            continue; //Se non possiamo usare questa proiezione
                                      //riprendiamo con la prossima riga
                        }

                        // Once a prefixed type is resolved, projType is no longer NULL, so the
                        // name-based matching below is bypassed for this row.
                        projTypeName = prefixedProjType.substring(7);
                    }
                    // Unprefixed rows are matched on the type name, ignoring case; any name not
                    // listed drops the row.
                    if (projType == ProjectionType.ProjectType_NULL) {
                        if (projTypeName.equalsIgnoreCase("Transverse_Mercator")) {
                            projType = ProjectionType.PRJ_TRANSVERSE_MERCATOR;
                            if (p.name.equals("UTM")) {
                                // Only a row named "UTM" whose column 10 is within 1e-8 of 0.9996
                                // becomes PRJ_UTM; every other Transverse_Mercator row stays
                                // generic.
                                if (Math.abs(pl.getDistance(10, 0.0) - 0.9996) < 1.0e-8) {
                                    projType = ProjectionType.PRJ_UTM;
                                }
                            }
                        } else if (projTypeName.equalsIgnoreCase("Transverse_Mercator_South_Orientated")) {
                            p.useGeoid = true;
                            projType = ProjectionType.PRJ_TRANSVERSE_MERCATOR_SOUTH;
                        } else if(projTypeName.equalsIgnoreCase("Oblique_Mercator")) {
                            projType = ProjectionType.PRJ_SOMERC;
                            double azimuth = pl.getDouble(14, 0.0);
                            double forceAngle = pl.getDouble(15, 0.0);
                            // && binds tighter than ||, so the type becomes PRJ_OMERC when either
                            // column 14 or column 15 is neither 0 nor 90. Example: 90 and 0 keep
                            // PRJ_SOMERC, while 45 and 0 give PRJ_OMERC.
                            if (Math.abs(azimuth - 90.0) > 1.0e-10 && Math.abs(azimuth) > 1.0e-10 ||
                                    Math.abs(forceAngle - 90.0) > 1.0e-10 && Math.abs(forceAngle) > 1.0e-10) {
                                projType = ProjectionType.PRJ_OMERC;
                            }
                        } else if(projTypeName.equalsIgnoreCase("Hotine_Oblique_Mercator")) {
                            projType = ProjectionType.PRJ_OMERC;
                        } else if(projTypeName.equalsIgnoreCase("Hotine_Oblique_Mercator2")) {
                            projType = ProjectionType.PRJ_ORTHO;
                        } else if (projTypeName.equalsIgnoreCase("Lambert_Conformal_Conic_2SP")) {
                            projType = ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP;
                        } else if (projTypeName.equalsIgnoreCase("Lambert_Conformal_Conic_1SP")) {
                            projType = ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP;
                        } else if (projTypeName.equalsIgnoreCase("Oblique_Stereographic")) {
                            projType = ProjectionType.PRJ_STEREA;
                        } else if (projTypeName.equalsIgnoreCase("Cassini_Soldner")) {
                            projType = ProjectionType.PRJ_CASSINI;
                        } else if (projTypeName.equalsIgnoreCase("Krovak_Oblique_Conic_Conformal")) {
                            p.useGeoid = true;
                            projType = ProjectionType.PRJ_KROVAK;
                        } else {
                            continue; //Proiezione non supportata
                        }
                    }
                    p.projectType = projType.getCode();
                    p.centralMeridian = pl.getDouble(7, 0.0);
                    // Negative longitudes are moved into 0 to 360. Example: -3.0 becomes 357.0.
                    if (p.centralMeridian < 0.0) {
                        p.centralMeridian += 360.0;
                    }
                    p.standardParallel = pl.getDistance(8, 0.0);
                    p.scaleFactor = pl.getDistance(9, 0.0);
                    p.standardParallel1 = pl.getDistance(10, 0.0);
                    // A zero or missing value in column 10 would give a zero factor, so anything
                    // under 1e-6 is replaced by 1.0.
                    if (Math.abs(p.standardParallel1) < 1E-6) {
                        p.standardParallel1 = 1.0;
                    }
                    p.latitudeOfOrigin = pl.getDouble(11, 0.0);
                    p.longitudeOfOrigin = pl.getDouble(12, 0.0);
                    p.northing = pl.getDouble(13, 0.0);
                    p.offsetX = pl.getDistance(14, 0.0);
                    p.offsetY = pl.getDistance(15, 0.0);

                    //Per la definizione corretta dei parametri personalizzati per la conversione
                    //della datum
                    String transform = pl.getParseString(16, false).getValue().toUpperCase();
                    // An empty or unrecognised code falls back to Bursa-Wolf, the same as "B" or
                    // "BW".
                    switch (transform) {
                        case "B":
                        case "BW": {
                            p.transformType = defaultBursaWolf;
                            p.defaultTransformType = defaultBursaWolf;
                            break;
                        }
                        case "H": {
                            p.transformType = defaultHelmert;
                            p.defaultTransformType = defaultHelmert;
                            break;
                        }
                        case "BS":
                        case "BWS": {
                            p.transformType = TransformType.BursaWolfStrict;
                            p.defaultTransformType = TransformType.BursaWolfStrict;
                            break;
                        }
                        default: {
                            p.transformType = defaultBursaWolf;
                            p.defaultTransformType = defaultBursaWolf;
                            break;
                        }
                    }
                    p.dx = pl.getDistance(17, 0.0);
                    p.dy = pl.getDistance(18, 0.0);
                    p.dz = pl.getDistance(19, 0.0);
                    p.rx = pl.getDistance(20, 0.0);
                    p.ry = pl.getDistance(21, 0.0);
                    p.rz = pl.getDistance(22, 0.0);
                    p.ds = pl.getDistance(23, 0.0);
                    // The scale term ds is not part of this near-zero test, and it is not reset
                    // either. If the six shifts and rotations sum to under 1e-4, the transform is
                    // switched off and they are zeroed exactly.
                    if (Math.abs(p.dx) + Math.abs(p.dy) + Math.abs(p.dz) + Math.abs(p.rx) +
                            Math.abs(p.ry) + Math.abs(p.rz) < 1e-4) {
                        p.useTransform = false;
                        p.dx = p.dy = p.dz = p.rx = p.ry = p.rz = 0.0;
                    } else {
                        p.useTransform = true;
                        // the first two transform types are stored as Helmert with inverted rotations
                        switch (p.defaultTransformType.ordinal()) {
                            case 0:
                            case 1: {
                                p.defaultTransformType = defaultHelmert;
                                p.rx = -p.rx;
                                p.ry = -p.ry;
                                p.rz = -p.rz;
                                break;
                            }
                        }
                    }
                    // The geoid entries written below go into this parameter set.
                    ParameterSet cp = p.getOrCreateTransformParams(true, true);

                    boolean flgUseGeoid;
                    int geoidInterpMode;
                    String geoidFilePath;
                    // Rows without the geoid columns default to no geoid, interpolation mode 0 and
                    // an empty path.
                    if (n < 27) {
                        flgUseGeoid = false;
                        geoidInterpMode = 0;
                        geoidFilePath = "";
                    } else {
                        flgUseGeoid = pl.getBoolean(24, false);
                        geoidInterpMode = pl.getInt(25, 0);
                        geoidFilePath = pl.getParseString(26, false).getValue();
                    }

                    if (!flgUseGeoid) { //Se non vogliamo usare il geoide
                        // When the row asks for no geoid, one projection type can still take a
                        // grid from the geo manager's lookup table. The lookup is skipped when the
                        // manager is null. Its first grid name, if non-empty, replaces the path
                        // and turns the geoid on with mode 0.
                        if (projType.isInRange()) {
                            ProjectionContext gdb = MainController.getGeoManager();
                            if (gdb != null) {
                                ResourceSource db = gdb.getLookupTable();
                                GridTransform r = null;

                                // projection type whose grid is taken from the lookup table
                                if (projType.ordinal() == 193) {
                                    ProjectionHost def = db.lookup("SYSTEM.DTM.GREATBRITAIN-ETRS89-OSGB36-NTV2GRID");
                                    if (def != null) {
                                        r = def.getSettings();
                                    }
                                }
                                if (r != null) {
                                    String gridName = r.getGridName(0);
                                    if (gridName != null && !gridName.isEmpty()) {
                                        geoidFilePath = gridName;
                                        geoidInterpMode = 0;
                                        flgUseGeoid = true;
                                    }
                                }
                            }
                        }
                    }

                    cp.setBoolean(ParameterSet.ParamType.Geoid, "flgUse", flgUseGeoid);
                    cp.setInt(ParameterSet.ParamType.Geoid, "interpMode", geoidInterpMode);
                    cp.setString(ParameterSet.ParamType.Geoid, "filePath", geoidFilePath);

                    if (n < 28) {
                        p.source = "";
                    } else {
                        p.source = pl.getParseString(27, false).getValue();
                        //Rimozione prefisso 'EPSG'
                        if (p.source.toLowerCase().startsWith("epsg:")) {
                            p.source = p.source.substring(5).trim();
                        }
                    }

                    // The contains check keeps each datum name once, in first-seen order, while
                    // every accepted row is added to projections.
                    if (!ctx.datumNames.contains(p.name)) {
                        ctx.datumNames.add(p.name);
                    }
                    ctx.projections.add(p);

                    if (ctx.progressListener != null) {
                        // Maps row index to 0 to 89 and reports only when the value rises, so each
                        // percent goes to the listener at most once. Example: with 2000 rows, i =
                        // 23 gives 1. The listener must also implement
                        // LongOpDialog.ProgressCallback, otherwise the cast throws and the loop
                        // ends through the catch below.
                        int percentValue = i * 90 / projLineCount + 0;
                        if (percentValue > percentDisplayed) {
                            ((LongOpDialog.ProgressCallback) ctx.progressListener).reportProgress(percentValue);
                            percentDisplayed = percentValue;
                        }
                    }
                }
                pl.reset();
            } else {
                okBuiltIn = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whatever happened above and fills the remaining progress range from 90 to 100.
        boolean okNad27Table = loadNad27Projections(ctx, 90, 100);
        return okBuiltIn && okNad27Table;
    }

    /**
     * Appends NAD27 definitions from a line-based text asset. A line starting with '#' opens a new
     * record. Every other line has the form "NNNN.name=value": the first four characters are
     * parsed as an integer id, and the name between the first '.' and the '=' selects a field.
     * Returns false only when the asset cannot be read.
     */
    private static boolean loadNad27Projections(LoadContext ctx, int minProgress, int maxProgress)
    {
        CoordSystemSettings p = null;

        try {
            List<String> projLines = PoseSensorParser.readAssetLines(ctx.context, "assets_projections/NAD27_NADCON_en.txt", ";", true, true, 1600);
            if (projLines != null) {
                // The shared datum name is added once, even if the file holds no records.
                if (!ctx.datumNames.contains("USA/NAD27")) {
                    ctx.datumNames.add("USA/NAD27");
                }
                ParseStringList pl = new ParseStringList();
                int projLineCount = projLines.size();
                int percentDisplayed = minProgress;

                for (int i = 0; i < projLineCount; i++) {
                    String line = projLines.get(i);
                    if (line.startsWith("#")) {
                        // Closing the previous record: a key whose datum was never given gets
                        // "nad27".
                        if (p != null) {
                            p.key = p.key.replace("{datum}", "nad27");
                        }
                        // The record is added to the list straight away and then filled in by the
                        // lines that follow it.
                        p = new CoordSystemSettings();
                        ctx.projections.add(p);

                        String fips = line.substring(1);
                        // String.replace swaps every occurrence and leaves nothing to replace
                        // afterwards, so for each placeholder only the first matching parameter
                        // line takes effect. Example: "#0101" then "0101.proj=tm" gives key
                        // "@usa:nad27:nadcon:0101:{zone}:{datum}".
                        p.key = "@usa:nad27:nadcon:{fips}:{zone}:{datum}";
                        p.name = "USA/NAD27";
                        // The FIPS text after '#' is put in literally, while the "{fips}"
                        // placeholder inside the brackets is later filled from the zero-padded id
                        // of the proj line.
                        p.code = "NAD27-NADCON/" + fips + " ({zone}/FIPS{fips} - NGS grid)";
                        p.description = "clarke66";
                        // These fixed values go into falseEasting and falseNorthing for every
                        // record; the parameter lines below never overwrite them.
                        p.falseEasting = 6378206.4;
                        p.falseNorthing = 294.978698214;
                    } else if (p != null) {
                        // A line that is shorter than four characters, has a non-numeric id or
                        // lacks '=' throws. The catch then stops the whole file, and the last open
                        // record keeps its "{datum}" placeholder.
                        int parmId = Integer.parseInt(line.substring(0, 4));
                        int dot = line.indexOf('.');
                        int separator = line.indexOf('=');
                        String parmName = line.substring(dot + 1, separator).toLowerCase();
                        String parmValueStr = line.substring(separator + 1);
                        double parmValue;

                        switch (parmName) {
                            case "proj" : {
                                p.key = p.key.replace("{fips}", StringFormat.format("%04d", parmId));
                                p.code = p.code.replace("{fips}", StringFormat.format("%04d", parmId));
                                // An unknown projection code leaves projectType as
                                // CoordSystemSettings sets it by default.
                                switch (parmValueStr.toLowerCase()) {
                                    case "ae": {
                                        p.projectType = ProjectionType.hrsUSANAD27NADCON_AE.getCode();
                                        break;
                                    }
                                    case "lc": {
                                        p.projectType = ProjectionType.hrsUSANAD27NADCON_LC.getCode();
                                        break;
                                    }
                                    case "lcs": {
                                        p.projectType = ProjectionType.hrsUSANAD27NADCON_LCS.getCode();
                                        break;
                                    }
                                    case "om": {
                                        p.projectType = ProjectionType.hrsUSANAD27NADCON_OM.getCode();
                                        break;
                                    }
                                    case "tm": {
                                        p.projectType = ProjectionType.hrsUSANAD27NADCON_TM.getCode();
                                        break;
                                    }
                                }
                                break;
                            }
                            case "cm": {
                                parmValue = Double.parseDouble(parmValueStr);
                                p.centralMeridian = parmValue;
                                // Negative meridians are moved into 0 to 360, as in the built-in
                                // table.
                                if (p.centralMeridian < 0.0) {
                                    p.centralMeridian += 360.0;
                                }
                                break;
                            }
                            case "northlat": {
                                p.longitudeOfOrigin = Double.parseDouble(parmValueStr);
                                break;
                            }
                            case "southlat": {
                                p.northing = Double.parseDouble(parmValueStr);
                                break;
                            }
                            case "fe": {
                                parmValue = Double.parseDouble(parmValueStr);
                                p.scaleFactor = parmValue;
                                break;
                            }
                            case "fn": {
                                parmValue = Double.parseDouble(parmValueStr);
                                p.standardParallel = parmValue;
                                break;
                            }
                            case "sf": {
                                parmValue = Double.parseDouble(parmValueStr);
                                // The file gives the scale as the denominator N of 1/N. Example:
                                // 2500 gives 1 - 1/2500 = 0.9996, and a value of 1 or less gives
                                // exactly 1.0.
                                if (parmValue > 1.0) {  //1/sf
                                    p.standardParallel1 = 1.0 - 1.0 / parmValue;
                                } else {
                                    p.standardParallel1 = 1.0;
                                }
                                break;
                            }
                            case "azimuth": {
                                parmValue = Double.parseDouble(parmValueStr);
                                p.offsetX = parmValue;
                                break;
                            }
                            case "label": {
                                // Spaces become underscores and the key uses the lowercased form.
                                // Example: "East Zone" puts "east_zone" in the key and "East_Zone"
                                // in the code.
                                String zoneName = parmValueStr.replaceAll(" ", "_");
                                p.key = p.key.replace("{zone}", zoneName.toLowerCase());
                                p.code = p.code.replace("{zone}", zoneName);
                                break;
                            }
                            case "datum": {
                                String datumName = parmValueStr.toLowerCase();
                                p.key = p.key.replace("{datum}", datumName);
                                break;
                            }
                            // Any parameter name not listed here is ignored.
                            case "originlat":
                                p.latitudeOfOrigin = Double.parseDouble(parmValueStr);
                        }
                    }

                    if (ctx.progressListener != null) {
                        // Spreads row progress over minProgress to maxProgress and, as in the
                        // first file, reports only rising values. Example: 90 + i * 10 / count.
                        int percentValue = i * (maxProgress - minProgress) / projLineCount + minProgress;
                        if (percentValue > percentDisplayed) {
                            ((LongOpDialog.ProgressCallback) ctx.progressListener).reportProgress(percentValue);
                            percentDisplayed = percentValue;
                        }
                    }
                }
                // The last record is never followed by a '#' line, so its datum default is applied
                // here.
                if (p != null) {
                    p.key = p.key.replace("{datum}", "nad27");
                }
                pl.reset();
            } else {
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
