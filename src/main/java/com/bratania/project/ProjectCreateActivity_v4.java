/*
 * Collects the settings for a new project, creates it through ProjectHelper, and then leads the
 * user through coordinate-system and GIS setup before closing. onCreate works out rootPath, binds
 * views with ButterKnife and fills in the default name, date, scale factor and coordinate-system
 * type. onBtnOkClick creates the project, turns device auto start off, and opens either the
 * coordinate-system dialog or screen or the GIS repository picker. onActivityResult continues that
 * chain and turns auto start back on. Leaving the screen by back is refused until ProjectManager
 * reports an open project.
 */
package com.bratania.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.activity.AppHelper;
import app.activity.License;
import app.gis.util.GisFeatureSets;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.cube.v5.R;
import com.bratania.gis.ui.SelectGISFeatureSetRepositoryActivity;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.setting.coordsystem.EditCoordinateSystemActivity;

import gnss.receiver.DeviceManager;
import numbers.NumberParser;
import paths.PathKey;
import paths.PathManager;
import strings.StringUtils;
import text.StringFormat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ProjectCreateActivity_v4 extends GeoBaseActivity {

    @BindView(R.id.spn_CoordSystemType)
    GeoDropDownSpinner spinner_CoordSystemType;
    @BindView(R.id.layout_enable_gis)
    LinearLayout layout_enableGIS;
    @BindView(R.id.checkbox_enable_gis)
    ToggleButton toggle_enableGIS;

    @BindView(R.id.ed_tsgroundtogridsf)
    EditText_new edTSGridToGroundSF;
    @BindView(R.id.button_ok)
    Button btn_OK;
    @BindView(R.id.button_back)
    ImageButton btn_Finish;

    /**
     * Project folder; once onCreate has run it always ends in File.separator, and it is used for
     * the name check and for creation.
     */
    private String rootPath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results 1 and 2 lead on to the GIS step; when no GIS picker is started, auto start is
        // restored and the screen closes at once.
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (launchGisRepositorySelection()) {
                    DeviceManager.getInstance().setAutoStart(true);
                    this.finish();
                }
            }
        } else if (requestCode == 3) {
            // Request 3 is the GIS picker: auto start is restored whatever the result, but the
            // screen closes only on RESULT_OK.
            DeviceManager.getInstance().setAutoStart(true);
            if (resultCode == Activity.RESULT_OK) {
                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back behaves like the back button: it is ignored, with a toast, while no project
        // is open.
        if (!this.checkProjectExists(false)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 返回上一级按钮
     */
    @OnClick
    void onBtnBackClick() {
        if (!this.checkProjectExists(false)) {
            return;
        }
        this.setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 创建项目按钮
     */
    @OnClick
    void onBtnOkClick() {
        String name = this.readText(R.id.ed_PrjName);
        if (!ProjectHelper.checkProjectName(this, false, rootPath, name)) {
            return;
        }
        String operator = this.readText(R.id.ed_OperatorName);
        String instrument = this.readText(R.id.ed_InstrumentType);
        String note = this.readText(R.id.ed_Notes);
        String creationDate = this.readText(R.id.ed_CreationDate);
        // Spinner codes are the string forms of CoordinateConversionType codes, so parsing one and
        // calling fromCode gives back the chosen type.
        int coordSystemType = Integer.parseInt(this.spinner_CoordSystemType.getSelectedCode());
        CoordinateConversionType coordinateConversionType = CoordinateConversionType.fromCode(coordSystemType);

        // A scale factor that cannot be parsed falls back to 1.0.
        double gridToGroundSF = NumberParser.parseDoubleOr(edTSGridToGroundSF.getTextString(), 1.0);

        // GIS is enabled only with a pro license, even if the toggle is checked.
        boolean enableGIS = License.isProLicense() && toggle_enableGIS.isChecked();

        boolean res = ProjectHelper.createProject(this, this.rootPath, name, operator, instrument, note, creationDate,
                coordinateConversionType, gridToGroundSF, enableGIS, null);
        if (!res) {
            this.showToastResource(R.string.error_couldnotcreatedtheproject, Toast.LENGTH_SHORT, false);
            return;
        } else {
            // Auto start stays off while coordinate-system setup runs. It is turned back on in
            // onActivityResult, or before this screen closes.
            DeviceManager.getInstance().setAutoStart(false);
            CoordinateProject coordinateProject = CoordinateSystemManager.getInstance();
            boolean isLocal = ProjectManager.getInstance().isLocalCoordSystem();
            // Ordinal 0 of the project's coordinate-system type takes the coordinate-system path;
            // any other type goes straight to the GIS step.
            if (ProjectManager.getInstance().getCoordSystemType().ordinal() == 0) {
                String info = getResources().getString(R.string.dialog_message_apply_current_system);
                // For a non-local current system that has a name, the user is asked whether to
                // apply it, with an extra warning when the store's localization type is not 1. OK
                // goes to ImportCoordSystemClickListener with an EditCoordSystemAction and Cancel
                // to NewCoordSystemClickListener.
                if (!isLocal && !coordinateProject.getCoordinateSystemName().isEmpty()) {
                    if (CoordinateSystemManager.getInstance().store.getLocalizationType() != 1) {
                        info = StringUtils.ensureSuffix(info, "\r\n");
                        info += this.getResources().getString(R.string.dialog_message_warncordsysisalocalization);
                    }
                    EditCoordSystemAction st = new EditCoordSystemAction(ProjectCreateActivity_v4.this);

                    new AlertDialog.Builder(this)
                            .setIcon(R.drawable.menu_icon_3_pressed)
                            .setTitle(R.string.dialog_prompt)
                            .setMessage(info)
                            .setCancelable(false)
                            .setPositiveButton(R.string.button_ok, new ImportCoordSystemClickListener(this, st))
                            .setNegativeButton(R.string.button_cancel, new NewCoordSystemClickListener(this))
                            .show();
                } else {
                    // Otherwise the system is reset to WGS84 and the correction parameters are
                    // cleared before the editor opens with request code 1.
                    CoordinateSystemManager.getInstance().resetToWgs84(false);
                    BaseChangeConfig.getInstance().resetCorrectParams();
                    Intent intent = new Intent();
                    intent.setClass(this, EditCoordinateSystemActivity.class);
                    startActivityForResult(intent, 1, null);
                }
            } else {
                if (launchGisRepositorySelection()) {
                    DeviceManager.getInstance().setAutoStart(true);
                    setResult(Activity.RESULT_OK);
                    this.finish();
                }
            }
        }
    }

    /**
     * Returns true when no GIS picker was opened, so the caller may finish now; for a GIS project
     * it starts the picker with request code 3 and returns false, leaving the finish to
     * onActivityResult.
     */
    private boolean launchGisRepositorySelection() {
        boolean dialogOpened = false;
        if (ProjectManager.getInstance().isGisProject()) {
            Intent intent = new Intent();
            intent.setClass(this, SelectGISFeatureSetRepositoryActivity.class);
            startActivityForResult(intent, 3, null);
            dialogOpened = true;
        }
        return !dialogOpened;
    }

    /**
     * Returns whether a project is open; silent suppresses the toast when none is.
     */
    protected boolean checkProjectExists(boolean silent) {
        if (!ProjectManager.getInstance().isOpened()) {
            if (!silent) {
                this.showToastResource(R.string.msg_projectismandarory, Toast.LENGTH_SHORT, false);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        String path = intent.getStringExtra("RootPath");
        // The RootPath extra takes priority; without it, the projects folder from PathManager is
        // used, and either way a missing trailing separator is added.
        if (path == null) {
            path = PathManager.getInstance().getPath(PathKey.Folder_Projects);
        }
        if (!path.endsWith(File.separator)) {
            path = StringUtils.ensureSuffix(path, File.separator);
        }
        this.rootPath = path;

        // rootPath is set before super.onCreate and before the layout is bound.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.create_project_v4_x);
        ButterKnife.bind(this, getWindow().getDecorView());

        // The GIS row appears only with a pro license, and only then are the feature sets loaded
        // in the background.
        if (!License.isProLicense()) {
            layout_enableGIS.setVisibility(View.GONE);
        } else {
            layout_enableGIS.setVisibility(View.VISIBLE);
            GisFeatureSets.loadFeatureSetsAsync(AppHelper.getAppContext(), true, null);
        }
        // The default scale factor 1.0 is shown with five decimals in English format, i.e.
        // 1.00000.
        edTSGridToGroundSF.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.5f", 1.0));
        if (!License.isOffline()) {
            setViewVisibility(R.id.ts_layout_groundtogridsf, View.GONE);
        } else {
            setViewVisibility(R.id.ts_layout_groundtogridsf, View.VISIBLE);
        }

        String projectName = ProjectHelper.findFreeProjectName(this, this.rootPath);
        this.setTextOrButtonText(R.id.ed_PrjName, projectName);
        // The creation date is pre-filled with the current time as yyyy-MM-dd HH:mm:ss, formatted
        // with the English locale.
        String projectDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        this.setTextOrButtonText(R.id.ed_CreationDate, projectDate);

        /// spinner
        this.spinner_CoordSystemType.addItemWithCode(getString(R.string.coordinate_sysytem_type_local), String.valueOf(CoordinateConversionType.LocalCoordinateConversion.getCode()));
        this.spinner_CoordSystemType.addItemWithCode(getString(R.string.coordinate_sysytem_type_rtcm1021_1027), String.valueOf(CoordinateConversionType.RTCMCoordinateConversion.getCode()));

        // With an expired license, or when AppHelper.isItalian is true, the type row is hidden and
        // local conversion is forced; otherwise the project's current type is preselected.
        if (License.isExpired()) {
            setViewVisibility(R.id.ll_CoordSystemType, View.GONE);
            this.spinner_CoordSystemType.selectByCode(String.valueOf(CoordinateConversionType.LocalCoordinateConversion.getCode()));
        } else if (AppHelper.isItalian()) {
            setViewVisibility(R.id.ll_CoordSystemType, View.GONE);
            this.spinner_CoordSystemType.selectByCode(String.valueOf(CoordinateConversionType.LocalCoordinateConversion.getCode()));
        } else {
            if (!License.isExpired()) {
                this.spinner_CoordSystemType.selectByCode(String.valueOf(ProjectManager.getInstance().getCoordSystemType().getCode()));
            }
        }
    }

}
