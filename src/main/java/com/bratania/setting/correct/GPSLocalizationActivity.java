/*
 * Shows the project's control points in a list, lets the user add, edit, delete, import and export
 * them, and computes conversion parameters from them. Point data comes from one of two stores
 * taken from a CorrectSession: calculator when it is non-null, otherwise legacyCalculator, and
 * every branch below checks calculator first. localizationState.isBusy is set true only after a
 * calculation finishes without an exception; it decides whether residual columns are filled and
 * whether the scale-factor confirmation may run. Callers enter through startForResult, whose task
 * checks the coordinate system before opening this screen. A cancelled finish is routed through
 * localizationNotice before the activity closes.
 */
package com.bratania.setting.correct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.activity.License;
import app.pelvebex.UserPelveBexStore;
import app.tutorial.StringTrim;
import app.util2.ConditionalTask;
import angle.AngleConverter;
import text.StringFormat;

import com.geo.coordconvert.CoordinateSystem_ConvertCalculateParameter;
import com.geo.coordconvert.CoordinateSystem_Parameter;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.AbstractPointConverter;
import com.bratania.cube.ControlPointParams;
import com.bratania.cube.ControlPointParams;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.GeoidCorrector;
import com.bratania.cube.ParameterWrapper;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.config.CoordinateConvertConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.setting.coordsystem.EditCoordinateSystemActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * List screen for control points; the base list class pulls row text through getRowCount,
 * getRowValues and findRowTextViews and calls deleteRow and deleteAll.
 */
public class GPSLocalizationActivity extends CommonListActivity {
    /**
     * Visible rows only; when hideUnused is set some store points are skipped, so a row position
     * can differ from the point's index in the store, which RowItem.index keeps.
     */
    private final ArrayList<RowItem> rows = new ArrayList<>();
    /**
     * Evaluated once when the class loads, so a licence change during the process is not seen here
     * or in StartLocalizationTask.
     */
    private final static boolean licensedForLocalization =
            License.isAtLeastVersion(License.versionTwo)
            || License.isExpired();

    /**
     * Used in onCreate through submit and isValid, and in finish through submitStored when the
     * result is RESULT_CANCELED.
     */
    private CorrectController localizationNotice;
    /**
     * Only read when calculator is null; both stores are taken from localizationState in onCreate.
     */
    AbstractPointConverter legacyCalculator;
    CoordinateLibraryManager calculator;
    CorrectSession localizationState;

    /**
     * Toggled by the hide-unused checkbox; reloadRows then skips points whose plane and height
     * flags are both off.
     */
    private boolean hideUnused = false;
    /**
     * Mirrors the value last given to setResult through setResultCode; it starts at 0, the value
     * of RESULT_CANCELED, so finish takes the deferred path unless another code was set.
     */
    private int resultCode = 0;

