package com.bratania.survey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;

import app.survey.buttons.FakePosListener;
import app.survey.buttons.FindEntityNearTapListener;
import app.survey.buttons.MeasureButtonListener;
import app.survey.buttons.SelectPointListener;
import app.survey.buttons.SurveyButtonListener;
import cad.model.Entity;
import beltabex.CanPacket;
import beltabex.CommConnection;
import beltabex.Connection;
import comm.DoubleHolder;
import app.activity.AppHelper;
import app.activity.License;
import app.activity.LicenseState;
import app.activity.PreferenceStore;
import app.project.MainController;
import app.coord.PooledBlhCoord;
import device.DeviceSelection;
import events.EventDispatcher;
import app.files.Point3D;
import app.gis.util.GisFeatureSets;
import hardware.DeviceManager;
import project.store.PointRecord;
import app.refs.GlobalObjRefsMgr;
import app.gnss.cube.AzimuthTracker;
import sensors.LevelData;
import session.SessionTracker;
import gnss.solution.SolutionManager;
import app.topbar.GnssStatusBar;
import app.topbar.TpsStatusBar;
import unnamed.AntennaCodes;
import app.util.NumberFormats;

import com.welrelio.ar.Fragment.WelrelioArFragment;
import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.ConfirmDialog;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.widgets.CubeSP_CustomLevelBar;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.cubesp.GeometryUtils;
import com.bratania.survey.cubesp.TeltanexPoller;
import com.bratania.survey.fragment.AcqBarManager;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordModeRegistry;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.record.SurveyRecorder;
import com.bratania.survey.teltanex.StakeCalculator2;
import com.bratania.survey.teltanex.TeltanexSession;
import com.bratania.survey.teltanex.TeltanexState;

/**
 * Survey screen that reacts to CAN packets, refreshes map following and teltanex indicators, and
 * asks before leaving while auto point recording runs.
 */
