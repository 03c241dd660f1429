/*
 * Drives a three-point geo-referencing wizard page. The user taps a two-vertex drawing entity in
 * the draw panel, and refresh picks the end nearest the tap. Each wizard state then pairs that CAD
 * point with the GNSS fix current at capture time. setState records the new WizardStep, mirrors it
 * into the draw panel and posts its code to PickPointHandler. That handler updates icons and
 * labels on the main thread or opens a dialog whose cancel listener fills position, heading or
 * scale and advances the host. The three points are filled in that order, and consumeBack in the
 * geo-reference state passes all three to the host's validate.
 */
package com.bratania.project.cubesp.sfs;

import com.bratania.project.cubesp.sfs.WizardStepBuilder.WizardStep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.AppHelper;
import app.coord.PooledBlhCoord;
import app.files.Point2D;
import app.dxf.shapes.ResultCache;
import app.map.overlay.MapChangeListener;
import app.map.overlay.MapChangeType;
import app.map.overlay.ScreenMapConverter;
import app.survey.buttons.PanelProvider;
import app.survey.buttons.PanelZoomListener;
import app.survey2.LogHelper;
import cad.model.Entity;
import cad.model.EntityCursor;
import com.bratania.base.LongOpDialog;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.PanelStatusCallback;
import gnss.solution.SolutionManager;
import project.store.PointRecord;
import text.StringFormat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.cube.v5.R;
import com.bratania.survey.DrawPanelViewBase;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * Fragment for picking the three reference points used to geo-reference the drawing.
 */
public class CubeSP_SFS_PickPointTrans extends BaseSfsFragment implements PanelProvider, PanelStatusCallback {

    @BindView(R.id.sfs_3p_iv_cadpoint1)
    ImageView ivPoint1;
    @BindView(R.id.sfs_3p_iv_cadpoint2)
    ImageView ivPoint2;
    @BindView(R.id.sfs_3p_iv_cadpoint3)
    ImageView ivPoint3;

    @BindView(R.id.tvselitemname2)
    TextView tvSelItemName;
    @BindView(R.id.sfs_3p_tv_cadpoint1)
    TextView tvSelCadPointName1;
    @BindView(R.id.sfs_3p_tv_gpspoint1)
    TextView tvSurveyedGpsPointName1;
    @BindView(R.id.sfs_3p_tv_cadpoint2)
    TextView tvSelCadPointName2;
    @BindView(R.id.sfs_3p_tv_gpspoint2)
    TextView tvSurveyedGpsPointName2;
    @BindView(R.id.sfs_3p_tv_cadpoint3)
    TextView tvSelCadPointName3;
    @BindView(R.id.sfs_3p_tv_gpspoint3)
    TextView tvSurveyedGpsPointName3;

    // Draw panel
    CubeSP_SFS_DrawPanelView drawPanel;

    /**
     * Reused holder for the most recently picked drawing point; refresh overwrites its coordinates
     * and the handler's dialog listeners copy them into position, heading or scale.
     */
    protected SurveyPoint pickPoint = new SurveyPoint();
    /**
     * Label of the picked end, the entity name plus (A) or (B); empty means nothing has been
     * picked in the current step, which consumeBack checks and the handler's reset cases restore.
     */
    private String pointName = "";

    /**
     * Receives the messages posted by setState; the weak reference inside lets the fragment be
     * collected while messages are still queued.
     */
    private final Handler handler = new PickPointHandler(new WeakReference<>(this));

    /**
     * The three reference points, filled in this order by the handler's dialog listeners; each
     * keeps the CAD coordinates of the picked point and, in its accuracy E/N/U fields, the GNSS
     * latitude, longitude and altitude read when it was captured.
     */
    SurveyPoint position = new SurveyPoint();
    SurveyPoint heading = new SurveyPoint();
    SurveyPoint scale = new SurveyPoint();

