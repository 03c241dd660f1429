/*
 * Edits and saves a job setup built from two reference points, A (start) and B (end), for one of
 * several setup modes chosen by a customization code. The working values live in projectPoints,
 * loaded from the project's survey config. A and B come either from a live GNSS landform record
 * (collectPoint) or from a point picked in a point-library activity (selectPoint). Spacings,
 * offsets, yaws and tolerances come from edit fields and step buttons. readAndValidateInputs
 * copies the screen into projectPoints and tollInclDeg, refreshUi copies them back, and each edit
 * path ends in refreshUi. OK and CSV export both save first through validateAndSave, while preview
 * only validates.
 */
package com.bratania.survey.cubesp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectLists;
import com.bratania.project.ProjectManager;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.ShowDrawSchemaOnCADViewActivity;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.LandformRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordStrategyRegistry;

import app.activity.AppHelper;
import app.activity.DialogUtils;
import encoding.Charsets;
import cogo.MathUtil;
import device.GpsConnectionState;
import app.project.MainController;
import app.coord.PooledBlhCoord;
import geomath.GeoMath;
import app.files.LatLon;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import gnss.data.Measurement;
import app.survey2.BaselineProjector;
import app.survey2.ObservationStyle;
import paths.PathKey;
import paths.PathManager;
import app.refs.GlobalObjRefsMgr;
import schema.DrawSchema;
import app.gnss2.DualSlot;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import util.StringUtils;
import text.StringFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

/**
 * Returns RESULT_OK after a successful save, and RESULT_CANCELED after a confirmed cancel,
 * title-bar back or system back.
 */
public class CubeSP_ProjectSetupActivity_StxStd extends GeoBaseActivity {

	/**
	 * ButterKnife binds these views in onCreate. Which of the grouping layouts are shown depends
	 * on setupMode.
	 */
	@BindView(R.id.llAlignmentRef)				LinearLayout llAlignmentRef;
	@BindView(R.id.btnStartPtSelect)			Button btnStartingPtSelect;
	@BindView(R.id.btnStartPtCollect)			Button btnStartingPtCollect;
	@BindView(R.id.ivStartPtOKYesNo)			ImageView ivStartingPtOkYesNo;
	@BindView(R.id.tvStartPtStatus)				TextView tvStartingPtStatus;
	@BindView(R.id.llStartPtRef)				LinearLayout llStartPtRefYaw;
	@BindView(R.id.llEndPtRef)					LinearLayout llEndPtRefYaw;
	@BindView(R.id.btnEndPtSelect) 				Button btnEndingPtSelect;
	@BindView(R.id.btnEndPtCollect) 			Button btnEndingPtCollect;
	@BindView(R.id.ivEndPtOKYesNo) 				ImageView ivEndingPtOkYesNo;
	@BindView(R.id.tvEndPtStatus) 				TextView tvEndingPtStatus;
	@BindView(R.id.tvStartPtCurYaw)				TextView tvStartPtRefYaw;
	@BindView(R.id.tvEndPtCurYaw)				TextView tvEndPtRefYaw;
	@BindView(R.id.llRowAndItemSpacing)			LinearLayout llRowAndItemSpacing;
	@BindView(R.id.etRowSpacingValue)			EditText_new etRowSpacing;
	@BindView(R.id.etItemSpacingValue) 			EditText_new etItemSpacing;
	@BindView(R.id.llRowAndItemOffsets) 		LinearLayout llRowAndItemOffsets;
	@BindView(R.id.etRowOffset) 				EditText_new etRowOffset;
	@BindView(R.id.etItemOffset) 				EditText_new etItemOffset;
	@BindView(R.id.btnDecRowSpacing)			Button btnDecRowSpacing;
	@BindView(R.id.btnIncRowSpacing)			Button btnIncRowSpacing;
	@BindView(R.id.btnDecItemSpacing)			Button btnDecItemSpacing;
	@BindView(R.id.btnIncItemSpacing)			Button btnIncItemSpacing;
	@BindView(R.id.btnDecRowOffset)				Button btnDecRowOffset;
	@BindView(R.id.btnIncRowOffset)				Button btnIncRowOffset;
	@BindView(R.id.btnDecItemOffset)			Button btnDecItemOffset;
	@BindView(R.id.btnIncItemOffset)			Button btnIncItemOffset;
	@BindView(R.id.btnPreview) 					Button btnPreview;
	@BindView(R.id.btnExportPrjPoints)			Button btnExportPrjPoints;
	@BindView(R.id.etMaxAutoPosDist)			EditText_new etMaxAutoPosDist;
	@BindView(R.id.etStkTollXYJava)				EditText_new etTollXY;
	@BindView(R.id.etStkTollZJava)				EditText_new etTollZ;
	@BindView(R.id.etStkTollDirDegJava)			EditText_new etTollDirDeg;
	@BindView(R.id.etStkTollInclDegJava)		EditText_new etTollInclDeg;
	@BindView(R.id.btnDecMaxAutoPosDist)		Button btnDecMaxAutoPosDist;
	@BindView(R.id.btnIncMaxAutoPosDist)		Button btnIncMaxAutoPosDist;
	@BindView(R.id.btnDecStkTollXYJava)			Button btnDecTollXY;
	@BindView(R.id.btnIncStkTollXYJava)			Button btnIncTollXY;
	@BindView(R.id.btnDecStkTollZJava)			Button btnDecTollZ;
	@BindView(R.id.btnIncStkTollZJava)			Button btnIncTollZ;
	@BindView(R.id.btnDecStkTollDirDegJava)		Button btnDecTollDirDeg;
	@BindView(R.id.btnIncStkTollDirDegJava)		Button btnIncTollDirDeg;
	@BindView(R.id.btnDecStkTollInclDegJava)	Button btnDecTollInclDeg;
	@BindView(R.id.btnIncStkTollInclDegJava) 	Button btnIncTollInclDeg;
	@BindView(R.id.btnOk) 						Button btnOk;
	@BindView(R.id.btnCancel) 					Button btnCancel;
	@BindView(R.id.btnStartFromScratch)			Button btnStartFromScratch;
	@BindView(R.id.btnSwapABPts)				Button btnSwapABPts;
	