public class MainSurveyActivity extends BaseSurveyActivity implements View.OnTouchListener,fragment_ptstakeout_modes.OnTeltanexModeListener, com.bratania.survey.OnFragmentInteractionListener,
										PointRecordBase.RecordListener,SurveyRecorder.RecordCallback,WelrelioArFragment.OnLocationChangeListener {

	protected static DefaultFlagsConfig featureSettings;

	protected MeasureButtonListener fieldHelper;

	SelectPointListener mapController;
	FindEntityNearTapListener cadElementTapListener;

	protected FakePosListener areaOverlay;

	@BindView
	CubeSP_CustomLevelBar mLevelBar;;

	public GnssStatusBar measureController = null;
	public TpsStatusBar gpsControl = null;

	AcqBarManager acqBarFragment = null;

	private SurveyDeviceType configMode = SurveyDeviceType.Invalid;

	private WorkMode workMode = WorkMode.WORK_MODE_NULL;
	/**
	 * Mode to restore in finish(); it is applied only when it is not WORK_MODE_NULL.
	 */
	private WorkMode pendingWorkMode = WorkMode.WORK_MODE_NULL;

	protected int currentPage = 1;

    /**
     * Reused on every periodic tick and filled while the solution engine lock is held.
     */
    private final GpsPosData periodicStatus = new GpsPosData();

	/**
	 * Stores the page, then reapplies the current work mode without zoom fit; only device types
	 * with ordinal 2 or 3 reapply it, and all types just redraw.
	 */
	public void setDisplayMode(int nPage)
	{
		currentPage = nPage;
		
		updateWorkModeUi(false);
		int deviceIndex = configMode.ordinal();
		switch (deviceIndex)
		{
			case 2:
			{
				applyWorkModeWithoutSurvey(workMode, false, false);
				break;
			}
			case 3:
			{
				applyWorkMode(workMode, false, false);
				break;
			}

		}
	
		int tempColor = AppHelper.BRAND_COLOR;
		
		if(drawPanel != null)
		{
			drawPanel.invalidate();
		}

		return;

	}

	/**
	 * The base class handles every packet first; extra handling runs only while
	 * License.isExpired() returns true.
	 */
	@Override
	public void accept(final CanPacket aPacket)
	{
		super.accept(aPacket);
		if (License.isExpired()) {
			long id = aPacket.getTimestamp();
			// The long timestamp is cast to int before matching, so only its low 32 bits pick the
			// case.
			switch ((int) id) {
				case 116:
					TeltanexPoller.pollTeltanex(fieldHelper);
					break;
				case 404: {
					// Level data goes out only in CubeSP teltanex, with a teltanex result whose
					// target row id is at least -1, a height difference that is not NaN, and a
					// live connection.
					if (WorkModeManager.getInstance().getGpsMode() == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
                        AzimuthTracker tracker = CommConnection.getInstance().getAzimuthTracker();
                        double turnAngleDegs = tracker.angle;
                        // The turn angle is posted as an event even when no level data is sent.
                        DoubleHolder holder = new DoubleHolder(turnAngleDegs);

                        EventDispatcher.getInstance().post(holder);
						
						TeltanexState state = StakeCalculator2.getInstance().getResult();
						if(state != null)
						{
							SurveyPoint surveyPoint = state.targetPoint;
							if(surveyPoint != null && surveyPoint.getRowId() >= -1L)
							{
	                        	double dstDiff = GeometryUtils.computeHeightDiff(tracker);
	                        	if(!Double.isNaN(dstDiff))
	                        	{
		                        	CommConnection conn = CommConnection.getInstance();
		                        	if(conn.isConnected())
		                        	{
		                        		Connection c = conn.getConnection();
		                        		if(c != null)
		                        		{
		    								// Encoding or send errors are printed and swallowed so
		    								// packet handling continues.
		    								try {
		    									LevelData newdata = new LevelData(TeltanexRenderer.getTurnAngleDeg());
		    									newdata.value = dstDiff;
		    									c.enqueueFirst(false, conn.encode(newdata));
		    								} catch (Exception e) {
		    									e.printStackTrace();
		    								}
		                        		}
		                        	}
	                        	}
	                        }
                        }
                    }
					
					// Redrawn for every such packet, whatever branch ran above; mLevelBar must be
					// bound before packets arrive.
					mLevelBar.invalidate();
	                	
					break;
				}
	            	
                default:
                    break;
	        }
		}
	}

	public void updateMeasureState(boolean formatOnly)
	{
		TeltanexFragment fragment = getTsFragment();
		if(fragment != null)
		{
			fragment.setFormatOnly(formatOnly);
            fragment.updateLabels();
		}
	}
	
	@Override
	public void onTouchActionChanged(DrawPanelViewBase.TouchAction panelTouchAction) {
		if(mapController != null)
			mapController.updateButtons();
		if(cadElementTapListener != null)
		{
			cadElementTapListener.updateTapButtonImage();
		}
		if(areaOverlay != null)
		{
			areaOverlay.updateButtons();
			areaOverlay.updateHeading();
		}
	}

	@Override
	public PreferenceStore getSettingsStore() {
		return featureSettings;
	}
	
	/**
	 * Skipped entirely while paused.
	 */
	protected void applyWorkState()
	{
		if(paused)
			return;

        updateTeltanexIndications();

		DeviceManager.getInstance();

        if(measureController != null)
        {
            measureController.refreshTopBar();
        }

		// Following defaults to on when no settings store exists; GPS and TPS read the same
		// preference key.
		boolean enableFollowGps = true;
		if(configMode == SurveyDeviceType.GPS){
			if(featureSettings != null){
				enableFollowGps = featureSettings.getBoolean("{E7312C41-44BF-40ef-856B-2DE1B07E668B}", true);
			}

			if(drawPanel != null && enableFollowGps){
				
				// The map recentres only when no touch action is active, so it does not pull the
				// view away during a pan.
				if( (drawPanel.touchAction==DrawPanelViewBase.TouchAction.NoAction) && (paused == false) ){
					drawPanel.moveToGps();
				}
				
			}
		}
		
		
		if(gpsControl != null) gpsControl.refreshTopBar();
		if(configMode == SurveyDeviceType.TPS){
			
			if(featureSettings != null){
				
				enableFollowGps = featureSettings.getBoolean("{E7312C41-44BF-40ef-856B-2DE1B07E668B}", true);
				 
			}
			
			if(drawPanel != null && enableFollowGps)
			{
				if( (drawPanel.touchAction==DrawPanelViewBase.TouchAction.NoAction) && (paused == false) ){
					drawPanel.moveToTps();
				}
				
			}
			
		}
		
        updateGpsSensorControls();
		updateMeasureButtons();
	}

    /**
     * Device type ordinal 3 reads the TS teltanex reference, all others the general one; unknown
     * indexes fall back to the north icon.
     */
    public void updateTeltanexRefIcon()
    {
        int referenceType;
        if(configMode.ordinal() != 3)
            referenceType = SystemConfig.getInstance().getTeltanexReference();
        else
            referenceType = SystemConfig.getInstance().getTeltanexReferenceTs();

        ImageButton refButton = (ImageButton)findViewById(R.id.btn_change_stakeoutreference);

        int idx = AntennaCodes.toIndex(referenceType);
        int resId = 0;
        switch(idx)
        {
            case 2:
                resId = R.drawable.teltanex_ref_south;
                String teltanexReferenceSN = getResources().getString(R.string.teltanex_ref_south);
                break;
            case 3:
                resId = R.drawable.teltanex_ref_sun;
                String teltanexReferenceSun = getResources().getString(R.string.teltanex_ref_sun);
                break;
            case 4:
                resId = R.drawable.teltanex_ref_shadow;
                String teltanexReferenceShadow = getResources().getString(R.string.teltanex_ref_shadow);
                break;
            case 5:
                resId = R.drawable.teltanex_ref_point;
                String teltanexReferencePoint = getResources().getString(R.string.teltanex_ref_point);
                break;
            case 6:
                resId = R.drawable.teltanex_ref_line;
                String teltanexReferenceLine = getResources().getString(R.string.teltanex_ref_line);
                break;
            case 7:
                resId = R.drawable.teltanex_ref_tsstn2man;
                String teltanexReferenceTs2man = getResources().getString(R.string.teltanex_ref_tsstn2man);
                break;
            case 8:
                resId = R.drawable.teltanex_ref_tsstn1man;
                String teltanexReferenceTs = getResources().getString(R.string.teltanex_ref_tsstn1man);
                break;
            default:
                resId = R.drawable.teltanex_ref_north;
                String teltanexReferenceNorth = getString(R.string.teltanex_ref_north);
                break;
        }

        if(resId > 0){

            // A failed drawable load is printed and the button keeps its previous image.
            try {
                Drawable refDrawable = AppHelper.getResourceDrawable(MainSurveyActivity.this, resId);
                refButton.setImageDrawable(refDrawable);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
	
	/**
	 * Leaves peg point mode first so the picker starts from the underlying mode.
	 */
	@Override
	public void onSelectLayersElement()
	{
		if(WorkMode.WORK_MODE_TELTANEX_PEG_POINT == WorkModeManager.getInstance().getActiveMode()){
			
			WorkModeManager.getInstance().skipPegPoint();
			
		}
		
		Intent intent = new Intent();
		intent.setClass(this, SelectLayersElementActivity.class);
		startTrackedActivity(intent, 5, new ActivityResultHandler()
		{
			@Override
			public void dispatchResult(int resultCode, Intent data)
			{
				// -1 is Activity.RESULT_OK; any other result leaves the mode unchanged.
				if (resultCode == -1)
				{
					if (workMode.ordinal() != 4)
					{
						// When the work mode ordinal is not 4, a new instance of this activity is
						// started in peg point mode instead of switching in place.
						Intent restartIntent = new Intent(MainSurveyActivity.this, MainSurveyActivity.class);
						restartIntent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_TELTANEX_PEG_POINT.getId());
						startActivity(restartIntent);
					}
					else
					{
						// The active mode must be saved before it is overwritten with peg point
						// mode.
						TeltanexSession.getInstance().setWorkMode(WorkModeManager.getInstance().getActiveMode());
						WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_TELTANEX_PEG_POINT);
						restartWorkFlow(false);
					}
				}
			}
		});
	}
	
	/**
	 * TPS only; the buttons turn red at alpha 200 of 255 until a station is defined, white
	 * afterwards.
	 */
	public void updateMeasureButtons(){
		
		if(configMode != SurveyDeviceType.TPS) return;
		
		
		ImageButton btn = (ImageButton) findViewById(R.id.btn_StartMeasure);
		ImageButton btnNoStore = (ImageButton) findViewById(R.id.btn_ts_measnostore);
		
		if(isStationDefined())
		{
			if(btn != null) btn.setBackgroundColor(0xFFFFFFFF);
			if(btnNoStore != null) btnNoStore.setBackgroundColor(0xFFFFFFFF);
		}
		else
		{
			if(btn != null) btn.setBackgroundColor(Color.argb(200, 255, 0, 0));
			if(btnNoStore != null) btnNoStore.setBackgroundColor(Color.argb(200, 255, 0, 0));
		}
		
	}
	
	/**
	 * License states 2 and 3 reapply the GPS or TPS mode with a full restart; any other state only
	 * resets the measure buttons.
	 */
	public void restartWorkFlow(boolean doZoomFit){
		
		resetMeasureButtons();	
		
		int licenseState = LicenseState.currentState();
		
		switch(licenseState)
		{
			case 2:
			{
				applyWorkModeWithoutSurvey(WorkModeManager.getInstance().getGpsMode(), true, doZoomFit);
				break;
			}
			case 3:
			{
				applyWorkMode(WorkModeManager.getInstance().getTpsMode(), true, doZoomFit);
				break;
			}
		}
	}

	@Override
	public void finish()
	{
		// The device type is read again here, and the field is refreshed as a side effect.
		int deviceIndex = (configMode = DeviceSelection.getInstance().getSurveyDeviceType()).ordinal();
		if (deviceIndex == 2)
		{
			// auto point recording still running: ask before leaving
			if (RecordStrategyRegistry.getInstance().getStrategy().getAutoPointMode() != 1)
			{
				new AlertDialog.Builder(this).setTitle(R.string.dialog_prompt)
						.setMessage(R.string.dialog_message_recording_auto_point)
						.setPositiveButton(R.string.button_ok, new GpsAutoPointConfirmListener(this, true))
						.setNegativeButton(R.string.button_cancel, new GpsAutoPointCancelListener(this)).show();
				return;
			}
			// While leaving peg point mode, the screen stays open and falls back to the base mode.
			if (WorkModeManager.getInstance().skipPegPoint())
			{
				applyWorkModeWithoutSurvey(WorkModeManager.getInstance().getGpsMode(), false, true);
				updateTeltanexIndications();
				leaveWorkMode();
				return;
			}
			if (pendingWorkMode != WorkMode.WORK_MODE_NULL)
			{
				WorkModeManager.getInstance().setWorkMode(pendingWorkMode);
			}
		}
		else if (deviceIndex == 3)
		{
			// auto point recording still running: ask before leaving
			if (RecordModeRegistry.getInstance().getAutoPointMode() != 1)
			{
				new AlertDialog.Builder(this).setTitle(R.string.dialog_prompt)
						.setMessage(R.string.dialog_message_recording_auto_point)
						.setPositiveButton(R.string.button_ok, new TpsAutoPointConfirmListener(this, true))
						.setNegativeButton(R.string.button_cancel, new TpsAutoPointCancelListener(this)).show();
				return;
			}
			if (WorkModeManager.getInstance().skipPegPoint())
			{
				applyWorkMode(WorkModeManager.getInstance().getTpsMode(), false, false);
				updateTeltanexIndications();
				leaveWorkMode();
				return;
			}
			if (pendingWorkMode != WorkMode.WORK_MODE_NULL)
			{
				WorkModeManager.getInstance().setWorkMode(pendingWorkMode);
			}
		}
		// Reached only when the activity really closes.
		SessionTracker.getInstance().release();
		super.finish();
	}
	
	/**
	 * Exceptions are printed so a failing tick never propagates.
	 */
	@Override
	protected void onPeriodicTick()
	{
		try
		{
			onAlarmStateChanged(true);

            if(License.isExpired()){
                SolutionManager computationEngine = (SolutionManager) SolutionManager.getSharedInstance();
                // The unlock is in finally so the engine lock is released even when fillRecord
                // throws.
                try{

                    computationEngine.lockWithTrace("PerformPeriodicRefresh()").fillRecord(periodicStatus, "perform-check-status");

                } finally{
                    computationEngine.traceLock.unlock("PerformPeriodicRefresh()");
                }

                boolean isTeltanex = WorkModeManager.getInstance().getActiveMode().isTeltanex();

                PreferenceStore map = null;
                if(drawPanel != null) map = drawPanel.getLocator();
                if(map != null)
                {
                    boolean hasLiveFlaredGPSData = true;
                    // Blinking is off only with a fixed solution in a teltanex mode; for example,
                    // a fixed solution outside teltanex still sets MustBlinkScreen to true.
                    hasLiveFlaredGPSData = periodicStatus.getFixStatus().isFixed();
                    hasLiveFlaredGPSData &= isTeltanex;
                    if(hasLiveFlaredGPSData == false){
                        map.putValue("MustBlinkScreen",Boolean.TRUE);
                    }else{
                        map.putValue("MustBlinkScreen",Boolean.FALSE);
                    }
                }
            }
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		

		return;
	}
	
	/**
	 * Sends the record to the point editor and, on OK, stakes out the returned point as a peg
	 * point.
	 */
	@Override
	public void onScreenRecordPoint(PointRecord aRecord)
	{	
		if(WorkMode.WORK_MODE_TELTANEX_PEG_POINT == WorkModeManager.getInstance().getActiveMode()){
			WorkModeManager.getInstance().skipPegPoint();
		}
		
		Intent intent = new Intent();
		intent.putExtra("str_point_name", aRecord.name);
		intent.putExtra("str_point_code", aRecord.code);
		intent.putExtra("dbl_point_north", aRecord.north);
		intent.putExtra("dbl_point_east", aRecord.east);
		intent.putExtra("dbl_point_orthoelev", aRecord.orthoElevation);
		intent.setClass(this, ScreenRecordPointActivity.class);
		startTrackedActivity(intent, 6, new ActivityResultHandler()
		{
			@Override
			public void dispatchResult(int resultCode, Intent data)
			{
				if (resultCode == -1)
				{
					if(data != null)
					{
						String name = data.getStringExtra("str_point_name");
						// Missing coordinate extras default to 0.
						double north = data.getDoubleExtra("dbl_point_north", 0);
						double east = data.getDoubleExtra("dbl_point_east", 0);
						double elev = data.getDoubleExtra("dbl_point_orthoelev", 0);
					

						TeltanexSession session = TeltanexSession.getInstance();
						// The active mode is saved before switching so the session can return to
						// it.
						session.setWorkMode(WorkModeManager.getInstance().getActiveMode());
						WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_TELTANEX_PEG_POINT);
						session.setPegPoint(sensorHub, name, north, east, elev);
						restartWorkFlow(false);
					}
										
				}
			}
		});
					
	}
	
	/**
	 * Yes closes the line, No leaves it open; both then run the GIS attribute step and the
	 * follow-up handler. Cancel does nothing: the entity stays unchanged and no handler is
	 * registered.
	 */
	public void askCloseLineThen(final int nextId, final Entity ent, final int any1, final int any2)
	{
		final Runnable handler = new Runnable()
		{
			@Override
			public void run()
			{
				// The follow-up runs only through the pending action: it finishes the entity, sets
				// selection mode 1, then applies any1/any2 if set, or else opens the command panel
				// when the entity type button was pressed.
				MainController.getInstance().finishActiveEntity();

				SurveyNotifier.getInstance().setSelectionMode(1);

				if(NumberFormats.isSet(any1))
				{
					applySelection(any1, any2);
					updateEntTypeButton(false);
				}
				else
				{
					if(nextId == R.id.btn_change_enttype)
					{
						setCommandPanelVisible(true,false);
					}
				}
			}
		};
		
		ConfirmDialog.showYesNoCancel(this, R.string.dialog_message_askclosepline,
					new Runnable()
					{
						@Override
						public void run()
						{
							ent.setClosed(true);

							// Registered before any completePending call so the follow-up can run.
							SurveyButtonListener.setPendingAction(handler);

							final ProjectManager mgr = ProjectManager.getInstance();
							if(mgr.isGisProject())
							{
								ShapeType gtype = GisFeatureSets.geometryTypeOf(ent);
								boolean canSave = gtype != ShapeType.Invalid;
								if (canSave)
								{
									
									Point3D ce = ent.getCentroid();
									
									PooledBlhCoord dst = new PooledBlhCoord();
									// The centroid is passed as y, x, z.
									CoordinateSystemManager.getInstance().toGeographic(ce.yCoord, ce.xCoord, ce.zCoord, dst,null);
									
									final double lat = dst.getLatitude();
									final double lon = dst.getLongitude();
									final double alt = dst.getAltitude();
									
									final long entId = ent.getEntityId();
									final String entname = ent.getName();
									
									
									int[] idx = new int[1];
									int resolved = EnterGISAttributesActivity.resolveRepository(MainSurveyActivity.this, gtype,idx);
									// 3 opens the attribute editor, any other outcome is reported as 1 or 2
									int result = 1;
									// Only outcome 3 opens the attribute editor; 1 stays 1 and
									// every other outcome becomes 2.
									if(resolved == 3)
									{
										Intent intent = new Intent();
										intent.setClass(MainSurveyActivity.this, EnterGISAttributesActivity.class);
										
										EnterGISAttributesActivity.AttributesOptions rec = new EnterGISAttributesActivity.AttributesOptions();
										rec.entityType = gtype;
										rec.repoIndex = idx[0];
										rec.entityId= entId;
										rec.entityName = entname;
										rec.repoName="";
										// locationY takes the centroid's xCoord and locationX its
										// yCoord, matching the y-then-x order passed to
										// toGeographic.
										rec.locationY = ce.xCoord;
										rec.locationX = ce.yCoord;
										rec.locationZ = ce.zCoord;
										rec.pointX = lat;
										rec.pointY = lon;
										rec.pointZ = alt;
										
										
										// The options travel through GlobalObjRefsMgr under this
										// key, not in the intent.
										GlobalObjRefsMgr refsMgr = GlobalObjRefsMgr.requireInstance();
										refsMgr.put("GISAttributesOptionRec",  rec);
										
										startActivityForResult(intent, 10003);
										result = 3;
									}
									else if(resolved != 1)
									{
										result = 2;
									}
									
									// Without the editor, the error is shown and the pending
									// action completes at once; when the editor opens, it is left
									// pending.
									if(result != 3)
									{
										EnterGISAttributesActivity.showRepoError(MainSurveyActivity.this, result);
										SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
									}
								}
								else
								{
									SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
								}
							}
							else
							{
								SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
							}
						}
					},

					new Runnable()
					{
						@Override
						public void run()
						{
							// Same path as the Yes branch, with the line left open.
							ent.setClosed(false);

							SurveyButtonListener.setPendingAction(handler);

							final ProjectManager mgr = ProjectManager.getInstance();
							if(mgr.isGisProject())
							{
								ShapeType gtype = GisFeatureSets.geometryTypeOf(ent);
								boolean canSave = gtype != ShapeType.Invalid;
								if (canSave)
								{
									Point3D ce = ent.getCentroid();
									
									PooledBlhCoord dst = new PooledBlhCoord();
									CoordinateSystemManager.getInstance().toGeographic(ce.yCoord, ce.xCoord, ce.zCoord, dst,null);
									
									final double lat = dst.getLatitude();
									final double lon = dst.getLongitude();
									final double alt = dst.getAltitude();
									
									final long entId = ent.getEntityId();
									final String entname = ent.getName();
									
									
									int[] idx = new int[1];
									int resolved = EnterGISAttributesActivity.resolveRepository(MainSurveyActivity.this, gtype,idx);
									// 3 opens the attribute editor, any other outcome is reported as 1 or 2
									int result = 1;
									if(resolved == 3)
									{
										Intent intent = new Intent();
										intent.setClass(MainSurveyActivity.this, EnterGISAttributesActivity.class);
										
										EnterGISAttributesActivity.AttributesOptions rec = new EnterGISAttributesActivity.AttributesOptions();
										rec.entityType = gtype;
										rec.repoIndex = idx[0];
										rec.entityId= entId;
										rec.entityName = entname;
										rec.repoName="";
										rec.locationY = ce.xCoord;
										rec.locationX = ce.yCoord;
										rec.locationZ = ce.zCoord;
										rec.pointX = lat;
										rec.pointY = lon;
										rec.pointZ = alt;
										
										
										GlobalObjRefsMgr refsMgr = GlobalObjRefsMgr.requireInstance();
										refsMgr.put("GISAttributesOptionRec",  rec);
										
										startActivityForResult(intent, 10003);
										result = 3;
									}
									else if(resolved != 1)
									{
										result = 2;
									}
									
									if(result != 3)
									{
										EnterGISAttributesActivity.showRepoError(MainSurveyActivity.this, result);
										SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
									}
									
								}
								else
								{
									SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
								}
								
							}
							else
							{
								SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
							}
						}
					},

					new Runnable()
					{
						@Override
						public void run()
						{
						}
					}
		);
	}

	/**
	 * Both names share the one acquisition bar; any other name gets null, and name must not be
	 * null.
	 */
	@Override
	public Object getListenerByName(String name)
	{
		if(name.equals("listener_AcqBarForTeltanex") || name.equals("listener_AcqBarForSurvey"))
		{
			return acqBarFragment;
		}
		return null;
	}

	@Override
	protected void refreshGpsControlsIfVisible(Object source)
	{
		super.refreshGpsControlsIfVisible(source);
	}
	
	/**
	 * Offers to resume the paused entity; No moves to the commit or discard choice, and the dialog
	 * cannot be dismissed without picking a button.
	 */
	public void showContinuePausedDialog(final int nextId,
			final Entity ent, final boolean isOpeningToEditOrConfig, final int any1, final int any2)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_prompt);
        builder.setMessage(R.string.dialog_message_askcontinuepausedopenentity);
        builder.setPositiveButton(R.string.button_ok,
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	
            	dialog.dismiss();
            	MainController.getInstance().resumePausedEntity();
            	
    			updateEntTypeButton(false);
            }
        });
        
        builder.setNegativeButton(R.string.button_no,
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	
							dialog.dismiss();
							showCommitOrDiscardDialog(nextId, ent, isOpeningToEditOrConfig, any1, any2);
            	
            }
        });
        
        builder.setNeutralButton(R.string.dialog_message_btn_cancel,
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        
        builder.show();
	}

	@Override
	public void onFastCodingInteraction(fragment_fastcoding.FastCodingEvent event, Bundle bundle)
	{
		WorkMode activeMode = WorkModeManager.getInstance().getActiveMode();
		// Only for the work mode with ordinal 1, and only when the GPS fragment exists.
		if(event == fragment_fastcoding.FastCodingEvent.CodeBtnClicked && activeMode.ordinal() == 1)
		{
			MeasureFragment fragment = getGpsFragment();
			if(fragment != null)
			{
				fragment.applyFastCode(bundle);
				View measureButton = findViewById(R.id.btn_StartMeasure);
				if(measureButton != null)
				{
					// Clicking measure after applying the code means the code is applied before
					// the measurement starts.
					measureButton.performClick();
				}
			}
		}
	}
}
