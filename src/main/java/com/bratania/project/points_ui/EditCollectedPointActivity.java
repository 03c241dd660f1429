/*
 * Edits the name, code and layer of one survey point and writes the changes to the Point table and
 * to the shared in-memory point list. onCreate takes the point from GlobalObjRefsMgr under
 * "PtListAct_IOPtNode"; if nothing is stored there, it treats the point as new and reads the name
 * from the intent. loadPointData then fills the fields from the database, and updateViews copies
 * them into the three edit boxes. The buttons open the code library, layer picker, GIS attribute,
 * sketch, antenna height and detail screens. The OK button validates and saves the edits, and
 * finishWithResult puts a reloaded point back under the same key for the caller.
 */
package com.bratania.project.points_ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.activity.License;
import app.coord.PooledBlhCoord;
import app.files.SqliteHelper;
import app.imaging.SketchLauncher;
import app.project.BaseSurveyController;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import app.survey.db.PointQueries;
import cad.model.CadDocument;
import cad.model.Layer;
import gis.attribute.PointAttributeStore;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.CADLayersActivity;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectFile;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointDetailActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import com.bratania.survey.QueryPointCodeActivity;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.RecordTargetResolver;

/**
 * Shared state: the handlers change pointCode, codeType and layerId, and OnBtnOkClicked saves them
 * and compares them against what loadPointData first read.
 */
public class EditCollectedPointActivity extends GeoBaseActivity{
    @BindView(R.id.point_name) EditText_new edPointName;			//Edit class for 'point name' edit box
    @BindView(R.id.code) EditText_new edPointCode;				//Edit class for 'code' edit box
    /**
     * Layer name box. OnBtnOkClicked turns its trimmed text back into a layer id by name, so the
     * text decides the saved layer, not the layerId field.
     */
    @BindView(R.id.et_layer)EditText_new et_layer;
    private String pointName;							// Point name string
    private String pointCode; // Point code string originally fetched from point object
    private FeatureCodeType codeType; // Point code type originally fetched from point object
    private long pointId; // The row ID of selected point in the database
    private long layerId;//该点所在layerID
    /**
     * OnBtnOkClicked compares the resolved layer id with this value to decide whether the layer
     * changed.
     */
    private long savedLayerId;//编辑页面最开始读取到的layerID
    private boolean isExistingPoint; // If this activity is used to edit an existing point
    private PointRecord pointRecord; // The PointRecord loaded from database

    /**
     * For an existing point, reloads the row and stores a fresh SurveyPoint under the key onCreate
     * took it from, so the caller sees the edited values; a new point hands nothing back. Cancel
     * also goes through here.
     */
    private void finishWithResult(int resultCode) {
        if (isExistingPoint) {
            // Uses the current pointName, which OnBtnOkClicked sets to the new name before calling
            // this, so a renamed point is found under its new name.
            loadPointData();
            if (pointRecord != null) {
                SurveyPoint ptnode = pointRecord.toProjectPoint();
                GlobalObjRefsMgr.getInstance().put(
                        "PtListAct_IOPtNode", ptnode);
            }
        }

        setResult(resultCode);
        finish();
    }

    /**
     * Sets pointRecord, pointCode, codeType and layerId, then savedLayerId. It runs from onCreate
     * and again from finishWithResult.
     */
    private void loadPointData() {
        // Query the point data
        SqliteHelper sqlHelper = MainController.getInstance().getDatabase();
        long pid = pointId;

        // If the data comes from an existing point, get the point properties
        if (pid > 0) {
            // Runs for every positive id, on each load, before the record is read.
            PointQueries.markSketchAttached(pid, pointName);
        }

        // Cleared first so that a record from an earlier load cannot survive a failed lookup.
        pointRecord = null;
        if (pid > 0) {
            // The lookup needs both the row id and the name.
            pointRecord = PointQueries.findPoint(sqlHelper, pid, pointName);

            if (pointRecord != null) {
                pointCode = pointRecord.code;
                codeType = pointRecord.codeMode;
                layerId=pointRecord.layerId;
            }
        }

        // A new point (id 0) or a missing row falls back to an empty code in ID mode, on the
        // session's current layer, or layer 0 when there is no session.
        if (pointRecord == null) {
            pointCode = "";
            codeType = FeatureCodeType.CodeIsIDOfFeatureCode;
            CadDocument document = MainController.getInstance().getSession();
            if (null != document) {
                layerId = document.getRootLookup().getCurrentLayerId();
            } else {
                layerId = 0;
            }
        }
        // Below version 5 the layer is forced to 0. OnBtnOkClicked also resolves 0 there, so 0 ==
        // savedLayerId and the layer never counts as changed.
        if (License.isVersionBelow(5)) {
            layerId = 0;
        }
        // Recorded after the forced zero, so the baseline matches what OK will compute.
        savedLayerId=layerId;
    }