    // handler for events from current position to update the display
    @Override
    protected void onUpdate() {
        synchronized (pointName) {
            // Live position is shown only in the three survey states; in other states the label
            // keeps whatever refresh or the handler last wrote.
            if (state == WizardStep.FR_PREPARE_3POINTS_PICK_TRANSPT_SURVEY
                    || state == WizardStep.FR_PREPARE_3POINTS_PICK_ROTPT_SURVEY
                    || state == WizardStep.FR_PREPARE_3POINTS_PICK_SCALEPT_SURVEY) {
                PooledBlhCoord pos = SolutionManager.getInstance().getPositionLocked(null);

                // Locale.ENGLISH keeps a dot as decimal separator; for example latitude 48.12345
                // and longitude 11.5 print as " lat 48.123 lon 11.500 ".
                String strpos = StringFormat.formatWithLocale(Locale.ENGLISH, " lat %3.3f lon %3.3f ", pos.getLatitude(),
                        pos.getLongitude());
                tvSelItemName.setText(pointName + strpos);
            }
        }
    }

    // picks the end point of the selected two-vertex entity that lies closest to the selection origin
    @Override
    public void refresh() {
        // if we have at least one selected item
        if (ResultCache.getInstance().size() > 0) {
            Object selitem = ResultCache.getInstance().resolveSelected();
            if (selitem instanceof Entity) {
                Entity dxfitem = (Entity) selitem;
                Point2D origin;
                boolean calculate = false;
                origin = ResultCache.getInstance().getOrigin();
                // Only entities with exactly two vertices are handled; any other selection leaves
                // pickPoint, pointName and the display unchanged.
                if (dxfitem.getVertexCount() != 2)
                    calculate = false;
                else if (origin != null && pickPoint != null) {
                    // The first two positions from the cursor are taken as ends A and B; if fewer
                    // are returned, nothing is picked.
                    EntityCursor cursor = new EntityCursor(dxfitem, true);
                    Point2D ptA = null, ptB = null;
                    if (cursor.hasNext())
                        ptA = cursor.next().getPosition();
                    if (cursor.hasNext())
                        ptB = cursor.next().getPosition();
                    if (ptA != null && ptB != null) {
                        double distA, distB;
                        // Both ends are converted with worldToScreen before measuring, so the
                        // distance to the selection origin is taken in screen coordinates.
                        ScreenMapConverter scene = drawPanel.getScene();
                        Point2D pta = new Point2D(), ptb = new Point2D();
                        scene.worldToScreen(ptA.xCoord, ptA.yCoord, pta);
                        scene.worldToScreen(ptB.xCoord, ptB.yCoord, ptb);
                        // Squared distances keep the same ordering as true distances without a
                        // square root; for example origin (0,0), A at (3,4) and B at (6,8) give 25
                        // and 100, so A is chosen, and on a tie B is chosen.
                        distA = origin.distanceSquaredTo(pta);
                        distB = origin.distanceSquaredTo(ptb);
                        if (distA < distB) {
                            // The world coordinates of the end, not its screen position, are
                            // stored in pickPoint.
                            pickPoint.setEasting(ptA.xCoord);
                            pickPoint.setCoordEastingValue(ptA.yCoord);
                            pointName = dxfitem.getName() + "(A)";
                        } else {
                            pickPoint.setEasting(ptB.xCoord);
                            pickPoint.setCoordEastingValue(ptB.yCoord);
                            pointName = dxfitem.getName() + "(B)";
                        }
                        calculate = true;
                    }
                }

                // After a successful pick the draw panel marks the point, the label shows its name
                // and coordinates, and the host activity is notified.
                if (calculate) {
                    drawPanel.setPickedPoint(pickPoint.copyOfCoordinates());
                    tvSelItemName.setText(pointName + String.format(getString(R.string.cubesp_sfs_2lines_initialpos_format), pickPoint.getCoordEasting(),
                            pickPoint.getCoordNorthing()));
                    // notify host activity
                    notifyMainActivity();
                }
            }
        }
    }

    @Override
    protected void setState(WizardStep newstate) {
        state = newstate;

        // The panel gets the state only if it already exists; onCreateView copies the state into a
        // panel created later.
        if (drawPanel != null)
            drawPanel.state = newstate;

        // The display work is posted to the main-looper handler instead of being done here, so
        // icon and label updates run on the main thread whichever thread calls setState; the
        // handler maps the code back with WizardStep.fromCode.
        Message msg = new Message();
        msg.what = newstate.getCode();
        handler.sendMessage(msg);
    }

