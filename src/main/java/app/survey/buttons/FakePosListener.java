/*
 * Handles the clicks and seek-bar changes of the survey screen's simulated-position panel, driving
 * the demo GPS source GpsDemoIo and the draw panel's touch mode. Each handler changes the demo
 * position, altitude, drift speed, drift direction or heading. Most then call updateHeading, and
 * some also call updateButtons, so the seek bar, heading text and button images follow the new
 * state. Typed values go through the QueryUserForOneValue screen, with the parameters passed in
 * and read back through GlobalObjRefsMgr under one shared key. The same listener also undoes the
 * latest teltanex record, toggles point labels and replays many measure clicks in a row.
 */
package app.survey.buttons;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.PtLabelMode;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.DrawPanelViewBase.TouchAction;
import com.bratania.survey.cubesp.PointFlags;
import geo.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.SqliteHelper;
import app.instrument.TotalStationDriver;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.store.BluetoothController;
import app.survey.db.TeltanexTable;
import app.cytero.GpsDemoIo;
import app.cytero.TpsDemoIo;
import app.activity.LicenseState;
import device.protocol2.RecordingDevice;
import numeric.MathUtil;
import teltanex.TeltanexRecord;
import device.SurveyDeviceManager;
import text.StringFormat;
import util.NumberParser;
import numeric.SignScale;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Listener per i bottoni della modalita pannello di sviluppo
 * Collabora con BaseSurveyActivity
 */