    /**
     * The layer box shows the name that the session's root lookup finds for layerId. It is empty
     * when there is no controller or session, or when the lookup returns null.
     */
    private void updateViews() {
        edPointName.setText(pointName);
        edPointCode.setText(pointCode);
        Layer layer = null;
        BaseSurveyController mgr = MainController.getInstance();
        if (mgr != null) {
            CadDocument mSession = mgr.getSession();
            if (null != mSession) {
                layer = mSession.getRootLookup().lookup(layerId);
            }
        }
        if (layer != null) {
            et_layer.setText(layer.name);
        } else {
            et_layer.setText("");
        }
    }

    /**
     * Cancel still runs finishWithResult, so an existing point is reloaded and handed back
     * unchanged.
     */
    @OnClick
    void OnBtnCancelClicled() {
        finishWithResult(Activity.RESULT_CANCELED);
    }

    /**
     * Sends the current code and its mode to the code library under request code 3. On an OK
     * result it replaces the code and its mode, and it may also switch the layer.
     */
    @OnClick
    void OnBtnCodeLib(){
        // If the code input button is clicked
        Intent contentIntent = new Intent(this,QueryPointCodeActivity.class);
        contentIntent.putExtra("str_point_code", pointCode);
        contentIntent.putExtra("bln_point_code_is_id", codeType == FeatureCodeType.CodeIsIDOfFeatureCode);

        this.startTrackedActivity(
                contentIntent,
                3,
                new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        // If the user has selected a code
                        if (data != null) {
                            pointCode = data.getStringExtra("str_point_code");
                            // If the flag extra is missing, the default of false makes the code a
                            // value rather than an ID.
                            codeType = data.getBooleanExtra("bln_point_code_is_id", false) ?
                                    FeatureCodeType.CodeIsIDOfFeatureCode : FeatureCodeType.CodeIsValueOfFeatureCode;

                            // Written into the box because OnBtnOkClicked reads the code from the
                            // box text, not from pointCode.
                            setEditTextValue(R.id.code, pointCode);

                            // 获取layer
                            RecordTargetResolver targetResolver = new RecordTargetResolver();
                            // If the resolver finds a target layer for this code, the layer
                            // follows the code; otherwise the current layer is kept.
                            targetResolver.setTarget(pointCode, codeType == FeatureCodeType.CodeIsIDOfFeatureCode);
                            if (targetResolver.hasTarget()) {
                                Layer target = targetResolver.findTarget();
                                if (null != target) {
                                    layerId = target.id;
                                    et_layer.setText(target.name);
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Does nothing until a record is loaded. Otherwise it converts the record's grid offset to
     * latitude, longitude and height, asks EnterGISAttributesActivity which repository to use, and
     * starts the editor only when that returns status 3.
     */
    @OnClick
    void OnBtnGISDataClicked() {
        // If the GIS attribute button is clicked
        if (pointRecord == null) {
            return;
        }

        // getDx holds the North column and getDy the East column.
        double gridNorth = pointRecord.localOffset.getDx();
        double gridEast = pointRecord.localOffset.getDy();
        double gridHeight = pointRecord.localOffset.getDh();

        double latitude;
        double longitude;
        double ellipHeight;
        // Receives the converted output; the fifth argument is passed as null.
        PooledBlhCoord blhCoord = new PooledBlhCoord();
        // Takes north first, then east, then height.
        CoordinateSystemManager.getInstance().convertXyhToBlh(gridNorth, gridEast, gridHeight, blhCoord, null);
        latitude = blhCoord.getLatitude();
        longitude = blhCoord.getLongitude();
        ellipHeight = blhCoord.getAltitude();

        // Call the GIS attribute editor activity
        final ShapeType geometryType = ShapeType.Point;
        // Local copies that shadow the fields, so the options get the values as they are at click
        // time.
        long pointId = this.pointId;
        String pointName = this.pointName;
        String pointCode = this.pointCode;

		// One-element array that resolveRepository fills with the chosen repository index.
		int[] repoIndexes = new int[1];
		int repoStatus = EnterGISAttributesActivity.resolveRepository(this, geometryType, repoIndexes);
		int statusCode;

        // Status 3 starts the editor. Status 1 shows error 1, and any other value shows error 2;
        // for example, a status of 0 calls showRepoError(this, 2).
        switch (repoStatus) {
            case 3:
                // Prepare and start GIS attributes activity
                    Intent intent = new Intent();
                    intent.setClass(this, EnterGISAttributesActivity.class);

                    EnterGISAttributesActivity.AttributesOptions attrOptions = new EnterGISAttributesActivity.AttributesOptions();
                    attrOptions.entityType = geometryType;
                    attrOptions.repoIndex = repoIndexes[0];
                    attrOptions.entityId = pointId;
                    attrOptions.entityName = pointName;
                    attrOptions.repoName = pointCode;
                    attrOptions.locationX = gridNorth;
                    attrOptions.locationY = gridEast;
                    attrOptions.locationZ = gridHeight;
                    attrOptions.pointX = latitude;
                    attrOptions.pointY = longitude;
                    attrOptions.pointZ = ellipHeight;
                    // The options travel through the global registry under this key instead of as
                    // intent extras. onActivityResult reads them back under the same key.
                    GlobalObjRefsMgr.getInstance().put("GISAttributesOptionRec", attrOptions);

                    // Request code 1 is the case that onActivityResult handles.
                    startActivityForResult(intent, 1);

				statusCode = 3;
                break;
            case 1:
                statusCode = 1;
                break;
            default:
                statusCode = 2;
        }

		if (statusCode != 3) {
			EnterGISAttributesActivity.showRepoError(this, statusCode);
		}
    }

    /**
     * Trims the three boxes and resolves the layer by name. If nothing changed it finishes without
     * writing. Otherwise it rejects a name that another point already uses, rewrites the row,
     * mirrors the change into PointLayer, and finishes with OK only if at least one row was
     * updated.
     */
    @OnClick
    void OnBtnOkClicked() {
        // If the OK button is clicked
        String newName = edPointName.getTextString().trim();
        String newCode = edPointCode.getTextString().trim();
        String layerName = et_layer.getTextString().trim();
        // Stays 0 when there is no session, the version is below 5, or no layer has the typed
        // name. Later, 0 means the parent is left alone, yet it can still count as a change: a
        // blank box gives 0, which differs from a saved layer of 7.
        long newLayerId = 0;
        CadDocument doc=MainController.getInstance().getSession();
        if (null != doc && License.isVersionAtLeast(5)) {
            Layer layer = doc.getRootLookup().findByName(layerName);
            if (null != layer) {
                newLayerId = layer.id;
            }
        }
        // If the name/code have not been changed, exit the activity
        if (newName.equals(pointName) && newCode.equals(pointCode)&&newLayerId==savedLayerId) {
            finishWithResult(Activity.RESULT_OK);
            return;
        }

        // Find if same point name already exists in the database
        SqliteHelper sqlHelper = MainController.getInstance().getDatabase();

        // A negative result means no point has that name.
        long foundId = PointQueries.findPointIdByName(sqlHelper, newName);

        // To support users reverting to the original name, only allow the new point name
        // if it doesn't exist OR it exists for the same pointId
        if (foundId >= 0 && foundId != pointId) {
            // Returns without finishing, so the user can pick another name.
            showToastResource(R.string.toast_pointnamealreadyused, Toast.LENGTH_SHORT,
                    false);
            return;
        }

        // Write the change to the database
        int affectedRows;
        Cursor cursor = null;
        try {
            // With no name, for example a new point whose intent had none, the row is matched by
            // id alone; otherwise the id and the name must both match.
            if (pointName == null) {
                cursor = sqlHelper.query("Point", null, "ID = ?",
                        new String[]{"" + pointId}, null, null, null);
            } else {
                cursor = sqlHelper.query("Point", null, "ID = ? and NAME = ?",
                        new String[]{"" + pointId, pointName}, null, null, null);
            }
            // A missing cursor, an empty result or an exception leaves -1, which ends in
            // RESULT_CANCELED.
            if (cursor == null) {
                affectedRows = -1;
            } else {
                cursor.moveToFirst();
                if (cursor.getCount() < 1) {
                    affectedRows = -1;
                } else {
                    // The point is built from the whole current row. Only the name, code (stored
                    // as comment), code mode and, when positive, parent layer are changed before
                    // updatePoint.
                    CursorColumns columns = CursorCache.getPositionCursor(cursor);
                    SurveyPoint point = new SurveyPoint();
                    point.loadFromCursor(cursor, columns);
                    point.setPointName(newName);
                    point.setComment(newCode);
                    point.setOrigin(codeType);
                    if (newLayerId > 0) {
                        point.setParentId(newLayerId);
                    }
                    affectedRows = PointQueries.updatePoint(sqlHelper, point);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            affectedRows = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		// The fields and the shared list change only after the database reports updated rows.
		if (affectedRows > 0) {
			this.pointName = newName;
			this.pointCode = newCode;
            this.layerId=newLayerId;
            // update property point list
               PointLayer pointLayer = PointLayer.getInstance();
               // Holds the PointLayer monitor and also the list's own lock, which the finally
               // releases with the same tag, so the list is never left locked if the loop throws.
               synchronized (pointLayer) {
                   SyncPointList lookupPointList = pointLayer.getPointList();
                   try {
                       lookupPointList.lock("lng_updateNameAndCodeAndLayer");
                       for (int i = 0; i < lookupPointList.size(); i++) {
                           SurveyPoint projectNode = lookupPointList.getPoint(i);
                           // Matches on row id; only the first matching entry is updated, then the
                           // loop stops.
                           if (projectNode.getRowId() == pointId) {
                               projectNode.setPointName(newName);
                               projectNode.setComment(newCode);
                               if (newLayerId > 0) {
                                   projectNode.setParentId(newLayerId);
                               }
                               break;
                           }
                       }
                   } catch (Exception e) {
                       e.printStackTrace();
                   } finally {
                       lookupPointList.unlock("lng_updateNameAndCodeAndLayer");
                   }
               }
		}
        // With OK, the reload in finishWithResult finds the row by its new name.
        finishWithResult(affectedRows > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }

    /**
     * Does nothing until a record is loaded. Otherwise it fills SketchParams from the current
     * name, code and record offset, then marks the point when the sketch screen returns.
     */
    @OnClick
    void OnBtnPhotoAndSketchClicked() {

        if (pointRecord == null) {
            return;
        }

        SketchLauncher.SketchParams params = new SketchLauncher.SketchParams();

        params.activity = this;
        params.photoFileName = pointName;
        params.pointName = pointCode;
        params.pointEast = pointRecord.localOffset.getDx();
        params.pointNorth = pointRecord.localOffset.getDy();
        params.pointElevation = pointRecord.localOffset.getDh();
        params.pointCode = 0;

        // Register for result callback to mark the point (launchSketch uses the callback only with
        // a positive request code; 4 is free here: 1 GIS, 2 layer, 3 code library)
        params.requestCode = 4;

        // dispatchResult is overridden instead of onOkResult, so the marking runs for any result
        // code, after the base dispatch.
        params.resultCallback = new ActivityResultHandler() {
            @Override
            public void dispatchResult(int resultCode, Intent data) {
                super.dispatchResult(resultCode, data);
                // Reads pointId when the callback runs; a new point with id 0 is never marked.
                if (pointId > 0) {
                    PointQueries.markSketchAttached(pointId, pointName);
                }
            }
        };

        SketchLauncher.launchSketch(params);
    }

    /**
     * Started without a result handler, so nothing on this screen refreshes when that screen
     * closes.
     */
    @OnClick
    void OnEditAntHeightClicked() {
        Intent intent = new Intent(this, EditPointAntennaHeightActivity.class);
        intent.putExtra("lng_point_id", pointId);
        intent.putExtra("str_point_name", pointName);

        startActivity(intent);
    }

    /**
     * Passes the point by id and name, with a "From" marker naming the calling screen.
     */
    @OnClick
    void OnShowPtDetailsClicked() {
        Intent mt = new Intent(this, PointDetailActivity.class);
        mt.putExtra("From", "ViewDataActivity");
        mt.putExtra("lng_point_id", this.pointId);
        mt.putExtra("str_point_name", this.pointName);
        startActivity(mt);
    }

    /**
     * Only request code 1, the GIS editor, is handled in this switch. It needs a Pro license,
     * RESULT_OK and a non-null intent before it stores the attributes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the user has edited the GIS attributes of the point
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
            if (License.isProLicense() && resultCode == Activity.RESULT_OK
                        && data != null) {
                    EnterGISAttributesActivity.AttributesOptions attrOptions = (EnterGISAttributesActivity.AttributesOptions) GlobalObjRefsMgr
                            .getInstance().take("GISAttributesOptionRec");

		if (attrOptions != null) {
			// entityId is set again to this point's id before storing, whatever the editor left in
			// the options.
			attrOptions.entityId = pointId;
                        PointAttributeStore.storeAttributes(attrOptions, false);
                    }
            }
            break;
        }
    }

    /**
     * Opens the layer list in mode 2 with the current layer under request code 2. On OK it takes
     * the returned id, or -1 if the extra is missing, and redraws.
     */
    @OnClick
    void onBtnLayer() {
        Intent intent = new Intent(this, CADLayersActivity.class);
        intent.putExtra("ActivityMode", 2);
        intent.putExtra("LayerID", layerId);
        this.startTrackedActivity(
                intent,
                2,
                new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        if (null != data) {
                            layerId = data.getLongExtra("LayerID", -1L);
                            // Only the layer box reflects the choice; OnBtnOkClicked resolves the
                            // layer from that box's text.
                            updateViews();
                        }
                    }
                });
    }

    /**
     * Order matters: views are bound before any field is set, and loadPointData runs before
     * updateViews because updateViews reads pointCode and layerId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collected_point_edit);

        ButterKnife.bind(this,getWindow().getDecorView());

        // Initialise the point name and code here, if existing point assign the values here
        // as required.
        Intent callerIntent = getIntent();
        // If no point is stored under this key, the screen edits a new point with id 0.
        SurveyPoint ioPointNode = (SurveyPoint) GlobalObjRefsMgr.getInstance().take(
                "PtListAct_IOPtNode");

        if (ioPointNode == null) {
            isExistingPoint = false;
            // Can be null, which OnBtnOkClicked handles by querying by id alone.
            this.pointName = callerIntent.getStringExtra("str_point_name");
            this.pointId = 0;
        } else {
            isExistingPoint = true;
            this.pointName = ioPointNode.getPointName();
            this.pointId = ioPointNode.getRowId();
        }
        loadPointData();
        ProjectFile proj = ProjectManager.getInstance();

        // Hide the photo and sketch button if the license level is too low
        if (!License.isVersionAtLeast(4)) {
            this.setViewVisibility(R.id.l_photoandsketch, View.GONE);
        }

        // Hide the GIS attributes button if not Pro license or not GIS project
        if (!proj.isGisProject() || !License.isVersionAtLeast(4) ||
                !License.isProLicense()) {
            this.setViewVisibility(R.id.l_gis, View.GONE);
        }
        if(null==MainController.getInstance().getSession()||!License.isVersionAtLeast(5)){
            setViewVisibility(R.id.ll_layer,View.GONE);
        }
        // Hide the code input button if the version does not allow library usage
        if (!License.isVersionAtLeast(5)) {
            this.setViewVisibility(R.id.btn_open_codeinput, View.GONE);
        }
        // Runs last, once the fields have been loaded.
        updateViews();
    }
}