    @Override
    public boolean consumeBack(boolean manualBackList) {
        boolean result = false;
        // In the final geo-reference state, altitude and CAD elevation of all three points are set
        // to zero before they are passed to validate.
        if (state == WizardStep.FR_PREPARE_3POINTS_GEOREF) {
            heading.setAccuracyU(0);
            position.setAccuracyU(0);
            scale.setAccuracyU(0);

            heading.setCoordElevation(0.0);
            position.setCoordElevation(0.0);
            scale.setCoordElevation(0.0);


            // Logging is optional; a null logger only skips the log lines and does not change the
            // validation result.
            Logger logger = LogHelper.getLogger(this.getClass());
            if (logger != null) {
                logger.info("------------START GEO-REFERENCING------------------");
                logger.info("position GPS lat={}, lon={}, alt={}", position.getAccuracyE(), position.getAccuracyN(),
                        position.getAccuracyU());
                logger.info("position CAD East={}, North={}, Height={}", position.getCoordEasting(), position.getCoordNorthing(),
                        position.getCoordElevation());

                logger.info("heading GPS lat={}, lon={}, alt={}", heading.getAccuracyE(), heading.getAccuracyN(),
                        heading.getAccuracyU());
                logger.info("heading CAD East={}, North={}, Height={}", heading.getCoordEasting(), heading.getCoordNorthing(),
                        heading.getCoordElevation());

                logger.info("scale GPS lat={}, lon={}, alt={}", scale.getAccuracyE(), scale.getAccuracyN(),
                        scale.getAccuracyU());
                logger.info("scale CAD East={}, North={}, Height={}", scale.getCoordEasting(), scale.getCoordNorthing(),
                        scale.getCoordElevation());
            }
            // The return value is whatever the host's validate reports for the three points.
            result = activityHost.validate(position, heading, scale);
            if (logger != null)
                logger.info("------------END GEO-REFERENCING------------------");
        } else {
            // In every other state the result is true only once a point has been picked in the
            // current step.
            result = !pointName.equals("");
        }
        return result;
    }