public class FakePosListener implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Held weakly so the listener does not keep a finished activity alive; every public entry
	 * point resolves it first and returns quietly when it is gone.
	 */
	private WeakReference<BaseSurveyActivity> activityRef;
	
	/**
	 * Syncs the button images and heading widgets with the current demo state as soon as the
	 * listener exists.
	 */
	public FakePosListener(BaseSurveyActivity surveyActivity){
		activityRef = new WeakReference<BaseSurveyActivity>(surveyActivity);
		updateButtons();
		updateHeading();
	}
	
	/**
	 * Each view is looked up and skipped when absent, so this works on layouts that carry only
	 * some of these buttons.
	 */
	public void updateButtons(){
		final TouchAction fakePosMode = TouchAction.SetFakePosPoint;
		BaseSurveyActivity activity = activityRef.get();
		if (activity == null)
			return;
		DrawPanelViewBase drawPanel = activity.getDrawPanel();
		if (drawPanel == null)
			return;
		TouchAction mode = drawPanel.getMode();
		ImageButton btn = (ImageButton)activity.findViewById(R.id.btn_setfakecurrpos_gps);
		if (btn != null){
			// Both fake-position buttons share one rule: the active image shows only while the
			// draw panel is in SetFakePosPoint mode.
			if (mode == fakePosMode)
				btn.setImageResource(R.drawable.selectfakeposbtn_active);
			else
				btn.setImageResource(R.drawable.selectfakeposbtn);
		}
		btn = (ImageButton)activity.findViewById(R.id.btn_setfakecurrpos_ts);
		if (btn != null){
			if (mode == fakePosMode)
				btn.setImageResource(R.drawable.selectfakeposbtn_active);
			else
				btn.setImageResource(R.drawable.selectfakeposbtn);
		}
		btn = (ImageButton)activity.findViewById(R.id.btn_showfakegpsctrlpanel);
		if (btn != null){
			// The panel button's image mirrors whether the control panel is currently VISIBLE;
			// GONE and INVISIBLE both show the normal image.
			LinearLayout gpsCtrl = (LinearLayout)activity.findViewById(R.id.ll_fakegpsctrlpanel);
			if (gpsCtrl != null){
				boolean isViewVisible = gpsCtrl.getVisibility() == View.VISIBLE;
				if (isViewVisible){
					btn.setImageResource(R.drawable.btn_showfakeposgpspane_active);
				}
				else{
					btn.setImageResource(R.drawable.btn_showfakeposgpspane);
				}
			}
		}
		btn = (ImageButton)activity.findViewById(R.id.btn_fakeposisstatic_gps);
		if (btn != null){
			// Shows play while the demo source is static, because a click on this button clears
			// static mode, and shows pause while it moves.
			if (GpsDemoIo.isStatic())
				btn.setImageResource(R.drawable.btn_play_round);
			else
				btn.setImageResource(R.drawable.btn_pause_round);
		}
	}
	
	public void togglePointNames(){
		BaseSurveyActivity activity = activityRef.get();
		if (activity == null)
			return;
		
		// Only two states are cycled: SHOWNOTHING goes to SHOWNAME, and every other label mode,
		// not just SHOWNAME, goes to SHOWNOTHING.
		PtLabelMode labelModes_Current = DisplayConfig.getInstance().getPtLabelMode();
		PtLabelMode labelModes_New;
		
		if (labelModes_Current == PtLabelMode.PTLABEL_SHOWNOTHING)
			labelModes_New = PtLabelMode.PTLABEL_SHOWNAME;
		else
			labelModes_New = PtLabelMode.PTLABEL_SHOWNOTHING;
		
		DisplayConfig.getInstance().setPtLabelMode(labelModes_New);
		
		// Changing the display config alone does not redraw, so the panel is refreshed for the
		// labels to appear or vanish.
		activity.refreshDrawPanel();
	}
	
	
	/**
	 * The record's target createTime and updateTime are used as the ids of the start and end
	 * points. Flags are cleared on both ids first. Then each point created by stakeout is deleted,
	 * and its id in the record is set to -1 so the record stops pointing at it. The last flag also
	 * deletes the start point by row id.
	 */
	protected void removeTeltanexPoints(final SurveyPoint startPoint, final TeltanexRecord record, final SurveyPoint endPoint, boolean alsoRemoveNotStkedPt){
		SqliteHelper database = MainController.getInstance().getDatabase();
		//azzero flags su punti esistenti (sono 1 o 2)
		PointFlags.clearPointFlag(database, record.target.createTime,  record.target.updateTime);
		//cancello punti inseriti con teltanex
		if (startPoint != null && startPoint.getPointType() == PointType.POINT_TYPE_CREATEDBYSTAKEOUT) {
			PointLayer.getInstance().removePoint(record.target.createTime, false);
			record.target.createTime = -1;
		}
		if (endPoint != null && endPoint.getPointType() == PointType.POINT_TYPE_CREATEDBYSTAKEOUT) {
			PointLayer.getInstance().removePoint(record.target.updateTime, false);
			record.target.updateTime = -1;
		}
		if (alsoRemoveNotStkedPt) {
			PointLayer.getInstance().removePoint(startPoint.getRowId(), true);
		}
	}
	
	/**
	 * Fetches the newest teltanex record and shows a toast when there is none. Otherwise it asks
	 * for confirmation and removes points only when the user accepts. The null cancel action means
	 * a refusal changes nothing.
	 */
	public void undoLastTeltanex(final boolean alsoRemoveNotStkedPt){
		final BaseSurveyActivity activity = activityRef.get();
		if (activity == null)
			return;
		//ottengo ultimo record teltanex
		final TeltanexRecord record = TeltanexTable.getLatest( MainController.getInstance().getDatabase() );
		if (record == null)
			activity.showToastResource(R.string.stkerr_nostkrecordtoundo, 0, false);
		else{
			// Both points are resolved before the dialog opens, so the confirm action works on
			// what existed when the prompt appeared.
			final SurveyPoint startPoint = PointLayer.getInstance().getPointById2(record.target.createTime);
			final SurveyPoint endPoint = PointLayer.getInstance().getPointById2(record.target.updateTime);
			//dialog yes/no per confermare undo
			DialogHelper.confirm(activity,
					StringFormat.formatWithLocale(Locale.ENGLISH, activity.getString(R.string.stkask_undothisptstakeout), record.target.name),
					new Runnable() {
						@Override
						public void run() {
							//se premuto yes, rimuovo i punti e sistemo i flags...
							removeTeltanexPoints(startPoint, record, endPoint, alsoRemoveNotStkedPt);
						}
					},
					null);
		}
	}
	
	
	//aggiorna controlli relativi all'heading
	public void updateHeading(){
		final BaseSurveyActivity activity = activityRef.get();
		if (activity == null)
			return ;
		double heading;
		// Dual-antenna receivers report heading and others yaw. The click and seek-bar handlers
		// make the same choice, so all three read and write the same quantity.
		GpsDeviceType device = GpsConfig.getInstance().getDeviceModel();
		if (device.hasDualAntenna()){
			heading = GpsDemoIo.getHeading();
		}else{
			heading = GpsDemoIo.getYaw();
		}
		SeekBar seekbar = (SeekBar) activity.findViewById(R.id.seekbar_fakepos_heading);
		if (seekbar != null){
			// The cast truncates toward zero, for example 123.9 becomes 123. The equality check
			// matters because onProgressChanged calls back into updateHeading, and skipping the
			// unchanged value ends that cycle.
			int h = (int) heading;
			if (seekbar.getProgress() != h)
				seekbar.setProgress(h);
		}
		TextView textview = (TextView) activity.findViewById(R.id.tv_fakepos_headingvalue);
		if (textview != null)
			textview.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f\u00b0", heading));
	}

	@Override
	public void onClick(View v) {
		// NoAction is the mode this listener sets whenever it leaves a touch mode.
		final TouchAction action = TouchAction.NoAction;
		final BaseSurveyActivity activity = activityRef.get();
		if (activity != null){
			final DrawPanelViewBase drawPanel = activity.getDrawPanel();
			if (drawPanel == null)
				return;
			
			// Every view wired to this listener is cast to ImageButton.
			ImageButton btn = (ImageButton)v;
			switch (btn.getId()) {
			case R.id.btn_undoptstakeout:
				//undo ultimo teltanex
				undoLastTeltanex(false);
				break;
			case R.id.btn_fakepos_heading:
				{
					//brg
					final GpsDeviceType device = GpsConfig.getInstance().getDeviceModel();
					double fakeHeading = 0;
					if (device.hasDualAntenna()){
						fakeHeading = GpsDemoIo.getHeading();
					}else{
						fakeHeading = GpsDemoIo.getYaw();
					}
					//Dialog per chiedere nuovo heading
					QueryUserForOneValue.QueryParams params = new QueryUserForOneValue.QueryParams();
					params.title = activity.getString(R.string.string_headingtruenorth);//titolo
					params.message = activity.getString(R.string.enter_headingangledeg);//msg
					params.decimalOnly = true;
					params.maxLength = 32;
					// Three decimals in ENGLISH locale keep a dot separator, matching what
					// NumberParser receives back.
					params.defaultValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", fakeHeading);
					// Presetting the result means confirming without edits returns the current
					// heading.
					params.result = params.defaultValue;
					
					//passo i parametri a QueryUserForOneValue tramite riferimento globale
					GlobalObjRefsMgr globalObjRef = GlobalObjRefsMgr.requireInstance();
					globalObjRef.put("QueryUserForOneValueParams", params);
					Intent intent = new Intent(activity, QueryUserForOneValue.class);
					activity.startTrackedActivity(intent, 10006, new ActivityResultHandler() {
						@Override
						public void onOkResult(Intent data) {
							//recupero parametro da referenza globale
							GlobalObjRefsMgr globalObjRef = GlobalObjRefsMgr.requireInstance();
							// take removes the parameters from the global store, so they do not
							// linger for the next query.
							QueryUserForOneValue.QueryParams params = (QueryUserForOneValue.QueryParams)globalObjRef.take("QueryUserForOneValueParams");
							if (params != null && !params.result.isEmpty()){
								//converto in double
								double newHeading = NumberParser.parseDoubleOr(params.result, Double.NaN);
								if (Double.isNaN(newHeading) == false){
									if (device.hasDualAntenna()){
										GpsDemoIo.setHeading((float) newHeading);
									}else{
										GpsDemoIo.setYaw((float) newHeading);
									}
									//aggiorno widget
									updateHeading();
								}
							}
						}
					});
				}
				break;
			case R.id.btn_fakepos_zdec:
			case R.id.btn_fakepos_zinc:
				{
					GeodeticPoint geodetic = new GeodeticPoint();
					GpsDemoIo.fillCurrentPosition(geodetic);
					// An unknown altitude is reset to 0 instead of stepped, so the first press on
					// a NaN altitude only establishes 0.
					if (Double.isNaN(geodetic.altitude)){
						geodetic.altitude = 0;
					}else{
						//passo di quota nelle unita correnti
						double step = UnitUtils.fromMeters(0.02);
						// zdec gives sign -1 and zinc gives +1.
						double sign = (btn.getId() != R.id.btn_fakepos_zinc) ? -1 : 1;
						geodetic.altitude += SignScale.apply(sign, sign, step, sign);
					}
					GpsDemoIo.setPosition(geodetic, false);
					updateHeading();
				}
				break;
			case R.id.btn_fakepos_zset:
				{
					// Final because the callback reuses it: the position written back is the one
					// read at click time, with only its altitude replaced.
					final GeodeticPoint geodetic = new GeodeticPoint();
					GpsDemoIo.fillCurrentPosition(geodetic);
					// A NaN altitude becomes 0 so the dialog default is a formatted number.
					if (Double.isNaN(geodetic.altitude))
						geodetic.altitude = 0;
					//Dialog per chiedere nuova quota
					QueryUserForOneValue.QueryParams params = new QueryUserForOneValue.QueryParams();
					params.title = activity.getString(R.string.string_elevation);//titolo
					params.message = activity.getString(R.string.enter_elevation_value);//msg
					params.decimalOnly = true;
					params.maxLength = 32;
					params.defaultValue = UnitUtils.formatLength(geodetic.altitude);
					params.result = params.defaultValue;
					
					GlobalObjRefsMgr globalObjRef = GlobalObjRefsMgr.requireInstance();
					globalObjRef.put("QueryUserForOneValueParams", params);
					Intent intent = new Intent(activity, QueryUserForOneValue.class);
					activity.startTrackedActivity(intent, 10005, new ActivityResultHandler() {
						@Override
						public void onOkResult(Intent data) {
							//recupero parametro da referenza globale
							GlobalObjRefsMgr globalObjRef = GlobalObjRefsMgr.requireInstance();
							QueryUserForOneValue.QueryParams params = (QueryUserForOneValue.QueryParams)globalObjRef.take("QueryUserForOneValueParams");
							if (params != null && !params.result.isEmpty()){
								// Parsed through UnitUtils, so input in the current length unit is
								// accepted; on failure the altitude stays NaN and nothing is
								// applied.
								geodetic.altitude = UnitUtils.parseUnitInputOr(params.result, Double.NaN);
								if (!Double.isNaN(geodetic.altitude)){
									GpsDemoIo.setPosition(geodetic, true);
									updateHeading();
								}
							}
						}
					});
				}
				break;
			case R.id.btn_fakeposisstatic_gps:
				// Flips static mode, then updateButtons swaps the play and pause image.
				GpsDemoIo.setStatic(!GpsDemoIo.isStatic());
				updateButtons();
				updateHeading();
				break;
			case R.id.btn_fakeposspeed_less:
			case R.id.btn_fakeposspeed_plus:
				{
					GeodeticPoint geodetic = new GeodeticPoint();
					GpsDemoIo.fillCurrentPosition(geodetic);
					
					LatLon driftCT = GpsDemoIo.getPositionDrift(new LatLon());
					
					// Drift is scaled per press, for example a drift of (0.0001, 0.0002) becomes
					// (0.00011, 0.00022) with plus. A zero drift stays zero, so these buttons
					// cannot start motion from rest.
					double fator = 1;
					if (btn.getId() == R.id.btn_fakeposspeed_less)
						fator = 0.9;
					if (btn.getId() == R.id.btn_fakeposspeed_plus)
						fator = 1.1;
					
					driftCT.latitude *= fator;
					driftCT.longitude *= fator;
					
					GpsDemoIo.setPositionDrift(driftCT);
					GpsDemoIo.setPosition(geodetic, false);
					// Any speed press also ends static mode, so the changed drift takes effect.
					GpsDemoIo.setStatic(false);
					updateHeading();
				}
				break;
			case R.id.btn_fakerec:
				{
					// 500 clicks with a 10 ms pause each take at least about five seconds on the
					// worker thread.
					final int steps = 500;
					final int delay = 10;
					
					LongOpDialog.ProgressCallback run = new LongOpDialog.ProgressCallback() {
						@Override
						public void onStart() {
						}
						@Override
						public void run() {
							View v = activity.findViewById(R.id.btn_StartMeasure);
							int percDone = 0;
							for (int i = 0; i < steps; i++) {
								final View view = v;
								// The click is posted to the UI thread because views may only be
								// touched there, while the loop itself runs on the LongOpDialog
								// worker.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										view.performClick();
									}
								});
								try {
									Thread.sleep(delay);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								double passed = i;
								double realPercDone =  ((100 * passed) / steps);
								realPercDone = Math.floor(realPercDone);
								// Progress is reported only after at least 5 whole percent. For
								// example i = 25 gives 5 percent and i = 50 gives 10 percent. The
								// last report is 95 percent at i = 475, because i never reaches
								// 500 inside the loop.
								if (((int)realPercDone) - percDone >= 5){
									percDone = (int) realPercDone;
									reportProgress((int)realPercDone);
								}
							}
						}
						
						@Override
						public void onComplete() {
							reportStart();
						}
						
						@Override
						public void onError() {
						}
					};
					
					LongOpDialog.showMessage(activity, activity.getString(R.string.string_auto_record), run, false, true);
				}
				break;
			case R.id.btn_movefakecurrpos_left://sinistra
			case R.id.btn_movefakecurrpos_right://destra
			case R.id.btn_movefakecurrpos_top://sopra
			case R.id.btn_movefakecurrpos_bottom://sotto
				{
					float worldIncr = 500;
					double viewIncr = MathUtil.scale(drawPanel.getHeight(), drawPanel.getHeight(), drawPanel.getHeight(), worldIncr);
					// One axis is offset in view coordinates. Left and top are negative because
					// view y grows downward.
					Point2D movement = new Point2D(0f, 0f);
					switch (btn.getId()) {
					case R.id.btn_movefakecurrpos_left://sinistra
						movement.xCoord -= viewIncr;
						break;
					case R.id.btn_movefakecurrpos_right://destra
						movement.xCoord += viewIncr;
						break;
					case R.id.btn_movefakecurrpos_top://sopra
						movement.yCoord -= viewIncr;
						break;
					case R.id.btn_movefakecurrpos_bottom://sotto
						movement.yCoord += viewIncr;
						break;
					default:
						break;
					}
					GeodeticPoint moveWorld = new GeodeticPoint();
					// The view offset is turned into a world offset by the draw panel, so the
					// direction follows the current map orientation.
					drawPanel.computeOffset(movement, moveWorld);//normalizzo la direzione calcolata in viewCoord
					GeodeticPoint toNormt = moveWorld;
					double moveWorldLen = MathUtil.sqrtSum(toNormt.longitude, toNormt.longitude, toNormt.latitude * toNormt.latitude);
					// Dividing only when the magnitude from sqrtSum is positive avoids a division
					// by zero.
					if (moveWorldLen > 0){
						moveWorld.latitude /= moveWorldLen;
						moveWorld.longitude /= moveWorldLen;
					}
					LatLon currentDrift = GpsDemoIo.getPositionDrift(new LatLon());
					double currDriftLen = MathUtil.sqrtSum(currentDrift.longitude, currentDrift.longitude, currentDrift.latitude * currentDrift.latitude);
					// The direction is scaled by the current drift magnitude, so the button
					// changes heading of travel while keeping speed. A zero drift gives zero
					// movement.
					moveWorld.latitude *= currDriftLen;//drift
					moveWorld.longitude *= currDriftLen;
					// Only a valid offset is applied: the position advances by one step, the drift
					// takes the new direction and static mode ends.
					if (moveWorld.isValid()){
						GeodeticPoint geodetic = new GeodeticPoint();
						GpsDemoIo.fillCurrentPosition(geodetic);
						geodetic.latitude += moveWorld.latitude;
						geodetic.longitude += moveWorld.longitude;
						GpsDemoIo.setPosition(geodetic, false);
						GpsDemoIo.setPositionDrift(moveWorld);
						GpsDemoIo.setStatic(false);
					}
					updateHeading();
				}
				break;
			case R.id.btn_rotfakecurrdir_left://sinistra
			case R.id.btn_rotfakecurrdir_right://destra
				{
					// The drift is treated as a vector with east as longitude and north as
					// latitude.
					LatLon actualDriftLatLon = GpsDemoIo.getPositionDrift(null);
					double ang = 0;
					switch (btn.getId()) {
					case R.id.btn_rotfakecurrdir_left://sinistra
						ang = 5;
						break;
					case R.id.btn_rotfakecurrdir_right://destra
						ang = -5;
						break;
					default:
						break;
					}
					// Five degrees is about 0.0873 rad, giving cos about 0.9962 and sin about
					// 0.0872 for GeoMath.
					ang = Math.toRadians(ang);
					double cos = Math.cos(ang);
					double sin = Math.sin(ang);
					double northVal = actualDriftLatLon.latitude;
					double eastVal = actualDriftLatLon.longitude;
					double east = GeoMath.rotateX(eastVal, northVal, cos, sin);
					double north = GeoMath.rotateY(eastVal, northVal, cos, sin);
					actualDriftLatLon.latitude = north;
					actualDriftLatLon.longitude = east;
					GeodeticPoint geodetic = new GeodeticPoint();
					GpsDemoIo.fillCurrentPosition(geodetic);
					GpsDemoIo.setPosition(geodetic, false);
					GpsDemoIo.setPositionDrift(actualDriftLatLon);
					GpsDemoIo.setStatic(false);
					updateHeading();
				}
				break;
			case R.id.btn_setfakecurrpos_gps:
			case R.id.btn_setfakecurrpos_ts:
				{
					// Toggles SetFakePosPoint mode. Leaving it sets NoAction, and under the
					// checked license state with a TpsDemoIo device it reopens the total station
					// driver while holding the device's lock.
					TouchAction desiredMode = drawPanel.getMode();
					TouchAction targetMode = TouchAction.SetFakePosPoint;
					if (desiredMode == targetMode){
						desiredMode = action;
						if (LicenseState.currentState() == 3){
							BluetoothController bluetoothController = BluetoothController.getInstance();
							RecordingDevice device = bluetoothController.getDevice();
							if (device instanceof TpsDemoIo){
								TpsDemoIo tpsdemo = (TpsDemoIo) device;
								synchronized (tpsdemo) {
									SurveyDeviceManager devManager = SurveyDeviceManager.getInstance();
									TotalStationDriver totalStation = devManager.getDriver();
									if (totalStation != null)
										totalStation.open();
								}
							}
						}
							
					}else{
						desiredMode = targetMode;
					}
					// setAction may refuse the mode, so the hint toast appears only when entering
					// the target mode was actually accepted.
					if (drawPanel.setAction(desiredMode, null) == desiredMode && desiredMode == targetMode){
						activity.showToastResource(R.string.clicktosetfakeptpos, 0, false);
					}
				}
				break;
			case R.id.btn_showptnamesopts:
				togglePointNames();
				break;
			case R.id.btn_showfakegpsctrlpanel:
				{
					LinearLayout gpsCtrl = (LinearLayout)activity.findViewById(R.id.ll_fakegpsctrlpanel);
					if (gpsCtrl != null){
						boolean isViewVisible = gpsCtrl.getVisibility() == View.VISIBLE;
						if (isViewVisible ==  false){
							gpsCtrl.setVisibility(View.VISIBLE);
						}else{
							gpsCtrl.setVisibility(View.GONE);
							// Hiding the panel also drops the draw panel back to NoAction, so a
							// fake-position tap mode does not stay armed without its controls.
							drawPanel.setAction(action, null);
						}
						updateButtons();
						updateHeading();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Required by SeekBar.OnSeekBarChangeListener; nothing to do when a drag begins.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The integer progress is written back as heading or yaw whether or not the user moved the
		// bar, and updateHeading then refreshes the text.
		int id = seekBar.getId();
		switch (id) {
		case R.id.seekbar_fakepos_heading:
			{
				GpsDeviceType device = GpsConfig.getInstance().getDeviceModel();
				double heading = progress;
				if (device.hasDualAntenna()){
					GpsDemoIo.setHeading((float) heading);
				}else{
					GpsDemoIo.setYaw((float) heading);
				}
				updateHeading();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Required by the interface; nothing to do when a drag ends.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
