/*
 * Turns a user-picked coordinate-system file into CoordSystemSettings and hands the result to a
 * LoadCallback. browseAndLoad opens the file browser with extension filters and passes the chosen
 * path to loadFile, which picks a reader by extension. .SP files load synchronously. .EP files
 * wait on a password dialog whose buttons call back later. .JXL job files go through
 * fromParameters. fillMissingNames completes an empty settings name from the standard store, then
 * the user store, then a fallback. Because the .EP path returns before onLoaded or onFailed fires,
 * callers must treat every result as asynchronous.
 */
package com.bratania.setting.coordsystem;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.CoordinateSystemManager;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.EllipsoidParameterWrapper;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;

import app.activity.License;
import app.geodesy.CoordSystem;
import app.geodesy.TransformType;
import app.pelvebex.CoordSystemSettings;
import app.pelvebex.StdPelveBexStore;
import app.pelvebex.UserPelveBexStore;
import jobfile.JobFileReader;
import model.Datum;
import model.Ellipsoid;
import model.Environment2;
import model.HorizontalAdjustment;
import model.JobFileModel;
import model.Projection2;
import model.VerticalAdjustment;
import coordsystem.type.ProjectionType;
import filters.FileFilterUtils;
import paths.PathKey;
import paths.PathManager;
import unnamed.AntennaCodes;

import java.util.ArrayList;

/**
 * Holds only static entry points and no state. Results travel through LoadCallback, except for
 * fromParameters, which returns them directly.
 */
public class CoordSystemFileLoader {

    /**
     * Receiver for one load result. Each loadFile call invokes at most one of these methods, and
     * for some inputs it invokes neither.
     */
    public interface LoadCallback {

        void onLoaded(CoordSystemSettings loadedSettings);

        void onFailed();
    }

