/*
 * Runs the CAD drawing screen. It wires the draw, snap and cogo button panels, including the cogo
 * sub-panels, to the DrawPanelViewCAD held in the inherited drawPanel field. Button ids become one
 * of three things: the start of an acquisition, a snap toggle, or a cogo tool instance stored in
 * view.cogoTool. Most cogo state lives on the view: cogoState (3 while a tool runs, 1 when a new
 * tool may be created), cogoMode, lastCogoRequest and currentSnap. The activity keeps panel
 * visibility, its toggle flags and the last move/rotate button pressed. Most click handlers first
 * let bubbleHelper show a hint instead of acting, and refreshButtons rebuilds every button
 * background from the current state after a change.
 */
package com.bratania.CAD;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import app.activity.AppHelper;
import app.tutorial.BubbleView;
import app.tutorial.Hint;
import app.tutorial.TutorialOverlay;
import app.tutorial.TutorialStep;
import cogo.AlignCommand;
import cogo.CogoBaseTool;
import cogo.CogoRotate;
import cogo.CogoScale;
import cogo.CadTool;
import cogo.CopyCommand;
import cogo.CutOperation;
import cogo.DeleteVertexTool;
import cogo.DistanceEntitiesCommand;
import cogo.ExtendOperation;
import cogo.LayerCommand;
import cogo.MeasureAngleTool;
import cogo.MeasureDistanceTool;
import cogo.MirrorCommand;
import cogo.MoveEntitiesCommand;
import cogo.MovePointsTool;
import cogo.MoveVertexTool;
import cogo.OffsetTool;
import cogo.RotatePointsTool;
import cogo.TrashOperation;
import app.project.BaseSurveyController;
import app.project.MainController;
import cad.model.ArcShape;
import cad.model.Entity;
import cad.model.CadVertex;
import cad.model.CircleTool;
import cad.model.Layer;
import cad.model.OpenEntityStore;
import cad.model.PointEntity;
import cad.model.PointItem;
import cad.model.PointSource;
import cad.model.Polyline;
import cad.model.SnapType;
import app.files.Point3D;
import app.files.Interval;
import project.store.PointRecord;
import app.refs.GlobalObjRefsMgr;
import app.graphics.ArcTracker;
import app.graphics.ThreePointCircle;
import app.util.NumberFormats;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.ProjectReferences;
import com.bratania.base.UnitUtils;
import com.bratania.cube.CADEntityListActivity;
import com.bratania.cube.CADLayersActivity;
import com.bratania.cube.v5.R;
import com.bratania.custom.maps.MapMode;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.BaseAcqBarSurveyFragment;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.compass.CompassActivity;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.RecordPointSharedData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import unnamed.AntennaCodes;

/**
 * Acts as the acquisition-bar listener, whose callback is left empty, and as the hint host. As
 * host it supplies layer view ids, the hint-clearing step and the dismiss behaviour to
 * HintOverlayHelper.
 */
public class ActivityNewCAD extends ActivityNewCADbase implements BaseAcqBarSurveyFragment.SurveyAcqBarListener, HintOverlayHelper.HintHost {
    /**
     * Static, so the value is shared by every instance of this activity for as long as the process
     * lives.
     */
    public static boolean blnZoomAllOnLaunch = true;
    public static double dblLastZoomFactor = 0;
    /**
     * Toggled by onClickPointInfo. While false, showSnapInfo only hides the current bubble and
     * builds no new one.
     */
    protected boolean pointInfoEnabled = false;

    /**
     * Toggled by onClickAddSurveyPointAlso. refreshButtons mirrors it on
     * btn_add_survey_point_also, and the view's updateAction is called after each change.
     */
    protected boolean addSurveyPointAlso = false;

    /**
     * Captured in bindButtons before the symbol mode is forced to 3. onDestroy writes it back only
     * when it is non-zero.
     */
    protected int savedSymbolMode;
    /**
     * Gate for startUpdateThreadIfNeeded: while it is false, no near-point search thread is
     * created.
     */
    protected boolean autoUpdateEnabled = false;

    /**
     * Null whenever no search runs. onPause finishes the thread and clears this field, so the next
     * onResume can build a fresh one.
     */
    protected NearPointSearchThread pointUpdateThread;
    /**
     * Created in onCreate. Nearly every click handler asks it first whether a hint should be shown
     * in place of the action.
     */
    protected HintOverlayHelper bubbleHelper;

    /**
     * Passed to drawPanel in onCreate. In bindButtons, an ordinal of 0 or 1 hides the compute
     * button.
     */
    protected DrawPanelViewBase.DisplayMode drawMode = DrawPanelViewBase.DisplayMode.eCAD;

    /**
     * These buttons are disabled and drawn grayed by refreshButtons while the view's cogoMode is
     * 9, the mode set by btn_cogo_selection_each.
     */
    protected static final int[]  cogoButtonIds = {
            R.id.btn_cogo_vertex_add,
            R.id.btn_cogo_vertex_delete,
            R.id.btn_cogo_vertex_move,
            R.id.btn_cogo_offset,
    };

    /**
     * Last id passed to onCogoButton. refreshButtons highlights move or rotate only when that
     * button is this id and the points/entities panel is visible.
     */
    protected int m_iSelectedCogoBtnId = 0;
    /**
     * Holds the move or rotate button last pressed; only those two ids are ever stored here. It
     * decides whether edit_points and edit_entities build a move tool or a rotate tool. It is also
     * copied into view.lastCogoButtonId when a tool starts, and this class never resets it to 0.
     */
    protected int m_iLastEditPanelBtnId = 0;

    /**
     * Panels bound by ButterKnife. Their visibility is driven only through showPanel and
     * hideAllPanels, which keep the cogo parent panels open under their sub-panels.
     */
    @BindView(R.id.panel_draw)
    protected LinearLayout m_oPanelDraw;
    @BindView(R.id.panel_snap)
    protected LinearLayout m_oPanelSnap;
    @BindView(R.id.panel_cogo)
    protected LinearLayout m_oPanelCogo;
    @BindView(R.id.panel_cogo_measure)
    protected LinearLayout m_oPanelCogoMeasure;
    @BindView(R.id.panel_cogo_edit)
    protected LinearLayout m_oPanelCogoEdit;
    @BindView(R.id.panel_cogo_edit_align)
    protected LinearLayout m_oPanelCogoEditAlign;
    @BindView(R.id.panel_cogo_edit_scale)
    protected LinearLayout m_oPanelCogoEditScale;
    @BindView(R.id.panel_cogo_edit_endpoints_or_entities)
    protected LinearLayout m_oPanelCogoEditPtsOrEnts;
    @BindView(R.id.panel_cogo_multi_selection)
    protected LinearLayout m_oPanelCogoMultiSel;

    /**
     * When visible, its height becomes the bottom margin of bottom-anchored bubbles in
     * repositionBubble.
     */
    @BindView(R.id.panel_message)
    protected LinearLayout m_oPanelMessage;

    /**
     * Maps a view id to the string resource of its hint, and findLayerId reads from it. The
     * double-brace form creates an anonymous LinkedHashMap subclass that keeps a reference to this
     * activity and preserves insertion order.
     */
    protected final LinkedHashMap<Integer, Integer> bubbleStringIds = new LinkedHashMap<Integer, Integer>() {{
        put(R.id.minicad_pointer, R.string.bubble_pointer);
        put(R.id.minicad_fingerprint, R.string.bubble_fingerprint);
        put(R.id.minicad_action_button, R.string.bubble_action_button);
        put(R.id.bubble_info_point, R.string.bubble_info_point);
    }};

    /**
     * Steps handed in this order to the TutorialOverlay built in startTutorial. The third step is
     * constructed with two extra arguments, unlike the others.
     */
    protected final ArrayList<TutorialStep> tutorialBubbles = new ArrayList<TutorialStep>() {{
        add(new TutorialStep(R.string.bubble_minicad_splash));
        add(new TutorialStep(R.string.bubble_minicad_tutorial));
        add(new TutorialStep(R.string.bubble_minicad_tutorial_break, true, 1000));
        add(new TutorialStep(R.string.bubble_minicad_tutorial_end));
    }};

    /**
     * Packs the three flags as boolean extras under these keys and starts a new instance from the
     * caller's context.
     */
    public static void launch(GeoBaseActivity caller, boolean alreadyInSurvey, boolean blnZoomAllOnOpen, boolean blnDisableContextualHelp) {
        Intent intent = new Intent(caller, ActivityNewCAD.class);
        intent.putExtra("blnLaunchedFromSurvey", alreadyInSurvey);
        intent.putExtra("blnZoomAllOnOpen", blnZoomAllOnOpen);
        intent.putExtra("blnDisableContextualHelp", blnDisableContextualHelp);
        caller.startActivity(intent);
    }

