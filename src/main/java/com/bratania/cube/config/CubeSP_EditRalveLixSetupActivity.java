/*
 * Edits a working copy of the shared side table held by ServiceSettings, one MachineSide at a
 * time: a rotation angle, three offsets and three adjustment residuals, plus a checkbox flag and a
 * forced side stored under two preference keys. onCreate binds the views, fills both spinners with
 * the same four sides and loads the widgets from preferences. Spinner changes arrive through
 * onItemSelected2, which refreshes the picture and, for the editing spinner, refills the seven
 * fields from the working copy. Apply and OK validate every field, write the edited side into the
 * copy, then copy the whole table back into the shared settings and save. Calibrate opens another
 * screen whose returned point replaces the offsets.
 */
package com.bratania.cube.config;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.ralvelix.RalveLixConfig;
import app.ralvelix.RalveLixConfig.MachineSide;
import app.ralvelix.RalveLixConfig.SideSetup;
import app.files.GeoMath;
import app.files.Point3D;
import app.activity.AppHelper;
import app.survey2.ServiceSettings;
import text.StringFormat;
import numbers.NumberParser;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.CalibrationOffsetListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Registered in onCreate as the listener of both spinners, so onItemSelected2 has to tell them
 * apart by view id.
 */
public class CubeSP_EditRalveLixSetupActivity extends GeoEventBaseActivity implements GeoDropDownSpinner.SimpleSelectionListener {

    /**
     * Set once in onCreate from the "readonly" intent extra; when true, saveRalveLixSetup writes
     * nothing and only shows a toast.
     */
    private boolean readOnly = false;
    /**
     * Shared settings object; the side table and both forced-setup keys are read from and written
     * to it, and nothing is persisted until save() is called.
     */
    private final ServiceSettings prefs = ServiceSettings.getInstance();

    /**
     * These fields are assigned by the companion binding class after ButterKnife.bind in onCreate,
     * so they are still null while the constructor runs.
     */
    @BindView(R.id.cb_dualheadsetupfromcanmsg)
    CheckBox cbRalveLixSetupFromCANMsg;
    @BindView(R.id.spn_forceddualheadsetup)
    GeoDropDownSpinner spnForcedRalveLixSetup;
    @BindView(R.id.spn_seleditdualheadsetup)
    GeoDropDownSpinner spnSelEditingRalveLixSetup;
    @BindView(R.id.et_ptohtomovdircwangledeg)
    EditText_new etPtoHToMovDirCWAngleDeg;
    @BindView(R.id.et_yoffset)
    EditText_new etYOffset;
    @BindView(R.id.et_xoffset)
    EditText_new etXOffset;
    @BindView(R.id.et_zoffset)
    EditText_new etZOffset;
    @BindView(R.id.et_yadjoffset)
    EditText_new etYAdjOffset;
    @BindView(R.id.et_xadjoffset)
    EditText_new etXAdjOffset;
    @BindView(R.id.et_zadjoffset)
    EditText_new etZAdjOffset;

    /**
     * Edits land here first and reach the shared settings only when all seven inputs pass
     * validation, so leaving the screen without a successful save discards them.
     */
    private final RalveLixConfig ralveLixSetupTable;

    public CubeSP_EditRalveLixSetupActivity() {
        {
            // Copies while holding the stored table's monitor, so code that also synchronizes on
            // it cannot change it halfway through the copy.
            RalveLixConfig other = prefs.getRalveLixSetup();
            synchronized (other) {
                ralveLixSetupTable = new RalveLixConfig(other);
            }
        }
        new ArrayList<>();
        new HashMap<>();
    }

    /**
     * Sets the image for a given machine side in the given view
     *
     * @param imageViewId view id of the image view where the image will be set
     * @param side RalveLixSetup side
     */
    private void setSetupImage(int imageViewId, MachineSide side) {
        // Returns quietly when the layout has no view with this id.
        ImageView imageView = (ImageView) findViewById(imageViewId);
        if (imageView == null) {
            return;
        }

        int imageResId;
        switch (side) {
            case RightOfMachine:
                imageResId = R.drawable.cubesp_dh_right;
                break;
            case FrontOfMachine:
                imageResId = R.drawable.cubesp_dh_front;
                break;
            case LeftOfMachine:
                imageResId = R.drawable.cubesp_dh_left;
                break;
            case BackOfMachine:
                imageResId = R.drawable.cubesp_dh_back;
                break;
            default:
                // Any other side has no image
                return;
        }
        imageView.setImageDrawable(AppHelper.getResourceDrawable(this, imageResId));
    }

