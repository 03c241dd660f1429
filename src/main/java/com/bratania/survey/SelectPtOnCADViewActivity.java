/*
 * Runs a map screen where the user picks either a survey point or a drawing entity and returns the
 * pick to the caller. The static starters write the options into int and string extras, and
 * onCreate reads them back into pointMode, hidePtList, stkPtSelectable and the allow* flags. A
 * point pick arrives through count, or through the list screen it opens, and is kept in
 * selectedIntent. An entity pick is read in refresh from the first ResultCache record and kept in
 * selectedEntity. updateSelectedLabel shows the current pick, and the OK button hands it back with
 * RESULT_OK. finish saves the view's center and scale to MapConvertConfig before closing.
 */
package com.bratania.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.config.MapConvertConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectFile;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.compass.SimpleCompass;
import app.activity.AppHelper;
import app.activity.License;
import app.activity.PreferenceStore;
import app.dxf.shapes.CacheRecord;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.ResultCache;
import app.dxf.shapes.Shape;
import app.files.Point3D;
import app.map.overlay.MeasureTool;
import app.map.overlay.ScreenProjection;
import app.model.CacheFlushEvent;
import app.project.MainController;
import app.survey.buttons.CompassButtonListener;
import app.survey.buttons.FakePosListener;
import app.survey.buttons.PointListOpenListener;
import app.survey.db.TeltanexTable;
import cad.model.Entity;
import events.DelayedEvent;
import device.SurveyDeviceManager;
import project.store.PointRecord;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectPtOnCADViewActivity extends BaseSurveyActivity implements android.view.View.OnTouchListener {
    /**
     * Caller options for point mode: a null title is sent as an empty string, and each boolean
     * travels as a 1 or 0 int extra.
     */
    public static final class SelectOptions {
        public String title = null;
        public boolean hidePtList = false;
        public boolean stkPtSelectable = true;
    }

    /**
     * Passing null options gives the defaults: no title, point list shown, teltanex points
     * selectable. With a null handler the launch is a plain startActivityForResult; otherwise the
     * handler is tracked for the result.
     */
    public static void startWithOptions(GeoBaseActivity activity, int reqId, SelectOptions options, ActivityResultHandler resultHandler) {
        Intent t = new Intent(activity, SelectPtOnCADViewActivity.class);

        if (options == null) {
            options = new SelectOptions();
        }

        // onCreate reads Mode 0 back as point mode.
        t.putExtra("Mode", 0);

        String mTitle = options.title;
        if (mTitle == null)
            mTitle = "";

        t.putExtra("Title", mTitle);
        t.putExtra("HidePtList", options.hidePtList ? 1 : 0);
        t.putExtra("StkPtSelectable", options.stkPtSelectable ? 1 : 0);

        if (resultHandler == null)
            activity.startActivityForResult(t, reqId);
        else
            activity.startTrackedActivity(t, reqId, resultHandler);
    }

    /**
     * The default filter admits only closed polylines.
     */
    public static final class EntityFilter {
        public boolean allowLines, allowOpenPlines, allowClosedPlines;

        public EntityFilter() {
            allowLines = false;
            allowOpenPlines = false;
            allowClosedPlines = true;
        }
    }

    /**
     * Mode 1 puts the screen in entity mode. Arcs, circles and texts are always sent as 0, so only
     * the three line flags of the filter take effect, and filter must not be null.
     */
    public static void startForEntity(GeoBaseActivity activity, int reqId, EntityFilter filter, ActivityResultHandler resultHandler) {
        Intent t = new Intent(activity, SelectPtOnCADViewActivity.class);

        t.putExtra("Mode", 1);
        t.putExtra("Title", "");
        t.putExtra("AllowLines", filter.allowLines ? 1 : 0);
        t.putExtra("AllowOpenPlines", filter.allowOpenPlines ? 1 : 0);
        t.putExtra("AllowClosedPlines", filter.allowClosedPlines ? 1 : 0);
        t.putExtra("AllowArcs", 0);
        t.putExtra("AllowCircles", 0);
        t.putExtra("AllowTexts", 0);

        activity.startTrackedActivity(t, reqId, resultHandler);
    }

    /**
     * This always sends an empty title, a visible point list and selectable teltanex points.
     */
    public static void startPointListFromFragment(Fragment ownerFragment, int requestCode, SelectOptions options) {
        Intent t = new Intent(ownerFragment.getActivity(), SelectPtOnCADViewActivity.class);

        t.putExtra("Mode", 0);
        t.putExtra("Title", "");
        t.putExtra("HidePtList", 0);
        t.putExtra("StkPtSelectable", 1);

        ownerFragment.startActivityForResult(t, requestCode);
    }

    /**
     * Static, so one instance is shared by every instance of this screen; setupViews creates it
     * once and getNavigationHelper returns it.
     */
    protected static PreferenceStore sharedDrawState;

    private String title;
    /**
     * These are set only in entity mode, from the intent, and refresh uses them to accept or
     * reject a picked record.
     */
    protected boolean allowLines, allowOpenPlines, allowClosedPlines, allowArcs, allowCircles, allowTexts;

    /**
     * True means the result is selectedIntent; false means it is built from selectedEntity.
     */
    private boolean pointMode;

    private boolean hidePtList;
    /**
     * onCreate overwrites this from the intent with a default of 0, so a launch that lacks the
     * extra makes teltanex points unselectable.
     */
    private boolean stkPtSelectable = true;
    // Selected item: for point mode, we use stringextra, for entity mode, it's directly from the cache
    protected Intent selectedIntent = null;
    protected CacheRecord selectedEntity = null;
    FakePosListener fakePosProvider;

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.tvselitemname)
    TextView tvSelItemNameLabel;
    @BindView(R.id.tvselitemname2)
    TextView tvSelItemName;
    @BindView(R.id.button_back)
    Button btnBack;
    @BindView(R.id.button_ok)
    Button btnOk;

    public static final int NO_VALUE2 = 0;

    /**
     * Checks first whether the point pick must be dropped, then fills the label and the map
     * highlight from whichever pick matches the mode. This runs after every change to the pick, so
     * both the label and the highlight follow it.
     */
    final void updateSelectedLabel() {
        Intent i = selectedIntent;
        // With no pick the id is -1, so the lookup below is made for -1.
        long pointId = i != null ? i.getLongExtra("lng_point_id", -1L) : -1L;
        // The selection is discarded only when all three hold: the license is expired, teltanex
        // points are not selectable, and a teltanex record exists for this point.
        boolean stkPt = License.isExpired() && !stkPtSelectable &&
                TeltanexTable.existsForPoint(MainController.getInstance().getDatabase(),
                        null, pointId);
        if (stkPt) {
            selectedIntent = null;
        }

        // An entity whose type index is not 1, 2 or 3 leaves the label empty.
        String s = "";
        if (pointMode) {
            Intent intent = selectedIntent;
            if (intent != null) {
                s = intent.getStringExtra("str_point_name");

                Point3D pt = new Point3D();
                pt.xCoord = intent.getDoubleExtra("dbl_point_east", Double.NaN);
                pt.yCoord = intent.getDoubleExtra("dbl_point_north", Double.NaN);
                pt.zCoord = intent.getDoubleExtra("dbl_point_orthoelev", Double.NaN);

                // Missing coordinate extras read as NaN, so the highlight is set only when east,
                // north and elevation are all present and finite.
                if (pt.isFinite3D()) {
                    drawPanel.setHighlight(pt);
                }
            } else {
                drawPanel.clearHighlight();
            }
            tvSelItemName.setText(s);
        } else {
            CacheRecord entity = selectedEntity;
            if (entity != null) {
                // For example, type index 2 with layerIndex 3 and key 17 gives "DXF(3,17)"; index
                // 3 shows only the key, as "CAD(@17)".
                switch (AntennaCodes.typeIndexOf(entity.kind)) {
                    case 2:
                        s = StringFormat.formatWithLocale(Locale.ENGLISH, "DXF(%d,%d)",
                                selectedEntity.layerIndex, selectedEntity.key);
                        break;
                    case 1:
                        s = StringFormat.formatWithLocale(Locale.ENGLISH, "SHP(%d,%d)",
                                selectedEntity.layerIndex, selectedEntity.key);
                        break;
                    case 3:
                        s = StringFormat.formatWithLocale(Locale.ENGLISH, "CAD(@%d)",
                                selectedEntity.key);
                        break;
                    default:
                        break;
                }
            }
            tvSelItemName.setText(s);
        }
    }

    /**
     * Receives point search results and also hands them to PointLayer for drawing. One result
     * becomes the pick at once. Several results open ActOnPtListActivity for a single choice under
     * request 10002. No results, or null, clear the pick and show a toast. It returns 1 in every
     * case.
     */
    @Override
    public int count(List results) {
        PointLayer.getInstance().setPoints(results);

        int num = results == null ? 0 : results.size();

        if (num > 0) {
            if (num == 1) {
                selectedIntent = ActOnPtListActivity.buildResultIntent((PointRecord) results.get(0), "act_selptok");

                updateSelectedLabel();
            } else {
                final Intent t = new Intent(this, ActOnPtListActivity.class);

                t.putExtra("clearlistonreturn", true);

                t.putExtra("act_singleptselect", true);
                startTrackedActivity(t, 10002, new ActivityResultHandler() {

                    @Override
                    public void dispatchResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK && data != null) {
                            // The returned intent is cloned, and the clone is what OK later hands
                            // back.
                            selectedIntent = (Intent) data.clone();

                            updateSelectedLabel();
                        }
                    }
                });
            }
        } else {
            selectedIntent = null;
            updateSelectedLabel();
            showToastResource(R.string.searchresult_nopoints, 0, false);
        }
        return 1;
    }

    @Override
    public int updateViewBounds(BoundingBox config) {
        // Sets the bounds to zero and reports 1.
        config.setZero();

        return 1;
    }

    /**
     * In point mode the stored intent is returned unchanged. In entity mode a new intent carries
     * the record's data type, key, layer index and sub-index. With nothing picked, a toast is
     * shown and the screen stays open.
     */
    @OnClick(R.id.button_ok)
    void OnBtnOkClicked() {
        if (pointMode) {
            Intent data = selectedIntent;
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                showToastResource(R.string.toast_select_a_point, 0, false);
            }
        } else {
            CacheRecord entity = selectedEntity;
            if (entity != null) {
                Intent data = new Intent();
                data.putExtra("dataType",
                        AntennaCodes.dataTypeOf(entity.kind));
                data.putExtra("idOfRecord", entity.key);
                data.putExtra("idOfEntity", entity.layerIndex);
                data.putExtra("idOfVtx", entity.subIndex);

                setResult(RESULT_OK, data);
                finish();
            } else {
                showToastResource(R.string.cadviewtitle_selectanentity, 0, false);
            }
        }
    }

    @Override
    public void onTouchActionChanged(DrawPanelViewBase.TouchAction mode) {
        if (fakePosProvider != null) {
            fakePosProvider.updateButtons();
            fakePosProvider.updateHeading();
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public float getPanelRatio() {
        return 12.5f;
    }

    @Override
    public PreferenceStore getNavigationHelper() {
        return sharedDrawState;
    }

    /**
     * Validates the first record in ResultCache against the allow* flags. Kind 4 is checked by the
     * session entity's type; any other kind is checked by shape type and node count through
     * LayerConfigManager. An accepted record replaces selectedEntity. A rejected record shows a
     * toast and leaves the earlier pick in place, and an empty cache clears the pick.
     */
    @Override
    public void refresh() {
        Shape.ShapeType stCircle, stPolyline, stPolygon;

        stCircle = Shape.ShapeType.etCircle;
        stPolygon = Shape.ShapeType.etPolygon;
        stPolyline = Shape.ShapeType.etPolyline;

        int error = R.string.wrong_entity_type;

        int num = ResultCache.getInstance().size();
        if (num > 0) {
            CacheRecord src = ResultCache.getInstance().get(0);
            if (src != null) {
                if (src.kind == 4) {
                    error = R.string.wrong_entity_type;
                    Entity entity = MainController.getInstance().getSession().getEntityById(src.key);
                    if (entity != null) {
                        // Entity type codes are matched against this list. For example, with only
                        // allowClosedPlines set the list is [2]: an entity of type 2 passes and
                        // one of type 3 is rejected.
                        ArrayList<Integer> filter = new ArrayList<Integer>(8);

                        if (allowLines || allowOpenPlines || allowClosedPlines) {
                            filter.add(2);
                        }

                        if (allowArcs) {
                            filter.add(4);
                        }

                        if (allowCircles) {
                            filter.add(3);
                        }

                        if (filter.indexOf(entity.getType()) >= 0) {
                            error = -1;
                        }
                    } else {
                        // an entity that cannot be looked up is accepted as is
                        error = -1;
                    }

                    if (error == -1)
                        selectedEntity = src;
                    else
                        showToastResource(error, 0, false);
                } else {
                    error = R.string.wrong_entity_type;

                    // With the EntityFilter defaults (closed only), this list becomes [polyline,
                    // polygon].
                    ArrayList<Shape.ShapeType> types = new ArrayList<Shape.ShapeType>(8);

                    if (allowLines || allowOpenPlines || allowClosedPlines) {
                        types.add(stPolyline);   //Lines: Open + Closed
                    }

                    if (allowClosedPlines) {
                        types.add(stPolygon);   //Polylines: Closed
                    }

                    if (allowArcs || allowCircles) {
                        types.add(stCircle);
                    }

                    if (allowTexts) {
                        types.add(Shape.ShapeType.etText);
                    }

                    // A record whose shape type is not in the list keeps the wrong_entity_type
                    // error.
                    if (LayerConfigManager.getInstance().containsItem(src, types)) {
                        Shape.ShapeType tp = LayerConfigManager.getInstance().getItemState(src);

                        int nodeCount = LayerConfigManager.getInstance().getItemCount(src);

                        // type is allowed; the node count decides from here on
                        error = -1;

                        // With lines allowed but open polylines not, a polyline must have exactly
                        // two nodes; for example, a 4-node polyline is rejected here.
                        if (allowLines && tp == stPolyline && !allowOpenPlines && nodeCount != 2)
                            error = R.string.wrong_entity_type;

                        // With open polylines allowed but lines not, any polyline of at least two
                        // nodes passes.
                        if (error == -1 && allowOpenPlines && tp == stPolyline && !allowLines) {
                            if (nodeCount < 2)
                                error = R.string.wrong_entity_type;
                        }

                        // A closed shape needs at least three nodes to count as a polygon.
                        if (error == -1 && allowClosedPlines && tp == stPolygon) {
                            if (nodeCount < 3) {
                                error = R.string.wrong_entity_type;
                            }
                        }

                        // A circle record passes only with a node count of exactly 2.
                        if (error == -1 && (allowArcs || allowCircles) && tp == stCircle && nodeCount != 2) {
                            error = R.string.wrong_entity_type;
                        }
                    }
                    if (error == -1)
                        selectedEntity = src;
                    else
                        showToastResource(error, 0, false);
                }
            }
        } else
            selectedEntity = null;

        updateSelectedLabel();
    }

    /**
     * Runs for both OK and Back. It saves the current center and scale to MapConvertConfig and
     * resets MeasureTool before the activity closes.
     */
    @Override
    public void finish() {
        if (sensorHub != null) {
            MapConvertConfig config = MapConvertConfig.getInstance();
            config.setStartCorrection(sensorHub.getCenter());
            config.setScale(sensorHub.getScale());
            config.save();
        }
        MeasureTool.getInstance().reset();
        super.finish();
    }


    /**
     * Exceptions are caught and printed, so a failure inside the tick does not escape the periodic
     * callback.
     */
    @Override
    protected void onPeriodicTick() {
        try {
            onAlarmStateChanged(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens ScreenRecordPointActivity with the point's name, code and coordinates, under request
     * code 6.
     */
    @Override
    public void setStatusListener(PointRecord point) {
        Intent requestPointIntent = new Intent();
        requestPointIntent.putExtra("str_point_name", point.label);
        requestPointIntent.putExtra("str_point_code", point.code);
        requestPointIntent.putExtra("dbl_point_north", point.northing);
        requestPointIntent.putExtra("dbl_point_east", point.easting);
        requestPointIntent.putExtra("dbl_point_orthoelev", point.height);

        requestPointIntent.setClass(this, ScreenRecordPointActivity.class);

        startActivityForResult(requestPointIntent, 6);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Back ('Cancel')
        if (R.id.button_back == v.getId()) {
            finish();
        }
    }

    /**
     * The prefix, layout id and name are assigned before super.onCreate runs. Intent values are
     * read afterwards, and a null intent leaves the point-mode defaults set below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        defaultPrefix = "pcksmc";
        layoutId = R.layout.activity_selptoncadview;
        defaultName = "SelectPtOnCADActivity";

        super.onCreate(savedInstanceState);

        title = "";
        pointMode = true;
        hidePtList = false;

        Intent inps = getIntent();

        if (inps != null) {
            // Mode 0 and Mode 2 both mean point mode, and Mode 2 additionally limits the map to
            // teltanex points. Any other value, including 1, selects entity mode. A missing extra
            // reads as 0, which means point mode.
            pointMode = inps.getIntExtra("Mode", 0) == 0;
            pointMode |= inps.getIntExtra("Mode", 0) == 2; /* PSO */
            title = inps.getStringExtra("Title");
            if (title == null)
                title = "";

            hidePtList = inps.getIntExtra("HidePtList", 0) != 0;

            stkPtSelectable = inps.getIntExtra("StkPtSelectable", 0) != 0;
        }

        // Entity mode always hides the point list, whatever the intent asked for.
        hidePtList |= !pointMode;

        if (!pointMode && inps != null) {
            allowLines = inps.getIntExtra("AllowLines", 0) != 0;
            allowOpenPlines = inps.getIntExtra("AllowOpenPlines", 0) != 0;
            allowClosedPlines = inps.getIntExtra("AllowClosedPlines", 0) != 0;
            allowArcs = inps.getIntExtra("AllowArcs", 0) != 0;
            allowCircles = inps.getIntExtra("AllowCircles", 0) != 0;
            allowTexts = inps.getIntExtra("AllowTexts", 0) != 0;
        }

        if (pointMode) {
            tvSelItemNameLabel.setText(R.string.selectedpoint);
        } else {
            tvSelItemNameLabel.setText(R.string.selecteditem);
        }

        // An empty or missing title is replaced by a prompt that matches the mode.
        if (title.isEmpty()) {
            if (pointMode) {
                title = getString(R.string.cadviewtitle_selectapoint);
            } else {
                title = getString(R.string.cadviewtitle_selectanentity);
            }
        }

        tvTitle.setText(title);

        if (hidePtList) {
            setViewVisibility(R.id.btn_pointlist, View.GONE);
        }

        ProjectFile filer = ProjectManager.getInstance();

        setTextOrButtonText(R.id.title_project, StringFormat.format("(%s - %s)", filer.getName(), filer.getDataFileName()));

        bindButtons();

        ImageButton lbtn = (ImageButton) findViewById(R.id.btnLeftBar);
        if (lbtn != null)
            lbtn.setImageDrawable(AppHelper.getResourceDrawable(this, R.drawable.button_down1));

        ImageButton rbtn = (ImageButton) findViewById(R.id.btnRightBar);
        if (rbtn != null)
            rbtn.setImageDrawable(AppHelper.getResourceDrawable(this, R.drawable.button_down1));

        // The list button is wired only when it is visible; its picks return under request 10000.
        if (!hidePtList)
            setClickListener(R.id.btn_pointlist, new PointListOpenListener(this, 10000,
                    true, PointSelectMode.SelectPtRetENZAndLLH, new SelectPtOnCADResult(this)));

        fakePosProvider = new FakePosListener(this);

        setClickListener(R.id.btn_setfakecurrpos_gps, fakePosProvider);
        setClickListener(R.id.btn_setfakecurrpos_ts, fakePosProvider);

        setFinishOnClick(R.id.button_back);

        View grp2 = findViewById(R.id.leftBar);
        if (grp2 != null) {
            grp2.setVisibility(View.VISIBLE);
        }

        grp2 = findViewById(R.id.rightBar);
        if (grp2 != null) {
            grp2.setVisibility(View.VISIBLE);
        }

        setClickListener(R.id.simplecompass, new CompassButtonListener(this));

        initCompass();

        // The touch action follows the mode, so taps on the panel pick points or drawing entities.
        drawPanel.setAction(pointMode ? DrawPanelViewBase.TouchAction.SelectPoint : DrawPanelViewBase.TouchAction.SelectDrawingEntity, this);

        boolean stkPoint = false;

        if (inps != null) {
            stkPoint = inps.getIntExtra("Mode", 0) == 2;
        }

        // Only Mode 2 restricts the drawn points to teltanex points.
        drawPanel.getLocator().putValue("drawoptset_ptfilter", stkPoint ? PointLayer.PointFilter.PT_ONLYSTAKEOUT : PointLayer.PointFilter.PT_ALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On ACTION_DOWN the bar buttons other than the touched one are enabled; on ACTION_UP all
     * three are enabled. Returning false leaves the event unconsumed, so the view's own handling
     * still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ArrayList<Integer> idlist = new ArrayList<Integer>();
        idlist.add(R.id.btnLeftBar);
        idlist.add(R.id.btnRightBar);
        idlist.add(R.id.btn_pointlist);

        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            for (int i = 0; i < idlist.size(); i++) {
                if (idlist.get(i) != v.getId()) {
                    View w = findViewById(idlist.get(i));
                    if (w != null)
                        w.setEnabled(true);
                }
            }
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            for (int i = 0; i < idlist.size(); i++) {
                View w = findViewById(idlist.get(i));
                if (w != null)
                    w.setEnabled(true);
            }
        }
        return false;
    }



    /**
     * Passes the heading to CompassHeadingRelay together with the panel, the sensor hub and the
     * on-screen compass.
     */
    @Override
    protected void applyHeadingDegrees(double degrees){
        SimpleCompass compass = findViewById(R.id.simplecompass);
        androidx.core.content.CompassHeadingRelay.showHeading(degrees, drawPanel, sensorHub, compass);
    }

    @Override
    public void onPostSetup() {
        updateMapButtons(new int[] { R.id.btnMapMode });
    }

    /**
     * Binds drawPanel from the layout and makes the hub its scene; the other methods here use
     * drawPanel.
     */
    @Override
    protected void attachSensorHub(ScreenProjection hub) {
        drawPanel = (DrawPanelViewBase) findViewById(R.id.view3d);

        drawPanel.scene = hub;
        drawPanel.onProjectChanged();
    }

    /**
     * Only the first call creates the shared settings; later calls, even from new instances, keep
     * the existing object.
     */
    @Override
    protected void setupViews() {
        if (sharedDrawState != null)
            return;

        sharedDrawState = new DefaultMapSettings();
    }

    /**
     * A cache flush redraws the panel only when the survey device is TPS.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CacheFlushEvent devEvent) {
        super.onEventMainThread(devEvent);

        if (devEvent == null)
            return;

        if (SurveyDeviceManager.getInstance().getDeviceType() == SurveyDeviceType.TPS) {
            drawPanel.invalidate();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DelayedEvent devEvent) {
        super.onEventMainThread(devEvent);

        // A delayed event redraws the panel only when the survey device is GPS.
        if (devEvent != null && SurveyDeviceManager.getInstance().getDeviceType() == SurveyDeviceType.GPS) {
            drawPanel.invalidate();
        }
    }
}
