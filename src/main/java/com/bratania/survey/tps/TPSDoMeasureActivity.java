package com.bratania.survey.tps;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.custom.EditFieldGuard;
import com.bratania.cube.v5.R;
import com.bratania.cubecore.ts.r20.TsCommand;
import com.bratania.survey.TSControlPanelActivity;

import instrument.r80.BrataniaCommand;
import instrument.r80.BrataniaCommands;
import device.GpsConnectionState;
import measure.MeasureFormat;
import app.files.GeoMath;
import gnss.data.AttitudeData;
import app.instrument.MeasureMode;
import app.instrument.TotalStationDriver;
import app.survey.measure.TpsMeasure;
import app.survey.measure.TpsMeasureRunner;
import app.model.CacheFlushEvent;
import util.NumberParser;
import prism.PrismMeasure;
import prism.PrismRunner;
import device.protocol2.RecordingDevice;
import device.queue.CommandCode;
import device.queue.CommandQueue;
import app.refs.GlobalObjRefsMgr;
import app.store.BluetoothController;
import app.store.ConnectionType;
import app.store.DataStore;
import app.store.StationMath;
import app.store.StationSettings;
import app.lockon.task.CommandExecutor;
import app.lockon.task.MeasureCommands;
import text.StringFormat;
import command.Command;
import tracking.LockOnMeasure;
import tracking.LockOnRunner;
import worker.TaskConfig;
import worker.Worker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Do Measure
 */
public class TPSDoMeasureActivity extends GeoEventBaseActivity {

	//Constant for starting activities
	private static final int ID_RUN_TPS_ENTERHA_ACTIVITY = 1;

	//Enumerated type for measure labels
	private final static int LABEL_ANGLE = 0;
	private final static int LABEL_SLOPE = 1;
	private static int msLabelMode = LABEL_ANGLE;

	//Other displayed field strings
	private String noValueText;

	//Widgets
	@BindView(R.id.tpsdomeas_tvtitle)
	TextView tvTitle;
	@BindView(R.id.tpsdomeas_llinstructionspanel)
	LinearLayout llInstructionsPanel;
	@BindView(R.id.tpsdomeas_tvinstructionstext)
	TextView tvInstructionsText;
	@BindView(R.id.tpsdomeas_btnzerosetha)
	Button btnHAZeroSet;
	@BindView(R.id.tpsdomeas_btnsetha)
	Button btnSetHA;
	@BindView(R.id.tpsdomeas_btndomshorizontalangle)
	Button btnDoMsHA;
	@BindView(R.id.tpsdomeas_btndomsfull)
	Button btnDoMsFull;
	@BindView(R.id.tpsdomeas_cbentervaluesmanually)
	CheckBox cbEnterValuesManually;
	@BindView(R.id.tpsdomeas_llmsdatapanel)
	LinearLayout llMSDataPanel;
	@BindView(R.id.tpsdomeas_tvhalabel)
	TextView tvLabelHA;
	@BindView(R.id.tpsdomeas_edhetahavalue)
	EditText_new editHAValue;
	@BindView(R.id.tpsdomeas_tvhetahavalue)
	TextView tvHAValue;
	@BindView(R.id.tpsdomeas_tvvalabel)
	TextView tvLabelVA;
	@BindView(R.id.tpsdomeas_edhetavavalue)
	EditText_new editVAValue;
	@BindView(R.id.tpsdomeas_tvhetavavalue)
	TextView tvVAValue;
	@BindView(R.id.tpsdomeas_tvvaslopepercent)
	TextView tvLabelVAPercent;
	@BindView(R.id.tpsdomeas_tvsdlabel)
	TextView tvLabelSD;
	@BindView(R.id.tpsdomeas_edhetasdvalue)
	EditText_new editSDValue;
	@BindView(R.id.tpsdomeas_tvhetasdvalue)
	TextView tvSDValue;
	@BindView(R.id.tpsdomeas_tvhdlabel)
	TextView tvLabelHD;
	@BindView(R.id.tpsdomeas_edhetahdvalue)
	EditText_new editHDValue;
	@BindView(R.id.tpsdomeas_tvhetahdvalue)
	TextView tvHDValue;

	//Validators
	private EditFieldGuard haValidator;
	private EditFieldGuard vaValidator;
	private EditFieldGuard sdValidator;
	private EditFieldGuard hdValidator;

	/**
	 * Stores the input parameters passed to the activity and the output
	 * measured values.
	 */
	private MeasureParams params;

