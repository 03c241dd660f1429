/*
 * Lets the user pick a PNG, JPG or TIF file and import it into the project as a raster image.
 * Picking goes through BrowseForFileActivity with request code 100, starting at the project path,
 * and the returned path fills the path text view. On OK with geo-referencing licensed, an image
 * database or world file that ApnInfo locates for the path brings up a FloatChoice; with neither
 * present importImage runs at once. Without the license, runImportAction(4) is called instead.
 * importImage prepares a per-image database and hands the image to ActivityGeoRefImage, while
 * runImportAction can also set old work aside or load the image straight into the active project.
 */
package com.bratania.project;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.activity.License;
import app.cad.storage.GeoRefImageTable;
import app.cad.storage.GeoRefPointTable;
import app.files.FileUtils;
import app.graphics.LoadStatus;
import app.map.overlay.ScreenProjection;
import app.project.BaseSurveyController;
import app.refs.GlobalObjRefsMgr;
import cad.model.CadDocument;
import cad.model.Entity;
import cad.model.ImageObject;
import miveno.FloatChoice;
import georef.ApnInfo;
import unnamed.AntennaCodes;

import com.bratania.CAD.ActivityGeoRefImage;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.ProjectReferences;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity for importing a Raster Image into the Project
 *
 */
public class ProjectImportRasterImageActivity extends GeoBaseActivity {
    /**
     * Read from the path text view when OK is pressed. hasPreviousWork, hasWorldFile, importImage
     * and runImportAction all derive their paths from it, so it must be set before any of them
     * runs.
     */
    private String filePath;
    /**
     * Set once in onCreate. It decides whether OK offers geo-referencing and whether a failed
     * direct load falls back to importImage.
     */
    private boolean geoRefAvailable;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request 100 from the file browser is handled. Its RootPath extra, when present,
        // replaces the shown path; null data or a missing extra leaves the old text.
        switch (requestCode) {
            case 100:
            {
                if (data != null) {
                    String rootPath = data.getStringExtra("RootPath");
                    if (rootPath != null) {
                        setTextOrButtonText (R.id.textView_FilePath, rootPath);
                    }
                }
                break;
            }
            
            default:
                throw new RuntimeException("onActivityResult() called from unknown procedure!");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Open: {
                // The browser gets the project path as its starting folder and the three patterns
                // as its format list.
                Intent intent = new Intent(this, BrowseForFileActivity.class);
                ArrayList<String> supportedExtensions = new ArrayList<String>();
                supportedExtensions.add ("*.png");
                supportedExtensions.add ("*.jpg");
                supportedExtensions.add ("*.tif");

                ProjectManager pm = ProjectManager.getInstance();
                intent.putExtra ("RootPath", pm.getProjectPath());
                intent.putStringArrayListExtra ("FileFormatList", supportedExtensions);

                startActivityForResult (intent, 100);
                break;
            }

            case R.id.button_ok: {
                filePath = readText(R.id.textView_FilePath);
                
                // An empty path only shows a toast and keeps the activity open.
                if (filePath.isEmpty()) {
                    showToastResource(R.string.toast_select_image_file, Toast.LENGTH_SHORT, false);
                } else if (geoRefAvailable) {
                    if (hasPreviousWork() || hasWorldFile()) {
                        // Value 1 is always offered; 2 and 3 are added only when their file
                        // exists. selectIndex(1) sets the entry shown as chosen at first.
                        FloatChoice choice = new FloatChoice(this, new WorkMode(this));
                        choice.addOption(R.string.opt_geo_ref_new_work, 1);
                        if (hasPreviousWork()) {
                            choice.addOption(R.string.opt_geo_ref_prev_work, 2);
                        }
                        if (hasWorldFile()) {
                            choice.addOption(R.string.opt_geo_ref_use_world, 3);
                        }
                        choice.selectIndex(1);
                        choice.setTitle(R.string.title_opt_geo_ref_choice);
                        choice.enableBackPress();
                    } else {
                        importImage();
                    }
                } else {
                    // Without the geo-reference license the choice is skipped and option 4 goes
                    // straight to runImportAction.
                    runImportAction(4);
                }
                break;
            }

            case R.id.button_back: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_raster_file);
        // The license is checked only here, and geoRefAvailable keeps the answer for the life of
        // the activity.
        geoRefAvailable = License.isAtLeastVersion(License.versionTwo);
        attachClickListenerToDecor();
    }

    /**
     * False when ApnInfo gives no database path for filePath; otherwise true only if that file
     * exists.
     */
    protected boolean hasPreviousWork() {
        String dbFilePath = ApnInfo.getImageDbPath(filePath);
        if (dbFilePath != null) {
            return ch.qos.logback.core.rolling.PathCheck.exists(dbFilePath);
        } else {
            return false;
        }
    }

    /**
     * Same check as hasPreviousWork, but for the world file path that ApnInfo derives from
     * filePath.
     */
    protected boolean hasWorldFile() {
        String worldFilePath = ApnInfo.getWorldFilePath(filePath);
        if (worldFilePath != null) {
            return ch.qos.logback.core.rolling.PathCheck.exists(worldFilePath);
        } else {
            return false;
        }
    }
    
    protected void importImage() {
        // run does the work and leaves its result in status; onComplete reads status to either
        // close the activity or show one toast. The final assignment after the try sets status on
        // every path except the early return, which sets it itself.
        LongOpDialog.ProgressCallback task = new LongOpDialog.ProgressCallback() {
            private LoadStatus status = LoadStatus.unknown;
            
            @Override
            public void onComplete() {
                // results are told apart by their position in LoadStatus
                switch (status.ordinal()) {
                    // Ordinals 0 and 1 close the activity. Ordinal 2 and any ordinal above 6 get
                    // the generic error toast.
                    case 0:
                    case 1:
                        finish();
                        break;
                    case 3:
                        showToastResource(R.string.msg_file_result_not_found, Toast.LENGTH_SHORT, false);
                        break;
                    case 4:
                        showToastResource(R.string.msg_file_result_type_unknown, Toast.LENGTH_SHORT, false);
                        break;
                    case 5:
                        showToastResource(R.string.msg_file_result_incomplete_data, Toast.LENGTH_SHORT, false);
                        break;
                    case 6:
                        showToastResource(R.string.msg_file_result_error_data, Toast.LENGTH_SHORT, false);
                        break;
                    default:
                        showToastResource(R.string.msg_file_result_generic_error, Toast.LENGTH_SHORT, false);
                        break;
                }
            }
            
            @Override
            public void onError() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void run() {
                // filePath is read once, so the whole run works on a single value.
                final String fileName = ProjectImportRasterImageActivity.this.filePath;

                LoadStatus loadStatus = LoadStatus.unknown;
                
                try {
                    String strCubeInsertDBfileName = ApnInfo.getImageDbPath(fileName);
                    
                    // No database path means the image counts as not found, and no database is
                    // opened.
                    if (strCubeInsertDBfileName == null) {
                        loadStatus = LoadStatus.notFound;
                    } else {
                        // it will create the Image DB for internal work if it does not exist
                        BaseSurveyController base = new BaseSurveyController(false);
                        
                        int openResult = base.openProject (strCubeInsertDBfileName, null, 0, 0);
                        // Open results whose ordinal is 1 to 4 end the run early with status still
                        // LoadStatus.unknown; ordinal 0 and any other value go on.
                        switch (AntennaCodes.toOrdinal(openResult)) {
                            case 0:
                                Log.d("ActivityGeoRefImage", "image DB file <" + strCubeInsertDBfileName + "> created/opened successfully");
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                Log.e("ActivityGeoRefImage", "Error opening or creating image DB file <" + strCubeInsertDBfileName
                                        + "> because " + AntennaCodes.toName(openResult) + "!");
                                status = loadStatus;
                                return;
                            }
                        GeoRefImageTable imageTable = new GeoRefImageTable(base.getDatabase());
                        GeoRefPointTable pointTable = new GeoRefPointTable(base.getDatabase());
                
                        // Both tables must be created. If either fails, the RuntimeException below
                        // is caught by this method's own catch, so status ends as
                        // LoadStatus.unknown.
                        if (imageTable.createTable() && pointTable.createTable() ) {
                            ImageObject importedImg = null;
                            LoadStatus imageStatus = LoadStatus.databaseError;
                            CadDocument cadDoc = base.getSession();
                
                            // Both conditions are needed: a database with entities but no stored
                            // file name goes down the fresh-load path.
                            if (cadDoc.getEntityCount() > 0 && ! imageTable.getFirstFileName().isEmpty()) {
                                // re-import: reuse the image object already stored
                                for (int i = 0; i < cadDoc.getEntityCount(); ++i) {
                                    Entity eTmp = cadDoc.getEntityList().getEntity(i);
                                    if (eTmp instanceof ImageObject) {
                                        importedImg = (ImageObject) eTmp;
                                        break;
                                    }
                                }
                                // If none of the entities is an ImageObject, imageStatus stays
                                // databaseError and the geo-reference step is skipped.
                                if (importedImg != null) {
                                    importedImg.resetTransform();
                                    imageStatus = LoadStatus.successful;
                                }
                            } else {
                                // fresh DB: load the file into a new image object
                                importedImg = (ImageObject) cadDoc.findEntity(5, 0, "");
                                // Only the two success statuses keep the new entity and save it;
                                // any other result deletes it from the document again.
                                if (importedImg != null) {
                                    imageStatus = importedImg.loadFile (fileName, true, true, false, false);
                                    if (imageStatus == LoadStatus.successful || imageStatus == LoadStatus.successfulButGeoRefNotFound) {
                                        importedImg.saveToDatabase();
                                    } else {
                                        cadDoc.deleteEntity(importedImg);
                                        importedImg = null;
                                    }
                                }
                
                                if (imageStatus == LoadStatus.successful || imageStatus == LoadStatus.successfulButGeoRefNotFound) {
                                    // A -1 from insertImage turns even a successful load into
                                    // databaseError, so the image is not handed on.
                                    if (imageTable.insertImage(fileName) == -1) {
                                        imageStatus = LoadStatus.databaseError;
                                    }
                                } else {
                                    importedImg = null;
                                }
                            }
                
                            if (imageStatus == LoadStatus.successful || imageStatus == LoadStatus.successfulButGeoRefNotFound) {
                                // getClass() throws a NullPointerException when importedImg is
                                // null; the catch below logs it, and status stays
                                // LoadStatus.unknown.
                                importedImg.getClass();
                
                                // The temporary projection and the ProjectReferences share the key
                                // GEO_REF_SMC. register is later called with ActivityGeoRefImage,
                                // the same name passed in the $_ACTIVE_REFS_$ extra.
                                GlobalObjRefsMgr globalObjMgr = GlobalObjRefsMgr.requireInstance();
                                ScreenProjection temporaryGeoRef = new ScreenProjection("GEO_REF_SMC");
                                globalObjMgr.put("GEO_REF_SMC", temporaryGeoRef);
                
                                ProjectReferences projectRefs = new ProjectReferences("GEO_REF_SMC");
                                PointLayer pointData = new PointLayer(false);
                                projectRefs.setSession(base);
                                projectRefs.setCoordSystem(cadDoc);
                                projectRefs.setProjectData(pointData);
                                pointData.loadPoints(base, null, 0, 100);
                                
                                // If registration fails, only an error is logged: loadStatus stays
                                // unknown and no activity is started.
                                if (projectRefs.register("ActivityGeoRefImage") == false) {
                                    Log.e("ActivityGeoRefImage", "Error creating ProjectDataSource!");
                                } else {
                                    // The image object goes into the global references under
                                    // IMAGE_GLOBAL_REFS_ID; the intent carries only keys and
                                    // flags.
                                    globalObjMgr.put("IMAGE_GLOBAL_REFS_ID", importedImg);
                                    Intent geoRefImageIntent = new Intent(ProjectImportRasterImageActivity.this, ActivityGeoRefImage.class);
                                    geoRefImageIntent.putExtra("$_ACTIVE_REFS_$", "ActivityGeoRefImage");
                                    geoRefImageIntent.putExtra("PARENT_REFS", getActiveProjectDataSource().getKey());
                                    geoRefImageIntent.putExtra("blnLaunchedFromSurvey", false);
                                    geoRefImageIntent.putExtra ("blnZoomAllOnOpen", true);
                                    geoRefImageIntent.putExtra("blnDisableContextualHelp", true);
                                
                                    startActivityForResult(geoRefImageIntent, 200);
                                    loadStatus = imageStatus;
                                }
                            } else {
                                loadStatus = imageStatus;
                            }
                        } else {
                            throw new RuntimeException("Error creating Tables into ImageGeoRefDB");
                        }
                    }
                } catch (Exception ex) {
                    // log the cause, status keeps the last loadStatus
                    Log.e("ActivityGeoRefImage", "Error importing image", ex);
                }
                
                status = loadStatus;
            }
        };

        LongOpDialog.showMessage(this, getString(R.string.string_loading_image), task, false, true);
    }

    /**
     * Option 1 does nothing. Any other value is mapped through AntennaCodes.toOrdinal and
     * dispatched, and an ordinal outside 1 to 3 also does nothing.
     */
    public void runImportAction (int option) {
        if (option != 1) {
            switch (AntennaCodes.toOrdinal(option)) {
                case 1: { // set the previous work aside
                    String dbFilePath = ApnInfo.getImageDbPath(filePath);
                    if (dbFilePath != null) {
                        try {
                            if (! dbFilePath.isEmpty()) {
                                // The stamp returned by renameAsDeleted is appended to the -shm
                                // and -wal paths, so both sidecar backups carry it; a null stamp
                                // leaves the sidecar files untouched.
                                String timeStamp = FileUtils.renameAsDeleted(dbFilePath);
                                if (timeStamp != null) {
                                    String journalFilePath = FileUtils.changeExtension(dbFilePath, ".PD-shm");
                                    String walFilePath = FileUtils.changeExtension(dbFilePath, ".PD-wal");
                                    String journalBackupPath = journalFilePath + timeStamp;
                                    String walBackupPath = walFilePath + timeStamp;

                                    File jrnlFile = new File(journalFilePath);
                                    File walFile = new File(walFilePath);
                                    File jrnlBackupFile = new File(journalBackupPath);
                                    // In the chain below, a missing journal file does not block
                                    // later steps, but the wal file is moved only if it exists and
                                    // every earlier step succeeded.
                                    File walBackupFile = new File(walBackupPath);

                                    // each step only runs if the previous one worked
                                    if ((!jrnlBackupFile.exists() || jrnlBackupFile.delete())
                                            && (!jrnlFile.exists() || jrnlFile.renameTo(jrnlBackupFile))
                                            && (!walBackupFile.exists() || walBackupFile.delete())
                                            && walFile.exists()) {
                                        walFile.renameTo(walBackupFile);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Failures while setting work aside are only printed; control still
                            // falls through to importImage.
                            ex.printStackTrace();
                        }    
                    }
                }

                // falling through: import again
                case 2:
                    // For ordinal 2 an image database still in place is reused. After the
                    // set-aside above, openProject in importImage opens a new one.
                    importImage();
                    break;
    
                case 3: {
                    // Loads the image straight into the active project's document without the
                    // image database; only LoadStatus.successful closes the activity.
                    LongOpDialog.ProgressCallback task = new LongOpDialog.ProgressCallback() {
                        private LoadStatus status = LoadStatus.unknown;

                        @Override
                        public void onComplete() {
                            if (status == LoadStatus.successful) {
                                // clean exit
                                finish();
                            } else {
                                // Any other result, including successfulButGeoRefNotFound after
                                // which the image was still saved, goes to importImage when
                                // geo-referencing is licensed and otherwise shows the failure
                                // toast.
                                if (geoRefAvailable) {
                                    importImage();
                                } else {
                                    showToastResource(R.string.toast_import_raster_failed, Toast.LENGTH_SHORT, false);
                                }
                            }
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void run() {
                            CadDocument cadDoc = getActiveProjectDataSource().getCoordSystem();
                            // getClass() throws a NullPointerException when the active project has
                            // no such document.
                            cadDoc.getClass();

                            String aFileName = ProjectImportRasterImageActivity.this.filePath;
                            ImageObject importedImg;
                            // Starts as databaseError, so a run where findEntity returns no image
                            // object ends with that status.
                            LoadStatus loadStatus = LoadStatus.databaseError;
                        
                            importedImg = (ImageObject) cadDoc.findEntity (5, 0, "");
                        
                            if (importedImg != null) {
                                loadStatus = importedImg.loadFile(aFileName, true, true, true, true);
    
                                if (loadStatus == LoadStatus.successful || loadStatus == LoadStatus.successfulButGeoRefNotFound) {
                                    importedImg.saveToDatabase();
                                } else {
                                    // A failed load deletes that entity from the document.
                                    cadDoc.deleteEntity(importedImg);
                                }
                            }
    
                            status = loadStatus;                            
                        }
                    };    
                    LongOpDialog.showMessage(this, getString(R.string.string_loading_image), task, false, true);
                    break;
                }
            }
        }
    }
}
