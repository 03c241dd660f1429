/*
 * Runs the screen that records one GNSS point, either storing it in the project or only handing
 * its position back to the caller. onCreate reads the intent flags and the current strategy from
 * RecordStrategyRegistry to decide which inputs are visible. It fills a one-page ViewPager with a
 * fragment chosen by GPS work mode and shows the strategy's current point. Event-bus handlers on
 * the main thread push receiver records into that fragment and refresh the OK button. The OK
 * button and shortcut keys lead to OnButtonOk, which validates the name and then stops, finishes
 * or calls saveAndFinish. The name and the layer code are shared with later records through the
 * RecordPointSharedData singleton, and the strategy's status (1 collected, 2 recording) drives
 * every decision.
 */
package com.bratania.survey.record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.activity.CoordHolder;
import app.activity.License;
import app.files.Point3D;
import app.imaging.SketchLauncher;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.survey.db.PointQueries;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.GeoBaseFragmentActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.device.rtk_setting.SpinnerItemHelper;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.CodeLibraryManager;
import com.bratania.project.ProjectManager;
import com.bratania.setting.ShortcutKeysConfigActivity;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.QueryPointCodeActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.fragment.AbstractRecordPointFragment;
import com.bratania.survey.fragment.TeltanexElevationFragment;
import com.bratania.survey.fragment.TeltanexPointFragment;
import com.bratania.survey.fragment.TeltanexRecordFragment;
import com.bratania.survey.fragment.SurveyPagerAdapter;
import com.bratania.survey.fragment.SurveyRecordPointFragment;
import com.bratania.survey.gps.GPSCoordinateSettings;
import gnss.receiver.DeviceManager;
import gnss.solution.SolutionManager;
import events2.ContextHolder;
import events2.RecordEntry;
import layers.LayerTable;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tilted-reading and house-corner modes need a Start press before OnButtonOk is reached; all other
 * modes go straight to it.
 */
public class RecordPointActivityGPS extends GeoBaseFragmentActivity {
    /**
     * Result extras written by saveAndFinish when KEY_BLN_GPS_RECORD was set; the caller reads the
     * point name and coordinates from them.
     */
    public static final String KEY_STR_POINT_NAME = "str_point_name";
    public static final String KEY_DBL_POINT_NORTHING = "dbl_point_north";
    public static final String KEY_DBL_POINT_EASTING = "dbl_point_east";
    public static final String KEY_DBL_POINT_ORTHO_ELEVATION = "dbl_point_orthoelev";
    public static final String KEY_DBL_POINT_LATITUDE = "dbl_point_lat";
    public static final String KEY_DBL_POINT_LONGITUDE = "dbl_point_lon";
    public static final String KEY_DBL_POINT_HELLIPSOIDALHEIGHT = "dbl_point_hell";
    /**
     * The input flags up to KEY_RETURN_ALTITUDE_AT_APC are read once in onCreate, and each
     * defaults to false when the caller omits it.
     */
    public static final String KEY_BLN_GPS_RECORD = "GetGpsPoint";
    public static final String KEY_BLN_WGS84COORD = "WGS84Coord";
    public static final String KEY_BLN_PRESETNAMEMODE = "hideptnameandcode";
    public static final String KEY_BLN_HIDEANTENNAHEIGHT = "hideantennaheight"; 
    /**
     * When set, saveAndFinish raises the returned heights by the configured antenna height instead
     * of applying the antenna-change offset.
     */
    public static final String KEY_RETURN_ALTITUDE_AT_APC = "returnaltitudeatapc";

	private SurveyPagerAdapter pagerAdapter = null;
	private ViewPager viewPager = null;
	SystemConfig sysConfig = SystemConfig.getInstance();
    /**
     * Copy of KEY_BLN_GPS_RECORD: when true the screen only returns a position, skips the name and
     * duplicate checks, and never calls saveRecord.
     */
    private boolean getGpsPoint = false;
    private boolean wgs84Coord = false;
    /**
     * True only outside teltanex when the strategy settings have quickMode; the name then comes
     * from the shared data, and updateOkButton confirms by itself at status 1.
     */
    private boolean presetNameMode = false;
	private boolean hideNameAndCode = false;
	private boolean hideAntennaHeight = false;
    private boolean returnAltitudeAtApc = false;
	/**
	 * False only while a tilted or house-corner record waits for its first OK press; that press
	 * validates the antenna height, starts the strategy and sets this back to true.
	 */
	private boolean awaitingStart = true; 
	
	/**
	 * Set on the first saveAndFinish call and never cleared, so later calls from the dialog or the
	 * buttons return at once.
	 */
	boolean saving = false;
	/**
	 * Last record seen, from the event handler, the strategy or a solution fill; the sketch action
	 * and saveAndFinish take coordinates from it.
	 */
	GpsPosData currentPoint = null;
    /**
     * Latest value from a ContextHolder event; for control points it is shown in place of the
     * record's own position until averaging finishes.
     */
    CoordHolder coordHolder = new CoordHolder();
    GPSCoordinateSettings gpsSettings;
    /**
     * Option ids from gpsSettings; applyAntennaSettings uses the spinner's selected code as a
     * position in this list.
     */
    protected ArrayList<Integer> heightTypeIds;
    private GeoDropDownSpinner heightSpinner;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first because every helper below looks views up by id.
        super.onCreate(savedInstanceState);
        setContentView(com.bratania.cube.v5.R.layout.activity_recordpoint_gps);
        
