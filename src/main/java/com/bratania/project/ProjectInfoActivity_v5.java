/*
 * Project details screen with the same save flow as the v4 screen, plus a symbol library row.
 * onCreate loads the form from the ProjectManager singleton and hides license-gated parts. It
 * shows the current library name, or hides the row when SymbolListManager.getSurveyMode() is 1. OK
 * saves the edits, calls initProjectFiles, and may chain to the coordinate system editor (request
 * 1) and then the GIS repository chooser (request 2). The library picker uses request 3.
 * onActivityResult dispatches all three request codes. Views and click methods are wired by
 * ProjectInfoActivity_v5_ViewBinding.
 */
package com.bratania.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.PointSymbols.ActivityPointSymbolsLibraryChoose;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.gis.ui.SelectGISFeatureSetRepositoryActivity;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.setting.coordsystem.EditCoordinateSystemActivity;

import app.activity.License;
import numbers.NumberParser;
import text.StringFormat;

import java.util.List;
import java.util.Locale;

public class ProjectInfoActivity_v5 extends GeoBaseActivity {
    /**
     * Injected by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.spn_CoordSystemType)
    GeoDropDownSpinner spinner_CoordSystemType;
    @BindView(R.id.layout_enable_gis)
    LinearLayout layout_enableGIS;
    @BindView(R.id.ed_tsgroundtogridsf)
    EditText_new edTSGridToGroundSF;
    @BindView(R.id.textview_title)
    TextView tv_title;
    @BindView(R.id.checkbox_enable_gis)
    ToggleButton toggle_enableGIS;
    /**
     * Shows the name that SymbolListManager reports as current; it is refreshed when the picker
     * returns.
     */
    @BindView(R.id.et_symbolLibrary)
    TextView textViewSymbolLibrary;
    /**
     * Fixed order: name, operator, instrument, notes, creation date; onCreate fills them by
     * position.
     */
    @BindViews({R.id.ed_PrjName, R.id.ed_OperatorName, R.id.ed_InstrumentType,
            R.id.ed_Notes, R.id.ed_CreationDate})
    List<EditText> etList;

    /**
     * Ends the screen. A GIS project with an empty active repository filename is first switched
     * back to non-GIS and its files are reinitialised.
     */
    private void finishWithGisCheck() {
        ProjectManager projectManager = ProjectManager.getInstance();
        if (projectManager.isGisProject() && projectManager.getFeatureSets(false).activeFeatureSetRepoFilename.isEmpty()) {
            projectManager.setGisProject(false);
            projectManager.initProjectFiles();
        }
        finish();
    }

