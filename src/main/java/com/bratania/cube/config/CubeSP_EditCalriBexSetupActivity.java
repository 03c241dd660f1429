/*
 * Provides a settings screen for direction-detection parameters and for the X/Y/Z head offsets of
 * a selectable CalriBexSetup entry. The constructor takes a private copy of the shared
 * CalriBexSetup held by ServiceSettings. Direction fields are written straight into settings keys
 * by saveSettings, while offset edits go only into the copy. OK and Apply run saveSettings first,
 * then copyFrom into the shared setup, then settings.save(). onCreate fills the spinners and loads
 * the fields, and later spinner selections call back into the two load methods. Calibrate starts
 * another activity whose result overwrites X and Y of the selected offset in the copy.
 */
package com.bratania.cube.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.activity.AppHelper;
import app.calribex.CalriBexSetup;
import app.survey2.ServiceSettings;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.survey.cubesp.CustomizationManager;
import unnamed.AntennaCodes;
import util.NumberParser;

public class CubeSP_EditCalriBexSetupActivity extends GeoBaseActivity implements GeoDropDownSpinner.SimpleSelectionListener {

    @BindView(R.id.eddirdetectnumepochs)
    EditText_new edDirDetectNumEpochs;
    @BindView(R.id.eddirdetectrmsthresh)
    EditText_new edDirDetectRmsThresh;
    @BindView(R.id.eddirdetectweithcurrangle)
    EditText_new edDirDetectWeightCurrAngle;
    @BindView(R.id.eddirdetectaccelthresh)
    EditText_new edDirDetectAccelThresh;
    @BindView(R.id.cb_singleheadsetupfromcanmsg)
    CheckBox cbCalriBexSetupFromCANMsg;
    @BindView(R.id.spn_forcedsingleheadsetup)
    GeoDropDownSpinner spnForcedCalriBexSetup;
    @BindView(R.id.spn_seleditsingleheadsetup)
    GeoDropDownSpinner spnSelEditingCalriBexSetup;
    @BindView(R.id.et_yoffset)
    EditText_new etYOffset;
    @BindView(R.id.et_xoffset)
    EditText_new etXOffset;
    @BindView(R.id.et_zoffset)
    EditText_new etZOffset;
    @BindView(R.id.ll_paramDirDetectRootTrolleySFS)
    View llParamDirDetectRoofTrolleySFS;

    // -------------------------------------------------------------------------------------------
    private boolean mReadOnly = false;
    /**
     * Field initialisers run before the constructor body, so this singleton is already set when
     * the constructor reads it.
     */
    private final ServiceSettings settings = ServiceSettings.getInstance();
    /**
     * Working copy that all offset edits go into. It reaches the shared setup only through
     * copyFrom in OK or Apply, so Cancel and Back discard it.
     */
    private final CalriBexSetup mCalriBexSetups;

    // -------------------------------------------------------------------------------------------
    public CubeSP_EditCalriBexSetupActivity() {

        CalriBexSetup headSetd = settings.getCalriBexSetup();
        // Locks the shared setup while it is copied, so other code that synchronizes on the same
        // object cannot change it mid-copy.
        synchronized (headSetd) {
            mCalriBexSetups = new CalriBexSetup(headSetd);
        }
    }

