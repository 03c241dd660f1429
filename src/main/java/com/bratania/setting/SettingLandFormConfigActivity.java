/*
 * Edits one point-recording configuration, chosen by the integer extra "EditWhichOne": topo point
 * (the default), auxiliary topo point, or point from three tilted readings. onCreate fetches the
 * matching GnssConfig from the RecordConfig singleton, fills the form from it and selects the
 * solution-status spinner. The averaging count and its drop-down button are set up later, on the
 * first window-focus change. Save reads every field back into the same config object and hands it
 * to the matching RecordConfig setter. Back finishes with RESULT_CANCELED and calls no setter.
 */
package com.bratania.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.geo.parse.GnssSolutionStatus;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.PointRecordMode;
import text.StringFormat;
import util.NumberParser;

public class SettingLandFormConfigActivity extends GeoBaseActivity
{
	@BindView(R.id.spinner_solutionlimit)
	Spinner             spnSolutionLimit;
	/**
	 * Choices that showLimitDialog offers as a single-choice list; the dialog opens with the first
	 * entry, "1", checked.
	 */
	final String[]      limitOptions      = {
		"1",
		"2",
		"3",
		"4",
		"5",
		"6",
		"7",
		"8",
		"9",
		"10",
		"15",
		"20",
		"30",
		"50",
		"100",
		"200"};
	/**
	 * Seeded from the config in onCreate and copied back into it on save; it is package-visible,
	 * and the spinner's listener is built with this activity.
	 */
	GnssSolutionStatus  solutionStatus;
	/**
	 * Makes onWindowFocusChanged set the averaging count text and the drop-down click listener on
	 * the first focus change only.
	 */
	private boolean     dropDownOpened    = false;
	private PointRecordMode recordMode;
	/**
	 * Config object obtained from RecordConfig in onCreate; save changes this same object before
	 * passing it to the setter, so onCreate must run before OnBtnSaveClick.
	 */
	private GnssConfig  config            = null;