        Intent intent = getIntent();
        getGpsPoint = intent.getBooleanExtra(KEY_BLN_GPS_RECORD, false);
        wgs84Coord = intent.getBooleanExtra(KEY_BLN_WGS84COORD, false);
        hideNameAndCode = intent.getBooleanExtra(KEY_BLN_PRESETNAMEMODE, false); //hide name and code automatically.
        hideAntennaHeight = intent.getBooleanExtra(KEY_BLN_HIDEANTENNAHEIGHT, false); 
        CodeLibraryManager.getInstance().loadConfig();
        returnAltitudeAtApc = intent.getBooleanExtra(KEY_RETURN_ALTITUDE_AT_APC, false);
        
        // Every handler reads the current strategy from the registry again rather than keeping
        // this reference.
        PointRecordBase recordBase = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        RecordSettings rct = recordBase.recordSettings;
        // Record types 5 and 6 show a do-not-store checkbox, checked in advance for 6. Other
        // non-default types replace the intent's hide flags: 2 and 3 hide name and code, and 3
        // also hides the antenna height. Default types keep the intent values.
        if (!AntennaCodes.isDefaultType(rct.index)) {
        	int nCode = rct.index;
        	boolean donotstore = (nCode == 5 || nCode == 6);
        	if(donotstore){
        		setViewVisibility(com.bratania.cube.v5.R.id.ll_nostoreoption, View.VISIBLE);
    			setCheckBoxChecked(com.bratania.cube.v5.R.id.cb_donotstorept, rct.index == 6);
    			bindClickListener(com.bratania.cube.v5.R.id.cb_donotstorept);
    			// Calling the click handler directly applies the checkbox state to the name and
    			// code rows and to recordSettings.enabled before the user touches it.
    			onClick(findViewById(com.bratania.cube.v5.R.id.cb_donotstorept)); //To force initialization
        	} else {
        		setViewVisibility(com.bratania.cube.v5.R.id.ll_nostoreoption, View.GONE);
    			setCheckBoxChecked(com.bratania.cube.v5.R.id.cb_donotstorept, false);
                int nCode2 = rct.index;
        		hideNameAndCode = (nCode2 == 2 || nCode2 == 3);
        		hideAntennaHeight = (rct.index==3);
        	}
        } else {
        	setViewVisibility(com.bratania.cube.v5.R.id.ll_nostoreoption, View.GONE);
			setCheckBoxChecked(com.bratania.cube.v5.R.id.cb_donotstorept, false);
        }

        // The teltanex check runs after the intent and record-type rules and wins over them. In
        // teltanex, name, code and antenna height are always shown. The autoName preset hides all
        // of them.
        if ( WorkModeManager.getInstance().getGpsMode().isTeltanex() ){
        	presetNameMode = false;
        	hideNameAndCode = false;
        	hideAntennaHeight = false;
        } else {
        	// Quick mode needs non-null strategy settings with quickMode set, and it then forces
        	// both hides whatever the earlier rules chose.
        	presetNameMode = (recordBase.settings!=null && recordBase.settings.quickMode);
	        if (presetNameMode) {
	        	hideNameAndCode = true;
        		hideAntennaHeight = true;
	        }
        }
        

        //--- Set OK button ---
        bindClickListener(com.bratania.cube.v5.R.id.button_ok);
        // The button starts as Stop; updateOkButton switches it to OK once the strategy reports
        // status 1.
        setButtonTextRes(com.bratania.cube.v5.R.id.button_ok, com.bratania.cube.v5.R.string.button_stop);
        bindClickListener(com.bratania.cube.v5.R.id.button_back);
        
        // The config button needs license version 5 or an expired license; INVISIBLE keeps its
        // place in the layout.
        if ( License.isVersionAtLeast(5) || License.isExpired() ) {
        	setViewVisibility(com.bratania.cube.v5.R.id.button_config, View.VISIBLE);
        	bindClickListener(com.bratania.cube.v5.R.id.button_config);
        } else {
        	setViewVisibility(com.bratania.cube.v5.R.id.button_config, View.INVISIBLE);
        }
        
        //--- Set layer code button ---
		bindClickListener(com.bratania.cube.v5.R.id.btn_open_codeinput);
        
		// The name and code are filled in advance from the shared data, so consecutive records
		// carry on from the last values.
		String ptname=RecordPointSharedData.getInstance().getPointName();
		String strCode = RecordPointSharedData.getInstance().getLayerCache().getTargetName();
		
        setTextOrButtonText(com.bratania.cube.v5.R.id.editText_name, ptname);
		// The watcher is detached while the code is set, so filling the field does not write the
		// same code back into the layer cache as a new target.
		detachCodeWatcher(this);
		setEditTextValue(com.bratania.cube.v5.R.id.ed_code, strCode);
		attachCodeWatcher(this);

        if (hideNameAndCode) {
			setViewVisibility(com.bratania.cube.v5.R.id.layout_ptname, View.GONE);
        } else {
        	requestFocusDelayed(com.bratania.cube.v5.R.id.ed_code);
        }

        View editText_name = findViewById(com.bratania.cube.v5.R.id.editText_name);
        if (editText_name != null) {editText_name.requestFocus();}
        
        if (hideNameAndCode) {
        	setViewVisibility(com.bratania.cube.v5.R.id.layout_ptcode, View.GONE);
        }
        
        // The stored antenna height fills the height field with three decimals;
        // applyAntennaSettings writes the edited value back into this same object.
        gpsSettings = new GPSCoordinateSettings(1);
        ((EditText) findViewById(com.bratania.cube.v5.R.id.editText_height)).setText(UnitUtils.formatLengthDigits(gpsSettings.getHeight(),3));
        
        if (hideAntennaHeight) {
        	setViewVisibility(com.bratania.cube.v5.R.id.layout_antheight, View.GONE);
        }
        
