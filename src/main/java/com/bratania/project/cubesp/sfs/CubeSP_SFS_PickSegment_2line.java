/*
 * Runs a wizard that georeferences a CAD drawing from two straight segments. The user picks each
 * two-vertex segment on the drawing panel and records two receiver positions for it; the final
 * step turns those four positions into control points. setState stores the step, copies it into
 * the panel and posts its code to a main-looper handler. The handler rearranges arrows, label
 * targets and panel touch actions, and for survey steps it opens a dialog whose listener stores
 * the locked position and advances the state. refresh and setStatusListener react to panel picks
 * and touches, onUpdate echoes the live position during survey steps, and consumeBack decides
 * whether the current step may be left. On the georeference step it intersects the CAD segments,
 * intersects the measured lines in plane coordinates, and rewrites each measured point along its
 * CAD segment's direction at its scaled measured distance from the vertex.
 */
package com.bratania.project.cubesp.sfs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.dxf.shapes.ResultCache;
import cad.model.Entity;
import cad.model.EntityCursor;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.xyhCoord;
import com.bratania.base.AppCommonFunction;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.PanelStatusCallback;
import app.coord.PooledBlhCoord;
import app.files.GeoMath;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import gnss.solution.SolutionManager;
import app.survey2.LogHelper;
import app.map.overlay.MapChangeListener;
import app.map.overlay.MapChangeType;
import app.map.overlay.ScreenMapConverter;
import app.survey.buttons.PanelProvider;
import app.survey.buttons.PanelZoomListener;
import project.store.PointRecord;
import text.StringFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * The step moves only through setState. The fields below are written by handler messages, dialog
 * listeners and panel callbacks, and are read by consumeBack, so each step's outputs must exist
 * before consumeBack runs for that step.
 */
public class CubeSP_SFS_PickSegment_2line extends BaseSfsFragment implements PanelProvider, PanelStatusCallback
{
    /**
     * Monitor used only by onUpdate; no other method here synchronizes on it.
     */
    private String lock = "";
    /**
     * Created during field initialization and given only a weak reference to this fragment, so
     * messages still queued cannot keep the fragment reachable.
     */
    private final Handler handler = new PickMessageHandler(new WeakReference<CubeSP_SFS_PickSegment_2line>(this));

    /**
     * Applies each step's UI change on the main looper, so setState may post from any thread. Each
     * message carries a WizardStep code in what.
     */
    private static class PickMessageHandler extends Handler
    {
        /**
         * Replaced by a new dialog in every survey step; the one built in the constructor is only
         * the initial value.
         */
        private LongOpDialog dlg;
        private final WeakReference<CubeSP_SFS_PickSegment_2line> owner;

        PickMessageHandler(WeakReference<CubeSP_SFS_PickSegment_2line> owner)
        {
            super(Looper.getMainLooper());
            this.owner = owner;
            dlg = new LongOpDialog(this.owner.get().getActivity());
        }