	/**
	 * Customization code compared against the "STD-..." cases in onCreate, readAndValidateInputs
	 * and refreshUi. An unmatched code takes no branch anywhere, so the layouts keep their XML
	 * visibility and only the common checks run.
	 */
	private String setupMode = "";

	/**
	 * Field mapping used throughout: startPoint and endPoint are A and B, and offsetX and offsetY
	 * are their yaws (-9999 or below means none). radiusX and radiusY are the row and item
	 * spacing, and shiftX and shiftY the row and item offset. symbolSizeX is the max auto-position
	 * distance, symbolSizeY and tickSizeX the XY and Z tolerances, and tickSizeY the direction
	 * tolerance in degrees.
	 */
	private ObservationStyle projectPoints = null;
	
	/**
	 * Inclination tolerance in degrees. It is kept apart from projectPoints, read from
	 * SystemConfig in onCreate and written back there by validateAndSave.
	 */
	private double tollInclDeg = 0.3;

	/**
	 * Per-click increments for the step buttons. The length steps are set in onCreate through
	 * UnitUtils.fromMeters, while the two degree steps are plain 0.01.
	 */
	private double  spacingStep = 0.0;
	private double  autoDistStep = 0.0;
	private double  offsetStep = 0.0;
	private double  tollStep = 0.0;
	private double tollDirStep = 0.0;
	private double tollInclStep = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_cubesp_project_setup_stxstd);
	    
	    // Must run after setContentView so the bound ids exist in the decor view.
	    ButterKnife.bind(this, this.getWindow().getDecorView());

		setupMode = CustomizationManager.getInstance().getCode();

	    // The cast assumes the survey config is an ObservationStyle. This object is edited in
	    // place and handed back by setSurveyConfig on save.
	    projectPoints = (ObservationStyle)ProjectManager.getInstance().getSurveyConfig(true);
	    
	    tollInclDeg = SystemConfig.getInstance().getEBubbleMaxVerticalityAngle();
	    
	    spacingStep = UnitUtils.fromMeters(0.10);
	    autoDistStep = UnitUtils.fromMeters(0.10);
	    offsetStep = UnitUtils.fromMeters(0.10);
	    tollStep = UnitUtils.fromMeters(0.01);
	    tollDirStep = 0.01;
	    tollInclStep = 0.01;
	      
	    // One editor listener, one focus listener and one repeat-touch listener (400 and 60,
	    // wrapping a click listener) are shared by every field and step button wired below.
	    ProjectSetupEditorListener editorListener = new ProjectSetupEditorListener(this);
	    
	    ProjectSetupFocusListener focusListener = new ProjectSetupFocusListener(this);	    
	    
	    RepeatTouchListener repTouchListener = new RepeatTouchListener(
	    		400, 60, new ProjectSetupClickListener(this));	 

		// Each mode shows only its own groups. STD-BYPTS-NOAB also hides the A/B alignment
		// section, and only STD-POSINCAZMCHK shows the per-point yaw rows.
		switch (setupMode){
			case "STD-BYPTS": {
				llStartPtRefYaw.setVisibility(View.GONE);
				llEndPtRefYaw.setVisibility(View.GONE);
				llRowAndItemSpacing.setVisibility(View.GONE);
				llRowAndItemOffsets.setVisibility(View.GONE);
				break;
			}
			// Spacing and offset fields and their step buttons get listeners only in this mode,
			// matching the only branch of readAndValidateInputs and refreshUi that uses them.
			case "STD-BYROWS": {
				llStartPtRefYaw.setVisibility(View.GONE);
				llEndPtRefYaw.setVisibility(View.GONE);
				etRowSpacing.setOnEditorActionListener(editorListener);
				etItemSpacing.setOnEditorActionListener(editorListener);
				etRowOffset.setOnEditorActionListener(editorListener);
				etItemOffset.setOnEditorActionListener(editorListener);
				llRowAndItemSpacing.setVisibility(View.VISIBLE);
				llRowAndItemOffsets.setVisibility(View.VISIBLE);
				etRowSpacing.setOnFocusChangeListener(focusListener);
				etRowOffset.setOnFocusChangeListener(focusListener);
				etItemSpacing.setOnFocusChangeListener(focusListener);
				etItemOffset.setOnFocusChangeListener(focusListener);
				btnDecRowSpacing.setOnTouchListener(repTouchListener);
				btnIncRowSpacing.setOnTouchListener(repTouchListener);
				btnDecItemSpacing.setOnTouchListener(repTouchListener);
				btnIncItemSpacing.setOnTouchListener(repTouchListener);
				btnDecRowOffset.setOnTouchListener(repTouchListener);
				btnIncRowOffset.setOnTouchListener(repTouchListener);
				btnDecItemOffset.setOnTouchListener(repTouchListener);
				btnIncItemOffset.setOnTouchListener(repTouchListener);
				break;
		    }
			case "STD-BYPTS-NOAB":{
				llAlignmentRef.setVisibility(View.GONE);
				llStartPtRefYaw.setVisibility(View.GONE);
				llEndPtRefYaw.setVisibility(View.GONE);
				llRowAndItemSpacing.setVisibility(View.GONE);
				llRowAndItemOffsets.setVisibility(View.GONE);
				break;
			}
			case "STD-ROOFTROLLEY": {
				llStartPtRefYaw.setVisibility(View.GONE);
				llEndPtRefYaw.setVisibility(View.GONE);
				llRowAndItemSpacing.setVisibility(View.GONE);
				llRowAndItemOffsets.setVisibility(View.GONE);
				break;
			}
			case "STD-POSINCAZMCHK": {
				llStartPtRefYaw.setVisibility(View.VISIBLE);
				llEndPtRefYaw.setVisibility(View.VISIBLE);
				llRowAndItemSpacing.setVisibility(View.GONE);
				llRowAndItemOffsets.setVisibility(View.GONE);
				break;
			}
		}

	    // Common fields wired in every mode. The direction and inclination fields get the focus
	    // listener and step buttons but no editor listener.
	    etMaxAutoPosDist.setOnEditorActionListener(editorListener);
	    etTollXY.setOnEditorActionListener(editorListener);
	    etTollZ.setOnEditorActionListener(editorListener);
	      
	    etMaxAutoPosDist.setOnFocusChangeListener(focusListener);
	    etTollXY.setOnFocusChangeListener(focusListener);
	    etTollZ.setOnFocusChangeListener(focusListener);

	    btnDecMaxAutoPosDist.setOnTouchListener(repTouchListener);
	    btnIncMaxAutoPosDist.setOnTouchListener(repTouchListener);
	    btnDecTollXY.setOnTouchListener(repTouchListener);
	    btnIncTollXY.setOnTouchListener(repTouchListener);
	    btnDecTollZ.setOnTouchListener(repTouchListener);
	    btnIncTollZ.setOnTouchListener(repTouchListener);

	    etTollDirDeg.setOnFocusChangeListener(focusListener);
	    btnDecTollDirDeg.setOnTouchListener(repTouchListener);
	    btnIncTollDirDeg.setOnTouchListener(repTouchListener);
	    
	    etTollInclDeg.setOnFocusChangeListener(focusListener);
	    btnDecTollInclDeg.setOnTouchListener(repTouchListener);
	    btnIncTollInclDeg.setOnTouchListener(repTouchListener);
	     
	    // Fills every field from the loaded config before the user touches anything.
	    refreshUi();
	}
	
	/**
	 * Checks the inputs in a fixed order and keeps only the first error, because each later check
	 * runs only while errTxt is empty. Each value that passes is stored in projectPoints or
	 * tollInclDeg at once, so a call that fails later has still changed the earlier values.
	 * bNoNotifications suppresses the toast, and bAllowNA skips the yaw check. Returns true only
	 * with no error.
	 */
	final boolean readAndValidateInputs(boolean bNoNotifications, boolean bAllowNA){
		try{
			String errTxt = "";

			// Modes without an A/B alignment skip the point checks. Every other mode needs A, then
			// B, to be valid, and then needs the distance test to pass.
			switch (setupMode){
			  case "STD-BYPTS-NOAB":
			  case "STD-ROOFTROLLEY":
				  break;
				default: {
					if (errTxt.isEmpty() && !projectPoints.startPoint.isValid())
						errTxt = getString(R.string.cubesp_err_ptanotcollected);
					if (errTxt.isEmpty() && !projectPoints.endPoint.isValid())
						errTxt = getString(R.string.cubesp_err_ptbnotcollected);
					if (errTxt.isEmpty()) {
						double[] mindist = {0};
						// computeDistance returning true means the points fail the distance test.
						// mindist[0] then carries the figure for the message, or NaN for the
						// generic message.
						if (projectPoints.computeDistance(mindist)) {
							if (Double.isNaN(mindist[0]))
								errTxt = getString(R.string.err_ptsabaretooclose);
							else
								errTxt = StringFormat.formatWithLocale(Locale.ENGLISH,
										getString(R.string.cubesp_err_ptsabaretooclose2), mindist[0]);
						}
					}
					break;
				}
			}
			
			switch (setupMode) {
			case "STD-BYROWS":{
				if (errTxt.isEmpty()) {
					// Spacings must parse and have a magnitude of at least 0.001, so 0.0005 is
					// rejected, while -2.0 is accepted. Offsets below need only parse.
					double dVal = UnitUtils.readEditTextMeters(etRowSpacing, Double.NaN);
					if (Double.isNaN(dVal) || Math.abs(dVal) < 0.001)
						errTxt = getString(R.string.cubesp_err_invalidrowspacing);
					else
						projectPoints.radiusX = dVal;
				}
				if (errTxt.isEmpty()) {
					double dVal = UnitUtils.readEditTextMeters(etItemSpacing, Double.NaN);
					if (Double.isNaN(dVal) || Math.abs(dVal) < 0.001)
						errTxt = getString(R.string.cubesp_err_invaliditemspacing);
					else
						projectPoints.radiusY = dVal;
				}
				if (errTxt.isEmpty()) {
					double dVal = UnitUtils.readEditTextMeters(etRowOffset, Double.NaN);
					if (Double.isNaN(dVal))
						errTxt = getString(R.string.cubesp_err_invalidrowoffset);
					else
						projectPoints.shiftX = dVal;
				}
				if (errTxt.isEmpty()) {
					double dVal = UnitUtils.readEditTextMeters(etItemOffset, Double.NaN);
					if (Double.isNaN(dVal))
						errTxt = getString(R.string.cubesp_err_invaliditemoffset);
					else
						projectPoints.shiftY = dVal;
				}
				break;
			}
			case "STD-POSINCAZMCHK": {
				// Runs only when yaws are required, so preview (bAllowNA true) is not blocked by
				// missing or diverging yaws.
				if (errTxt.isEmpty() && !bAllowNA) {
					// yaw values at or below -9999 mean that no yaw was recorded
					double yawA = projectPoints.offsetX;
					if (yawA <= -9999.0)
						errTxt = getString(R.string.cubesp_err_startpthasnoyawangle);
					else {
						double yawB = projectPoints.offsetY;
						if (yawB <= -9999.0)
							errTxt = getString(R.string.cubesp_err_endpthasnoyawangle);
						else {
							// Worked wrap: yawA 355 and yawB 3 give -352, which becomes 8 after
							// adding 360 and passes the 10 degree limit. yawA 10 and yawB 30 give
							// 20 and fail.
							double yawDiff = yawB - yawA;
							// bring the difference into the -180..180 range
							if (Math.abs(yawDiff) > 180.0) {
								if (yawDiff < 0.0)
									yawDiff += 360.0;
								else
									yawDiff -= 360.0;
							}
							if (Math.abs(yawDiff) > 10.0)
								errTxt = StringFormat.formatWithLocale(Locale.ENGLISH,
										getString(R.string.cubesp_err_abyawdifftoolarge), 10.0);
						}
					}
				}
				break;
			}
				default:
					break;
			}

		    // Common fields checked in every mode. The length fields go through
		    // readEditTextMeters, and the two degree fields through parseDoubleOr.
		    if (errTxt.isEmpty()) {
				double dVal = UnitUtils.readEditTextMeters(etMaxAutoPosDist, Double.NaN);
				if (Double.isNaN(dVal))
					errTxt = getString(R.string.cubesp_err_invalidautodist);
				else
					projectPoints.symbolSizeX = dVal;
			}
			
		    if (errTxt.isEmpty()){
				double dVal = UnitUtils.readEditTextMeters(etTollXY, Double.NaN);
				if (Double.isNaN(dVal))
					errTxt = getString(R.string.cubesp_err_invalidstktollxy);
				else
					projectPoints.symbolSizeY = dVal;
			}
	         	     
		    if (errTxt.isEmpty()){
				double dVal = UnitUtils.readEditTextMeters(etTollZ, Double.NaN);
				if (Double.isNaN(dVal))
					errTxt = getString(R.string.cubesp_err_invalidstktollz);
				else
					projectPoints.tickSizeX = dVal;
			}

		    if (errTxt.isEmpty()){
				double dVal = UnitUtils.parseDoubleOr(etTollDirDeg.getText().toString(), Double.NaN);
				if (Double.isNaN(dVal))
					errTxt = getString(R.string.cubesp_err_invalidstktolldirdeg);
				else
					projectPoints.tickSizeY = dVal;
			}

		    // The inclination tolerance goes to the field, not projectPoints, because it is saved
		    // to SystemConfig instead of the survey config.
		    if (errTxt.isEmpty()) {
				double dVal = UnitUtils.parseDoubleOr(etTollInclDeg.getText().toString(), Double.NaN);
				if (Double.isNaN(dVal))
					errTxt = getString(R.string.cubesp_err_invalidstktoolsincldeg);
				else
					tollInclDeg = dVal;
			}

		    if (!errTxt.isEmpty()){
				if (!bNoNotifications)
				  showToastText(errTxt, false);
				
		    	return false;
		    }

		    return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Starts a landform record for "start" or "end". The result arrives later in the listener,
	 * which writes the position and yaw straight into projectPoints.
	 */
	private void collectPoint(String pointSubject){
		// Returns without a message when no GNSS link is up. A missing valid solution gets a toast
		// instead.
		if (!GpsConnectionState.isConnected(false)) {
			return;
		}
		
		if (!SolutionManager.getInstance().isSolutionValidLocked()) {
			showToastResource(R.string.toast_communication_not_connected_checked, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false);
			return;
		}		

		PointRecordBase.RecordListener recordListener = new PointRecordBase.RecordListener() {

			@Override
			public void onPointRecorded(PointRecordBase pt) {
				// The listener branches on the record's label: "start" fills A and its yaw
				// (offsetX), and any other label fills B and its yaw (offsetY). Height from the
				// record is not kept.
				LandformRecord lrPoint = (LandformRecord) pt;
				if (lrPoint != null && lrPoint.recordedPoint != null) {
					if ("start".equals(lrPoint.recordSettings.label)){
						projectPoints.startPoint.latitude = lrPoint.recordedPoint.latitude;
						projectPoints.startPoint.longitude = lrPoint.recordedPoint.longitude;
						projectPoints.offsetX = lrPoint.recordedPoint.yawAngle;
					}
					else{
						projectPoints.endPoint.latitude = lrPoint.recordedPoint.latitude;
						projectPoints.endPoint.longitude = lrPoint.recordedPoint.longitude;
						projectPoints.offsetY = lrPoint.recordedPoint.yawAngle;
					}
					refreshUi();
				}
			}

			@Override
			public List<String> getInfoList(PointRecordBase point) {
				return null;
			}
		};

		// The strategy is created per call, prepared with the subject string and the listener, and
		// started only after the work mode is switched to survey.
		PointRecordBase lr = RecordStrategyRegistry.getInstance2().createStrategy(WorkMode.WORK_MODE_SURVEY,
				PointRecordMode.POINT_RECORD_MODE_LANDFORM);

		lr.prepare(3, recordListener, pointSubject);
		
		WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_SURVEY);
		
		lr.start(false, false);
	}
	
	/**
	 * Opens a point picker with request code 1 and fills A or B from the returned point, leaving
	 * that point's yaw as it was. The picker is NewPointListActivity when AppHelper.isModeAlt(),
	 * and Old_PointLibraryActivity otherwise.
	 */
	private void selectPoint(String pointSubject){
		ActivityResultHandler activityRes = new ActivityResultHandler() {

			@Override
			public void onOkResult(Intent intentRes) {
				if (intentRes == null) return;
				
				double latD = intentRes.getDoubleExtra("dbl_point_lat", Double.NaN);
				double lonD = intentRes.getDoubleExtra("dbl_point_lon", Double.NaN);
				double eastD = intentRes.getDoubleExtra("dbl_point_east", Double.NaN);
				double northD = intentRes.getDoubleExtra("dbl_point_north", Double.NaN);

				// Missing latitude or longitude, or both exactly 0, falls back to converting the
				// returned north and east at height 0. The check repeats because the conversion
				// can also give nothing usable.
				if (Double.isNaN(latD) || Double.isNaN(lonD) || (latD == 0.0 && lonD == 0.0)) {
					PooledBlhCoord blh = new PooledBlhCoord();
					CoordinateSystemManager.getInstance().convertXyhToBlh(northD, eastD, 0.0, blh, null);
					latD = blh.getLatitude();
					lonD = blh.getLongitude();
				}
				if (Double.isNaN(latD) || Double.isNaN(lonD) || (latD == 0.0 && lonD == 0.0)) {
					showToastResource(R.string.cubesp_err_selpthasinvalidgpscoords, 0, false);
					return;
				}				

				// Any subject other than "start" writes B.
				if (pointSubject.equals("start")){
					projectPoints.startPoint.latitude = latD;
					projectPoints.startPoint.longitude = lonD;
				}
				else{
					projectPoints.endPoint.latitude = latD;
					projectPoints.endPoint.longitude = lonD;
				}
				
				refreshUi();
			}
		};
		
		if(AppHelper.isModeAlt()){
			
			PointSelectMode pointSelectMode = PointSelectMode.SelectPtRetENZAndLLH;

			MainController mainctrl = MainController.getInstance();
			GlobalObjRefsMgr gorMgr = GlobalObjRefsMgr.requireInstance();
			// Registers the MainController in GlobalObjRefsMgr and passes only the generated
			// reference in the intent. The same reference is logged if starting the activity
			// throws.
			String activeprjref = gorMgr.addWithUuid(mainctrl);

			try {
				Intent intentReq = new Intent(this, NewPointListActivity.class);
				intentReq.putExtra("GlobalObjRefOfActivePrj", activeprjref);
				intentReq.putExtra("PointLibraryFlag", pointSelectMode.getCode());
				intentReq.putExtra("HideSelFromCAD", false);
				intentReq.putExtra("ExtraParam", pointSubject);			

				startTrackedActivity(intentReq, 1, activityRes);
			} 
			catch (Exception e) {
				ExceptionLogger.logError(e, activeprjref);
			}
		}
		else{
			Intent intent = new Intent();
			intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
			intent.putExtra("ExtraParam", pointSubject);
			intent.setClass(CubeSP_ProjectSetupActivity_StxStd.this, Old_PointLibraryActivity.class);
			startTrackedActivity(intent, 1, activityRes);
		}
	}
	
	/**
	 * Rewrites every status widget and edit field from projectPoints and tollInclDeg. Any text
	 * typed but not yet read back by readAndValidateInputs is replaced, which is why each step
	 * button edits the stored value and then calls this.
	 */
	final void refreshUi(){
		if(projectPoints.startPoint.isValid()) {
			btnStartingPtCollect.setText(R.string.cubesp_cmdinfo_point_measurementdone);
			btnStartingPtCollect.setBackgroundColor(Color.GREEN);
			tvStartingPtStatus.setText(R.string.cubesp_cmdinfo_point_collected);
			ivStartingPtOkYesNo.setImageDrawable(AppHelper.getResourceDrawable(this, R.drawable.ok_1));
			}
		else {
			btnStartingPtCollect.setText(R.string.cubesp_cmdinfo_point_measurement);
			btnStartingPtCollect.setBackgroundColor(Color.RED);
			tvStartingPtStatus.setText(R.string.cubesp_cmdinfo_point_notcollected);
			ivStartingPtOkYesNo.setImageDrawable(AppHelper.getResourceDrawable(this, R.drawable.ko_1));
			}

		if(projectPoints.endPoint.isValid()) {
			btnEndingPtCollect.setText(R.string.cubesp_cmdinfo_point_measurementdone);
			btnEndingPtCollect.setBackgroundColor(Color.GREEN);
			tvEndingPtStatus.setText(R.string.cubesp_cmdinfo_point_collected);
			ivEndingPtOkYesNo.setImageDrawable(AppHelper.getResourceDrawable(this, R.drawable.ok_1));
		}
		else {
			btnEndingPtCollect.setText(R.string.cubesp_cmdinfo_point_measurement);
			btnEndingPtCollect.setBackgroundColor(Color.RED);
			tvEndingPtStatus.setText(R.string.cubesp_cmdinfo_point_notcollected);
			ivEndingPtOkYesNo.setImageDrawable(AppHelper.getResourceDrawable(this, R.drawable.ko_1));
		}

		switch (setupMode) {
			case "STD-BYROWS":
				etRowSpacing.setText(UnitUtils.formatLengthDigits(projectPoints.radiusX, 2));
				etItemSpacing.setText(UnitUtils.formatLengthDigits(projectPoints.radiusY, 2));
				etRowOffset.setText(UnitUtils.formatLengthDigits(projectPoints.shiftX, 2));
				etItemOffset.setText(UnitUtils.formatLengthDigits(projectPoints.shiftY, 2));
				break;
			case "STD-BYPTS":
				break;
			case "STD-BYPTS-NOAB":
				break;
			case "STD-ROOFTROLLEY":
				break;
			// Yaw text depends on point validity, not on the yaw value, so a valid point with no
			// recorded yaw shows -9999.000.
			case "STD-POSINCAZMCHK":{
				if(projectPoints.startPoint.isValid())
					tvStartPtRefYaw.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", projectPoints.offsetX));
				else
					tvStartPtRefYaw.setText("----");
				if(projectPoints.endPoint.isValid())
					tvEndPtRefYaw.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", projectPoints.offsetY));
				else
					tvEndPtRefYaw.setText("----");
			}
		}

		// Lengths use formatLengthDigits (2 digits for distance, 3 for tolerances). Degrees use a
		// fixed English-locale %.3f, so the decimal separator is always a dot.
		etMaxAutoPosDist.setText(UnitUtils.formatLengthDigits(projectPoints.symbolSizeX, 2));
		etTollXY.setText(UnitUtils.formatLengthDigits(projectPoints.symbolSizeY, 3));
		etTollZ.setText(UnitUtils.formatLengthDigits(projectPoints.tickSizeX, 3));
		etTollDirDeg.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", projectPoints.tickSizeY));
		
		etTollInclDeg.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", tollInclDeg));
	}
	
	/**
	 * Validation must come first because it is what copies the screen into projectPoints. The save
	 * then projects the A/B baseline through BaselineProjector on copies of A and B, saves
	 * tollInclDeg to SystemConfig and hands projectPoints back to ProjectManager.
	 */
	private boolean validateAndSave() {
    	if (!readAndValidateInputs(false, false))
    		return false;

		ProjectLists prjListToSave = new ProjectLists();
		prjListToSave.projectList.copyFrom(projectPoints.startPoint);
		prjListToSave.libraryList.copyFrom(projectPoints.endPoint);

		BaselineProjector baselineProjector = new BaselineProjector(prjListToSave);
		baselineProjector.projectBaseline();

		SystemConfig config = SystemConfig.getInstance();
		config.setEBubbleMaxVerticalityAngle(tollInclDeg);
		config.save(true);

		ProjectManager.getInstance().setSurveyConfig(projectPoints, true);

		return true;
	}
	
	/**
	 * Finishes only after a successful save. On failure the toast from validation stays and the
	 * screen remains open.
	 */
	@OnClick(R.id.btnOk)		void OnBtnOkClicked(){
		if (!validateAndSave()) return;

		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Only the positive button finishes, and nothing unsaved is kept. The null listener means the
	 * negative button just closes the dialog.
	 */
	@OnClick(R.id.btnCancel) void OnBtnCancelClicked(){
		DialogUtils.showConfirmDialog(R.string.prompt_quitcurrfunction, this, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}, null);
	}
	
	/**
	 * Saves first, then builds the CSV inside a LongOpDialog from the saved config read back from
	 * ProjectManager, not from the screen.
	 */
	@OnClick(R.id.btnExportPrjPoints) void OnBtnExportPrjPtsClicked(){
	    if (!validateAndSave()) return;

		LongOpDialog.ProgressCallback progressCallback = new LongOpDialog.ProgressCallback() {

			@Override
			public void run() {
				// The file is named after the project with the "_PrjPoints.csv" suffix and goes to
				// the export folder. An existing file is deleted and recreated, and a failed
				// delete or create stops with a toast before anything is written.
				String fileName = StringUtils.concat(ProjectManager.getInstance().getName(), "_PrjPoints.csv");
				String filePath = PathManager.getInstance().getFilePath(PathKey.Folder_Export, fileName);
				Context context = CubeSP_ProjectSetupActivity_StxStd.this;
				FileOutputStream stream = null;
				try {
					File file = new File(filePath);
					if (file.exists() && !file.delete()) {
						AppHelper.showToast(StringFormat.formatWithLocale(Locale.ENGLISH,
								context.getString(R.string.toast_errcouldnotdeletefile), filePath));
						return;
					}
					if (!file.exists()) {
						try {
							if (!file.createNewFile()) {
								AppHelper.showToast(StringFormat.formatWithLocale(Locale.ENGLISH,
										context.getString(R.string.toast_errcouldnotcreatefile), filePath));
								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
							AppHelper.showToast("Error: " + e.getMessage());
							return;
						}
					}

					stream = new FileOutputStream(filePath);

					// Only the current altitude is taken from the solution, as the height of A and
					// B. The lock and read are paired with an unlock in finally so the solution is
					// released even if copying throws.
					SessionHandle session = SolutionManager.getSharedInstance();
					PooledBlhCoord curPos;
					try {
						SolutionManager lockedSolution = ((SolutionManager) session).lock("ByRows_ExportProjectPoints()");
						curPos = lockedSolution.copyPosition(null);
						lockedSolution.endRead();
					} finally {
						((SolutionManager) session).profiler.unlock("ByRows_ExportProjectPoints()");
					}

					// The config is read and released at once. From here on only jobPrm, not
					// projectPoints, drives the output.
					ProjectManager prjManager = ProjectManager.getInstance();
					ObservationStyle jobPrm = (ObservationStyle) prjManager.getSurveyConfig(false);
					prjManager.releaseSurveyConfig(false);
					Point3D ptA = CoordinateSystemManager.getInstance().blhToXyz(
							jobPrm.startPoint.latitude, jobPrm.startPoint.longitude, curPos.getAltitude(), null);
					Point3D ptB = CoordinateSystemManager.getInstance().blhToXyz(
							jobPrm.endPoint.latitude, jobPrm.endPoint.longitude, curPos.getAltitude(), null);

					// Every number is written with five decimals in the English locale, each line
					// ends with a comma and CRLF, and text is encoded with Charsets.DEFAULT.
					Locale locale = Locale.ENGLISH;
					Charset charset = Charsets.DEFAULT;
					stream.write(("A," + StringFormat.formatWithLocale(locale, "%.5f", ptA.xCoord) + ","
							+ StringFormat.formatWithLocale(locale, "%.5f", ptA.yCoord) + ","
							+ StringFormat.formatWithLocale(locale, "%.5f", ptA.zCoord) + ",\r\n").getBytes(charset));
					stream.write(("B," + StringFormat.formatWithLocale(locale, "%.5f", ptB.xCoord) + ","
							+ StringFormat.formatWithLocale(locale, "%.5f", ptB.yCoord) + ","
							+ StringFormat.formatWithLocale(locale, "%.5f", ptB.zCoord) + ",\r\n").getBytes(charset));

					// If A and B give no line, B is moved 10 units along y from A and the line is
					// built again, so export still proceeds.
					Line lineAB = new Line();
					if (!lineAB.setFromPoints(ptA, ptB)) {
						// A and B give no line: move B away from A and retry
						ptB.yCoord = ptA.yCoord + 10.0;
						lineAB.setFromPoints(ptA, ptB);
					}

					// The grid origin is A, passed through translatePoint with the row offset and
					// then reflect with the item offset.
					Point2D origin = new Point2D();
					lineAB.translatePoint(ptA, jobPrm.shiftX, origin);
					lineAB.reflect(jobPrm.shiftY, origin, origin);
					// Items per side: |AB| divided by the item spacing, rounded up, plus 5, but
					// never fewer than 30. For |AB| 100 and spacing 2.5 that is 45, giving items
					// -45..45. For |AB| 20 and spacing 2 it is max(15, 30) = 30.
					int maxItem = Math.max((int) Math.ceil(ptB.distanceTo(ptA) / jobPrm.radiusY) + 5, 30);
					int lastProgress = 0;

					// Rows run from -30 to 30, 61 in all. Each row line keeps lineAB's coefA and
					// coefB and changes only its constant term, so every row is parallel to AB.
					for (int row = -30; row <= 30; row++) {
						double rowDist = GeoMath.product(row, row, row, jobPrm.radiusX);
						double rowC = lineAB.offset + (lineAB.coefB * rowDist * lineAB.coefB
								+ lineAB.coefA * rowDist * lineAB.coefA);

						// point of the row line nearest to the offset origin
						double baseX = 0.0;
						double baseY = 0.0;
						// If this throws, any base coordinate not yet assigned stays 0.0 and the
						// row is still written.
						try {
							baseX = lineAB.coefB * lineAB.coefB * origin.xCoord - lineAB.coefA * lineAB.coefB * origin.yCoord
									- lineAB.coefA * rowC;
							baseY = MathUtil.subtractProduct(lineAB.coefA, lineAB.coefB, origin.xCoord,
									lineAB.coefA * lineAB.coefA * origin.yCoord) - rowC * lineAB.coefB;
						} catch (Exception e) {
							e.printStackTrace();
						}

						for (int item = -maxItem; item <= maxItem; item++) {
							double itemDist = GeoMath.product(item, item, item, jobPrm.radiusY);
							// Steps along (coefB, -coefA), which is the direction of the row line
							// itself, so each row's points lie on it.
							double ptX = lineAB.coefB * itemDist + baseX;
							double ptY = baseY - itemDist * lineAB.coefA;
							// Point name is row and item with forced signs: row -3 and item 12
							// give "L-3/P+12". Grid points are written with height 0.
							stream.write((StringFormat.formatWithLocale(locale, "L%+d/P%+d", row, item) + ","
									+ StringFormat.formatWithLocale(locale, "%.5f", ptX) + ","
									+ StringFormat.formatWithLocale(locale, "%.5f", ptY) + ","
									+ StringFormat.formatWithLocale(locale, "%.5f", 0.0) + ",\r\n").getBytes(charset));
						}

						// Progress is reported only when it has risen by 2 or more since the last
						// report. For example, row -29 gives 1 (skipped) and row -28 gives 3
						// (reported). The last row gives 98.
						int progress = (int) Math.floor((row + 30) * 100.0 / 61.0);
						if (progress - lastProgress >= 2) {
							reportProgress(progress);
							lastProgress = progress;
						}
					}

					stream.flush();
					try {
						stream.close();
						stream = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					AppHelper.showToast(StringFormat.formatWithLocale(Locale.ENGLISH,
							context.getString(R.string.toast_dataexportedtofile), filePath));
				} catch (Exception e) {
					// On any failure the stream is closed here, because the success path already
					// closed it and set it to null.
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					e.printStackTrace();
					AppHelper.showToast("Error : " + e.getMessage());
				}
				// Runs after both success and a caught exception, but not after the early returns
				// for a failed delete or create.
				AppHelper.copyDatabase(filePath);
			}

			@Override
			public void onComplete() {

			}

			@Override
			public void onError() {

			}

			@Override
			public void onStart() {

			}
		};

		LongOpDialog.showMessage(this, getString(R.string.string_exporting_data), progressCallback, false, true);
	}	

	/**
	 * Validates with yaws allowed to be missing and saves nothing. It shows A and B in the drawing
	 * activity, passing the parameters through GlobalObjRefsMgr under a fixed key instead of the
	 * intent.
	 */
	@OnClick(R.id.btnPreview) void OnBtnPreviewOnMap(){
    	if (!readAndValidateInputs(false, true)) return;
    	 	
    	DualSlot llh = new DualSlot(2);
    	((LatLon) llh.first).copyFrom(projectPoints.startPoint);
    	((LatLon) llh.second).copyFrom(projectPoints.endPoint);
    	    	
		DrawSchema si = new DrawSchema(llh);

		ShowDrawSchemaOnCADViewActivity.ShowDrawExtraParams extraParams = new ShowDrawSchemaOnCADViewActivity.ShowDrawExtraParams();
		extraParams.title = getString(R.string.title_cubesp_jobschema);
		extraParams.drawSettings = si;
 
		GlobalObjRefsMgr.requireInstance().put("ShowDrawSchemaExtraParams", extraParams);
		Intent intent = new Intent(this, ShowDrawSchemaOnCADViewActivity.class);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Tolerance steps clamp the result, not the step: XY 65.53 plus a 0.01 step gives 65.535, and
	 * 0.005 minus 0.01 gives 0.001.
	 */
	@OnClick(R.id.btnIncStkTollXYJava)	void OnBtnIncStkTollXY(){
		projectPoints.symbolSizeY = Math.min(projectPoints.symbolSizeY+tollStep, 65.535);
		refreshUi();
	}

	@OnClick(R.id.btnDecStkTollXYJava)	void OnBtnDecStkTollXY(){
		projectPoints.symbolSizeY = Math.max(projectPoints.symbolSizeY-tollStep, 0.001);
		refreshUi();
	}

	@OnClick(R.id.btnIncStkTollZJava)	void OnBtnIncStkTollZ(){
		projectPoints.tickSizeX = Math.min(projectPoints.tickSizeX+tollStep, 65.535);
		refreshUi();
	}

	@OnClick(R.id.btnDecStkTollZJava)	void OnBtnDecStkTollZ(){
		projectPoints.tickSizeX = Math.max(projectPoints.tickSizeX-tollStep, 0.001);
		refreshUi();
	}

	/**
	 * Direction tolerance moves by 0.01 degrees within 0.001 and 65.535.
	 */
	@OnClick(R.id.btnDecStkTollDirDegJava)		void OnBtnDecStkTollDirDeg(){
		projectPoints.tickSizeY = Math.max(projectPoints.tickSizeY-tollDirStep, 0.001);
		refreshUi();
	}

	@OnClick(R.id.btnIncStkTollDirDegJava)	void OnBtnIncStkTollDirDeg(){
		projectPoints.tickSizeY = Math.min(projectPoints.tickSizeY+tollDirStep, 65.535);
		refreshUi();
	}
	
	/**
	 * Inclination tolerance moves by 0.01 degrees within 0.001 and 10.
	 */
	@OnClick(R.id.btnDecStkTollInclDegJava)	void OnBtnDecStkTollInclDeg(){
		tollInclDeg = Math.max(tollInclDeg-tollInclStep, 0.001);
		refreshUi();
	}

	@OnClick(R.id.btnIncStkTollInclDegJava)	void OnBtnIncStkTollInclDeg(){
		tollInclDeg = Math.min(tollInclDeg+tollInclStep, 10);
		refreshUi();
	}

	/**
	 * Spacing and offset steps are not bounded. A spacing stepped below 0.001 in magnitude is
	 * rejected later by readAndValidateInputs.
	 */
	@OnClick(R.id.btnIncRowSpacing)	void OnBtnIncRowSpacingClicked(){
		projectPoints.radiusX += spacingStep;
		refreshUi();
	}

	@OnClick(R.id.btnDecRowSpacing)	void OnBtnDecRowSpacingClicked(){
		projectPoints.radiusX -= spacingStep;
		refreshUi();
	}

	@OnClick(R.id.btnIncItemSpacing)	void OnBtnIncItemSpacingClicked(){
		projectPoints.radiusY += spacingStep;
		refreshUi();
	}

	@OnClick(R.id.btnDecItemSpacing)	void OnBtnDecItemSpacingClicked(){
		projectPoints.radiusY -= spacingStep;
		refreshUi();
	}
	
	@OnClick(R.id.btnIncRowOffset)	void OnBtnIncRowOffsetClicked(){
		projectPoints.shiftX += offsetStep;
		refreshUi();
	}

	@OnClick(R.id.btnDecRowOffset)	void OnBtnDecRowOffsetClicked(){
		projectPoints.shiftX -= offsetStep;
		refreshUi();
	}

	@OnClick(R.id.btnIncItemOffset)	void OnBtnIncItemOffsetClicked(){
		projectPoints.shiftY += offsetStep;
		refreshUi();
	}

	@OnClick(R.id.btnDecItemOffset)	void OnBtnDecItemOffsetClicked(){
		projectPoints.shiftY -= offsetStep;
		refreshUi();
	}
	
	/**
	 * Max auto-position distance moves within 0.01 and 655.35.
	 */
	@OnClick(R.id.btnIncMaxAutoPosDist) 	void OnBtnIncMaxAutoPosDist(){
		projectPoints.symbolSizeX = Math.min(projectPoints.symbolSizeX+autoDistStep, 655.35);
	    refreshUi();
	}
	
	@OnClick(R.id.btnDecMaxAutoPosDist) 	void OnBtnDecMaxAutoPosDist(){
		projectPoints.symbolSizeX = Math.max(projectPoints.symbolSizeX-autoDistStep, 0.01);
	    refreshUi();
	}
	
	/**
	 * Select and collect both name the slot with "start" or "end". Each receiving branch treats
	 * any value other than "start" as B.
	 */
	@OnClick(R.id.btnStartPtSelect)		void OnBtnStartPtSelectClicked(){
		selectPoint("start");		
	}
		
	@OnClick(R.id.btnStartPtCollect)	void OnBtnStartPtCollectClicked(){
		collectPoint("start");
	}
	
	@OnClick(R.id.btnEndPtSelect)		void OnBtnEndPtSelectClicked(){
		selectPoint("end");
	}
		
	@OnClick(R.id.btnEndPtCollect)		void OnBtnEndPtCollectClicked(){
		collectPoint("end");
	}
		
	/**
	 * Title-bar back goes through the same confirmation as Cancel.
	 */
	@OnClick(R.id.titlebar_back)			void OnBtnBackClicked(){
		OnBtnCancelClicked();
	}	

	/**
	 * Clears both points and marks both yaws as not recorded after confirmation. Nothing is saved until OK
	 * is pressed. Saving is then refused on the missing A point before any yaw check.
	 */
	@OnClick(R.id.btnStartFromScratch) void OnBtnStartFromScratchClicked(){
		DialogUtils.showConfirmDialog(R.string.cubesp_prompt_startfromscratch, this, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				projectPoints.startPoint.setNaN();
				projectPoints.endPoint.setNaN();
				projectPoints.offsetX = -9999.0;
				projectPoints.offsetY = -9999.0;
				refreshUi();
				
	    		showToastResource(R.string.cubesp_cmdres_pointscleared, 0, false);
			}
		}, null); 				
	}
	
	/**
	 * Only the positions are swapped. The yaws in offsetX and offsetY stay in their slots, and
	 * nothing is saved until OK.
	 */
	@OnClick(R.id.btnSwapABPts) void OnBtnSwapABPtsClicked(){
		LatLon tempPt = projectPoints.startPoint.copy();
		projectPoints.startPoint.copyFrom(projectPoints.endPoint);
		projectPoints.endPoint.copyFrom(tempPt);
		refreshUi();
		
		showToastResource(R.string.cubesp_cmdres_pointsswapped, 0, false);
	}
	
	/**
	 * Stores the current yaw as A's reference. A missing or non-finite yaw leaves offsetX
	 * unchanged and shows a toast.
	 */
	@OnClick(R.id.llStartPtRef) void OnBtnCollectStartRefPtYaw(){
		Measurement yaw = SolutionManager.getInstance().getYawSolutionLocked();

		if (yaw == null || !yaw.isFinite())
		  showToastResource(R.string.cubesp_yawangle_notreceived, 0, false);
		else{
		  projectPoints.offsetX = yaw.getValue();

		  refreshUi();
		  
		  showToastResource(R.string.cubesp_yawangle_collected, 0, false);
		}
	}

	/**
	 * Same as for A, but stores the yaw in offsetY for B.
	 */
	@OnClick(R.id.llEndPtRef) void OnBtnCollectEndRefPtYaw(){
		Measurement yaw = SolutionManager.getInstance().getYawSolutionLocked();

		if (yaw == null || !yaw.isFinite())
		  showToastResource(R.string.cubesp_yawangle_notreceived, 0, false);
		else{
		  projectPoints.offsetY = yaw.getValue();

		  refreshUi();
		  
		  showToastResource(R.string.cubesp_yawangle_collected, 0, false);
		}
	}
	
	/**
	 * System back never leaves directly; it asks for the same confirmation as Cancel.
	 */
	@Override
	public void onBackPressed(){
		OnBtnCancelClicked();
	}
	
}