	/**
	 * Updates display based on the current values in 'params' being supplied
	 * to the activity.
	 */
	private void updateMeasureDisplay() {  
	
		Resources res = getResources();
	
		boolean isManualInput = cbEnterValuesManually.isChecked();
		
		double ha, va, sd, hz, hd;
	
		//Fields for display
		String valString;
		String haString = "";
		String haText = res.getString(R.string.tslabelha);
		String vaString = "";
		String vaText = res.getString(R.string.tslabelva);
		String sdString = "";
		String sdText = res.getString(R.string.tslabelsd);
		String hdString = "";
		String hdText = res.getString(R.string.tslabelhd);

		DataStore runtimeParams = params.result;
		if (runtimeParams == null) {
			runtimeParams = StationSettings.getInstance();
		}

		// GUESS: the keys stood empty in the first commit; these are the StationSettings keys the drivers store.
		ha = runtimeParams.getDouble("dbl.ha", Double.NaN);
		va = runtimeParams.getDouble("dbl.va", Double.NaN);
		sd = runtimeParams.getDouble("dbl.sd.org", Double.NaN);
		hz = runtimeParams.getDouble("", Double.NaN);
		hd = runtimeParams.getDouble("dbl.hd.org", Double.NaN);
	
		//Format label text based on mode
		switch (msLabelMode) {
		case LABEL_ANGLE:
			haString = MeasureFormat.formatAngle(ha, "**invalid**");
			vaString = MeasureFormat.formatAngle(va, "**invalid**");
			sdString = MeasureFormat.formatDistance(sd, "**invalid**");
			hdString = MeasureFormat.formatDistance(hd, "**invalid**");
			break;
		
		case LABEL_SLOPE:
			double parseV = MeasureFormat.toSlope(va);
		
			haString = MeasureFormat.formatAngle(ha, "**invalid**");
			vaString = MeasureFormat.formatSlope(parseV, "**invalid**", false);
			sdString = MeasureFormat.formatDistance(sd, "**invalid**");
			hdString = MeasureFormat.formatDistance(hd, "**invalid**");
			break;
		
		default:
			break;
		}

		//Update the HA panel

		//Updates label text
		tvLabelHA.setText(haText);
	
		//Screen fields: update edit field whether enabled or not
		valString = haString.replace("**invalid**", "");
		editHAValue.setText(valString);
	
		//Screen fields: update screen view. If there's no data show "no value"
		valString = haString.replace("**invalid**", noValueText);
		tvHAValue.setText(valString);
	
		//Update the VA panel
	
		//Updates label text
		tvLabelVA.setText(vaText);
	
		//Screen fields: update edit field whether enabled or not
		valString = vaString.replace("**invalid**", "");
		editVAValue.setText(valString);
	
		//Screen fields: update screen view. If there's no data show "no value"
		valString = vaString.replace("**invalid**", noValueText);
		tvVAValue.setText(valString);
	
		//Percent sign label is only shown in slope mode
		tvLabelVAPercent.setVisibility(msLabelMode == LABEL_SLOPE ? View.VISIBLE : View.INVISIBLE);
	
		//Update the SD panel
	
		//Updates label text
		tvLabelSD.setText(sdText);
	
		//Screen fields: update edit field whether enabled or not
		valString = sdString.replace("**invalid**", "");
		editSDValue.setText(valString);
	
		//Screen fields: update screen view. If there's no data show "no value"
		valString = sdString.replace("**invalid**", noValueText);
		tvSDValue.setText(valString);
	
		//Update the HD panel
	
		//Updates label text
		tvLabelHD.setText(hdText);
	
		//Screen fields: update edit field whether enabled or not
		valString = hdString.replace("**invalid**", "");
		editHDValue.setText(valString);
	
		//Screen fields: update screen view. If there's no data show "no value"
		valString = hdString.replace("**invalid**", noValueText);
		tvHDValue.setText(valString);
	
		//The fields have been filled by the program, not by the user:
		//resets the validators so they do not report a change
		haValidator.setChanged(false);
		vaValidator.setChanged(false);
		sdValidator.setChanged(false);
		hdValidator.setChanged(false);
	}

	/**
	 * Callback class for executing set orientation code
	 */
	private interface ResultCallback {
		void onComplete(boolean success);
	}

