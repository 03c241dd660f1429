/*
 * Lets the user view and change stakeout and survey display options held in ServiceSettings, as
 * teltanex options. onCreate binds the views and reads the "readonly" intent extra, then calls
 * loadSettingsToViews to map each stored value onto a checkbox or radio button. OnOkClicked maps
 * the views back to the same keys and finishes with RESULT_OK. Cancel and Back finish with
 * RESULT_CANCELED. OnRestoreDefaultsClicked refills the views from putTeltanexDefaults and then
 * puts the earlier strings back. In read-only mode, OK and Restore Defaults only show a toast.
 */
package com.bratania.cube.config;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import app.survey2.ServiceSettings;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.survey.cubesp.CustomizationManager;

/**
 * Screen for the teltanex and survey display options. Every option is kept in ServiceSettings as a
 * string: "yes"/"no" for checkboxes, fixed keywords for radio groups, and a double for the zoom
 * step. The views are changed freely, and the settings are written and saved only on OK.
 */
public class CubeSP_EditUIOptions extends GeoBaseActivity {

	@BindView(R.id.rbstkindmode)
	RadioGroup rgStkIndMode;
	@BindView(R.id.cb_stkout_showdualheadposschema)
	CheckBox cbStkShowRalveLixSchema;
	@BindView(R.id.cb_stkout_showmastschema)
	CheckBox cbStkShowMastSchema;
	@BindView(R.id.cb_stkout_showmachineschema)
	CheckBox cbStkShowMachineSchema;
	@BindView(R.id.rbstkabline)
	RadioGroup rgStkDrawABAlignment;
	@BindView(R.id.cb_stkout_allowautodir)
	CheckBox cbStkAllowAutoDir;
	@BindView(R.id.cb_stkout_allowfreedir)
	CheckBox cbStkAllow360FreeDir;
	@BindView(R.id.cb_showrecbtninstkscrn)
	CheckBox cbShowRecBtnInStkScreen;
	@BindView(R.id.cb_showptsurveycmd)
	CheckBox cbShowPtSurveyCmd;
	@BindView(R.id.cb_hidechangedirbtn)
	CheckBox cbHideDirChangeBtn;
	@BindView(R.id.cb_hidecompass)
	CheckBox cbHideCompass;
	@BindView(R.id.cb_alwaysusecompassformaprot)
	CheckBox cbAlwaysUseCompassForMapRot;
	@BindView(R.id.cb_adjustcalibrationangle)
	CheckBox cbAdjustCalibAngle;
	@BindView(R.id.cb_hidecoordspanelinstkout)
	CheckBox cbHideCoordsPanelInStkScreen;
	@BindView(R.id.cb_hidedirectionangle)
	CheckBox cbHideDirectionAngle;
	@BindView(R.id.cb_showfreesel_byptsnoab)
	CheckBox cbShowFreeselByPTSNOAB;
	@BindView(R.id.cb_forcefreesel)
	CheckBox cbForceFreeSel;
	@BindView(R.id.cb_sp_addagainstakeout)
	CheckBox cbAddAgainTeltanex;
	@BindView(R.id.cb_sp_disablereconincloutofthres)
	CheckBox cbDisableRecOnInclOutofthresh;
	@BindView(R.id.cb_sp_compulsivewarningforrtkloss)
	CheckBox cbCompulsiveWarning;
	@BindView(R.id.cb_sp_hidecurrposoutofstakeout)
	CheckBox cbHideCurrPosOutOfTeltanex;
	@BindView(R.id.cb_sp_showtopbaronsurvey)
	CheckBox cbShowTopBarOnSurvey;
	@BindView(R.id.cb_enablelog)
	CheckBox cbEnableLog;
	@BindView(R.id.rbmaxzoomonmove)
	RadioGroup rgMaxZoomOnmove;