        // Set height type
        heightTypeIds = gpsSettings.getOptionIds();
        String[] heightTypeNames = gpsSettings.getFieldNames();
        int heightType = gpsSettings.getUnitIndex();
        heightSpinner = (GeoDropDownSpinner) findViewById(com.bratania.cube.v5.R.id.geo_spinner_point_height);
        // Without a spinner, applyAntennaSettings falls back to position 0 of heightTypeIds. With
        // one, the saved unit index is selected by code, and the selected code is later used as a
        // list position, so codes and positions must stay equal.
        if (heightSpinner!=null) {
        	// the helper adds the entry and returns the next index
        	for (int spinnerIndex = 0; spinnerIndex < heightTypeNames.length;
        			spinnerIndex = SpinnerItemHelper.addSpinnerEntry(spinnerIndex, heightSpinner, heightTypeNames[spinnerIndex], spinnerIndex, 1)) {
        	}
        	heightSpinner.selectByCode(String.valueOf(heightType));
        }
        
        // The three photo and sketch views are hidden in quick mode, with an expired license or
        // below version 4; otherwise each opens the sketch action in onClick.
        int[] ptaships = new int[] {
        		com.bratania.cube.v5.R.id.layout_PhotoAndSketch,
        		com.bratania.cube.v5.R.id.imv_PhotoAndSketch,
        		com.bratania.cube.v5.R.id.lbl_PhotoAndSketch
				};
        boolean bExpired = License.isExpired();
		if ( presetNameMode || bExpired || License.isVersionBelow(4) ) {
			for (int i = 0; i < ptaships.length; i++) {
				View v = findViewById(ptaships[i]);
				if (v!=null)
					v.setVisibility(View.GONE);
			}
    	} else {
    		for (int i = 0; i < ptaships.length; i++) {
				View v = findViewById(ptaships[i]);
				if (v!=null)
					v.setOnClickListener(this);
			}
    	}

        
        //ViewPager
        viewPager = (ViewPager) findViewById(com.bratania.cube.v5.R.id.myViewPager1);
        // Exactly one fragment is added, chosen by GPS work mode, so every later loop over the
        // adapter touches that single page.
        ArrayList<Fragment> teltanexFragmentList = new ArrayList<Fragment>();

        switch(WorkModeManager.getInstance().getGpsMode()){
        case WORK_MODE_TELTANEX_POINT:
        case WORK_MODE_TELTANEX_GEOLOGYLINE:
            teltanexFragmentList.add(new TeltanexPointFragment());
        	break;
        case WORK_MODE_TELTANEX_LINE:
            teltanexFragmentList.add(new TeltanexRecordFragment());
        	break;
        case WORK_MODE_TRIANGLE: //Teltanex elevation (slope staker).
            teltanexFragmentList.add(new TeltanexElevationFragment());
        	break;
        default: //Survey
            teltanexFragmentList.add(new SurveyRecordPointFragment());
        	break;
        }
        
        pagerAdapter = new SurveyPagerAdapter(getSupportFragmentManager(), teltanexFragmentList, 0);
        // Clears page views left from any earlier adapter before the new one is set and page 0 is
        // shown.
        viewPager.removeAllViews(); // clean old page views
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        //--- Set record point mode ---
        switch (recordBase.getRecordMode()) {
        case POINT_RECORD_MODE_LANDFORM:
        	setTextOrButtonText(com.bratania.cube.v5.R.id.header_text_view, getString(com.bratania.cube.v5.R.string.string_topo_point));
            break;

        case POINT_RECORD_MODE_CONTINUUM:
        	setTextOrButtonText(com.bratania.cube.v5.R.id.header_text_view, getString(com.bratania.cube.v5.R.string.string_auto_point));
            break;

        case POINT_RECORD_MODE_STOP_AND_GO:
        	setTextOrButtonText(com.bratania.cube.v5.R.id.header_text_view, getString(com.bratania.cube.v5.R.string.string_stop_and_go_point));
            break;

        case POINT_RECORD_MODE_QUICK:
        	setTextOrButtonText(com.bratania.cube.v5.R.id.header_text_view, getString(com.bratania.cube.v5.R.string.string_quick_point));
            break;

        case POINT_RECORD_MODE_CONTROL:
        	setTextOrButtonText(com.bratania.cube.v5.R.id.header_text_view, getString(com.bratania.cube.v5.R.string.string_control_point));
            break;

        // When the strategy is not yet started, the button reads Start, awaitingStart becomes
        // false and onCreate returns early, skipping the status text and updateOkButton. When it
        // is already started, the height inputs are locked so the height cannot change during the
        // record.
        case POINT_RECORD_MODE_PTFROM3TILTEDREADINGS:
        case POINT_RECORD_MODE_HOUSE_CORNER:
        	if( recordBase.getRecordMode() == PointRecordMode.POINT_RECORD_MODE_HOUSE_CORNER )
        		setTextOrButtonText(com.bratania.cube.v5.R.id.header_text_view, getString(com.bratania.cube.v5.R.string.string_house_corner_point));
        	else
        		setTextOrButtonText(com.bratania.cube.v5.R.id.header_text_view, getString(com.bratania.cube.v5.R.string.string_tilt_point));
            
        	if (recordBase.isStarted()) {
            	setViewEnabledIfFound(com.bratania.cube.v5.R.id.editText_height, false);
                if (heightSpinner != null) {heightSpinner.setEnabled(false);}
        	}
        	else {
        		((Button)findViewById(com.bratania.cube.v5.R.id.button_ok) ).setText(com.bratania.cube.v5.R.string.button_start);
        		awaitingStart = false;
        		return;
        	}
            break;

        case POINT_RECORD_MODE_LANDFORM_AUX:
        	setTextOrButtonText(com.bratania.cube.v5.R.id.header_text_view, getString(com.bratania.cube.v5.R.string.string_topo_point_aux));
            break;

        default:
            break;
        }
        