	/** 
	 * Checks if connection is available, then sets a new Hz reference angle
	 */
	private void executeSetOrientation(final double ori, int titleId, final ResultCallback callback, final boolean quiet) {

		//Device must be available
		final BluetoothController connectedDevice = getConnectedDevice();
		if (connectedDevice == null) {
			return;
		}

		//Clears everything
		StationSettings.getInstance().reset();
		params.result = null;

		//Clear the protocol cache
		BluetoothController.getInstance().flushRecords();

		//Runs the command for the connected device model
		RecordingDevice recordingDevice = BluetoothController.getInstance().getDevice();
		if (recordingDevice != null) {

			//Argument string used for the command
			String defaultArg = "";

			switch (recordingDevice.getModel().ordinal()) {

				case 3:
				case 5: {

					//Normalize angle to 0..2*PI range
					double angle = ori % (Math.PI * 2);
					if (angle < 0) {
						angle += Math.PI * 2;
					}

					String argString;
					double diff = Math.abs(angle);
					if (diff < 0.00000001) {
						argString = "";
					} else {
						diff = Math.abs(angle - Math.PI * 2);
						if (diff < 0.00000001) {
							argString = "";
						} else {
							argString = defaultArg;
						}
					}

					//Sends command
					final TaskConfig task = CommandQueue.createRequest(CommandCode.TMC_SetOrientation, argString, true, 1, 2000);
					StringFormat.format(this.getString(R.string.tsexecutingthis), this.getString(titleId));

					//And executes
					PrismRunner.execute(this, task, new Worker() {
						@Override
						public void run() {

							//Worker can be paused or closed from the runner
							if (paused || stopped) {
								CommandQueue.remove(task);
								CommandQueue.enqueue(CommandQueue.createStopRequest(), true);
								if (paused) {
									showToastResource(R.string.tsprompt_commandcancelled, 0, false);
								} else {
									showToastResource(R.string.tsprompt_commandfailed, 0, false);
								}
								if (callback != null) {
									callback.onComplete(false);
								}
								return;
							}

							//Checks if we have successfully finished
							if (name.equals("*end*")) {

								//Shows msg
								if (!quiet) {
									showToastResource(R.string.tsprompt_commandcompleted, 0, true);
								}

								//Done!
								if (callback != null) {
									callback.onComplete(true);
								}
							}
						}
					}, true);
					break;
				}

				case 6: {

					//Normalize angle to 0..2*PI range
					double angle = ori % (Math.PI * 2);
					if (angle < 0) {
						angle += Math.PI * 2;
					}

					String argString;
					double diff = Math.abs(angle);
					if (diff < 0.00000001) {
						argString = "";
					} else {
						diff = Math.abs(angle - Math.PI * 2);
						if (diff < 0.00000001) {
							argString = "";
						} else {
							argString = defaultArg;
						}
					}

					//Sends command
					final TaskConfig task = device.command.CommandQueue.createRequest(Command.TMC_SetOrientation, argString, true, 1, 2000);
					StringFormat.format(this.getString(R.string.tsexecutingthis), this.getString(titleId));

					//And executes
					TpsMeasureRunner.execute(this, task, new Worker() {

						@Override
						public void run() {

							//Worker can be paused or closed from the runner
							if (paused || stopped) {
								device.command.CommandQueue.dequeue(task);
								if (paused) {
									showToastResource(R.string.tsprompt_commandcancelled, 0, false);
								} else {
									showToastResource(R.string.tsprompt_commandfailed, 0, false);
								}
								if (callback != null) {
									callback.onComplete(false);
								}
								return;
							}

							//Checks if we have successfully finished
							if (name.equals("*end*")) {

								//Shows msg
								if (!quiet) {
									showToastResource(R.string.tsprompt_commandcompleted, 0, true);
								}

								//Done!
								if (callback != null) {
									callback.onComplete(true);
								}
							}
						}
					}, true);
					break;
				}

				case 7: {
					String executingText = this.getString(R.string.tsexecutingthis);

					//Normalize angle to 0..2*PI range
					double angle = ori % (Math.PI * 2);
					if (angle < 0) {
						angle += Math.PI * 2;
					}

					//Builds the task
					TaskConfig task = BrataniaCommands.buildRequestWithArgs(BrataniaCommand.TMC_SetOrientation, new String[] { String.valueOf(angle) }, 3, 3000, null);
					task.title = "domeas";
					task.description = StringFormat.format(executingText, this.getString(titleId));
					final List<TaskConfig> segments = new ArrayList<>();
					segments.add(task);

					//And executes
					CommandExecutor.execute(this, segments, new Worker() {
						@Override
						public void run() {

							//Worker can be paused or closed from the runner
							if (paused || stopped) {
								BrataniaCommands.removeAllPending(segments);
								if (paused) {
									showToastResource(R.string.tsprompt_commandcancelled, 0, false);
								} else {
									showToastResource(R.string.tsprompt_commandfailed, 0, false);
								}
								if (callback != null) {
									callback.onComplete(false);
								}
								return;
							}

							//Checks if we have successfully finished
							if (name.equals("*end*")) {

								//Shows msg
								if (!quiet) {
									showToastResource(R.string.tsprompt_commandcompleted, 0, true);
								}

								//Done!
								if (callback != null) {
									callback.onComplete(true);
								}
							}
						}
					}, true, false);
					break;
				}

				case 4: {

					//Normalize angle to 0..2*PI range
					double angle = ori % (Math.PI * 2);
					if (angle < 0) {
						angle += Math.PI * 2;
					}

					//Sends command
					final TaskConfig task = link.CommandQueue.buildRequest(TsCommand.TMC_SetOrientation, new String[] { String.valueOf(angle) }, 1, 2000);
					StringFormat.format(this.getString(R.string.tsexecutingthis), this.getString(titleId));

					//And executes
					LockOnRunner.execute(this, task, new Worker() {
						@Override
						public void run() {

							//Worker can be paused or closed from the runner
							if (paused || stopped) {
								link.CommandQueue.remove(task);
								link.CommandQueue.enqueue(link.CommandQueue.createStopRequest(), true);
								if (paused) {
									showToastResource(R.string.tsprompt_commandcancelled, 0, false);
								} else {
									showToastResource(R.string.tsprompt_commandfailed, 0, false);
								}
								if (callback != null) {
									callback.onComplete(false);
								}
								return;
							}

							//Checks if we have successfully finished
							if (name.equals("*end*")) {

								//Shows msg
								if (!quiet) {
									showToastResource(R.string.tsprompt_commandcompleted, 0, true);
								}

								//Done!
								if (callback != null) {
									callback.onComplete(true);
								}
							}
						}
					}, true);
					break;
				}

				default:
					break;
			}
		}
	}