    /**
     * With readFromPreferences true, pushes the stored flag and forced side into the widgets;
     * otherwise it takes the side from the spinner. Either way the picture for that side is shown.
     */
    private void refreshForcedSetup(boolean readFromPreferences) {
        MachineSide side;
        if (readFromPreferences) {
            // Set values from preferences file
            String value = prefs.getString("dualheadsetupfromcanmsg", "");
            // Only the exact text "yes" checks the box; a missing key gives the empty default and
            // leaves it unchecked.
            boolean b = value.equals("yes");
            cbRalveLixSetupFromCANMsg.setChecked(b);
            // onCreate resets an invalid stored code before calling this, so the code read here
            // maps to a side that isValid accepts.
            value = "" + prefs.getInt("dualheadforcedsetupid", 0);
            side = MachineSide.fromCode(Integer.parseInt(value));
            spnForcedRalveLixSetup.selectByCode(String.valueOf(side.getCode()));
        } else {
            side = MachineSide.fromCode(spnForcedRalveLixSetup.getSelectedCodeInt());
        }
        setSetupImage(R.id.iv_forcedualheadsetup, side);
    }

    /**
     * The preference branch only selects the side resolved by the settings; the seven fields are
     * filled by the other branch, which reads the working copy for whichever side the spinner
     * shows.
     */
    private void refreshEditSetup(boolean readFromPreferences) {
        MachineSide side;
        if (readFromPreferences) {
            // Set values from preferences file
            side = prefs.resolveRalveLixSetup(false);
            spnSelEditingRalveLixSetup.selectByCode(String.valueOf(side.getCode()));
        } else {
            side = MachineSide.fromCode(spnSelEditingRalveLixSetup.getSelectedCodeInt());
            // When getSetup returns null the fields keep whatever text they already had.
            SideSetup setup = ralveLixSetupTable.getSetup(side, false);
            if (setup != null) {
                // Written in English locale with a sign and three decimals, e.g. 5 becomes
                // "+5.000" and -12.3456 becomes "-12.346".
                etPtoHToMovDirCWAngleDeg.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f",
                        setup.rotationDeg));
                etYOffset.setText(UnitUtils.formatSigned(setup.deltaPToM, true));
                etXOffset.setText(UnitUtils.formatSigned(setup.deltaMToR, true));
                etZOffset.setText(UnitUtils.formatSigned(setup.deltaGroundToM, true));
                etYAdjOffset.setText(UnitUtils.formatSigned(setup.adjustResidualPToM, true));
                etXAdjOffset.setText(UnitUtils.formatSigned(setup.adjustResidualMToR, true));
                etZAdjOffset.setText(UnitUtils.formatSigned(setup.adjustResidualGroundToM, true));
            }
        }
        setSetupImage(R.id.iv_seleditdualheadsetup, side);
    }

    /**
     * Reads every widget, validates, updates the edited side and the two preference keys, then
     * copies the whole table into the shared settings and saves; bCloseDialog also ends the
     * activity with RESULT_OK.
     */
    private void saveRalveLixSetup(boolean bCloseDialog) {
        if (readOnly) {
            showToastResource(R.string.msg_cannotdo_readonlyaccess, Toast.LENGTH_SHORT, false);
            return;
        }

        boolean bCorrect = true;
        try {
            boolean b = cbRalveLixSetupFromCANMsg.isChecked();
            MachineSide forcedSide = MachineSide.fromCode(spnForcedRalveLixSetup.getSelectedCodeInt());

            // Save dualheadsetup data
            MachineSide editingSide =
                    MachineSide.fromCode(spnSelEditingRalveLixSetup.getSelectedCodeInt());
            // Each parse falls back to NaN, so one NaN test per value below catches text that
            // could not be read.
            double ralveLixSetupPtoHToMovDirCWAngleDeg =
                    NumberParser.parseOr(
                            etPtoHToMovDirCWAngleDeg.getText().toString(), Double.NaN);
            double ralveLixSetupYOffset = UnitUtils.parseUnitInputOr(etYOffset.getText().toString(),
                    Double.NaN);
            double ralveLixSetupXOffset = UnitUtils.parseUnitInputOr(etXOffset.getText().toString(),
                    Double.NaN);
            double ralveLixSetupZOffset = UnitUtils.parseUnitInputOr(etZOffset.getText().toString(),
                    Double.NaN);
            double ralveLixSetupYAdjOffset = UnitUtils.parseUnitInputOr(etYAdjOffset.getText().toString(),
                    Double.NaN);
            double ralveLixSetupXAdjOffset = UnitUtils.parseUnitInputOr(etXAdjOffset.getText().toString(),
                    Double.NaN);
            double ralveLixSetupZAdjOffset = UnitUtils.parseUnitInputOr(etZAdjOffset.getText().toString(),
                    Double.NaN);
            // A single NaN among the seven values marks the whole entry invalid.
            bCorrect = !Double.isNaN(ralveLixSetupPtoHToMovDirCWAngleDeg);
            if (Double.isNaN(ralveLixSetupYOffset)) {
                bCorrect = false;
            }
            if (Double.isNaN(ralveLixSetupXOffset)) {
                bCorrect = false;
            }
            if (Double.isNaN(ralveLixSetupZOffset)) {
                bCorrect = false;
            }
            if (Double.isNaN(ralveLixSetupYAdjOffset)) {
                bCorrect = false;
            }
            if (Double.isNaN(ralveLixSetupXAdjOffset)) {
                bCorrect = false;
            }
            if (Double.isNaN(ralveLixSetupZAdjOffset)) {
                bCorrect = false;
            }
            // Example: Y 4.5 plus adjustment 0.2 gives 4.7, inside [0, 10]; X -9 plus -1.5 gives
            // -10.5, whose magnitude exceeds 10, so the entry is rejected. Z has no range check.
            if (bCorrect) {
                // Total Y offset must be within [0, 10] and total X offset within [-10, 10]
                bCorrect = ralveLixSetupYOffset + ralveLixSetupYAdjOffset >= 0 &&
                        Math.abs(ralveLixSetupXOffset +
                                ralveLixSetupXAdjOffset) <= 10 &&
                        ralveLixSetupYOffset +
                                ralveLixSetupYAdjOffset <= 10;
                if (bCorrect) {
                    // Only the side chosen in the editing spinner is overwritten; other sides keep
                    // whatever the working copy already holds.
                    SideSetup setup = ralveLixSetupTable.getSetup(editingSide, false);
                    setup.adjustResidualMToR = ralveLixSetupXAdjOffset;
                    setup.adjustResidualPToM = ralveLixSetupYAdjOffset;
                    setup.adjustResidualGroundToM = ralveLixSetupZAdjOffset;
                    setup.deltaMToR = ralveLixSetupXOffset;
                    setup.deltaPToM = ralveLixSetupYOffset;
                    setup.deltaGroundToM = ralveLixSetupZOffset;
                    // The angle is stored after wrapping by GeoMath.wrapDegreesSigned, not as
                    // typed.
                    setup.rotationDeg =
                            GeoMath.wrapDegreesSigned(ralveLixSetupPtoHToMovDirCWAngleDeg);

                    // Save forced dualheadsetup
                    prefs.putString("dualheadsetupfromcanmsg", b ? "yes" : "no");
                    prefs.putInt("dualheadforcedsetupid", forcedSide.getCode());
                }
            }
            if (!bCorrect) {
                // The dialog does not block; execution goes on to the reload of the edited side
                // right away.
                new AlertDialog.Builder(CubeSP_EditRalveLixSetupActivity.this)
                        .setIcon(R.drawable.ko_1)
                        .setTitle(R.string.dialog_prompt)
                        .setCancelable(false)
                        .setMessage(getString(R.string.calib_error_dataentry))
                        .setPositiveButton(getString(R.string.button_ok), new RalveLixSetupClickListener(this))
                        .show();
            }
        } catch (Exception e) {
            // Any exception, such as a null side setup, ends in the reload branch like invalid
            // input, but without the error dialog.
            bCorrect = false;
            e.printStackTrace();
        }

        if (bCorrect) {
            // If everything was right, we save the data
            prefs.getRalveLixSetup().copyFrom(ralveLixSetupTable);
            prefs.save();
            showToastText(getString(R.string.calib_apply_data), false);
            if (bCloseDialog) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // If there was an error, we reload the stored values of the edited side
            refreshEditSetup(false);
        }
    }

    private void clearFocusSafely(View view) {
        // Clears focus once if the view holds it, then pauses 10 ms.
        if (view.hasFocus()) {
            view.clearFocus();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Provides functionality to the Back button of the activity
     */
    @OnClick
    void OnBackClicked() {
        // Back behaves exactly like Cancel: nothing is saved.
        OnCancelClicked();
    }

    /**
     * Provides functionality to the Apply button of the activity
     */
    @OnClick
    void OnBtnApplyClick() {
        // Apply saves but keeps the screen open for further edits.
        hideKeyboard();
        saveRalveLixSetup(false);
    }

    /**
     * Provides functionality to the Calibrate button of the activity
     */
    @OnClick
    void OnBtnCalibrateClick() {
        // Focus is cleared on the six offset fields before the calibration list opens; the angle
        // field is not included.
        clearFocusSafely(etXOffset);
        clearFocusSafely(etYOffset);
        clearFocusSafely(etZOffset);
        clearFocusSafely(etXAdjOffset);
        clearFocusSafely(etYAdjOffset);
        clearFocusSafely(etZAdjOffset);

        Intent intent = new Intent(this, CalibrationOffsetListActivity.class);
        // The side being edited travels as an enum extra, which Intent stores as a Serializable.
        intent.putExtra("ENUM_DUALHEADSETUP",
                MachineSide.fromCode(spnSelEditingRalveLixSetup.getSelectedCodeInt()));

        // Request code 4 tags this launch; the anonymous handler receives its result.
        startTrackedActivity(intent, 4, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                if (data != null) {
                    // Expects a Point3D under the key "CALIB"; x, y and z go to the X, Y and Z
                    // offsets and the adjustments are zeroed, so each total equals the calibrated
                    // value. Nothing is stored until Apply or OK.
                    Point3D point3D = (Point3D) data.getExtras().getSerializable("CALIB");
                    etXOffset.setText(UnitUtils.formatSigned(point3D.xCoord, true));
                    etYOffset.setText(UnitUtils.formatSigned(point3D.yCoord, true));
                    etZOffset.setText(UnitUtils.formatSigned(point3D.zCoord, true));
                    etXAdjOffset.setText("0");
                    etYAdjOffset.setText("0");
                    etZAdjOffset.setText("0");
                }
            }

            @Override
            public void onCancelResult(Intent data) {
                // Do nothing
            }
        });
    }

    /**
     * Provides functionality to the Cancel button of the activity
     */
    @OnClick
    void OnCancelClicked() {
        // The working copy is dropped with the activity; the shared settings keep whatever the
        // last successful save wrote.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Provides functionality to the Ok button of the activity
     */
    @OnClick
    void OnOkClicked() {
        // OK closes the screen only when the save passes validation; otherwise it stays open.
        saveRalveLixSetup(true);
    }

    // GeoDropDownSpinner.SimpleSelectionListener implementation
    @Override
    public void onItemSelected2(View selectorWidget, String label, String itemCode) {
        // Refreshes only the picture, and for the editing spinner the fields, of the spinner that
        // changed.
        final int id = selectorWidget.getId();
        if (id == R.id.spn_forceddualheadsetup) {
            refreshForcedSetup(false);
        } else if (id == R.id.spn_seleditdualheadsetup) {
            refreshEditSetup(false);
        }
    }

    // Event handlers
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call to super
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cubesp_editdualheadsetup);
        // Binding must come before any use of the annotated fields, including the refresh calls at
        // the end.
        ButterKnife.bind(this, this.getWindow().getDecorView());

        // Check if we are in READ ONLY mode
        readOnly = getIntent().getBooleanExtra("readonly", false);
        // In read-only mode the header gets the read-only label appended on a new line.
        if (readOnly) {
            String modName = readText(R.id.header_text_view);
            setTextOrButtonText(R.id.header_text_view, modName + "\n(" + getString(R.string.readonly) + ")");
        }

        // If the stored forced setup is not valid, reset it to the default RightOfMachine
        MachineSide currentForcedSide = MachineSide.fromCode(prefs.getInt("dualheadforcedsetupid", 0));
        if (!currentForcedSide.isValid()) {
            currentForcedSide = MachineSide.RightOfMachine;
            // The corrected code is saved at once so the later refresh reads a valid side.
            prefs.putInt("dualheadforcedsetupid", currentForcedSide.getCode());
            prefs.save();
        }

        // Initialize components in the dropdown spinner components
        // Forced RalveLixSetup
        spnForcedRalveLixSetup.addIntItem(
                getString(R.string.dualheadsetup_rightofmachine),
                MachineSide.RightOfMachine.getCode());
        spnForcedRalveLixSetup.addIntItem(
                getString(R.string.dualheadsetup_frontofmachie),
                MachineSide.FrontOfMachine.getCode());
        spnForcedRalveLixSetup.addIntItem(
                getString(R.string.dualheadsetup_leftofmachine),
                MachineSide.LeftOfMachine.getCode());
        spnForcedRalveLixSetup.addIntItem(
                getString(R.string.dualheadsetup_backofmachine),
                MachineSide.BackOfMachine.getCode());
        spnForcedRalveLixSetup.setListener(this);
        // RalveLixSetup selected for editing
        spnSelEditingRalveLixSetup.addIntItem(
                getString(R.string.dualheadsetup_rightofmachine),
                MachineSide.RightOfMachine.getCode());
        spnSelEditingRalveLixSetup.addIntItem(
                getString(R.string.dualheadsetup_frontofmachie),
                MachineSide.FrontOfMachine.getCode());
        spnSelEditingRalveLixSetup.addIntItem(
                getString(R.string.dualheadsetup_leftofmachine),
                MachineSide.LeftOfMachine.getCode());
        spnSelEditingRalveLixSetup.addIntItem(
                getString(R.string.dualheadsetup_backofmachine),
                MachineSide.BackOfMachine.getCode());
        spnSelEditingRalveLixSetup.setListener(this);

        // Refresh helpertext fields
        refreshForcedSetup(true);
        refreshEditSetup(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
