/*
 * Drives a wizard that georeferences a CAD drawing from one drawn line segment plus one scale
 * point, using GNSS fixes taken on site. setState records the step and posts its code to
 * PickSegmentHandler. On the main thread the handler resets labels and icons and switches the draw
 * panel's touch action. For survey steps it shows a non-cancelable dialog whose CancelListener
 * stores the current fix into pointA, pointB or pointC and moves to the next step. refresh and
 * setStatusListener take the user's picks from the drawing, and onUpdate echoes the live fix into
 * the current label. consumeBack gates each step, and at FR_PREPARE_1LINE_GEOREF it derives
 * pointB's drawing position from the fixes and passes all three points to activityHost.validate.
 */
package com.bratania.project.cubesp.sfs;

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

import androidx.appcompat.app.SinTermSum;

import app.survey.buttons.PanelProvider;
import app.survey.buttons.PanelZoomListener;
import butterknife.BindView;
import butterknife.ButterKnife;

import cad.model.Entity;
import cad.model.EntityCursor;

import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.PanelStatusCallback;

import app.coord.PooledBlhCoord;
import com.bratania.project.cubesp.sfs.WizardStepBuilder.WizardStep;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import app.files.Polar;
import gnss.solution.SolutionManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import app.survey2.LogHelper;
import org.slf4j.Logger;

import app.map.overlay.MapChangeListener;
import app.map.overlay.MapChangeType;
import app.map.overlay.ScreenMapConverter;
import project.store.PointRecord;
import app.activity.CoordHolder;
import app.dxf.shapes.ResultCache;
import text.StringFormat;