        //============== To present information
        String strStatus = getString(com.bratania.cube.v5.R.string.string_collecting);

        // Status 1 means collection is complete. For example, 5 collected of 5 required shows
        // "<5/5> " before the collected text, while tilted mode always shows <1/1>.
        if (recordBase.getStatus()==1) {
            strStatus = "<" + recordBase.getCollectedCount()+ "/" +recordBase.getRequiredCount() + "> " + getString(com.bratania.cube.v5.R.string.string_collected);
            if (recordBase.getRecordMode()==PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS)
                strStatus = "<1/1> " + getString(com.bratania.cube.v5.R.string.string_collected);
        }

        // The fragment gets the strategy's point and the status text only when a point exists;
        // otherwise it keeps its own defaults.
        for (int i=0; i < pagerAdapter.getCount(); ++i) {
            AbstractRecordPointFragment fragment = pagerAdapter.getTeltanexFragment(i);
            GpsPosData point = recordBase.getRecordPoint();
            if (point != null){
                fragment.showRecord(point);
                fragment.setPointName(strStatus);
            }
        }

		// Sets the button text from the current status, which may also confirm at once in quick
		// mode when collection is already done.
		updateOkButton();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the GIS attribute screen started by saveAndFinish; its outcome becomes this
		// screen's result.
		if ( requestCode == 1 ) {
			//This result comes from EnterGISAttributesActivity
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			// super.finish closes without the strategy stop done in the overridden finish.
			super.finish();
		}
	}
	
    @Override
    public void onClick(View v) {
    	// Read once per click; the checkbox and start branches change this strategy directly.
    	final PointRecordBase recordBase = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        switch (v.getId()) {
        case com.bratania.cube.v5.R.id.btn_open_codeinput: {
        	final RecordTargetResolver layerCache = RecordPointSharedData.getInstance().getLayerCache();
			String strCode = layerCache.getTargetName();
			boolean bCodeIsId = layerCache.isByIndex();

			Intent intent = new Intent(this, QueryPointCodeActivity.class);
			intent.putExtra("str_point_code", strCode);
        	intent.putExtra("bln_point_code_is_id", bCodeIsId);
        	// Request code 2; GpsPointCodeCallback gets the layer cache, so the chosen code can be
        	// applied to it.
        	startTrackedActivity(intent, 2, new GpsPointCodeCallback(this, layerCache));
        }
            break;
            
        case com.bratania.cube.v5.R.id.button_cancel:
        case com.bratania.cube.v5.R.id.button_back: {
            // Both buttons go through the overridden finish, which stops the recording except in
            // continuum mode.
            finish();
        }
            break;

        // The settings screen works on a copy of the active mode strategy's settings, handed over
        // in a PointFieldsCopier.
        case com.bratania.cube.v5.R.id.button_config: {
			WorkMode workMode = WorkModeManager.getInstance().getActiveMode();
			PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getStrategy(workMode);
			RecordSettings settings = new RecordSettings(strategy.recordSettings);
			PointFieldsCopier sink = new PointFieldsCopier(this, settings);
			ActivityWithTopDeviceBar.startRecordPointSetting(this, workMode, strategy.getRecordMode(), sink);
        }
        	break;
        	
        case com.bratania.cube.v5.R.id.button_ok: {
        	// Start press in a start-gated mode: the strategy starts only if the antenna height
        	// passes validation, and awaitingStart turns true so the next press reaches
        	// OnButtonOk.
        	if (!awaitingStart) {
        		if ( !applyAntennaSettings() ){
        			return;
        		}
				// The strategy is started only after applyAntennaSettings has stored the height it
				// will use.
				recordBase.start();
		    	
				updateOkButton();
    			awaitingStart = true;
        		return;

        	} else 
        		OnButtonOk();
        }
            break; 
            
        // Checking do-not-store hides name and code and sets recordSettings.enabled, which
        // OnButtonOk reads for record types with ordinal 4 or 5.
        case com.bratania.cube.v5.R.id.cb_donotstorept: {
    		CheckBox checkBoxDonotStore = (CheckBox) v;
    		boolean dontstorept = checkBoxDonotStore.isChecked();
    		int vis = (dontstorept? View.GONE:View.VISIBLE );
    		setViewVisibility(com.bratania.cube.v5.R.id.layout_ptname, vis);
    		setViewVisibility(com.bratania.cube.v5.R.id.layout_ptcode, vis);
    		recordBase.recordSettings.enabled = dontstorept;
        }
        	break;

        case com.bratania.cube.v5.R.id.lbl_PhotoAndSketch:
        case com.bratania.cube.v5.R.id.layout_PhotoAndSketch:
        case com.bratania.cube.v5.R.id.imv_PhotoAndSketch: {
    		// The version check is repeated here as well as in onCreate's view hiding.
    		if( License.isVersionBelow(4) ) {
				showToastResource(com.bratania.cube.v5.R.string.toast_command_not_available_in_this_version, 0, false);
				break;
			}
    		
    		// The typed name is needed because it becomes the photo file name.
    		String ptname = readText(com.bratania.cube.v5.R.id.editText_name);
			if( ptname.isEmpty() ){
				showToastResource(com.bratania.cube.v5.R.string.toast_enterpointname, 0, false);
				break;
			}
			
			final PointRecordBase recordBaseRef = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
			// Point order: the cached currentPoint, then the strategy's point, then a fresh
			// solution fill; if all are null the sketch is not launched.
			if (currentPoint == null) {
				currentPoint = recordBaseRef.getRecordPoint();				
				if (currentPoint == null) {
					currentPoint = SolutionManager.getInstance().fillRecordLocked(new GpsPosData(), "doPhotoAndSketch");
				}
			}
			if (currentPoint != null) {
	            // offset removes any antenna height change since the point was taken: current
	            // 2.000 and recorded 1.800 give 0.200, so an H of 100.000 becomes 99.800.
	            final double offset = AntennaConfig.getInstance().getAntennaHeight() - currentPoint.getLastAntennaHeight();
	            final String ptcode = getEditTextOrDefault(com.bratania.cube.v5.R.id.ed_code, "");
	            final double northing = currentPoint.getPosition().getX(), 
	            			 easting= currentPoint.getPosition().getY(), 
	            			 ortho = currentPoint.getPosition().getH()-offset;
	
	            // SketchParams carries the point name as photoFileName, the code as pointName and
	            // east/north swapped (launchSketch swaps them back).
	            SketchLauncher.SketchParams options = new SketchLauncher.SketchParams();
	            options.activity = this;
	            options.photoFileName = ptname;
	            options.pointName = ptcode;
	            options.pointNorth = easting;
	            options.pointEast = northing;
	            options.pointElevation = ortho;
	            options.requestCode = 0;
	            SketchLauncher.launchSketch(options);
			}
        }
            break;

        default:
            break;
        }
    }

	/**
	 * Stores the height type and antenna height from the form in gpsSettings. It returns false
	 * only when a tilted or house-corner height is under 0.1, and even then the values are saved
	 * before the check.
	 */
	protected boolean applyAntennaSettings() {
		final PointRecordBase recordBaseRef = RecordStrategyRegistry.getInstance2().getCurrentStrategy();

        // The spinner code indexes heightTypeIds, and the id found is mapped through
        // AntennaCodes.measureTypeAt before it is stored as the zone.
        int selectedHeightType = heightTypeIds.get(heightSpinner == null ? 0 : heightSpinner.getSelectedCodeInt());
        selectedHeightType = AntennaCodes.measureTypeAt(selectedHeightType);
        EditText antHeight = (EditText) findViewById(com.bratania.cube.v5.R.id.editText_height);
        String antHeightStr = antHeight.getText().toString();
        
        final double heightUnit = UnitUtils.parseUnitInput(antHeightStr);
        // Mode 2 is read before setZone and setHeight change the settings, and it is passed to
        // saveCoordinates.
        final boolean hasFieldPointUseed = gpsSettings.getMode() == 2;
        gpsSettings.setZone(selectedHeightType);            	
        gpsSettings.setHeight(heightUnit);
        gpsSettings.saveCoordinates(hasFieldPointUseed);
        
        if (recordBaseRef.getRecordMode()==PointRecordMode.POINT_RECORD_MODE_HOUSE_CORNER
        		|| recordBaseRef.getRecordMode()==PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS) {
            // For example, 0.05 is refused with a toast; 0.1 passes and both height inputs become
            // read-only.
            if( heightUnit<0.1 ){
            	showToastResource(com.bratania.cube.v5.R.string.toast_antenna_value_error, 0, false);
                return false;    				
            } else {
                antHeight.setEnabled(false);
                if (heightSpinner != null) {heightSpinner.setEnabled(false);}
            }
        }
        return true;
	}

    /**
     * Handles a confirm from the button, a shortcut key or an automatic quick-mode confirm.
     */
    private void OnButtonOk() {
		PointRecordBase recordBase = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
		String ptname;
		boolean donotstorept = false;

		// Quick mode skips every name check and takes the shared name as it stands.
		if (presetNameMode) {
			ptname = RecordPointSharedData.getInstance().getPointName();
		} else {
        	ptname = readText(com.bratania.cube.v5.R.id.editText_name).trim();
        	
        	// Name rules apply only when the point goes to the project, not when a position is
        	// returned to the caller.
        	if (!getGpsPoint) {
                RecordSettings rct = recordBase.recordSettings;
        		donotstorept = false;
                boolean nameCanBeEmpty = true;
                boolean validateDuplicates = true;

                // Ordinals 1 and 2 never store and skip both checks. Ordinals 5 and 4 follow the
                // checkbox: checked means not stored and no checks, unchecked means a required and
                // unique name. Every other ordinal requires a non-empty, unique name.
                switch ( AntennaCodes.ordinalOf(rct.index) ) {
                case 1:
                case 2:
                    donotstorept = true;
                    validateDuplicates = false;
                    nameCanBeEmpty = false;
                    break;
                case 5:
                case 4:
                    donotstorept = rct.enabled;
                    nameCanBeEmpty = !donotstorept;
                    validateDuplicates = nameCanBeEmpty;
                    break;
                default:
                    break;
                }
                
                if( nameCanBeEmpty && ptname.isEmpty() ){
                	showToastResource(com.bratania.cube.v5.R.string.toast_point_name_null, 0, false);
					return;
				}
                
                // Duplicates are checked against the project database by the trimmed name.
                if( validateDuplicates && PointQueries.hasPointNamed(MainController.getInstance().getDatabase(), ptname)){
                	String fmtStr = getString(com.bratania.cube.v5.R.string.toast_apointwithsamenameexists);
					String warnStr = StringFormat.format(fmtStr, ptname);
					showToastText(warnStr, false);
					return;
				}
        	}
		}
        
        // The status is read and acted on while holding the strategy's monitor, so code that
        // synchronizes on the same object cannot change it in between.
        synchronized (recordBase) {
        	// status 2: a recording is in progress
        	if (2 != recordBase.getStatus()) {
        		// An unstarted strategy with nothing to return closes through super.finish,
        		// skipping the stop in the overridden finish.
        		if (!recordBase.isStarted() && !getGpsPoint) {
        			super.finish();
        			return;
        		}
	    		// The typed name is stored only for kept points. The next check reads the shared
	    		// name, so a name kept from an earlier record also satisfies it.
	    		if (!ptname.isEmpty() && !donotstorept){
	    			RecordPointSharedData.getInstance().setPointName(ptname, false);
	    		}
	    		if (!getGpsPoint && !donotstorept && RecordPointSharedData.getInstance().getPointName().isEmpty() ) {
	    			showToastResource(com.bratania.cube.v5.R.string.toast_point_name_null, 0, false);
	    			return;
	    		}

		    	// The form values reach gpsSettings again just before the report and the save.
		    	applyAntennaSettings();

		    	// A non-empty report path first shows the report prompt, whose buttons both end in
		    	// saveAndFinish; an empty path saves at once.
		    	String reportPath = recordBase.buildReportHtml(this);
		    	if (!reportPath.isEmpty()) {
		    		showReportPrompt(reportPath);
		    	} else {
		    		saveAndFinish();
		    	}
		    	return;
        	}
        	// Status 2 (recording): the press stops the record, and presetNameMode is cleared
        	// first so later button updates do not confirm by themselves.
        	presetNameMode = false;
        	recordBase.stopRecord();
        }
    }
    
    /**
     * Status 1 shows OK, and in quick mode it confirms at once. OnButtonOk does not call back here
     * at status 1, so this cannot loop.
     */
    public void updateOkButton() {
		if ( 1 == RecordStrategyRegistry.getInstance2().getCurrentStrategy().getStatus()) {
			setButtonTextRes(com.bratania.cube.v5.R.id.button_ok, com.bratania.cube.v5.R.string.button_ok);
			if (presetNameMode) {
				OnButtonOk();
			}
		} else {
			setButtonTextRes(com.bratania.cube.v5.R.id.button_ok, com.bratania.cube.v5.R.string.button_stop);
		}
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key codes are normalized first, so the configured shortcuts compare against the
		// translated code.
		keyCode = ShortcutKeysConfigActivity.normalizeKeyCode(keyCode, event);
		
		PointRecordBase recordBase = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
		
    	// Each configured key confirms only in its matching mode, and otherwise falls to the
    	// default handler. Codes 220 and 142 confirm in any mode, but only when no configured key
    	// matched first.
    	if( SystemConfig.getInstance().getKeyCodeLandformPoint() == keyCode) {
    		if (recordBase.getRecordMode()==PointRecordMode.POINT_RECORD_MODE_LANDFORM) {
    			OnButtonOk();
    			return true;
    		}
    	} else if( SystemConfig.getInstance().getKeyCodeContinuumPoint()==keyCode) {
    		if (recordBase.getRecordMode()==PointRecordMode.POINT_RECORD_MODE_CONTINUUM) {
    			OnButtonOk();
    			return true;
    		}
    	} else if( SystemConfig.getInstance().getKeyCodeControlPoint()==keyCode) {
    		if (recordBase.getRecordMode()==PointRecordMode.POINT_RECORD_MODE_CONTROL) {
    			OnButtonOk();
    			return true;
    		}
    	} else if ( keyCode== 220 
    			|| keyCode== 142 ) {
    		OnButtonOk();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void finish() {
		// Every exit through this method stops the strategy except in continuum mode.
		PointRecordBase recordBase = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
		if( PointRecordMode.POINT_RECORD_MODE_CONTINUUM!= recordBase.getRecordMode()) {
			recordBase.stopRecord();
		}
		// In stop-and-go, isStarted is read after stopRecord, and the marker-cancel command goes
		// to the receiver only if the strategy still reports started.
		if( PointRecordMode.POINT_RECORD_MODE_STOP_AND_GO == recordBase.getRecordMode() ) {
			if ( recordBase.isStarted() ) {
				DeviceManager.getInstance().sendCommand("SET,DEVICE.RECORD.MARKER_CANCEL\r\n");
			}
		}

		super.finish();
	}

    /**
     * An auxiliary record (GpsRecordLauncher, from a tools screen) has no survey screen to hand it
     * the receiver's epochs: this screen does.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final events.DelayedEvent evt) {
        // Epochs are passed on only in aux survey mode and only while the solution is valid.
        super.onEventMainThread(evt);
        if (evt != null && WorkModeManager.getInstance().getGpsMode() == WorkMode.WORK_MODE_SURVEY_AUX
                && SolutionManager.getInstance().isSolutionValid())
            RecordStrategyRegistry.getInstance2().getCurrentStrategy().processGpsData();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordEntry entry) {
    	if (entry==null)
    		return;
    	
    	GpsPosData recordPt = null;
    	PointRecordBase recordBase = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
    	// Tilted-reading mode ignores these entries completely, so its display comes only from
    	// onCreate.
    	if (recordBase.getRecordMode()==PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS)
    		return;
    	
    	int recordId = entry.getId();

	    // 3: the record failed
	    if (recordId==3) {
	    	// When returning a position, a failed record is replaced by a solution fill so a later
	    	// confirm still has a point; otherwise the entry's name is shown as a toast.
	    	if ( getGpsPoint ) {
	    		currentPoint = SolutionManager.getInstance().fillRecordLocked(null, "onEventMainThread");
	    	} else {
				Toast toast = Toast.makeText(this, entry.getName(), Toast.LENGTH_SHORT);
				toast.show();
	    	}
			updateOkButton();
			return;
	    }
	    
		// currentPoint takes the entry's record for the page, even when that record is null.
		for (int i=0; i < pagerAdapter.getCount(); ++i) {
	        AbstractRecordPointFragment fragment = pagerAdapter.getTeltanexFragment(i);
	        recordPt = entry.getRecord();
	        currentPoint = recordPt;
	        if( recordPt != null){
	        	// 2: averaging finished
	        	if (recordId!=2
	        			&& recordBase.getRecordMode()==PointRecordMode.POINT_RECORD_MODE_CONTROL){
	        		// The record's own position is held in tmpCoordHolder, coordHolder is applied
	        		// for display, and the held position is then applied again so the record keeps
	        		// its data.
	        		CoordHolder tmpCoordHolder = new CoordHolder(recordPt.getPosition());
	        		recordPt.addPosition(coordHolder);
            		fragment.showRecord(recordPt);
            		recordPt.addPosition(tmpCoordHolder);
	        	} else {
	        		fragment.showRecord(recordPt);
	        	}
	        }
        	// The entry name is shown whether or not a record came with it.
        	fragment.setPointName(entry.getName());
        }
		
		// When averaging finishes, the button is updated, which may confirm in quick mode. For
		// house corners a dialog shows three values from currentPoint with three decimals in the
		// English locale.
		if (recordId==2) {
            updateOkButton();
			
			if (recordBase.getRecordMode()==PointRecordMode.POINT_RECORD_MODE_HOUSE_CORNER) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle(com.bratania.cube.v5.R.string.dialog_prompt);
        		String msg = StringFormat.formatWithLocale(Locale.ENGLISH
        				, getString(com.bratania.cube.v5.R.string.string_gps_control_point_mean_square_error) + ":%.3f\r\nHDOP:%.3f\r\nVDOP:%.3f"
        				, currentPoint.getVerticalError(), currentPoint.getPdop(), currentPoint.getVdop());
        		builder.setMessage(msg);
        		builder.setPositiveButton(com.bratania.cube.v5.R.string.button_ok, null);
        		builder.create().show();
        	}
		}
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContextHolder entry) {
    	if (entry==null)
    		return;
    	
    	// Kept for the control-point display in the RecordEntry handler.
    	coordHolder = entry.getValue();
    }
    
  	private void saveAndFinish()  {
		// The guard is checked and set before any work, so a second call from the dialog path does
		// nothing.
		if (saving)
			return;
		saving = true;
		
		final PointRecordBase recordBase = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        String ptname = RecordPointSharedData.getInstance().getPointName();
      	// An empty shared name gets a timestamp name, from the record's raw epoch when a point
      	// exists or from the device clock otherwise. Calendar months start at 0, so one is added:
      	// MONTH 0 gives 01.
      	if (ptname.isEmpty()) {
      		if (currentPoint!=null) {
      			ptname = StringFormat.formatWithLocale(Locale.ENGLISH, "GPS_%d%02d%02d_%02d%02d%02d%03d"
	      				, currentPoint.getRawEpochs().getYear(), currentPoint.getRawEpochs().getMonth(), currentPoint.getRawEpochs().getDay()
	      				, currentPoint.getRawEpochs().getHour(), currentPoint.getRawEpochs().getMinute(), currentPoint.getRawEpochs().getSecond()
	      				, currentPoint.getRawEpochs().getMillisecond());
      		} else {
	      		Calendar tCalendar= Calendar.getInstance();
	      	  	ptname = StringFormat.formatWithLocale(Locale.ENGLISH, "GPS_%d%02d%02d_%02d%02d%02d%03d"
	      	  			, tCalendar.get(Calendar.YEAR), tCalendar.get(Calendar.MONTH)+1, tCalendar.get(Calendar.DAY_OF_MONTH)
	      	  			, tCalendar.get(Calendar.HOUR_OF_DAY), tCalendar.get(Calendar.MINUTE), tCalendar.get(Calendar.SECOND)
	      	  			, tCalendar.get(Calendar.MILLISECOND));
      		}
      	}

      	String code = RecordPointSharedData.getInstance().getLayerCache().getTargetName();
		
		// In return-position mode the point is found as in the sketch action; if it is still null,
		// the screen finishes without setting a result here.
		if (getGpsPoint) {
			if (currentPoint == null) {
				currentPoint = recordBase.getRecordPoint();
			}
			if (currentPoint == null) {
				currentPoint = SolutionManager.getInstance().fillRecordLocked(new GpsPosData(), "OnSaveRecord");
	        }
			if (currentPoint!=null) {
	            // With returnAltitudeAtApc and an antenna height of 1.800, offset is -1.800, so an
	            // H of 100.000 is returned as 101.800. Otherwise the antenna-change offset is
	            // used, as in the sketch action.
	            final double offset = returnAltitudeAtApc ? -AntennaConfig.getInstance().getAntennaHeight() : 
        	        	 AntennaConfig.getInstance().getAntennaHeight() - currentPoint.getLastAntennaHeight();

	            final Intent it = new Intent();
				it.putExtra(RecordPointActivityGPS.KEY_STR_POINT_NAME, ptname);
				it.putExtra(RecordPointActivityGPS.KEY_DBL_POINT_NORTHING, currentPoint.getPosition().getX());
				it.putExtra(RecordPointActivityGPS.KEY_DBL_POINT_EASTING, currentPoint.getPosition().getY());
	            it.putExtra(RecordPointActivityGPS.KEY_DBL_POINT_ORTHO_ELEVATION, currentPoint.getPosition().getH()-offset);
				// With wgs84Coord set, the phase center of the antenna base is taken from the
				// ellipsoidal height instead of offset; latitude and longitude are the same in
				// both branches.
				if (wgs84Coord){
	                it.putExtra(RecordPointActivityGPS.KEY_DBL_POINT_LATITUDE, currentPoint.getLatitude());
	                it.putExtra(RecordPointActivityGPS.KEY_DBL_POINT_LONGITUDE, currentPoint.getLongitude());
	                it.putExtra(RecordPointActivityGPS.KEY_DBL_POINT_HELLIPSOIDALHEIGHT, currentPoint.getHeight() 
	                		- GpsConfigManager.getInstance().getAntennaBase().getPhaseCenterWithNullAntenna(true));
				} else {
	                it.putExtra(RecordPointActivityGPS.KEY_DBL_POINT_LATITUDE, currentPoint.getLatitude());
	                it.putExtra(RecordPointActivityGPS.KEY_DBL_POINT_LONGITUDE, currentPoint.getLongitude());
	                it.putExtra(RecordPointActivityGPS.KEY_DBL_POINT_HELLIPSOIDALHEIGHT, 
	                		currentPoint.getHeight()-offset);
				}
				setResult(RESULT_OK, it);
			}
		} else {
			// Attribute entry needs a pro license and a GIS project. It falls back to a plain save
			// when the layer is null or not mixed-geometry and the geometry type is known (not -1)
			// and is not 1.
			boolean str = License.isProLicense()? ProjectManager.getInstance().isGisProject(): false;
			
			if (str) {
				LayerTable.LayerInfo layer = MainController.getInstance().getCurrentLayer();
				int geometryType;
				if ((layer == null || !layer.mixedGeometry)
						&& (geometryType = MainController.getInstance().getGeometryType()) != -1
						&& geometryType != 1) {
					str = false;
				}
			}
			
			if(!str) {
				recordBase.saveRecord();
				setResult(RESULT_OK);
			} else {
				// The saved index identifies the new feature on the attribute screen.
				long index = (int)recordBase.saveRecord();
				currentPoint = recordBase.getRecordPoint();
        		if (currentPoint != null && index>=0) {
					int resourceType = 1;

        			ShapeType shapeType = ShapeType.Point;
        			long featIndex = index;
        			Point3D geom = currentPoint.getPosition().toCoord3();
        			double latitude = currentPoint.getLatitude();
        			double longitude = currentPoint.getLongitude();
        			double hEllips = currentPoint.getHeight();
 					int[] outTypeIndex = new int[1];
   					// Result 3 opens attribute entry, and the screen finishes later in
   					// onActivityResult. Any other result shows a repository error, type 1 for
   					// result 1 and type 2 otherwise, and the screen stays open.
   					int resCode = EnterGISAttributesActivity.resolveRepository(this, 
   							shapeType, outTypeIndex);
        			
					if (resCode == 3) {
						final Intent it = new Intent();
						it.setClass(this, EnterGISAttributesActivity.class);
						EnterGISAttributesActivity.AttributesOptions optRec = new EnterGISAttributesActivity.AttributesOptions();
						optRec.entityType = shapeType;
						optRec.repoIndex = outTypeIndex[0];
						optRec.entityId = featIndex;
						optRec.entityName = ptname;
						optRec.repoName = code;
						optRec.locationY = geom.xCoord;
						optRec.locationX = geom.yCoord;
						optRec.locationZ = geom.zCoord;
						optRec.pointX = latitude;
						optRec.pointY = longitude;
						optRec.pointZ = hEllips;
						GlobalObjRefsMgr gor = GlobalObjRefsMgr.requireInstance();
						// The options reach the attribute screen through the global object
						// registry under a fixed key, not as intent extras.
						gor.put("GISAttributesOptionRec", optRec);
						startActivityForResult(it, 1);
						resourceType = 3;
					} else if (resCode != 1) {
						resourceType = 2;
					}
					
					if (resourceType != 3) {
						EnterGISAttributesActivity.showRepoError(this, resourceType);
					}
					return;
        		} else if (index!=-9999) {
					return;
				}
				setResult(RESULT_OK);
			}
		}
    	// super.finish closes without the stop logic in the overridden finish.
    	super.finish();
	}
	
	/**
	 * Both buttons lead to saveAndFinish; OK first opens the report screen with the file path.
	 */
	private void showReportPrompt(final String filepath) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(com.bratania.cube.v5.R.string.dialog_prompt);
		builder.setMessage(getString(com.bratania.cube.v5.R.string.dialog_message_control_point_report_left)
				+ " '" + filepath + "'," 
				+ getString(com.bratania.cube.v5.R.string.dialog_message_control_point_report_right));
		builder.setPositiveButton(com.bratania.cube.v5.R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("filepath", filepath);
				intent.setClass(RecordPointActivityGPS.this, ControlPointReportActivityGPS.class);
				startActivity(intent);

				dialog.dismiss();
				saveAndFinish();
			}
		});
    	
    	builder.setNegativeButton(com.bratania.cube.v5.R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				saveAndFinish();
			}
		});
    	
		builder.create().show();
	}

	/**
	 * Each edit of the code field makes the text the layer cache's target, passing true as the
	 * flag, and any exception from that call is discarded.
	 */
	final private TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			try{
				String code = s.toString();
				RecordPointSharedData.getInstance().getLayerCache().setTarget(code, true);
			}catch(Exception e){}
		}
	};

	/**
	 * Used around filling the field in code, so that the change does not reach the layer cache.
	 */
	static void detachCodeWatcher(RecordPointActivityGPS ctx) {
		EditText editText = ((EditText)ctx.findViewById(com.bratania.cube.v5.R.id.ed_code));
		if (editText != null) {
			editText.removeTextChangedListener(ctx.codeWatcher);
		}
	}

	static void attachCodeWatcher(RecordPointActivityGPS ctx) {
		EditText editText = ((EditText)ctx.findViewById(com.bratania.cube.v5.R.id.ed_code));
		if (editText != null) {
			// Removing before adding means repeated calls leave only one registration of the
			// watcher.
			editText.removeTextChangedListener(ctx.codeWatcher);
			editText.addTextChangedListener(ctx.codeWatcher);
		}
	}

}
