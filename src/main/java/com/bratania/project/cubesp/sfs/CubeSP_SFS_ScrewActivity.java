/*
 * Runs the screw survey screen as a state machine over WizardStep values. setState recolours the
 * three action cards, rewrites the confirm and back button labels, sets the draw panel's touch
 * action and updates the wizard header for the new step. Button handlers move between steps
 * through toggleStep and setState. count receives points picked on the draw panel and, depending
 * on the step, selects a point to delete, gathers points into pointsByKey, or stores a reference
 * under the "§REF_PT§" key. The move flow ends in applyMoveToPoints, which shifts the gathered
 * points by the offset between the current GNSS position and the reference. Compass events and
 * location updates feed heading samples into the tracking filter and may adjust its stored angle
 * offset.
 */
package com.bratania.project.cubesp.sfs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.card.MaterialCardView;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.MainNavigationActivityBase;
import com.bratania.cube.UpdInfoActivity;
import com.bratania.cube.config.CubeSP_ServiceActivity;
import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.PtLabelMode;
import com.bratania.cube.v5.R;
import com.bratania.custom.wizheader.CustomWizardHeader;
import com.bratania.custom.wizheader.PageItem;
import com.bratania.custom.wizheader.TabGroup;
import com.bratania.custom.wizheader.TabPage;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.WizardStepBuilder.WizardStep;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.cubesp.CustomizationManager;

import beltabex.CommConnection;
import beltabex.Connection;
import beltabex.DoubleHolder;
import app.files.GeoMath;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.project.MainController;
import app.activity.AppHelper;
import app.activity.License;
import app.activity.PreferenceStore;
import app.dxf.shapes.LayerConfigManager;
import app.gnss2.GnssTime;
import locale.LocaleHelper;
import gnss.solution.SolutionManager;
import project.store.PointRecord;
import app.tracking.TrackFilter;
import app.tracking.TrackFilterManager;
import app.survey2.LogHelper;
import app.survey2.ServiceSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;

/**
 * Extends the main survey activity and acts as host for the SFS fragments, callback for the top
 * bar fragment and SfsMarker.
 */
