/*
 * Edits static-survey settings: point name, PDOP limit, the field stored as updateRate, sampling
 * interval, auto-record, per-constellation toggles, and antenna measuring method and height.
 * onCreate copies the receiver's config, marks it version 1 and applies it through
 * GpsConfigManager, then edits the manager's resulting config as staticSession. applyFormToSession
 * checks the form and writes it into that session. OK then queues port commands and starts the
 * sender, Save asks for a settings name, and Cancel or Back restore the manager's backup. Bratania
 * S500 RTK models get a shorter interval list and their own method list with a separate mode
 * mapping.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;

import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.gnss2.AlgorithmSettings;
import app.gnss2.DefaultSettings;
import app.gnss2.GpsTime;
import app.gnss2.Settings2;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AntennaCodes;
import app.command.Command;

public class StaticSetActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener
{
	private Spinner intervalSpinner;
	
	
	
	/**
	 * Entries are a whole number plus s or HZ, and applyFormToSession parses them by that suffix.
	 * The Hz values divide 1000, so the period in milliseconds is exact.
	 */
	private static final String[] collectionIntervals = { "60s","30s","15s","10s","5s","2s","1HZ","2HZ","5HZ","10HZ","20HZ","50HZ" };
	/**
	 * Used for Bratania S500 RTK models: the same list without 20HZ and 50HZ.
	 */
	private static final String[] shortCollectionIntervals = { "60s","30s","15s","10s","5s","2s","1HZ","2HZ","5HZ","10HZ"};

	EditText_new settingNameEdit;
	EditText_new measuringHeightEdit;

	
	private Spinner methodSpinner;
	
	/**
	 * Settings being edited. onCreate sets it to the manager's config after applyConfig, and
	 * applyFormToSession and the method spinner write into it.
	 */
	Settings2 staticSession = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.staticset);
		
		View btn = this.findViewById( R.id.button_ok );
		if( btn != null ) btn.setOnClickListener( this );
		
		btn = this.findViewById( R.id.button_Cannel );
		if( btn != null ) btn.setOnClickListener( this );
		
		btn = this.findViewById( R.id.btn_Save_GPS_config );
		if (btn != null) btn.setOnClickListener( this );
		
		measuringHeightEdit = (EditText_new) findViewById(R.id.editText_Measuringheight);
		measuringHeightEdit.addTextChangedListener(new StaticHeightWatcher(this));
		
		GpsDeviceType deviceModel = GpsConfig.getInstance().getDeviceModel();
		
		intervalSpinner = (Spinner) findViewById(R.id.spinner_Collection_interval);
		
		methodSpinner = (Spinner) findViewById(R.id.spinner_2);
		
		// S500 RTK models use their own method list. Row 0 maps to mode 1 and any other row to
		// mode 5, both here at selection time and in onItemSelected.
		String[] 	arrayMethod = !deviceModel.isBrataniaS500Rtk() ? getResources().getStringArray(R.array.meassure_method) : getResources().getStringArray(R.array.meassure_method_s500);
		methodSpinner.setAdapter(new StaticSetAdapter(this, this, android.R.layout.simple_spinner_dropdown_item,arrayMethod));

	
		String[] 	intervals = deviceModel.isBrataniaS500Rtk() ? shortCollectionIntervals : this.collectionIntervals;
		intervalSpinner.setAdapter(new StaticSetArrayAdapter(
				this, this, android.R.layout.simple_spinner_dropdown_item,
				intervals));
		methodSpinner.setOnItemSelectedListener(this);
		
		// read initial values from GPS config
		
		
		
		GpsConfigManager configManager = GpsConfigManager.getInstance();

		// Work is done on a new Settings2 filled from the receiver's config, so version 1 is not
		// set on the receiver's own object.
		Settings2 oldSetting = ReceiverBase.ensureInstance().config;
        Settings2 copy = new Settings2();
        copy.copyFrom(oldSetting);
        // static work mode
        int mode = 1;
        copy.version = mode;
        
        // The Galileo, NavIC and QZSS rows are shown only when the receiver reports them. Their
        // toggles are still read and written while hidden.
        boolean galileo = ReceiverBase.ensureInstance().isGalileo();
        int vis = galileo ? View.VISIBLE : View.GONE;
        setViewVisibility(R.id.Layout_Galileo, vis);
		setViewVisibility(R.id.Layout_Navic, ReceiverBase.ensureInstance().isNavicEnabled() ? View.VISIBLE: View.GONE);
		setViewVisibility(R.id.Layout_QZSS, ReceiverBase.ensureInstance().isQzssEnabled() ? View.VISIBLE: View.GONE);
        // applyConfig hands the copy to the manager, and staticSession is whatever getConfig
        // returns afterwards. restoreBackup or clearBackup later settle what the manager keeps.
        configManager.applyConfig(copy);
        
        Settings2 currentSetting = configManager.getConfig();
		staticSession = currentSetting;
		
        DefaultSettings data = currentSetting.ephemeris;
        AlgorithmSettings alg = currentSetting.algorithm;
		
		setTextOrButtonText( R.id.editText_PointName, data.deviceCode );
		setTextOrButtonText( R.id.editText_PDOP, String.valueOf(data.threshold));
		setTextOrButtonText( R.id.editText_Static_Angle, String.valueOf(data.updateRate));
		// 设置采样间隔
		
		String currentInterval;
		// Same rule as the save path, run in reverse: 100 ms gives 10HZ and 60000 ms gives 60s.
		if ( currentSetting.ephemeris.timeoutMs <= 1000 )
			currentInterval = String.valueOf(1000/ currentSetting.ephemeris.timeoutMs) + "HZ";
		else
			currentInterval = String.valueOf(currentSetting.ephemeris.timeoutMs /1000) + "s";
		int len = intervals.length;
		int i = 0;
		while (i < len
				&& (!intervals[i].equalsIgnoreCase(currentInterval)))
			i++;
		// When the stored text is not in the list, the spinner keeps its default row. For example,
		// 20HZ on an S500 RTK model is not in the short list.
		if (i < len) intervalSpinner.setSelection(i);
		
		setToggleChecked( R.id.StaticRecordAutoRec, data.enabled );

        setToggleChecked(R.id.mTogBtn_Gps, alg.gps);
        setToggleChecked(R.id.mTogBtn_Glnass, alg.glonass);
        setToggleChecked(R.id.mTogBtn_BeiDou, alg.beidou);
        setToggleChecked(R.id.mTogBtn_SBAS, alg.sbas);
        setToggleChecked(R.id.mTogBtn_Galileo, alg.galileo);
        setToggleChecked(R.id.mTogBtn_Navic, alg.navic);
        setToggleChecked(R.id.mTogBtn_QZSS, alg.qzss);
        
		// For S500 RTK, mode 1 selects row 0 and any other mode selects row 1, matching
		// onItemSelected, which stores 1 for row 0 and 5 otherwise.
		methodSpinner.setSelection(deviceModel.isBrataniaS500Rtk() ? (data.errorModel.getMode() == 1 ? 0 : 1) : AntennaCodes.indexOfMeasureMethod(data.errorModel.getMode()));
		setTextOrButtonText(R.id.editText_Measuringheight, UnitUtils.formatLengthDigits(data.errorModel.getSigma(), 3));
		setTextOrButtonText(R.id.edittext7, UnitUtils.formatLengthDigits(data.errorModel.computeError(), 3));
		
	}
	
	/**
	 * Checks PDOP, then copies the whole form into staticSession. If PDOP is outside 0 to 99.9, it
	 * shows the dialog and returns false before any field is written.
	 */
	private boolean applyFormToSession() {
	    DefaultSettings data = staticSession.ephemeris;
	    AlgorithmSettings alg = staticSession.algorithm;
	    
        // verify & store session parameters
        double pdop = UnitUtils.parseDouble(readText(R.id.editText_PDOP));
        if (pdop > 99.9||pdop<0) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setIcon(R.drawable.menu_icon_3_pressed)
                    .setTitle(R.string.dialog_prompt)
                    .setMessage(getString(R.string.prompt_pdop_limit))
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						})
                    .show();
            return false;
        }
        
        // store interface values into config session
        
        data.deviceCode=readText( R.id.editText_PointName );
        data.threshold=pdop;
        data.updateRate = UnitUtils.parseInt(readText(R.id.editText_Static_Angle));
        // 采样间隔
        int collection_interval;
        int index_end;
        // Interval text becomes a period: 2HZ gives 1000/2 = 500 ms and 15s gives 15*1000 = 15000
        // ms. The suffix index from the upper-cased text is applied to the original string, which
        // has the same length.
        if(intervalSpinner.getSelectedItem().toString().toUpperCase().indexOf("HZ")!=-1){
        	index_end = intervalSpinner.getSelectedItem().toString().toUpperCase().indexOf("HZ");
        	collection_interval = UnitUtils.parseInt(intervalSpinner.getSelectedItem().toString().substring(0,index_end));
        	data.timeoutMs = 1000/collection_interval;
        }
        else {
        	index_end = intervalSpinner.getSelectedItem().toString().toUpperCase().indexOf("S");
        	collection_interval = UnitUtils.parseInt(intervalSpinner.getSelectedItem().toString().substring(0,index_end));
        	data.timeoutMs = collection_interval*1000;
        }
        
        data.enabled =isToggleChecked( R.id.StaticRecordAutoRec );
        
        alg.gps = isToggleChecked(R.id.mTogBtn_Gps)  ;
        alg.glonass = isToggleChecked(R.id.mTogBtn_Glnass);
        alg.beidou = isToggleChecked(R.id.mTogBtn_BeiDou);
        alg.sbas = isToggleChecked(R.id.mTogBtn_SBAS);
        alg.galileo = isToggleChecked(R.id.mTogBtn_Galileo);
        alg.navic = isToggleChecked(R.id.mTogBtn_Navic);
        alg.qzss = isToggleChecked(R.id.mTogBtn_QZSS);
        
        return true;
	}
    
	
	@Override
	public void onBackPressed() {
		// Back behaves like Cancel: the manager's backup is restored and RESULT_CANCELED is
		// returned.
		GpsConfigManager.getInstance().restoreBackup();
		setResult(RESULT_CANCELED);
		finish();
	}
	
	// view event handler
	
	@Override
	public void onClick(View v) {
		boolean success = false;
		switch (v.getId()) {
		case R.id.btn_Save_GPS_config:
			// The form is applied to staticSession first, so a failed PDOP check stops before the
			// name dialog appears.
			success = applyFormToSession();
	        if (success) {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	LayoutInflater inflater = LayoutInflater.from(this);
	        	View layout = inflater.inflate(R.layout.workmode_set_name, null);	
	        	
	        	
	    	    SessionHandle sh = SolutionManager.getSharedInstance();
	    	    GpsTime now;
	    	    try {
	    	    	// The solution manager is locked only to read the GPS time. The finally block
	    	    	// unlocks it even if the read throws.
	    	    	SolutionManager solution = ((SolutionManager) sh).lockWithTrace("Save_Static_Config()");
	    	    	now = new GpsTime(solution.getGpsTime());
	    	    } 
	    	    finally { ((SolutionManager) sh).traceLock.unlockWithTrace("Save_Static_Config()"); }
	    	    
	    	    // The default name is Static_ followed by the year, then month, day, hour and
	    	    // minute as two digits each. Locale.ENGLISH keeps the digits ASCII.
	    	    String settingName = StringFormat.formatWithLocale(Locale.ENGLISH,
	    	    		"Static_%d-%02d-%02d_%02d_%02d", now.getYear(), now.getMonth(), now.getDay(), now.getHour(), now.getMinute());
	    	    
	        	
	        	settingNameEdit = (EditText_new) layout.findViewById(R.id.editText1);
	        	settingNameEdit.setText(settingName);

	        	builder.setIcon(R.drawable.menu_icon_3_pressed);
	        	builder.setTitle(R.string.dialog_title_input_setting_name);
	        	builder.setView(layout);
	        	
	        	builder.setPositiveButton(R.string.button_ok, new StaticSaveConfigListener( this ) );					
				builder.setNegativeButton(R.string.button_cancel,
						new StaticSetDismissListener( this ));

				AlertDialog alert = builder.create();
				alert.show();
	        }
			break;
        case R.id.button_Cannel:
            GpsConfigManager.getInstance().restoreBackup();
            setResult(RESULT_CANCELED);
            finish(); 
            break;
		case R.id.button_ok:
		    success = applyFormToSession();
		    
		    if (success) {
		        DefaultSettings data = staticSession.ephemeris;
		        AlgorithmSettings alg = staticSession.algorithm;
		        GpsDeviceType type = GpsConfig.getInstance().getDeviceModel();
	            ConnectionType conn = GpsConfig.getInstance().getConnectionType();
	            // Commands are built only from the ephemeris and algorithm parts of staticSession.
	            // A null list leaves the queue as it was.
	            ArrayList<Command> cmdList = DeviceHandler.getInstance().buildPortRequest(type, conn, data, alg);
	            if (cmdList != null) CommandSendManager.getInstance().setCommandList(cmdList);
	            
	            ((SolutionManager) SolutionManager.getSharedInstance()).resetLocked();
	            GPSCommandSendActivity.launchAfterGeoidWait(this);

				// This screen ends either with clearBackup here or with restoreBackup on Cancel or
				// Back. RESULT_OK tells the caller the settings were applied and their commands
				// queued.
				GpsConfigManager.getInstance().clearBackup();
				setResult(RESULT_OK);
	            finish();
		    }
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		GpsDeviceType type = GpsConfig.getInstance().getDeviceModel();
		DefaultSettings data = staticSession.ephemeris;
		// For S500 RTK, row 0 gives mode 1 and any other row gives mode 5. Other models map the
		// row through AntennaCodes. The computed error is then refreshed for the new mode.
		int mode = type.isBrataniaS500Rtk() ? position == 0 ? 1 : 5 : AntennaCodes.measureMethodAt(position);
		data.errorModel.setMode(mode);
		setTextOrButtonText(R.id.edittext7, UnitUtils.formatLengthDigits(data.errorModel.computeError(), 3));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