    /**
     * Called from the deferred task in onCreate after the first reloadRows, so clicks cannot reach
     * onClick before rows exist.
     */
    private void bindButtonListeners() {
        bindClickListener(R.id.button_close_back);
        bindClickListener(R.id.btn_tl);
        bindClickListener(R.id.btn_tcl);
        bindClickListener(R.id.btn_tcr);
        bindClickListener(R.id.btn_tr);
        bindClickListener(R.id.btn_l);
        bindClickListener(R.id.btn_cl);
        bindClickListener(R.id.btn_cr);
        bindClickListener(R.id.btn_r);

        // The checkbox may be missing from the layout, hence the null check; each change rebuilds
        // the rows with the new filter.
        CheckBox cb = (CheckBox) findViewById(R.id.cb_hideunusedpts);

        if (cb != null) cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                hideUnused = buttonView.isChecked();
                reloadRows();
            }
        });
    }

    /**
     * Reached from the btn_r branch when at most one point is counted as used; OK goes on to ask
     * for a localization name, Cancel marks the result cancelled and closes the screen.
     */
    private void showApplyParameterConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.menu_icon_3_pressed);
        builder.setTitle(R.string.dialog_prompt);
        builder.setMessage(R.string.dialog_message_apply_calculated_parameter);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                promptForLocalizationName(GPSLocalizationActivity.this);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An exception from dismiss is swallowed so the cancel path still sets the result
                // and finishes.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

                GPSLocalizationActivity.setResultCode(GPSLocalizationActivity.this, RESULT_CANCELED);
                finish();
            }
        });

        builder.create().show();
    }

    /**
     * Runs a calculation on the session according to the configured convert mode. Mode 0 calls
     * calculateHAndV(false) and forces isNew false. Mode 1 may first recalculate and adopt a new
     * coordinate system. Mode 2 only tries that recalculation. All modes then compute precision.
     * Afterwards the rows are rebuilt and the result screen opens with request code 5.
     */
    final void applyCalculatedParameter(boolean isNew) {
        // Cleared first so a calculation that throws leaves residual columns showing "----".
        localizationState.isBusy = false;
        localizationState.isNew = isNew;

        CoordinateLibraryManager cubeSession = localizationState.cubeSession;
        CoordinateSystem_ConvertCalculateParameter calcPars = CoordinateConvertConfig.
                getInstance().getConvertParameter();
        CoordinateSystem_Parameter parameter;

        // The configured calculation parameters are loaded before any calculate call reads them.
        cubeSession.calculator.SetConvertCalculatePar(calcPars);
        // Static flag turned off for the whole calculation; the finally block turns it back on
        // even when a calculation throws.
        GeoidCorrector.disabled = true;

        boolean recalculateSevern;

        try {
            switch (CoordinateConvertConfig.getInstance().getConvertMode()) {
                case 0: {
                    localizationState.isNew = false;
                    cubeSession.calculateHAndV(false);
                    break;
                }
                case 1: {
                    // recalculateSevern starts as the isNew value, and the && means
                    // calculateSevernPar runs only when isNew is false. Example: isNew false and
                    // calculateSevernPar returns true gives calculateHAndV(true); isNew false and
                    // it returns false gives calculateHAndV(false); isNew true skips it and gives
                    // calculateHAndV(true).
                    if (!(recalculateSevern = localizationState.isNew)
                            && cubeSession.calculateSevernPar()) {
                        parameter = cubeSession.getCalculateCoordinateSystem();
                        cubeSession.setCoordinateSystem(parameter);
                        recalculateSevern = true;
                    }

                    cubeSession.calculateHAndV(isNew || recalculateSevern);
                    break;
                }
                case 2: {
                    localizationState.isNew = false;

                    if (cubeSession.calculateSevernPar()) {
                        parameter = cubeSession.getCalculateCoordinateSystem();
                        cubeSession.setCoordinateSystem(parameter);
                    }
                }
            }

            // Set true only if every preceding call returned normally; an exception jumps past
            // this line to the catch.
            cubeSession.calculatePrecision();
            localizationState.isBusy = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GeoidCorrector.disabled = false;
        }

        // Rows are rebuilt before the result screen opens so residual columns reflect the new
        // isBusy value.
        reloadRows();
        Intent intent = new Intent();
        intent.setClass(this, TransformParameterResultActivity.class);
        startTrackedActivity(intent, 5, new RefreshReceiver(this));
    }

    /**
     * Trims the name, treating null as empty. An empty name gives the "enter a name" alert. With
     * licence version two or higher, a name already found in UserPelveBexStore gives the "already
     * used" alert; other licences skip that check. It returns true when no alert was set, and
     * shows the alert as a toast unless isSilent. Example: "  " trims to "" and returns false.
     */
    static boolean validateLocalizationName(GPSLocalizationActivity activity, String name, boolean isSilent) {
        String alert = "";

        if (name != null) name = name.trim();
        else name = "";

        if (name.isEmpty())
            alert = activity.getString(R.string.prompt_edittext_input_name);

        else if (License.isAtLeastVersion(License.versionTwo)) {
            if (UserPelveBexStore.getInstance().findByName(name) != null)
                alert = activity.getString(R.string.rs_namealreadyused);
        }

        if (alert.isEmpty()) {
            return true;
        } else {
            if (!isSilent) {
                activity.showToastText(alert, false);
            }

            return false;
        }
    }

    /**
     * Keeps the field and the Activity result in step, since finish reads the field rather than
     * the Activity result.
     */
    static void setResultCode(GPSLocalizationActivity activity, int resultCode) {
        activity.resultCode = resultCode;
        activity.setResult(resultCode);
    }

    /**
     * Opens a single-value input with the project name as default and a 32-character limit;
     * request code 100, with PointNameQueryTask receiving the answer.
     */
    static void promptForLocalizationName(final GPSLocalizationActivity activity) {
        final String defaultName = ProjectManager.getInstance().getName();
        QueryUserForOneValue.QueryParams args = new QueryUserForOneValue.QueryParams();
        args.title = activity.getString(R.string.localization_name);
        args.message = activity.getString(R.string.localization_entername);
        args.maxLength = 32;
        args.defaultValue = defaultName;
        Intent intent = new Intent(activity, QueryUserForOneValue.class);
        activity.startDeferredActivity(intent, 100, new PointNameQueryTask(activity, args));
    }

    /**
     * On RESULT_CANCELED the real close is handed to localizationNotice.submitStored as a task, so
     * the screen stays open until that task runs; any other result closes immediately.
     */
    @Override
    public void finish() {
        ConditionalTask later = new ConditionalTask() {
            @Override
            public void run2() {
                // Calls the base finish through the outer class, so this override is not entered
                // again.
                GPSLocalizationActivity.super.finish();
            }
        };

        if (resultCode == RESULT_CANCELED) {
            localizationNotice.submitStored(this, later);

        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The store is reset before the dialog appears, so this takes effect whichever choice the
        // user then makes.
        if (calculator != null) calculator.resetConvertFile();
        else legacyCalculator.clearPoints();

        String prompt = getString(R.string.prompt_quitcurrfunction);

        // Confirming marks the result cancelled and finishes; the null argument gives the decline
        // button no action.
        DialogHelper.showConfirmDialog(this, prompt,
                new Runnable() {
                    @Override
                    public void run() {
                        GPSLocalizationActivity.setResultCode(GPSLocalizationActivity.this, RESULT_CANCELED);
                        finish();
                    }
                },
                null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_close_back: {
                onBackPressed();
                break;
            }
            case R.id.btn_tl: {
                Intent intent = new Intent(this, EditParameterPointActivity.class);
                // Position -1 with edit mode off opens the point editor for a new point, request
                // code 1.
                intent.putExtra("bol_edit_mode", false);
                intent.putExtra("Position", -1);
                startTrackedActivity(intent, 1, new ResetStateBroadcastReceiver(this));
                break;
            }
            case R.id.btn_tcl: {
                // The selection is a row position; it is mapped to the store index through
                // RowItem. Example: with hideUnused on, row 0 may be store point 3.
                int index = getSelectedPosition();
                if (index == -1) {
                    this.showToastResource(R.string.toast_select_point_first, 0, false);
                    break;
                }
                int index1 = this.rows.get(index).index;
                int count;
                if (calculator != null) count = calculator.getPointCount();
                else count = legacyCalculator.getPointCount();

                // An index outside the store's point count is ignored without a message.
                if ( index1 >= 0 && index1 < count) {
                    Intent intent = new Intent();
                    intent.setClass(this, EditParameterPointActivity.class);
                    intent.putExtra("bol_edit_mode", true);
                    intent.putExtra("Position", index1);
                    startTrackedActivity(intent, 2, new ResetStateReceiver(this));
                }
                break;
            }
            case R.id.btn_tcr: {
                this.onButtonDelete();
                break;
            }
            case R.id.btn_tr: {
                Intent intent = new Intent();
                intent.setClass(this, TransformParameterSettingActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_l: {
                // isBusy is cleared and the session's coordinate system reset to the project's
                // before any check, so residuals are cleared even when a check below stops the
                // calculation.
                localizationState.isBusy = false;

                ParameterWrapper inputSetup =
                        CoordinateSystemManager.getInstance().getSettings().getParameters();

                localizationState.cubeSession.setCoordinateSystem(inputSetup);

                if (calculator != null) {
                    // At least one point must exist, and countUsedPoints(true, false) must return
                    // at least one, before a calculation may start.
                    if (calculator.getPointCount() < 1) {
                        this.showToastResource(R.string.toast_control_point_empty, 0, false);
                        break;
                    }
                    if (calculator.countUsedPoints(true, false) < 1) {
                        this.showToastResource(R.string.toast_control_point_enable1atleast, 0, false);
                        break;
                    }
                } else {
                    if (legacyCalculator.getPointCount() < 1) {
                        this.showToastResource(R.string.toast_control_point_empty, 0, false);
                        break;
                    }
                    if (legacyCalculator.countUsedPoints(true, false) < 1) {
                        this.showToastResource(R.string.toast_control_point_enable1atleast, 0, false);
                        break;
                    }
                }
                // In mode 1 with a transformation already in use, the user confirms through
                // ConfirmClickListener or CancelClickListener; otherwise the calculation runs at
                // once with isNew false.
                if (CoordinateConvertConfig.getInstance().getConvertMode() == 1
                        && CoordinateSystemManager.getInstance().getTransformation().getUse()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.drawable.menu_icon_3_pressed);
                    builder.setTitle(R.string.dialog_prompt);
                    builder.setMessage(R.string.dialog_message_seven_parameter_already_used);
                    builder.setPositiveButton(R.string.button_ok, new ConfirmClickListener(this));
                    builder.setNegativeButton(R.string.button_cancel, new CancelClickListener(this));
                    builder.create().show();
                } else {
                    this.applyCalculatedParameter(false);
                }
                break;
            }
            case R.id.btn_cl: {
                // COT and LOC are always offered. JXL is added for licence version 5 or higher, or
                // an expired licence. TXT and CSV are added for licence version two or higher. The
                // result arrives under request code 3 through Hit.
                Intent intent = new Intent(this, BrowseForFileActivity.class);
                ArrayList<String> fileFormatList = new ArrayList<>();
                fileFormatList.add("*.COT");
                fileFormatList.add("*.LOC");

                if ( License.isVersionAtLeast(5)
                        || License.isExpired() ) {
                    fileFormatList.add("*.JXL");
                }

                if (License.isAtLeastVersion(License.versionTwo)) {
                    fileFormatList.add("*.TXT");
                    fileFormatList.add("*.CSV");
                }

                intent.putExtra("RootPath", ProjectManager.getInstance().getCoordinatePath());
                intent.putStringArrayListExtra("FileFormatList", fileFormatList);
                startTrackedActivity(intent, 3, new Hit(this));
                break;
            }
            case R.id.btn_cr: {
                // Export offers only COT and LOC, enables typing a file name and starts in the
                // export path, request code 4.
                Intent intent = new Intent(this, BrowseForFileActivity.class);
                ArrayList<String> fileFormatList = new ArrayList<>();
                fileFormatList.add("*.COT");
                fileFormatList.add("*.LOC");
                intent.putExtra("InputNameEnable", true);
                intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
                intent.putStringArrayListExtra("FileFormatList", fileFormatList);
                startTrackedActivity(intent, 4, new LocalizationExportReceiver(this));
                break;
            }
            case R.id.btn_r: {
                int points;
                String echos;

                // The store is reset before isBusy is checked, as in onBackPressed.
                if (calculator != null) calculator.resetConvertFile();
                else legacyCalculator.clearPoints();

                // A toast is shown and nothing else happens unless a calculation has finished
                // successfully.
                if (!localizationState.isBusy) {
                    showToastResource(R.string.loc_notcalculatedyet, 0, false);
                    break;

                } else if (calculator != null) {
                    ProjectSettings projectSettings = calculator.getCalculateSystem();

                    // With at most one point counted as used, the apply/cancel dialog replaces the
                    // scale-factor prompt.
                    if (calculator.countUsedPoints(false, true) <= 1) {
                        showApplyParameterConfirm();
                        break;
                    }

                    double scaleFactor;
                    // Uses the four-parameter scale factor when that set is in use, otherwise the
                    // projection's TK; points only chooses which label is appended below (0 gives
                    // the 2D label, 1 the projection label).
                    if (projectSettings.getFourPar2().getBUse()) {
                        scaleFactor = projectSettings.getFourPar2().getDCk();
                        points = 0;
                    } else {
                        scaleFactor = projectSettings.getProjectHolder().getTK();
                        points = 1;
                    }

                    // Locale.ENGLISH keeps '.' as the decimal separator whatever the device
                    // locale, which the contains(".") test in the loop relies on.
                    String sf = StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", scaleFactor);

                    // Repeats while the text still has a decimal point and ends in "00", handing
                    // it to trimChars each pass.
                    while (sf.contains(".") && sf.endsWith("00")) {
                        sf = StringTrim.trimChars(sf, 1, 0);
                    }

                    if (points != 0)
                        echos = sf + " (" + getString(R.string.loc_sf_isprjscalefactor) + ")";

                    else
                        echos = sf + " (" + getString(R.string.loc_sf_is2drtscalefactor) + ")";

                    String prompt2 = getString(R.string.loc_scalefactorconfirm);

                    // The confirmation string is used as a format pattern whose single argument is
                    // the scale factor with its label.
                    prompt2 = StringFormat.formatWithLocale(Locale.ENGLISH, prompt2, echos);
                    // GpsLocalizationRefreshRunnable runs if the user accepts.
                    DialogHelper.showActionDialog(this, prompt2, new GpsLocalizationRefreshRunnable(this));

                } else {
                    // Legacy store: same flow as above, reading the scale from DeviceInfo when
                    // used, otherwise from the project controller.
                    ProjectSettings projectSettings = legacyCalculator.getCoordinateSystem();

                    if (legacyCalculator.countUsedPoints(false, true) <= 1) {
                        showApplyParameterConfirm();
                        break;
                    }

                    double scaleFactor;
                    if (projectSettings.getDeviceInfo().isUsed()) {
                        scaleFactor = projectSettings.getDeviceInfo().getValue();
                        points = 0;
                    } else {
                        scaleFactor = projectSettings.getProjectController().getScale();
                        points = 1;
                    }

                    String sf = StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", scaleFactor);

                    while (sf.contains(".") && sf.endsWith("00")) {
                        sf = StringTrim.trimChars(sf, 1, 0);
                    }

                    if (points != 0)
                        echos = sf + " (" + getString(R.string.loc_sf_isprjscalefactor) + ")";

                    else
                        echos = sf + " (" + getString(R.string.loc_sf_is2drtscalefactor) + ")";

                    String prompt = getString(R.string.loc_scalefactorconfirm);
                    // GpsRefreshRunnable is the accept action for the legacy store.
                    DialogHelper.showActionDialog(this, StringFormat.formatWithLocale(Locale.ENGLISH, prompt, echos), new GpsRefreshRunnable(this));
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Layout ids are assigned before super.onCreate so the base class already has them during
        // its own setup.
        itemLayoutId = R.layout.par_transform_item;
        listLayoutId = R.layout.par_transform;
        super.onCreate(icicle);
        // Both stores come from one session; which of them is null decides every later branch in
        // this class.
        localizationState = new CorrectSession(this, false);
        calculator = localizationState.cubeSession;
        legacyCalculator = localizationState.params;
        localizationNotice = new CorrectController();

        // Deferred setup: loads rows, binds buttons, and warns when the licence allows
        // localization and the notice reports valid.
        ConditionalTask later = new ConditionalTask() {
            @Override
            public boolean shouldRunOnThread() {
                return true;
            }

            @Override
            public void run2() {
                reloadRows();
                bindButtonListeners();

                if (licensedForLocalization && localizationNotice.isValid()) {
                    showToastResource(R.string.warn_localizationremoved, 0, false);
                }
            }
        };

        // With the licence the setup waits for localizationNotice.submit to run it; without it the
        // setup runs at once on this thread.
        if (licensedForLocalization) {
            localizationNotice.submit(this, later);
        } else {
            later.run2();
        }
    }

    @Override
    protected void deleteAll() {
        if (calculator != null) calculator.clearPoints();
        else legacyCalculator.close();
        localizationState.isBusy = false;
        reloadRows();
    }

    @Override
    protected void deleteRow(int position) {
        // position is a row position; the store index is taken from the RowItem before removal.
        int index = rows.get(position).index;

        if (calculator != null) {
            calculator.calculator.ControlCoordinateLibrary_RemoveAt(index);
        } else legacyCalculator.pointLibrary.points.removeAt(index);

        // A removed point invalidates the previous calculation, so residual columns go back to
        // "----".
        localizationState.isBusy = false;
        reloadRows();
    }

    @Override
    protected ArrayList<String> getRowValues(int row) {
        ArrayList<String> values = new ArrayList<>();

        if (row >= 0 && row < getRowCount()) {
            final Object rowData = rows.get(row).data;

            if (rowData instanceof ControlPointParams) {
                final ControlPointParams ppt = (ControlPointParams) rowData;

                values.add(row + ""); // row
                values.add(ppt.getStrKnownName()); // name
                values.add(UnitUtils.formatLengthDigits(ppt.getDKnownx(), 3)); // X
                values.add(UnitUtils.formatLengthDigits(ppt.getDKnowny(), 3)); // Y
                values.add(UnitUtils.formatLengthDigits(ppt.getDKnownh(), 3)); // H

                // Source coordinates count as present when |B + L| exceeds 0.0001; otherwise the
                // three source cells show "----".
                final boolean bLatLon = Math.abs(ppt.getDSourceB() + ppt.getDSourceL()) > 0.0001;

                if (bLatLon) {
                    values.add(AngleConverter.formatAngle(ppt.getDSourceB(), AngleConverter.AngleFormat.DMS, 6)); // B
                    values.add(AngleConverter.formatAngle(ppt.getDSourceL(), AngleConverter.AngleFormat.DMS, 6)); // L
                    values.add(UnitUtils.formatLengthDigits(ppt.getDSourceH(), 3)); // H
                } else {
                    values.add("----"); // B
                    values.add("----"); // L
                    values.add("----"); // H
                }

                // Residuals are shown only when source coordinates exist and the last calculation
                // succeeded. A residual of a point used for the plane whose absolute value exceeds
                // the configured horizontal limit gets the over-limit tag. Example: limit 0.05 and
                // residual -0.08 gives 0.08 > 0.05, so it is tagged.
                if (bLatLon && this.localizationState.isBusy) {
                    if (ppt.getBUsePlane()
                        && Math.abs(ppt.getDResidualPlane()) > CoordinateConvertConfig.getInstance().getHorizontalLimit()) {
                        values.add("<" + getString(R.string.string_over_limit_info) + "> "
                                + UnitUtils.formatLengthDigits(ppt.getDResidualPlane(), 3));
                    } else {
                        values.add(UnitUtils.formatLengthDigits(ppt.getDResidualPlane(), 3)); // hdop
                    }
                    // Same test for height, against the vertical limit and the height flag.
                    if (ppt.getBUseHeight()
                        && Math.abs(ppt.getDResidualHeight()) > CoordinateConvertConfig.getInstance().getVerticalLimit()) {
                        values.add("<" + getString(R.string.string_over_limit_info) + "> "
                                + UnitUtils.formatLengthDigits(ppt.getDResidualHeight(), 3));
                    } else {
                        values.add(UnitUtils.formatLengthDigits(ppt.getDResidualHeight(), 3)); // vdop
                    }
                } else {
                    values.add("----"); // hdop
                    values.add("----"); // vdop
                }

                // Y or N from the plane and height flags, shown whether or not a calculation has
                // run.
                values.add(ppt.getBUsePlane() ? "Y" : "N"); // useh
                values.add(ppt.getBUseHeight() ? "Y" : "N"); // usev
            } else {
                final ControlPointParams ppt = (ControlPointParams) rowData;

                values.add(row + ""); // row
                values.add(ppt.getStrKnownName()); // name
                values.add(UnitUtils.formatLengthDigits(ppt.getDKnownx(), 3)); // X
                values.add(UnitUtils.formatLengthDigits(ppt.getDKnowny(), 3)); // Y
                values.add(UnitUtils.formatLengthDigits(ppt.getDKnownh(), 3)); // H

                final boolean bLatLon = Math.abs(ppt.getDSourceB() + ppt.getDSourceL()) > 0.0001;

                if (bLatLon) {
                    values.add(AngleConverter.formatAngle(ppt.getDSourceB(), AngleConverter.AngleFormat.DMS, 6)); // B
                    values.add(AngleConverter.formatAngle(ppt.getDSourceL(), AngleConverter.AngleFormat.DMS, 6)); // L
                    values.add(UnitUtils.formatLengthDigits(ppt.getDSourceH(), 3)); // H
                } else {
                    values.add("----"); // B
                    values.add("----"); // L
                    values.add("----"); // H
                }

                if (bLatLon && this.localizationState.isBusy) {
                    if (ppt.getBUsePlane()
                            && Math.abs(ppt.getDResidualPlane()) > CoordinateConvertConfig.getInstance().getHorizontalLimit()) {
                        values.add("<" + getString(R.string.string_over_limit_info) + "> "
                                + UnitUtils.formatLengthDigits(ppt.getDResidualPlane(), 3));
                    } else {
                        values.add(UnitUtils.formatLengthDigits(ppt.getDResidualPlane(), 3)); // hdop
                    }

                    if (ppt.getBUseHeight()
                            && Math.abs(ppt.getDResidualHeight()) > CoordinateConvertConfig.getInstance().getVerticalLimit()) {
                        values.add("<" + getString(R.string.string_over_limit_info) + "> "
                                + UnitUtils.formatLengthDigits(ppt.getDResidualHeight(), 3));
                    } else {
                        values.add(UnitUtils.formatLengthDigits(ppt.getDResidualHeight(), 3)); // vdop
                    }
                } else {
                    values.add("----"); // hdop
                    values.add("----"); // vdop
                }

                values.add(ppt.getBUsePlane() ? "Y" : "N"); // useh
                values.add(ppt.getBUseHeight() ? "Y" : "N"); // usev
            }
        } else {
            // An out-of-range row still yields 12 cells: its number and 11 empty strings.
            values.add(row + ""); // row
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
        }

        return values;
    }

    @Override
    protected int getRowCount() {
        return rows.size();
    }

    /**
     * Rebuilds rows from the active store, filling a new ControlPointParams per point so rows do
     * not share one object, keeping each point's store index, then redraws the list. It is called
     * after every change to the points, the filter or isBusy.
     */
    final void reloadRows() {
        rows.clear();
        ControlPointParams ppt;

        if (calculator != null) {
            for (int i = 0; i < calculator.getPointCount(); ++i) {
                ppt = new ControlPointParams();
                calculator.getPoint(i, ppt);

                if (hideUnused && !ppt.getBUsePlane() && !ppt.getBUseHeight()) {
                    continue;
                }

                rows.add(new RowItem(ppt, i));
            }
        } else {
            ControlPointParams ref;
            for (int i = 0; i < legacyCalculator.getPointCount(); ++i) {
                ref = new ControlPointParams();
                legacyCalculator.getPoint(i, ref);

                if (hideUnused && !ref.getBUsePlane() && !ref.getBUseHeight()) {
                    continue;
                }

                rows.add(new RowItem(ref, i));
            }
        }

        refresh();
    }

    @Override
    protected ArrayList<TextView> findRowTextViews(View itemView) {
        ArrayList<TextView> list = new ArrayList<>();
        list.add((TextView) itemView.findViewById(R.id.seq_no));
        list.add((TextView) itemView.findViewById(R.id.point_name));
        list.add((TextView) itemView.findViewById(R.id.coor_x));
        list.add((TextView) itemView.findViewById(R.id.coor_y));
        list.add((TextView) itemView.findViewById(R.id.coor_h));
        list.add((TextView) itemView.findViewById(R.id.lat));
        list.add((TextView) itemView.findViewById(R.id.lon));
        list.add((TextView) itemView.findViewById(R.id.alt));
        list.add((TextView) itemView.findViewById(R.id.hdop));
        list.add((TextView) itemView.findViewById(R.id.vdop));
        list.add((TextView) itemView.findViewById(R.id.useh));
        list.add((TextView) itemView.findViewById(R.id.usev));
        return list;
    }

    /**
     * Posts the launch to the main looper, so it runs after the caller's current message has
     * finished.
     */
    public static void startForResult(GeoBaseActivity caller, int requestCode) {
        new Handler(caller.getMainLooper())
                .post(new StartLocalizationTask(caller, requestCode));
    }

    private static final class RowItem {
        public final Object data;
        public final int index;

        public RowItem(Object data, int index) {
            this.data = data;
            this.index = index;
        }
    }

    /**
     * Checks the project's coordinate system before opening the localization screen. A grid
     * projection, or an unlicensed install whose localization type is not 1, opens the
     * coordinate-system editor with a toast. On an OK result this task posts itself again, so the
     * checks repeat until they pass or the user stops.
     */
    static final class StartLocalizationTask implements Runnable {
        private final GeoBaseActivity activity;
        private final int requestCode;

        public StartLocalizationTask(GeoBaseActivity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public void run() {
            com.bratania.cube.CoordinateSystemManager man = CoordinateSystemManager.
                    getInstance().getStore();

            Intent intent;

            if (man.isGridProjection()) {
                intent = new Intent(activity, EditCoordinateSystemActivity.class);
                activity.showToastResource(R.string.localization_badsourcerefsys, 0, false);
                activity.startTrackedActivity(intent, requestCode, new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        new Handler(activity.getMainLooper()).post(StartLocalizationTask.this);
                    }
                });

            } else if (!licensedForLocalization && man.getLocalizationType() != 1) {
                intent = new Intent(activity, EditCoordinateSystemActivity.class);
                activity.showToastResource(R.string.localization_of_localization, 0, false);
                activity.startTrackedActivity(intent, requestCode, new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        new Handler(activity.getMainLooper()).post(StartLocalizationTask.this);
                    }
                });

            } else {
                intent = new Intent(activity, GPSLocalizationActivity.class);
                // The same request code is used here as for the editor, so the caller receives the
                // result of this screen under its own code.
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