public class CubeSP_SFS_ScrewActivity extends MainSurveyActivity implements BaseSfsFragment.ActivityHost,
		CubeSP_SFS_TopBarFragment.Callback, SfsMarker
{
	/**
	 * Tracks the connection across calls of applyWorkState. It starts at INIT, moves to CONNECTED
	 * or DISCONNECTED on the first check, and becomes CONNECTED_BACK when a link seen as
	 * DISCONNECTED is found connected again.
	 */
	private enum ConnectionState {
		INIT,
		CONNECTED,
		DISCONNECTED,
		CONNECTED_BACK,
	}
	/**
	 * Static, so every instance of the activity in the process shares this state and it survives
	 * recreation of the activity.
	 */
	protected static ConnectionState connectionState = ConnectionState.INIT;

	/**
	 * Views injected by ButterKnife from the cubesp_sfs_activity_screw layout, which
	 * setContentView always uses.
	 */
	@BindView(R.id.btnAddpt)
	ImageButton btnAddpt;
	@BindView(R.id.btnBack)
	Button btnBack;
	@BindView(R.id.btnConfirm)
	Button btnConfirm;
	@BindView(R.id.btnDelete)
	ImageButton btnDelete;
	@BindView(R.id.btnMove)
	ImageButton btnMove;
	@BindView(R.id.btnZoomMode)
	ImageButton btnZoomMode;
	@BindView(R.id.llBottom)
	View llBottom;
	/**
	 * During the gather steps tvStatusAction shows gathered/total, and FR_SCREW clears it.
	 * tvStatusPoints shows the count of teltanex points.
	 */
	@BindView(R.id.tvStatusAction)
	TextView tvStatusAction;
	@BindView(R.id.tvStatusPoints)
	TextView tvStatusPoints;

	/**
	 * Created only in the licensed branch of initController. setState and applyWorkState call into
	 * it.
	 */
	private CubeSP_SFS_TopBarFragment topBarFragment;
	/**
	 * Created in bindButtons2. OnDelPt uses it when there is no DXF file, and onBackStep uses it
	 * in FR_SCREW, to undo the last teltanex.
	 */
	protected TeltanexUndoHandler undoHandler;
	/**
	 * Header received in bindHeader. setState rebuilds its tab items and selects the tab of the
	 * new step.
	 */
	private CustomWizardHeader wizardHeader;
	/**
	 * Step the screen is in. Only setState writes it; the button handlers, count and
	 * isFeatureEnabled switch on it.
	 */
	protected WizardStep currentStep;
	/**
	 * Semi-transparent white (alpha 0xA0) marks an inactive action card, and setCardState gives it
	 * black text.
	 */
	protected int lightCardColor = Color.argb(0xA0, 0xFF, 0xFF, 0xFF);
	/**
	 * Semi-transparent black (alpha 0xD0) marks the active card. setCardState compares against
	 * this exact value to switch the text to white.
	 */
	protected int darkCardColor = Color.argb(0xD0, 0x00, 0x00, 0x00);
	/**
	 * Point picked by count in FR_SCREW_DELETEPT. It is reset to null on entry to that step and
	 * must be non-null before onConfirmStep offers the delete dialog.
	 */
	protected PointRecord selectedPoint = null;
	/**
	 * Copies of the points deleted during the current delete session, newest last, so onBackStep
	 * can restore them one at a time. Each entry to FR_SCREW_DELETEPT empties it.
	 */
	protected ArrayList<SurveyPoint> deletedPoints = new ArrayList<SurveyPoint>();
	/**
	 * Points gathered for a move, keyed by label, plus the reference point under the reserved key
	 * "§REF_PT§". The gather steps create it when null, and FR_SCREW clears it.
	 */
	protected HashMap<String, PointRecord> pointsByKey = null;
	/**
	 * While true, toggleStep refuses every step except FR_SCREW and isFeatureEnabled reports
	 * false.
	 */
	protected boolean zoomMode = false;
	/**
	 * Set in onResume when the project lists no .dxf file. It hides the add and move rows and
	 * turns the delete button into an undo.
	 */
	protected boolean noDxfFile = false;
	/** The shared project data. */
	private static GnssTime sharedProjectData;

	final Logger logger = LogHelper.getLogger(this.getClass());
	/**
	 * Heading filter taken from slot 2 of TrackFilterManager when the activity is constructed.
	 * handleLocationUpdate reads its sample buffers and may change its accel threshold. The cast
	 * throws ClassCastException at construction if slot 2 holds another type.
	 */
	final AbbyWalkHeadingEstimator compassDevice = (AbbyWalkHeadingEstimator) TrackFilterManager
			.getInstance()
			.getFilter(2);

	//@formatter:off
	private void setCardState(int IdCard, int IdText, int cardColor)
	{
		// If either view is missing from the layout, the method returns without changing anything.
		MaterialCardView card = (MaterialCardView) findViewById(IdCard);
		final TextView textView = (TextView) findViewById(IdText);

		if (card == null || textView == null)
			return;
		
		card.setCardBackgroundColor(cardColor);
		card.invalidate();
		
		// Text colour follows the card colour: white on the dark colour and black on any other
		// colour.
		if (cardColor == darkCardColor)
			textView.setTextColor(Color.WHITE);
		else
			textView.setTextColor(Color.BLACK);
	}
	//@formatter:on

	final synchronized void toggleStep(WizardStep newState)
	{
		// In zoom mode only a switch to FR_SCREW is honoured, so the add and delete buttons do
		// nothing while zoomed.
		if (zoomMode && newState != WizardStep.FR_SCREW)
			return;

		// Pressing the button of the active step returns to FR_SCREW. For example, OnAddPt in
		// FR_SCREW_ADDPT goes back to FR_SCREW, and a second press enters FR_SCREW_ADDPT again.
		if (currentStep != newState) {
			setState(newState);
		} else {
			setState(WizardStep.FR_SCREW);
		}
	}

	/**
	 * Only points with bit 0 of the status clear that were not created by teltanex are taken.
	 * Returns true only when the point was also highlighted.
	 */
	protected boolean addStakedPoint(SurveyPoint point)
	{
		// The record goes into pointsByKey before the validity check. A point with invalid
		// coordinates is therefore gathered but not highlighted, and the method returns false for
		// it.
		if ((point.getStatus() & 1) == 0
				&& point.getPointType() != PointType.POINT_TYPE_CREATEDBYSTAKEOUT)
		{
			PointRecord rec = new PointRecord();
			rec.copyFrom(point);
			// The record's pointType field is overwritten with the point's row id, which count,
			// onConfirmStep and applyMoveToPoints later pass to getPointById2.
			rec.pointType = (int) point.getRowId();
			pointsByKey.put(rec.label, rec);

			// Northing maps to x and easting to y, the same mapping count and applyMoveToPoints
			// use for the draw panel's points.
			Point3D pi = new Point3D();
			pi.xCoord = rec.northing;
			pi.yCoord = rec.easting;
			pi.zCoord = rec.height;

			if (pi.isValid()) {
				drawPanel.setHighlight(pi);
				return true;
			}
		}
		return false;
	}

	/**
	 * Receives the points picked on the draw panel. What happens depends on the current step, and
	 * the method returns 1 in every case.
	 */
	@Override
	public int count(List list)
	{
		boolean found = false;

		WizardStep currentStep = this.currentStep;
		switch (currentStep) {
		// Delete step: the first pickable point with valid coordinates becomes selectedPoint and
		// the only highlight. A pickable point with invalid coordinates still sets selectedPoint,
		// and the loop goes on, so a later point can replace it.
		case FR_SCREW_DELETEPT:
			for (Iterator it = list.iterator(); it.hasNext();)
			{
				final PointRecord points = (PointRecord) it.next();

				SurveyPoint point = PointLayer.getInstance().getPointById2(points.pointType);

				if ((point.getStatus() & 1) == 0
						&& point.getPointType() != PointType.POINT_TYPE_CREATEDBYSTAKEOUT)
				{
					selectedPoint = points;
					Point3D pi = new Point3D();
					pi.xCoord = points.northing;
					pi.yCoord = points.easting;
					pi.zCoord = points.height;

					if (pi.isValid()) {
						drawPanel.clearHighlight();
						drawPanel.setHighlight(pi);
						found = true;
					}
					if (found) {
						break;
					}
				}
			}
			break;

		// Gather steps: each pick toggles membership. A label not yet gathered is added through
		// addStakedPoint. A label already gathered is removed, and its position is dropped from
		// the draw panel's point history. The loop stops at the first pick that changes the
		// display.
		case FR_SCREW_MOVESELECTED_GETPOINTS:
		case FR_SCREW_MOVEALLUNSCREWED_GETPOINTS:
			for (Iterator it = list.iterator(); it.hasNext();)
			{
				PointRecord points = (PointRecord) it.next();

				if (pointsByKey.get(points.label) == null) {
					found = addStakedPoint(PointLayer.getInstance().getPointById2(points.pointType));
				} else {
					pointsByKey.remove(points.label);

					Point3D pi = new Point3D();
					pi.xCoord = points.northing;
					pi.yCoord = points.easting;
					pi.zCoord = points.height;

					if (pi.isValid()) {
						CubeSP_SFS_DrawPanelView cdp = (CubeSP_SFS_DrawPanelView) drawPanel;
						CubeSP_SFS_DrawPanelView.PointHistory history = cdp.pointHistory;
						if (history != null) {
							// Loops over a copy so entries can be removed from history.points
							// without a ConcurrentModificationException. The match needs exact
							// equality of all three coordinates, and every matching entry is
							// removed.
							for (Point3D p3 : new ArrayList<Point3D>(history.points))
							{
								if (p3.xCoord == pi.xCoord && p3.yCoord == pi.yCoord && p3.zCoord == pi.zCoord)
									history.points.remove(p3);
							}
							cdp.invalidate();
						}
						found = true;
					}
				}
				if (found)
					break;
			}
			// The gathered/total counter is refreshed after every pick in these steps.
			updatePointCountStatus();
			break;

		// Reference steps: the first picked point that is already gathered becomes the reference.
		// It is stored under "§REF_PT§", which onConfirmStep requires, and copied into
		// pendingPoint, which applyMoveToPoints requires. The reference also stays under its own
		// label, so it is moved along with the others.
		case FR_SCREW_MOVESELECTED_GETREFERENCEPOINT:
		case FR_SCREW_MOVEALLUNSCREWED_GETREFERENCEPOINT:
			if (pointsByKey != null) {
				for (Iterator it = list.iterator(); it.hasNext();)
				{
					PointRecord points = (PointRecord) it.next();
					PointRecord reference = pointsByKey.get(points.label);
					if (reference != null) {
						pointsByKey.put("§REF_PT§", reference);

						CubeSP_SFS_DrawPanelView cdp = (CubeSP_SFS_DrawPanelView) drawPanel;
						// The gather steps set pendingPoint to null on entry, so it is created on
						// the first reference pick and reused for later ones.
						if (cdp.pendingPoint == null)
							cdp.pendingPoint = new Point3D();

						cdp.pendingPoint.xCoord = reference.northing;
						cdp.pendingPoint.yCoord = reference.easting;
						cdp.pendingPoint.zCoord = reference.height;
						cdp.invalidate();
						break;
					}
				}
			}
			break;

		default:
			break;
		}
		return 1;
	}

	/**
	 * Shows gathered/total as two zero-padded five-digit numbers, where total is all points minus
	 * teltanex points. For example, 3 gathered points, 120 points in all and 20 teltanex points
	 * show 00003/00100.
	 */
	protected void updatePointCountStatus()
	{
		int total = PointLayer.getInstance().getPointList().size() - PointLayer.getInstance().countTeltanexPoints();
		int stocked = pointsByKey == null ? 0 : pointsByKey.values().size();

		tvStatusAction.setText(String.format("%05d/%05d", stocked, total));
	}

	/**
	 * Shows the count of teltanex points padded to five digits, so 42 becomes 00042.
	 */
	protected void updateTotalPointsStatus()
	{
		PointLayer.getInstance().getPointList().size();
		int staked = PointLayer.getInstance().countTeltanexPoints();

		tvStatusPoints.setText(String.format("%05d", staked));
	}

	@Override
	public void onMenuItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.menuItem_about:
			startActivity(new Intent(this, UpdInfoActivity.class));
			break;

		case R.id.menuItem_compasscalib:
			startActivity(new Intent(this, CubeSP_SFS_CompassCalibActivity.class));
			break;

		case R.id.menuItem_helponline:
			startActivity(new Intent(this, CubeSP_SFS_HelpOnLine.class));
			break;

		// Project settings open only when a project with a non-empty name is loaded. Otherwise an
		// alert with a no-op OK button is shown.
		case R.id.menuItem_prjsettings:
			if (ProjectManager.getInstance().getName() == null
					|| ProjectManager.getInstance().getName().isEmpty())
			{
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ko_1)
						.setTitle(R.string.cubesp_sfs_title_loadedprjmiss)
						.setMessage(R.string.cubesp_sfs_errormsg_loadedprjmiss)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			} else
				startActivity(new Intent(this, CubeSP_SFS_ProjectSettings.class));
			break;

		case R.id.menuItem_stshardware:
			startActivity(new Intent(this, CubeSP_SFS_StatusHardware.class));
			break;

		case R.id.menuItem_settings:
			// The settings entry opens the service password dialog with code 1 and passes a result
			// handler.
			CubeSP_ServiceActivity.showPasswordDialog(this, 1, new ActivityResultHandler() {
				@Override
				public void onOkResult(Intent data)
				{
					int mode = MainNavigationActivityBase.appMode;
				}
			});
			break;

		// Exit closes the project first and then leaves through the base back handling.
		case R.id.menuItem_exit:
			ProjectManager.getInstance().closeProject();
			super.onBackPressed();
			break;
		}
	}

	/**
	 * Moves every gathered point so that the reference point lands on the current GNSS position.
	 */
	protected void applyMoveToPoints()
	{
		// Does nothing without a draw panel. Without a pendingPoint it only darkens the move card
		// and stays in the current step.
		if (this.drawPanel == null)
			return;

		setCardState(R.id.cubesp_sfs_card_move, R.id.tv_cubesp_move, darkCardColor);

		CubeSP_SFS_DrawPanelView cdp = (CubeSP_SFS_DrawPanelView) drawPanel;
		if (cdp.pendingPoint != null) {
			SurveyPoint reference = SolutionManager.getInstance().getSnapshotLocked()
					.toProjectPoint();

			// The offset is GNSS position minus reference in plan. For example, a position of
			// E=1005, N=2010 and a reference of E=1000, N=2000 give deltaX=5 and deltaY=10, which
			// are added to each point's easting and northing; elevation is kept.
			double deltaX = reference.getCoordEasting() - cdp.pendingPoint.yCoord;
			double deltaY = reference.getCoordNorthing() - cdp.pendingPoint.xCoord;

			for (Map.Entry<String, PointRecord> entry : pointsByKey.entrySet())
			{
				// Skips the reserved reference entry. The reference point itself is still moved
				// through the entry under its own label.
				if ("§REF_PT§".equals(entry.getKey()))
					continue;
				PointRecord rec = entry.getValue();
				SurveyPoint point = PointLayer.getInstance().getPointById2(rec.pointType);

				if (point != null) {
					PointLayer.getInstance().updateCoordinates(rec.pointType, point.getCoordEasting() + deltaX,
							point.getCoordNorthing() + deltaY, point.getCoordElevation());
				}
			}

			// Reloads the layer after all the updates, then repaints.
			PointLayer.getInstance().reloadPoints(null, 0, 100);
			drawPanel.invalidate();

			// Returning to FR_SCREW clears pointsByKey and the highlight.
			setState(WizardStep.FR_SCREW);
		}
	}

	/**
	 * Returns the date record captured from SolutionManager in the first onCreate of the process,
	 * or null before any onCreate has run.
	 */
	public static GnssTime getSharedProjectData()
	{
		return sharedProjectData;
	}

	// ///////////////////////////////////////////////////////////////////////
	//
	// Fragment callbacks.
	//
	// ///////////////////////////////////////////////////////////////////////

	@Override
	public boolean isFeatureEnabled()
	{
		// True only in FR_SCREW outside zoom mode. Every add, delete and move step reports false.
		switch (this.currentStep) {
		case FR_SCREW:
			return !zoomMode;
		default:
			return false;
		}
	}

	@OnClick
	public synchronized void OnAddPt()
	{
		// Enters FR_SCREW_ADDPT, or returns to FR_SCREW if that step is already active.
		toggleStep(WizardStep.FR_SCREW_ADDPT);
	}

	@OnClick
	public synchronized void OnDelPt()
	{
		// With no DXF file there is no point to delete, so the button undoes the last teltanex
		// instead.
		if (!noDxfFile)
			toggleStep(WizardStep.FR_SCREW_DELETEPT);
		else {
			// The undo call gets true here, while the back button in FR_SCREW passes false. The
			// screen then returns to FR_SCREW.
			undoHandler.undoLastTeltanex(true);
			setState(WizardStep.FR_SCREW);
		}
	}

	@OnClick
	public synchronized void OnMovePts()
	{
		// In any move step the button cancels back to FR_SCREW. In other steps it opens the move
		// points menu, whose choices ScrewMenuListener handles.
		switch (currentStep) {
		case FR_SCREW_MOVEALLUNSCREWED_PERFORM:
		case FR_SCREW_MOVESELECTED_PERFORM:
		case FR_SCREW_MOVEALLUNSCREWED_GETREFERENCEPOINT:
		case FR_SCREW_MOVESELECTED_GETREFERENCEPOINT:
		case FR_SCREW_MOVEALLUNSCREWED_GETPOINTS:
		case FR_SCREW_MOVESELECTED_GETPOINTS:
			toggleStep(WizardStep.FR_SCREW);
			break;

		default:
			PopupMenu popupMenu = new PopupMenu(this, this.btnMove, Gravity.RIGHT);
			popupMenu.getMenuInflater().inflate(R.menu.cubesp_sfs_movepointsmenu, popupMenu.getMenu());

			popupMenu.setOnMenuItemClickListener(new ScrewMenuListener(this));
			popupMenu.show();
			break;
		}
	}

	@OnClick
	public synchronized void OnZoomMode()
	{
		// Always ends in FR_SCREW, because toggleStep goes there whether or not that step is
		// already active. It runs before the flag flips, while zoomMode still holds its old value.
		toggleStep(WizardStep.FR_SCREW);
		// The card colour comes from the old flag: entering zoom darkens the card, leaving it
		// lightens it.
		setCardState(R.id.cubesp_sfs_card_zoom,
				R.id.tv_cubesp_zoom,
				this.zoomMode ? lightCardColor : darkCardColor);
		this.zoomMode = !this.zoomMode;
		// The base activity's paused flag follows zoom mode.
		paused = this.zoomMode;

		if (this.zoomMode)
			this.drawPanel.zoomAll();

		// Hides the action rows and the bottom bar while zoomed. The add and move rows are touched
		// only when a DXF file exists, because onResume keeps them hidden otherwise.
		setViewVisibility(R.id.ll_cubesp_sfs_delete, this.zoomMode ? View.GONE : View.VISIBLE);

		if (!noDxfFile) {
			setViewVisibility(R.id.ll_cubesp_sfs_addpt, this.zoomMode ? View.GONE : View.VISIBLE);
			setViewVisibility(R.id.ll_cubesp_sfs_move, this.zoomMode ? View.GONE : View.VISIBLE);
		}

		setViewVisibility(R.id.llBottom, this.zoomMode ? View.GONE : View.VISIBLE);
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// General initialization of the activity.
	//
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void initController(Bundle savedInstanceState)
	{
		// The custom top bar fragment is added only when License.isExpired() is true and the
		// customization matches "STD-ROOFTROLLEY". Otherwise the base controller is initialised
		// and topBarFragment stays null.
		if (License.isExpired() && CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY")) {
			// Add a first fragment, which handles the top bar.
			FragmentManager fm = getSupportFragmentManager();
			this.topBarFragment = new CubeSP_SFS_TopBarFragment();
			this.topBarFragment.setArguments(new Bundle());
			this.topBarFragment.setCallback(this);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.gnss_top_bar_container, this.topBarFragment, "TAGGNSSTopBar");
			transaction.commitAllowingStateLoss();

			// The show runs as a second transaction, and executePendingTransactions runs both at
			// once so the fragment exists when this method returns.
			transaction = fm.beginTransaction();
			transaction.show(this.topBarFragment);
			transaction.commitAllowingStateLoss();

			fm.executePendingTransactions();
		} else
			super.initController(savedInstanceState);
	}

	@Override
	public void startRecordingPoint(PointRecordMode mode, boolean autoRec)
	{
		// Refreshes the teltanex counter after the base class starts recording.
		super.startRecordingPoint(mode, autoRec);
		updateTotalPointsStatus();
	}

	@Override
	protected void bindButtons()
	{
		super.bindButtons();

		// Various buttons
		barController = new LeftBarController(this, defaultName);
		setClickListener(R.id.btnLeftBar, barController);
		setClickListener(R.id.btnRightBar, barController);
		barController.refreshBars();
	}

	@Override
	protected void bindButtons2()
	{
		super.bindButtons2();
		// The undo paths in OnDelPt and onBackStep need this handler, so they depend on
		// bindButtons2 having run.
		undoHandler = new TeltanexUndoHandler(this);
		setClickListener(R.id.btn_undoptstakeout, undoHandler);
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context with the language saved under "currentlanguage", which defaults
		// to "en_EN", so resources load in that locale.
		String lan = ServiceSettings.getInstance().getString("currentlanguage", "en_EN");
		super.attachBaseContext(LocaleHelper.wrap(newBase, lan));
	}

	@Override
	protected void applyWorkState()
	{
		// Refreshes the top bar panels, then advances connectionState from the current connection.
		// With no connection object the state is left unchanged.
		this.topBarFragment.invalidatePanels();
		synchronized (connectionState) {
			Connection conn = CommConnection.getInstance().getConnection();

			if (conn != null) {
				if (conn.isConnected()) {
					// Connected: INIT becomes CONNECTED and DISCONNECTED becomes CONNECTED_BACK;
					// CONNECTED and CONNECTED_BACK stay as they are.
					switch (connectionState) {
					case INIT:
						connectionState = ConnectionState.CONNECTED;
						break;

					case DISCONNECTED:
						connectionState = ConnectionState.CONNECTED_BACK;
						break;
					}
				} else {
					// Not connected: every state other than DISCONNECTED becomes DISCONNECTED.
					switch (connectionState) {
					case INIT:
					case CONNECTED:
					case CONNECTED_BACK:
						connectionState = ConnectionState.DISCONNECTED;
						break;
					}
				}
			}
		}
	}

	@OnClick
	public void onBackStep()
	{
		switch (currentStep) {
		case FR_SCREW_DELETEPT:
			// Delete step: restores the most recently deleted point, so repeated presses undo
			// deletions newest first. With nothing left to restore, a toast says so.
			if (this.deletedPoints.size() > 0) {
				SurveyPoint tmp = deletedPoints.remove(deletedPoints.size() - 1);

				// The copy is added back to the layer and its database row gets DeleteSign 0, then
				// the panel and the counter are refreshed.
				PointLayer.getInstance().addPoint(tmp, true, false);

				SqliteHelper sqlh = MainController.getInstance().getDatabase();

				long id = tmp.getRowId();
				String label = tmp.getPointName();
				// The row is matched by ID alone when the point has no name, and by ID and NAME
				// otherwise. Double quotes in the name are doubled so it stays inside the quoted
				// value.
				if (label == null)
					sqlh.execute("Update Point set DeleteSign = 0 Where ID = " + id);
				else
					sqlh.execute("Update Point set DeleteSign = 0 Where ID = " + id + " and NAME = \""
							+ label.replace("\"", "\"\"") + "\"");

				this.drawPanel.invalidate();
				updateTotalPointsStatus();
			} else
				showToastResource(R.string.cubesp_sfs_screw_deletepttorecover, Toast.LENGTH_SHORT, false);
			break;

		// Steps back to the gather step. Its setState case drops the reference but keeps the
		// gathered points.
		case FR_SCREW_MOVESELECTED_GETREFERENCEPOINT:
			setState(WizardStep.FR_SCREW_MOVESELECTED_GETPOINTS);
			break;

		// In the base step the back button undoes the last screw teltanex.
		case FR_SCREW:
			// In FR_SCREW the back button undoes the last teltanex, passing false.
			undoHandler.undoLastTeltanex(false);
			break;

		// The move-all reference step returns to its gather step, which also re-adds every
		// eligible point from the layer.
		case FR_SCREW_MOVEALLUNSCREWED_GETREFERENCEPOINT:
			setState(WizardStep.FR_SCREW_MOVEALLUNSCREWED_GETPOINTS);
			break;
		}
	}

	@OnClick
	public void onConfirmStep()
	{
		switch (currentStep) {
		case FR_SCREW:
			// In FR_SCREW, confirm hands the measurement to fieldHelper with true.
			fieldHelper.handleMeasure(true);
			break;

		case FR_SCREW_ADDPT:
		{
			// Add step: stores the current GNSS solution as a new point and refreshes the counter.
			// The step stays active so further points can be added.
			SolutionManager mgr = SolutionManager.getInstance();
			SurveyPoint point = mgr.getSnapshotLocked().toProjectPoint();
			PointLayer.getInstance().addPoint(point, false, false);
			updateTotalPointsStatus();
			break;
		}

		case FR_SCREW_DELETEPT:
			// Delete needs a point picked by count first. Otherwise a toast asks the user to
			// select one.
			if (this.selectedPoint != null) {
				new AlertDialog.Builder(CubeSP_SFS_ScrewActivity.this)
						.setTitle(R.string.cubesp_sfs_screwtitle_deletepoint)
						.setMessage(R.string.cubesp_sfs_screwmsg_deletepoint)
						.setIcon(R.drawable.menu_icon_3_pressed)
						.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}
						})
						.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// A copy of the layer's point is kept for onBackStep before
								// setPointName changes the point.
								deletedPoints.add(PointLayer.getInstance().getPointById2(selectedPoint.pointType).copy());

								// setPointName gets the picked record's id and label, then the
								// highlight is cleared and the counter refreshed. selectedPoint
								// keeps its value.
								PointLayer.getInstance().setPointName(selectedPoint.pointType, selectedPoint.label);
								CubeSP_SFS_ScrewActivity.this.drawPanel.clearHighlight();
								updateTotalPointsStatus();
							}
						})
						.create().show();
			} else
				showToastResource(R.string.toast_select_point_first, Toast.LENGTH_SHORT, false);
			break;

		case FR_SCREW_MOVESELECTED_GETPOINTS:
			// The gather steps continue only with at least one gathered point. pointsByKey is not
			// null here because setState creates it on entry to these steps.
			if (pointsByKey.size() > 0)
				setState(WizardStep.FR_SCREW_MOVESELECTED_GETREFERENCEPOINT);
			break;

		case FR_SCREW_MOVESELECTED_GETREFERENCEPOINT:
			// The reference steps go on to the confirm dialog only once a reference is stored
			// under "§REF_PT§".
			if (pointsByKey != null && pointsByKey.get("§REF_PT§") != null)
				setState(WizardStep.FR_SCREW_MOVESELECTED_PERFORM);
			break;

		case FR_SCREW_MOVEALLUNSCREWED_GETPOINTS:
			if (pointsByKey.size() > 0)
				setState(WizardStep.FR_SCREW_MOVEALLUNSCREWED_GETREFERENCEPOINT);
			break;

		case FR_SCREW_MOVEALLUNSCREWED_GETREFERENCEPOINT:
			if (pointsByKey != null && pointsByKey.get("§REF_PT§") != null)
				setState(WizardStep.FR_SCREW_MOVEALLUNSCREWED_PERFORM);
			break;

		default:
			break;
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// General management of the activity.
	//
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Because the field is static, the date record is taken from SolutionManager only once per
		// process.
		if (sharedProjectData == null)
		{
			SolutionManager mgr = SolutionManager.getInstance();
			sharedProjectData = mgr.getDateRecord();
		}

		View v = findViewById(R.id.tv_prj_name);
		if (v != null)
			v.setVisibility(View.GONE);

		// When a draw panel exists, the point filter preference is set to the rooftrolley filter.
		if (this.drawPanel != null) {
			final PreferenceStore prefs = getNavigationHelper();
			if (prefs != null) {
				prefs.putValue("drawoptset_ptfilter", PointLayer.PointFilter.PT_ROOFTROLLEY);
			}
		}

		// Remove all the layers.
		while (LayerConfigManager.getInstance().removeLayer(0));

		// Opens the compass calibration screen on top of this one at every creation of the
		// activity.
		startActivity(new Intent(this, CubeSP_SFS_CompassCalibActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		// The options menu reuses the move points menu resource.
		mi.inflate(R.menu.cubesp_sfs_movepointsmenu, menu);
		return true;
	}

	@Override
	protected void handleLocationUpdate()
	{
		super.handleLocationUpdate();
		// The adjustment runs only when the "adjustcalibangle" setting is exactly "yes".
		if (ServiceSettings.getInstance().getString("adjustcalibangle", "")
				.equals("yes"))
		{
			// Both sample buffers must be full with a standard deviation below 0.1 in x, and the
			// estimator must not be resetting, so only steady readings are used.
			if (!compassDevice.reset &&
					compassDevice.headingSamples.isFull() &&
					compassDevice.accelSamples.isFull() &&
					compassDevice.headingSamples.getStdDev().xCoord < 0.1 &&
					compassDevice.accelSamples.getStdDev().xCoord < 0.1) {

				Point3D pv = compassDevice.accelSamples.getMean();
				// The acceleration mean is in radians and is converted to degrees; the heading
				// mean is used as degrees directly.
				double accelHeading = Math.toDegrees(pv.xCoord);

				pv = compassDevice.headingSamples.getMean();
				double compassHeading = pv.xCoord;

				// The new offset is the difference between the two wrapped headings. It replaces
				// the threshold only when it differs from the current one by more than 3 and less
				// than 90 degrees. For example, accel 100, compass 90 and current 4 give a
				// residual of 6, so the threshold becomes 10.
				double angle = GeoMath.wrapDegrees(accelHeading) - GeoMath.wrapDegrees(compassHeading);
				final double currAdjust = GeoMath.wrapDegrees(compassDevice.getAccelThreshold());
				double residual = Math.abs(GeoMath.wrapDegrees(angle) - currAdjust);
				if (residual > 3.0 && residual < 90.0) {
					compassDevice.setAccelThreshold(angle);
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DoubleHolder value)
	{
		// Ignore empty events.
		if (value == null)
			return;

		// Only events from the "csd_imu" compass source are handled; other sources return at once.
		String compassName = ServiceSettings.getInstance().getString("compasssrcdev", "");
		if (!compassName.equals("csd_imu"))
			return;

		// The filter is fetched again from slot 2 instead of using compassDevice.
		TrackFilter filter = TrackFilterManager.getInstance().getFilter(2);
		if (filter instanceof AbbyWalkHeadingEstimator) {
			AbbyWalkHeadingEstimator estimator = (AbbyWalkHeadingEstimator) filter;
			double angle = value.value;
			// Samples are added while holding the estimator's lock. Nothing is added while
			// lastAngle is NaN.
			synchronized (estimator) {
				if (!Double.isNaN(estimator.lastAngle)) {
					// lastAngle is converted from radians, while the event value is already in
					// degrees. angleSamples receives previous minus current, headingSamples
					// receives current, and both use the timestamp -1.
					double previous = GeoMath.wrapDegrees(Math.toDegrees(estimator.lastAngle));
					double current = GeoMath.wrapDegrees(angle);
					estimator.angleSamples.add(new Point3D(previous - current, 0.0, 0.0), -1L);
					estimator.headingSamples.add(new Point3D(current, 0.0, 0.0), -1L);
				}
			}
		}
		this.drawPanel.invalidate();
		// The displayed heading is the event angle plus the filter's accel threshold, so a
		// threshold of 10 and an event of 85 give 95.
		applyHeadingDegrees(((AbbyWalkHeadingEstimator) filter).getAccelThreshold() + value.value);
		return;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Hides the base screen controls that this screen does not use.
		setViewVisibility(R.id.btn_undoptstakeout, View.GONE);
		setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
		setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
		setViewVisibility(R.id.leftBar, View.GONE);
		setViewVisibility(R.id.ll_zoometc, View.GONE);

		btnConfirm.setText(R.string.sfs_text_confirmscrewpt);
		btnBack.setText(R.string.sfs_text_undoscrew);

		// A zoom left on is undone through OnZoomMode so the hidden views come back. The flag is
		// then forced to false.
		if (zoomMode)
			OnZoomMode();
		zoomMode = false;

		// noDxfFile is recomputed on each resume before setState runs, because setState uses it
		// for the back button's visibility.
		File[] sf = ProjectManager.getInstance().listFilesWithSuffix(".dxf");
		noDxfFile = sf == null || sf.length == 0;
		this.setState(WizardStep.FR_SCREW);

		// Without a DXF file the move, add, back and staked list controls are hidden; the right
		// button layout is always hidden.
		setViewVisibility(R.id.ll_cubesp_sfs_move, noDxfFile ? View.GONE : View.VISIBLE);
		setViewVisibility(R.id.ll_cubesp_sfs_addpt, noDxfFile ? View.GONE : View.VISIBLE);
		setViewVisibility(R.id.button_back, noDxfFile ? View.GONE : View.VISIBLE);

		setViewVisibility(R.id.btn_stakedoutlist, noDxfFile ? View.GONE : View.VISIBLE);
		setViewVisibility(R.id.button_back, noDxfFile ? View.GONE : View.VISIBLE);

		setViewVisibility(R.id.right_button_layout, View.GONE);

		// Point labels are hidden, then the panel is redrawn and the counter refreshed.
		DisplayConfig.getInstance().setPtLabelMode(PtLabelMode.PTLABEL_SHOWNOTHING);
		this.refreshDrawPanel();
		updateTotalPointsStatus();
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Handler methods implementation.
	//
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void bindHeader(CustomWizardHeader wizard)
	{
		// Keeps the header for setState and builds its steps starting at FR_SCREW. A
		// CubeSP_SFS_CustomWizardHeader also gets this activity as its target.
		this.wizardHeader = wizard;
		WizardStepBuilder.buildSteps(this, wizard, WizardStep.FR_SCREW);
		if (wizard instanceof CubeSP_SFS_CustomWizardHeader)
			((CubeSP_SFS_CustomWizardHeader) wizard).wizardTarget = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Ignores the requested layout id and always inflates cubesp_sfs_activity_screw.
		super.setContentView(R.layout.cubesp_sfs_activity_screw);
	}

	public void saveStatusReport() {
		setResult(RESULT_OK);

		View view = this.drawPanel;

		// The bitmap takes the panel's measured size. The panel is then laid out to its layout
		// params, zoomed to all points and drawn with the screw overlay turned off.
		Bitmap b = Bitmap
				.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);
		ScrewOverlayDrawer.enabled = false;
		this.drawPanel.zoomAll();
		DisplayConfig.getInstance().setPtLabelMode(PtLabelMode.PTLABEL_SHOWNOTHING);
		this.refreshDrawPanel();
		view.draw(c);

		String fileName = ProjectManager.getInstance().getProjectPath();
		// Writes reportstatus.png at PNG quality 100 into the project folder. Write errors are
		// only printed, and the activity finishes with RESULT_OK either way.
		File fp = new File(fileName, "reportstatus.png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fp);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException ef) {
			ef.printStackTrace();

		} catch (IOException ei) {
			ei.printStackTrace();
		} finally {
			app.files.FileUtils.closeQuietly(out);
		}
		// Turns overlay drawing back on after the capture.
		ScrewOverlayDrawer.enabled = true;

		this.finish();
	}

	@Override
	public WizardStep getState() {
		return this.currentStep;
	}

	@Override
	public void setState(WizardStep toState) {
		// Each call first lightens all three cards, passes the step to the top bar and the draw
		// panel, and resets the back button's visibility. The case for the new step then sets the
		// final look.
		synchronized (this) {
		    this.currentStep = toState;

			setCardState(R.id.cubesp_sfs_card_addpt, R.id.tv_cubesp_addpt,
					lightCardColor);
			setCardState(R.id.cubesp_sfs_card_delete, R.id.tv_cubesp_delete,
					lightCardColor);
			setCardState(R.id.cubesp_sfs_card_move, R.id.tv_cubesp_move,
					lightCardColor);

			topBarFragment.updateTopBar();
			if (drawPanel instanceof CubeSP_SFS_DrawPanelView)
				((CubeSP_SFS_DrawPanelView)drawPanel).state = toState;

			btnBack.setVisibility(noDxfFile ? View.GONE : View.VISIBLE);

			switch (toState) {
			case FR_SCREW_ADDPT:
				setCardState(R.id.cubesp_sfs_card_addpt, R.id.tv_cubesp_addpt,
						darkCardColor);
				WizardStepBuilder.addScrewPointSteps(this.wizardHeader);
				btnConfirm.setText(R.string.cubesp_sfs_wizard_addpoint);
				btnBack.setText(R.string.cubesp_sfs_wizard_back);
				// The add step hides the back button but keeps its space in the layout.
				btnBack.setVisibility(View.INVISIBLE);
				break;

			case FR_SCREW_DELETEPT:
				// Entering delete starts a new session: no point is picked and the restore list is
				// emptied.
				selectedPoint = null;
				if (this.deletedPoints != null)
					this.deletedPoints.clear();
				else
					this.deletedPoints = new ArrayList<SurveyPoint>();

				if (!noDxfFile) {
					setCardState(R.id.cubesp_sfs_card_delete,
							R.id.tv_cubesp_delete, darkCardColor);
	
					WizardStepBuilder.addDeletePointStep(wizardHeader);
	
					drawPanel.setAction(DrawPanelViewBase.TouchAction.SelectPoint, this);
	
					btnConfirm.setText(R.string.cubesp_sfs_wizard_removepoint);
					btnBack.setText(R.string.cubesp_sfs_screw_undodeletept);
				}
				// Back stays visible even without a DXF file; in that case the labels and touch
				// action are left as they were.
				btnBack.setVisibility(View.VISIBLE);
				break;

			case FR_SCREW_MOVESELECTED_GETPOINTS:
				setCardState(R.id.cubesp_sfs_card_move,
						R.id.tv_cubesp_move, darkCardColor);
				WizardStepBuilder.addMoveSelectedSteps(wizardHeader);
				this.drawPanel.setAction(DrawPanelViewBase.TouchAction.SelectPoint, this);
				this.btnConfirm.setText(R.string.cubesp_sfs_wizard_continue);
				btnBack.setText(R.string.cubesp_sfs_wizard_back);
				// Keeps the gathered points but drops any earlier reference, both in the map and
				// in the draw panel.
				if (pointsByKey == null)
					pointsByKey = new HashMap<String, PointRecord>();
				pointsByKey.remove("§REF_PT§");
				((CubeSP_SFS_DrawPanelView)this.drawPanel).pendingPoint = null;
				this.drawPanel.invalidate();
				btnBack.setVisibility(View.INVISIBLE);
				updatePointCountStatus();
				break;

			case FR_SCREW_MOVESELECTED_GETREFERENCEPOINT:
			case FR_SCREW_MOVEALLUNSCREWED_GETREFERENCEPOINT:
				setCardState(R.id.cubesp_sfs_card_move,
						R.id.tv_cubesp_move, darkCardColor);
	
				this.drawPanel.setAction(DrawPanelViewBase.TouchAction.SelectPoint, this);
				this.btnConfirm.setText(R.string.cubesp_sfs_wizard_continue);

				btnBack.setText(R.string.cubesp_sfs_wizard_back);
				// The reference steps do not rebuild the header steps; they only select their own.
				WizardStepBuilder.selectStep(wizardHeader, toState.getCode());

				btnBack.setVisibility(View.VISIBLE);
				break;

			case FR_SCREW:
				// Rewrites the base tab to a single item with the weld description, stops point
				// picking, and forgets the gathered points and the highlight.
				TabGroup tg = wizardHeader.getTabs();
				TabPage tab = tg.findTab(WizardStep.FR_SCREW.getCode());
				tab.clearItems();
				PageItem item = tab.addItem();
				item.setKey(WizardStep.FR_SCREW.getCode());
				item.text = AppHelper.getAppContext().getString(
						R.string.cubesp_sfs_stepdescr_weld);
				item.setLabel("");
				drawPanel.setAction(DrawPanelViewBase.TouchAction.NoAction, this);
				btnConfirm.setText(R.string.sfs_text_confirmscrewpt);
				btnBack.setText(R.string.sfs_text_undoscrew);

				if (this.pointsByKey != null)
					this.pointsByKey.clear();
				this.drawPanel.clearHighlight();

				tvStatusAction.setText("");
				break;

			case FR_SCREW_MOVEALLUNSCREWED_GETPOINTS:
				setCardState(R.id.cubesp_sfs_card_move,
						R.id.tv_cubesp_move, darkCardColor);
				WizardStepBuilder.addMoveUnscrewedSteps(wizardHeader);
				this.drawPanel.setAction(DrawPanelViewBase.TouchAction.SelectPoint, this);
				this.btnConfirm.setText(R.string.cubesp_sfs_wizard_continue);
				btnBack.setText(R.string.cubesp_sfs_wizard_back);
				if (pointsByKey == null)
					pointsByKey = new HashMap<String, PointRecord>();
				pointsByKey.remove("§REF_PT§");
				((CubeSP_SFS_DrawPanelView)this.drawPanel).pendingPoint = null;
				this.drawPanel.invalidate();

				// Move-all starts with every eligible point from the layer already gathered and
				// highlighted.
				for (SurveyPoint point : PointLayer.getInstance().getPointList()) {
					addStakedPoint(point);
				}

				btnBack.setVisibility(View.INVISIBLE);
				updatePointCountStatus();
				break;

			case FR_SCREW_MOVESELECTED_PERFORM:
			case FR_SCREW_MOVEALLUNSCREWED_PERFORM:
			{
				// The perform steps ask for confirmation in a dialog that cannot be cancelled: yes
				// applies the move and no returns to FR_SCREW.
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.menu_icon_3_pressed)
						.setTitle(R.string.cubesp_sfs_movepoints)
						.setMessage(R.string.cubesp_sfs_movepoints_quest)
						.setCancelable(false)
						.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								applyMoveToPoints();
							}
						})
						.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								setState(WizardStep.FR_SCREW);
							}
						}).show();
			}
			break;

			default:
				break;
			}
			// The tab of the new step is selected at the end of every call.
			WizardStepBuilder.selectStep(wizardHeader, toState.getCode());
		}
	}

	@Override
	public boolean validate(SurveyPoint first, SurveyPoint second, SurveyPoint third) {
		// Accepts every triple of points.
		return true;
	}

	@Override
	public GeoBaseActivity getBaseActivity() {
		return this;
	}
}
