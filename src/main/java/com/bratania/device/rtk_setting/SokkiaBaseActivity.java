/*
 * Edits the receiver's base-station settings: the observation code, the differential protocol, the
 * base position in DMS, the ellipsoidal height, the antenna height and the constellation toggles.
 * onCreate takes the Settings2 object from GpsConfigManager and fills the form from it. The OK
 * button writes the form back into that same object, builds a command list through DeviceHandler,
 * stores the config and opens the command-send screen. The base position fields can be filled from
 * a GPS fix or a point library (request code 2), or from the angle input screen (codes 3 and 4);
 * onActivityResult receives these results. onClick needs onCreate to have run, because settings,
 * sessionConfig and the spinners are only assigned there.
 */
package com.bratania.device.rtk_setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityAngleInputOrConverter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;

import java.util.ArrayList;

import unnamed.AntennaCodes;
import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import app.activity.AppHelper;
import app.activity.License;
import app.command.Command;
import app.gnss2.AntennaHeight;
import app.gnss2.CorrectionProtocol2;
import app.gnss2.DataSourceType;
import app.gnss2.Settings2;
import app.ntrip.NtripClient;
import app.project.MainController;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import app.refs.GlobalObjRefsMgr;
import gnss.solution.SolutionManager;

public class SokkiaBaseActivity extends GeoBaseActivity implements OnItemSelectedListener
{
	/**
	 * Stays null until onCreate assigns the object returned by GpsConfigManager.getConfig(); the
	 * OK button edits it and hands it back through setConfig.
	 */
	protected Settings2	settings		= null; // 基准站设置相关
	/**
	 * onCreate replaces this with getAntennaBase(). The spinner handler then changes its measure
	 * type, and the OK button stores it through setAntennaBase.
	 */
	AntennaHeight sessionConfig = new AntennaHeight();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no Intent returns here even when the result code is RESULT_OK.
		if (data == null)
		{
			return;
		}
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				// Code 2 is used by both the GPS button and the point library button, so both must
				// return the same three extras. A missing extra reads as 0. Angles are shown in
				// DMS with 6 digits and the height with 3 decimals.
				case 2:
				{
					double longitude = data.getDoubleExtra("dbl_point_lon", 0);
					double latitude = data.getDoubleExtra("dbl_point_lat", 0);
					double ellipheight = data.getDoubleExtra("dbl_point_hell", 0);
					AngleFormat format = AngleConverter.AngleFormat.DMS;
					String longName = AngleConverter.formatAngle(longitude, format,6);
					String latName = AngleConverter.formatAngle(latitude,  format,6);
					String hName = UnitUtils.formatLengthDigits(ellipheight,3);
					// Longitude goes into editText3 and latitude into editText2. The OK button
					// reads the fields back in this same pairing.
					setTextOrButtonText(R.id.editText3,longName);
					setTextOrButtonText(R.id.editText2,latName);
					setTextOrButtonText(R.id.editText4,hName);
				}
					break;
				// Code 3 comes from the latitude button, which sends the parsed latitude as
				// AngleValue and gets the edited angle back here.
				case 3:
				{
					double v = data.getDoubleExtra("AngleValue", 0.0);
					setTextOrButtonText(R.id.editText2,AngleConverter.formatAngle(v, AngleFormat.DMS,6));
				}
					break;
				// Code 4 is the longitude counterpart of code 3, written into editText3.
				case 4:
				{
					double v = data.getDoubleExtra("AngleValue", 0.0);
					setTextOrButtonText(R.id.editText3,AngleConverter.formatAngle(v, AngleFormat.DMS,6));
				}
					break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_ok: // 确定
			{
				// The version is set on both the receiver config and settings. This screen writes
				// 2, while the rover screen writes 3.
				ReceiverBase.ensureInstance().config.version = 2;
				settings.version = 2;
				String MeaH = readText(R.id.edittext1);
				settings.obs.code = MeaH;
				CorrectionProtocol2 correctionSet = CorrectionProtocol2.NONE;
				// The spinner position maps to a protocol: 0 gives RTCM3, 1 gives RTCM32, and any
				// other position leaves NONE. onCreate maps the stored protocol back to a
				// position, so the two mappings and the diff_pattern_sokkia array order must
				// change together.
				int dataSelectedIndex = diffPatternSpinner.getSelectedItemPosition();
				if (dataSelectedIndex == 0)
				{
					correctionSet = CorrectionProtocol2.RTCM3;

				}
				else if (dataSelectedIndex == 1)
				{
					correctionSet = CorrectionProtocol2.RTCM32;
				}
				settings.time.protocol = correctionSet;
				// The base always uses LongDistanceBluetooth_7. The data link spinner is not read
				// here.
				settings.config.setMode(DataSourceType.LongDistanceBluetooth_7);
				//获取基准站坐标数值
				String longitudeS = readText( R.id.editText3);
				String latitudeS = readText( R.id.editText2);
				String ellipS = readText(R.id.editText4);
				// Text that fails to parse falls back to 0, so an unreadable latitude field stores
				// latitude 0.
				double longitude = AngleConverter.parseAngleOr(longitudeS, AngleFormat.DMS, 0);
				double latitude = AngleConverter.parseAngleOr(latitudeS, AngleFormat.DMS, 0);
				double ellipheight = UnitUtils.parseUnitInput(ellipS);
				settings.obs.settings.setLongitude(longitude);
				settings.obs.settings.setLatitude(latitude);
				settings.obs.settings.setAltitude(ellipheight);
				// Stores sessionConfig with any measure type picked in the spinner.
				GpsConfigManager.getInstance().setAntennaBase(sessionConfig);
				// 获取算法配置
				settings.algorithm.gps = isToggleChecked(R.id.mTogBtn_Gps); // GPS
				settings.algorithm.glonass = isToggleChecked(R.id.mTogBtn_Glnass); // GLONass
				settings.algorithm.beidou = isToggleChecked(R.id.mTogBtn_BeiDou); // BeiDou
				settings.algorithm.sbas = isToggleChecked(R.id.mTogBtn_SBAS); // SBAS
				settings.algorithm.galileo = isToggleChecked(R.id.mTogBtn_Galileo); // Galileo
				settings.algorithm.navic = isToggleChecked(R.id.mTogBtn_Navic); // Navic

				GpsDeviceType deviceModel = GpsConfig.getInstance().getDeviceModel();
				ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();
				// The command list is built from every part of settings. When it is null, no
				// commands are queued, but the config is still saved and the send screen still
				// opens.
				ArrayList<Command> list = DeviceHandler.getInstance().buildFullConfig(deviceModel, connectionType,settings.obs,settings.time,settings.ephemeris,settings.config,settings.algorithm);
				if (list != null)
				{
					// DeviceManager is stopped only when NTRIP is enabled and a list was built,
					// before the new list is queued.
					if (NtripClient.getInstance().isEnabled())
					{
						DeviceManager.getInstance().stop();
					}
					CommandSendManager.getInstance().setCommandList(list);
				}
				GpsConfigManager.getInstance().setConfig(settings);
				// The config is set first so that loadGpsConfig works on the values just edited.
				GpsConfigManager.getInstance().loadGpsConfig();
				SolutionManager.getInstance().resetLocked();
				// The send screen is started without a result, and finish() closes this screen, so
				// nothing returns here.
				GPSCommandSendActivity.launchAfterGeoidWait(this);
				finish(); // 结束退回
			}
				break;
			case R.id.button_Cannel: // 取消
				finish();
				break;
			case R.id.btn_tab1_from_gps: // GPS
			{
				// Taking the base position from GPS needs a valid solution. Without one, a toast
				// is shown and nothing is launched.
				if (SolutionManager.getInstance().isSolutionValidLocked())
				{
					PointRecordBase mActiveStrategy ;
					// License.isVersionBelow(5) chooses between the survey and the survey-aux work
					// mode. The same mode goes to both the record strategy and WorkModeManager.
					if (License.isVersionBelow(5))
					{
						mActiveStrategy = RecordStrategyRegistry.getInstance2().createStrategy(WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
						WorkModeManager.getInstance().setGpsMode(WorkMode.WORK_MODE_SURVEY);
					}
					else
					{
						mActiveStrategy = RecordStrategyRegistry.getInstance2().createStrategy(WorkMode.WORK_MODE_SURVEY_AUX, PointRecordMode.POINT_RECORD_MODE_LANDFORM_AUX);
						WorkModeManager.getInstance().setGpsMode(WorkMode.WORK_MODE_SURVEY_AUX);
					}
					// The strategy is reset before RecordPointActivityGPS starts. The WGS84Coord
					// extra asks for a result in the lon/lat/height extras that case 2 reads.
					mActiveStrategy.reset();
					Intent it = new Intent();

					it.putExtra("GetGpsPoint", true);
					it.putExtra("WGS84Coord", true);
					it.setClass(this, RecordPointActivityGPS.class);
					startActivityForResult(it, 2);
				}
				else
				{
					showToastResource(R.string.toast_communication_not_connected_checked,Gravity.CENTER, false);
				}
			}
				break;
			case R.id.btn_tab1_from_lib:// 从图库获取
			{
				// AppHelper.isModeAlt() chooses between the new and the old point list. Both ask
				// for ENZ plus LLH and return through request code 2.
				if (AppHelper.isModeAlt())
				{
					PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
					MainController mainCtrlObj = MainController.getInstance();
					GlobalObjRefsMgr objRefs = GlobalObjRefsMgr.requireInstance();
					// MainController is registered under a new id, which is passed as an extra. If
					// the launch throws, that id is logged with the error.
					String refId = objRefs.addWithUuid(mainCtrlObj);

					try
					{
						Intent it = new Intent(this, NewPointListActivity.class);
						it.putExtra("GlobalObjRefOfActivePrj", refId);
						it.putExtra("PointLibraryFlag", mode.getCode());
						it.putExtra("HideSelFromCAD", false);
						it.putExtra("ExtraParam", "");
						startActivityForResult(it, 2);
					}
					catch (Exception e)
					{
						ExceptionLogger.logError(e, refId);
					}
				}
				else
				{
					Intent it = new Intent(this, Old_PointLibraryActivity.class);
					it.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
					startActivityForResult(it, 2);
				}
			}
				break;

			case R.id.ImageView_latitude: // 纬度获取
			{
				String lat = readText(R.id.editText2);
				// Only an empty field is refused. Non-empty text that cannot be parsed is sent as
				// angle 0.
				if (lat.isEmpty())
				{
					showToastResource(R.string.toast_point_latitude_null, Gravity.CENTER, false);
				}
				else
				{
					Intent intent = new Intent(this, ActivityAngleInputOrConverter.class);
					double dlat = AngleConverter.parseAngleOr(readText(R.id.editText2), AngleConverter.AngleFormat.DMS,0);
					intent.putExtra("AngleValue", dlat);
					startActivityForResult(intent, 3);
				}
			}
				break;
			case R.id.ImageView_longitude: // 经度获取
			{
				String longitude = readText(R.id.editText3);
				if (longitude.isEmpty())
				{
					showToastResource(R.string.toast_point_longitude_null, Gravity.CENTER, false);
				}
				else
				{
					Intent intent = new Intent(this, ActivityAngleInputOrConverter.class);
					double dlon = AngleConverter.parseAngleOr(readText(R.id.editText3), AngleConverter.AngleFormat.DMS,0);
					intent.putExtra("AngleValue", dlon);
					startActivityForResult(intent, 4);
				}
			}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) // 创建Activity
	{
		super.onCreate(savedInstanceState);
		// The button listeners are attached only when the view exists. The height field and the
		// spinners below are used without a null check.
		setContentView(R.layout.activity_base_settings_sokkia);
		Button button1 = (Button) findViewById(R.id.button_ok);
		if (button1 != null)
		{
			button1.setOnClickListener(this);
		}
		Button button = (Button) findViewById(R.id.button_Cannel);
		if (button != null)
		{
			button.setOnClickListener(this);
		}
		ImageButton imageButton = (ImageButton) findViewById(R.id.btn_tab1_from_gps);
		if (imageButton != null)
		{
			imageButton.setOnClickListener(this);
		}
		ImageButton imageButton1 = (ImageButton) findViewById(R.id.btn_tab1_from_lib);
		if (imageButton1 != null)
		{
			imageButton1.setOnClickListener(this);
		}
		ImageButton imageButton2 = (ImageButton) findViewById(R.id.ImageView_latitude);
		if (imageButton2 != null)
		{
			imageButton2.setOnClickListener(this);
		}
		ImageButton imageButton3 = (ImageButton) findViewById(R.id.ImageView_longitude);
		if (imageButton3 != null)
		{
			imageButton3.setOnClickListener(this);
		}
		// This must run before the adapter is built, because the mode codes, names and selected
		// index all come from this object.
		sessionConfig = GpsConfigManager.getInstance().getAntennaBase();
		dataLinkSpinner = (Spinner) findViewById(R.id.spinner1);
		EditText_new editTextBaseHeight = (EditText_new) findViewById(R.id.editText_Measuringheight);
		editTextBaseHeight.addTextChangedListener(new SokkiaHeightWatcher2(this));
		 // modeCodes runs parallel to modeNames: spinner position i maps to modeCodes.get(i) in
		 // onItemSelected.
		 modeCodes = sessionConfig.getAllowedTypes();
		String[] modeNames = sessionConfig.getMeasureTypeNames();
		 int selIndex = sessionConfig.getSelectedIndex();
		Spinner spinner = (Spinner) findViewById(R.id.spinner_2);
		SokkiaArrayAdapter adapter = new SokkiaArrayAdapter(this,this, android.R.layout.simple_spinner_dropdown_item, modeNames);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		spinner.setSelection(selIndex); 
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,R.array.data_link_base_sokkia, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataLinkSpinner.setAdapter(adapter1);
		
		diffPatternSpinner = (Spinner) findViewById(R.id.spinner2);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.diff_pattern_sokkia, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		diffPatternSpinner.setAdapter(adapter2);
		
		// version is set to 2 on load as well as on OK.
		settings = GpsConfigManager.getInstance().getConfig();
		settings.version = 2;
		setTextOrButtonText(R.id.edittext1,settings.obs.code);
		int protocolOrdinal = settings.time.protocol.ordinal();
		// A stored ordinal of 1 selects position 0, ordinal 7 selects position 1, and any other
		// ordinal falls back to position 0.
		if (protocolOrdinal == 1)
		{
			diffPatternSpinner.setSelection(0);
		}
		else if (protocolOrdinal == 7)
		{
			diffPatternSpinner.setSelection(1);
		}
		else
		{
			diffPatternSpinner.setSelection(0);
		}
		// The data link spinner has no listener here and is always left at position 0, in step
		// with the fixed data source set on OK.
		dataLinkSpinner.setSelection(0);
		// Antenna height and phase center are shown with 3 decimals, the same as the spinner
		// handler uses.
		setTextOrButtonText(R.id.editText_Measuringheight,UnitUtils.formatLengthDigits(sessionConfig.getDefaultHeight() ,3));
		setTextOrButtonText(R.id.edittext7,UnitUtils.formatLengthDigits(sessionConfig.getPhaseCenter(),3));
		setTextOrButtonText(R.id.editText2,AngleConverter.formatAngle(settings.obs.settings.getLatitude(),AngleFormat.DMS, 6));
		setTextOrButtonText(R.id.editText3,	AngleConverter.formatAngle(settings.obs.settings.getLongitude(),AngleFormat.DMS,6));
		setTextOrButtonText(R.id.editText4,	UnitUtils.formatLengthDigits(settings.obs.settings.getAltitude() ,3));
		// 显示星座

		setToggleChecked(R.id.mTogBtn_Gps, settings.algorithm.gps);
		setToggleChecked(R.id.mTogBtn_Glnass, settings.algorithm.glonass);
		setToggleChecked(R.id.mTogBtn_BeiDou, settings.algorithm.beidou);
		setToggleChecked(R.id.mTogBtn_SBAS, settings.algorithm.sbas);
		setToggleChecked(R.id.mTogBtn_Galileo, settings.algorithm.galileo);
		setToggleChecked(R.id.mTogBtn_Navic, settings.algorithm.navic);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
	{
		// Only the measure-type spinner is handled. A new measure type changes the phase center,
		// so edittext7 is refreshed.
		if (adapterView.getId() == R.id.spinner_2)
		{
			int code = modeCodes.get(i);
			sessionConfig.setMeasureType(AntennaCodes.measureTypeAt(code)); 
			setTextOrButtonText(R.id.edittext7,UnitUtils.formatLengthDigits(sessionConfig.getPhaseCenter(),3));
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}

	/**
	 * Filled in onCreate. It is indexed by spinner position, so it must stay the same length as
	 * modeNames.
	 */
	private ArrayList<Integer> modeCodes;
	private Spinner dataLinkSpinner;
	/**
	 * Read by the OK handler to choose the differential protocol.
	 */
	private Spinner diffPatternSpinner;
}
