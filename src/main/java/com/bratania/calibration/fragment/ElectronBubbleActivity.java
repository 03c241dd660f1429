/*
 * Bubble screen shown while recording a point. It waits for the sensor to level and then completes
 * the current record strategy. Both update paths draw the tilt and call tryCompleteRecord on their
 * own when the level check returns 3. The force button calls it by hand and shows the failure
 * reason. A static running flag, read and written under the class lock, is true from onCreate to
 * onDestroy. Cancel, back and initContent all reset the current record and finish with
 * RESULT_CANCELED.
 */
package com.bratania.calibration.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.activity.AppHelper;
import angle.AngleConverter;
import butterknife.BindView;
import butterknife.OnClick;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordStrategyRegistry;
import events.CleanupStub;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.state.SharedDataAccess;
import app.state.StateHolder;

public class ElectronBubbleActivity extends ActivityWithTopDeviceBar {

	/**
	 * One flag for all instances, so whichever onCreate or onDestroy ran last decides its value.
	 */
	private static boolean running;
	/**
	 * When true, a successful completion finishes without opening the collect activity.
	 */
	private boolean collectionAlreadyStarted;

	@BindView(R.id.iv_target)
	ElectronBubbleView iv_target;
	@BindView(R.id.tv_h)
	TextView tv_h;
	@BindView(R.id.tv_v)
	TextView tv_v;

	public static boolean isRunning() {
		synchronized (ElectronBubbleActivity.class) {
			return running;
		}
	}
	
	public static void setRunning(boolean r) {
		synchronized (ElectronBubbleActivity.class) {
			running = r;
		}
	}

	// is sensor levelled: 1 = no valid data, 2 = not levelled, 3 = levelled
	public static int checkNewSensorLevel(AttitudeData pose) {
	    
	    // With no pose given, the current solution is copied under the manager's lock. The finally
	    // block releases it with the same trace tag even if the copy throws. A null solution
	    // returns 1.
	    if (pose == null) {
            SessionHandle solutionManager = SolutionManager.getSharedInstance();
            AttitudeData current;

            try {
                current = ((SolutionManager) solutionManager).lockWithTrace("CheckEBubble_NewSensor()").copyPositionSolution();
            } finally {
                ((SolutionManager) solutionManager).profiler.unlockWithTrace("CheckEBubble_NewSensor()");
            }

            if (current == null)
                return 1;
            pose = current;
        } 

		AttitudeData.PolarResult ax = pose.toPolar();
        // Both the pose and its polar form must be valid. With a limit of 3, a length of -2.5
        // gives |2.5| < 3 and returns 3, while exactly 3 returns 2 because the test is strict.
        if (pose.valid && ax.valid) {
			// horizontal tilt within the allowed limit
			if (Math.abs(ax.length) < SystemConfig.getInstance().getEBubbleMaxVerticalityAngle())
				return 3;
			else
        		return 2;
		}
		else
            return 1;
	}

	// is sensor levelled: 1 = no valid data, 2 = not levelled, 3 = levelled
	public static int checkOldSensorLevel(GeoPose pose) {
	    if (pose == null) {
            SessionHandle solutionManager = SolutionManager.getSharedInstance();
            GeoPose current;

            try {
                current = ((SolutionManager) solutionManager).lockWithTrace("CheckEBubble_OldSensor()").getGpsSolution();
            } finally {
                ((SolutionManager) solutionManager).profiler.unlockWithTrace("CheckEBubble_OldSensor()");
            }

            if (current == null)
                return 1;
            pose = current;
        }

		// Only roll is compared against the limit, and the pose has no validity check here.
		if (Math.abs(pose.getRoll()) < SystemConfig.getInstance().getEBubbleMaxVerticalityAngle())
			return 3;
		else
        	return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutResId = R.layout.electronic_bubble;
		readOnly = false;
		showPopup = false;
		super.onCreate(savedInstanceState);
		
		collectionAlreadyStarted = false;
		Intent intent = getIntent();
		// Stays false when the extra is absent.
		if (intent.hasExtra("CollectionAlreadyStarted")) {
			collectionAlreadyStarted = intent.getBooleanExtra("CollectionAlreadyStarted", false);
		}

		setRunning(true);
	}

	@Override
    protected void onDestroy () {
        super.onDestroy();

        setRunning(false);
    }

    @OnClick
	void OnBtnCancelClicked() {
		// The current strategy is reset before the canceled result is set.
		PointRecordBase record = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
		record.reset();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@OnClick
    void OnBtnForceAcqClicked() {
		tryCompleteRecord(false);
	}
    
	/**
	 * Acts only while this activity is the current one. Returns true only when the record could
	 * finish and the screen was closed.
	 */
	private boolean tryCompleteRecord(boolean automatic) {
		// se siamo nella schermata eBubble, interroga il registro strategici
		if (AppHelper.getCurrentActivity() == this) {
		
			PointRecordBase record = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
	
			// A one-element array lets checkCanFinish pass back a failure reason.
			String[] fault = new String[]{""};
			if (record.checkCanFinish(this, fault)) {
				if (!collectionAlreadyStarted)
					record.openCollectActivity();
				
				finish();
				return true;
			}
			else
				if (!automatic)
					if (fault[0] != null && !fault[0].isEmpty())
        				showToastText(fault[0], false);
		}
		
		return false;
	}

	@Override
    protected void refreshGpsControlsIfVisible(Object event) {
        super.refreshGpsControlsIfVisible(event);
        
        GeoPose pose = SharedDataAccess.getCopy();
        try {
        	iv_target.setTilt(pose.getRoll(), pose.getPitch());
            tv_v.setText(AngleConverter.formatAngle(pose.getPitch(), AngleConverter.AngleFormat.DEG, 6));
            tv_h.setText(AngleConverter.formatAngle(pose.getRoll(), AngleConverter.AngleFormat.DEG, 6));
            // Passing the pose means the check takes no solution lock.
            int state = ElectronBubbleActivity.checkOldSensorLevel(pose);
            if (state == 3) {
            	tryCompleteRecord(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onEventMainThread(CleanupStub event) {
        super.onEventMainThread(event);  
        if (event == null)
        	return;
        
		AttitudeData pose = StateHolder.copyOfShared();
		
		// Invalid attitudes are skipped entirely: nothing is drawn and no completion is tried.
		if (pose.valid) {
		    AttitudeData.PolarResult ax = pose.toPolar();
	
		    iv_target.setTilt(ax.length, ax.angleDegrees);
		    tv_v.setText(AngleConverter.formatAngle(ax.angleDegrees, AngleConverter.AngleFormat.DEG, 6));
		    tv_h.setText(AngleConverter.formatAngle(ax.length, AngleConverter.AngleFormat.DEG, 6));
		    
		    int state = ElectronBubbleActivity.checkNewSensorLevel(pose);
		    if (state == 3) {
		    	tryCompleteRecord(true);
		    }
		}
	}
	
	@Override
	protected void initContent() {
		// initContent cancels the record the same way as the cancel button.
		OnBtnCancelClicked();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back acts as cancel. Finishing is left to OnBtnCancelClicked.
		OnBtnCancelClicked();
	}
}
