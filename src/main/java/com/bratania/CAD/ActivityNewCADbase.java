/*
 * Base activity for the CAD drawing screen. onCreate configures the survey base class and the
 * drawing panel. count turns a point search result into a selection, directly for one point or
 * through a picker activity for several. refresh checks the first cached hit against the allow
 * flags before storing it in selectedEntity and updating the label. finish saves the sensor hub's
 * center and scale to MapConvertConfig, two event-bus handlers redraw the panel for GPS or TPS
 * devices, and the static sharedCache is created lazily in setupViews.
 */
package com.bratania.CAD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import cad.model.CadDocument;
import cad.model.Entity;
import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.config.MapConvertConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectFile;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.survey.ActOnPtListActivity;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.DefaultMapSettings;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.ScreenRecordPointActivity;
import com.bratania.survey.compass.SimpleCompass;
import app.project.MainController;
import device.SurveyDeviceManager;
import events.DelayedEvent;
import app.model.CacheFlushEvent;
import app.map.overlay.MeasureTool;
import app.map.overlay.ScreenProjection;
import project.store.PointRecord;
import app.activity.PreferenceStore;
import app.dxf.shapes.CacheRecord;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.ResultCache;
import app.dxf.shapes.Shape;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityNewCADbase extends BaseSurveyActivity {
    /**
     * These flags decide which shapes refresh accepts. onCreate sets all six to true, so a
     * subclass that narrows them has to do so after super.onCreate returns.
     */
    protected boolean allowArcs;
    protected boolean allowCircles;
    protected boolean allowOpenPolylines;
    protected boolean allowPolygons;
    protected boolean allowPolylines;
    protected boolean allowTexts;
    @BindView(R.id.button_back)
    Button btnBack;
    /**
     * Result intent describing the chosen point; count sets it and clears it when a search finds
     * nothing.
     */
    protected Intent selectionIntent = null;
    @BindView(R.id.acqptinfo_ptname_lbl)
    TextView tvSelItemName;
    @BindView(R.id.title)
    TextView tvTitle;
    /**
     * Static, so one settings object is shared by every instance of this activity and its
     * subclasses.
     */
    protected static PreferenceStore sharedCache;
    /**
     * Cache record accepted by refresh; a rejected pick leaves the previous value in place.
     */
    protected CacheRecord selectedEntity = null;
    /**
     * A value set before onCreate reaches the title check is kept; otherwise the mini-CAD string
     * resource is used.
     */
    protected String titleText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String prefix;
        boolean launchedfromsurveymode = getIntent().getBooleanExtra("blnLaunchedFromSurvey", false);
        boolean zoomallonopen = getIntent().getBooleanExtra("blnZoomAllOnOpen", true);
        if (launchedfromsurveymode) {
            prefix = "srvsmc";
        } else {
            prefix = "pcksmc";
        }
        // These fields are assigned before super.onCreate, so they already hold these values when
        // the base setup runs.
        this.defaultPrefix = prefix;
        this.projectName = prefix;
        this.layoutId = R.layout.activity_newcad;
        this.defaultName = "CADActivity";
        super.onCreate(savedInstanceState);
        // A fitted sensor hub overrides a request not to zoom all. For example, blnZoomAllOnOpen
        // false with isFitted true gives geoRefPending false.
        if (!zoomallonopen && this.sensorHub != null) {
            zoomallonopen = this.sensorHub.isFitted();
        }
        // The cast throws ClassCastException if drawPanel is not a DrawPanelViewCAD; a null passes
        // the cast and is handled by the checks below.
        DrawPanelViewCAD vwToZoom = (DrawPanelViewCAD) this.drawPanel;
        if (vwToZoom != null) {
            vwToZoom.geoRefPending = !zoomallonopen;
        }
        // 4 and 0 are View.INVISIBLE and View.VISIBLE, so the help button keeps its space when
        // hidden.
        setViewVisibility(R.id.btn_bubble_help, getIntent().getBooleanExtra("blnDisableContextualHelp", false) ? 4 : 0);
        if (this.titleText == null) {
            this.titleText = getString(R.string.title_minicad);
        }
        this.allowPolylines = true;
        this.allowOpenPolylines = true;
        this.allowPolygons = true;
        this.allowCircles = true;
        this.allowArcs = true;
        this.allowTexts = true;
        this.tvTitle.setText(this.titleText);
        ProjectFile prjobj = ProjectManager.getInstance();
        String mtxt = StringFormat.format("(%s - %s)", prjobj.getName(), prjobj.getDataFileName());
        setTextOrButtonText(R.id.title_project, mtxt);
        initCompass();
        if (vwToZoom != null) {
            vwToZoom.setAction(DrawPanelViewBase.TouchAction.NoAction, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int count(List plist) {
        int lsize;
        // The whole list, null included, is handed to PointLayer before any branching.
        PointLayer.getInstance().setPoints(plist);
        if (plist != null) {
            lsize = plist.size();
        } else {
            lsize = 0;
        }
        if (lsize > 0) {
            // A single hit needs no choice, so its result intent is built directly with the
            // act_selptok action.
            if (lsize == 1) {
                this.selectionIntent = ActOnPtListActivity.buildResultIntent((PointRecord) plist.get(0), "act_selptok");
                updateSelectedItemLabel();
            } else {
                Intent ptsintent = new Intent(this, ActOnPtListActivity.class);
                ptsintent.putExtra("clearlistonreturn", true);
                ptsintent.putExtra("act_singleptselect", true);
                // Several hits open the point list for a single pick; request code 10002 ties the
                // result to this handler.
                startTrackedActivity(ptsintent, 10002, new ActivityResultHandler() {
                    @Override
                    public void dispatchResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK && data != null) {
                            // The returned intent is cloned before it is stored as the selection.
                            // A cancelled pick or missing data keeps the old selection.
                            ActivityNewCADbase.this.selectionIntent = (Intent) data.clone();
                            Intent intent = ActivityNewCADbase.this.selectionIntent;
                            ActivityNewCADbase.this.updateSelectedItemLabel();
                        }
                    }
                });
            }
        } else {
            // For an empty or null list, the selection is cleared before the toast so the label
            // shows empty.
            this.selectionIntent = null;
            updateSelectedItemLabel();
            showToastResource(R.string.searchresult_nopoints, 0, false);
        }
        // Returns 1 in every branch, including the asynchronous one where the selection is not
        // known yet.
        return 1;
    }

    @Override
    public int updateViewBounds(BoundingBox newextension) {
        // The box passed in is reset in place, and 1 is returned whatever it held before.
        newextension.setZero();
        return 1;
    }

    protected void updateSelectedItemLabel() {
        String ent;
        if (this.selectedEntity != null) {
            // The class code of the record kind picks the label format. For example, class 1 with
            // layer 2 and key 15 gives SHP(2,15), class 3 with key 7 gives CAD(@7), and any other
            // code gives an empty label.
            int classcd = AntennaCodes.toClassCode(this.selectedEntity.kind);
            if (classcd == 1) {
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                ent = StringFormat.formatWithLocale(Locale.ENGLISH, "SHP(%d,%d)", this.selectedEntity.layerIndex, this.selectedEntity.key);
            } else if (classcd == 2) {
                ent = StringFormat.formatWithLocale(Locale.ENGLISH, "DXF(%d,%d)", this.selectedEntity.layerIndex, this.selectedEntity.key);
            } else if (classcd == 3) {
                ent = StringFormat.formatWithLocale(Locale.ENGLISH, "CAD(@%d)", this.selectedEntity.key);
            } else {
                ent = "";
            }
        } else {
            ent = "";
        }
        this.tvSelItemName.setText(ent);
    }

    @Override
    public PreferenceStore getNavigationHelper() {
        return sharedCache;
    }

    @Override
    protected void setupViews() {
        // Created on the first setup and reused afterwards, so settings carry across instances of
        // the activity.
        if (sharedCache == null) {
            sharedCache = new DefaultMapSettings();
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
    public void onTouchActionChanged(DrawPanelViewBase.TouchAction newTouchAction) {
    }

    @Override
    public void refresh() {
        Shape.ShapeType etCircle = Shape.ShapeType.etCircle;
        Shape.ShapeType etPolygon = Shape.ShapeType.etPolygon;
        Shape.ShapeType etPolyline = Shape.ShapeType.etPolyline;
        // Only the first record of the result cache is considered, and an empty cache clears the
        // selection.
        if (ResultCache.getInstance().size() > 0) {
            CacheRecord cr = ResultCache.getInstance().get(0);
            if (cr != null) {
                int kind = cr.kind;
                // -1 means the selected item is accepted, otherwise it holds the message to show
                int errorMessage = R.string.wrong_entity_type;
                // Kind 4 records are looked up as entities of the CAD session; all other kinds go
                // through the layer configuration check.
                if (kind != 4) {
                    // These are the shape types the allow flags admit: open polylines and polygons
                    // also admit etPolyline, and arcs share etCircle with circles.
                    List<Shape.ShapeType> filters = new ArrayList<>(8);
                    if (this.allowPolylines || this.allowOpenPolylines || this.allowPolygons) {
                        filters.add(etPolyline);
                    }
                    if (this.allowPolygons) {
                        filters.add(etPolygon);
                    }
                    if (this.allowCircles || this.allowArcs) {
                        filters.add(etCircle);
                    }
                    if (this.allowTexts) {
                        filters.add(Shape.ShapeType.etText);
                    }
                    // errorMessage becomes -1 only when this block accepts; a shape outside the
                    // filter keeps wrong_entity_type.
                    if (LayerConfigManager.getInstance().containsItem(cr, filters)) {
                        Shape.ShapeType shpState = LayerConfigManager.getInstance().getItemState(cr);
                        int cnt = LayerConfigManager.getInstance().getItemCount(cr);
                        boolean polylines = this.allowPolylines;
                        int validClick;
                        // With polylines allowed but open ones not, a polyline must have exactly 2
                        // items. With open ones allowed but polylines not, it needs at least 2.
                        if (polylines && shpState == etPolyline && !this.allowOpenPolylines && cnt != 2) {
                            validClick = R.string.wrong_entity_type;
                        } else {
                            validClick = -1;
                        }
                        if (validClick == -1 && this.allowOpenPolylines && shpState == etPolyline && !polylines && cnt < 2) {
                            validClick = R.string.wrong_entity_type;
                        }
                        // A polygon needs at least 3 items, so for example cnt 2 is rejected.
                        if (validClick == -1 && this.allowPolygons && shpState == etPolygon && cnt < 3) {
                            validClick = R.string.wrong_entity_type;
                        }
                        // A circle-type shape that passed the earlier checks is accepted only when
                        // cnt is 2 and circles or arcs are allowed; otherwise it keeps
                        // wrong_entity_type. Every other shape takes validClick.
                        if (validClick != -1 || !this.allowCircles && !this.allowArcs || shpState != etCircle || cnt == 2) {
                            errorMessage = validClick;
                        }
                    }
                    if (errorMessage == -1) {
                        this.selectedEntity = cr;
                    } else {
                        showToastResource(errorMessage, 0, false);
                    }
                } else {
                    // The entity is fetched from the session by the record key, and a missing
                    // entity is rejected.
                    CadDocument sess = MainController.getInstance().getSession();
                    Entity cadent = sess.getEntityById(cr.key);
                    if (cadent != null) {
                        // The polyline group, circle and arc flags admit entity type codes 2, 4
                        // and 3 respectively; allowTexts has no effect on this path.
                        List<Integer> filters = new ArrayList<>(8);
                        if (this.allowPolylines || this.allowOpenPolylines || this.allowPolygons) {
                            filters.add(2);
                        }
                        if (this.allowCircles) {
                            filters.add(4);
                        }
                        if (this.allowArcs) {
                            filters.add(3);
                        }
                        if (filters.contains(cadent.getType())) {
                            errorMessage = -1;
                        }
                    } else {
                        errorMessage = R.string.wrong_entity_type;
                    }
                    if (errorMessage == -1) {
                        this.selectedEntity = cr;
                    } else {
                        showToastResource(errorMessage, 0, false);
                    }
                }
            }
        } else {
            this.selectedEntity = null;
        }
        // The label is refreshed in every case; after a rejected pick it still shows the previous
        // selection.
        updateSelectedItemLabel();
    }

    @Override
    public void finish() {
        // The view center and scale are written to MapConvertConfig before super.finish; without a
        // sensor hub nothing is saved.
        if (this.sensorHub != null) {
            MapConvertConfig config = MapConvertConfig.getInstance();
            config.setStartCorrection(this.sensorHub.getCenter());
            config.setScale(this.sensorHub.getScale());
            config.save();
        }
        // Measure state is cleared on each finish call.
        MeasureTool.getInstance().reset();
        super.finish();
    }

    @Override
    public void setStatusListener(PointRecord pnt) {
        // Packs the point's name, code, northing, easting and height under fixed keys for
        // ScreenRecordPointActivity; request code 6 identifies the reply.
        Intent intent = new Intent();
        intent.putExtra("str_point_name", pnt.label);
        intent.putExtra("str_point_code", pnt.code);
        intent.putExtra("dbl_point_north", pnt.northing);
        intent.putExtra("dbl_point_east", pnt.easting);
        intent.putExtra("dbl_point_orthoelev", pnt.height);
        intent.setClass(this, ScreenRecordPointActivity.class);
        startActivityForResult(intent, 6);
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; the back button then closes the screen through finish, which
        // also saves the view state.
        super.onClick(v);
        if (v.getId() == R.id.button_back) {
            finish();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DelayedEvent event) {
        super.onEventMainThread(event);
        // Delayed events repaint the panel only for GPS devices, while the cache flush handler
        // below repaints only for TPS devices.
        if (event != null && SurveyDeviceManager.getInstance().getDeviceType() == SurveyDeviceType.GPS && this.drawPanel != null) {
            this.drawPanel.invalidate();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CacheFlushEvent event) {
        super.onEventMainThread(event);
        // A null event stops here, after the base handler has already run.
        if (event == null) {
            return;
        }
        if (SurveyDeviceManager.getInstance().getDeviceType() == SurveyDeviceType.TPS && this.drawPanel != null) {
            this.drawPanel.invalidate();
        }
    }

    @Override
    public void onPostSetup() {
        updateMapButtons(new int[]{R.id.btnMapMode});
    }

    @Override
    protected void attachSensorHub(ScreenProjection hub) {
        // drawPanel is assigned here from the view3d layout view and gets the hub as its scene.
        this.drawPanel = (DrawPanelViewBase) findViewById(R.id.view3d);
        this.drawPanel.setScene(hub);
    }

    @Override
    protected void applyHeadingDegrees(double radians) {
        SimpleCompass cv = (SimpleCompass) findViewById(R.id.simplecompass);
        androidx.core.content.CompassHeadingRelay.showHeading(radians, this.drawPanel, this.sensorHub, cv);
    }
}