	private void updateButtonStates()
	{
		final boolean isManualInput = cbEnterValuesManually.isChecked();

		//Updates enabled states; disabled buttons are hidden
		btnHAZeroSet.setEnabled(params.zeroSetEnabled && !isManualInput);
		btnHAZeroSet.setAlpha(btnHAZeroSet.isEnabled() ? 1.0f: 0.0f);
		btnSetHA.setEnabled(params.haSetEnabled && !isManualInput);
		btnSetHA.setAlpha(btnSetHA.isEnabled() ? 1.0f: 0.0f);
		btnDoMsHA.setEnabled(params.haMeasureEnabled && !isManualInput);
		btnDoMsHA.setAlpha(btnDoMsHA.isEnabled() ? 1.0f: 0.0f);
		btnDoMsFull.setEnabled(params.fullMeasureEnabled && !isManualInput);
		btnDoMsFull.setAlpha(btnDoMsFull.isEnabled() ? 1.0f: 0.0f);
	}

	/**
	 * Starts this GUI activity.
	 * @param ctx Owner
	 * @param requestCode int that identifies the activity for later callback
	 * @param params MeasureParams object that defines configuration parameters
	 * for the window, and also receives the calculated values
	 * @param callback ActivityResultHandler object that will receive an event when
	 * the activity finishes.
	 */
	public static void launch(GeoBaseActivity ctx, int requestCode, MeasureParams params, ActivityResultHandler callback) {

		//Sets data to transfer
		GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance();
		refs.put("TPSDoMeasureActivityParams", params);

		//Starts activity
		Intent intent = new Intent(ctx, TPSDoMeasureActivity.class);
		ctx.startTrackedActivity(intent, requestCode, callback);
	}

	/**
	 * Sets manual field visibility.
	 * @param isManualInput True to set input mode
	 */
	private void setManualFieldsVisible(boolean isManualInput)
	{
		//Visible if in manual mode
		int visEdit = (isManualInput) ? View.VISIBLE: View.GONE;

		//Hidden if in manual mode
		int visValue = (isManualInput) ? View.GONE: View.VISIBLE;

		//Update visibility
		editHAValue.setVisibility(visEdit);
		tvHAValue.setVisibility(visValue);
		editVAValue.setVisibility(visEdit);
		tvVAValue.setVisibility(visValue);
		editSDValue.setVisibility(visEdit);
		tvSDValue.setVisibility(visValue);
		editHDValue.setVisibility(visEdit);
		tvHDValue.setVisibility(visValue);	
	}

	/**
	 * Sets up the GUI
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Sets layout
		setContentView(R.layout.activity_tpsdomeasure);

		//Binds the views
		ButterKnife.bind(this, getWindow().getDecorView());
	
		//Common strings
		noValueText = this.getString(R.string.tsnovalue);

		//Retrieves parameters passed in through 'launch()' function
		GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance();
		params  = (MeasureParams)refs.get("TPSDoMeasureActivityParams");
		if (params == null) {
			params = new MeasureParams();
			refs.put("TPSDoMeasureActivityParams", params);
		}
	
		//Updates title and instructions panels
		tvTitle.setText(params.title);
		tvInstructionsText.setText(params.instructions);

		updateButtonStates();

		//Creates field validators
		haValidator = new EditFieldGuard(editHAValue);
		vaValidator = new EditFieldGuard(editVAValue);
		sdValidator = new EditFieldGuard(editSDValue);
		hdValidator = new EditFieldGuard(editHDValue);
	
		//Check box visibility and state: hidden unless in demo mode
		cbEnterValuesManually.setChecked(false); //default state is always false
		BluetoothController controller = BluetoothController.getInstance();
		if (controller != null && controller.getCurrentMode() != ConnectionType.DEMO) {
			cbEnterValuesManually.setVisibility(View.GONE);
		}
		boolean isManualInput = cbEnterValuesManually.isChecked();

		//Shows/hides the manual input fields
		setManualFieldsVisible(isManualInput);

		//Fills fields from the parameters passed to the activity
		updateMeasureDisplay();
	}

	/**
	 * Destroys the activity
	 */
	@Override
	protected void onDestroy() {

		//Clears the stored parameters
		GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance();
		refs.removeEntry("TPSDoMeasureActivityParams");
	
		//Continues...
		super.onDestroy();
	}