        @Override
        public void handleMessage(Message msg)
        {
            DrawPanelViewBase.TouchAction newPointAction = DrawPanelViewBase.TouchAction.NewPointAtPos;
            DrawPanelViewBase.TouchAction pickItemAction = DrawPanelViewBase.TouchAction.SelectDrawingEntity;

            // A queued message can outlive the fragment. When that happens nothing is touched,
            // including the highlight clearing at the end.
            final CubeSP_SFS_PickSegment_2line f = owner.get();
            if (f == null)
            {
                return;
            }

            // fromCode reverses the state.getCode() value that setState placed in msg.what.
            WizardStepBuilder.WizardStep messageSteps = WizardStepBuilder.WizardStep.fromCode(msg.what);
            switch (messageSteps)
            {

                // First step: both segment names and all four position labels are cleared, and the
                // panel goes to entity selection, so the next pick reaches refresh as segment 1.
                case FR_PREPARE_2LINE_PICK_SEGMENT1:

                    // SEG1 Arrows
                    f.ivPoint1.setImageResource(R.drawable.sketch_arrow);
                    f.ivPoint2.setImageResource(0);

                    // Set dt panel pick object action
                    f.drawPanel.setAction(pickItemAction, f);
                    f.tvSegmentName1.setText("");
                    f.tvSegmentName2.setText("");

                    // TextViews
                    f.tvLine1GpsPoint1.setText("");
                    f.tvLine1GpsPoint2.setText("");
                    f.tvLine2GpsPoint1.setText("");
                    f.tvLine2GpsPoint2.setText("");
                    break;

                // Panel touches now arrive as positions for setStatusListener. activeTextView
                // picks the label onUpdate fills during the following survey step, which does not
                // set it itself.
                case FR_PREPARE_2LINE_PICK_SEGMENT1_PTA:

                    // SEG1 Arrows
                    f.ivPoint1.setImageResource(R.drawable.sketch_arrow);
                    f.ivPoint2.setImageResource(0);

                    // Set dt panel pick new point action
                    f.drawPanel.setAction(newPointAction, f);

                    // TextViews
                    f.activeTextView = f.tvLine1GpsPoint1;
                    break;

                // The dialog cannot be dismissed by the user. The work is done in its cancel
                // listener: that listener stores the position and advances the step.
                case FR_PREPARE_2LINE_PICK_SEGMENT1_PTA_SURVEY:

                    dlg = new LongOpDialog(f.getActivity());
                    dlg.setCancelable(false);

                    dlg.setCancelListener(new LongOpDialog.CancelListener()
                    {
                        @Override
                        public void onCancel2()
                        {
                            // Latitude, longitude and altitude go into the accuracy E, N and U
                            // fields. consumeBack treats a latitude of exactly 0.0 as not yet
                            // measured.
                            PooledBlhCoord pointRec = SolutionManager.getInstance().getPositionLocked(null);
                            f.gpsSeg1PtA.setAccuracyE(pointRec.getLatitude());
                            f.gpsSeg1PtA.setAccuracyN(pointRec.getLongitude());
                            f.gpsSeg1PtA.setAccuracyU(pointRec.getAltitude());

                            // Advancing from inside the listener chains the survey steps: segment
                            // 1 point A, then point B, then the segment 2 pick.
                            f.activityHost.setState(WizardStepBuilder.WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1_PTB_SURVEY);
                        }
                    });
                    dlg.setButton(true, R.string.main_menu_measurement);
                    dlg.showMessageRes(R.string.cubesp_sfs_3point_reachpoint);

                    break;

                // Only the arrows and target label change; the panel keeps the new-point action
                // set in the PTA step.
                case FR_PREPARE_2LINE_PICK_SEGMENT1_PTB:

                    // SEG1 Arrows
                    f.ivPoint1.setImageResource(R.drawable.sketch_arrow);
                    f.ivPoint2.setImageResource(0);

                    // TextViews
                    f.activeTextView = f.tvLine1GpsPoint2;
                    break;

                // Unlike the PTA survey step, this step sets activeTextView itself, so onUpdate
                // writes into the point B label.
                case FR_PREPARE_2LINE_PICK_SEGMENT1_PTB_SURVEY:

                    // TextViews
                    f.activeTextView = f.tvLine1GpsPoint2;

                    dlg = new LongOpDialog(f.getActivity());
                    dlg.setCancelable(false);
                    dlg.setCancelListener(new LongOpDialog.CancelListener()
                    {
                        @Override
                        public void onCancel2()
                        {
                            PooledBlhCoord pointRec = SolutionManager.getInstance().getPositionLocked(null);
                            f.gpsSeg1PtB.setAccuracyE(pointRec.getLatitude());
                            f.gpsSeg1PtB.setAccuracyN(pointRec.getLongitude());
                            f.gpsSeg1PtB.setAccuracyU(pointRec.getAltitude());

                            // After the second position of segment 1, the wizard moves to the
                            // segment 2 pick, which clears only segment 2's labels.
                            f.activityHost.setState(WizardStepBuilder.WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2);
                        }
                    });
                    dlg.setButton(true, R.string.main_menu_measurement);
                    dlg.showMessageRes(R.string.cubesp_sfs_2line_reachheading);

                    break;

                // Only segment 2's name and labels are reset, so segment 1's values stay visible
                // while the second segment is picked.
                case FR_PREPARE_2LINE_PICK_SEGMENT2:

                    // SEG2 Arrows
                    f.ivPoint1.setImageResource(0);
                    f.ivPoint2.setImageResource(R.drawable.sketch_arrow);

                    // Set dt panel pick object action
                    f.drawPanel.setAction(pickItemAction, f);
                    f.tvSegmentName2.setText("");

                    // TextViews
                    f.tvLine2GpsPoint1.setText("");
                    f.tvLine2GpsPoint2.setText("");
                    break;

                case FR_PREPARE_2LINE_PICK_SEGMENT2_PTA:

                    // SEG2 Arrows
                    f.ivPoint1.setImageResource(0);
                    f.ivPoint2.setImageResource(R.drawable.sketch_arrow);

                    // Set dt panel pick new point segment action
                    f.drawPanel.setAction(newPointAction, f);

                    // TextViews
                    f.activeTextView = f.tvLine2GpsPoint1;
                    break;

                // Mirrors the segment 1 PTA survey step and leaves activeTextView as the PTA step
                // set it.
                case FR_PREPARE_2LINE_PICK_SEGMENT2_PTA_SURVEY:

                    dlg = new LongOpDialog(f.getActivity());
                    dlg.setCancelable(false);
                    dlg.setCancelListener(new LongOpDialog.CancelListener()
                    {
                        @Override
                        public void onCancel2()
                        {
                            PooledBlhCoord pointRec = SolutionManager.getInstance().getPositionLocked(null);
                            f.gpsSeg2PtA.setAccuracyE(pointRec.getLatitude());
                            f.gpsSeg2PtA.setAccuracyN(pointRec.getLongitude());
                            f.gpsSeg2PtA.setAccuracyU(pointRec.getAltitude());

                            f.activityHost.setState(WizardStepBuilder.WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2_PTB_SURVEY);
                        }
                    });
                    dlg.setButton(true, R.string.main_menu_measurement);
                    dlg.showMessageRes(R.string.cubesp_sfs_3point_reachpoint);

                    break;

                case FR_PREPARE_2LINE_PICK_SEGMENT2_PTB:

                    // SEG2 Arrows
                    f.ivPoint1.setImageResource(0);
                    f.ivPoint2.setImageResource(R.drawable.sketch_arrow);

                    // TextViews
                    f.activeTextView = f.tvLine2GpsPoint2;
                    break;

                // Last survey step; its listener also marks both arrows done before moving to the
                // georeference step.
                case FR_PREPARE_2LINE_PICK_SEGMENT2_PTB_SURVEY:

                    // TextViews
                    f.activeTextView = f.tvLine2GpsPoint2;

                    dlg = new LongOpDialog(f.getActivity());
                    dlg.setCancelable(false);
                    dlg.setCancelListener(new LongOpDialog.CancelListener()
                    {
                        @Override
                        public void onCancel2()
                        {
                            PooledBlhCoord pointRec = SolutionManager.getInstance().getPositionLocked(null);
                            f.gpsSeg2PtB.setAccuracyE(pointRec.getLatitude());
                            f.gpsSeg2PtB.setAccuracyN(pointRec.getLongitude());
                            f.gpsSeg2PtB.setAccuracyU(pointRec.getAltitude());

                            // Both arrows become check marks once all four positions exist. The
                            // georeference step that follows does its work in consumeBack, not in
                            // a handler case.
                            f.ivPoint1.setImageResource(R.drawable.x_ok_green);
                            f.ivPoint2.setImageResource(R.drawable.x_ok_green);
                            f.activityHost.setState(WizardStepBuilder.WizardStep.FR_PREPARE_2LINE_GEOREF);
                        }
                    });
                    dlg.setButton(true, R.string.main_menu_measurement);
                    dlg.showDialog(AppHelper.getAppContext().getString(R.string.cubesp_sfs_2line_reachheading));

                    break;

                default:
                    break;
            }

            // Runs for every code, including unknown ones, so a highlight from the previous step
            // never carries into the next.
            f.drawPanel.clearHighlight();
        }
    }