    /**
     * Runs after the base binding. It attaches this activity as click listener to the four panels,
     * saves the symbol mode and forces mode 3, and preselects the acquisition button matching the
     * controller's current entity type. It then switches on the point and endpoint snaps and
     * closes all panels.
     */
    @Override
    protected void bindButtons() {
        super.bindButtons();

        // Display modes with ordinal 0 or 1 hide the compute button; any other mode leaves it as
        // the layout defines it.
        switch (drawMode.ordinal()) {
            case 0:
            case 1:
                findViewById(R.id.btn_compute).setVisibility(View.GONE);
                break;
        }

        attachClickListenerRecursive(findViewById(R.id.panel_draw), this);
        attachClickListenerRecursive(findViewById(R.id.panel_snap), this);
        attachClickListenerRecursive(findViewById(R.id.panel_cogo), this);
        attachClickListenerRecursive(findViewById(R.id.panel_message), this);

        //we need to attach the listener also to altitude labels
        findViewById(R.id.acqptinfo_altitude).setOnClickListener(this);
        findViewById(R.id.acqptinfo_altitude_lbl2).setOnClickListener(this);
        findViewById(R.id.acqptinfo_altitude_image).setOnClickListener(this);
        findViewById(R.id.acqptinfo_altitude_lbl).setOnClickListener(this);

        // The current mode is saved before it is overwritten, so that onDestroy can restore it.
        savedSymbolMode = SymbolListManager.getSurveyMode();
        SymbolListManager.setMode(3);

        BaseSurveyController _controller = MainController.getInstance();
        int _iEntityType = _controller.getEntityType();
        int _iEntitySubType = _controller.getEntitySubType();
        // Type -1 means no entity type has been chosen yet. It falls back to type 1, subtype 0,
        // which maps to btn_acq_point below.
        if (_iEntityType == -1) {
            _iEntityType = 1;
            _iEntitySubType = 0;
        }

        // Maps the type/subtype pair to a button id. For example, type 2 with subtype 3 gives
        // btn_acq_rectable_sideplus3rd, and type 3 with subtype 1 gives btn_acq_circle3p. Any pair
        // not listed leaves btnID at 0 and is logged instead.
        int btnID = 0;
        switch (_iEntityType) {
            case 1:
                switch (_iEntitySubType) {
                    case 0:
                        btnID = R.id.btn_acq_point;
                        break;
                }
                break;
            case 2:
                switch (_iEntitySubType) {
                    case 0:
                        btnID = R.id.btn_acq_pline;
                        break;
                    case 1:
                        btnID = R.id.btn_acq_parcel;
                        break;
                    case 2:
                        btnID = R.id.btn_acq_square2p;
                        break;
                    case 3:
                        btnID = R.id.btn_acq_rectable_sideplus3rd;
                        break;
                    case 4:
                        btnID = R.id.btn_acq_rectable_centerplusmidpoints;
                        break;
                }
                break;
            case 3:
                switch (_iEntitySubType) {
                    case 0:
                        btnID = R.id.btn_acq_circle2p;
                        break;

                    case 1:
                        btnID = R.id.btn_acq_circle3p;
                        break;
                }
                break;
            case 4:
                switch (_iEntitySubType) {
                    case 0:
                        btnID = R.id.btn_acq_arc3p;
                        break;
                }
                break;
        }

        if (0 != btnID) {
            View btn = findViewById(btnID);
            // The instanceof test also filters out a null result from findViewById, so a missing
            // button is silently skipped.
            if (btn instanceof ImageButton) {
                selectAcquisitionButton((ImageButton) btn);
            }
        } else {
            Log.d("CAD error", "Unhandled entity type : main " + _iEntityType + ", sub " + _iEntitySubType);
        }

        //seleziona snaps
        DrawPanelViewCAD dpv = (DrawPanelViewCAD) drawPanel;
        // The point and endpoint snaps are switched through toggleSnap, the same call the snap
        // buttons use in onClickBegin.
        dpv.toggleSnap(SnapType.ePoint);
        dpv.toggleSnap(SnapType.eEndPoint);

        //chiudi pannelli
        hideAllPanels(false);
        hideMessagePanel();
        refreshButtons();
    }

    @Override
    protected void updateSelectedItemLabel() {
        if (selectionIntent != null) {
            String pointName = selectionIntent.getStringExtra("str_point_name");
            tvSelItemName.setText(pointName != null ? pointName : "");

            long lngPointId = selectionIntent.getLongExtra("lng_point_id", -1);
            double dblPtNorth = selectionIntent.getDoubleExtra("dbl_point_north", 0d);
            double dblPtEast = selectionIntent.getDoubleExtra("dbl_point_east", 0d);

            if (lngPointId >= 0) {
                DrawPanelViewCAD view = (DrawPanelViewCAD) drawPanel;
                if (view != null) {
                    view.setCursorWorld(dblPtNorth, dblPtEast);
                }
            }
        }
    }

    @Override
    public Integer findLayerId(int bubbleId) {
        return bubbleStringIds.get(bubbleId);
    }

    /**
     * Given a point, it lifts the point 70 px, asks the pending bubble to pick a placement, and
     * re-lays the bubble out only if the anchor changes, resetting its side margins. Whether or
     * not a point is given, a bottom-anchored bubble then gets its margins from the open bars and
     * the message panel. Callers pass null, as clearHints and onButtonPressed do, to reapply only
     * the margins.
     */
    protected void repositionBubble(Point where) {
        if (null != where) {
            if (bubbleHelper.getActivity() != null && bubbleHelper.pendingView != null) {
                where.offset(0, -70);
                BubbleView.BubbleAnchor placement = bubbleHelper.pendingView.pickPlacement(where);
                if (placement.ordinal() != bubbleHelper.pendingView.getAnchor().ordinal()) {
                    bubbleHelper.pendingView.setAnchor(placement);
                    bubbleHelper.pendingView.setLeftMargin(0);
                    bubbleHelper.pendingView.setRightMargin(0);
                    bubbleHelper.pendingView.relayout();
                }
            }
        }

        // Each side margin is the width of the bar's toggle button while that bar is open, and 0
        // otherwise. The bottom margin is the message panel's height while it is visible. For
        // example, with the left bar open and a 96 px wide button, a bottomLeft bubble gets a left
        // margin of 96.
        int leftBarW = barController.leftOpen ? findViewById(R.id.btnLeftBar).getWidth() : 0;
        int rightBarW = barController.rightOpen ? findViewById(R.id.btnRightBar).getWidth() : 0;
        int bottomBarH = (m_oPanelMessage.getVisibility() == View.VISIBLE) ? m_oPanelMessage.getHeight() : 0;

        BubbleView bubble = bubbleHelper.pendingView;
        if (bubble != null) {
            BubbleView.BubbleAnchor anchor = bubble.getAnchor();
            // margins are applied only to bubbles anchored at the bottom
            if (anchor == BubbleView.BubbleAnchor.bottomLeft
                    || anchor == BubbleView.BubbleAnchor.bottomCenter
                    || anchor == BubbleView.BubbleAnchor.bottomRight) {
                anchor = bubble.getAnchor();
                if (anchor == BubbleView.BubbleAnchor.topLeft
                        || anchor == BubbleView.BubbleAnchor.centerLeft
                        || anchor == BubbleView.BubbleAnchor.bottomLeft) {
                    bubble.setLeftMargin(leftBarW);
                }
                anchor = bubble.getAnchor();
                if (anchor == BubbleView.BubbleAnchor.topRight
                        || anchor == BubbleView.BubbleAnchor.centerRight
                        || anchor == BubbleView.BubbleAnchor.bottomRight) {
                    bubble.setRightMargin(rightBarW);
                }
                bubble.setBottomMargin(bottomBarH);
                bubble.relayout();
            }
        }
    }

    /**
     * OK resumes the session's entity and then, if the entity's type passes
     * NumberFormats.isValidType, starts a new entity with the same type and mode. Cancel only
     * closes the dialog. The dialog is not cancelable, so the back key cannot dismiss it without a
     * choice.
     */
    public void confirmDiscardEntity(final Entity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_prompt);
        builder.setMessage(R.string.dialog_message_askdiscardnotcompleteopenentity);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            ProjectReferences refs = getActiveProjectDataSource();
            refs.getSession().resumeEntity();
            if (NumberFormats.isValidType(entity.getType()))
                refs.getSession().startEntity(entity.getType(), entity.getMode());

            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Creates at most one search thread. It needs autoUpdateEnabled and a live view, and passes in
     * the view's snap query built with buildSnapQuery(true).
     */
    protected void startUpdateThreadIfNeeded() {
        if (null == pointUpdateThread) {
            if (autoUpdateEnabled) {
                DrawPanelViewCAD panel = (DrawPanelViewCAD) drawPanel;
                if (panel != null) {
                    pointUpdateThread = new NearPointSearchThread(ActivityNewCAD.this, panel, panel.buildSnapQuery(true));
                    pointUpdateThread.start();
                }
            }
        }
    }

    @Override
    public int getLayerViewId(HintOverlayHelper.HintLayer where) {
        int id = 0;
        switch (where.ordinal()) {
            case 0:
                id = R.id.mainLayout;
                break;

            case 1:
                id = R.id.drawLayout;
                break;
        }
        return (id == 0) ? 0 : id;
    }