	/**
	 * Processes Cache Flush events.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CacheFlushEvent event)
	{
		//Skips NULL events
		if (event == null) {
			return;
		}

		//Updates measured values, unless the user enters them manually
		if (!cbEnterValuesManually.isChecked()) {
			updateMeasureDisplay();
		}
	}

	/**
	 * Defers to the base implementation.
	 */
	@Override
	public synchronized int showNewImuCalibrationUiIfRequired(AttitudeData attitude, boolean mustShow) {
		return super.showNewImuCalibrationUiIfRequired(attitude, mustShow);
	}

	/**
	 * Retrieves the controller
	 * @return A reference to the singleton with the controller object, or null
	 * if not connected
	 */
	protected BluetoothController getConnectedDevice() {
	
		//Retrieves reference only if device is connected
		BluetoothController t = BluetoothController.getInstance();
		if (t == null || !t.isConnected()) {
			showToastResource(R.string.toast_communication_not_connect, 0, false);
			return null;
		}
		return t;
	}

	/**
	 * Event handling is enabled for every event class
	 */
	@Override
	public boolean isEventHandlingEnabled(Class<?> eventClass) {
		return true;
	}

	//
	// OnClick handlers
	//

	/// <summary>
	/// Occurs when clicking the Enter values manually check box
	/// </summary>
	@OnClick(R.id.tpsdomeas_cbentervaluesmanually)
	void OnCBEnterValuesManuallyClicked() {

		//Sets visibility of GUI
		final boolean flag = cbEnterValuesManually.isChecked();
		setManualFieldsVisible(flag);

		//Updates enabled state of the buttons
		updateButtonStates();
	}

	/// <summary>
	/// Occurs when clicking the "Cancel" button.
	/// </summary>
	@OnClick
	void OnBtnCancelClicked() {

		//Exits
		setResult(RESULT_CANCELED);
		finish();
	}

	/// <summary>
	/// Occurs when clicking the "Exit" button.
	/// </summary>
	@OnClick(R.id.tpsdomeas_btnexit)
	void OnBtnExitClicked() {   

		//Exits
		setResult(RESULT_CANCELED);
		finish();
	}

	/// <summary>
	/// Occurs when clicking the measure labels: toggles angle/slope display
	/// </summary>
	@OnClick
	void OnClickOnMsLabels() {
		msLabelMode = (msLabelMode + 1) % 2;
		updateMeasureDisplay();
	}

	/// <summary>
	/// Occurs when clicking the measure values: toggles angle/slope display
	/// </summary>
	@OnClick
	void OnClickOnMsValueLabels() {
		msLabelMode = (msLabelMode + 1) % 2;
		updateMeasureDisplay();
	}

