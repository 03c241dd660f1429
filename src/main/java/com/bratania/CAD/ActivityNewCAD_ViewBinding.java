/*
 * Binds the CAD drawing screen, building on the base binding. The superclass first binds the
 * title, the selection label and the back button. This constructor then stores ten panel layouts
 * on the target activity and attaches click handlers to nineteen views, each forwarding to a
 * no-argument method on the target. The bubble help button also gets a long-click handler, and
 * every view that gets a listener is kept in a field of this binding.
 */
package com.bratania.CAD;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class ActivityNewCAD_ViewBinding extends ActivityNewCADbase_ViewBinding {
    /**
     * Activity whose panel fields and handler methods are wired here; it is held apart from the
     * private reference in the superclass.
     */
    private ActivityNewCAD target;
    /**
     * Each of these view fields holds the one view that received a listener in the constructor.
     */
    private View viewBack;
    private View viewBubbleHelp;
    private View viewDraw;
    private View viewSnap;
    private View viewCogo;
    private View viewSettings;
    private View viewShowSymbols;
    private View viewShowSnaps;
    private View viewPointInfo;
    private View viewAnchor;
    private View viewCrossFollowMap;
    private View viewAddSurveyPointAlso;
    private View viewPointList;
    private View viewEndEntity;
    private View viewZoomIn;
    private View viewZoomAll;
    private View viewZoomOut;
    private View viewZoomAuto;
    private View viewCompass;

    public ActivityNewCAD_ViewBinding(final ActivityNewCAD target, View source) {
        // The superclass call comes first, so the fields it binds are set before the panels and
        // buttons below are looked up in the same source view.
        super(target, source);
        this.target = target;
        // Each panel lookup throws if the id is missing from the layout or the view there is not a
        // LinearLayout; the quoted field name appears in that error.
        target.m_oPanelDraw = Utils.castView(Utils.findRequiredView(source, R.id.panel_draw, "field 'm_oPanelDraw'"), R.id.panel_draw, "field 'm_oPanelDraw'", LinearLayout.class);
        target.m_oPanelSnap = Utils.castView(Utils.findRequiredView(source, R.id.panel_snap, "field 'm_oPanelSnap'"), R.id.panel_snap, "field 'm_oPanelSnap'", LinearLayout.class);
        target.m_oPanelCogo = Utils.castView(Utils.findRequiredView(source, R.id.panel_cogo, "field 'm_oPanelCogo'"), R.id.panel_cogo, "field 'm_oPanelCogo'", LinearLayout.class);
        target.m_oPanelCogoMeasure = Utils.castView(Utils.findRequiredView(source, R.id.panel_cogo_measure, "field 'm_oPanelCogoMeasure'"), R.id.panel_cogo_measure, "field 'm_oPanelCogoMeasure'", LinearLayout.class);
        target.m_oPanelCogoEditPtsOrEnts = Utils.castView(Utils.findRequiredView(source, R.id.panel_cogo_edit_endpoints_or_entities, "field 'm_oPanelCogoEditPtsOrEnts'"), R.id.panel_cogo_edit_endpoints_or_entities, "field 'm_oPanelCogoEditPtsOrEnts'", LinearLayout.class);
        target.m_oPanelCogoEdit = Utils.castView(Utils.findRequiredView(source, R.id.panel_cogo_edit, "field 'm_oPanelCogoEdit'"), R.id.panel_cogo_edit, "field 'm_oPanelCogoEdit'", LinearLayout.class);
        target.m_oPanelCogoEditAlign = Utils.castView(Utils.findRequiredView(source, R.id.panel_cogo_edit_align, "field 'm_oPanelCogoEditAlign'"), R.id.panel_cogo_edit_align, "field 'm_oPanelCogoEditAlign'", LinearLayout.class);
        target.m_oPanelCogoEditScale = Utils.castView(Utils.findRequiredView(source, R.id.panel_cogo_edit_scale, "field 'm_oPanelCogoEditScale'"), R.id.panel_cogo_edit_scale, "field 'm_oPanelCogoEditScale'", LinearLayout.class);
        target.m_oPanelCogoMultiSel = Utils.castView(Utils.findRequiredView(source, R.id.panel_cogo_multi_selection, "field 'm_oPanelCogoMultiSel'"), R.id.panel_cogo_multi_selection, "field 'm_oPanelCogoMultiSel'", LinearLayout.class);
        // The message panel is the last field binding; everything after it attaches listeners
        // instead of storing fields on the target.
        target.m_oPanelMessage = Utils.castView(Utils.findRequiredView(source, R.id.panel_message, "field 'm_oPanelMessage'"), R.id.panel_message, "field 'm_oPanelMessage'", LinearLayout.class);
        // The superclass also binds this button_back view to btnBack, so the same view is both a
        // field and a click source.
        View view = Utils.findRequiredView(source, R.id.button_back, "method 'onClickBack'");
        this.viewBack = view;
        // Debouncing listeners ignore further clicks until the main thread has finished with the
        // current one, so quick repeated taps do not queue repeated calls.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        // The quoted description names both methods because this one view carries two handlers,
        // and a missing id must report both.
        View view2 = Utils.findRequiredView(source, R.id.btn_bubble_help, "method 'onClickBubbleHelp' and method 'onLongClickBubbleHelp'");
        this.viewBubbleHelp = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBubbleHelp();
            }
        });
        // This is a plain long-click listener with no debouncing. Returning true consumes the long
        // press, so Android does not also deliver a click to onClickBubbleHelp.
        view2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                target.onLongClickBubbleHelp();
                return true;
            }
        });
        // From here each lookup follows the same steps: find the required view, keep it in its
        // field, then attach a debounced listener that ignores the clicked view and calls the
        // target.
        View view3 = Utils.findRequiredView(source, R.id.btn_draw, "method 'onClickDraw'");
        this.viewDraw = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDraw();
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.btn_snap, "method 'onClickSnap'");
        this.viewSnap = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSnap();
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.btn_cogo, "method 'onClickCogo'");
        this.viewCogo = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCogo();
            }
        });
        // No handler reads the View passed to doClick, so the target methods cannot tell which
        // view fired them; each view gets its own listener instead.
        View view6 = Utils.findRequiredView(source, R.id.btn_settings, "method 'onClickSettings'");
        this.viewSettings = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSettings();
            }
        });
        // Ids mix naming styles, for example btnShowSymbols next to btn_snap. Each must match the
        // layout resource exactly, because lookup uses the generated id.
        View view7 = Utils.findRequiredView(source, R.id.btnShowSymbols, "method 'onClickShowSymbols'");
        this.viewShowSymbols = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickShowSymbols();
            }
        });
        View view8 = Utils.findRequiredView(source, R.id.btnShowSnaps, "method 'onClickShowSnapsPoints'");
        this.viewShowSnaps = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickShowSnapsPoints();
            }
        });
        View view9 = Utils.findRequiredView(source, R.id.btnPointInfo, "method 'onClickPointInfo'");
        this.viewPointInfo = view9;
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPointInfo();
            }
        });
        View view10 = Utils.findRequiredView(source, R.id.btnAnchor, "method 'onClickAnchor'");
        this.viewAnchor = view10;
        view10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAnchor();
            }
        });
        View view11 = Utils.findRequiredView(source, R.id.btnCrossFollowMap, "method 'onClickCrossFollowMap'");
        this.viewCrossFollowMap = view11;
        view11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCrossFollowMap();
            }
        });
        View view12 = Utils.findRequiredView(source, R.id.btn_add_survey_point_also, "method 'onClickAddSurveyPointAlso'");
        this.viewAddSurveyPointAlso = view12;
        view12.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAddSurveyPointAlso();
            }
        });
        View view13 = Utils.findRequiredView(source, R.id.btn_pointlist, "method 'onClickPointList'");
        this.viewPointList = view13;
        view13.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPointList();
            }
        });
        View view14 = Utils.findRequiredView(source, R.id.btn_end_entacq, "method 'onClickEndEntity'");
        this.viewEndEntity = view14;
        view14.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickEndEntity();
            }
        });
        // Each of the four zoom controls maps to its own target method. The binding passes no zoom
        // amount, so any step size is left to the target.
        View view15 = Utils.findRequiredView(source, R.id.btnZoomIn, "method 'onClickZoomIn'");
        this.viewZoomIn = view15;
        view15.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickZoomIn();
            }
        });
        View view16 = Utils.findRequiredView(source, R.id.btnZoomAll, "method 'onClickZoomAll'");
        this.viewZoomAll = view16;
        view16.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickZoomAll();
            }
        });
        View view17 = Utils.findRequiredView(source, R.id.btnZoomOut, "method 'onClickZoomOut'");
        this.viewZoomOut = view17;
        view17.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickZoomOut();
            }
        });
        View view18 = Utils.findRequiredView(source, R.id.btnZoomAuto, "method 'onClickZoomAuto'");
        this.viewZoomAuto = view18;
        view18.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickZoomAuto();
            }
        });
        // The compass widget is bound by its view id like the buttons, so a tap on it reaches
        // onClickCompass through the same debounced path.
        View view19 = Utils.findRequiredView(source, R.id.simplecompass, "method 'onClickCompass'");
        this.viewCompass = view19;
        view19.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCompass();
            }
        });
    }
}
