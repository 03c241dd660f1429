/*
 * Collects one reference point for a total-station free-station setup: a name, three coordinates,
 * a target height and a measurement result, all held in one PointParams object. That object is
 * shared through GlobalObjRefsMgr under GLOBAL_OBJ_REF_KEY. onCreate reuses an object already
 * stored there or creates and registers one, OK validates it and puts it back with RESULT_OK, and
 * onDestroy removes the entry. The point can come from the known-point library, a CAD pick, a GNSS
 * recording or typed values, and the measurement comes from TPSDoMeasureActivity. Every action
 * first calls readInputs to copy edited fields into params, and each returned point is applied to
 * params and then shown by updateViews, which also resets the edit guards.
 */
package com.bratania.survey.tps;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.activity.AppHelper;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.store.DataStore;
import app.store.StationMath;
import app.survey.db.PointQueries;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.custom.EditFieldGuard;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.CorrectBundleHelper;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.LandformRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordStrategyRegistry;
import gnss.solution.SolutionManager;
import naming.NameGenerator;
import project.store.PointRecord;
import text.StringFormat;

import java.util.List;

public class TPSFreeStationAddPtActivity extends GeoBaseActivity {

    /**
     * Mutable state of the point being added or edited. recordIndex below zero means a new point,
     * pointId below zero means the point is not tied to a stored database point, and NaN in coords
     * or targetHeight means no value has been entered yet.
     */
    public static final class PointParams {
        public int recordIndex;
        public long pointId;
        public String pointName;
        public Point3D coords;
        public double targetHeight;

        //测量结果
        public DataStore measureParams;

        public PointParams() {
            recordIndex = -1;
            pointId = -1;
            pointName = "";
            coords = new Point3D(Double.NaN, Double.NaN, Double.NaN);
            targetHeight = Double.NaN;
            measureParams = null;
        }
    }

    private static final String GLOBAL_OBJ_REF_KEY = "TPSFreeStationAddPtActivityParams";

    /**
     * Last target height read by any instance of this activity. A new point (recordIndex below
     * zero) that has no height starts from this value, so the user does not have to retype it for
     * every point.
     */
    private static double savedTargetHeight = Double.NaN;

    //表单输入项是否被修改
    private EditFieldGuard refNameWatcher;
    private EditFieldGuard coord1Watcher;
    private EditFieldGuard coord2Watcher;
    private EditFieldGuard coord3Watcher;

    private PointParams params;

    @BindView(R.id.edRefPointName)
    EditText_new edRefPointName;
    @BindView(R.id.button_pickfromcad)
    ImageButton btnPickPtFromCAD;
    @BindView(R.id.button_knownPoint)
    ImageButton button_knownPoint;
    @BindView(R.id.edTgtHeight)
    EditText_new edTgtHeight;

    @BindView(R.id.edPtCoord1)
    EditText_new edPtCoord1;
    @BindView(R.id.edPtCoord2)
    EditText_new edPtCoord2;
    @BindView(R.id.edPtCoord3)
    EditText_new edPtCoord3;


    /**
     * Copies into params only the name and coordinate fields the user edited since the last
     * updateViews. Unedited fields keep the values params already holds, so a picked point is not
     * overwritten by its own formatted text.
     */
    private void readInputs() {
        if (refNameWatcher.isChanged()) {
            String s = getTextOrDefault(edRefPointName, "");
            // A change of case alone keeps the link to the stored point. Any other rename sets
            // pointId to -1, so the point is then treated as new.
            if (!params.pointName.equalsIgnoreCase(s)) {
                params.pointName = s;
                params.pointId = -1;
            }
        }
        // The target height is read every time, whether edited or not. Empty or unparsable text
        // gives NaN, which OnBtnOkClicked rejects.
        params.targetHeight =
                UnitUtils.parseUnitInputOr(getTextOrDefault(edTgtHeight, ""), Double.NaN);

        savedTargetHeight = params.targetHeight;

        //用测量结果对象传递棱镜高
        if (params.measureParams!=null) {
            params.measureParams.putDouble("dbl.tgthgt", params.targetHeight);
            //更新测量结果的派生值
            StationMath.updateDerivedValues(params.measureParams);
        }

        if (coord1Watcher.isChanged() || coord2Watcher.isChanged() || coord3Watcher.isChanged()) {
            double xyz0 = UnitUtils.parseUnitInputOr(getTextOrDefault(edPtCoord1, ""), Double.NaN);
            double xyz1 = UnitUtils.parseUnitInputOr(getTextOrDefault(edPtCoord2, ""), Double.NaN);
            double xyz2 = UnitUtils.parseUnitInputOr(getTextOrDefault(edPtCoord3, ""), Double.NaN);

            //如果是选择的是已知点，用户修改了坐标数据，则与原始值相比，如差值超过0.0001则认为不是同一个点
            if (params.pointId >= 0) {
                double d1 = (!Double.isNaN(xyz0)
                        && !Double.isNaN(params.coords.xCoord))? Math.abs(xyz0 - params.coords.xCoord) : Double.NaN;
                double d2 = (!Double.isNaN(xyz1)
                        && !Double.isNaN(params.coords.yCoord))? Math.abs(xyz1 - params.coords.yCoord) : Double.NaN;
                double d3 = (!Double.isNaN(xyz2)
                        && !Double.isNaN(params.coords.zCoord))? Math.abs(xyz2 - params.coords.zCoord) : Double.NaN;
                // Example: a stored x of 100.0000 and a typed 100.00005 give d1 = 0.00005, so the
                // link is kept. A typed 100.001 gives 0.001, which is above 0.0001, so the link is
                // dropped. A NaN on either side also drops it.
                if (Double.isNaN(d1) || Double.isNaN(d2) || Double.isNaN(d3) || d1 > 0.0001 || d2 > 0.0001 || d3 > 0.0001) {
                    params.pointId = -1;
                }
            }
            // While the point is still linked, the typed coordinates are discarded and the stored
            // ones stay, so edits within the tolerance never reach params.
            if (params.pointId < 0) {
                params.coords.xCoord = xyz0;
                params.coords.yCoord = xyz1;
                params.coords.zCoord = xyz2;
            }
        }

    }