	/**
	 * Set once in onCreate from the intent. When true, OK and Restore Defaults return after a
	 * toast, but Cancel and Back still close the screen.
	 */
	private boolean readOnly = false;
	/**
	 * The same ServiceSettings.getInstance() object is read by loadSettingsToViews and written by
	 * OnOkClicked and OnRestoreDefaultsClicked.
	 */
	private final ServiceSettings settings = ServiceSettings.getInstance();
	/**
	 * String keys that OnRestoreDefaultsClicked copies and puts back. They match, one for one, the
	 * 23 putString keys in OnOkClicked. The double key minzoomonstakeout is not among them.
	 */
	private static final String[] UI_STRING_KEYS = {
		"stkarrowsmode", "stkshowdualheadschema", "drawmastschema", "drawmachineschema",
		"drawabalignment", "allowautodir", "allowfreedir", "showrecbtninstkscrn", "showptsurveycmd",
		"hidedirchangebtn", "hidecompass", "alwaysusetbtcmps", "adjustcalibangle", "hidecoordinstkout",
		"hidedirangleinstkout", "showbtnfreeselinstkout", "forcefreeselinstkout", "addagainstakeout",
		"disablereconincloutofthresh", "compulsivewarningforrtkloss", "hidecurrposoutofstakeout",
		"showtopbaronsurvey", "enableloghandler"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cubesp_edituioptions);
		// Binding has to follow setContentView so the ids resolve in the inflated layout. It has
		// to come before loadSettingsToViews, which uses every bound field.
		ButterKnife.bind(this, getWindow().getDecorView());
		this.readOnly = getIntent().getBooleanExtra("readonly", false);
		// In read-only mode the header only gains an extra line with the read-only label. The
		// views are still filled and can still be changed.
		if (this.readOnly)
			setTextOrButtonText(R.id.header_text_view,
					readText(R.id.header_text_view)
					+ "\n(" + getString(R.string.readonly) + ")");
		loadSettingsToViews();
	}

	@OnClick
	void OnBackClicked() {
		// Back does exactly what Cancel does, so no setting is written.
		OnCancelClicked();
	}

	@OnClick
	void OnCancelClicked() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@OnClick
	void OnOkClicked() {
		// Checked before any put, so a read-only session leaves settings untouched and the screen
		// stays open.
		if (this.readOnly) {
			showToastResource(R.string.msg_cannotdo_readonlyaccess, 0, false);
			return;
		}

		String s;
		// An id not listed here, such as -1 when no button is checked, falls to the default. A
		// stored value that loadSettingsToViews does not know, e.g. "left", is shown as the none
		// button and is then written as "none".
		switch(rgStkIndMode.getCheckedRadioButtonId()) {
		case R.id.uistkopt_screensides: s = "onscreen"; break;
		case R.id.uistkopt_inbar: s = "bottom"; break;
		case R.id.uistkopt_none: s = "none"; break;
		default: s = "onscreen"; break;
		}
		settings.putString("stkarrowsmode", s);
		settings.putString("stkshowdualheadschema", cbStkShowRalveLixSchema.isChecked() ? "yes" : "no");
		settings.putString("drawmastschema", cbStkShowMastSchema.isChecked() ? "yes" : "no");
		settings.putString("drawmachineschema", cbStkShowMachineSchema.isChecked() ? "yes" : "no");
		// Stored values other than "yes" and "nearcurrpos" load as the none button, so OK writes
		// them back as "no".
		switch(rgStkDrawABAlignment.getCheckedRadioButtonId()) {
		case R.id.uistkopt_abline_realabpos: s = "yes"; break;
		case R.id.uistkopt_abline_nearcurrpos: s = "nearcurrpos"; break;
		case R.id.uistkopt_abline_none: s = "no"; break;
		default: s = "yes"; break;
		}
		settings.putString("drawabalignment", s);
		settings.putString("allowautodir", cbStkAllowAutoDir.isChecked() ? "yes" : "no");
		settings.putString("allowfreedir", cbStkAllow360FreeDir.isChecked() ? "yes" : "no");
		settings.putString("showrecbtninstkscrn", cbShowRecBtnInStkScreen.isChecked() ? "yes" : "no");
		settings.putString("showptsurveycmd", cbShowPtSurveyCmd.isChecked() ? "yes" : "no");
		settings.putString("hidedirchangebtn", cbHideDirChangeBtn.isChecked() ? "yes" : "no");
		settings.putString("hidecompass", cbHideCompass.isChecked() ? "yes" : "no");
		settings.putString("alwaysusetbtcmps", cbAlwaysUseCompassForMapRot.isChecked() ? "yes" : "no");
		settings.putString("adjustcalibangle", cbAdjustCalibAngle.isChecked() ? "yes" : "no");
		settings.putString("hidecoordinstkout", cbHideCoordsPanelInStkScreen.isChecked() ? "yes" : "no");
		settings.putString("hidedirangleinstkout", cbHideDirectionAngle.isChecked() ? "yes" : "no");
		settings.putString("showbtnfreeselinstkout", cbShowFreeselByPTSNOAB.isChecked() ? "yes" : "no");
		settings.putString("forcefreeselinstkout", cbForceFreeSel.isChecked() ? "yes" : "no");
		ServiceSettings.getInstance();
		settings.putString("addagainstakeout", cbAddAgainTeltanex.isChecked() ? "yes" : "no");
		settings.putString("disablereconincloutofthresh", cbDisableRecOnInclOutofthresh.isChecked() ? "yes" : "no");
		settings.putString("compulsivewarningforrtkloss", cbCompulsiveWarning.isChecked() ? "yes" : "no");
		settings.putString("hidecurrposoutofstakeout", cbHideCurrPosOutOfTeltanex.isChecked() ? "yes" : "no");
		settings.putString("showtopbaronsurvey", cbShowTopBarOnSurvey.isChecked() ? "yes" : "no");
		settings.putString("enableloghandler", cbEnableLog.isChecked() ? "yes" : "no");
		double du;
		// Unmatched ids give 2.0, the same button loadSettingsToViews picks for an unknown stored
		// value. A stored 3.0 therefore comes back as 2.0 after OK.
		switch(rgMaxZoomOnmove.getCheckedRadioButtonId()) {
		case R.id.uihalf: du = 0.5; break;
		case R.id.uione: du = 1.0; break;
		case R.id.uitwo: du = 2.0; break;
		case R.id.uifive: du = 5.0; break;
		default: du = 2.0; break;
		}
		settings.putDouble("minzoomonstakeout", du);
		// save runs only after every key has been put. The result is then set and the activity
		// finishes.
		settings.save();
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	@OnClick
	void OnRestoreDefaultsClicked() {
		// The defaults are loaded into the views, and this screen's values in settings are put back
		// afterwards. OK then writes the views back and saves.
		if (this.readOnly) {
			showToastResource(R.string.msg_cannotdo_readonlyaccess, 0, false);
			return;
		}
		// Copy of the current strings. A key that reads as null is skipped when putting back, so
		// it keeps whatever putTeltanexDefaults wrote for it.
		String[] saved = new String[UI_STRING_KEYS.length];
		for (int i = 0; i < UI_STRING_KEYS.length; i++)
			saved[i] = settings.getString(UI_STRING_KEYS[i], null);
		settings.putTeltanexDefaults();
		// The views are filled while settings still hold the defaults, so the screen shows the
		// defaults.
		loadSettingsToViews();
		// The stored strings end up as they were before the reset. Any value putTeltanexDefaults
		// gave minzoomonstakeout stays, because that key is not in the list.
		for (int i = 0; i < UI_STRING_KEYS.length; i++)
			if (saved[i] != null)
				settings.putString(UI_STRING_KEYS[i], saved[i]);
	}
	
	/**
	 * Runs on every checked change of cbShowFreeselByPTSNOAB, including changes made by setChecked
	 * in loadSettingsToViews. Force free selection can be used only while that box is checked.
	 * Unchecking it also clears force, so OK then writes forcefreeselinstkout as "no".
	 */
	@OnCheckedChanged
	void OnShowFreeSelCheckedChanged() {
		if(cbShowFreeselByPTSNOAB.isChecked()) {
			cbForceFreeSel.setEnabled(true);
		} else {
			cbForceFreeSel.setEnabled(false);
			cbForceFreeSel.setChecked(false);
		}
	}

	/**
	 * A checkbox is checked only when its key reads exactly "yes". A missing key reads as "" and
	 * leaves the box unchecked. Radio groups compare fixed keywords and fall back to a set button.
	 */
	private void loadSettingsToViews() {
		if (settings.getString("stkarrowsmode", "").equals("onscreen"))
			rgStkIndMode.check(R.id.uistkopt_screensides);
		else if (settings.getString("stkarrowsmode", "").equals("bottom"))
			rgStkIndMode.check(R.id.uistkopt_inbar);
		else
			rgStkIndMode.check(R.id.uistkopt_none);
		cbStkShowRalveLixSchema.setChecked(settings.getString("stkshowdualheadschema", "").equals("yes"));
		cbStkShowMastSchema.setChecked(settings.getString("drawmastschema", "").equals("yes"));
		cbStkShowMachineSchema.setChecked(settings.getString("drawmachineschema", "").equals("yes"));
		if (settings.getString("drawabalignment", "").equals("yes"))
			rgStkDrawABAlignment.check(R.id.uistkopt_abline_realabpos);
		else if (settings.getString("drawabalignment", "").equals("nearcurrpos"))
			rgStkDrawABAlignment.check(R.id.uistkopt_abline_nearcurrpos);
		else
			rgStkDrawABAlignment.check(R.id.uistkopt_abline_none);
		cbStkAllowAutoDir.setChecked(settings.getString("allowautodir", "").equals("yes"));
		cbStkAllow360FreeDir.setChecked(settings.getString("allowfreedir", "").equals("yes"));
		cbShowRecBtnInStkScreen.setChecked(settings.getString("showrecbtninstkscrn", "").equals("yes"));
		cbShowPtSurveyCmd.setChecked(settings.getString("showptsurveycmd", "").equals("yes"));
		cbHideDirChangeBtn.setChecked(settings.getString("hidedirchangebtn", "").equals("yes"));
		cbHideCompass.setChecked(settings.getString("hidecompass", "").equals("yes"));
		cbAlwaysUseCompassForMapRot.setChecked(settings.getString("alwaysusetbtcmps", "").equals("yes"));
		cbAdjustCalibAngle.setChecked(settings.getString("adjustcalibangle", "").equals("yes"));
		cbHideCoordsPanelInStkScreen.setChecked(settings.getString("hidecoordinstkout", "").equals("yes"));
		cbHideDirectionAngle.setChecked(settings.getString("hidedirangleinstkout", "").equals("yes"));
		// Enabled only when the customization code matches, but its checked state still comes from
		// settings. A disabled box can therefore show as checked, and OK writes that state back.
		cbShowFreeselByPTSNOAB.setEnabled(CustomizationManager.getInstance().matchesCode("STD-BYPTS-NOAB"));
		cbShowFreeselByPTSNOAB.setChecked(settings.getString("showbtnfreeselinstkout", "").equals("yes"));
		// Set after cbShowFreeselByPTSNOAB, whose listener may have just disabled and unchecked
		// cbForceFreeSel. These lines make the stored values win.
		cbForceFreeSel.setEnabled(settings.getString("showbtnfreeselinstkout", "").equals("yes"));
		cbForceFreeSel.setChecked(settings.getString("forcefreeselinstkout", "").equals("yes"));
		cbAddAgainTeltanex.setChecked(settings.getString("addagainstakeout", "").equals("yes"));
		cbDisableRecOnInclOutofthresh.setChecked(settings.getString("disablereconincloutofthresh", "").equals("yes"));
		cbCompulsiveWarning.setChecked(settings.getString("compulsivewarningforrtkloss", "").equals("yes"));
		cbHideCurrPosOutOfTeltanex.setChecked(settings.getString("hidecurrposoutofstakeout", "").equals("yes"));
		cbShowTopBarOnSurvey.setChecked(settings.getString("showtopbaronsurvey", "").equals("yes"));
		cbEnableLog.setChecked(settings.getString("enableloghandler", "").equals("yes"));
		// A missing value reads as 0.0, which matches no button and falls to uitwo. The comparison
		// is exact equality, so a stored 1.5 also shows as uitwo.
		if (0.5 == settings.getDouble("minzoomonstakeout", 0.0))
			rgMaxZoomOnmove.check(R.id.uihalf);
		else if (1.0 == settings.getDouble("minzoomonstakeout", 0.0))
			rgMaxZoomOnmove.check(R.id.uione);
		else if (2.0 == settings.getDouble("minzoomonstakeout", 0.0))
			rgMaxZoomOnmove.check(R.id.uitwo);
		else if (5.0 == settings.getDouble("minzoomonstakeout", 0.0))
			rgMaxZoomOnmove.check(R.id.uifive);
		else
			rgMaxZoomOnmove.check(R.id.uitwo);
	}
	
}
