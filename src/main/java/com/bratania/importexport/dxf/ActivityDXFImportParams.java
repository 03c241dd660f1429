/*
 * Collects the unit and scale factor for a DXF file import, then starts the import. On creation it
 * fills both controls and preselects the values held in a static ScaleUnit. On Import it writes
 * the chosen values back into that object, packs them with the session document and layers into a
 * LayerData.Command, and hands an ImportTask to LongOpDialog. Back, Cancel and the back key close
 * the screen with RESULT_CANCELED.
 */
package com.bratania.importexport.dxf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cad.model.CadDocument;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.base.widget.SpinnerUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;

import app.project.MainController;

import app.dxf.enums.ScaleUnit;
import app.dxf.shapes.LayerData;

import text.StringFormat;

import util.NumberParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ActivityDXFImportParams extends GeoBaseActivity {

    /**
     * Static, so the last unit and multiplier chosen carry over to later instances of this screen
     * while the process lives.
     */
    private static final ScaleUnit settings = new ScaleUnit();
    private MainController manager;
    private PointLayer projectData;
    CadDocument project;
    String filePath;
    @BindView(R.id.geo_spinner_LinearUnit)
    Spinner ctrl_LinearUnit;
    @BindView(R.id.sp_distscalefactor)
    GeoEditDropdownSpinner ctrl_LinearScaleFactor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        manager = MainController.getInstance();
        projectData = PointLayer.getInstance();
        project = manager.getSession();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dxf_import_params);

        ButterKnife.bind(this, getWindow().getDecorView());

        // ImportTask reads the file path from this field, so a missing "FilePath" extra leaves it
        // null.
        filePath = getIntent().getStringExtra("FilePath");

        // Load settings:
        List<String> dxfImportUnits = new ArrayList<>();
        dxfImportUnits.add(getString(R.string.dxf_linearunit_feet));
        dxfImportUnits.add(getString(R.string.dxf_linearunit_meter));
        dxfImportUnits.add(getString(R.string.dxf_linearunit_usfeet));
        SpinnerUtils.setItems(this, ctrl_LinearUnit, dxfImportUnits, null);
        // If no entry matches the stored unit index, position 1 (the meter entry) is selected.
        if (!SpinnerUtils.selectById(ctrl_LinearUnit, settings.getUnitIndex()))
            SpinnerUtils.selectPosition(ctrl_LinearUnit, 1);

        List<String> scaleItems = new ArrayList<>();
        scaleItems.add("0.001");
        scaleItems.add("0.01");
        scaleItems.add("0.1");
        scaleItems.add("1.0");
        scaleItems.add("10.0");
        scaleItems.add("100.0");
        scaleItems.add("1000.0");
        ctrl_LinearScaleFactor.addItemList(scaleItems);

        // Select the stored scale factor, trying 4 down to 1 decimals
        boolean factorFound = false;
        // The multiplier is formatted with English digits to match the list strings, trying 4, 3,
        // 2 and then 1 decimals. For example, 10 gives "10.0000", "10.000", "10.00" and then
        // "10.0", which matches. A value of 2.5 matches none and falls back to "1.0".
        for (int digits = 4; !factorFound && digits >= 1; digits--) {
            String formatString = "%." + digits + "f";
            String scaleStr = StringFormat.formatWithLocale(Locale.ENGLISH, formatString, ActivityDXFImportParams.settings.getMultiplier());
            factorFound = ctrl_LinearScaleFactor.selectItemByText(scaleStr);
        }
        if (!factorFound)
            ctrl_LinearScaleFactor.selectItemByText("1.0");
    }

    @OnClick
    void OnBtnBackClicked() {
        this.OnBtnCancelClicked();
    }

    @OnClick
    void OnBtnCancelClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnImportClicked() {
        // store import settings
        int distUnits = (int) ctrl_LinearUnit.getSelectedItemId();
        // Unparsable text gives NaN, and NaN or a magnitude below 1e-6 becomes 1, so "abc" or "0"
        // imports at scale 1.
        double scale = NumberParser.parseDouble(ctrl_LinearScaleFactor.getInputText(), Double.NaN);
        if (Double.isNaN(scale) || Math.abs(scale) < 1e-6) scale = 1;
        // This is the static settings object itself, so these values are what the screen
        // preselects the next time it opens.
        ScaleUnit importParams = settings;
        importParams.setUnitIndex(distUnits);
        importParams.setMultiplier(scale);

        // The same token tags the import and lets ImportTask delete what was added if the import
        // fails partway.
        final String token = UUID.randomUUID().toString();

        LayerData.Command cmd = new LayerData.Command();
        cmd.database = MainController.getInstance().getDatabase();
        cmd.pointLayer = projectData;
        cmd.document = project;
        cmd.active = true;
        cmd.layerId = "1";
        cmd.parent = project.getRootLookup().getRoot();
        cmd.visible = true;
        cmd.opUuid = token;
        cmd.settings = importParams;

        ImportTask op = new ImportTask(ActivityDXFImportParams.this, cmd, token);

        // On success, ImportTask's onComplete finishes this activity with RESULT_OK.
        LongOpDialog.showMessage(ActivityDXFImportParams.this, getString(R.string.string_loading_data), op, false, true);

    }

    // Back key behaves like the back button
    @Override
    public void onBackPressed() {
        OnBtnBackClicked();
    }
}