    /**
     * The project argument is not forwarded, because loadFile receives null here. filePath is
     * passed through unchanged and later names the re-saved .EP copy.
     */
    public static void browseAndLoad(GeoBaseActivity activity, int requestCode,
                                      final ProjectManager project,
                                      final String filePath,
                                      final LoadCallback callback, boolean bEP) {
        Intent intent = new Intent(activity, BrowseForFileActivity.class);
        // *.SP comes from createFilter and *.JXL is appended on every call. *.EP is added only
        // when bEP is true, so otherwise the picker does not offer encrypted files.
        ArrayList<String> extensions = FileFilterUtils.createFilter("*.SP");
        if (bEP)
            extensions.add("*.EP");
        extensions.add("*.JXL");

        PathManager pathManager = PathManager.getInstance();
        // The browser starts at the media storage root and returns the chosen file under the same
        // RootPath key that onOkResult reads back.
        intent.putExtra("RootPath", pathManager.getPath(PathKey.Folder_MediaStorageRoot));
        intent.putStringArrayListExtra("FileFormatList", extensions);

        activity.startTrackedActivity(intent, requestCode, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                // A null result intent or a missing RootPath extra returns without calling the
                // callback.
                if (data == null) return;
                String selectedPath = data.getStringExtra("RootPath");
                if (selectedPath != null) {
                    loadFile(activity, selectedPath, null, filePath, callback);
                }
            }
        });
    }

    public static void loadFile(GeoBaseActivity activity, String fullPath,
                                ProjectManager project, final String filePath,
                                final LoadCallback callback) {
        // Extension matching ignores case, so DATA.Sp takes this branch. A path ending in anything
        // other than .sp, .ep or .jxl calls neither callback method.
        boolean isSpFile = fullPath.toLowerCase().endsWith(".sp");
        // One-element array used as a mutable slot. The .jxl branch decides success by whether the
        // slot is non-null, while the .sp branch decides by the reader's flag.
        final CoordSystemSettings[] loadedHolder = new CoordSystemSettings[1];
        loadedHolder[0] = null;
        if (isSpFile) {
            CoordinateSystemManager fileReader = new CoordinateSystemManager();
            // A flag of 1 is the only success value. Any other value skips building settings and
            // ends in onFailed.
            int bReadFlag = fileReader.loadFile(fullPath);

            if (bReadFlag == 1) {
                loadedHolder[0] = new CoordSystemSettings();
                loadedHolder[0].loadFromCoordSystem(fileReader.buildCoordinateSystem());
                // Only this branch and fromParameters call ensureKey before onLoaded. The password
                // path in PasswordClickListener does not.
                loadedHolder[0].ensureKey();
            }

            if (bReadFlag == 1) {
                callback.onLoaded(loadedHolder[0]);
            } else {
                callback.onFailed();
            }
        } else if (fullPath.toLowerCase().endsWith(".ep")) {
            // Here the reader only receives the path. Reading, decryption and the callback happen
            // in PasswordClickListener after the user presses OK, long after loadFile has
            // returned.
            final CoordinateSystemManager fileReader = new CoordinateSystemManager();
            fileReader.setFileName(fullPath);

            LayoutInflater inflater = activity.getLayoutInflater();
            final View viewInputDlg = inflater.inflate(R.layout.layout_dialog_password_input, null, false);
            final EditText_new passwordField = (EditText_new) viewInputDlg.findViewById(R.id.edit_coordinate_password);

            AlertDialog.Builder pwDialogBuilder = new AlertDialog.Builder(activity);
            pwDialogBuilder.setTitle(R.string.string_input_password);
            pwDialogBuilder.setView(viewInputDlg);
            // The OK handler is given the caller's filePath rather than fullPath, and it uses
            // filePath to name the copy it saves.
            pwDialogBuilder.setPositiveButton(activity.getString(R.string.button_ok),
                    new PasswordClickListener(passwordField, fileReader, filePath, project, activity, callback));
            // Cancel maps to onFailed. Dismissing the dialog with the back key, which the builder
            // allows by default, calls neither callback method.
            pwDialogBuilder.setNegativeButton(activity.getString(R.string.button_cancel),
                    new CancelClickListener(callback));
            pwDialogBuilder.show();
        } else if (fullPath.toLowerCase().endsWith(".jxl")) {
            // Unless one of these License checks returns true, a .jxl file is ignored with no
            // toast and no callback.
            boolean bAllowed = License.isVersionAtLeast(5)
                    || License.isExpired();
            if (bAllowed) {
                try {
                    CoordSystemSettings coordSystemSettings = null;
                    JobFileModel jobFile = new JobFileModel();
                    JobFileReader jobReader = new JobFileReader(jobFile);
                    int readValue = jobReader.load(fullPath);
                    // A value of 1 means the file was read. Otherwise the reader's code less one
                    // chooses the toast: 1 for not found, 2 for access denied, anything else for
                    // invalid format. onFailed follows in every case.
                    if (readValue == 1) {
                        // fromParameters returns null for unsupported projection or datum types.
                        // That null reaches onFailed below without any toast.
                        coordSystemSettings = fromParameters(jobFile);
                    } else {
                        switch (AntennaCodes.classify(readValue)) {
                            case 1:
                                activity.showToastResource(R.string.dataimport_err_filenotfound, Toast.LENGTH_SHORT, false);
                                break;
                            case 2:
                                activity.showToastResource(R.string.dataimport_err_fileaccessdenied, Toast.LENGTH_SHORT, false);
                                break;
                            default:
                                activity.showToastResource(R.string.dataimport_err_invalidfileformat, Toast.LENGTH_SHORT, false);
                                break;
                        }
                    }
                    loadedHolder[0] = coordSystemSettings;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // This runs after the try, so every allowed .jxl load ends in exactly one callback
                // call, whether it succeeded, failed to read or threw.
                if (loadedHolder[0] != null) {
                    callback.onLoaded(loadedHolder[0]);
                } else {
                    callback.onFailed();
                }
            }
        }
    }

    /**
     * Only an empty name is filled. Both uuid and name must be non-null. An empty or all-zero uuid
     * skips both store lookups. ensureKey() runs even when nothing changes.
     */
    public static void fillMissingNames(CoordSystemSettings settings, String unknownName) {
        String uuid = settings.uuid;
        CoordSystem coordSystem1 = null, coordSystem2 = null;
        if (!uuid.isEmpty() && !uuid.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
            // The standard store wins. The user store is searched only when the standard store has
            // no entry for this uuid, so at most one of the two lookups is non-null.
            coordSystem1 = StdPelveBexStore.getInstance().findPelveBex(uuid);
            if (coordSystem1 == null) {
                coordSystem2 = UserPelveBexStore.getInstance().findPelveBex(uuid);
            }
        }
        // A name that is already set is never replaced, even when a store holds a different name.
        // For example, an empty name with a standard-store match named "A" becomes "A", and with
        // no match in either store it becomes unknownName.
        if (settings.name.isEmpty()) {
            if (coordSystem1 != null) {
                settings.name = coordSystem1.name;
            }
            // coordSystem2 is looked up only when coordSystem1 is null. So a standard-store entry
            // whose name is empty falls straight through to unknownName and never reaches the user
            // store.
            if (settings.name.isEmpty() && coordSystem2 != null) {
                settings.name = coordSystem2.name;
            }
            if (settings.name.isEmpty()) {
                settings.name = unknownName;
            }
        }
        settings.ensureKey();
    }

    /**
     * Only the projection type for which AntennaCodes.ordinal returns 1 produces settings, built
     * as transverse Mercator. Every other projection type, and any datum type other than the two
     * handled, returns null.
     */
    public static CoordSystemSettings fromParameters(JobFileModel jobFile) {
        // Every datum shift built here uses Helmert mode, whether the file supplies three
        // parameters or seven.
        final TransformType trType = TransformType.Helmert;
        Environment2 env = jobFile.getEnvironment();
        Ellipsoid ell = env.getEllipsoid();
        Datum datum = env.getDatum();
        Projection2 projection = env.getProjection();
        HorizontalAdjustment hrz = env.getHorizontalAdjustment();
        VerticalAdjustment vrt = env.getVerticalAdjustment();

        switch (AntennaCodes.ordinal(projection.type)) {
            case 1:
                final int xxType = ProjectionType.PRJ_TRANSVERSE_MERCATOR.getCode();
                // cs is a fresh working object. Each parameter block is fetched, reset with
                // Initialize, filled and stored back, so any field not set below keeps its
                // initialized value.
                ProjectSettings cs = new ProjectSettings(0);
                cs.initialize();
                cs.setStrName2(jobFile.getName());
                cs.setState(1);
                EllipsoidParameterWrapper ellPar = cs.getEllipsoidHolder();
                ellPar.Initialize();
                ellPar.setDa(ell.earthRadius);
                // The file holds the flattening and the settings its reciprocal, for example
                // 1 / 0.0033528107 ≈ 298.257. A flattening of 0 gives Infinity rather than an exception.
                ellPar.setDf(1.0 / ell.flattening);
                cs.setEllipsoidPar2(ellPar);
                cs.applyEllipsoidFromCatalog();
                DatumTransformSettings dtPar = cs.getSevenParHolder();
                // The datum shift starts disabled and is switched on only by the two handled datum
                // types.
                dtPar.setUse(false);
                switch (AntennaCodes.ordinal(datum.type)) {
                    // Translation-only datum: rotations and the scale offset are forced to zero,
                    // so the seven-parameter block acts as a three-parameter shift.
                    case 1:
                        dtPar.setUse(true);
                        dtPar.setMode(trType);
                        dtPar.setDX(datum.translation.xCoord);
                        dtPar.setDY(datum.translation.yCoord);
                        dtPar.setDZ(datum.translation.zCoord);
                        dtPar.setRX(0.0);
                        dtPar.setRY(0.0);
                        dtPar.setRZ(0.0);
                        dtPar.setScale(0.0);
                        break;
                    case 2:
                        dtPar.setUse(true);
                        dtPar.setMode(trType);
                        dtPar.setDX(datum.translation.xCoord);
                        dtPar.setDY(datum.translation.yCoord);
                        dtPar.setDZ(datum.translation.zCoord);
                        dtPar.setRX(datum.rotation.xCoord);
                        dtPar.setRY(datum.rotation.yCoord);
                        dtPar.setRZ(datum.rotation.zCoord);
                        // The file holds the full scale factor and the settings hold its offset
                        // from one. For example, 1.0000125 becomes 0.0000125, subject to
                        // floating-point rounding.
                        dtPar.setScale(datum.scale - 1.0);
                        break;
                    default:
                        // Returning here abandons cs entirely. The caller sees null, and loadFile
                        // turns that into onFailed.
                        return null;
                }
                cs.setSevenParHolder(dtPar);
                CoordinateSystem_ProjectParameter pPar = cs.getProjectPar2();
                pPar.Initialize();
                pPar.setNType(xxType);
                pPar.setDCentralMeridian(projection.centralLongitude);
                // Tx receives the false northing and Ty the false easting.
                pPar.setDTx(projection.falseNorthing);
                pPar.setDTy(projection.falseEasting);
                pPar.setDTK(projection.scale);
                pPar.setDReferenceLatitude(projection.centralLatitude);
                pPar.setBSouth(projection.southAzimuth);
                cs.setProjectPar(pPar);
                CoordinateSystem_FourParameter fPar = cs.getFourPar2();
                fPar.Initialize();
                // The four-parameter block stays at its initialized state unless the horizontal
                // adjustment type maps to 1.
                if (AntennaCodes.ordinal(hrz.type) == 1) {
                    fPar.setBUse(true);
                    // Each x setter here takes the file's y component and each y setter takes its
                    // x component, for the origin and the translation alike.
                    fPar.setDOrgx(hrz.origin.yCoord);
                    fPar.setDOrgy(hrz.origin.xCoord);
                    fPar.setDCa(hrz.rotation);
                    fPar.setDCx(hrz.translation.yCoord);
                    fPar.setDCy(hrz.translation.xCoord);
                    fPar.setDCk(hrz.scaleFactor);
                }
                cs.setFourPar2(fPar);
                CoordinateSystem_VerticalBalancingParameter vbPar = cs.getVerticalBalancingPar();
                vbPar.Initialize();
                // As with the horizontal block, the origin is filled y-first. The north slope
                // comes from slope.y and the east slope from slope.x, and mode 2 is set whenever
                // the block is used.
                if (AntennaCodes.ordinal(vrt.type) == 1) {
                    vbPar.setBUse(true);
                    vbPar.setNMode(2);
                    vbPar.setDOrgx(vrt.origin.yCoord);
                    vbPar.setDOrgy(vrt.origin.xCoord);
                    vbPar.setDNorthSlope(vrt.slope.yCoord);
                    vbPar.setDEastSlope(vrt.slope.xCoord);
                    vbPar.setDdH(vrt.constantAdjustment);
                }
                cs.setVerticalBalancingPar(vbPar);

                CoordSystemSettings retVal = new CoordSystemSettings();
                retVal.loadFromCoordSystem(cs);
                retVal.ensureKey();
                return retVal;
            default:
                // Any other projection type returns null before the datum or the adjustments are
                // read.
                return null;
        }
    }
}