    /**
     * local fragment vars
     */
    TextView activeTextView;

    /**
     * Assigned in onCreateView and null before it, which is why setState checks it before copying
     * the state.
     */
    CubeSP_SFS_DrawPanelView drawPanel;

    /**
     * Both entities are null until picked. segment2 is set back to null when a near-parallel pick
     * is rejected, which keeps consumeBack from leaving the segment 2 step.
     */
    Entity segment1;
    Entity segment2;

    /**
     * These views are bound by ButterKnife.bind in onCreateView and are null until then; the
     * handler writes to them in its messages.
     */
    @BindView(R.id.sfs_2l_iv_cadpoint1)
    ImageView ivPoint1;;
    @BindView(R.id.sfs_2l_iv_cadpoint2)
    ImageView ivPoint2;;
    @BindView(R.id.sfs_2l_tv_line1gpspoint1)
    TextView tvLine1GpsPoint1;;
    @BindView(R.id.sfs_2l_tv_line1gpspoint2)
    TextView tvLine1GpsPoint2;;
    @BindView(R.id.sfs_2l_tv_line2gpspoint1)
    TextView tvLine2GpsPoint1;;
    @BindView(R.id.sfs_2l_tv_line2gpspoint2)
    TextView tvLine2GpsPoint2;;
    @BindView(R.id.sfs_2l_tv_segment1)
    TextView tvSegmentName1;;

    @BindView(R.id.sfs_2l_tv_segment2)
    TextView tvSegmentName2;;

    @BindView(R.id.tvselitemname2)
    TextView tvSelItemName;;

    @BindView(R.id.ll_line1_sub1)
    View llLine1_sub1;;
    @BindView(R.id.ll_line1_sub2)
    View llLine1_sub2;;
    @BindView(R.id.ll_line1_sub3)
    View llLine1_sub3;;

    @BindView(R.id.ll_line2_sub1)
    View llLine2_sub1;;
    @BindView(R.id.ll_line2_sub2)
    View llLine2_sub2;;
    @BindView(R.id.ll_line2_sub3)
    View llLine2_sub3;;

    /**
     * CAD endpoints filled in place by loadSegmentPoints. A is the entity's first vertex and B its
     * second. calculateGeoRefControlPoints takes its directions from the CAD vertex toward each of
     * them.
     */
    Point3D seg1PtA = new Point3D();
    Point3D seg1PtB = new Point3D();
    Point3D seg2PtA = new Point3D();
    Point3D seg2PtB = new Point3D();

    /**
     * The survey dialogs fill the accuracy E/N/U fields with latitude, longitude and altitude.
     * calculateGeoRefControlPoints later writes their coordinate fields with positions along the
     * CAD segment lines.
     */
    SurveyPoint gpsSeg1PtA = new SurveyPoint();
    SurveyPoint gpsSeg1PtB = new SurveyPoint();
    /**
     * Endpoint nearest the touch in a PTA step, chosen by setStatusListener and shown on the
     * panel.
     */
    SurveyPoint initialSeg1 = new SurveyPoint();
    SurveyPoint gpsSeg2PtA = new SurveyPoint();
    SurveyPoint gpsSeg2PtB = new SurveyPoint();
    SurveyPoint initialSeg2 = new SurveyPoint();
    /**
     * Carries the CAD vertex coordinates and the measured vertex latitude and longitude. It is
     * passed to activityHost.validate together with the first and last measured points.
     */
    SurveyPoint controlPoint = new SurveyPoint();
    /**
     * Its CAD coordinates come from calculateCADCross and its latitude and longitude from the
     * measured intersection, so calculateCADCross must run first.
     */
    SurveyPoint crossVertex = new SurveyPoint();

    /**
     * Shows the current locked receiver position only in the four survey steps and ignores every
     * other step.
     */
    @Override
    protected void onUpdate()
    {
        synchronized (lock)
        {
            WizardStepBuilder.WizardStep messageSteps = this.state;
            switch (messageSteps)
            {

                case FR_PREPARE_2LINE_PICK_SEGMENT1_PTA_SURVEY:
                case FR_PREPARE_2LINE_PICK_SEGMENT1_PTB_SURVEY:
                case FR_PREPARE_2LINE_PICK_SEGMENT2_PTA_SURVEY:
                case FR_PREPARE_2LINE_PICK_SEGMENT2_PTB_SURVEY:

                    PooledBlhCoord pointRec = SolutionManager.getInstance().getPositionLocked(null);
                    // The English locale keeps the decimal separator a dot. With three decimals, a
                    // latitude of 40.41678 prints as 40.417.
                    String obs = StringFormat.formatWithLocale(Locale.ENGLISH, " lat: %3.3f lon %3.3f", pointRec.getLatitude(), pointRec.getLongitude());

                    tvSelItemName.setText(obs);
                    // activeTextView must already be set by an earlier step; each PTA survey step
                    // relies on the PTA step before it.
                    activeTextView.setText(obs);
                    break;

                default:
                    break;
            }
        }
    }