    /**
     * Hides all nine panels and rebuilds the buttons. With true it also closes both side bars.
     * showPanel calls it first, so only one chain of panels is ever visible at a time.
     */
    protected void hideAllPanels(boolean resetSidePanelToggle) {
        m_oPanelDraw.setVisibility(View.GONE);
        m_oPanelSnap.setVisibility(View.GONE);
        m_oPanelCogo.setVisibility(View.GONE);
        m_oPanelCogoMeasure.setVisibility(View.GONE);
        m_oPanelCogoEdit.setVisibility(View.GONE);
        m_oPanelCogoEditAlign.setVisibility(View.GONE);
        m_oPanelCogoEditScale.setVisibility(View.GONE);
        m_oPanelCogoEditPtsOrEnts.setVisibility(View.GONE);
        m_oPanelCogoMultiSel.setVisibility(View.GONE);

        refreshButtons();

        if (resetSidePanelToggle) {
            barController.leftOpen = false;
            barController.rightOpen = false;
            barController.refreshBars();
        }
    }

    @Override
    public void clearHints() {
        repositionBubble(null);
    }

    /**
     * Acts only when the panel is visible. It then calls updateInfoBubble so the info bubble's
     * bottom margin is recomputed without the message panel's height.
     */
    public void hideMessagePanel() {
        View view = findViewById(R.id.panel_message);
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            updateInfoBubble();
        }
    }

    /**
     * Handles every cogo button in four stages. It first confirms a running point selection.
     * Panel-navigation buttons and the selection list then return early. After that all panels
     * close and the selection buttons (none, ok, cancel, area, each) are handled. For any other
     * id, a new tool is created only when the view's cogoState is 1.
     */
    protected void onCogoButton(final int id) {
        // The same eSelectionOK action both confirms a pending selection automatically and serves
        // the OK button.
        CadTool.Action action = CadTool.Action.eSelectionOK;
        m_iSelectedCogoBtnId = id;

        DrawPanelViewCAD view = (DrawPanelViewCAD) drawPanel;
        if (view == null) {
            return;
        }

        int state = view.cogoState;
        CadTool oCogoTool = view.cogoTool;
        int iCurrentCogoOp = view.lastCogoRequest;

        // a running point selection is confirmed before handling the new button
        if ((3 == state) && (null != oCogoTool)) {
            if (21 == iCurrentCogoOp) {
                oCogoTool.onAction(action);
                state = view.cogoState;
            }
        }

        // Pressing move or rotate again while the points/entities panel is showing returns to the
        // edit panel. Pressing the other of the two switches the remembered button and keeps the
        // panel. For example: move shows the panel, move again shows the edit panel, and rotate
        // while the panel is visible keeps it with last=rotate.
        if (id == R.id.btn_cogo_edit_move || id == R.id.btn_cogo_edit_rotate) {
            if ((m_oPanelCogoEditPtsOrEnts.getVisibility() == View.VISIBLE)
                    && (id == m_iLastEditPanelBtnId)) {
                showPanel(m_oPanelCogoEdit);
            } else {
                showPanel(m_oPanelCogoEditPtsOrEnts);
            }
            m_iLastEditPanelBtnId = id;
            refreshButtons();
            return;
        }

        // Measure and edit are refused with a toast while a tool runs (state 3). Otherwise each
        // toggles between its own sub-panel and the plain cogo panel.
        if (id == R.id.btn_cogo_measure) {
            if (state == 3) {
                showToastResourceAutoLength(R.string.msg_warn_no_new_cogo_when_cogo_work,
                        Toast.LENGTH_SHORT, true, true);
            } else {
                if (m_oPanelCogoMeasure.getVisibility() != View.VISIBLE) {
                    showPanel(m_oPanelCogoMeasure);
                } else {
                    showPanel(m_oPanelCogo);
                }
            }
            return;
        }

        if (id == R.id.btn_cogo_edit) {
            if (state == 3) {
                showToastResourceAutoLength(R.string.msg_warn_no_new_cogo_when_cogo_work,
                        Toast.LENGTH_SHORT, true, true);
            } else {
                if (m_oPanelCogoEdit.getVisibility() != View.VISIBLE) {
                    showPanel(m_oPanelCogoEdit);
                } else {
                    showPanel(m_oPanelCogo);
                }
            }
            return;
        }

        // Align and scale toggle between their sub-panel and the edit panel, with no check on the
        // tool state.
        if (id == R.id.btn_cogo_edit_align) {
            if (m_oPanelCogoEditAlign.getVisibility() != View.VISIBLE) {
                showPanel(m_oPanelCogoEditAlign);
            } else {
                showPanel(m_oPanelCogoEdit);
            }
            return;
        }

        if (id == R.id.btn_cogo_edit_scale) {
            if (m_oPanelCogoEditScale.getVisibility() != View.VISIBLE) {
                showPanel(m_oPanelCogoEditScale);
            } else {
                showPanel(m_oPanelCogoEdit);
            }
            return;
        }

        if (id == R.id.btn_cogo_multi_selection) {
            if (m_oPanelCogoMultiSel.getVisibility() != View.VISIBLE) {
                showPanel(m_oPanelCogoMultiSel);
            } else {
                showPanel(m_oPanelCogo);
            }
            return;
        }

        // Opens the entity list under request code 65532; its OK result carries nothing this
        // screen reads.
        if (id == R.id.btn_cogo_selection_list) {
            Intent intent = new Intent(ActivityNewCAD.this, CADEntityListActivity.class);
            startTrackedActivity(intent, 65532, new ActivityResultHandler() {
                @Override
                public void onOkResult(Intent returning) {
                    //we don't need to process result data
                    Log.d("", "");
                }
            });
            return;
        }

        // Every path from here on first closes all panels.
        view.getActivity().hideAllPanels(false);

        // Clears the selection through cancelCogo(true), where the cancel button below uses
        // cancelCogo(false). It then refreshes and returns early.
        if (id == R.id.btn_cogo_selection_none) {
            view.cancelCogo(true);
            view.refreshState(false);
            view.updateMessage();
            refreshButtons();
            return;
        }

        switch (id) {
            // With a running tool, OK is forwarded as eSelectionOK. With no running tool, the
            // per-item selection mode 9 falls back to mode 1. In both cases the message is shown
            // afterwards.
            case R.id.btn_cogo_ok:
                if (view.cogoState == 3) {
                    view.cogoTool.onAction(action);
                } else {
                    if (view.cogoMode == 9) {
                        view.cogoMode = 1;
                    }
                }
                view.showMessage(true, null);
                break;

            case R.id.btn_cogo_cancel: {
                view.cancelCogo(false);
                view.refreshState(false);
                view.updateMessage();
                refreshButtons();
                return; }

            // Area selection sets cogoMode 10. Per-item selection sets mode 9, which also makes
            // refreshButtons gray out cogoButtonIds.
            case R.id.btn_cogo_selection_area:
                view.cogoMode = 10;
                break;

            case R.id.btn_cogo_selection_each:
                view.cogoMode = 9;
                break;

            // A new tool is built only when cogoState is 1, and any existing tool is cancelled
            // first. In any other state these buttons do nothing except the refresh at the end.
            default:
                if (view.cogoState == 1) {
                    if (null != view.cogoTool) {
                        view.cancelCogo(false);
                    }

                    switch (id) {
                        case R.id.btn_cogo_trash: {
                            TrashOperation trashTool = new TrashOperation(view.getActivity(), view);
                            view.cogoTool = trashTool;
                            break;
                        }
                        case R.id.btn_cogo_layer: { //Assegna layer
                            LayerCommand layerTool = new LayerCommand(view.getActivity(), view);
                            view.cogoTool = layerTool;
                            break;
                        }
                        case R.id.btn_cogo_measure_angle: {
                            MeasureAngleTool angleTool = new MeasureAngleTool(view.getActivity(), view);
                            view.cogoTool = angleTool;
                            break;
                        }
                        case R.id.btn_cogo_measure_distance: {
                            MeasureDistanceTool distanceTool = new MeasureDistanceTool(view.getActivity(), view);
                            view.cogoTool = distanceTool;
                            break;
                        }
                        case R.id.btn_cogo_edit_cut: {
                            CutOperation cutTool = new CutOperation(view.getActivity(), view);
                            view.cogoTool = cutTool;
                            break;
                        }
                        case R.id.btn_cogo_line_extend: {
                            ExtendOperation extendTool = new ExtendOperation(view.getActivity(), view);
                            view.cogoTool = extendTool;
                            break;
                        }

                        case R.id.btn_cogo_vertex_add: {
                            CogoBaseTool genericTool = new CogoBaseTool(view.getActivity(), view);
                            view.cogoTool = genericTool;
                            break;
                        }

                        case R.id.btn_cogo_offset: {
                            OffsetTool offsetTool = new OffsetTool(view.getActivity(), view);
                            view.cogoTool = offsetTool;
                            break;
                        }

                        case R.id.btn_cogo_vertex_delete: {
                            DeleteVertexTool deleteVertexTool = new DeleteVertexTool(view.getActivity(), view);
                            view.cogoTool = deleteVertexTool;
                            break;
                        }
                        case R.id.btn_cogo_vertex_move: {
                            MoveVertexTool moveVertexTool = new MoveVertexTool(view.getActivity(), view);
                            view.cogoTool = moveVertexTool;
                            break;
                        }

                        case R.id.btn_cogo_edit_scale_reference: {
                            // CogoScale is built with a third argument that differs per button: 3
                            // for reference, 1 for percent and 2 for length.
                            CogoScale _scale = new CogoScale(view.getActivity(), view, 3);
                            view.cogoTool = _scale;
                            break;
                        }

                        case R.id.btn_cogo_edit_scale_percent: {
                            CogoScale _scale = new CogoScale(view.getActivity(), view, 1);
                            view.cogoTool = _scale;
                            break;
                        }

                        // Clears the entity selection, then builds a move or a rotate tool
                        // according to the last edit button. If neither was ever pressed, no tool
                        // is assigned here.
                        case R.id.btn_cogo_edit_entities: {
                            view.selectedEntities.clear();
                            int lastEditBtnId = view.getActivity().m_iLastEditPanelBtnId;
                            if (lastEditBtnId == R.id.btn_cogo_edit_move) {
                                view.cogoTool = new MoveEntitiesCommand(view.getActivity(), view);
                            } else if (lastEditBtnId == R.id.btn_cogo_edit_rotate) {
                                view.cogoTool = new CogoRotate(view.getActivity(), view);
                            }
                            break;
                        }

                        case R.id.btn_cogo_edit_entities_distance: {
                            DistanceEntitiesCommand distanceEntitiesCommand = new DistanceEntitiesCommand(view.getActivity(), view);
                            view.cogoTool = distanceEntitiesCommand;
                            break;
                        }

                        case R.id.btn_cogo_edit_mirror: {
                            MirrorCommand mirrorTool = new MirrorCommand(view.getActivity(), view);
                            view.cogoTool = mirrorTool;
                            break;
                        }

                        case R.id.btn_cogo_edit_scale_length: {
                            CogoScale _scale = new CogoScale(view.getActivity(), view, 2);
                            view.cogoTool = _scale;
                            break;
                        }

                        // All three align buttons share AlignCommand. Variant b reflects the first
                        // element, c reflects both, and a reflects neither.
                        case R.id.btn_cogo_edit_align_a:
                        case R.id.btn_cogo_edit_align_b:
                        case R.id.btn_cogo_edit_align_c: {
                            AlignCommand alignCommand = new AlignCommand(view.getActivity(), view);
                            switch (id) {
                                case R.id.btn_cogo_edit_align_b:
                                    alignCommand.setReflectFirst(true);
                                    break;
                                case R.id.btn_cogo_edit_align_c:
                                    alignCommand.setReflectFirst(true);
                                    alignCommand.setReflectSecond(true);
                                    break;
                            }
                            view.cogoTool = alignCommand;
                            break;
                        }

                        // Like edit_entities, but it clears the selected point records and builds
                        // the point-based move or rotate tool.
                        case R.id.btn_cogo_edit_points: {
                            view.selectedRecords.clear();
                            int lastEditBtnId = view.getActivity().m_iLastEditPanelBtnId;
                            if (lastEditBtnId == R.id.btn_cogo_edit_move) {
                                view.cogoTool = new MovePointsTool(view.getActivity(), view);
                            } else if (lastEditBtnId == R.id.btn_cogo_edit_rotate) {
                                view.cogoTool = new RotatePointsTool(view.getActivity(), view);
                            }
                            break;
                        }

                        case R.id.btn_cogo_edit_copy: {
                            CopyCommand copyCommand = new CopyCommand(view.getActivity(), view);
                            view.cogoTool = copyCommand;
                            break;
                        }
                    }

                    // When a tool was assigned, the view is marked running (state 3) and the
                    // triggering button is recorded before start(). If a move or rotate button has
                    // ever been pressed, that id is recorded instead of this one.
                    if (view.cogoTool != null) {
                        view.cogoState = 3;

                        //overwrite last button
                        if (view.getActivity().m_iLastEditPanelBtnId != 0) {
                            view.lastCogoButtonId = view.getActivity().m_iLastEditPanelBtnId;
                        } else {
                            view.lastCogoButtonId = id;
                        }

                        view.cogoTool.start();
                    }
                }
        }

        // Every path that did not return early ends by refreshing the view state, its message and
        // the button backgrounds.
        view.refreshState(false);
        view.updateMessage();

        refreshButtons();
    }

    /**
     * Opens the layer picker under request 65532. The result handler uses the panel captured when
     * the picker was opened. A positive LayerID is forwarded as eMessageOK to a running tool. A
     * missing or non-positive id is ignored, as is a result that arrives when no tool runs.
     */
    public void openLayers() {
        final DrawPanelViewCAD currentPanel = (DrawPanelViewCAD) drawPanel;
        if (currentPanel != null) {
            Intent intent = new Intent(ActivityNewCAD.this, CADLayersActivity.class);
            startTrackedActivity(intent, 65532, new ActivityResultHandler() {
                @Override
                public void onOkResult(Intent returning) {
                    if (returning != null) {
                        long id = returning.getLongExtra("LayerID", -1);
                        if (id > 0) {
                            if (currentPanel.cogoState == 3) {
                                CadTool tool = currentPanel.cogoTool;
                                if (tool != null) {
                                    tool.onAction(CadTool.Action.eMessageOK, id);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Drawing is refused with a toast while a cogo tool other than request 21 is running; a tool
     * on request 21 is cancelled instead. If startAcquire returns false nothing changes. Otherwise
     * the panels close and the main draw button takes the chosen button's icon.
     */
    protected void selectAcquisitionButton(ImageButton btn) {
        //notifica evento al view
        DrawPanelViewCAD view = (DrawPanelViewCAD) drawPanel;
        if (view != null) {
            boolean acquiring = false;
            if (view.cogoState == 3) {
                if (view.lastCogoRequest != 21) {
                    acquiring = true;
                } else {
                    view.cancelCogo(false);
                }
            }

            if (acquiring) {
                showToastResourceAutoLength(R.string.msg_warn_no_draw_when_cogo_work,
                        Toast.LENGTH_SHORT, true, true);
            } else {
                if (!view.startAcquire(btn.getId())) {
                    return;
                }

                hideAllPanels(false);

                ImageButton mainBtn = findViewById(R.id.btn_draw);
                if (mainBtn != null) {
                    mainBtn.setImageDrawable(btn.getDrawable());
                }
            }
        }
    }

    /**
     * Always unsticks and hides the current bubble first, so a call with null, or with point info
     * off, just removes it. Otherwise it builds text with the snap type, the x/y/z coordinates to
     * 3 digits, and details that depend on the kind of source. That text goes into a new bubble in
     * the draw layout near the view's button centre.
     */
    public void showSnapInfo(PointItem snapped) {
        BubbleView bubble = bubbleHelper.pendingView;
        if (bubble != null) {
            bubble.setSticky(false);
            bubble.hide();
        }

        if (!pointInfoEnabled || (snapped == null))
            return;

        DrawPanelViewCAD view = (DrawPanelViewCAD) drawPanel;
        if (view == null) {
            return;
        }

        Point pt = view.getButtonCenter();

        StringBuilder sb = new StringBuilder();

        PointSource src = snapped.getData();

        int resId = 0;
        // Maps the snap source ordinal to a label. An ordinal outside 0–13 leaves resId at 0, so
        // the line after the snap-to text stays empty.
        switch (snapped.getSource().ordinal()) {
            case 0:
                resId = R.string.cad_snaptype_none;
                break;
            case 1:
                resId = R.string.cad_snaptype_point;
                break;
            case 2:
                resId = R.string.cad_snaptype_endpoint;
                break;
            case 3:
                resId = R.string.cad_snaptype_midpoint;
                break;
            case 4:
                resId = R.string.cad_snaptype_nearestpt;
                break;
            case 5:
                resId = R.string.cad_snaptype_intersection;
                break;
            case 6:
                resId = R.string.cad_snaptype_centerpt;
                break;
            case 7:
                resId = R.string.cad_snaptype_tangent;
                break;
            case 8:
                resId = R.string.cad_snaptype_perpendicular;
                break;
            case 9:
                resId = R.string.cad_snaptype_projection;
                break;
            case 10:
                resId = R.string.cad_snaptype_intersectionprojection;
                break;
            case 11:
                resId = R.string.cad_snaptype_nearest;
                break;
            case 12:
                resId = R.string.cad_snaptype_deletevertex;
                break;
            case 13:
                resId = R.string.cad_snaptype_movevertex;
                break;
        }
        sb
                .append(getString(R.string.cad_info_snapto))
                .append(" ")
                .append((resId == 0) ? "" : getString(resId));

        Point3D pointCoord = src.asPoint();

        // Locale.ENGLISH fixes how the pattern itself is applied; each number is already formatted
        // by UnitUtils.
        sb.append(String.format(Locale.ENGLISH, "\nx: %s\ny: %s\nz: %s",
                UnitUtils.formatLengthDigits(pointCoord.xCoord, 3),
                UnitUtils.formatLengthDigits(pointCoord.yCoord, 3),
                UnitUtils.formatLengthDigits(pointCoord.zCoord, 3)));

        // The kinds are tested in this order: line, vertex reference, project point, label,
        // generic point. A source that answers true to several of them is described only by the
        // first match.
        if (src.isLine()) {
            Interval interval = src.asLine();
            sb.append("\n\n").append(getString(R.string.cad_info_intersectionpoint));
            double eA = interval.getDouble(1);
            double eB = interval.getDouble(2);
            // Both altitudes are printed only when they differ; for example, ends at 12.5 and 12.5
            // print none.
            if (eA != eB) {
                StringBuilderHelper.appendString(sb, "\n", this, R.string.cad_info_altitude1, ":");
                sb.append(UnitUtils.formatLength(eA));
                sb.append("\n").append(getString(R.string.cad_info_altitude2)).append(":").append(UnitUtils.formatLength(eB));
            }

            Object eOA = interval.getValue(1);
            Object eOB = interval.getValue(2);

            // Each end of the interval may be an Entity or a CadVertex, and a vertex reports its
            // parent entity. Only the name and type are printed, because these calls pass
            // extended=false.
            if (eOA instanceof Entity) {
                StringBuilderHelper.appendString(sb, "\n--- ", this, R.string.cad_info_entity1, " ---");
                appendEntityInfo(sb, (Entity)eOA, false);
            }

            if (eOA instanceof CadVertex) {
                StringBuilderHelper.appendString(sb, "\n--- ", this, R.string.cad_info_entity1, " ---");
                appendEntityInfo(sb, ((CadVertex) eOA).getParent(), false);
            }

            if (eOB instanceof Entity) {
                StringBuilderHelper.appendString(sb, "\n--- ", this, R.string.cad_info_entity2, " ---");
                appendEntityInfo(sb, (Entity)eOB, false);
            }

            if (eOB instanceof CadVertex) {
                StringBuilderHelper.appendString(sb, "\n--- ", this, R.string.cad_info_entity2, " ---");
                appendEntityInfo(sb, ((CadVertex) eOB).getParent(), false);
            }

        } else if (src.hasRef(true)) { //vertice
            CadVertex vtx = src.asRef();
            if (vtx.isVirtual()) {
                sb.append("\n\n").append(getString(R.string.cad_info_virtualpt));
            } else {
                sb.append("\n\n").append(getString(R.string.cad_info_vertex));
            }
            appendEntityInfo(sb, vtx.getParent(), true);
        } else if (src.isProjectPoint()) { //punto prj
            SurveyPoint oPrjPt = src.getOrCreateProjectPoint(true, false);
            sb.append("\n\n").append(getString(R.string.cad_info_pointnode));
            // A GPS-recorded point gets a suffix. A null name or code leaves its label with
            // nothing after the colon.
            boolean isGPS = (oPrjPt.getRecordSource() == LocationSource.GPS);
            if (isGPS) {
                sb.append(" (GPS)");
            }
            StringBuilderHelper.appendString(sb, "\n", this, R.string.cad_info_name, ": ");
            if (oPrjPt.getPointName() != null) {
                sb.append(oPrjPt.getPointName());
            }
            StringBuilderHelper.appendString(sb, "\n", this, R.string.cad_info_code, ": ");
            if (oPrjPt.getFeatureCode() != null) {
                sb.append(oPrjPt.getFeatureCode());
            }

        } else if (src.isLabel()) {//etichetta
            PointRecord dbItem = src.asLabel();
            StringBuilderHelper.appendString(sb, "\n\n", this, R.string.cad_info_collectedpt, "\n");
            sb.append(getString(R.string.cad_info_name)).append(": ");
            // Null label or code fields leave the value blank after the colon.
            if (null != dbItem.label) {
                sb.append(dbItem.label);
            }
            StringBuilderHelper.appendString(sb, "\n", this, R.string.cad_info_code, ": ");
            if (null != dbItem.code) {
                sb.append(dbItem.code);
            }
        } else if (src.isPoint()) {//generico
            sb.append("\n\n").append(getString(R.string.cad_info_genericpt));
            Entity toSearch = snapped.getTarget();
            appendEntityInfo(sb, toSearch, true);
        }

        String info = sb.toString();

        HintOverlayHelper helper = this.bubbleHelper;
        pt.offset(0, -70);
        // The new bubble is sticky only when no bubble existed before this call. The reference to
        // any old bubble is replaced.
        boolean hadBubble = helper.pendingView != null;
        HintOverlayHelper.HintHost layerHost = helper.getHost();
        // The parent layout comes from the host's DrawLayout id; with no host the id is 0.
        int layoutId = (layerHost != null) ? layerHost.getLayerViewId(HintOverlayHelper.HintLayer.DrawLayout) : 0;
        helper.pendingView = new BubbleInfoHolder(helper, (RelativeLayout) helper.getActivity().findViewById(layoutId));
        helper.pendingView.setId(R.id.bubble_info_point);
        View bubbleView = helper.pendingView;
        bubbleView.setContentDescription(bubbleView.getContext().getString(R.string.bubble_info_point));
        helper.pendingView.setSticky(!hadBubble);
        helper.pendingView.setDismissable(false);
        helper.pendingView.setColors(-1593835521, -16777216, -16777216, 268435456);
        helper.pendingView.setTextSize(10);
        helper.pendingView.setTextAlign(Paint.Align.LEFT);
        helper.pendingView.setTextMargins(0, 140, 0, 0);
        helper.pendingView.setText(info, pt);
        helper.pendingView.show();

        //clear other hints
        HintOverlayHelper.HintHost host = helper.getHost();
        if (host != null) {
            host.clearHints();
        }
    }

    /**
     * Called from onResume, so changes made in ActivitySettings take effect on return. It
     * refreshes the point-info fragment and then copies the left-handed flag and the fingerprint
     * mode onto the view, laying out the icons after each.
     */
    protected void loadSettings() {
        //Carica i settaggi utili

        //aggiorna il FragmentPanelInfoPoint
        updatePointInfoFragment();


        DrawPanelViewCAD _view = (DrawPanelViewCAD) drawPanel;
        if (null != _view) {

            CADSettings cadSettings = CADSettings.getInstance();
            _view.mirrored = cadSettings.getBoolean("LeftHandedMode", false);
            _view.layoutIcons();
            _view.iconScale = cadSettings.getFingerprintMode();
            _view.layoutIcons();
        }

    }

    /**
     * A null entity adds nothing. Every entity gets its name and type, and extended mode adds
     * measurements and the layer. An entity of an unlisted class is typed as "???", and an
     * extended PointEntity adds nothing beyond its type.
     */
    protected void appendEntityInfo(StringBuilder sb, Entity ent, boolean extended) {
        if (null == ent) {
            return;
        }
        StringBuilderHelper.appendString(sb, "\n", this, R.string.cad_info_entityname, ": ");
        sb.append(ent.getName()).append("\n")
                .append(getString(R.string.cad_info_entitytype)).append(": ");

        if (ent instanceof Polyline) {
            sb.append(getString(R.string.cad_info_polyline));
            {
                if (extended) {
                    // This flag selects the closed or open wording and also decides whether the
                    // area line is printed.
                    boolean closed = (((Polyline) ent).isSelectable());
                    if (closed) {
                        sb.append("\n").append(getString(R.string.cad_info_entityclosed));
                    } else {
                        sb.append("\n").append(getString(R.string.cad_info_entityopen));
                    }
                    StringBuilderHelper.appendString(sb, "\n", this, R.string.cad_info_perimeter, ": ");
                    sb.append(UnitUtils.formatLength(ent.getScale()));
                    if (closed) {
                        StringBuilderHelper.appendString(sb, "\n", this, R.string.cad_info_area, ": ");
                        sb.append(UnitUtils.formatLength(ent.getLength()));
                    }
                }
            }
        } else {
            if (ent instanceof CircleTool) {
                sb.append(getString(R.string.cad_info_circle));
                {
                    if (extended) {
                        CircleTool oCircleTool = (CircleTool) ent;
                        // When buildCircle returns null, only the type is printed, with no radius,
                        // circumference or area.
                        ThreePointCircle circle = oCircleTool.buildCircle();
                        if (null != circle) {
                            StringBuilderHelper.appendString(sb, "\n", this, R.string.cad_info_radius, ": ");
                            sb.append(UnitUtils.formatLength(circle.radius));
                            sb.append("\n").append(getString(R.string.cad_info_circumference)).append(": ").append(UnitUtils.formatLength(ent.getScale()));
                            sb.append("\n").append(getString(R.string.cad_info_area)).append(": ").append(UnitUtils.formatLength(ent.getLength()));
                        }
                    }
                }
            } else if (ent instanceof ArcShape) {
                sb.append(getString(R.string.cad_info_arcofcircle));
            {
                if (extended) {
                    ArcShape oArc = (ArcShape) ent;
                    // When createPath returns null, the radius and arc length are omitted.
                    ArcTracker circle = oArc.createPath();
                    if (null != circle) {
                        StringBuilderHelper.appendString(sb, "\n", this, R.string.cad_info_radius, ": ");
                        sb.append(UnitUtils.formatLength(circle.radius));
                        sb.append("\n").append(getString(R.string.cad_info_arcofcirclelenght)).append(": ").append(UnitUtils.formatLength(ent.getScale()));
                    }
                }
            }
            } else if (ent instanceof PointEntity) {
                sb.append(getString(R.string.cad_info_point));
            {
                if (extended) {
                    PointEntity pt = (PointEntity) ent;
                    //TODO vedere quali info stampare su un point
                }
            }
            } else {
                sb.append("???");
            }
        }

        // The layer line appears only in extended mode and only when the entity has a layer.
        if (extended) {
            Layer layer = ent.getLayer();
            if (null != layer) {
                StringBuilderHelper.appendString(sb, "\n", this, R.string.cad_info_layer, ": ");
                sb.append(layer.name);
            }
        }
    }

    /**
     * Stashes the view's currentSnap in previousSnap and clears it during the tour, and the
     * overlay's dismiss puts it back. It opens both bars, then the overlay's initializer adds the
     * steps and hint rectangles and finally calls hideAllPanels(true), which closes panels and
     * bars.
     */
    protected void startTutorial() {
        final DrawPanelViewCAD panel = (DrawPanelViewCAD) drawPanel;
        if (panel == null) {
            return;
        }

        //show tutorial
        barController.leftOpen = true;
        barController.rightOpen = true;
        barController.refreshBars();

        panel.previousSnap = panel.currentSnap;
        panel.currentSnap = null;
        panel.updateAction();

        TutorialOverlay tour = new TutorialOverlay(ActivityNewCAD.this) {
            {
                //region collectHints
                addSteps(ActivityNewCAD.this.tutorialBubbles);

                collectHints();

                Point canvasPos = panel.getWindowOrigin();
                // The window origin plus the cursor offset gives the cursor in window coordinates.
                // A negative inset grows the rectangle: with the cursor at (300,500) and arrowHalf
                // 20 it becomes (280,480)–(320,520).
                canvasPos.offset(panel.cursorPoint.x, panel.cursorPoint.y);
                int w = canvasPos.x;
                int h = canvasPos.y;
                Rect r2 = new Rect(w, h, w, h);
                r2.inset(-panel.arrowHalf, -panel.arrowHalf);
                addHint(new Hint(R.string.bubble_pointer, r2));

                Rect r3 = panel.getFingerprintRect();
                addHint(new Hint(R.string.bubble_fingerprint, r3));

                Rect r4 = panel.getActionButtonRect();
                addHint(new Hint(R.string.bubble_action_button, r4));

                ActivityNewCAD.this.hideAllPanels(true);
                //endregion
            }

            @Override
            public void dismiss() {
                super.dismiss();

                panel.currentSnap = panel.previousSnap;
                panel.previousSnap = null;
                panel.updateAction();
            }

            @Override
            protected boolean isHintAllowed(Hint hint) {
                boolean consumed = true;
                final int btnId = hint.viewId;
                final int resId = hint.textRes;

                if ((btnId == R.id.btn_settings)
                        || (resId == R.string.bubble_pointer)
                        || (resId == R.string.bubble_pointinfo_name)
                )
                {
                    ActivityNewCAD.this.hideAllPanels(true);
                } else if (btnId == R.id.btnLeftBar) {
                    ActivityNewCAD.this.barController.leftOpen = true;
                    ActivityNewCAD.this.barController.refreshBars();
                } else if (btnId == R.id.btn_draw) {
                    ActivityNewCAD.this.onClickDraw();
                } else if (btnId == R.id.btn_snap) {
                    ActivityNewCAD.this.onClickSnap();
                } else if (btnId == R.id.btn_cogo) {
                    ActivityNewCAD.this.onClickCogo();
                } else if (btnId == R.id.btn_cogo_multi_selection) {
                    ActivityNewCAD.this.onCogoButton(R.id.btn_cogo_multi_selection);
                } else if (btnId == R.id.btn_cogo_vertex_add) {
                    ActivityNewCAD.this.onCogoButton(R.id.btn_cogo_multi_selection);
                } else if (btnId == R.id.btnRightBar) {
                    ActivityNewCAD.this.barController.rightOpen = true;
                    ActivityNewCAD.this.barController.refreshBars();
                }
                return consumed;
            }

        };
        tour.start();

    }

    /**
     * Hides everything, then shows the parent chain of the requested panel. Cogo sub-panels also
     * show the cogo panel, and the align, scale and points/entities panels also show the edit
     * panel. For example, the points/entities panel leaves cogo, edit and points/entities visible.
     */
    protected void showPanel(View panelToShow) {
        hideAllPanels(false);
        //se choiche cogo, potra' comparire uno dei sottopanel, quindi mostrami anche le cogo
        if (panelToShow == m_oPanelCogoMeasure
                || panelToShow == m_oPanelCogoEdit
                || panelToShow == m_oPanelCogoEditAlign
                || panelToShow == m_oPanelCogoEditScale
                || panelToShow == m_oPanelCogoEditPtsOrEnts
                || panelToShow == m_oPanelCogoMultiSel) {
            m_oPanelCogo.setVisibility(View.VISIBLE);
            if (panelToShow == m_oPanelCogoEditAlign
                    || panelToShow == m_oPanelCogoEditScale
                    || panelToShow == m_oPanelCogoEditPtsOrEnts) {
                m_oPanelCogoEdit.setVisibility(View.VISIBLE);
            }
        }
        panelToShow.setVisibility(View.VISIBLE);
        refreshButtons();
    }

    /**
     * The button looks selected only when the panel is non-null and visible. Passing null forces
     * the unselected look, as refreshButtons does for move and rotate.
     */
    protected void updateButtonState(View panel, int buttonId) {
        ImageButton button = findViewById(buttonId);
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            button.setBackgroundResource(R.drawable.btn_minicad_selected);
        } else {
            button.setBackgroundResource(R.drawable.btn_survey);
        }
    }

    /**
     * Does nothing without a view. Otherwise it recomputes every toggle and panel-button
     * background from the current flags and view state.
     */
    protected void refreshButtons() {
        DrawPanelViewCAD panel = (DrawPanelViewCAD) drawPanel;
        if (null == panel) {
            return;
        }

        ImageButton button = findViewById(R.id.btnPointInfo);
        button.setBackgroundResource((pointInfoEnabled) ? R.drawable.btn_minicad_enabled : R.drawable.btn_minicad_disabled);

        button = findViewById(R.id.btnShowSymbols);
        // The symbols button looks disabled while the symbol mode is 3, the mode bindButtons
        // forces on entry.
        button.setBackgroundResource((SymbolListManager.getSurveyMode() == 3) ? R.drawable.btn_minicad_disabled : R.drawable.btn_minicad_enabled);

        button = findViewById(R.id.btnAnchor);
        button.setBackgroundResource(panel.snapNearby ? R.drawable.btn_minicad_enabled : R.drawable.btn_minicad_disabled);

        button = findViewById(R.id.btn_add_survey_point_also);
        button.setBackgroundResource(addSurveyPointAlso ? R.drawable.btn_minicad_enabled : R.drawable.btn_minicad_disabled);

        button = findViewById(R.id.btnShowSnaps);

        // iconMode ordinals 0, 1 and 2 map to disabled, selected and enabled. Any other ordinal
        // throws, so a new IconMode value needs a case here.
        switch (panel.iconMode.ordinal()) {
            case 0:
                button.setBackgroundResource(R.drawable.btn_minicad_disabled);
                break;
            case 1:
                button.setBackgroundResource(R.drawable.btn_minicad_selected);
                break;
            case 2:
                button.setBackgroundResource(R.drawable.btn_minicad_enabled);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + panel.iconMode);
        }

        button = findViewById(R.id.btnCrossFollowMap);
        button.setBackgroundResource(panel.followPointer ? R.drawable.btn_minicad_enabled : R.drawable.btn_minicad_disabled);

        updateButtonState(m_oPanelDraw, R.id.btn_draw);

        updateButtonState(m_oPanelSnap, R.id.btn_snap);
        View panelSnap = m_oPanelSnap;
        // The snap buttons are recoloured only while the snap panel is visible. A SnapType with
        // ordinal 0 or above 10 maps to btn_snap_none.
        if (View.VISIBLE == panelSnap.getVisibility()) {
            for (SnapType value : SnapType.values()) {
                int snapId = R.id.btn_snap_none;
                switch (value.ordinal()) {
                    case 1:
                        snapId = R.id.btn_snap_point;
                        break;
                    case 2:
                        snapId = R.id.btn_snap_endpoints;
                        break;
                    case 3:
                        snapId = R.id.btn_snap_midpt;
                        break;
                    case 4:
                        snapId = R.id.btn_snap_nearest;
                        break;
                    case 5:
                        snapId = R.id.btn_snap_intersection;
                        break;
                    case 6:
                        snapId = R.id.btn_snap_circlecenterpt;
                        break;
                    case 7:
                        snapId = R.id.btn_snap_tangent;
                        break;
                    case 8:
                        snapId = R.id.btn_snap_perpendicular;
                        break;
                    case 9:
                        snapId = R.id.btn_snap_ptprojection;
                        break;
                    case 10:
                        snapId = R.id.btn_snap_intersection_projected;
                        break;
                }

                button = findViewById(snapId);
                button.setBackgroundResource((value.matches(panel.snapType)) ? R.drawable.btn_minicad_enabled : R.drawable.btn_survey);
            }
        }

        updateButtonState(m_oPanelCogo, R.id.btn_cogo);

        final int mode = panel.cogoMode;
        for (int btnId : cogoButtonIds) {
            button = findViewById(btnId);
            button.setEnabled(mode != 9);
            button.setBackgroundResource((mode == 9)
                    ? R.drawable.btn_minicad_grayed
                    : R.drawable.btn_survey);
        }

        updateButtonState(m_oPanelCogoMultiSel, R.id.btn_cogo_multi_selection);

        updateButtonState(m_oPanelCogoEdit, R.id.btn_cogo_edit);

        updateButtonState(m_oPanelCogoEditAlign, R.id.btn_cogo_edit_align);
        updateButtonState(m_oPanelCogoEditScale, R.id.btn_cogo_edit_scale);
        updateButtonState(m_oPanelCogoMeasure, R.id.btn_cogo_measure);
        // Move or rotate is highlighted only when it was the last cogo button pressed and the
        // points/entities panel is visible.
        updateButtonState((m_iSelectedCogoBtnId == R.id.btn_cogo_edit_move) ? m_oPanelCogoEditPtsOrEnts : null, R.id.btn_cogo_edit_move);
        updateButtonState((m_iSelectedCogoBtnId == R.id.btn_cogo_edit_rotate) ? m_oPanelCogoEditPtsOrEnts : null, R.id.btn_cogo_edit_rotate);
    }

    /**
     * Fills the point-info fragment with the view's current point name and the layer cache's
     * target name, then updates its altitude. If a view exists but the fragment in
     * panel_point_info is absent or of another class, it throws.
     */
    public void updatePointInfoFragment() {
        DrawPanelViewCAD panel = (DrawPanelViewCAD) drawPanel;
        if (panel != null) {
            Fragment fp = getSupportFragmentManager().findFragmentById(R.id.panel_point_info);
            if (fp instanceof FragmentPanelInfoPointCAD) {
                FragmentPanelInfoPointCAD fpipc = (FragmentPanelInfoPointCAD) fp;
                fpipc.setInfoText(R.id.acqptinfo_ptname_lbl, panel.getCurrentPointName());
                fpipc.setInfoText(R.id.acqptinfo_ptcode_lbl, RecordPointSharedData.getInstance().getLayerCache().getTargetName());

                fpipc.updateAltitudeLabel();
            } else {
                throw new RuntimeException("Fragment InfoPoint not found!");
            }
        }
    }

    /**
     * Repositions only when there is a pending bubble, a view and a current snap, anchoring at the
     * view's button centre.
     */
    protected void updateInfoBubble() {
        if ((null != bubbleHelper) && (bubbleHelper.pendingView != null)) {
            DrawPanelViewCAD panel = (DrawPanelViewCAD) drawPanel;
            if ((panel != null) && (panel.currentSnap != null)) {
                repositionBubble(panel.getButtonCenter());
            }
        }
    }

    @Override
    public void onButtonPressed(int btnId) {
        switch (btnId) {
            case R.id.btnLeftBar:
            case R.id.btnRightBar:
                //aggiorna dopo ridisegno
                repositionBubble(null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        switch (requestCode) {
            case 10000:
                if (resultCode == RESULT_OK && i != null) {
                    selectionIntent = (Intent) i.clone();
                    updateSelectedItemLabel();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view instanceof BubbleView) {
            bubbleHelper.dismissView((BubbleView) view);
            return;
        }

        if (bubbleHelper.showHintForView(view.getId())) {
            return;
        }

        onClickBegin(view);
    }

    /*--------------------------------- start handlers -----------------------------------*/

    @OnClick
    protected void onClickAddSurveyPointAlso() {
        // When help mode shows a hint for this button, the toggle is skipped; the same guard opens
        // most handlers below.
        if (bubbleHelper.showHintForView(R.id.btn_add_survey_point_also)) {
            return;
        }
        addSurveyPointAlso = !addSurveyPointAlso;
        refreshButtons();

        DrawPanelViewCAD view = (DrawPanelViewCAD) drawPanel;
        if (view != null) {
            view.updateAction();
        }
    }

    @OnClick
    protected void onClickAnchor() {
        if (bubbleHelper.showHintForView(R.id.btnAnchor)) {
            return;
        }

        final DrawPanelViewCAD panel = (DrawPanelViewCAD) drawPanel;
        if (panel != null) {
            panel.snapNearby = !panel.snapNearby;
            panel.getActivity().refreshButtons();
            panel.refreshState(false);
        }
    }

    @OnClick
    protected void onClickBack() {
        if (bubbleHelper.showHintForView(R.id.button_back)) {
            return;
        }

        finish();
    }

    /**
     * Routes by view id. Acquisition, cogo and snap ids are handled here and return. Unknown ids
     * go to the base class. Only the altitude views fall out of the switch to the code below. The
     * cast to ImageButton assumes every listed id is an ImageButton.
     */
    public void onClickBegin(View view) {
        switch (view.getId()) {
            case R.id.acqptinfo_altitude:
            case R.id.acqptinfo_altitude_image:
            case R.id.acqptinfo_altitude_lbl:
            case R.id.acqptinfo_altitude_lbl2:
                break;

            case R.id.btn_acq_point:
            case R.id.btn_acq_pline:
            case R.id.btn_acq_parcel:
            case R.id.btn_acq_square2p:
            case R.id.btn_acq_rectable_sideplus3rd:
            case R.id.btn_acq_rectable_centerplusmidpoints:
            case R.id.btn_acq_circle2p:
            case R.id.btn_acq_circle3p:
            case R.id.btn_acq_arc3p:
                selectAcquisitionButton((ImageButton) view);
                return;

            case R.id.btn_cogo_layer:
            case R.id.btn_cogo_vertex_add:
            case R.id.btn_cogo_vertex_delete:
            case R.id.btn_cogo_vertex_move:
            case R.id.btn_cogo_offset:
            case R.id.btn_cogo_line_extend:
            case R.id.btn_cogo_edit_cut:
            case R.id.btn_cogo_edit_align:
            case R.id.btn_cogo_edit_align_a:
            case R.id.btn_cogo_edit_align_b:
            case R.id.btn_cogo_edit_align_c:
            case R.id.btn_cogo_edit_scale:
            case R.id.btn_cogo_edit_scale_length:
            case R.id.btn_cogo_edit_scale_reference:
            case R.id.btn_cogo_edit_scale_percent:
            case R.id.btn_cogo_edit:
            case R.id.btn_cogo_edit_mirror:
            case R.id.btn_cogo_cancel:
            case R.id.btn_cogo_selection_none:
            case R.id.btn_cogo_selection_list:
            case R.id.btn_cogo_selection_area:
            case R.id.btn_cogo_selection_each:
            case R.id.btn_cogo_measure:
            case R.id.btn_cogo_measure_distance:
            case R.id.btn_cogo_measure_angle:
            case R.id.btn_cogo_edit_entities_distance:
            case R.id.btn_cogo_edit_entities:
            case R.id.btn_cogo_edit_points:
            case R.id.btn_cogo_edit_copy:
            case R.id.btn_cogo_multi_selection:
            case R.id.btn_cogo_ok:
            case R.id.btn_cogo_trash:
            case R.id.btn_cogo_edit_move:
            case R.id.btn_cogo_edit_rotate:
                onCogoButton(((ImageButton) view).getId());
                return;

            case R.id.btn_snap_none:
            case R.id.btn_snap_point:
            case R.id.btn_snap_endpoints:
            case R.id.btn_snap_midpt:
            case R.id.btn_snap_nearest:
            case R.id.btn_snap_intersection:
            case R.id.btn_snap_circlecenterpt:
            case R.id.btn_snap_tangent:
            case R.id.btn_snap_perpendicular:
            case R.id.btn_snap_ptprojection:
            case R.id.btn_snap_intersection_projected: {
                int id = ((ImageButton) view).getId();
                // btn_snap_none has no case of its own, so it keeps eNone.
                SnapType type = SnapType.eNone;
                switch (id) {
                    case R.id.btn_snap_intersection_projected:
                        type = SnapType.eIntersProjected;
                        break;
                    case R.id.btn_snap_ptprojection:
                        type = SnapType.eProjection;
                        break;
                    case R.id.btn_snap_perpendicular:
                        type = SnapType.ePerpendicular;
                        break;
                    case R.id.btn_snap_tangent:
                        type = SnapType.eTangent;
                        break;
                    case R.id.btn_snap_circlecenterpt:
                        type = SnapType.eCircleCenter;
                        break;
                    case R.id.btn_snap_intersection:
                        type = SnapType.eIntersection;
                        break;
                    case R.id.btn_snap_nearest:
                        type = SnapType.eNearest;
                        break;
                    case R.id.btn_snap_midpt:
                        type = SnapType.eMidPoint;
                        break;
                    case R.id.btn_snap_endpoints:
                        type = SnapType.eEndPoint;
                        break;
                    case R.id.btn_snap_point:
                        type = SnapType.ePoint;
                        break;
                }
                //requires active cad view
                DrawPanelViewCAD drawPanel = (DrawPanelViewCAD) (this.drawPanel);
                if (drawPanel != null) {
                    drawPanel.toggleSnap(type);
                }
                refreshButtons();

                return;
            }

            default:
                super.onClick(view);
                return;
        }

        // altitude views are handled by the point info fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.panel_point_info);
        if (fragment instanceof FragmentPanelInfoPointCAD) {
            ((FragmentPanelInfoPointCAD) fragment).onClick(view);
        }
    }

    @OnClick
    protected void onClickBubbleHelp() {
        bubbleHelper.dismissHint();
        View whom = findViewById(R.id.btn_bubble_help);
        HintOverlayHelper helper = bubbleHelper;
        if (!helper.active) {
            helper.active = true;
            if (helper.animation == null) {
                helper.animation = AnimationUtils.loadAnimation(helper.getActivity(), R.anim.flash);
            }
            whom.startAnimation(helper.animation);
        } else {
            helper.active = false;
            whom.clearAnimation();
            whom.setAlpha(1.0F);
            helper.animation.cancel();
            helper.animation.reset();
        }
    }

    @OnClick
    protected void onClickCogo() {
        if (bubbleHelper.showHintForView(R.id.btn_cogo)) {
            return;
        }
        View view = findViewById(R.id.panel_cogo);
        if (view.getVisibility() != View.VISIBLE) {
            showPanel(view);
        } else {
            hideAllPanels(false);
        }
    }

    @OnClick
    public void onClickCompass() {
        if (bubbleHelper.showHintForView(R.id.simplecompass)) {
            return;
        }
        startActivity(new Intent(ActivityNewCAD.this, CompassActivity.class));
    }

    @OnClick
    protected void onClickCrossFollowMap() {
        if (bubbleHelper.showHintForView(R.id.btnCrossFollowMap)) {
            return;
        }
        final DrawPanelViewCAD panel = (DrawPanelViewCAD) drawPanel;
        if (panel != null) {
            panel.followPointer = !panel.followPointer;
            panel.getActivity().refreshButtons();
        }
    }

    @OnClick
    protected void onClickDraw() {
        if (bubbleHelper.showHintForView(R.id.btn_draw)) {
            return;
        }
        View view = findViewById(R.id.panel_draw);
        if (view.getVisibility() != View.VISIBLE) {
            showPanel(view);
        } else {
            hideAllPanels(false);
        }
    }

    @OnClick
    protected void onClickEndEntity() {
        if (bubbleHelper.showHintForView(R.id.btn_end_entacq)) {
            return;
        }

        OpenEntityStore.OpenState oes = getActiveProjectDataSource().getScale();
        Entity ent = null;
        boolean paused = false;
        if (null != oes) {
            ent = oes.entity.get();
            paused = oes.paused;
        }

        if (ent == null) {
            return;
        }

        int vertexCount = ent.getVertexCount();
        int segmentCount = ent.getSegmentCount();
        ent.computeVertexCount();

        if ((vertexCount > 0) && (vertexCount < segmentCount)) {// open entity with fewer vertices than required
            // A paused, incomplete entity gets a three-choice dialog. A running one goes through
            // confirmDiscardEntity.
            if (paused) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_prompt);
                builder.setMessage(R.string.dialog_message_askcontinuepausedopenentity);
                builder.setPositiveButton(R.string.button_ok, new ResetDialogListener(ActivityNewCAD.this));
                builder.setNegativeButton(R.string.button_no, new PointActionDialogListener(ActivityNewCAD.this, ent));
                builder.setNeutralButton(R.string.dialog_message_btn_cancel, new DismissDialogListener(ActivityNewCAD.this));
                builder.setCancelable(false);
                builder.show();
            } else {
                confirmDiscardEntity(ent);
            }
        } else {
            // A complete entity clears the session's open entity, stops acquisition on the view
            // and resets the cogo state.
            final DrawPanelViewCAD panel = (DrawPanelViewCAD) drawPanel;
            if (panel != null) {
                getActiveProjectDataSource().getSession().clearEntity();
                panel.acquiring = false;
                panel.resetCogo();
            }
        }
    }

    @OnClick
    protected void onClickPointInfo() {
        if (bubbleHelper.showHintForView(R.id.btnPointInfo)) {
            return;
        }
        pointInfoEnabled = !pointInfoEnabled;
        refreshButtons();

        final DrawPanelViewCAD panel = (DrawPanelViewCAD) drawPanel;
        if (panel != null) {
            showSnapInfo(pointInfoEnabled ? panel.currentSnap : null);
        }
    }

    @OnClick
    protected void onClickPointList() {
        if (bubbleHelper.showHintForView(R.id.btn_pointlist)) {
            return;
        }

        // In alt mode the controller is registered in GlobalObjRefsMgr and its id is passed as an
        // extra; any failure is logged with that id. Both paths use request 10000, so
        // onActivityResult handles either result.
        if (AppHelper.isModeAlt()) {
            PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
            BaseSurveyController controller = MainController.getInstance();
            String cacheId = GlobalObjRefsMgr.getInstance().addWithUuid(controller);
            try {
                Intent intent = new Intent(ActivityNewCAD.this, NewPointListActivity.class);
                intent.putExtra("GlobalObjRefOfActivePrj", cacheId);
                intent.putExtra("PointLibraryFlag", mode.getCode());
                intent.putExtra("HideSelFromCAD", true);
                intent.putExtra("ExtraParam", "");

                startActivityForResult(intent, 10000);
            } catch (Exception e) {
                ExceptionLogger.logError(e, cacheId);
            }
        } else {
            WorkModeManager.getInstance().startPointLibrary(ActivityNewCAD.this, 10000, "", "", true);
        }
    }

    @OnClick
    protected void onClickSettings() {
        if (bubbleHelper.showHintForView(R.id.btn_settings)) {
            return;
        }
        startActivity(new Intent(ActivityNewCAD.this, ActivitySettings.class));
    }

    @OnClick
    protected void onClickShowSnapsPoints() {
        if (bubbleHelper.showHintForView(R.id.btnShowSnaps)) {
            return;
        }
        final DrawPanelViewCAD panel = (DrawPanelViewCAD) drawPanel;
        if (panel != null) {
            panel.iconMode = panel.iconMode.next();
            panel.getActivity().refreshButtons();
        }
    }

    @OnClick
    protected void onClickShowSymbols() {
        if (bubbleHelper.showHintForView(R.id.btnShowSymbols)) {
            return;
        }
        // Index 1 switches to mode 3 and index 2 to mode 2; any other index leaves the mode
        // unchanged.
        int pos = AntennaCodes.toIndex(SymbolListManager.getSurveyMode());
        switch (pos) {
            case 1:
                SymbolListManager.setMode(3);
                break;
            case 2:
                SymbolListManager.setMode(2);
                break;
        }
        refreshButtons();
    }

    @OnClick
    protected void onClickSnap() {
        if (bubbleHelper.showHintForView(R.id.btn_snap)) {
            return;
        }
        View view = findViewById(R.id.panel_snap);
        if (view.getVisibility() != View.VISIBLE) {
            showPanel(view);
        } else {
            hideAllPanels(false);
        }
    }

    @OnClick
    public void onClickZoomAll() {
        if (bubbleHelper.showHintForView(R.id.btnZoomAll)) {
            return;
        }
        // The panel is cast to the CAD type but only base-class zoom methods are called. The same
        // pattern repeats in the three zoom handlers below.
        DrawPanelViewBase view = (DrawPanelViewCAD) drawPanel;
        if (null != view) {
            view.zoomAll();
        }
    }

    @OnClick
    public void onClickZoomAuto() {
        if (bubbleHelper.showHintForView(R.id.btnZoomAuto)) {
            return;
        }
        DrawPanelViewBase view = (DrawPanelViewCAD) drawPanel;
        if (null != view) {
            view.zoomAuto();
        }
    }

    @OnClick
    public void onClickZoomIn() {
        if (bubbleHelper.showHintForView(R.id.btnZoomIn)) {
            return;
        }
        DrawPanelViewBase view = (DrawPanelViewCAD) drawPanel;
        if (null != view) {
            view.zoomIn();
        }
    }

    @OnClick
    public void onClickZoomOut() {
        if (bubbleHelper.showHintForView(R.id.btnZoomOut)) {
            return;
        }
        DrawPanelViewBase view = (DrawPanelViewCAD) drawPanel;
        if (null != view) {
            view.zoomOut();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base setup sees null. bubbleHelper is created only
        // after it, so any code reached earlier must tolerate a null helper, as updateInfoBubble
        // does.
        defaultPrefix = null;
        super.onCreate(savedInstanceState);

        bubbleHelper = new HintOverlayHelper(this, R.array.ActivityNewCAD, R.string.bubble_minicad_tutorial);
        drawPanel.setDisplayMode(drawMode);
    }

    @Override
    protected void onDestroy() {
        // 0 is read as nothing saved, so the mode is left as it is.
        if (0 != savedSymbolMode) {
            SymbolListManager.setMode(savedSymbolMode);
        }

        super.onDestroy();
    }

    @OnLongClick
    protected void onLongClickBubbleHelp() {
        bubbleHelper.dismissHint();
        startTutorial();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pointUpdateThread != null) {
            pointUpdateThread.finishSearch();
            pointUpdateThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadSettings();
        startUpdateThreadIfNeeded();
    }


    @Override
    public boolean canHandleButton(int btnId) {
        return !bubbleHelper.showHintForView(btnId);
    }


    @Override
    public void onPostSetup() {
        super.onPostSetup();

        DrawPanelViewCAD _panel = (DrawPanelViewCAD) drawPanel;
        if ((_panel != null) && (sharedCache != null)) {
            MapMode _modeMap = sharedCache.getEnum("{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", MapMode.mmOff, MapMode.class);
            _panel.darkTheme = (_modeMap == MapMode.mmSatellite);
        }
    }

    @Override
    public boolean tryDismiss() {
        onClickBubbleHelp();
        return true;
    }

    @Override
    public void onAcqBarAction2(BaseAcqBarSurveyFragment.SurveyAcqBarAction _Action, Bundle contextData) {
    }

}