    /**
     * Writes params back into the fields and marks every edit guard unchanged. The target height
     * field has no guard because readInputs always reads it.
     */
    private void updateViews() {
        edRefPointName.setText(params.pointName);
        edTgtHeight.setText(UnitUtils.formatLength(params.targetHeight));

        edPtCoord1.setText(UnitUtils.formatLength(params.coords.xCoord));
        edPtCoord2.setText(UnitUtils.formatLength(params.coords.yCoord));
        edPtCoord3.setText(UnitUtils.formatLength(params.coords.zCoord));

        refNameWatcher.setChanged(false);
        coord1Watcher.setChanged(false);
        coord2Watcher.setChanged(false);
        coord3Watcher.setChanged(false);
    }

    /**
     * Applies a point returned by a picker activity. Missing coordinate extras become NaN, and a
     * missing name becomes empty.
     */
    static void applyPointIntent(TPSFreeStationAddPtActivity self, Intent data) {
        self.params.pointName = data.getStringExtra("str_point_name");
        if (self.params.pointName==null){
            self.params.pointName="";
        }
        self.params.coords.xCoord = data.getDoubleExtra("dbl_point_east", Double.NaN);
        self.params.coords.yCoord = data.getDoubleExtra("dbl_point_north", Double.NaN);
        self.params.coords.zCoord = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
        int iOrigin = data.getIntExtra("int_ptorigin", PointRecord.ObjectType.poUnknown.getCode());

        // Unless the origin type's ordinal is 1, the point is not linked to a stored id, and its
        // name is replaced by one made unique against the project database. Otherwise the returned
        // lng_point_id links it.
        if (PointRecord.ObjectType.fromCode(iOrigin).ordinal() != 1) {
            self.params.pointId = -1;
            //名称重复，重命名
            self.params.pointName = NameGenerator.uniqueName(MainController.getInstance().getDatabase(), self.params.pointName);
        } else {
            self.params.pointId = data.getLongExtra("lng_point_id", -1);
        }
    }