    // Select segment from panel
    @Override
    public void refresh()
    {
        // Picks are accepted only when the cache holds a result, that result is an entity with
        // exactly two vertices, and the current step is one of the two segment picks. Anything
        // else is ignored without feedback.
        if (ResultCache.getInstance().size() < 1)
        {
            return;
        }
        Object pickedObject = ResultCache.getInstance().resolveSelected();

        if (pickedObject instanceof Entity)
        {
            Entity e = (Entity) pickedObject;

            // Do not Load if Vertex count is not 2
            if (e.getVertexCount() != 2)
            {
                return;
            }

            // Load Entity and Set drawpanel
            switch (state)
            {
                // Segment 1 is applied at once; no angle check exists for it.
                case FR_PREPARE_2LINE_PICK_SEGMENT1:
                    segment1 = e;
                    loadSegmentPoints(e, seg1PtA, seg1PtB);
                    drawPanel.setSegmentPoints(seg1PtA, seg1PtB);
                    synchronized (tvSelItemName)
                    {
                        tvSelItemName.setText(segment1.getDefaultName());
                    }
                    tvSegmentName1.setText(segment1.getDefaultName());
                    notifyMainActivity();
                    break;

                // Segment 2's points are loaded before the check, so they hold the new values
                // whichever answer the user gives.
                case FR_PREPARE_2LINE_PICK_SEGMENT2:
                    segment2 = e;
                    loadSegmentPoints(e, seg2PtA, seg2PtB);

                    // Angle between lines: Compare angle differences
                    Point3D auxPt3d1;
                    Point3D auxPt3d2;

                    // Each segment is ordered to start at the end with the smaller y, so its
                    // direction does not depend on which vertex the drawing stores first. With
                    // equal y, A stays first.
                    if (seg1PtA.yCoord <= seg1PtB.yCoord)
                    {
                        auxPt3d1 = seg1PtA;
                        auxPt3d2 = seg1PtB;
                    }
                    else
                    {
                        auxPt3d1 = seg1PtB;
                        auxPt3d2 = seg1PtA;
                    }

                    // These Line objects serve only the angle comparison; seg1PtA and the other
                    // point fields keep their loaded order.
                    Line line1 = new Line(auxPt3d1, auxPt3d2);

                    if (seg2PtA.yCoord <= seg2PtB.yCoord)
                    {
                        auxPt3d1 = seg2PtA;
                        auxPt3d2 = seg2PtB;
                    }
                    else
                    {
                        auxPt3d1 = seg2PtB;
                        auxPt3d2 = seg2PtA;
                    }

                    Line line2 = new Line(auxPt3d1, auxPt3d2);

                    double angle1 = GeoMath.wrapDegrees(Math.toDegrees(line1.angleNormalized()));
                    double angle2 = GeoMath.wrapDegrees(Math.toDegrees(line2.angleNormalized()));

                    // Example: angle1 of 52 and angle2 of 45 give a difference of 7, so the
                    // warning shows. With 60 and 45 the difference is 15, and segment 2 is applied
                    // directly.
                    if (Math.abs(GeoMath.wrapDegrees(angle1 - angle2)) < 10.0)
                    {
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setIcon(R.drawable.menu_icon_3_pressed)
                                .setMessage("Two segments have similar angle: Do you want Continue?")
                                .setTitle("WARNING")
                                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
                                {
                                    // Accepting applies segment 2 exactly as the branch without a
                                    // warning does.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {

                                        drawPanel.setSegmentPoints(seg2PtA, seg2PtB);
                                        synchronized (tvSelItemName)
                                        {
                                            tvSelItemName.setText(segment2.getDefaultName());
                                        }
                                        tvSegmentName2.setText(segment2.getDefaultName());
                                        notifyMainActivity();
                                    }
                                })
                                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        // Rejecting clears segment 2 and its panel line and
                                        // redraws the panel. consumeBack then keeps the wizard in
                                        // this step until another segment is picked.
                                        segment2 = null;
                                        drawPanel.line2Start = null;
                                        drawPanel.line2End = null;
                                        drawPanel.invalidate();
                                    }
                                })
                                .create();

                        // show returns at once. The choice is applied later in the button
                        // listeners, so refresh returns before segment 2 is confirmed.
                        alertDialog.show();
                    }
                    else
                    {
                        drawPanel.setSegmentPoints(seg2PtA, seg2PtB);
                        synchronized (tvSelItemName)
                        {
                            tvSelItemName.setText(segment2.getDefaultName());
                        }
                        tvSegmentName2.setText(segment2.getDefaultName());
                        notifyMainActivity();
                    }

                    break;

                default:
                    break;
            }
        }

    }
    // Select points from panel: set initial pos
    private boolean pickNearerEndpoint(Entity entity, PointRecord screenPoint, SurveyPoint initialPosition)
    {
        // initialPosition is left untouched, and false is returned, when any argument is null or
        // the entity yields fewer than two vertices.
        if ((entity == null) ||
                (screenPoint == null) ||
                (initialPosition == null))
        {
            return false;
        }

        ScreenMapConverter scene = drawPanel.getScene();

        // Get two end-point of entity
        EntityCursor cursor = new EntityCursor(entity, true);

        // Convert point to screen coord
        Point point = drawPanel.getScene().toScreenPoint(screenPoint.easting, screenPoint.northing);
        // The touched world point is turned into pixels, so the comparison happens on screen.
        Point2D screenPos = new Point2D(point.x, point.y);

        // Only the first two vertices are compared, the same two that loadSegmentPoints loads.
        Point2D endPoint1 = (cursor.hasNext() ? cursor.next().getPositionCopy() : null);
        Point2D endPoint2 = (cursor.hasNext() ? cursor.next().getPositionCopy() : null);
        if ((endPoint1 == null) ||
                (endPoint2 == null))
        {
            return false;
        }

        Point2D startPt = new Point2D();
        Point2D endPt = new Point2D();
        // The endpoints are also converted to screen space, so the choice follows what the user
        // sees at the current zoom.
        scene.worldToScreen(endPoint1.xCoord, endPoint1.yCoord, startPt);
        scene.worldToScreen(endPoint2.xCoord, endPoint2.yCoord, endPt);

        // Compute distances on screen
        double d1 = screenPos.distanceSquaredTo(startPt);
        // Squared distances keep the same order as real ones without a square root. Example: a
        // touch at (100,100) with endpoints at (90,100) and (300,50) gives 100 and 42500, so
        // endpoint 1 wins.
        double d2 = screenPos.distanceSquaredTo(endPt);

        // The nearer point select as initial pos
        if (d1 < d2)
        {
            // A tie goes to the second endpoint. x goes to setEasting and y to
            // setCoordEastingValue, the pairing used throughout this class.
            initialPosition.setEasting(endPoint1.xCoord);
            initialPosition.setCoordEastingValue(endPoint1.yCoord);
        }
        else
        {
            initialPosition.setEasting(endPoint2.xCoord);
            initialPosition.setCoordEastingValue(endPoint2.yCoord);
        }

        return true;
    }

    /**
     * The caller's points are filled in place: the first vertex goes into startPoint and the
     * second into endPoint. Further vertices are not read. With fewer than two vertices, both
     * points keep their previous values.
     */
    private void loadSegmentPoints(Entity entity, Point3D startPoint, Point3D endPoint)
    {
        if (entity.getVertexCount() < 2)
        {
            return;
        }

        int i = 0;
        // The i <= 1 bound stops after two next() calls; each pass calls next() once, because only
        // one of the two branches matches.
        for (EntityCursor cursor = new EntityCursor(entity, true); i <= 1 && cursor.hasNext(); i++)
        {
            if (i == 0)
            {
                startPoint.set(cursor.next().positionOrCopy(true));
            }
            if (i == 1)
            {
                endPoint.set(cursor.next().positionOrCopy(true));
            }
        }
    }

    // Set step state command
    @Override
    protected void setState(WizardStepBuilder.WizardStep state)
    {
        // The step is stored before the message is posted, so consumeBack, refresh and onUpdate
        // see the new step before the handler has updated the UI.
        this.state = state;

        // Set dt panel state
        if ((null != handler) && (null != this.drawPanel))
        {
            // The panel keeps its own copy of the step. Before onCreateView, drawPanel is null and
            // the copy is skipped; onCreateView copies the state then. handler can only be null if
            // this runs from the superclass constructor, before field initializers.
            this.drawPanel.state = state;
        }

        // Postpone message event
        if (null != handler)
        {
            // sendMessage always queues, even on the main thread. A call from inside a dialog
            // listener therefore returns before the next step's UI is built.
            Message msg = new Message();
            msg.what = state.getCode();
            handler.sendMessage(msg);
        }
    }

    @Override
    public int count(List items)
    {
        // Reports one item for every argument, including null or an empty list.
        return 1;
    }

    // Condition for next
    @Override
    public boolean consumeBack(boolean sideBar)
    {
        // Steps without a case return true: the plain PTA and PTB steps and the last survey step.
        boolean ok = true;

        switch (state)
        {
            case FR_PREPARE_2LINE_PICK_SEGMENT1:
                ok = segment1 != null;
                break;

            // Survey steps require a stored latitude; exactly 0.0 counts as missing.
            case FR_PREPARE_2LINE_PICK_SEGMENT1_PTA_SURVEY:
                ok = gpsSeg1PtA.getAccuracyE() != 0.0;
                break;

            case FR_PREPARE_2LINE_PICK_SEGMENT1_PTB_SURVEY:
                ok = gpsSeg1PtB.getAccuracyE() != 0.0;
                break;

            case FR_PREPARE_2LINE_PICK_SEGMENT2:
                ok = segment2 != null;
                break;

            case FR_PREPARE_2LINE_PICK_SEGMENT2_PTA_SURVEY:
                ok = gpsSeg2PtA.getAccuracyE() != 0.0;
                break;

            case FR_PREPARE_2LINE_GEOREF:
            {
                Logger logger = LogHelper.getLogger(getClass());
                if (null != logger)
                {
                    logger.info("=========<<START GEO REF PREPARATION (two lines method)>>==============");
                }

                // The first measured point's longitude becomes the projection's central meridian
                // before any conversion. It stays set even if the calculation below fails.
                CoordinateSystem_ProjectParameter coordprj = CoordinateSystemManager.getInstance().getProjectParameter();
                coordprj.setDCentralMeridian(gpsSeg1PtA.getAccuracyN());
                CoordinateSystemManager.getInstance().setProjectParameter(coordprj);

                // Only the last point measured is checked here; without it nothing is calculated
                // and the step cannot be left.
                if (gpsSeg2PtB.getAccuracyE() != 0.0)
                {
                    ok = calculateCADCross();
                }
                else
                {
                    ok = false;
                }

                // Each stage runs only after the previous one succeeded: the CAD cross first,
                // because it fills crossVertex's CAD coordinates, then the control points, then
                // the host's validation.
                if (ok)
                {
                    ok = calculateGeoRefControlPoints();
                }

                if (ok)
                {
                    ok = activityHost.validate(gpsSeg1PtA, gpsSeg2PtB, controlPoint);
                }
            }
            break;

            default:
                break;
        }

        return ok;
    }

    // Intersection of the two picked CAD segments, stored as the cross vertex
    private boolean calculateCADCross()
    {
        // crossVertex is left untouched, and false is returned, when either segment is missing or
        // Line.intersect reports no intersection.
        Logger logger = LogHelper.getLogger(getClass());
        if (null != logger)
        {
            logger.info("--START calculateCADcross--");
        }

        boolean ok = (segment1 != null) && (segment2 != null);

        Point2D cross = new Point2D();
        if (ok)
        {
            // Uses the endpoints in their loaded order, not the y-ordered pairs refresh built for
            // the angle check.
            ok = Line.intersect(seg1PtA, seg1PtB, seg2PtA, seg2PtB, cross);
        }

        if (ok)
        {
            if (null != logger)
            {
                logger.info("pta_seg1: " + seg1PtA.toString());
                logger.info("ptb_seg1: " + seg1PtB.toString());
                logger.info("pta_seg2: " + seg2PtA.toString());
                logger.info("ptb_seg2: " + seg2PtB.toString());
                logger.info("cross calculated: " + cross.toString());
            }
            crossVertex.setEasting(cross.xCoord);
            crossVertex.setCoordEastingValue(cross.yCoord);
        }

        if (null != logger)
        {
            logger.info("--END calculateCADcross--");
        }

        return ok;
    }

    // Projects the measured points onto the CAD vertex to build the georeference control points
    private boolean calculateGeoRefControlPoints()
    {
        // Converts the four measured positions to plane coordinates, intersects the measured
        // lines, converts the vertex back to latitude and longitude, then rebuilds each measured
        // point from a CAD direction and a scaled measured distance. The first failed intersection
        // returns false before crossVertex or any measured point is changed.
        Logger logger = LogHelper.getLogger(getClass());
        if (null != logger)
        {
            logger.info("---STARTING calculateGeoRefControlPoints---");
        }

        // Single-element arrays act as output parameters for CalJiaohui.
        double[] crossX = new double[1];
        double[] crossY = new double[1];
        Point2D vertex = new Point2D();

        if (null != logger)
        {
            logger.info("SEG1_PTA [{}]-[{}]-[{}]: ", gpsSeg1PtA.getAccuracyE(), gpsSeg1PtA.getAccuracyN(), gpsSeg1PtA.getAccuracyU());
            logger.info("SEG1_PTB [{}]-[{}]-[{}]: ", gpsSeg1PtB.getAccuracyE(), gpsSeg1PtB.getAccuracyN(), gpsSeg1PtB.getAccuracyU());
            logger.info("SEG2_PTA [{}]-[{}]-[{}]: ", gpsSeg2PtA.getAccuracyE(), gpsSeg2PtA.getAccuracyN(), gpsSeg2PtA.getAccuracyU());
            logger.info("SEG2_PTB [{}]-[{}]-[{}]: ", gpsSeg2PtB.getAccuracyE(), gpsSeg2PtB.getAccuracyN(), gpsSeg2PtB.getAccuracyU());
        }

        // The same meridian that consumeBack wrote into the project parameters is also passed
        // explicitly to each conversion.
        double centralMeridian = gpsSeg1PtA.getAccuracyN();
        xyhCoord nezSeg1PtA = CoordinateSystemManager.getInstance().blhToXyh(gpsSeg1PtA.getAccuracyE(), gpsSeg1PtA.getAccuracyN(), gpsSeg1PtA.getAccuracyU(), centralMeridian);
        xyhCoord nezSeg1PtB = CoordinateSystemManager.getInstance().blhToXyh(gpsSeg1PtB.getAccuracyE(), gpsSeg1PtB.getAccuracyN(), gpsSeg1PtB.getAccuracyU(), centralMeridian);
        xyhCoord nezSeg2PtA = CoordinateSystemManager.getInstance().blhToXyh(gpsSeg2PtA.getAccuracyE(), gpsSeg2PtA.getAccuracyN(), gpsSeg2PtA.getAccuracyU(), centralMeridian);
        xyhCoord nezSeg2PtB = CoordinateSystemManager.getInstance().blhToXyh(gpsSeg2PtB.getAccuracyE(), gpsSeg2PtB.getAccuracyN(), gpsSeg2PtB.getAccuracyU(), centralMeridian);

        // Pairs segment 1 A with segment 2 B, and segment 2 A with segment 1 B, the same pairing
        // as the crossCheck intersection below.
        AppCommonFunction.CalJiaohui(nezSeg1PtA.getDx(), nezSeg1PtA.getDy(), nezSeg2PtB.getDx(), nezSeg2PtB.getDy(),
                nezSeg2PtA.getDx(), nezSeg2PtA.getDy(), nezSeg1PtB.getDx(), nezSeg1PtB.getDy(), crossX, crossY);

        // Mean of the four measured heights; for example 100, 102, 101 and 97 give 100. It becomes
        // the z of both vertex points.
        double avgHeight = (nezSeg1PtA.getDh() + nezSeg1PtB.getDh() + nezSeg2PtA.getDh() + nezSeg2PtB.getDh()) / 4.0;

        if (null != logger)
        {
            logger.info("NEZ_SEG1_PTA [{}]-[{}]-[{}]: ", nezSeg1PtA.getDy(), nezSeg1PtA.getDx(), nezSeg1PtA.getDh());
            logger.info("NEZ_SEG1_PTB [{}]-[{}]-[{}]: ", nezSeg1PtB.getDy(), nezSeg1PtB.getDx(), nezSeg1PtB.getDh());
            logger.info("NEZ_SEG2_PTA [{}]-[{}]-[{}]: ", nezSeg2PtA.getDy(), nezSeg2PtA.getDx(), nezSeg2PtA.getDh());
            logger.info("NEZ_SEG2_PTB [{}]-[{}]-[{}]: ", nezSeg2PtB.getDy(), nezSeg2PtB.getDx(), nezSeg2PtB.getDh());
            logger.info("NEZ Cross four points NEZ_SEGx_PTy [x={}][y={}] - AppCommonFunction.CalJiaohui", crossX[0], crossY[0]);
        }

        // If this intersection fails, the whole calculation stops, because its result is the first
        // value of ok.
        Point2D crossCheck = new Point2D();
        // Points are built as (Dy, Dx), so x is the easting and y the northing. The vertex is read
        // back that way when holder.setX(vertex.yCoord) is called.
        boolean ok = Line.intersect(new Point2D(nezSeg1PtA.getDy(), nezSeg1PtA.getDx()),
                new Point2D(nezSeg2PtB.getDy(), nezSeg2PtB.getDx()),
                new Point2D(nezSeg2PtA.getDy(), nezSeg2PtA.getDx()),
                new Point2D(nezSeg1PtB.getDy(), nezSeg1PtB.getDx()), crossCheck);

        if (null != logger)
        {
            logger.info("NEZ Cross four points NEZ_SEGx_PTy [x={}][y={}] - Line2D.Intersect2Lines", crossCheck.yCoord, crossCheck.xCoord);
        }

        if (ok)
        {
            PooledBlhCoord blh = new PooledBlhCoord();
            CoordHolder holder = new CoordHolder();
            holder.setX(crossX[0]);
            holder.setY(crossY[0]);
            CoordinateSystemManager.getInstance().xyToBlh(holder, centralMeridian, blh);
        }

        if (ok)
        {
            // The vertex is where the two measured lines meet, segment 1 A to B against segment 2
            // A to B, with points in (Dy, Dx) order.
            ok = Line.intersect(new Point2D(nezSeg1PtA.getDy(), nezSeg1PtA.getDx()),
                    new Point2D(nezSeg1PtB.getDy(), nezSeg1PtB.getDx()),
                    new Point2D(nezSeg2PtA.getDy(), nezSeg2PtA.getDx()),
                    new Point2D(nezSeg2PtB.getDy(), nezSeg2PtB.getDx()), vertex);
        }

        if (null != logger)
        {
            logger.info(" NEZ Cross Vertex Point [x={}][y={}]", vertex.xCoord, vertex.yCoord);
        }

        if (ok)
        {
            PooledBlhCoord blh = new PooledBlhCoord();
            CoordHolder holder = new CoordHolder();
            // Swapped back because the points were built as (Dy, Dx), so vertex.yCoord holds Dx.
            holder.setX(vertex.yCoord);
            holder.setY(vertex.xCoord);
            CoordinateSystemManager.getInstance().xyToBlh(holder, centralMeridian, blh);
            // Only latitude and longitude are stored; crossVertex's accuracy U is not written
            // here.
            crossVertex.setAccuracyE(blh.getLatitude());
            crossVertex.setAccuracyN(blh.getLongitude());
        }

        if (null != logger)
        {
            logger.info("VERTEX_CROSS_PT [{}]-[{}]-[{}]: ", crossVertex.getAccuracyE(), crossVertex.getAccuracyN(), crossVertex.getAccuracyU());
        }

        if (ok)
        {
            // nezVertex is the measured vertex in the plane and cadVertex the CAD intersection;
            // both use the average height. The measured points keep their own heights.
            Point3D nezVertex = new Point3D(vertex.xCoord, vertex.yCoord, avgHeight);
            Point3D cadVertex = new Point3D(crossVertex.getCoordEasting(), crossVertex.getCoordNorthing(), avgHeight);
            Point3D nezPtSeg1A = new Point3D(nezSeg1PtA.getDy(), nezSeg1PtA.getDx(), nezSeg1PtA.getDh());
            Point3D nezPtSeg1B = new Point3D(nezSeg1PtB.getDy(), nezSeg1PtB.getDx(), nezSeg1PtB.getDh());
            Point3D nezPtSeg2A = new Point3D(nezSeg2PtA.getDy(), nezSeg2PtA.getDx(), nezSeg2PtA.getDh());
            Point3D nezPtSeg2B = new Point3D(nezSeg2PtB.getDy(), nezSeg2PtB.getDx(), nezSeg2PtB.getDh());
            Point2D delta = new Point2D();
            // calcDeltaProjection scales distances by (mean height + radius) / radius using this
            // value.
            double radius = CoordinateSystemManager.getInstance().getEllipsoidParameter().getDa();

            // The control point copies crossVertex's CAD coordinates and measured latitude and
            // longitude; y goes through setCoordEastingValue and x through setEasting.
            controlPoint.setCoordEastingValue(crossVertex.getCoordNorthing());
            controlPoint.setEasting(crossVertex.getCoordEasting());
            controlPoint.setAccuracyE(crossVertex.getAccuracyE());
            controlPoint.setAccuracyN(crossVertex.getAccuracyN());

            Line line = new Line();
            if (null != logger)
            {
                logger.info("NEZ CTL_PT [{}]-[{}]-[{}]: ", controlPoint.getCoordEasting(), controlPoint.getCoordNorthing(), controlPoint.getCoordElevation());
            }

            // Direction comes from the CAD frame, CAD vertex toward CAD endpoint A. Distance comes
            // from the measured plane, measured vertex to measured point A. The point's coordinate
            // fields become the control point plus that delta.
            line.setFromPoints(cadVertex, seg1PtA);
            calcDeltaProjection(nezVertex, nezPtSeg1A, line.angleRadians(), radius, delta);
            gpsSeg1PtA.setCoordEastingValue(controlPoint.getCoordNorthing() + delta.yCoord);
            gpsSeg1PtA.setEasting(controlPoint.getCoordEasting() + delta.xCoord);
            if (null != logger)
            {
                logger.info("NEZ SEG1_PTA [{}]-[{}]-[{}]: ", gpsSeg1PtA.getCoordEasting(), gpsSeg1PtA.getCoordNorthing(), gpsSeg1PtA.getCoordElevation());
            }

            // Same construction for segment 1 B; the one Line object is reused for every endpoint.
            line.setFromPoints(cadVertex, seg1PtB);
            calcDeltaProjection(nezVertex, nezPtSeg1B, line.angleRadians(), radius, delta);
            gpsSeg1PtB.setCoordEastingValue(controlPoint.getCoordNorthing() + delta.yCoord);
            gpsSeg1PtB.setEasting(controlPoint.getCoordEasting() + delta.xCoord);
            if (null != logger)
            {
                logger.info("NEZ SEG1_PTB [{}]-[{}]-[{}]: ", gpsSeg1PtB.getCoordEasting(), gpsSeg1PtB.getCoordNorthing(), gpsSeg1PtB.getCoordElevation());
            }

            // Same construction for segment 2 A.
            line.setFromPoints(cadVertex, seg2PtA);
            calcDeltaProjection(nezVertex, nezPtSeg2A, line.angleRadians(), radius, delta);
            gpsSeg2PtA.setCoordEastingValue(controlPoint.getCoordNorthing() + delta.yCoord);
            gpsSeg2PtA.setEasting(controlPoint.getCoordEasting() + delta.xCoord);
            if (null != logger)
            {
                logger.info("NEZ SEG2_PTA [{}]-[{}]-[{}]: ", gpsSeg2PtA.getCoordEasting(), gpsSeg2PtA.getCoordNorthing(), gpsSeg2PtA.getCoordElevation());
            }

            // Same construction for segment 2 B, the point later passed to validate.
            line.setFromPoints(cadVertex, seg2PtB);
            calcDeltaProjection(nezVertex, nezPtSeg2B, line.angleRadians(), radius, delta);
            gpsSeg2PtB.setCoordEastingValue(controlPoint.getCoordNorthing() + delta.yCoord);
            gpsSeg2PtB.setEasting(controlPoint.getCoordEasting() + delta.xCoord);
            if (null != logger)
            {
                logger.info("NEZ SEG2_PTB [{}]-[{}]-[{}]: ", gpsSeg2PtB.getCoordEasting(), gpsSeg2PtB.getCoordNorthing(), gpsSeg2PtB.getCoordElevation());
            }
        }

        if (null != logger)
        {
            logger.info("---END calculateGeoRefControlPoints---");
        }

        return ok;
    }

    @Override
    public DrawPanelViewBase getDrawPanel2()
    {
        // Null until onCreateView has found the panel.
        return this.drawPanel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedState)
    {
        applyTemporaryCoordinateSystem();

        View view = inflater.inflate(R.layout.cubesp_sfs_fragment_pick_point_trans, container, false);

        // Must run before the @BindView fields are used; the handler and refresh write to them.
        ButterKnife.bind(this, view);

        if (view != null)
        {
            drawPanel = (CubeSP_SFS_DrawPanelView) view.findViewById(R.id.view3d);
            // Copies a step that setState stored while drawPanel was still null. The panel then
            // starts in entity-selection mode, with this fragment as the callback.
            drawPanel.state = state;
            drawPanel.setAction(DrawPanelViewBase.TouchAction.SelectDrawingEntity, this);

            // One listener serves all four zoom buttons; any button missing from the layout is
            // skipped.
            PanelZoomListener zoomListener = new PanelZoomListener(this);

            View btnZoomIn = view.findViewById(R.id.btnZoomIn);
            View btnZoomAll = view.findViewById(R.id.btnZoomAll);
            View btnZoomOut = view.findViewById(R.id.btnZoomOut);
            View btnZoomAuto = view.findViewById(R.id.btnZoomAuto);
            view.findViewById(R.id.ptselect_panel);
            view.findViewById(R.id.simplecompass);

            if (btnZoomIn != null)
            {
                btnZoomIn.setOnClickListener(zoomListener);
            }
            if (btnZoomAll != null)
            {
                btnZoomAll.setOnClickListener(zoomListener);
            }
            if (btnZoomOut != null)
            {
                btnZoomOut.setOnClickListener(zoomListener);
            }
            if (btnZoomAuto != null)
            {
                btnZoomAuto.setOnClickListener(zoomListener);
            }

            View sideBar = view.findViewById(R.id.sliding_drawer4);

            if (sideBar != null)
            {
                sideBar.setVisibility(View.VISIBLE);
            }
        }

        if (drawPanel != null)
        {
            if (drawPanel.getScene() != null)
            {
                // Scene changes reach the panel through drawPanelListener; with no scene, no
                // listener is set.
                drawPanel.getScene().setListener(drawPanelListener);
            }

            drawPanel.zoomAll();
        }

        return view;
    }

    /**
     * Reads drawPanel when a change arrives, not when the listener is created, because this field
     * is initialized before onCreateView assigns the panel.
     */
    private MapChangeListener drawPanelListener = new MapChangeListener()
    {
        @Override
        public void onMapChanged(MapChangeType type)
        {
            drawPanel.onMapChanged(type);
        }
    };

    // Picks the segment end-point nearest to the touched point as initial position
    @Override
    public void setStatusListener(PointRecord defaultPoint)
    {

        // Only the two PTA steps react; in other steps the touched point is ignored. If
        // pickNearerEndpoint returns false, for instance with no segment chosen, the panel and
        // label stay unchanged.
        switch (state)
        {
            case FR_PREPARE_2LINE_PICK_SEGMENT1_PTA:
                if (pickNearerEndpoint(segment1, defaultPoint, initialSeg1))
                {
                    // Set panel status origin
                    drawPanel.setPickedPoint(initialSeg1.copyOfCoordinates());
                    // The position follows the segment name in tvSelItemName.
                    tvSelItemName.setText(segment1.getDefaultName() + String.format(getString(R.string.cubesp_sfs_2lines_initialpos_format), initialSeg1.getCoordEasting(), initialSeg1.getCoordNorthing()));
                }
                break;

            case FR_PREPARE_2LINE_PICK_SEGMENT2_PTA:
                if (pickNearerEndpoint(segment2, defaultPoint, initialSeg2))
                {
                    // Set panel status origin
                    drawPanel.setPickedPoint(initialSeg2.copyOfCoordinates());
                    // Same as for segment 1: the format string is filled with easting and northing
                    // after the segment name.
                    tvSelItemName.setText(segment2.getDefaultName() + String.format(getString(R.string.cubesp_sfs_2lines_initialpos_format), initialSeg2.getCoordEasting(), initialSeg2.getCoordNorthing()));
                }
                break;

            default:
                break;
        }
    }

    // Scales the 2D distance by the height/radius ratio and splits it along the angle
    private void calcDeltaProjection(Point3D startPoint, Point3D endPoint, double angle, double designEllipsoid, Point2D deltapoint)
    {
        // The result is written into deltapoint. x is distance times cos(angle) and y is distance
        // times sin(angle), so an angle of 0 points along +x.
        Logger logger = LogHelper.getLogger(getClass());
        if (null != logger)
        {
            logger.info("------------------------ START Calculate delta projection -----");
            logger.info("-----------------------------startPoint: " + startPoint.toString());
            logger.info("-----------------------------endPoint: " + endPoint.toString());
            logger.info("-----------------------------radius: " + designEllipsoid);
        }

        // Example: heights 60 and 68 give a mean of 64. With a radius of 6,400,000 the factor is
        // 6,400,064 / 6,400,000 = 1.00001, so a 100 m 2D distance becomes 100.001 m.
        double z = (startPoint.zCoord + endPoint.zCoord) / 2.0;

        z += designEllipsoid;

        z /= designEllipsoid;

        // Only the horizontal distance is scaled; the heights enter the result only through the
        // factor.
        double distance = startPoint.distanceTo2D(endPoint) * z;

        // With angle π/2, the example's delta is about (0, 100.001).
        deltapoint.yCoord =  distance * Math.sin(angle);
        deltapoint.xCoord = distance * Math.cos(angle);

        if (null != logger)
        {
            logger.info("-----------------------angle: " + angle);
            logger.info("-----------------------distance: " + distance);
            logger.info("-----------------------deltapoint: " + deltapoint.toString());
            logger.info("------------------------ END Calculate delta projection -----");
        }
    }
}
