package com.bratania.survey;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.welrelio.ar.Fragment.WelrelioArFragment;
import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.survey.fragment.WorkModeListener;
import com.bratania.survey.record.AlegroRecorder;
import com.bratania.survey.record.GeoprofilerRecorder;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPoint;
import com.bratania.survey.record.SurveyRecorder;
import com.bratania.survey.teltanex.PegTeltanexManager;
import com.bratania.survey.teltanex.StakeCalculator2;
import com.bratania.survey.teltanex.StakeNodeWrapper;
import com.bratania.survey.teltanex.TeltanexLineManager;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexState;
import core.Licensing;
import app.activity.PreferenceStore;
import core.UiHelper;
import drawing.DrawnPointCollection;
import cad.model.Entity;
import entities.EntityManager;
import model.DataInterface;
import model.PlanePoint;
import app.files.Point3D;
import points.PointInfo;
import position.PositionProvider;
import sketch.RecorderHolder;
import sketch.SketchRecorder;
import text.StringFormat;
import java.util.List;
import java.util.Locale;

public class MainSurveyActivity extends BaseSurveyActivity
		implements View.OnTouchListener, fragment_ptstakeout_modes.TeltanexModesListener,
                   fragment_fastcoding.FastCodingListener, PointRecordBase.Listener,
				   SurveyRecorder.RecordCallback, WelrelioArFragment.OnLocationChangeListener
{

    protected static DefaultFlagsConfig featureSettings;

    WorkModeListener workModeListener = null;

    private SurveyDeviceType configMode = SurveyDeviceType.Invalid;

    private WorkMode workMode;

    /**
     * Applies a work mode: stores it, refreshes panels, notifies the listener, then sets toolbar
     * and panel visibility. keepPegMode true makes peg teltanex use its own controls instead of
     * those of its base mode.
     */
    private void setWorkMode(WorkMode mode, boolean keepPegMode, boolean refresh) {
        // peg teltanex is shown with the controls of its underlying mode
        WorkMode shownMode = !keepPegMode && WorkMode.WORK_MODE_TELTANEX_PEG_POINT == mode
                ? PegTeltanexManager.getInstance().getBaseMode() : mode;
        // The field is set before refreshPanels and the listener run, so both see the new mode.
        workMode = mode;
        refreshPanels(refresh);
        // The listener is read into a local once, so the null check and the call use the same
        // reference.
        WorkModeListener listener = this.workModeListener;
        if (listener != null) {
            listener.onWorkModeChanged(workMode);
        }
        getSupportFragmentManager();
        // The point list button follows the shown mode here, but the switch below can still
        // override it for the actual mode.
        if (!shownMode.isTeltanexMode()) {
            setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
        } else {
            setViewVisibility(R.id.btn_pointlist, View.GONE);
        }
        // Every mode starts from this same baseline, so controls shown by an earlier mode never
        // carry over. Ordinals without a case keep it as it is.
        setViewVisibility(R.id.imageButton_Peg, View.GONE);
        setViewVisibility(R.id.panel_survey_commands, View.GONE);
        setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
        setViewVisibility(R.id.imageButton_StakeLeft, View.GONE);
        setViewVisibility(R.id.imageButton_StakeRight, View.GONE);
        setViewVisibility(R.id.btn_measurearea, View.VISIBLE);
        setViewVisibility(R.id.btn_choose_cadelementbytap, View.VISIBLE);
        // The switch uses the actual mode's ordinal, not shownMode. Reordering the WorkMode
        // constants changes which branch runs.
        switch (mode.ordinal()) {
            case 1:
                setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
                setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
                if (Licensing.hasOption(4)) {
                    setViewVisibility(R.id.panel_survey_commands, View.VISIBLE);
                }
                setViewVisibility(R.id.btnZoomAuto, View.GONE);
                break;
            case 3:
                setViewVisibility(R.id.btn_selptfromcad, View.GONE);
                setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
                setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
                break;
            case 4:
            case 10:
                setViewVisibility(R.id.btn_selptfromcad, View.GONE);
                setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
                setViewVisibility(R.id.imageButton_StakeLeft, View.VISIBLE);
                setViewVisibility(R.id.imageButton_StakeRight, View.VISIBLE);
                setViewVisibility(R.id.btn_measurearea, View.GONE);
                setViewVisibility(R.id.btn_choose_cadelementbytap, View.GONE);
                setViewVisibility(R.id.btn_pointlist, View.GONE);
                if (TeltanexLineManager.getInstance().hasPegs()) {
                    setViewVisibility(R.id.imageButton_Peg, View.VISIBLE);
                }
                setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
                break;
            case 11:
                setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
                setViewVisibility(R.id.btn_selptfromcad, View.GONE);
                setViewVisibility(R.id.btn_pointlist, View.GONE);
                setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
                setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
                break;
            case 13:
                setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
                setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
                setViewVisibility(R.id.btnZoomAuto, View.GONE);
                setViewVisibility(R.id.panel_commands, View.GONE);
                setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
                setViewVisibility(R.id.panel_survey_commands, View.GONE);
                break;
            case 14:
                setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
                setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
                setViewVisibility(R.id.panel_survey_commands, View.VISIBLE);
                setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
                break;
        }
        updateToolbar(false, false);
        if (mode == WorkMode.WORK_MODE_SURVEY) {
            showSurveyPanel(true);
        } else if (mode.isTeltanexMode()) {
            // Only the triangle mode asks for the teltanex panel with true. Every other teltanex
            // mode passes false.
            if (mode == WorkMode.WORK_MODE_TRIANGLE) {
                showTeltanexPanel(true);
            } else {
                showTeltanexPanel(false);
            }
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        // The flag defaults to true when no settings store is set and when the key is absent. The
        // store is static, so all instances share it.
        PreferenceStore settings = featureSettings;
        if (settings != null)
            return settings.GetBoolean("{E7312C41-44BF-40ef-856B-2DE1B07E668B}",
                    true);
        return true;
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
    }

	/**
	 * Hands the points to the point layer, then opens the action list for them. It returns 1 when
	 * there is nothing to show and 2 when the activity was started. The layer is updated even for
	 * null or empty input.
	 */
	@Override
	public int count(List points) {
		PointLayer.getInstance().setPoints(points);

		// A null list counts as empty, so a toast is shown instead of an activity.
		int delta = points != null ? points.size() : 0;
		int result = 1;
    	if(delta > 0){
            WorkMode m = WorkModeManager.getInstance().getActiveMode();
    		final Intent i = new Intent(this, ActOnPtListActivity.class);
            i.putExtra("clearlistonreturn", true);
            // In point and peg point teltanex the list offers changing the target and setting
            // either reference point. In other modes it offers starting a teltanex.
            if (m != WorkMode.WORK_MODE_TELTANEX_POINT && m != WorkMode.WORK_MODE_TELTANEX_PEG_POINT)
			    i.putExtra("act_teltanex_launch", true);
            else {
                i.putExtra("act_teltanex_ptchange", true);
                i.putExtra("act_useasstakerefpt1", true);
                i.putExtra("act_useasstakerefpt2", true);
            }
            i.putExtra("act_delete", true);
            // Adding and removing vertices of the open entity is offered only in survey mode.
            if (m == WorkMode.WORK_MODE_SURVEY) {
                i.putExtra("act_addvtxtoopenentity", true);
                i.putExtra("act_delvtxfromopenentity", true);
            }
			this.startTrackedActivity(i, 10002, new ActivityResultHandler() {
                @Override
                public void dispatchResult(int resultCode, Intent data) {
                    // Any result other than RESULT_OK is ignored.
                    if (resultCode == RESULT_OK) {
                        String hat = "act_none";
                        if (data != null) hat = data.getStringExtra("resaction");
                        // hat can only differ from act_none when data is non-null. Every named
                        // case below can therefore read data without a check.
                        if (hat == null) hat = "act_none";
                        switch (hat) {
                            case "act_teltanex_setrefpt1":
                            case "act_teltanex_setrefpt2": {
                                TeltanexManager m = MainSurveyActivity.getTeltanexPage();
                                if (m != null) {
                                    // The two actions share one path and differ only in the
                                    // reference slot, 1 or 2.
                                    int refPt = hat.equals("act_teltanex_setrefpt1") ? 1 : 2;
                                    PointInfo.Origin orig = PointInfo.Origin.fromCode(data.getIntExtra("int_ptorigin",
                                            PointInfo.Origin.poUnknown.getCode()));
                                    long id = data.getLongExtra("lng_point_id", -1L);
                                    String name = data.getStringExtra("str_point_name");
                                    if (name != null) {
                                        switch (orig.ordinal()) {
                                            case 1:
                                                // This origin needs a stored point: a non-negative
                                                // id and a non-empty name. The reference is then set
                                                // by name.
                                                if (id >= 0 && !name.isEmpty()) {
                                                    m.setRefPointByName(refPt, name, true);
                                                }
                                                break;
                                            case 2:
                                            case 3:
                                                Point3D pos = new Point3D();
                                                // Missing coordinate extras default to NaN rather
                                                // than 0, so isValid decides whether the point is
                                                // used.
                                                pos.east = data.getDoubleExtra("dbl_point_east", Double.NaN);
                                                pos.north = data.getDoubleExtra("dbl_point_north", Double.NaN);
                                                pos.elevation = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
                                                if (pos.isValid()) {
                                                    TeltanexManager.ReferencePoint rp = new TeltanexManager.ReferencePoint();
                                                    rp.position = pos;
                                                    m.setRefPoint(refPt, rp, true);
                                                }
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                            case "act_vertex_add": {
                                long id = data.getLongExtra("lng_point_id", -1L);
                                String name = data.getStringExtra("str_point_name");
                                // Only points with a database id and a non-empty name can be added
                                // as vertices.
                                if (id >= 0 && name != null && !name.isEmpty()) {
                                    DataInterface di = RecorderHolder.getRecorder().getDatabase();
                                    if (di != null) {
                                        RecordPoint pt = DrawnPointCollection.getPointWithID(di, id, null);
                                        RecorderHolder.getRecorder().addRecord(pt);
                                    }
                                }
                            }
                            break;
                            case "act_teltanex_ptchange":
                                MainSurveyActivity.handleTeltanexIntent(MainSurveyActivity.this, true, data);
                                break;
                            case "act_vertex_delete": {
                                long id = data.getLongExtra("lng_point_id", -1L);
                                String name = data.getStringExtra("str_point_name");
                                if (id >= 0 && name != null && !name.isEmpty()) {
                                    DataInterface di = RecorderHolder.getRecorder().getDatabase();
                                    if (di != null) {
                                        RecordPoint pt = DrawnPointCollection.getPointWithID(di, id, null);
                                        SketchRecorder re = RecorderHolder.getRecorder();
                                        // Locks the recorder so the current entity cannot change
                                        // while the vertex is removed.
                                        synchronized(re) {
                                            // The do/while(false) lets the break statements skip
                                            // to the end when there is no entity reference or the
                                            // entity is gone.
                                            do {
                                                try {
                                                    EntityManager.EntityRef ref = re.getCurrentEntityRef();
                                                    if (ref == null) break;
                                                    Entity e = ref.entity.get();
                                                    if (e == null) break;
                                                    e.deleteOnLayer(pt.id);
                                                    UiHelper.showMessage(R.string.vtxremovedbypointfromcurrentity, false, false);
                                                } catch (Exception exc) {
                                                    exc.printStackTrace();
                                                }
                                            } while(false);
                                        }
                                    }
                                }
                            }
                            break;
                            case "act_teltanex_launch":
                                MainSurveyActivity.handleTeltanexIntent(MainSurveyActivity.this, false, data);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            result = 2;
    	} else {
			showToastResource(R.string.searchresult_nopoints, 0, false);
		}
    	return result;
	}

    @Override
    public void onViewsReady(){
        // id stays -1 when configMode has no case here, and the button is left alone.
        int id = -1;

        switch (configMode.ordinal()) {
            // The acquisition-mode icon is taken from the Geoprofiler settings for this ordinal
            // and from the Alegro recorder for the next. Unlisted acquisition ordinals fall back
            // to the topo point icon.
            case 2: {
                ImageButton b = (ImageButton)findViewById(R.id.btn_change_acqmode);
                if (b != null) {
                    switch (GeoprofilerRecorder.getInstance().getSettings().getAcquisitionMode().ordinal()) {
                        case 2:
                            getResources().getString(R.string.string_control_point);
                            id = R.drawable.recmode_1_controlpt;
                            break;
                        case 3:
                            getResources().getString(R.string.string_quick_point);
                            id = R.drawable.recmode_2_quickpt;
                            break;
                        case 4:
                            getResources().getString(R.string.string_auto_point);
                            id = R.drawable.recmode_3_autopt;
                            break;
                        case 5:
                            getResources().getString(R.string.string_house_corner_point);
                            id = R.drawable.recmode_4_cornerpt;
                            break;
                        case 6:
                            getResources().getString(R.string.string_stop_and_go_point);
                            id = R.drawable.recmode_6_stopngo;
                            break;
                        case 7:
                            getResources().getString(R.string.string_tilt_point);
                            id = R.drawable.recmode_7_tiltpt;
                            break;
                        default:
                            getResources().getString(R.string.string_topo_point);
                            id = R.drawable.recmode_0_landpoint;
                            break;
                    }
                    if (id != -1) {
                        // If loading the drawable fails, the button keeps its previous icon.
                        try {
                            b.setImageDrawable(UiHelper.getResourceDrawable(this, id));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;

            case 3: {
                ImageButton b = (ImageButton)findViewById(R.id.btn_change_acqmode);
                if (b != null) {
                    switch (AlegroRecorder.getInstance().getAcquisitionMode().ordinal()) {
                        case 2:
                            getResources().getString(R.string.string_control_point);
                            id = R.drawable.recmode_1_controlpt;
                            break;
                        case 3:
                            getResources().getString(R.string.string_quick_point);
                            id = R.drawable.recmode_2_quickpt;
                            break;
                        case 4:
                            getResources().getString(R.string.string_auto_point);
                            id = R.drawable.recmode_3_autopt;
                            break;
                        case 5:
                            getResources().getString(R.string.string_house_corner_point);
                            id = R.drawable.recmode_4_cornerpt;
                            break;
                        case 6:
                            getResources().getString(R.string.string_stop_and_go_point);
                            id = R.drawable.recmode_6_stopngo;
                            break;
                        case 7:
                            getResources().getString(R.string.string_tilt_point);
                            id = R.drawable.recmode_7_tiltpt;
                            break;
                        default:
                            getResources().getString(R.string.string_topo_point);
                            id = R.drawable.recmode_0_landpoint;
                            break;
                    }
                    if (id != -1) {
                        try {
                            b.setImageDrawable(UiHelper.getResourceDrawable(this, id));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public int updateViewBounds(BoundingBox vb) {
        // The box is zeroed first, so an exception or a missing target leaves a zero box. 1 is
        // returned in every case.
        vb.setZero();
        try {
            WorkMode curMode = WorkModeManager.getInstance().getActiveMode();
            // frame the teltanex result position, at least 5 m around it
            if (Licensing.isFullVersion() && curMode.ordinal() == 15) {
                TeltanexState result1 = StakeCalculator2.getInstance().getResult();
                if (result1 != null && result1.position.isValid()) {
                    double maxDist = result1.maxDistance;
                    if (maxDist < 5.0) maxDist = 5.0;
                    vb.reset();
                    PlanePoint pos = result1.position;
                    vb.include(pos.east + maxDist, pos.north + maxDist);
                    PlanePoint pos2 = result1.position;
                    vb.include(pos2.east - maxDist, pos2.north - maxDist);
                    // Returns here, so the target framing below is skipped once a valid result
                    // exists.
                    vb.clearIfNotEmpty(false);
                    return 1;
                }
            }

            TeltanexManager sm = TeltanexManager.getInstance();
            if (sm.hasTarget()) {
                StakeNodeWrapper targetPos = sm.getTargetPoint();
                if (targetPos != null) {
                    // The box is centred on the current position, and its half-size on each axis
                    // is the distance to the target, at least 0.5. Example: current position 0,0
                    // and target east 10, north 0 give east -10..10 and north -0.5..0.5, with the
                    // target on the edge.
                    PlanePoint truePos = ((PositionProvider) PositionProvider.getInstance()).getLocalPositionLocked();
                    double targetEast = targetPos.getEast();
                    double targetNorth = targetPos.getNorth();
                    double trueEast = truePos.east;
                    double trueNorth = truePos.north;
                    double maxE = Math.abs(trueEast - targetEast);
                    double maxN = Math.abs(trueNorth - targetNorth);
                    if (maxE < 0.5) maxE = 0.5;
                    if (maxN < 0.5) maxN = 0.5;
                    vb.minNorth = trueNorth - maxN;
                    vb.maxNorth = trueNorth + maxN;
                    vb.minEast = trueEast - maxE;
                    vb.maxEast = trueEast + maxE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Sets the entity-type button icon from the current entity, or from the recorder's chosen type
     * when no entity is open. joystickBusy leaves the icon untouched while still running the text
     * logic.
     */
    public void updateEntTypeButton(boolean joystickBusy) {
        SketchRecorder sr = RecorderHolder.getRecorder();
        EntityManager.EntityRef ref = sr.getCurrentEntityRef();
        Entity e;
        boolean paused;
        if (ref != null) {
            e = ref.entity.get();
            paused = ref.paused;
        } else {
            paused = false;
            e = null;
        }

        int type;
        int subType;
        if (e != null) {
            if (paused) {
                // always show vertex if entity has been paused
                type = 1;
                subType = 0;
            } else {
                type = e.getType();
                subType = e.getMode();
            }
        } else {
            type = sr.getEntityType();
            subType = sr.getEntitySubType();
        }

        // adjust if necessary
        if (type <= 0)
        {
            type = 1;
            subType = 0;
        }

        // total stays -1 unless an entity exists, which selects the open-ended "nth point"
        // wording.
        int total = -1;
        int id;
        int description;
        switch(type) {
            case 1:
                id = R.drawable.ent_point;
                description = R.string.ent_typeforbtn_point;
                break;
            case 2:
                switch (subType)
                {
                    case 1:
                        id = R.drawable.ent_parcel;
                        description = R.string.ent_typeforbtn_parcel;
                        break;
                    case 2:
                        id = R.drawable.ent_square2p;
                        description = R.string.ent_typeforbtn_square2p;
                        break;
                    case 3:
                        id = R.drawable.ent_rectangle_sideplus3rd;
                        description = R.string.ent_typeforbtn_rectangle_sideplus3rd;
                        break;
                    case 4:
                        id = R.drawable.ent_rectangle_centerplusmidpts;
                        description = R.string.ent_typeforbtn_rectangle_centerplusmidpoints;
                        break;
                    default:
                        id = R.drawable.ent_pline;
                        description = R.string.ent_typeforbtn_pline;
                        break;
                }
                break;
            case 3:
                if (subType != 0) {
                    id = R.drawable.ent_circle_3p;
                    description = R.string.ent_typeforbtn_circle_3p;
                } else {
                    id = R.drawable.ent_circle_2p;
                    description = R.string.ent_typeforbtn_circle_2p;
                }
                break;
            case 4:
                id = R.drawable.ent_arc_3p;
                description = R.string.ent_typeforbtn_arc_3p;
                break;
            default:
                // Unknown types clear the icon and skip the text.
                id = -1;
                description = -1;
                break;
        }

        View view = findViewById(R.id.btn_change_enttype);

        if(view != null) {
            ImageButton button = (ImageButton) view;
            if (!joystickBusy) {
                if (id > 0) {
                    button.setImageDrawable(UiHelper.getResourceDrawable(this, id));
                } else {
                    button.setImageDrawable(null);
                }
            }

            if(description > 0) {
                // tooltip text is built but not shown
                getResources().getString(description);

                // Point entities get no phase text, since they have a single vertex.
                if (type != 1) {
                    int count;

                    if (e != null) {
                        count = e.getVertexCount();
                        total = e.computeVertexCount();
                    } else {
                        count = 0;
                    }

                    // The "i of n" form is used only for totals from 0 to 10. count + 1 is the
                    // 1-based index of the next vertex: with 2 of 4 placed it reads 3 of 4.
                    if(total >= 0 && total <= 10)
                    {
                        StringFormat.format(Locale.ENGLISH,
                                "\n" + getString(R.string.ent_phase_ithpointofn), count + 1, total);
                    }
                    else
                    {
                        StringFormat.format(Locale.ENGLISH,
                                "\n" + getString(R.string.ent_phase_nthpoint), count + 1);
                    }
                }
            }
        }
    }
}