    /**
     * Returns true when the project is not GIS. Otherwise it launches the repository chooser under
     * request code 2 and returns false, leaving the close to onActivityResult.
     */
    protected boolean ensureGisRepository() {
        if (!ProjectManager.getInstance().isGisProject()) return true;

        Intent intent = new Intent();
        intent.setClass(ProjectInfoActivity_v5.this, SelectGISFeatureSetRepositoryActivity.class);
        startActivityForResult(intent, 2, null);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            // The coordinate system editor returned; only RESULT_OK moves on to the GIS step or
            // the close.
            case 1:
                if(resultCode == RESULT_OK)
                {
                    if(ensureGisRepository()) finishWithGisCheck();
                }
                break;

            // The repository chooser returned OK; the GIS flag is still dropped if no repository
            // is active.
            case 2:
                if(resultCode == RESULT_OK)
                    finishWithGisCheck();
                break;

            // Runs for any result code, so the label is refreshed even when the picker is
            // cancelled.
            case 3:
                textViewSymbolLibrary.setText(SymbolListManager.getInstance().getCurrentName(""));
                break;

            default:
                break;
        }
    }

    @OnClick
    void onBtnBackClick() {
        finish();
    }

    @OnClick
    void onBtnOkClick() {
        // Stays false when the coordinate editor is opened, so the screen waits for request 1 to
        // come back.
        boolean finish = false;

        ProjectManager projectManager = ProjectManager.getInstance();
        // Read before the setters, so the branches compare the old conversion type with the new
        // one.
        CoordinateConversionType beforeCoordinateConversion = projectManager.getCoordSystemType();
        projectManager.setCoordSystemType(CoordinateConversionType.fromCode(spinner_CoordSystemType.getSelectedCodeInt()));
        projectManager.setOperator(readText(R.id.ed_OperatorName));
        projectManager.setInstrument(readText(R.id.ed_InstrumentType));
        projectManager.setRemark(readText(R.id.ed_Notes));
        // GIS is forced off without a pro license, since the toggle is hidden in that case.
        projectManager.setGisProject(License.isProLicense() ? toggle_enableGIS.isChecked() : false);

        if(License.isOffline())
            projectManager.setTsGroundToGridSf(NumberParser.parseDouble(edTSGridToGroundSF.getText().toString(), 1.0));

        // Persisted before any follow-up screen opens, so those screens work on the saved
        // settings.
        projectManager.initProjectFiles();

        ProjectFile projectFile = ProjectManager.getInstance();
        // Network type newly selected: go to the GIS step. Local type newly selected without
        // encrypted parameters: open the editor. Otherwise: GIS step.
        if(beforeCoordinateConversion != CoordinateConversionType.unsupported_NetworkCoorinateConversion &&
                projectFile.getCoordSystemType() == CoordinateConversionType.unsupported_NetworkCoorinateConversion)
        {
            finish = ensureGisRepository();
        } else if(beforeCoordinateConversion != CoordinateConversionType.LocalCoordinateConversion &&
                projectFile.getCoordSystemType() == CoordinateConversionType.LocalCoordinateConversion &&
                !projectFile.getCoordinateSystemParEncrypt())
        {
            Intent it=new Intent();
            it.setClass(this, EditCoordinateSystemActivity.class);
            startActivityForResult(it, 1, null);
        }
        else
            finish = ensureGisRepository();
        if(finish) finish();
    }

    @OnClick
    void onBtnSymbolLibrary() {
        Intent it=new Intent();
        it.setClass(this, ActivityPointSymbolsLibraryChoose.class);
        startActivityForResult(it, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_info_v5);
        // Field access below depends on this bind against the decor view.
        ButterKnife.bind(this, getWindow().getDecorView());

        ProjectFile projectFile = ProjectManager.getInstance();

        tv_title.setText(getString(R.string.title_project_details));

        if(!License.isProLicense())
        {
            layout_enableGIS.setVisibility(View.GONE);
        }
        else
        {
            layout_enableGIS.setVisibility(View.VISIBLE);
            toggle_enableGIS.setChecked(projectFile.isGisProject());
        }
        if(!License.isOffline())
        {
            setViewVisibility(R.id.ts_layout_groundtogridsf, View.GONE);
        }
        else
        {
            setViewVisibility(R.id.ts_layout_groundtogridsf, View.VISIBLE);
            // Five decimals in the English locale, for example 0.99998 shows as "0.99998",
            // matching the '.' the parser reads.
            edTSGridToGroundSF.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.5f",
                    projectFile.getTsGroundToGridSf()));
        }

        // Only the local and RTCM types are offered; the current type is then selected by its
        // code.
        spinner_CoordSystemType.addItemWithCode(getString(R.string.coordinate_sysytem_type_local),String.valueOf(CoordinateConversionType.LocalCoordinateConversion.getCode()));
        spinner_CoordSystemType.addItemWithCode(getString(R.string.coordinate_sysytem_type_rtcm1021_1027),String.valueOf(CoordinateConversionType.RTCMCoordinateConversion.getCode()));
        spinner_CoordSystemType.selectByCode(String.valueOf(projectFile.getCoordSystemType().getCode()));


        etList.get(0).setText(projectFile.getName());
        // Name and creation date cannot be edited, and OK does not save them.
        etList.get(0).setEnabled(false);
        etList.get(1).setText(projectFile.getOperator());
        etList.get(2).setText(projectFile.getInstrument());
        etList.get(3).setText(projectFile.getRemark());
        etList.get(4).setText(projectFile.getCreateDateTime());
        etList.get(4).setEnabled(false);

        // Symbol library
        if(SymbolListManager.getSurveyMode() != 1){
            textViewSymbolLibrary.setText(SymbolListManager.getInstance().getCurrentName(""));
        }
        else{
            findViewById(R.id.layoutSymbol).setVisibility(View.GONE);
        }
    }
}