	/// <summary>
	/// Occurs when clicking the "OK" button.
	/// </summary>
	@OnClick(R.id.tpsdomeas_btnsave)
	void OnBtnOkClicked() {

		Resources res = getResources();
	
		//Flag for later
		final boolean isManualInput = cbEnterValuesManually.isChecked();

		//Saves values into runtime parameters if manual input is enabled
		if (isManualInput) {

			//Put into a flag the same defined for updateMeasureDisplay()
			final boolean mustShowValues = cbEnterValuesManually.isChecked();
		
			String errorMsg = "";
			double ha = Double.NaN;
			double va = Double.NaN;
			double sd = Double.NaN;
			double hd = Double.NaN;
			String str;

			//Load default values from the existing data
			DataStore pm = params.result;
			if (pm != null) {
				ha = pm.getDouble("dbl.ha", Double.NaN);
				va = pm.getDouble("dbl.va", Double.NaN);
				sd = pm.getDouble("dbl.sd.org", Double.NaN);
				hd = pm.getDouble("dbl.hd.org", Double.NaN);
			}
		
			//Checks if validator has been modified, then tries to retrieve value
			//only condition is if the value doesn't already exist
			if (haValidator.isChanged() || (Double.isNaN(ha) && mustShowValues)) {
				str = editHAValue.getText().toString();
				ha = UnitUtils.parseAngleInput(str, Double.NaN);
			}
			if (Double.isNaN(ha)) {
				errorMsg = res.getString(R.string.tsprompt_invalidha);
			}

			//Checks if validator has been modified and that no error message is been
			//reported, then tries to retrieve value only condition is if not already
			//exist
			if (errorMsg.isEmpty() && (vaValidator.isChanged() || (Double.isNaN(va) && mustShowValues))) {
			
				//Retrieves VA depending on label displays
				switch (msLabelMode) {
				case LABEL_ANGLE:
					str = editVAValue.getText().toString();
					va = UnitUtils.parseAngleInput(str, Double.NaN);
					if (Double.isNaN(va)) {
						errorMsg = res.getString(R.string.tsprompt_invalidva);
					}
					break;
			
				default:
					str = editVAValue.getText().toString();
					double parseV = NumberParser.parseDoubleOr(str, Double.NaN);
					if (!Double.isNaN(parseV)) {
						va = Math.atan(parseV / 100.0);
						if (Double.isNaN(va)) {
							errorMsg = res.getString(R.string.tsprompt_invalidslope);
						}
					}
					break;
				}
			}

			//Checks if validator has been modified and that no error message is been
			//reported, then tries to retrieve value only condition is if not already
			//exist
			if (errorMsg.isEmpty() && (sdValidator.isChanged() || (Double.isNaN(sd) && mustShowValues))) {
				str = editSDValue.getText().toString();
				sd = UnitUtils.parseUnitInputOr(str, Double.NaN);
			}

			//Checks if validator has been modified and that no error message is been
			//reported, then tries to retrieve value only condition is if not already
			//exist
			if (errorMsg.isEmpty() && (hdValidator.isChanged() || (Double.isNaN(hd) && mustShowValues))) {
				str = editHDValue.getText().toString();
				hd = UnitUtils.parseUnitInputOr(str, Double.NaN);
			}

			//Tries to calculate an slope distance if not already found, and HD is available
			if (errorMsg.isEmpty()) {

				//If VA is not given, 90 degrees is used so SD can be calculated from HD
				if (Double.isNaN(va)) {
					va = Math.PI / 2.0;
				}
	
				if (Double.isNaN(sd) && !Double.isNaN(hd)) {
					final double scaleMul = params.result != null ? params.result.getDouble("dbl.psm.dstofs", 0.0) : 0.0;
					sd = (hd / Math.sin(va)) - scaleMul / 1000.0;
				}
			
				//Check for validity of SD
				if (!params.haMeasureEnabled && (Double.isNaN(sd) || Math.abs(sd) < 0.001)) {
					errorMsg = res.getString(R.string.tsprompt_invalidsd);
				}
			}

			//Saves the values
			if (errorMsg.isEmpty()) {
				pm = params.result;
				if (pm == null) {
					params.result = StationSettings.getInstance().copyWithTimestamp();
				} else {
					pm.updateTimestamp();
				}

				//Updates values as needed
				params.result.putDouble("dbl.ha", ha);
				params.result.putDouble("dbl.va", va);
				params.result.putDouble("dbl.sd.org", sd);

				//Recalculates the derived values
				if (!params.autoSend) {
					StationMath.setGroundScale(params.result, 1.0);
				} else {
					StationMath.updateDerivedValues(params.result);
				}
			}
		
			if (!errorMsg.isEmpty()) {
				showToastString(errorMsg, 0, true, false);
			}
			if (!errorMsg.isEmpty()) {
				return;
			}
		}

		String errorMsg = "";

		//Checks if a measurement has been performed at all
		if (params.result == null) {
			errorMsg = this.getString(R.string.tsprompt_msnotperformed);
		} else {

			//Checks if we have valid angles
			double ha = params.result.getDouble("dbl.ha", Double.NaN);
			double va = params.result.getDouble("dbl.va", Double.NaN);
			if (Double.isNaN(ha) || Double.isNaN(va)) {
				errorMsg = getString(R.string.tsprompt_msnotperformedorinvalidangles);
			} else {

				//Checks if only a horizontal angle measure was done
				if (!params.haMeasureEnabled && Double.isNaN(params.result.getDouble("dbl.sd.org", Double.NaN))) {
					errorMsg = this.getString(R.string.tsprompt_msmustbefull);
				}
			}
		}

		//An error?
		if (!errorMsg.isEmpty()) {
			showToastString(errorMsg, 0, true, false);
		}

		//Exits
		if (!errorMsg.isEmpty()) {
			return;
		}
	
		//Stores the parameters in the global store again
		GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance();
		refs.put("TPSDoMeasureActivityParams", params);
	
		//If manual values have been entered, in demo mode they are applied to the session
		if (isManualInput) {
		
			BluetoothController t = getConnectedDevice();
			if (t != null && t.getCurrentMode() == ConnectionType.DEMO) {

				//Set the values in the TPS
				TotalStationDriver tps = t.getCurrentSession();
				if (tps != null) {
					tps.applySettings(params.result);
				
					//Perform full measure
					OnBtnDoFullMsClicked();
				}
			}
		}

		//Close with OK result
		setResult(RESULT_OK);
		finish();
	}

	/// <summary>
	/// Occurs when clicking the "Total Station Control Panel" button, so
	/// we start the Total Station Control Panel.
	/// </summary>
	@OnClick(R.id.tpsdomeas_btntscontrolpanel)
	void OnBtnTSCtrlPanelClicked() {

		//Starts the activity only if the check succeeds
		if (GpsConnectionState.isConnected(false)) {
			Intent intent = new Intent(this, TSControlPanelActivity.class);
			startActivity(intent);
		}
	}

