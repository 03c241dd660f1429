/*
 * Lets the user edit DXF export options and returns them to the caller. onCreate parses the
 * incoming settings from the dxf_params_json extra and fills the check boxes and drop-downs from
 * them and from the current drawing's layers. OK builds a fresh settings object from the widgets,
 * converting sizes by the chosen unit. It saves each option to the DXF export config file and
 * returns the settings as JSON with the file extension. Back and Cancel close with a cancelled
 * result.
 */
package com.bratania.importexport.dxf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cad.model.Layer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.v5.R;

import app.activity.License;
import numbers.NumberParser;
import paths.PathKey;
import paths.PathManager;
import app.project.MainController;
import settings.xml.XmlSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityDXFExportParams extends GeoBaseActivity implements AdapterView.OnItemSelectedListener {
    @BindView(R.id.cb_exportas2d)
    CheckBox cbExportAs2D;
    @BindView(R.id.cb_dxfexp_ptcodes)
    CheckBox cbExportPtCodes;
    @BindView(R.id.cb_dxfexp_ptheights)
    CheckBox cbExportPtHeights;
    @BindView(R.id.cb_dxfexp_ptnames)
    CheckBox cbExportPtNames;
    @BindView(R.id.cb_exportptsymbolsasblocks)
    CheckBox cbExportPtSymbolsAsBlocks;
    @BindView(R.id.cb_exportpttextsasattributes)
    CheckBox cbExportPtTextsAsAttributes;
    @BindView(R.id.cb_exportpttextsinsideblock)
    CheckBox cbExportPtTextsInsideBlock;
    @BindView(R.id.view_version)
    LinearLayout llDXFVersion;
    @BindView(R.id.ll_newoptions)
    LinearLayout llNewOptions;
    @BindView(R.id.rg_dxfver)
    RadioGroup rgDXFVer;
    @BindView(R.id.geo_spinner_LinearUnit)
    GeoDropDownSpinner spnLinearUnit;
    @BindView(R.id.sp_ptcodelayer)
    GeoEditDropdownSpinner spnPtCodeLayer;
    @BindView(R.id.sp_ptheightlayer)
    GeoEditDropdownSpinner spnPtHeightLayer;
    @BindView(R.id.sp_ptheightndecs)
    GeoDropDownSpinner spnPtHeightNDecs;
    @BindView(R.id.sp_ptnamelayer)
    GeoEditDropdownSpinner spnPtNameLayer;
    @BindView(R.id.sp_ptsymbsize)
    GeoEditDropdownSpinner spnPtSymbolSize;
    @BindView(R.id.sp_pttextssize)
    GeoEditDropdownSpinner spnPtTextsSize;
    /**
     * Extension handed back in the result; onCreate sets it to ".dxf" when the caller passes none.
     */
    private String fileExtension = null;
    /**
     * Settings parsed in onCreate; OK replaces them with the edited copy only when validation
     * passes, so after a failed OK they still hold the caller's values.
     */
    private DxfExportSettings dxfParams = null;

    @OnClick
    void OnBtnBackClicked() {
        OnBtnCancelClicked();
    }

    @OnClick
    void OnBtnCancelClicked() {
        // Back leads to the same cancel path.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnOkClicked() {
        double ft2mult;
        double ft2mult2;
        String errMsg = "";
        // Each OK builds its settings from scratch, so any DxfExportSettings field not assigned
        // below keeps the default of a new instance.
        DxfExportSettings oper = new DxfExportSettings();
        oper.exportDontExportHiddenEntities = this.dxfParams.exportDontExportHiddenEntities;
        // Only the rb_ac1024 button gives 10; rb_ac1009, or no checked button (id -1), gives 0.
        // onCreate maps back the same way, with 10 checking rb_ac1024 and any other value
        // rb_ac1009.
        if (this.rgDXFVer.getCheckedRadioButtonId() != R.id.rb_ac1024) {
            oper.acadVersion = 0;
        } else {
            oper.acadVersion = 10;
        }
        int selu = this.spnLinearUnit.getSelectedCodeInt();
        oper.distanceUnit = selu;
        // A negative code means no unit is chosen; this is the only check that can fail OK, and
        // when it fails all the steps that fill the settings are skipped.
        if (selu < 0) {
            errMsg = getString(R.string.dxf_params_err_enterlinearunit);
        }
        if (errMsg.isEmpty()) {
            oper.exportPtNames = this.cbExportPtNames.isChecked();
            oper.layerNameForPtNames = this.spnPtNameLayer.getValue();
            oper.exportPtCodes = this.cbExportPtCodes.isChecked();
            oper.layerNameForPtCodes = this.spnPtCodeLayer.getValue();
            oper.exportPtHeights = this.cbExportPtHeights.isChecked();
            oper.layerNameForPtHeights = this.spnPtHeightLayer.getValue();
            // An unparsable, zero or negative text size falls back to 0.5 before conversion. With
            // unit code 0 (feet) an entry of 2.0 becomes 2.0 × 0.3048 ≈ 0.6096; with code 1 it
            // stays 2.0, and any code outside 0 to 2 is treated like 1.
            double dbl = NumberParser.parseDoubleOr(this.spnPtTextsSize.getValue(), 0.0d);
            double ptTextsSize = dbl;
            if (dbl <= 0.0d) {
                ptTextsSize = 0.5d;
            }
            switch (oper.distanceUnit) {
                case 0:
                    // feet
                    ft2mult2 = 0.30479999999999996d;
                    break;
                case 1:
                default:
                    ft2mult2 = 1.0d;
                    break;
                case 2:
                    // US survey feet
                    ft2mult2 = 0.30480060960131666d;
                    break;
            }
            oper.textSize = ptTextsSize * ft2mult2;
            // The symbol size uses the same parse and unit switch, with 1.0 as the fallback for
            // blank, zero or negative input; a blank entry with code 2 gives 1.0 × 0.3048006 ≈
            // 0.3048.
            double dbl2 = NumberParser.parseDoubleOr(this.spnPtSymbolSize.getValue(), 0.0d);
            double psSize = dbl2;
            if (dbl2 <= 0.0d) {
                psSize = 1.0d;
            }
            switch (oper.distanceUnit) {
                case 0:
                    ft2mult = 0.30479999999999996d;
                    break;
                case 1:
                default:
                    ft2mult = 1.0d;
                    break;
                case 2:
                    ft2mult = 0.30480060960131666d;
                    break;
            }
            oper.ptSymbolSize = psSize * ft2mult;
        }
        if (errMsg.isEmpty()) {
            oper.exportPtSymbolsAsBlocks = this.cbExportPtSymbolsAsBlocks.isChecked();
            oper.exportPtTextsInsideBlock = this.cbExportPtTextsInsideBlock.isChecked();
            oper.exportPtTextsAsAttributes = this.cbExportPtTextsAsAttributes.isChecked();
            oper.force2D = this.cbExportAs2D.isChecked();
            // The decimals drop-down carries its count as the item code, 1 to 4, as added in
            // onCreate.
            oper.ptHeightDecimals = this.spnPtHeightNDecs.getSelectedCodeInt();
        }
        boolean succ = true;
        // On failure the message is shown as a toast and the screen stays open with the user's
        // edits in place.
        if (!errMsg.isEmpty()) {
            showToastText(errMsg, false);
            succ = false;
        } else {
            this.dxfParams = oper;
        }
        if (succ) {
            // The options are persisted before the result is sent, so the next export starts from
            // them. exportDontExportHiddenEntities is not edited on this screen and is written as the
            // caller passed it.
            DxfExportSettings settings = this.dxfParams;
            Context context = getApplicationContext();
            // Options go to the DXFExportParams section of the file PathManager maps to
            // File_DXFExportConfig_VX, and the key names must match whatever reads that section
            // back.
            String configPath = PathManager.getInstance().getPath(PathKey.File_DXFExportConfig_VX);
            XmlSettings writer = new DxfExportSettings.OptionTask("DXFExportParams", configPath);
            writer.putInt("acadVer", settings.acadVersion);
            writer.putInt("distanceUnit", settings.distanceUnit);
            writer.putBoolean("flgDontExportHiddenEntities", settings.exportDontExportHiddenEntities);
            writer.putBoolean("flgForce2D", settings.force2D);
            writer.putBoolean("flgExportPtSymbolsAsBlocks", settings.exportPtSymbolsAsBlocks);
            writer.putBoolean("flgExportPtTextsInsideBlocks", settings.exportPtTextsInsideBlock);
            writer.putBoolean("flgExportPtTextsAsAttributes", settings.exportPtTextsAsAttributes);
            writer.putBoolean("flgExportPtNames", settings.exportPtNames);
            writer.putString("layerNameForPtNames", settings.layerNameForPtNames);
            writer.putBoolean("flgExportPtCodes", settings.exportPtCodes);
            writer.putString("layerNameForPtCodes", settings.layerNameForPtCodes);
            writer.putBoolean("flgExportPtHeights", settings.exportPtHeights);
            writer.putString("layerNameForPtHeights", settings.layerNameForPtHeights);
            writer.putInt("decCountForPtHeights", settings.ptHeightDecimals);
            writer.putDouble("textSize", settings.textSize);
            writer.putDouble("ptSymbolSize", settings.ptSymbolSize);
            writer.save(context);
            Intent data = new Intent();
            data.putExtra("file_extension", this.fileExtension);
            // Only fields marked @Expose are written and null fields appear as explicit nulls;
            // onCreate reads with a plain Gson, which sets each field present in the JSON.
            GsonBuilder gbld = new GsonBuilder();
            gbld.excludeFieldsWithoutExposeAnnotation();
            gbld.serializeNulls();
            gbld.setPrettyPrinting();
            Gson gson = gbld.create();
            data.putExtra("dxf_params_json", gson.toJson(this.dxfParams));
            // The caller receives the settings serialized by the configured Gson
            // builder.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @OnCheckedChanged
    void OnOptExpTextsInsideBlockCheckedChanged() {
        // The attributes box is usable only while inside-block is checked; its checked state is
        // kept, and OK reads it even while the box is disabled.
        CheckBox checkBox = this.cbExportPtTextsAsAttributes;
        if (checkBox != null) {
            checkBox.setEnabled(this.cbExportPtTextsInsideBlock.isChecked());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dxf_export_params);
        // Views are bound before any widget field is used; those fields stay null until this call.
        ButterKnife.bind(this, getWindow().getDecorView());
        this.fileExtension = getIntent().getStringExtra("file_extension");
        String str = this.fileExtension;
        if (str == null || str.isEmpty()) {
            this.fileExtension = ".dxf";
        }
        // The caller must pass dxf_params_json, because every later step reads fields of the
        // parsed dxfParams.
        String dxfParamsJson = getIntent().getStringExtra("dxf_params_json");
        Gson gson = new Gson();
        this.dxfParams = gson.fromJson(dxfParamsJson, DxfExportSettings.class);
        ArrayList<String> unitlist = new ArrayList<>();
        unitlist.add(getString(R.string.dxf_linearunit_feet));
        unitlist.add(getString(R.string.dxf_linearunit_meter));
        unitlist.add(getString(R.string.dxf_linearunit_usfeet));
        // The units are added in the order feet, metre, US feet, and selectPosition treats
        // distanceUnit as the list position, so a saved 1 selects metres.
        this.spnLinearUnit.addItemList(unitlist);
        this.spnLinearUnit.selectPosition(this.dxfParams.distanceUnit);
        this.cbExportAs2D.setChecked(this.dxfParams.force2D);
        // Below license version 5 the DXF version and new-options layouts get visibility 8, but
        // their widgets are still set here and still read on OK.
        if (!License.isVersionAtLeast(5)) {
            this.llDXFVersion.setVisibility(8);
            this.llNewOptions.setVisibility(8);
        }
        if (this.dxfParams.acadVersion != 10) {
            this.rgDXFVer.check(R.id.rb_ac1009);
        } else {
            this.rgDXFVer.check(R.id.rb_ac1024);
        }
        this.cbExportPtSymbolsAsBlocks.setChecked(this.dxfParams.exportPtSymbolsAsBlocks);
        this.cbExportPtTextsInsideBlock.setChecked(this.dxfParams.exportPtTextsInsideBlock);
        // The enabled state follows the rule in OnOptExpTextsInsideBlockCheckedChanged, so the box
        // starts disabled when inside-block is off.
        this.cbExportPtTextsAsAttributes.setEnabled(this.dxfParams.exportPtTextsInsideBlock);
        this.cbExportPtTextsAsAttributes.setChecked(this.dxfParams.exportPtTextsAsAttributes);
        List<Layer> alllayers = MainController.getInstance().getSession().getRootLookup().getLayers();
        // Each list is sized for all drawing layers plus the saved name.
        ArrayList<String> nameslayers = new ArrayList<>(alllayers.size() + 1);
        ArrayList<String> ptcodelayers = new ArrayList<>(alllayers.size() + 1);
        ArrayList<String> heightlayers = new ArrayList<>(alllayers.size() + 1);
        // The saved layer name is placed first, so it stays selectable even when the drawing has
        // no such layer. All other document layers follow in their document order.
        if (!nameslayers.contains(this.dxfParams.layerNameForPtNames)) {
            nameslayers.add(this.dxfParams.layerNameForPtNames);
        }
        if (!ptcodelayers.contains(this.dxfParams.layerNameForPtCodes)) {
            ptcodelayers.add(this.dxfParams.layerNameForPtCodes);
        }
        if (!heightlayers.contains(this.dxfParams.layerNameForPtHeights)) {
            heightlayers.add(this.dxfParams.layerNameForPtHeights);
        }
        // The contains checks keep each list free of duplicates: a drawing layer with the saved
        // name stays in first place and is not added again.
        Iterator<Layer> it = alllayers.iterator();
        while (it.hasNext()) {
            Layer lay = it.next();
            if (!nameslayers.contains(lay.name)) {
                nameslayers.add(lay.name);
            }
            if (!ptcodelayers.contains(lay.name)) {
                ptcodelayers.add(lay.name);
            }
            if (!heightlayers.contains(lay.name)) {
                heightlayers.add(lay.name);
            }
        }
        this.cbExportPtNames.setChecked(this.dxfParams.exportPtNames);
        this.spnPtNameLayer.addItemList(nameslayers);
        this.spnPtNameLayer.selectByText(this.dxfParams.layerNameForPtNames);
        this.cbExportPtCodes.setChecked(this.dxfParams.exportPtCodes);
        this.spnPtCodeLayer.addItemList(ptcodelayers);
        this.spnPtCodeLayer.selectByText(this.dxfParams.layerNameForPtCodes);
        this.cbExportPtHeights.setChecked(this.dxfParams.exportPtHeights);
        this.spnPtHeightLayer.addItemList(heightlayers);
        this.spnPtHeightLayer.selectByText(this.dxfParams.layerNameForPtHeights);
        this.spnPtHeightNDecs.addIntItem("0.0", 1);
        this.spnPtHeightNDecs.addIntItem("0.00", 2);
        this.spnPtHeightNDecs.addIntItem("0.000", 3);
        this.spnPtHeightNDecs.addIntItem("0.0000", 4);
        // If the saved count is not one of the codes 1 to 4, for example 6, the selected code
        // cannot equal it and code 2, shown as "0.00", is chosen.
        this.spnPtHeightNDecs.selectByIntCode(this.dxfParams.ptHeightDecimals);
        if (this.spnPtHeightNDecs.getSelectedCodeInt() != this.dxfParams.ptHeightDecimals) {
            this.spnPtHeightNDecs.selectByIntCode(2);
        }
        // The item codes are the size times ten; OK does not use them and parses getValue instead.
        this.spnPtTextsSize.addIntItem("0.1", 1);
        this.spnPtTextsSize.addIntItem("0.2", 2);
        this.spnPtTextsSize.addIntItem("0.3", 3);
        this.spnPtTextsSize.addIntItem("0.4", 4);
        this.spnPtTextsSize.addIntItem("0.5", 5);
        this.spnPtTextsSize.addIntItem("0.6", 6);
        this.spnPtTextsSize.addIntItem("0.7", 7);
        this.spnPtTextsSize.addIntItem("0.8", 8);
        this.spnPtTextsSize.addIntItem("0.9", 9);
        this.spnPtTextsSize.addIntItem("1.0", 10);
        this.spnPtTextsSize.addIntItem("1.5", 15);
        this.spnPtTextsSize.addIntItem("2.0", 20);
        this.spnPtTextsSize.addIntItem("3.0", 30);
        this.spnPtTextsSize.addIntItem("3.5", 35);
        this.spnPtTextsSize.addIntItem("4.0", 40);
        this.spnPtTextsSize.addIntItem("4.5", 45);
        this.spnPtTextsSize.addIntItem("5.0", 50);
        // The saved size is in metres (OK scales the entry); it is shown in the chosen unit.
        double shownTextSize = this.dxfParams.toDrawingUnits(this.dxfParams.textSize);
        this.spnPtTextsSize.selectByText(UnitUtils.formatValue(shownTextSize, 1));
        // The parsed value is compared exactly with the unconverted-back size, and -999999 is the
        // fallback for unparsable text. So a size such as 0.6096 that matches no listed entry, or
        // a blank value, is written as text formatted by formatValue with one decimal.
        if (NumberParser.parseDoubleOr(this.spnPtTextsSize.getValue(), -999999.0d) != shownTextSize) {
            this.spnPtTextsSize.setText(UnitUtils.formatValue(shownTextSize, 1));
        }
        this.spnPtSymbolSize.addIntItem("0.1", 1);
        this.spnPtSymbolSize.addIntItem("0.2", 2);
        this.spnPtSymbolSize.addIntItem("0.3", 3);
        this.spnPtSymbolSize.addIntItem("0.4", 4);
        this.spnPtSymbolSize.addIntItem("0.5", 5);
        this.spnPtSymbolSize.addIntItem("0.6", 6);
        this.spnPtSymbolSize.addIntItem("0.7", 7);
        this.spnPtSymbolSize.addIntItem("0.8", 8);
        this.spnPtSymbolSize.addIntItem("0.9", 9);
        this.spnPtSymbolSize.addIntItem("1.0", 10);
        this.spnPtSymbolSize.addIntItem("1.5", 15);
        this.spnPtSymbolSize.addIntItem("2.0", 20);
        this.spnPtSymbolSize.addIntItem("3.0", 30);
        this.spnPtSymbolSize.addIntItem("3.5", 35);
        this.spnPtSymbolSize.addIntItem("4.0", 40);
        this.spnPtSymbolSize.addIntItem("4.5", 45);
        this.spnPtSymbolSize.addIntItem("5.0", 50);
        double shownSymbolSize = this.dxfParams.toDrawingUnits(this.dxfParams.ptSymbolSize);
        this.spnPtSymbolSize.selectByText(UnitUtils.formatValue(shownSymbolSize, 1));
        // The symbol size follows the same rules: shown in the chosen unit, and a value not in the
        // list is shown as typed text.
        if (NumberParser.parseDoubleOr(this.spnPtSymbolSize.getValue(), -999999.0d) != shownSymbolSize) {
            this.spnPtSymbolSize.setText(UnitUtils.formatValue(shownSymbolSize, 1));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