    // -------------------------------------------------------------------------------------------
    private void updateSetupIcon(int idView, int SetupId) {

        ImageView iv = (ImageView) findViewById(idView);
        if (iv != null) {
            int kind = AntennaCodes.getKind(SetupId);
            // Integer.MAX_VALUE means no icon was chosen. Kinds 1 and 2 share one drawable, and
            // any other kind leaves the current image untouched.
            int res = Integer.MAX_VALUE;
            switch (kind) {
                case 1:
                case 2:
                    res = R.drawable.cubesp_sh_reltoab;
                    break;
                default:
                    break;
            }
            if (res != Integer.MAX_VALUE) {
                iv.setImageDrawable(AppHelper.getResourceDrawable(this, res));
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    private boolean saveSettings(boolean direc, boolean offset) {

        // Any exception returns false, and the callers then skip copyFrom and save. Settings keys
        // already put before the failure stay put in memory.
        try {

            if (direc) {
                // Unparsable text falls back to 30, then the value is clamped to 2..500, so "1000"
                // becomes 500 and "1" becomes 2. The three doubles get no fallback or range check
                // here.
                int directionDetectNumEpochs = NumberParser.parseIntOr(edDirDetectNumEpochs.getText().toString(), 30);
                double directionDetectRmsThresh = UnitUtils.parseDouble(edDirDetectRmsThresh.getText().toString());
                double directionDetectWeightCurrAngle = UnitUtils.parseDouble(edDirDetectWeightCurrAngle.getText().toString());
                double directionDetectAccelThresh = UnitUtils.parseDouble(edDirDetectAccelThresh.getText().toString());

                directionDetectNumEpochs = Math.max(2, Math.min(500, directionDetectNumEpochs));

                settings.putInt("autoabbywalknumepochs", directionDetectNumEpochs);
                settings.putDouble("autoabbywalkrmsthresh", directionDetectRmsThresh);
                settings.putDouble("autoabbywalkweightcurrangle", directionDetectWeightCurrAngle);
                settings.putDouble("autoabbywalkaccelthresh", directionDetectAccelThresh);

                boolean useCalriBexSetupFromCAN = cbCalriBexSetupFromCANMsg.isChecked();
                // The spinner code is mapped to an index and back to a code, so the stored id is
                // whatever codeOf returns for that index.
                int calriBexForcedSetupIndex = AntennaCodes.indexOf(spnForcedCalriBexSetup.getSelectedCodeInt());
                int calriBexForcedSetupId = AntennaCodes.codeOf(calriBexForcedSetupIndex);

                // Stored as the string "yes" or "no". loadDirDetectSettings treats only "yes" as
                // checked, so a missing key reads as unchecked.
                settings.putString("singleheadsetupfromcanmsg", (useCalriBexSetupFromCAN) ? "yes" : "no");
                settings.putInt("singleheadforcedsetupid", calriBexForcedSetupId);
            }

            if (offset) {
                int selEdit = AntennaCodes.indexOf(spnSelEditingCalriBexSetup.getSelectedCodeInt());
                // Empty or unparsable input yields NaN, and the NaN checks below then leave that
                // offset component unchanged rather than zeroing it.
                double offsetY = UnitUtils.parseUnitInputOr(etYOffset.getText().toString(), Double.NaN);
                double offsetX = UnitUtils.parseUnitInputOr(etXOffset.getText().toString(), Double.NaN);
                double offsetZ = UnitUtils.parseUnitInputOr(etZOffset.getText().toString(), Double.NaN);

                // If getSetup returns null, the first field assignment throws, and the catch makes
                // the method return false.
                CalriBexSetup.HeadOffset headOffset = mCalriBexSetups.getSetup(selEdit, false);
                if (!Double.isNaN(offsetY)) {
                    headOffset.deltaY = offsetY;
                }
                if (!Double.isNaN(offsetX)) {
                    headOffset.deltaX = offsetX;
                }
                if (!Double.isNaN(offsetZ)) {
                    headOffset.deltaZ = offsetZ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // -------------------------------------------------------------------------------------------
    private void loadDirDetectSettings(boolean init) {

        // Defaults of 30, 0.15, 0.95 and 0.05 apply when the keys are absent. On the non-init path
        // these fields are also reloaded from settings, so unsaved text in them is replaced.
        edDirDetectNumEpochs.setText(String.valueOf(settings.getInt("autoabbywalknumepochs", 30)));
        edDirDetectRmsThresh.setText(String.valueOf(settings.getDouble("autoabbywalkrmsthresh", 0.15)));
        edDirDetectWeightCurrAngle.setText(String.valueOf(settings.getDouble("autoabbywalkweightcurrangle", 0.95)));
        edDirDetectAccelThresh.setText(String.valueOf(settings.getDouble("autoabbywalkaccelthresh", 0.05)));

        int calriBexSetupId;
        if (init) {
            boolean useCalriBexSetupFromCAN = settings.getString("singleheadsetupfromcanmsg", "").equals("yes");
            cbCalriBexSetupFromCANMsg.setChecked(useCalriBexSetupFromCAN);

            int forcedSHSetupId = settings.getInt("singleheadforcedsetupid", 0);
            // A stored id is normalised through indexOf and codeOf before the spinner is selected
            // with it as a string. The icon receives the index, not the code.
            int calriBexForcedSetupIndex = AntennaCodes.indexOf(forcedSHSetupId);
            forcedSHSetupId = AntennaCodes.codeOf(calriBexForcedSetupIndex);
            spnForcedCalriBexSetup.selectByCode(forcedSHSetupId + "");
            calriBexSetupId = calriBexForcedSetupIndex;
        } else {
            // Reached from the spinner listener. The icon follows the current spinner choice
            // instead of the stored setting.
            calriBexSetupId = AntennaCodes.indexOf(spnForcedCalriBexSetup.getSelectedCodeInt());
        }
        updateSetupIcon(R.id.iv_forcesingleheadsetup, calriBexSetupId);

    }

    // -------------------------------------------------------------------------------------------
    private void loadEditingSetup(boolean init) {

        int calriBexSetupId;
        if (init) {
            // On init only the spinner and the icon are set. The offset text fields are filled
            // only on the non-init path, such as a spinner selection reaching onItemSelected2.
            calriBexSetupId = settings.resolveCalriBexSetup(false);
            spnSelEditingCalriBexSetup.selectByCode(AntennaCodes.codeOf(calriBexSetupId) + "");
        } else {
            calriBexSetupId = AntennaCodes.indexOf(spnSelEditingCalriBexSetup.getSelectedCodeInt());
            CalriBexSetup.HeadOffset headOffset = mCalriBexSetups.getSetup(calriBexSetupId, false);
            // A null offset leaves the three text fields showing whatever they held before.
            if (headOffset != null) {
                etYOffset.setText(UnitUtils.formatSigned(headOffset.deltaY, true));
                etXOffset.setText(UnitUtils.formatSigned(headOffset.deltaX, true));
                etZOffset.setText(UnitUtils.formatSigned(headOffset.deltaZ, true));
            }
        }
        updateSetupIcon(R.id.iv_seleditsingleheadsetup, calriBexSetupId);

    }

    // -------------------------------------------------------------------------------------------
    @OnClick
    void OnBackClicked() {
        // Back behaves exactly like Cancel: RESULT_CANCELED, and the working copy is dropped.
        OnCancelClicked();
    }

    @OnClick
    void OnCancelClicked() {

        setResult(Activity.RESULT_CANCELED);
        finish();

    }

    @OnClick
    void OnOkClicked() {

        // In read-only mode a toast is shown, nothing is written and the activity stays open.
        if (mReadOnly) {
            showToastResource(R.string.msg_cannotdo_readonlyaccess, Toast.LENGTH_SHORT, false);
        } else {
            if (saveSettings(true, true)) {
                // The copy is pushed into the shared setup before settings.save(), so the save
                // call comes after both the keys and the setup are updated.
                settings.getCalriBexSetup().copyFrom(mCalriBexSetups);
                settings.save();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

    }

    // -------------------------------------------------------------------------------------------
    @OnClick
    void OnBtnApplyClick() {

        // Same steps as OK but the activity stays open. The keyboard is hidden first.
        hideKeyboard();
        if (mReadOnly) {
            showToastResource(R.string.msg_cannotdo_readonlyaccess, Toast.LENGTH_SHORT, false);
        } else {
            if (saveSettings(true, true)) {
                settings.getCalriBexSetup().copyFrom(mCalriBexSetups);
                settings.save();
            }
        }

    }

    // -------------------------------------------------------------------------------------------
    @OnClick
    void OnBtnCalibrateClick() {

        // Pending edits are applied before calibration starts. In read-only mode calibration still
        // opens, but nothing is applied.
        if (!mReadOnly) {
            OnBtnApplyClick();
        }

        Intent intent = new Intent(CubeSP_EditCalriBexSetupActivity.this,
                CubeSP_CalriBexCalibrateActivity.class);

        // Request code 100. Only an OK result that carries data changes anything.
        startTrackedActivity(intent, 100, new ActivityResultHandler() {

            @Override
            public void onOkResult(Intent data) {
                if (data != null) {
                    // Extra dblCalibDeltaX goes into deltaX and dblCalibDeltaY into deltaY, with
                    // 0.0 if an extra is missing, and Z is left alone. The target entry is the
                    // spinner selection when the result arrives.
                    double calibDeltaE = data.getDoubleExtra("dblCalibDeltaX", 0.0);
                    double calibDeltaN = data.getDoubleExtra("dblCalibDeltaY", 0.0);

                    int selEdit = AntennaCodes.indexOf(spnSelEditingCalriBexSetup.getSelectedCodeInt());

                    CalriBexSetup.HeadOffset headOffset = mCalriBexSetups.getSetup(selEdit, false);
                    if (headOffset != null) {
                        headOffset.deltaX = calibDeltaE;
                        headOffset.deltaY = calibDeltaN;
                    }

                    // Refreshes the text fields from the copy. Otherwise a later saveSettings
                    // would parse the old field text and overwrite the calibrated X and Y.
                    loadEditingSetup(false);
                }
            }
        });

    }

    // -------------------------------------------------------------------------------------------
    @Override
    public void onItemSelected2(View view, String valueForCode, String text) {

        // Each spinner is told apart by its view id. Any other view is ignored.
        switch (view.getId()) {
            case R.id.spn_forcedsingleheadsetup:
                loadDirDetectSettings(false);
                break;
            case R.id.spn_seleditsingleheadsetup:
                loadEditingSetup(false);
                break;
            default:
                break;
        }

    }

    // -------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cubesp_editsingleheadsetup);
        ButterKnife.bind(this, getWindow().getDecorView());

        Intent intent = getIntent();
        // Missing extra means editable.
        mReadOnly = intent.getBooleanExtra("readonly", false);

        if (mReadOnly) {
            setTextOrButtonText(R.id.header_text_view, readText(R.id.header_text_view)
                    + "\n(" + getString(R.string.readonly) + ")");
        }

        // Check if the forced single head setup is valid, otherwise reset it to the default
        int calriBexForcedSetupIndex = AntennaCodes.indexOf(settings.getInt("singleheadforcedsetupid", 0));
        // An invalid stored forced id is replaced by codeOf(2) and saved immediately, even in
        // read-only mode.
        if (!AntennaCodes.isValid(calriBexForcedSetupIndex)) {
            settings.putInt("singleheadforcedsetupid", AntennaCodes.codeOf(2));
            settings.save();
        }

        // fill spinner components
        spnForcedCalriBexSetup.addIntItem(getString(R.string.singleheadsetup_reltoabdirection), AntennaCodes.codeOf(2));
        // The forced spinner offers the codes for indices 2 and 3, while the editing spinner below
        // offers only index 2.
        spnForcedCalriBexSetup.addIntItem(getString(R.string.singleheadsetup_reltocompassorimudirection), AntennaCodes.codeOf(3));
        spnForcedCalriBexSetup.setListener(this);

        spnSelEditingCalriBexSetup.addIntItem(getString(R.string.singleheadsetup_reltoabdirection), AntennaCodes.codeOf(2));
        spnSelEditingCalriBexSetup.setListener(this);

        // Listeners are attached before these loads, and init=true makes both loads read from
        // settings instead of the spinners.
        loadDirDetectSettings(true);
        loadEditingSetup(true);

        CustomizationManager cm = CustomizationManager.getInstance();
        // The parameter row is shown only when the customization code matches "STD-ROOFTROLLEY".
        if (!cm.matchesCode("STD-ROOFTROLLEY")) {
            llParamDirDetectRoofTrolleySFS.setVisibility(View.GONE);
        } else {
            llParamDirDetectRoofTrolleySFS.setVisibility(View.VISIBLE);
        }

    }

}