	/// <summary>
	/// Occurs when pressing on the "Set(Hz)" button to enter a new reference
	/// angle for Hz.
	/// </summary>
	@OnClick(R.id.tpsdomeas_btnsetha)
	void OnBtnHASetClicked() {

		//Some strings for the child activity
		Resources res = getResources();
	
		//Launches the activity
		Intent i = new Intent(this, TPSEnterHAActivity.class);
		i.putExtra("Instructions", res.getString(R.string.tsprompt_enterhaangle));
		i.putExtra("MinHA", 0);
		i.putExtra("MaxHA", Math.PI * 2);
		startTrackedActivity(i, ID_RUN_TPS_ENTERHA_ACTIVITY, new ActivityResultHandler() {
			@Override
			public void onOkResult(Intent data) {
			
				//Retrieves angle or NaN
				final double angle = data.getDoubleExtra("HA", Double.NaN);
				if (!Double.isNaN(angle)) {

					//Sets the orientation, then stores the entered angle and
					//measures the horizontal angle
					executeSetOrientation(angle, R.string.tshaset, new ResultCallback() {
						@Override
						public void onComplete(boolean ok) {
							params.result = StationSettings.getInstance().copy();
							params.result.reset();
							params.result.updateTimestamp();
							params.result.putDouble("dbl.ha", angle);
							params.result.putDouble("dbl.va", GeoMath.gradsToRadians(100.0));
							OnBtnDoHAMsClicked();
							updateMeasureDisplay();
						}
					}, true);
				}
			}
		});
	}

	/// <summary>
	/// Occurs when pressing on the "Zero set" button to enter a new reference
	/// angle.
	/// </summary>
	@OnClick(R.id.tpsdomeas_btnzerosetha)
	void OnBtnHAZeroSetClicked() {
	
		//Sets a zero orientation, then stores it and measures the horizontal angle
		executeSetOrientation(0.0, R.string.tshazeroset, new ResultCallback() {
			@Override
			public void onComplete(boolean ok) {
				params.result = StationSettings.getInstance().copy();
				params.result.reset();
				params.result.updateTimestamp();
				params.result.putDouble("dbl.ha", 0.0);
				params.result.putDouble("dbl.va", GeoMath.gradsToRadians(100.0));
				OnBtnDoHAMsClicked();
				updateMeasureDisplay();
			}
		}, true);
	}

	/// <summary>
	/// Occurs when clicking the "Horizontal Angles" measure button
	/// </summary>
	@OnClick(R.id.tpsdomeas_btndomshorizontalangle)
	void OnBtnDoHAMsClicked() {

		//Device must be available
		BluetoothController connectedDevice = getConnectedDevice();
		if (connectedDevice == null) {
			return;
		}

		//Clears everything
		StationSettings.getInstance().reset();
		params.result = null;

		//Clear the protocol cache
		BluetoothController.getInstance().flushRecords();

		//Runs the command for the connected device model
		RecordingDevice recordingDevice = BluetoothController.getInstance().getDevice();
		if (recordingDevice != null) {
			switch (recordingDevice.getModel().ordinal()) {

				case 3:
				case 5: {
					final TaskConfig task = CommandQueue.createAngleRequest();
					StringFormat.format(getString(R.string.tsexecutingthis), getString(R.string.tsmeasureha));

					//And executes
					PrismRunner.execute(this, task, new Worker() {
						@Override
						public void run() {

							//Worker can be paused or closed from the runner
							if (paused || stopped) {
								CommandQueue.remove(task);
								CommandQueue.enqueue(CommandQueue.createStopRequest(), true);
								if (paused) {
									showToastResource(R.string.tsprompt_commandcancelled, 0, false);
								} else {
									showToastResource(R.string.tsprompt_commandfailed, 0, false);
								}
								return;
							}
						
							//Checks if we have successfully finished
							if (name.equals("*end*")) {

								//Shows msg and uses measure state as final state
								showToastResource(R.string.tsprompt_commandcompleted, 0, true);
								params.result = StationSettings.getInstance().copyWithTimestamp();
							}
						}
					}, true);
					break;
				}

				case 6: {
					final TaskConfig task = device.command.CommandQueue.createGetAngleRequest();
					StringFormat.format(getString(R.string.tsexecutingthis), getString(R.string.tsmeasureha));

					//Sends command
					TpsMeasureRunner.execute(this, task, new Worker() {

						@Override
						public void run() {

							//Worker can be paused or closed from the runner
							if (paused || stopped) {
								device.command.CommandQueue.dequeue(task);
								if (paused) {
									showToastResource(R.string.tsprompt_commandcancelled, 0, false);
								} else {
									showToastResource(R.string.tsprompt_commandfailed, 0, false);
								}
								return;
							}

							//Checks if we have successfully finished
							if (name.equals("*end*")) {

								//Shows msg and uses measure state as final state
								showToastResource(R.string.tsprompt_commandcompleted, 0, true);
								params.result = StationSettings.getInstance().copyWithTimestamp();
							}
						}
					}, true);
					break;
				}

				case 7: {
					String executingText = getString(R.string.tsexecutingthis);
					TaskConfig task = BrataniaCommands.angleRequest();
					task.title = "domeas";
					task.description = StringFormat.format(executingText, getString(R.string.tsmeasureha));
					final List<TaskConfig> segments = new ArrayList<>();
					segments.add(task);

					//And executes
					CommandExecutor.execute(this, segments, new Worker() {
						@Override
						public void run() {

							//Worker can be paused or closed from the runner
							if (paused || stopped) {
								BrataniaCommands.removeAllPending(segments);
								if (paused) {
									showToastResource(R.string.tsprompt_commandcancelled, 0, false);
								} else {
									showToastResource(R.string.tsprompt_commandfailed, 0, false);
								}
								return;
							}
						
							//Checks if we have successfully finished
							if (name.equals("*end*")) {

								//Shows msg and uses measure state as final state
								showToastResource(R.string.tsprompt_commandcompleted, 0, true);
								params.result = StationSettings.getInstance().copyWithTimestamp();
							}
						}
					}, true, false);
					break;
				}

				case 4: {
					final TaskConfig task = link.CommandQueue.createAngleRequest();
					StringFormat.format(getString(R.string.tsexecutingthis), getString(R.string.tsmeasureha));

					//And executes
					LockOnRunner.execute(this, task, new Worker() {
						@Override
						public void run() {

							//Worker can be paused or closed from the runner
							if (paused || stopped) {
								link.CommandQueue.remove(task);
								link.CommandQueue.enqueue(link.CommandQueue.createStopRequest(), true);
								if (paused) {
									showToastResource(R.string.tsprompt_commandcancelled, 0, false);
								} else {
									showToastResource(R.string.tsprompt_commandfailed, 0, false);
								}
								return;
							}
						
							//Checks if we have successfully finished
							if (name.equals("*end*")) {

								//Shows msg and uses measure state as final state
								showToastResource(R.string.tsprompt_commandcompleted, 0, true);
								params.result = StationSettings.getInstance().copyWithTimestamp();
							}
						}
					}, true);
					break;
				}

				default:
					break;
			}
		}
	}