    @OnClick
    void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnExitClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * readInputs runs before leaving so pending edits are kept in params. On an OK result the
     * handler overwrites them through applyPointIntent and updateViews; a null result is ignored.
     */
    @OnClick
    void OnBtnKnownPointClicked() {
        //查询已知点
        readInputs();
        ActivityResultHandler rsHandler = new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                if (data != null) {
                    applyPointIntent(TPSFreeStationAddPtActivity.this, data);
                    updateViews();
                }
            }
        };

        if (AppHelper.isModeAlt()) {

            PointSelectMode pointSelectMode = PointSelectMode.SelectPtRetENZAndLLH;
            // The active MainController is registered in the global reference store under a
            // generated name, which the list activity receives as GlobalObjRefOfActivePrj. The
            // same name is logged if building or launching the intent throws.
            String refName = GlobalObjRefsMgr.requireInstance().addWithUuid(MainController.getInstance());
            try {
                Intent intent = new Intent(this, NewPointListActivity.class);
                intent.putExtra("GlobalObjRefOfActivePrj", refName);

                intent.putExtra("PointLibraryFlag", pointSelectMode.getCode());
                intent.putExtra("HideSelFromCAD", false);
                intent.putExtra("ExtraParam", "");

                startTrackedActivity(intent, 2, rsHandler);
            } catch (Exception ex) {
                ExceptionLogger.logError(ex, refName);
            }


        } else {
            //把多个数据填入INTENT
            PointSelectMode pointSelectMode = PointSelectMode.SelectPtRetENZAndLLH;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The legacy library gets the selection mode through the bundle helper under the
            // PointLibraryFlag key. Its result goes to the same handler as the newer list.
            CorrectBundleHelper.putIndexAndExtras(pointSelectMode, bundle, "PointLibraryFlag", intent, bundle);

            intent.setClass(this, Old_PointLibraryActivity.class);
            startTrackedActivity(intent, 2, rsHandler);
        }
    }

    @OnClick
    void OnBtnMeasureClick() {
        readInputs();
        // zeroSetEnabled and haSetEnabled follow bln_allow_setha, which defaults to false, while
        // haMeasureEnabled and fullMeasureEnabled are always true.
        boolean bCanSetHA = getIntent().getBooleanExtra("bln_allow_setha", false);
        TPSDoMeasureActivity.MeasureParams p = new TPSDoMeasureActivity.MeasureParams();
        p.title = getString(R.string.tstitle_freestnmeasure);
        p.instructions = getString(R.string.tsinstr_aimtorefptandstartmeas);
        p.zeroSetEnabled = bCanSetHA;
        p.haSetEnabled = bCanSetHA;
        p.haMeasureEnabled = true;
        p.fullMeasureEnabled = true;
        // A previous result is passed back in, carrying the current target height, so a remeasure
        // starts from it.
        p.result =params.measureParams;

        if (p.result!=null) {
            p.result.putDouble("dbl.tgthgt", params.targetHeight);
        }
        TPSDoMeasureActivity.launch(this, 3, p, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                // The measurement activity hands its parameters back through the global reference
                // store, and the returned result replaces params.measureParams.
                TPSDoMeasureActivity.MeasureParams pr = (TPSDoMeasureActivity.MeasureParams) GlobalObjRefsMgr.requireInstance().take("TPSDoMeasureActivityParams");
                if (pr != null) {
                    params.measureParams = pr.result;
                    if (p.result!=null) {
                        p.result.putDouble("dbl.tgthgt", params.targetHeight);
                    }
                }
            }
            @Override
            public void onCancelResult(Intent data) {
                //取消时删除数据对象
                GlobalObjRefsMgr.requireInstance().removeEntry("TPSDoMeasureActivityParams");
            }
        });
    }

    /**
     * 实时GPS
     */
    @OnClick
    void OnClickGetGPSPoint() {
        // Recording from GNSS needs a valid solution. Without one, a toast is shown and nothing
        // else happens.
        SolutionManager solMgr = SolutionManager.getInstance();
        if (!solMgr.isSolutionValidLocked()) {
            showToastResource(R.string.toast_communication_not_connected_checked, Gravity.CENTER, false);
            return;
        }

        readInputs();

        PointRecordBase.RecordListener pointRecordListener = new PointRecordBase.RecordListener() {
            @Override
            public void onPointRecorded(PointRecordBase src) {
                LandformRecord record = (LandformRecord) src;
                if (record == null || record.recordedPoint == null) {
                    return;
                }

                // A non-empty typed name is made unique against the database and given to the
                // recorded point. If that yields null or an empty string, "1" is used.
                if (!params.pointName.isEmpty()) {
                    String newPointName = params.pointName;
                    SqliteHelper dataBase = MainController.getInstance().getDatabase();
                    if (dataBase != null) {
                        newPointName = NameGenerator.uniqueName(dataBase, newPointName);
                    }
                    if (newPointName == null || newPointName.isEmpty()) {
                        newPointName = "1";
                    }
                    params.pointName = newPointName;
                    record.recordedPoint.name = params.pointName;
                }

                // Only a recorded point with an id links params to it. The x slot takes the
                // offset's getDy and the y slot its getDx; then the fields are refreshed.
                long pid = record.recordedPoint.id;
                if (pid >= 0) {
                    params.pointName = record.recordedPoint.name;
                    if (params.pointName == null) params.pointName = "";
                    params.pointId = pid;
                    params.coords.xCoord = record.recordedPoint.localOffset.getDy();
                    params.coords.yCoord = record.recordedPoint.localOffset.getDx();
                    params.coords.zCoord = record.recordedPoint.localOffset.getDh();
                    updateViews();
                }
            }

            @Override
            public List<String> getInfoList(PointRecordBase src) {
                return null;
            }
        };

        // Creates a landform record strategy in survey work mode, attaches the listener, sets the
        // GPS work mode and then starts recording.
        PointRecordBase pointRecord = RecordStrategyRegistry.getInstance2().createStrategy(WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
        pointRecord.startRecord(2, pointRecordListener, "1");
        WorkMode mode = WorkMode.WORK_MODE_SURVEY;
        WorkModeManager.getInstance().setGpsMode(mode);
        pointRecord.start(false, false);
    }

    /**
     * Checks params in a fixed order and shows only the first failing message: name present, name
     * not already used by a new (unlinked) point, all three coordinates finite, target height
     * within -99 to 99, and a measurement present.
     */
    @OnClick
    void OnBtnOkClicked() {
        readInputs();

        readInputs();

        Resources res = getResources();

        MainController m = MainController.getInstance();
        SqliteHelper db = m.getDatabase();

        String errmsg = "";
        if (params.pointName == null || params.pointName.isEmpty()) {
            errmsg = res.getString(R.string.tsinstr_enterrefptname);
        } else {
            // A linked point may share its name with a database point, but a new point may not.
            // The message gets a full stop if it lacks one, then a line break and a second prompt.
            if (params.pointId < 0 && PointQueries.hasPointNamed(db,params.pointName)){
                errmsg = StringFormat.format(
                        getString(R.string.toast_apointwithsamenameexists),params.pointName);
                if (!errmsg.endsWith(".")) {
                    errmsg += ".";
                }
                errmsg += "\r\n";
                errmsg += res.getString(R.string.tsprompt_sameptnamesamecoords);
            }
        }
        if (errmsg.isEmpty() && !params.coords.isFinite3D()) {
            errmsg = res.getString(R.string.tsinstr_enterrefptcoords);
        }
        // Example: a target height of 1.5 passes, while 120 or NaN fails.
        if (errmsg.isEmpty() &&
                (Double.isNaN(params.targetHeight) || params.targetHeight < -99 || params.targetHeight > 99)) {
            errmsg = res.getString(R.string.tsinstr_entervalidtgtheight);
        }
        if (errmsg.isEmpty() && (params.measureParams==null)) {
            errmsg = getString(R.string.tsprompt_msnotperformed);
        }

        //有错误则显示提示
        if (!errmsg.isEmpty()) {
            showToastText(errmsg, false);
            return;
        }

        // On success, params is stored under the shared key and RESULT_OK is set, after all checks
        // have passed.
        GlobalObjRefsMgr.requireInstance().put(GLOBAL_OBJ_REF_KEY, params);
        setResult(RESULT_OK);
        finish();
    }

    @OnClick
    void OnBtnPickFromCADClicked() {
        //查询CAD点
        readInputs();
        ActivityResultHandler rsHandler = new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                applyPointIntent(TPSFreeStationAddPtActivity.this, data);
                updateViews();
            }
        };

        // Opens the CAD view with request code 1 and no options. The chosen point is applied the
        // same way as a library pick.
        SelectPtOnCADViewActivity.startWithOptions(this, 1, null, rsHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpsfree_station_addpt);

        // Views are bound before the edit guards are built, because each guard wraps a bound
        // field.
        ButterKnife.bind(this, getWindow().getDecorView());

        refNameWatcher = new EditFieldGuard(edRefPointName);
        coord1Watcher = new EditFieldGuard(edPtCoord1);
        coord2Watcher = new EditFieldGuard(edPtCoord2);
        coord3Watcher = new EditFieldGuard(edPtCoord3);

        GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance();
        // A PointParams already stored under the key is reused. Otherwise a fresh one is created
        // and registered so that later steps can find it.
        params = (PointParams) refs.get(GLOBAL_OBJ_REF_KEY);
        if (params == null) {
            params = new PointParams();
            refs.put(GLOBAL_OBJ_REF_KEY, params);
        }

        if (params.recordIndex < 0 && Double.isNaN(params.targetHeight)) {
            params.targetHeight = savedTargetHeight;
        }

        // A non-negative recordIndex switches the title and info texts to their edit versions.
        if (params.recordIndex >= 0) {
            setTextOrButtonText(R.id.textview_title, getString(R.string.tsfreestn_refpt_edittitle));
            setTextOrButtonText(R.id.info_label, getString(R.string.tsfreestn_refpt_editinfo));
        }

        updateViews();
    }

    @Override
    protected void onDestroy() {
        // The shared parameter entry is removed when the activity is destroyed.
        GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance();
        refs.removeEntry(GLOBAL_OBJ_REF_KEY);
        super.onDestroy();
    }
}