	@OnClick
	void OnBtnBackClick()
    {
		// No RecordConfig setter is called on this path, so the values on screen are not handed
		// back.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@OnClick
	void OnBtnSaveClick()
    {
		config.quickMode = isCheckBoxChecked(R.id.cb_quickmode);
		config.hrms = UnitUtils.parseUnitInput(readText(R.id.edHRMSLimit));
		config.vrms = UnitUtils.parseUnitInput(readText(R.id.edVRMSLimit));
		config.pdop = UnitUtils.parseDouble(readText(R.id.edPDOPLimit));
		config.ignoreHrms = isCheckBoxChecked(R.id.cbIgnoreHRMS);
		config.ignoreVrms = isCheckBoxChecked(R.id.cbIgnoreVRMS);
		config.ignorePdop = isCheckBoxChecked(R.id.cbIgnorePDOP);
		// 4.0f is passed as the fallback value for the differential-age text.
		config.ageOfDiff = NumberParser.parseFloatOr(readText(R.id.edDiffAgeLimit), 4.0f);
		config.solutionStatus = solutionStatus;
		// edAvgCount is filled in onWindowFocusChanged, not in onCreate.
		config.smoothNumber = UnitUtils.parseInt(readText(R.id.edAvgCount));
		// Averaging mode and interval are not editable on this screen. Every save resets them to 0
		// and 1, whatever was stored before.
		config.autoMode = 0;
		config.smoothInterval = 1;
		config.fixedDelay = UnitUtils.parseInt(readText(R.id.edAvgDelay));

		// Only these three modes store the config; any other mode still finishes with RESULT_OK
		// but calls no setter.
		switch (recordMode)
        {
		    case POINT_RECORD_MODE_LANDFORM:
			    RecordConfig.getInstance().setTopoPt(config);
			    break;
		    case POINT_RECORD_MODE_PTFROM3TILTEDREADINGS:
			    // Tilted-reading points keep a delay of at least 5: an entered 2 is saved as 5, an
			    // entered 8 stays 8.
			    config.fixedDelay = Math.max(5, config.fixedDelay);
			    RecordConfig.getInstance().setTiltPt(config);
			    break;
		    case POINT_RECORD_MODE_LANDFORM_AUX:
			    RecordConfig.getInstance().setTopoPtAux(config);
			    break;
		}
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed()
    {
		OnBtnBackClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_recordset_road_new);
		ButterKnife.bind(this, getWindow().getDecorView());

		// A missing extra falls back to the topo point code; the btn_1 entry of the record
		// settings screen opens this form without the extra.
		int tempModeCode = getIntent().getIntExtra(
				               "EditWhichOne",
                               PointRecordMode.POINT_RECORD_MODE_LANDFORM.getCode());
		recordMode = PointRecordMode.fromCode(tempModeCode);
		String[] statusTextArray = getResources().getStringArray(R.array.point_solution_state);
		spnSolutionLimit.setAdapter(
				new LandFormAdapter(
						this,
                        this,
                        android.R.layout.simple_spinner_dropdown_item,
                        statusTextArray));

		switch (recordMode)
        {
		    case POINT_RECORD_MODE_LANDFORM:
		    // default shares the topo branch, so any mode outside the three listed edits the topo
		    // point config.
		    default:
			    setTextOrButtonText(R.id.header_text_view, getString(R.string.title_topo_point_settings));
			    config = RecordConfig.getInstance().getTopoPt();
			    spnSolutionLimit.setEnabled(true);
			    setViewVisibility(R.id.layout_delay_record, View.VISIBLE);
			    break;
		    case POINT_RECORD_MODE_LANDFORM_AUX:
			    setTextOrButtonText(R.id.header_text_view, getString(R.string.title_topo_point_settings_aux));
			    config = RecordConfig.getInstance().getTopoPtAux();
			    spnSolutionLimit.setEnabled(true);
			    setViewVisibility(R.id.layout_delay_record, View.VISIBLE);
			    break;
		    case POINT_RECORD_MODE_PTFROM3TILTEDREADINGS:
			    setTextOrButtonText(R.id.header_text_view, getString(R.string.title_tilt_point_settings));
			    config = RecordConfig.getInstance().getTiltPt();
			    // Tilt points are forced to RTK fix and the spinner is disabled, so the mapping
			    // below selects index 3 and the user cannot change it.
			    config.solutionStatus = GnssSolutionStatus.ST_RTK_FIX;
			    spnSolutionLimit.setEnabled(false);
			    setViewVisibility(R.id.layout_delay_record, View.VISIBLE);
			    break;
		}
		setCheckBoxChecked(R.id.cb_quickmode, config.quickMode);
		setTextOrButtonText(R.id.edHRMSLimit, UnitUtils.formatLengthDigits(config.hrms, 3));
		setTextOrButtonText(R.id.edVRMSLimit, UnitUtils.formatLengthDigits(config.vrms, 3));
		setTextOrButtonText(R.id.edPDOPLimit, StringFormat.format("%.1f", config.pdop));
		setCheckBoxChecked(R.id.cbIgnoreHRMS, config.ignoreHrms);
		setCheckBoxChecked(R.id.cbIgnoreVRMS, config.ignoreVrms);
		setCheckBoxChecked(R.id.cbIgnorePDOP, config.ignorePdop);
		setTextOrButtonText(R.id.edDiffAgeLimit, StringFormat.format("%.1f", config.ageOfDiff));
		setTextOrButtonText(R.id.edAvgDelay, String.valueOf(config.fixedDelay));

		this.solutionStatus = config.solutionStatus;
		// Maps the status to a spinner index: GPS fix 0, DGPS 1, FRTK 2, RTK 3. Any other status
		// leaves the spinner's current selection.
		switch (this.solutionStatus)
        {
			case ST_GPS_FIX:
				spnSolutionLimit.setSelection(0);
				break;
			case ST_FRTK_FIX:
				spnSolutionLimit.setSelection(2);
				break;
			case ST_DGPS_FIX:
				spnSolutionLimit.setSelection(1);
				break;
			case ST_RTK_FIX:
				spnSolutionLimit.setSelection(3);
				break;
			default:
				break;
		}
		// Attached only after the initial selection has been set from the config.
		spnSolutionLimit.setOnItemSelectedListener(new LandFormSolutionListener(this));
	}

	/**
	 * Builds a single-choice list of limitOptions whose picks go to LandFormAvgCountListener, and
	 * centres it on screen. After show() it fetches the window again and sizes it to the full
	 * display width with a fixed height of 800 pixels.
	 */
	static void showLimitDialog(SettingLandFormConfigActivity activity)
    {
		AlertDialog dialog =
				new AlertDialog.Builder(activity)
						               .setSingleChoiceItems(
				                               activity.limitOptions,
                                               0,
                                               new LandFormAvgCountListener(activity))
						               .create();
		dialog.setCanceledOnTouchOutside(true);

		// 设置 AlertDialog 的弹出位置
		Window dialogWindow = dialog.getWindow();
		if(dialogWindow != null)
			dialogWindow.setGravity(Gravity.CENTER);

		Display    display = activity.getWindowManager().getDefaultDisplay();
		dialog.show();

		// 改变 AlertDialog 的大小
		dialogWindow = dialog.getWindow();
		if(dialogWindow != null)
        {
			Point point = new Point();
			display.getSize(point);
			dialogWindow.setLayout(point.x, 800);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
    {
		super.onWindowFocusChanged(hasFocus);
		// The body runs at most once per activity instance: it sets dropDownOpened to true at its
		// end, so later focus changes skip it.
		while(!dropDownOpened)
        {
			setTextOrButtonText(R.id.edAvgCount, String.valueOf(config.smoothNumber));

			ImageView btnDropDown = (ImageView)findViewById(R.id.btn_AvgGPSCountDropDown);
			if(btnDropDown != null)
				btnDropDown.setOnClickListener(new LandFormClickListener(this));

			dropDownOpened = true;
		}
	}
}