public class CubeSP_SFS_PickSegment_1line extends BaseSfsFragment
		implements PanelProvider, PanelStatusCallback {

	/**
	 * Found by id in onCreateView rather than through ButterKnife; setState keeps its state field
	 * equal to this fragment's state.
	 */
	CubeSP_SFS_DrawPanelView drawPanel;

	@BindView(R.id.tvselitemname2)
	TextView tvSelItemName;

	@BindView(R.id.ll_line_sub1)
	View llLine_sub1;

	@BindView(R.id.ll_line_sub2)
	View llLine_sub2;

	@BindView(R.id.ll_line_sub3)
	View llLine_sub3;

	@BindView(R.id.sfs_1l1p_tv_segment)
	TextView tvSegmentName;

	@BindView(R.id.sfs_1l_tv_gpspoint1)
	TextView tvGpsPoint1;

	@BindView(R.id.sfs_1l_tv_gpspoint2)
	TextView tvGpsPoint2;

	@BindView(R.id.sfs_1l_tv_gpspoint3)
	TextView tvGpsPoint3;

	@BindView(R.id.sfs_1l_iv_cadpoint1)
	ImageView ivPoint1;

	@BindView(R.id.sfs_1l_iv_cadpoint2)
	ImageView ivPoint2;

	/**
	 * Label that onUpdate writes the live fix into. It stays null until the handler processes
	 * PTA_SURVEY, PTB_SURVEY, PTB_SURVEY_RES or SCALEPT.
	 */
	TextView currentLabel;

	/**
	 * Drawing position of the scale point chosen by refresh in the SCALEPT step (x through
	 * setEasting, y through setCoordEastingValue); SCALEPT_SURVEY copies it into pointC.
	 */
	protected SurveyPoint initialPoint = new SurveyPoint();

	/**
	 * Empty until refresh chooses a scale-point end; it then holds the line name plus "(A)" or
	 * "(B)". consumeBack in SCALEPT requires it to be non-empty, and SCALEPT_SURVEY uses it as
	 * pointC's name.
	 */
	private String segmentName = "";

	/**
	 * Set by refresh outside the SCALEPT step. consumeBack in PICK_SEGMENT returns false while it
	 * is null, and setStatusListener ignores taps until it is set.
	 */
	Entity segment;

	/**
	 * Applies each wizard step on the main looper. It holds the fragment only weakly, so messages
	 * that arrive after the fragment has been collected are dropped.
	 */
	private static class PickSegmentHandler
			extends Handler
	{
		private final WeakReference<CubeSP_SFS_PickSegment_1line> activityRef;

		protected LongOpDialog progressDialog;

		PickSegmentHandler(WeakReference<CubeSP_SFS_PickSegment_1line> ref) {
			super(Looper.getMainLooper());
			activityRef = ref;
			// Each case that shows a dialog builds a new one before showing it, so this first
			// instance is never shown.
			progressDialog = new LongOpDialog( ref.get().getActivity());
		}

		@Override
		public void handleMessage(Message msg) {
			CubeSP_SFS_PickSegment_1line activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// msg.what carries the WizardStep code posted by setState.
			WizardStep newState = WizardStep.fromCode(msg.what);
			switch (newState) {
				case FR_PREPARE_1LINE_PICK_SEGMENT:
				{
					activity.ivPoint1.setImageResource(R.drawable.sketch_arrow);
					activity.ivPoint2.setImageResource(0);
					activity.tvSegmentName.setText("");
					activity.tvGpsPoint1.setText("");
				}
				break;

				case FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY:
				{
					activity.ivPoint1.setImageResource(R.drawable.sketch_arrow);
					activity.ivPoint2.setImageResource(0);

					activity.tvGpsPoint1.setText("");
					activity.tvGpsPoint2.setText("");
					activity.tvGpsPoint3.setText("");
					// setStatusListener acts only in this step, so point A can only be chosen
					// while the panel is in this touch mode.
					activityRef.get().drawPanel.setAction(DrawPanelViewBase.TouchAction.NewPointAtPos, activityRef.get());

					activity.currentLabel = activity.tvGpsPoint1;
				}
				break;

				case FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY_RES:
				{
					// The fix is read only when the CancelListener runs, so point A records the
					// position at that moment. Its latitude, longitude and altitude go into
					// pointA's accuracy E, N and U fields, which consumeBack reads back at GEOREF.
					progressDialog = new LongOpDialog(activityRef.get().getActivity());
					progressDialog.setCancelable(false);
					progressDialog.setCancelListener(new LongOpDialog.CancelListener() {
						@Override
						public void onCancel2()
						{
                            PooledBlhCoord loc = SolutionManager.getInstance().getPositionLocked(null);

							activityRef.get().pointA.setAccuracyE(loc.getLatitude());
							activityRef.get().pointA.setAccuracyN(loc.getLongitude());
							activityRef.get().pointA.setAccuracyU(loc.getAltitude());


							activityRef.get().activityHost.setState(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTB_SURVEY);
						}
					});
					progressDialog.setButton(true, R.string.main_menu_measurement);
					progressDialog.showMessageRes(R.string.cubesp_sfs_3point_reachpoint);
				}
				break;

				case FR_PREPARE_1LINE_PICK_SEGMENT_PTB_SURVEY:
				{
					activity.ivPoint1.setImageResource(R.drawable.sketch_arrow);
					activity.ivPoint2.setImageResource(0);

					activity.tvGpsPoint2.setText("");
					activity.tvGpsPoint3.setText("");


					activity.currentLabel = activity.tvGpsPoint2;
				}
				break;

				case FR_PREPARE_1LINE_PICK_SEGMENT_PTB_SURVEY_RES:
				{
					activity.tvGpsPoint2.setText("");
					activity.tvGpsPoint3.setText("");

					activity.currentLabel = activity.tvGpsPoint2;
					// Same pattern as point A, but the fix goes into pointB and the chain
					// continues to the scale-point step.
					progressDialog = new LongOpDialog(activityRef.get().getActivity());
					progressDialog.setCancelable(false);
					progressDialog.setCancelListener(new LongOpDialog.CancelListener() {
						@Override
						public void onCancel2()
						{
                            PooledBlhCoord loc = SolutionManager.getInstance().getPositionLocked(null);

							activityRef.get().pointB.setAccuracyE(loc.getLatitude());
							activityRef.get().pointB.setAccuracyN(loc.getLongitude());
							activityRef.get().pointB.setAccuracyU(loc.getAltitude());
							activityRef.get().activityHost.setState(WizardStep.FR_PREPARE_1LINE_PICK_SCALEPT);
						}
					});
					progressDialog.setButton(true, R.string.main_menu_measurement);
					progressDialog.showMessageRes(R.string.cubesp_sfs_2line_reachheading);
				}
				break;
				
				case FR_PREPARE_1LINE_PICK_SCALEPT:
				{
					activity.ivPoint1.setImageResource(R.drawable.x_ok_green);
					activity.ivPoint2.setImageResource(R.drawable.sketch_arrow);

					// Back to entity selection, so refresh, now in SCALEPT, takes the scale point
					// from the nearer end of a selected two-vertex line.
					activityRef.get().drawPanel.setAction(DrawPanelViewBase.TouchAction.SelectDrawingEntity, activityRef.get());

					activity.tvGpsPoint3.setText("");

					activity.currentLabel = activity.tvGpsPoint3;
				}
				break;

				case FR_PREPARE_1LINE_PICK_SCALEPT_SURVEY:
				{
					// Point C combines the fix with the scale point's drawing position from
					// initialPoint, with elevation forced to 0.0, and takes segmentName as its
					// name. Both icons then show done and the wizard moves to GEOREF.
					progressDialog = new LongOpDialog(activityRef.get().getActivity());
					progressDialog.setCancelable(false);
					progressDialog.setCancelListener(new LongOpDialog.CancelListener() {
						@Override
						public void onCancel2()
						{
                            PooledBlhCoord loc = SolutionManager.getInstance().getPositionLocked(null);


							activity.pointC.setPointName(activity.segmentName);
							activity.pointC.setAccuracyE(loc.getLatitude());
							activity.pointC.setAccuracyN(loc.getLongitude());
							activity.pointC.setAccuracyU(loc.getAltitude());
							activity.pointC.setEasting(activity.initialPoint.getCoordEasting());
							activity.pointC.setCoordEastingValue(activity.initialPoint.getCoordNorthing());
							activity.pointC.setCoordElevation(0.0);


							activity.ivPoint1.setImageResource(R.drawable.x_ok_green);
							activity.ivPoint2.setImageResource(R.drawable.x_ok_green);

							activityRef.get().activityHost.setState(WizardStep.FR_PREPARE_1LINE_GEOREF);
						}
					});
					progressDialog.setButton(true, R.string.main_menu_measurement);
					progressDialog.showMessageRes(R.string.cubesp_sfs_3point_reachpoint);
				}
				break;

				default:
					break;
			}

			// Runs after every message, whether the step is known or not.
			activityRef.get().drawPanel.clearHighlight();
		}
	}

	/**
	 * Reads the current drawing selection from ResultCache and acts only on an Entity with exactly
	 * two vertices. When the cache is empty or holds anything else, nothing happens.
	 */
	@Override
	public void refresh()
	{
		if(ResultCache.getInstance().size() > 0) {
			Object result = ResultCache.getInstance().resolveSelected();

			if(result instanceof Entity) {
				Entity line = (Entity) result;
				if(line.getVertexCount() == 2) {
					// In SCALEPT the selection chooses the scale point; in every other state it
					// chooses the segment itself.
					if(state == WizardStep.FR_PREPARE_1LINE_PICK_SCALEPT) {
						Point2D origin = ResultCache.getInstance().getOrigin();
						boolean found = false;

						if(origin != null && initialPoint != null) {
							ScreenMapConverter converter = drawPanel.getScene();

							EntityCursor cursor = new EntityCursor(line, true);
							Point2D worldStart = null;
							Point2D worldEnd = null;

							if(cursor.hasNext()) {
								worldStart = cursor.next().getPositionCopy();
							}
							if(cursor.hasNext()) {
								worldEnd = cursor.next().getPositionCopy();
							}

							if(worldStart != null && worldEnd != null) {
								found = true;

								Point2D screenStart = new Point2D();
								Point2D screenEnd = new Point2D();

								// The ends are compared in screen space because origin is compared
								// with screen coordinates. Example: origin (100,100), start at
								// (110,100) gives 100 and end at (300,100) gives 40000, so the
								// start is taken and the name becomes name+"(A)". On a tie, the
								// end wins.
								converter.worldToScreen(worldStart.xCoord, worldStart.yCoord, screenStart);
								converter.worldToScreen(worldEnd.xCoord, worldEnd.yCoord, screenEnd);

								// take the segment end closest to the selection on screen
								if (origin.distanceSquaredTo(screenStart) < origin.distanceSquaredTo(screenEnd)) {
									initialPoint.setEasting(worldStart.xCoord);
									initialPoint.setCoordEastingValue(worldStart.yCoord);

									segmentName = line.getName() + "(A)";
								} else {
									initialPoint.setEasting(worldEnd.xCoord);
									initialPoint.setCoordEastingValue(worldEnd.yCoord);

									segmentName = line.getName() + "(B)";
								}
							}
						}

						// With no origin, or with fewer than two vertices read, nothing is shown
						// and the host is not notified.
						if(found) {
							drawPanel.setPickedPoint(initialPoint.copyOfCoordinates());
							tvSelItemName.setText(segmentName + String.format(getString(R.string.cubesp_sfs_2lines_initialpos_format),
									initialPoint.getCoordEasting(), initialPoint.getCoordNorthing()));

							notifyMainActivity();
						}
					} else {
						segment = (Entity) result;

						// Cleared first so that a failed read leaves both null instead of keeping
						// the previous segment's vertices.
						vertexA = null;
						vertexB = null;

						if(segment.getVertexCount() >= 2) {
							int idx = 0;
							EntityCursor cursor = new EntityCursor(segment, true);

							// Reads only the first two vertices: index 0 into vertexA, index 1
							// into vertexB, then breaks once idx reaches 2.
							while (cursor.hasNext()) {
								if(idx == 0)
									vertexA = cursor.next().positionOrCopy(true);
								if(idx == 1)
									vertexB = cursor.next().positionOrCopy(true);
								if(++idx > 1)
									break;
							}

							drawPanel.setSegmentPoints(vertexA, vertexB);
							synchronized(tvSelItemName) {
								tvSelItemName.setText(segment.getDefaultName());
								tvSegmentName.setText(segment.getDefaultName());
							}
						}

						// The host is notified even when the vertex block is skipped.
						notifyMainActivity();
					}
				}
			}
		}
	}

	/**
	 * Drawing vertices of the segment. setStatusListener reorders them in place so that vertexA is
	 * the end chosen as point A, which fixes the direction of the angle used at GEOREF.
	 */
	Point3D vertexA = null;
	Point3D vertexB = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getArguments();
	}

	/**
	 * state changes at once, but the UI changes happen later, when the main looper handles the
	 * posted message.
	 */
	@Override
	protected void setState(WizardStep newState) {
		state = newState;
		// handler is null only while the base-class constructor runs, because field initializers
		// run after it; in that case only state is stored.
		if(handler != null) {
			if(drawPanel != null)
				drawPanel.state = newState;

			Message msg = new Message();
			// The handler turns this code back into the step with WizardStep.fromCode.
			msg.what = newState.getCode();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns a flag for each step: PICK_SEGMENT needs a segment, PTA_SURVEY needs a picked point
	 * A and SCALEPT needs a scale point. The remaining survey steps return true, and GEOREF
	 * returns the result of activityHost.validate.
	 */
	@Override
	public boolean consumeBack(boolean next) {
		switch(state) {
			case FR_PREPARE_1LINE_PICK_SEGMENT :
				return segment != null;

			case FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY :
				// Point A counts as picked once a segment vertex has been chosen for it.
				return pointAPicked;

			case FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY_RES :
				return true;

			case FR_PREPARE_1LINE_PICK_SEGMENT_PTB_SURVEY :
				return true;

			case FR_PREPARE_1LINE_PICK_SEGMENT_PTB_SURVEY_RES :
				return true;

			case FR_PREPARE_1LINE_PICK_SCALEPT :
				return !segmentName.equals("");

			case FR_PREPARE_1LINE_GEOREF:{

				Logger log = LogHelper.getLogger(CubeSP_SFS_PickSegment_1line.class);

				if (log != null) {
					log.info(" ========================= START GEO REFERENCING - 1 LINE + 1 POINT =====================");
				}

				double geoidHeight = pointA.getAccuracyN();

				// ptB is built from pointC's stored fix (the scale point) and ptC from pointB's,
				// so these local names do not match the SurveyPoint fields.
				PooledBlhCoord ptA = new PooledBlhCoord();
				ptA.setLatitude(pointA.getAccuracyE());
				ptA.setLongitude(pointA.getAccuracyN());
				ptA.setAltitude(pointA.getAccuracyU());

				PooledBlhCoord ptB = new PooledBlhCoord();
				ptB.setLatitude(pointC.getAccuracyE());
				ptB.setLongitude(pointC.getAccuracyN());
				ptB.setAltitude(pointC.getAccuracyU());

				PooledBlhCoord ptC = new PooledBlhCoord();
				ptC.setLatitude(pointB.getAccuracyE());
				ptC.setLongitude(pointB.getAccuracyN());
				ptC.setAltitude(pointB.getAccuracyU());

				CoordHolder nezPtA = CoordinateSystemManager.getInstance().projectCoordinate(ptA, geoidHeight);
				CoordHolder nezPtB = CoordinateSystemManager.getInstance().projectCoordinate(ptB, geoidHeight);


				double nA = nezPtA.getY();
				double eA = nezPtA.getX();
				double nB = nezPtB.getY();
				double eB = nezPtB.getX();

				log.info("NEZ ptA (Vertex segment) {} ", "{" + nA + ", " + eA + "}");
				log.info("NEZ ptB (CAD Point) {} ", "{" + nB + ", " + eB + "}");

				log.info("BLH ptA (segment vertex) lat={}, lon={}, alt={} ", ptA.getLatitude(), ptA.getLongitude(), ptA.getAltitude());
				log.info("BLH ptB (Cad Point) lat={}, lon={}, alt={} ", ptB.getLatitude(), ptB.getLongitude(), ptB.getAltitude());
				log.info("BLH ptC (segment point) lat={}, lon={}, alt={} ", ptC.getLatitude(), ptC.getLongitude(), ptC.getAltitude());

				double geoDist;

				// Planar distance between the projected fixes of point A and the scale point.
				double ponr = nA - nB;
				double poer = eA - eB;

				geoDist = Math.sqrt((ponr*ponr) + (poer * poer));

				// Example: a projected distance of 100.04 m against 100.00 m here gives
				// factorScaleGeo 1.0004. If the two fixes coincide, both distances are 0 and the
				// factor and everything derived from it become NaN.
				double geoDist2 = UnitUtils.geoDistance(ptA, ptB, true);

				// ratio between projected and ellipsoidal distance of the surveyed points
				double factorScaleGeo = geoDist / geoDist2;

				// The geoDistance from point A's fix to point B's fix is then scaled by the
				// factor, e.g. 50.00 × 1.0004 = 50.02.
				double geoDist3 = UnitUtils.geoDistance(ptA, ptC, true);

				double geoBLH = geoDist3 * factorScaleGeo;

				// The direction comes from the drawing segment, vertexA to vertexB, which
				// setStatusListener orders so that vertexA is point A's end.
				double angle = new Line(vertexA, vertexB).angleRadians();

				// pointB's drawing position combines pointA's drawing easting and northing with
				// the segment angle and the scaled distance. Northing is stored through
				// setCoordEastingValue and easting through setEasting.
				double ldiffofsetE = Polar.cosineOffset(angle, geoBLH, pointA.getCoordEasting());
				double ldiffofsetN = SinTermSum.sinTimesPlus(angle, geoBLH, pointA.getCoordNorthing());

				log.info("distance survey segment points EN={}, BLH={}, factorScale={}",geoDist, geoDist2, factorScaleGeo);
				log.info("distance segment point - cad point EN={}, BLH={}, angle={}",geoBLH, geoDist3, angle);

				pointB.setCoordEastingValue(ldiffofsetN);
				pointB.setEasting(ldiffofsetE);

				log.info("Point Segment N={}, E={}",pointB.getCoordNorthing(), pointB.getCoordEasting());

				boolean res =activityHost.validate( pointA, pointB, pointC);

				log.info(" ========================= END GEO REFERENCING - 1 LINE + 1 POINT =====================");

				return res;
			}
			default :
				break;
		}

		// States not listed here return true.
		return true;
	}

	/**
	 * Echoes the live fix only in the three survey steps and does nothing otherwise. currentLabel
	 * must already be set by the handler; in SCALEPT_SURVEY it keeps the label last assigned,
	 * which is tvGpsPoint3 if SCALEPT ran before it.
	 */
	@Override
	protected void onUpdate() {
		synchronized (segmentName) {
			if (state == WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY ||
					state == WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTB_SURVEY ||
					state == WizardStep.FR_PREPARE_1LINE_PICK_SCALEPT_SURVEY
			) {
                PooledBlhCoord loc = SolutionManager.getInstance().getPositionLocked(null);
				// Locale.ENGLISH keeps '.' as the decimal separator, so 45.1234567 shows as
				// "45.123". The text replaces the content of tvSelItemName on every update.
				String infoLabel = StringFormat.formatWithLocale(Locale.ENGLISH, " lat %3.3f lon %3.3f",
						loc.getLatitude(), loc.getLongitude());

				tvSelItemName.setText(infoLabel);
				currentLabel.setText(infoLabel);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Runs on every view creation, before the draw panel and its scene are built.
		BaseSfsFragment.applyTemporaryCoordinateSystem();

		View v = inflater.inflate(R.layout.cubesp_sfs_fragment_pick_point_trans, container,
				false);

		// Fills the @BindView fields through the ViewBinding class, which requires every listed id
		// to exist in this layout.
		ButterKnife.bind(this, v);

		if(v != null) {

			drawPanel = v.findViewById(R.id.view3d);
			drawPanel.state = state;
			// Starts in entity selection, which refresh uses to pick the segment.
			drawPanel.setAction(DrawPanelViewBase.TouchAction.SelectDrawingEntity, this);

			// A single listener serves all four zoom buttons; any button missing from the layout
			// is skipped.
			PanelZoomListener panelZoomListener = new PanelZoomListener(this);
			View zoomIn = v.findViewById(R.id.btnZoomIn);
			View zoomAll = v.findViewById(R.id.btnZoomAll);
			View zoomOut = v.findViewById(R.id.btnZoomOut);
			View zoomAuto = v.findViewById(R.id.btnZoomAuto);
			v.findViewById(R.id.ptselect_panel);
			v.findViewById(R.id.simplecompass);

			if (zoomIn != null)
				zoomIn.setOnClickListener(panelZoomListener);

			if (zoomAll != null)
				zoomAll.setOnClickListener(panelZoomListener);

			if (zoomOut != null)
				zoomOut.setOnClickListener(panelZoomListener);

			if (zoomAuto != null)
				zoomAuto.setOnClickListener(panelZoomListener);

			View sd = v.findViewById(R.id.sliding_drawer3);
			if (sd != null) {
				sd.setVisibility(View.VISIBLE);
			}
		}

		// drawListener routes scene map changes to drawPanel.onMapChanged; the panel then fits the
		// whole drawing.
		if(drawPanel != null) {
			if (drawPanel.getScene() != null) {
				drawPanel.getScene().setListener(drawListener);
			}
			drawPanel.zoomAll();
		}

		return v;
	}

	@Override
	public DrawPanelViewBase getDrawPanel2() {
		return drawPanel;
	}

	/**
	 * Always reports 1, whatever the list holds, including null.
	 */
	@Override
	public int count(List list) {
		return 1;
	}

	/**
	 * Handles a point from the draw panel. Only the PTA_SURVEY step with both segment and pointA
	 * set reacts; every other call returns without change.
	 */
	@Override
	public void setStatusListener(PointRecord pt) {

		boolean add = false;

		switch (state) {
			case FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY:
				if(segment != null && pointA != null) {
					ScreenMapConverter converter = drawPanel.getScene();
					EntityCursor cursor = new EntityCursor(segment, true);
					// The point's easting and northing are converted to screen pixels so they can
					// be compared with the segment ends in the same space.
					Point screen = converter.toScreenPoint(pt.easting, pt.northing);
					Point2D pscreen = new Point2D(screen.x, screen.y);
					Point3D start = null; Point3D end = null;
					if(cursor.hasNext()) {
						start = cursor.next().positionOrCopy(false);
					}
					if(cursor.hasNext()) {
						end = cursor.next().positionOrCopy(false);
					}

					if(start != null && end != null) {
						add = true;

						Point2D pstart = new Point2D(); Point2D pend = new Point2D();
						converter.worldToScreen(start.xCoord, start.yCoord, pstart);
						converter.worldToScreen(end.xCoord, end.yCoord, pend);

						// the vertex nearest to the tap becomes point A
						if (pscreen.distanceSquaredTo(pstart) < pscreen.distanceSquaredTo(pend)) {
							pointA.setEasting(start.xCoord);
							pointA.setCoordEastingValue(start.yCoord);

							// vertexA and vertexB are overwritten in place, and only if refresh
							// has created them, so that vertexA is the chosen end and vertexB the
							// other; zCoord is copied explicitly as well.
							if(vertexA != null) {
								vertexA.set(start);
								vertexA.zCoord = start.zCoord;
							}
							if(vertexB != null) {
								vertexB.set(end);
								vertexB.zCoord = end.zCoord;
							}
						} else {
							// On a tie or a nearer end vertex, the end becomes point A and the
							// vertex pair is swapped.
							pointA.setEasting(end.xCoord);
							pointA.setCoordEastingValue(end.yCoord);
                            if(vertexA != null) {
                                vertexA.set(end);
                                vertexA.zCoord = end.zCoord;
                            }
                            if(vertexB != null) {
                                vertexB.set(start);
                                vertexB.zCoord = start.zCoord;
                            }
						}
					}
				}
				break;
            default:
                break;
		}

		// Sets the flag that consumeBack returns in PTA_SURVEY, marks the point on the panel,
		// shows the vertex coordinates, then notifies the host.
		if(add) {
			pointAPicked = true;
			drawPanel.setPickedPoint(pointA.copyOfCoordinates());
			tvSelItemName.setText(segment.getDefaultName() + String.format(getString(R.string.cubesp_sfs_2lines_initialpos_format),
					pointA.getCoordEasting(), pointA.getCoordNorthing()));

			notifyMainActivity();
		}
	}

	/**
	 * Initialized after the fields declared above it; setState skips posting until it exists.
	 */
	private final Handler handler = new PickSegmentHandler(new WeakReference<>(this));

	/**
	 * Point A: drawing coordinates come from the chosen segment vertex, and the fix is held in
	 * accuracy E, N and U.
	 */
	SurveyPoint pointA = new SurveyPoint();
	private boolean pointAPicked = false;
	/**
	 * Point B: its fix is taken in PTB_SURVEY_RES, and its drawing coordinates are computed at
	 * GEOREF.
	 */
	SurveyPoint pointB = new SurveyPoint();
	/**
	 * Point C: the scale point, filled in the SCALEPT_SURVEY dialog.
	 */
	SurveyPoint pointC = new SurveyPoint();

	/**
	 * Registered on the scene in onCreateView; it forwards every map change to the draw panel.
	 */
	private MapChangeListener drawListener = new MapChangeListener() {

		@Override
		public void onMapChanged(MapChangeType type) {

			drawPanel.onMapChanged(type);
		}
	};
}
