/*
 * Level-calibration screen with a bubble view and two angle readouts. It asks for 5 Hz GEPOSE
 * output on create and returns to 1 Hz on destroy. Readouts come from two sources:
 * refreshGpsControlsIfVisible uses GeoPose roll and pitch, and attitude events use the polar form
 * of AttitudeData. The button_cancel view sends the calibrate-level command, plays the
 * notification sound and closes; button_Cannel only closes.
 */
package com.bratania.calibration.fragment;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import angle.AngleConverter;
import com.bratania.base.GeoBaseFragmentActivity;
import com.bratania.cube.v5.R;
import events.CleanupStub;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.receiver.DeviceManager;
import app.state.SharedDataAccess;
import app.state.StateHolder;

public class EBubbleCalibrationActivity extends GeoBaseFragmentActivity {
	private ElectronBubbleView bubbleView;
	private TextView horizontalText;
	private TextView verticalText;

	@Override
	protected void refreshGpsControlsIfVisible(Object event) {
		super.refreshGpsControlsIfVisible(event);
		
    	try {
    		GeoPose pose = SharedDataAccess.getCopy();
    		 // Roll drives the horizontal readout and pitch the vertical one, each formatted in
    		 // degrees with 6 decimals. Failures are caught and printed.
    		 bubbleView.setTilt(pose.getRoll(), pose.getPitch());
    		 verticalText.setText(AngleConverter.formatAngle(pose.getPitch(), AngleConverter.AngleFormat.DEG, 6));
    		 horizontalText.setText(AngleConverter.formatAngle(pose.getRoll(), AngleConverter.AngleFormat.DEG, 6));
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {		
		final int viewId = v.getId();

		if (viewId == R.id.button_Cannel){
			finish();
		}
		else if (viewId == R.id.button_cancel) {
			DeviceManager.getInstance().send("SET,SENSOR.CALIBRATE.LEVEL\r\n");
			// The sound is best effort. The command has already been sent, and a failure here
			// still reaches finish.
			try {
	            Uri notification = 
	                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
	            if (r != null)
	            	r.play();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			finish();
		}
	}
		
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronic_bubble);
		DeviceManager.getInstance().send("LOG,GEPOSE,ONTIME,5Hz\r\n");

		horizontalText = (TextView) findViewById(R.id.tv_h);
		verticalText = (TextView) findViewById(R.id.tv_v);
		bubbleView = (ElectronBubbleView) findViewById(R.id.iv_target);
		
		Button btnAdjustment = (Button) findViewById(R.id.button_cancel);
		// The view with id button_cancel is relabeled and acts as the confirm action.
		btnAdjustment.setText(R.string.activity_server_ip_manage_dialog_add_confirm);
		btnAdjustment.setOnClickListener(this);
		Button btnCancel = (Button) findViewById(R.id.button_Cannel);
		btnCancel.setOnClickListener(this);
		setViewVisibility(R.id.btn_force, View.GONE);
	}

    @Override
    protected void onDestroy (){
        super.onDestroy();
        // restore 1Hz pose output
        DeviceManager.getInstance().send("LOG,GEPOSE,ONTIME,1Hz\r\n");
    }
    
	@Override
	public void onEventMainThread(CleanupStub event) {
        // super.onEventMainThread is not called, and null events are ignored.
        if (event == null)
        	return;
        
        try {  
			AttitudeData pose = StateHolder.copyOfShared();
			AttitudeData.PolarResult e = pose.toPolar();
			// The polar length is drawn as the first tilt value and shown as horizontal. The angle
			// is shown as vertical.
			bubbleView.setTilt(e.length, e.angleDegrees);
			verticalText.setText(AngleConverter.formatAngle(e.angleDegrees, AngleConverter.AngleFormat.DEG, 6));
			horizontalText.setText(AngleConverter.formatAngle(e.length, AngleConverter.AngleFormat.DEG, 6));
        } catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}
}