    @Override
    public DrawPanelViewBase getDrawPanel2() {
        return drawPanel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseSfsFragment.applyTemporaryCoordinateSystem();

        View result = inflater
                .inflate(R.layout.cubesp_sfs_fragment_pick_point_trans, container, false);

        // Binding fills the annotated view fields through the generated binding class, which fails
        // if any required view is missing from the layout.
        ButterKnife.bind(this, result);

        if (result != null) {
            // get the draw panel instance and set its state for initial rendering
            drawPanel = (CubeSP_SFS_DrawPanelView) result.findViewById(R.id.view3d);
            // The panel starts in the fragment's current state, since setState may have run before
            // the view existed; taps on it select drawing entities and report to this fragment.
            drawPanel.state = state;
            drawPanel.setAction(DrawPanelViewBase.TouchAction.SelectDrawingEntity, this);

            // define listener for zoom buttons
            PanelZoomListener zoomListener = new PanelZoomListener(this);

            // set listener to zoom buttons
            View v = result.findViewById(R.id.btnZoomIn);
            View v1 = result.findViewById(R.id.btnZoomAll);
            View v2 = result.findViewById(R.id.btnZoomOut);
            View vauto = result.findViewById(R.id.btnZoomAuto);
            result.findViewById(R.id.ptselect_panel);
            result.findViewById(R.id.simplecompass);

            if (v != null) v.setOnClickListener(zoomListener);
            if (v1 != null) v1.setOnClickListener(zoomListener);
            if (v2 != null) v2.setOnClickListener(zoomListener);
            if (vauto != null) vauto.setOnClickListener(zoomListener);

            // The sliding drawer, when present, is forced visible.
            v = result.findViewById(R.id.sliding_drawer2);
            if (v != null)
                v.setVisibility(View.VISIBLE);
        }

        if (drawPanel != null) {
            // Scene map changes are forwarded to the panel through drawListener, and zoomAll is
            // applied for the first render.
            if (this.drawPanel.getScene() != null)
                this.drawPanel.getScene().setListener(drawListener);

            drawPanel.zoomAll();
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // hide the unused card view
        setChildVisibility(R.id.card_view5, View.GONE);
    }

    @Override
    public int count(List points) {
        return 1;
    }

    @Override
    public void setStatusListener(PointRecord point) {

    }

    // forwards map changes of the scene to the draw panel
    private MapChangeListener drawListener = new MapChangeListener() {
        // drawPanel is read when the event arrives, and this listener is registered only in
        // onCreateView after drawPanel has been set.
        @Override
        public void onMapChanged(MapChangeType type) {
            drawPanel.onMapChanged(type);
        }

    };

    /**
     * Runs on the main looper and turns each posted WizardStep code into display updates or a
     * capture dialog for the owning fragment.
     */
    private static class PickPointHandler extends Handler {
        private final WeakReference<CubeSP_SFS_PickPointTrans> activityRef;

        PickPointHandler(WeakReference activityRef) {
            super(Looper.getMainLooper());
            this.activityRef = activityRef;
        }

        /**
         * Most recent capture dialog; each dialog-opening case replaces it.
         */
        private LongOpDialog dialog;

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected, the message is dropped.
            CubeSP_SFS_PickPointTrans owner = activityRef.get();
            if (owner == null)
                return;
            // Branches are chosen by the enum ordinal decoded from msg.what, so reordering
            // WizardStep constants changes which branch runs.
            switch (WizardStep.fromCode(msg.what).ordinal()) {
                // Reset: the first icon shows the arrow, the other icons are cleared, and all
                // labels and pointName are emptied, so the first point must be picked again.
                case 13:// init state
                    owner.ivPoint1.setImageResource(R.drawable.sketch_arrow);
                    owner.ivPoint2.setImageResource(0);
                    owner.ivPoint3.setImageResource(0);
                    owner.tvSelItemName.setText("");
                    owner.pointName = "";
                    owner.tvSurveyedGpsPointName1.setText("");
                    owner.tvSelCadPointName1.setText("");

                    owner.tvSurveyedGpsPointName2.setText("");
                    owner.tvSelCadPointName2.setText("");

                    owner.tvSurveyedGpsPointName3.setText("");
                    owner.tvSelCadPointName3.setText("");
                    break;
                case 14:
                    // Opens a non-cancelable dialog with a measurement button; when its cancel
                    // listener runs, the picked CAD point and the current GNSS fix become
                    // position, and the host is set to FR_PREPARE_3POINTS_PICK_ROTPT.
                    dialog = new LongOpDialog(owner.getActivity());
                    dialog.setCancelable(false);

                    dialog.setCancelListener(new LongOpDialog.CancelListener() {
                        @Override
                        public void onCancel2() {
                            // The fix is read when the listener runs, not when the dialog opens,
                            // so it reflects the receiver position at that moment.
                            PooledBlhCoord pos = SolutionManager.getInstance().getPositionLocked(null);
                            owner.position.setPointName(owner.pointName);
                            owner.position.setEasting(owner.pickPoint.getCoordEasting());
                            owner.position.setCoordEastingValue(owner.pickPoint.getCoordNorthing());
                            owner.position.setCoordElevation(0);

                            owner.position.setAccuracyE(pos.getLatitude());
                            owner.position.setAccuracyN(pos.getLongitude());
                            owner.position.setAccuracyU(pos.getAltitude());

                            activityRef.get().activityHost
                                    .setState(WizardStep.FR_PREPARE_3POINTS_PICK_ROTPT);
                        }
                    });
                    dialog.setButton(true, R.string.main_menu_measurement);
                    // get the reference point 1
                    dialog.showDialog(AppHelper.getAppContext().getString(
                            R.string.cubesp_sfs_3point_reachpoint));
                    break;

                case 15:
                    // set second point
                    owner.ivPoint1.setImageResource(R.drawable.x_ok_green);
                    owner.ivPoint2.setImageResource(R.drawable.sketch_arrow);
                    owner.ivPoint3.setImageResource(0);
                    owner.tvSelItemName.setText("");
                    owner.pointName = "";

                    owner.tvSurveyedGpsPointName2.setText("");
                    owner.tvSelCadPointName2.setText("");

                    // set init
                    owner.heading.setEasting(owner.pickPoint.getCoordEasting());
                    owner.heading.setCoordEastingValue(owner.pickPoint.getCoordNorthing());
                    owner.heading.setCoordElevation(0);

                    owner.pointName = "";
                    owner.tvSurveyedGpsPointName3.setText("");
                    owner.tvSelCadPointName3.setText("");

                    break;

                case 16: {
                    // Same capture as for position, stored in heading, after which the host is set
                    // to FR_PREPARE_3POINTS_PICK_SCALEPT.
                    dialog = new LongOpDialog(owner.getActivity());
                    dialog.setCancelable(false);

                    dialog.setCancelListener(new LongOpDialog.CancelListener() {
                        @Override
                        public void onCancel2() {
                            PooledBlhCoord pos = SolutionManager.getInstance().getPositionLocked(null);
                            owner.heading.setPointName(owner.pointName);
                            owner.heading.setAccuracyE(pos.getLatitude());
                            owner.heading.setAccuracyN(pos.getLongitude());
                            owner.heading.setAccuracyU(pos.getAltitude());

                            owner.heading.setEasting(owner.pickPoint.getCoordEasting());
                            owner.heading.setCoordEastingValue(owner.pickPoint.getCoordNorthing());
                            owner.heading.setCoordElevation(0);
                            // next state
                            activityRef.get().activityHost.setState(WizardStep.FR_PREPARE_3POINTS_PICK_SCALEPT);
                        }
                    });
                    dialog.setButton(true, R.string.main_menu_measurement);

                    dialog.showMessageRes(R.string.cubesp_sfs_3point_reachpoint);
                    break;
                }

                case 17: {
                    // Second point done: two green icons, the arrow on the third, and pointName
                    // cleared so consumeBack returns false until a new pick.
                    owner.ivPoint1.setImageResource(R.drawable.x_ok_green);
                    owner.ivPoint2.setImageResource(R.drawable.x_ok_green);
                    owner.ivPoint3.setImageResource(R.drawable.sketch_arrow);
                    owner.tvSelItemName.setText("");
                    owner.pointName = "";
                    // set third point
                    owner.tvSurveyedGpsPointName3.setText("");
                    owner.tvSelCadPointName3.setText("");
                    break;
                }

                case 18: {
                    // Captures scale the same way; all three icons turn green and the host is set
                    // to FR_PREPARE_3POINTS_GEOREF, the state in which consumeBack runs
                    // validation.
                    dialog = new LongOpDialog(owner.getActivity());
                    dialog.setCancelable(false);

                    dialog.setCancelListener(new LongOpDialog.CancelListener() {
                        @Override
                        public void onCancel2() {
                            PooledBlhCoord pos = SolutionManager.getInstance().getPositionLocked(null);
                            owner.scale.setPointName(owner.pointName);
                            owner.scale.setAccuracyE(pos.getLatitude());
                            owner.scale.setAccuracyN(pos.getLongitude());
                            owner.scale.setAccuracyU(pos.getAltitude());

                            owner.scale.setEasting(owner.pickPoint.getCoordEasting());
                            owner.scale.setCoordEastingValue(owner.pickPoint.getCoordNorthing());
                            owner.scale.setCoordElevation(0);

                            owner.ivPoint1.setImageResource(R.drawable.x_ok_green);
                            owner.ivPoint2.setImageResource(R.drawable.x_ok_green);
                            owner.ivPoint3.setImageResource(R.drawable.x_ok_green);
                            // next state
                            activityRef.get().activityHost.setState(WizardStep.FR_PREPARE_3POINTS_GEOREF);
                        }
                    });
                    dialog.setButton(true, R.string.main_menu_measurement);

                    dialog.showMessageRes(R.string.cubesp_sfs_3point_reachpoint);
                    break;
                }
                default:
                    break;
            }

            // clear item selection
            owner.drawPanel.clearHighlight();
        }
    }
}
