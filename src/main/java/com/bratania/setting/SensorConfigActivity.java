/*
 * Edits the tilt sensor settings. onCreate reads SystemConfig, the receiver's reported sensor type
 * and output format, the license checks and ServiceSettings, then decides which radios, check
 * boxes and compass rows are enabled, shown and filled. OnBtnOkClicked writes the choices back
 * into SystemConfig. When License.isExpired() is true it also writes them into ServiceSettings,
 * AzimuthTracker and GeyawSentenceHandler. It then queues a sensor command through
 * CommandSendManager and closes with RESULT_OK.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import angle.AngleConverter;
import app.gnss.cube.AzimuthTracker;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.cubesp.CustomizationManager;
import app.command.Command;
import app.command.CommandRequest;
import app.gnss2.AlgorithmSettings;
import app.gnss2.LevelSensorType;
import app.activity.License;
import nmea.handlers2.GeyawSentenceHandler;
import util.NumberParser;
import gnss.receiver.CommandSendManager;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import app.survey2.ServiceSettings;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class SensorConfigActivity extends GeoBaseActivity {
	/**
	 * Static, so other code can ask whether this screen is open. It is true from onCreate until
	 * finish or onDestroy, whichever runs first, and both reset it.
	 */
	public static boolean active = false;
	
	@BindView(value = R.id.rb_sensoroff)																	RadioButton rbSensorOff;
	@BindView(value = R.id.rb_ebubbleon)																	RadioButton rbEBubbleOn;
	@BindView(value = R.id.rb_tilton)																		RadioButton rbTiltOn;
	@BindView(value = R.id.cb_showtiltangleonscreen)														CheckBox cb_ShowTiltAngleOnScreen;
	@BindView(value = R.id.tps_edit_maxverttiltangle)														EditText_new edMaxVertTiltAngle;
	@BindView(value = R.id.cb_autocollectbyebubblepos)														CheckBox cb_AutoCollectByEBubblePos;
	@BindView(value = R.id.cb_showsensorcalibanims)															CheckBox cb_ShowSensorCalibrationAnimations;
	@BindView(value = R.id.ll_compasssrc)																	LinearLayout ll_CompassSrc;
	@BindView(value = R.id.spn_compasssrc)																	GeoDropDownSpinner spn_CompassSrc;
	@BindView(value = R.id.ll_yawadjustmentangle)															LinearLayout ll_YawAdjustmentAngle;
	@BindView(value = R.id.edit_yawadjustdeg)																EditText_new edYawAdjustAngleDeg;
	@BindView(value = R.id.edit_maxspikeimu)																EditText_new edMaxSpikeIMU;

	/**
	 * SystemConfig and, when License.isExpired() is true, the service settings are saved before
	 * any command is built, so the stored config is already written when sending starts.
	 */
	@OnClick(value = R.id.button_ok)																		void OnBtnOkClicked() {
		// Salva configurazione
		SystemConfig config = SystemConfig.getInstance();
		// Sensor mode codes are 1 for the off radio, 2 for e-bubble and 3 for tilt. 1 is written
		// first and is overwritten only when off is not checked, so with no radio checked the tilt
		// code 3 is stored.
		config.setSensorMode(1);
		if(!rbSensorOff.isChecked()) {
			if(rbEBubbleOn.isChecked())
				config.setSensorMode(2);
			else
				config.setSensorMode(3);
		}
		config.setShowTiltAngleOnScreen(cb_ShowTiltAngleOnScreen.isChecked());
		// 0.3 is the default handed to NumberParser for text it cannot use.
		config.setEBubbleMaxVerticalityAngle(NumberParser.parseDouble(edMaxVertTiltAngle.getText().toString(), 0.3));
		// Below version 5 the auto-collect flag is always stored as false, which matches onCreate
		// hiding that check box there.
		boolean isv5 = License.isVersionAtLeast(5);
		if (isv5)
			config.setStartCollectWhenPoleIsVertical(cb_AutoCollectByEBubblePos.isChecked());
		else
			config.setStartCollectWhenPoleIsVertical(false);
		config.setShowSensorCalibrationAnimations(cb_ShowSensorCalibrationAnimations.isChecked());
		// This is the same condition under which onCreate shows the compass source and yaw rows,
		// so these fields are only read when onCreate filled them.
		if (License.isExpired()) {
			ServiceSettings settings = ServiceSettings.getInstance();
			// Stores the item code, not its label, for example csd_gps.
			settings.putString("compasssrcdev", spn_CompassSrc.getSelectedCode());

			// 0 is the parser default, so empty or unusable text stores a zero yaw correction.
			double yawDeg = NumberParser.parseDouble(edYawAdjustAngleDeg.getText().toString(), 0.);
			settings.putDouble("yawtonorthazmcorrdeg", yawDeg);
			double maxSpike = NumberParser.parseDouble(edMaxSpikeIMU.getText().toString(), 0.);
			settings.putDouble("maxspikeanglefromimu", maxSpike);
			// 0 (the shown value when nothing is stored) leaves the jump unlimited.
			AzimuthTracker.maxAngleJump = maxSpike > 0 ? maxSpike : Double.MAX_VALUE;
			settings.save();
			// Runs after settings.save() and hands the same yaw value in degrees to
			// GeyawSentenceHandler.
			GeyawSentenceHandler.setYawOffset(yawDeg);
		}
		config.save(true);
		ArrayList<Command> commands = new ArrayList<Command>();
		// Invia comandi al sensore
		if(ReceiverBase.ensureInstance().deviceInfo.sensorType != LevelSensorType.None) {
			// Mode 5 is kept unless the license is not expired and the off radio is checked, in
			// which case it becomes 0.
			int sensoroperativemode = 5;
			if (License.isExpired()) {
				// every customization keeps the default mode
				switch (CustomizationManager.getInstance().getCode()) {
				case "STD-BYPTS":
				case "STD-BYPTS-NOAB":
				case "STD-ROOFTROLLEY":
				case "STD-BYROWS":
				case "STD-POSINCAZMCHK":
				default:
					break;
				}
			}
			else if (rbSensorOff.isChecked())
				sensoroperativemode = 0;
			// Uses getInstance rather than ensureInstance, so the output format is reloaded only
			// when a receiver instance already exists.
			if(ReceiverBase.getInstance() != null)
			{
				DeviceManager.getInstance().loadOutputFormat();
				AlgorithmSettings algoSetts = GpsConfigManager.getInstance().getConfig().algorithm;
			}
			CommandRequest comadminsensorswitch = new CommandRequest();
			// Worked case: off checked with the license not expired gives SET,SENSOR.FREQUENCY,0
			// and the expected reply @GNSS,SET,SENSOR.FREQUENCY,0,OK. The English locale keeps the
			// digits ASCII.
			comadminsensorswitch.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,SENSOR.FREQUENCY,%d", sensoroperativemode);
			comadminsensorswitch.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", comadminsensorswitch.commandText);
			commands.add(comadminsensorswitch);
			// Passes this same list object to DeviceManager before the size check below reads it.
			DeviceManager.getInstance().addExtraCommands(commands);
		}
		if(commands.size() > 0) {
			CommandSendManager.getInstance().setCommandList(commands);
			CommandSendManager.getInstance().startSending();
		}
		// RESULT_OK tells the caller the settings were saved, and the finish override also clears
		// active.
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * Cancel and Back behave alike: nothing is written and the caller gets RESULT_CANCELED.
	 */
	@OnClick(value = R.id.button_cancel)																	void OnBtnCancelClicked() {
		setResult(RESULT_CANCELED);
		finish();
	}
	@OnClick(value = {R.id.button_Back })																	void OnBtnBackClicked() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void finish() {
		active = false;
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		// The layout must be set before binding, since ButterKnife.bind looks the views up in the
		// decor view.
		setContentView(R.layout.configure_sensor);
		
		// Binding
		ButterKnife.bind(this, getWindow().getDecorView());
		SystemConfig config = SystemConfig.getInstance();
		int outputFmt = DeviceManager.getInstance().getOutputFormat();
		// Radios are enabled only when the output format is 1. Then an Incline sensor enables all
		// three, E_Bubble enables off and e-bubble, and None enables none; any other sensor type
		// leaves them as the layout sets them. Any other format disables all three.
		if(outputFmt == 1) {
			if(ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.Incline) {
				rbSensorOff.setEnabled(true);
				rbEBubbleOn.setEnabled(true);
				rbTiltOn.setEnabled(true);
			}
			else if(ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.E_Bubble) {
				rbSensorOff.setEnabled(true);
				rbEBubbleOn.setEnabled(true);
				rbTiltOn.setEnabled(false);
			}
			else if(ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.None) {
				rbSensorOff.setEnabled(false);
				rbEBubbleOn.setEnabled(false);
				rbTiltOn.setEnabled(false);
			}
		}
		else {
			rbSensorOff.setEnabled(false);
			rbEBubbleOn.setEnabled(false);
			rbTiltOn.setEnabled(false);
		}
		// A stored 2 or 3 falls back to the off radio when its own radio was disabled above, so a
		// disabled choice is never shown checked. A value other than 1, 2 or 3 leaves no radio
		// checked.
		int sensorMode = config.getSensorMode();
		if(sensorMode == 1)
		{
			rbSensorOff.setChecked(true);
		}
		else if(sensorMode == 2) {
			if(rbEBubbleOn.isEnabled())
				rbEBubbleOn.setChecked(true);
			else
				rbSensorOff.setChecked(true);
		}
		else if(sensorMode == 3) {
			if(rbTiltOn.isEnabled())
				rbTiltOn.setChecked(true);
			else
				rbSensorOff.setChecked(true);
		}
		cb_ShowTiltAngleOnScreen.setChecked(config.isShowTiltAngleOnScreen());
		double maxverttiltangle = config.getEBubbleMaxVerticalityAngle();
		// The angle is shown in degrees with one decimal.
		String maxverttiltangle_txt = AngleConverter.formatAngle(maxverttiltangle, AngleConverter.AngleFormat.DEG, 1);
		edMaxVertTiltAngle.setText(maxverttiltangle_txt);
		if (License.isVersionAtLeast(5))
		{
			cb_AutoCollectByEBubblePos.setChecked(config.isStartCollectWhenPoleIsVertical());
		}
		else
		{
			cb_AutoCollectByEBubblePos.setChecked(false);
			cb_AutoCollectByEBubblePos.setVisibility(View.GONE);
		}
		cb_ShowSensorCalibrationAnimations.setChecked(config.isShowSensorCalibrationAnimations());
		cb_ShowSensorCalibrationAnimations.setVisibility(View.VISIBLE);
		// The compass source and yaw rows are shown, and the three fields filled, only when
		// License.isExpired() is true. OnBtnOkClicked uses the same test before reading them.
		if (!License.isExpired())
		{
			ll_CompassSrc.setVisibility(View.GONE);
			ll_YawAdjustmentAngle.setVisibility(View.GONE);
		}
		else
		{
			ServiceSettings settings = ServiceSettings.getInstance();
			ll_CompassSrc.setVisibility(View.VISIBLE);
			// Defaults to csd_tablet when no code is stored.
			String compassSource = settings.getString("compasssrcdev", "csd_tablet");
			// Each item pairs a label with the code that OnBtnOkClicked stores. All six are added
			// before selectByCode, so the stored code can be found among them.
			spn_CompassSrc.addItemWithCode(getString(R.string.compasssrc_tablet), "csd_tablet");
			spn_CompassSrc.addItemWithCode(getString(R.string.compasssrc_gps), "csd_gps");
			spn_CompassSrc.addItemWithCode(getString(R.string.compasssrc_gps_dualheadonly), "csd_gps_ralvelix");
			spn_CompassSrc.addItemWithCode(getString(R.string.compasssrc_gps_sensoryaw), "csd_gps_sensoryaw");
			spn_CompassSrc.addItemWithCode(getString(R.string.compasssrc_gps_nmearmc), "csd_gps_nmearmc");
			spn_CompassSrc.addItemWithCode(getString(R.string.compasssrc_imu), "csd_imu");
			spn_CompassSrc.selectByCode(compassSource);
			ll_YawAdjustmentAngle.setVisibility(View.VISIBLE);
			double yawAdjustment = settings.getDouble("yawtonorthazmcorrdeg", 0);
			String yawtext = AngleConverter.formatAngle(yawAdjustment, AngleConverter.AngleFormat.DEG, 1);
			edYawAdjustAngleDeg.setText(yawtext);
			// A stored 0, which is also the default here, is the value OnBtnOkClicked turns into
			// an unlimited AzimuthTracker jump.
			edMaxSpikeIMU.setText(AngleConverter.formatAngle(settings.getDouble("maxspikeanglefromimu", 0), AngleConverter.AngleFormat.DEG, 1));
		}
	}

	@Override
	protected void onDestroy() {
		// Also lowers active, since the activity can be destroyed without passing through finish.
		active = false;
		super.onDestroy();
	}
}