	/// <summary>
	/// Occurs when clicking the "Full measure" button
	/// </summary>
	@OnClick(R.id.tpsdomeas_btndomsfull)
	void OnBtnDoFullMsClicked() {

		//Device must be available
		BluetoothController connectedDevice = getConnectedDevice();
		if (connectedDevice == null) {
			return;
		}

		//Clears everything
		StationSettings.getInstance().reset();
		params.result = null;

		//Clear the protocol cache
		BluetoothController.getInstance().flushRecords();
		if (BluetoothController.getInstance().getDevice() == null) {
			return;
		}

		//Called when the measure terminates
		ActivityResultHandler onMeasureTerminated = new ActivityResultHandler() {
			@Override
			public void onOkResult(Intent data) {

				//Stores the measured values
				params.result = StationSettings.getInstance().copyWithTimestamp();
				if (!params.autoSend) {
					StationMath.setGroundScale(params.result, 1.0);
				}
			}
		};

		//Performs the measure
		MeasureMode modeFine = MeasureMode.SingleFine;

		//Runs the measure for the connected device model
		RecordingDevice device = BluetoothController.getInstance().getDevice();
		if (device != null) {
			switch (device.getModel().ordinal()) {

				case 3:
				case 5: {
					PrismMeasure.Params msParams = new PrismMeasure.Params();
					msParams.activity = this;
					msParams.callback = onMeasureTerminated;
					msParams.mode = modeFine;
					PrismMeasure.start(msParams);
					break;
				}

				case 6: {
					TpsMeasure.MeasureParams tpsParams = new TpsMeasure.MeasureParams();
					tpsParams.activity = this;
					tpsParams.callback = onMeasureTerminated;
					TpsMeasure.runMeasure(tpsParams);
					break;
				}

				case 7: {
					MeasureCommands.CommandContext commandContext = new MeasureCommands.CommandContext();
					commandContext.activity = this;
					commandContext.callback = onMeasureTerminated;
					commandContext.mode = modeFine;
					MeasureCommands.buildCommands(commandContext);
					break;
				}

				case 4: {
					LockOnMeasure.Params r6Params = new LockOnMeasure.Params();
					r6Params.activity = this;
					r6Params.callback = onMeasureTerminated;
					r6Params.mode = modeFine;
					LockOnMeasure.start(r6Params);
					break;
				}

				default:
					break;
			}
		}
	}

	/**
	 * Stores values needed to preserve the fields for the activity
	 */
	public static final class MeasureParams {

		/**
		 * Stores title bar text.
		 */
		public String title = "?";

		/**
		 * Panel instructions
		 */
		public String instructions = "";

		/**
		 * Enable "Set" button
		 */
		public boolean haSetEnabled = true;

		/**
		 * Enable "Zero Set" button
		 */
		public boolean zeroSetEnabled = true;

		/**
		 * Enable "Get Horizontal Angle" button
		 */
		public boolean haMeasureEnabled = true;

		/**
		 * Enable "Full" measure button
		 */
		public boolean fullMeasureEnabled = true;

		/**
		 * Auto Send
		 */
		public boolean autoSend = true;

		/**
		 * Measure result
		 */
		public DataStore result = null;
	}
}
