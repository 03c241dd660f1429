/*
 * Lets the user choose which prism profile the total station uses: one of six presets identified
 * by fixed UUIDs, or a custom profile with two hand-entered offsets. onCreate loads the working
 * InstrumentProfile from the TsConfig singleton and checks the radio button whose preset UUID
 * matches it. Each radio click copies a preset into that profile, or marks it custom, and then
 * calls refreshPrismViews to redraw every label and field. OK validates custom offsets and then
 * saves the profile through TsConfig; Back and Cancel close without saving.
 */
package com.bratania.survey.tps;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.store.InstrumentProfile;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.TsConfig;
import com.bratania.cube.v5.R;
import text.StringFormat;
import util.NumberParser;

import java.util.Locale;

public class TPSChoosePrismType extends GeoBaseActivity {
    /**
     * Each radio field is filled by TPSChoosePrismType_ViewBinding, which also routes its clicks
     * to the matching OnRadioPrismClicked_ handler.
     */
    @BindView(R.id.rb_psm_custom)
    RadioButton rbCustomPrism;
    @BindView(R.id.rb_psm_bratania360)
    RadioButton rbBrataniaPrism_360;
    @BindView(R.id.rb_psm_stonexmini_f1)
    RadioButton rbBrataniaPrism_Mini_f1;
    @BindView(R.id.rb_psm_stonexmini_f2)
    RadioButton rbBrataniaPrism_Mini_f2;
    @BindView(R.id.rb_psm_stonexstd_f1)
    RadioButton rbBrataniaPrism_Std_f1;
    @BindView(R.id.rb_psm_stonexstd_f2)
    RadioButton rbBrataniaPrism_Std_f2;
    @BindView(R.id.rb_psm_myzox220)
    RadioButton rbMyzox220Prism;
    @BindView(R.id.tv_prismconstunitis)
    TextView tvPrismConstantUnitIs;
    /**
     * Shows prismConfig's start angle with two decimals; OnBtnOkClicked reads this text back only
     * for a custom profile.
     */
    @BindView(R.id.edPrismDOfs)
    EditText_new edPrismDOfs;
    /**
     * Shows prismConfig's end angle; it is validated against the same range as edPrismDOfs.
     */
    @BindView(R.id.edPrismVOfs)
    EditText_new edPrismVOfs;
    /**
     * Its children are enabled only while prismConfig is custom, so preset values cannot be
     * edited.
     */
    @BindView(R.id.layout_prismvalues)
    LinearLayout llPrismValues;

    /**
     * Working profile; it stays null until onCreate assigns it, and every handler and
     * refreshPrismViews dereference it.
     */
    InstrumentProfile prismConfig;

    /**
     * Recurses only into nested LinearLayouts; any other child gets setEnabled only, so the
     * children of a different ViewGroup type keep their state.
     */
    private static void setLayoutEnabled(LinearLayout layout, boolean enabled) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof LinearLayout) {
                setLayoutEnabled((LinearLayout) child, enabled);
            } else if (child instanceof EditText) {
                // Enabled EditTexts accept signed decimal numbers; disabled ones get TYPE_NULL so
                // no typed input reaches them.
                if (enabled)
                    ((EditText) child).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                else
                    ((EditText) child).setInputType(InputType.TYPE_NULL);
            }
        }
        layout.setEnabled(enabled);
    }

    /**
     * The number is formatted as text before substitution, so the resource pattern must take a
     * string argument; for example, -30 is inserted as "-30.00".
     */
    private String formatValueText(int resourceStringId, double value) {
        String txPattern = getString(resourceStringId);
        String txValue = formatDouble(value);
        return String.format(Locale.ENGLISH, txPattern, txValue);
    }

    /**
     * Locale.ENGLISH keeps the decimal point the same on every device locale: 17.5 gives "17.50",
     * never "17,50".
     */
    private String formatDouble(double value) {
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    /**
     * This runs after every selection change and at the end of onCreate, and it overwrites both
     * edit fields, so any unsaved typed text is lost.
     */
    private void refreshPrismViews() {
        setLayoutEnabled(llPrismValues, prismConfig.isCustom());
        String txBase = getString(R.string.tsprism_label_values_unit_is);
        String txUnitAngular = getString(R.string.tsprism_label_u_mm);
        String txValue = StringFormat.formatWithLocale(Locale.ENGLISH, txBase, txUnitAngular);
        tvPrismConstantUnitIs.setText(txValue);
        InstrumentProfile tmpProfile;

        // Each preset label shows that preset's stored start-angle value; these UUIDs must stay in
        // step with onCreate and the click handlers.
        tmpProfile = InstrumentProfile.forUuid("62c09031-105c-4167-87c6-05beaee8c0eb");
        txValue = formatValueText(R.string.tsprism_radio_stonex_std1_f1_l30mm, tmpProfile.getStartAngle());
        rbBrataniaPrism_Std_f1.setText(txValue);
        tmpProfile = InstrumentProfile.forUuid("83af2ea9-4e27-4be0-b830-6c55e2fa58ee");
        txValue = formatValueText(R.string.tsprism_radio_stonex_std1_f2_0mm, tmpProfile.getStartAngle());
        rbBrataniaPrism_Std_f2.setText(txValue);
        tmpProfile = InstrumentProfile.forUuid("1c814643-4dd3-42ab-b2ec-fc2d8596370f");
        txValue = formatValueText(R.string.tsprism_radio_bratania_360std1, tmpProfile.getStartAngle());
        rbBrataniaPrism_360.setText(txValue);
        tmpProfile = InstrumentProfile.forUuid("353dcfbd-782d-456b-8135-1b672cf4c089");
        txValue = formatValueText(R.string.tsprism_radio_myzox_220, tmpProfile.getStartAngle());
        rbMyzox220Prism.setText(txValue);
        tmpProfile = InstrumentProfile.forUuid("a3c8b519-461d-41f3-811b-5a10d0a1c768");
        txValue = formatValueText(R.string.tsprism_radio_stonex_ministd1_f1_l30mm, tmpProfile.getStartAngle());
        rbBrataniaPrism_Mini_f1.setText(txValue);
        tmpProfile = InstrumentProfile.forUuid("08ac0320-27e1-4533-bdf4-dac430925b3f");
        txValue = formatValueText(R.string.tsprism_radio_stonex_ministd1_f2_0mm, tmpProfile.getStartAngle());
        rbBrataniaPrism_Mini_f2.setText(txValue);

        // A "%s" template around already formatted text yields exactly formatDouble's output.
        String txFormatTemplate = "%s";
        txValue = String.format(Locale.ENGLISH, txFormatTemplate, formatDouble(prismConfig.getStartAngle()));
        edPrismDOfs.setText(txValue);
        txValue = String.format(Locale.ENGLISH, txFormatTemplate, formatDouble(prismConfig.getEndAngle()));
        edPrismVOfs.setText(txValue);
    }

    @OnClick
    void OnBtnBackClicked() {
        // Back behaves the same as Cancel.
        OnBtnCancelClicked();
    }

    @OnClick
    void OnBtnCancelClicked() {
        // Nothing is written to TsConfig on this path.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnOkClicked() {
        // An empty message means the input passed; otherwise it holds the first error found.
        String txMessage = "";

        if (prismConfig.isCustom()) {
            // Text that cannot be parsed becomes NaN, which fails the range test below.
            final double hofs = NumberParser.parseOrDefault(edPrismDOfs.getText().toString(), Double.NaN);
            final double vofs = NumberParser.parseOrDefault(edPrismVOfs.getText().toString(),Double.NaN);

            // Custom offsets are accepted only within [-500, 500]
            boolean testHofs = (!Double.isNaN(hofs) && (hofs >= -500) && (hofs <= 500));
            boolean testVofs = (!Double.isNaN(vofs) && (vofs >= -500) && (vofs <= 500));

            // Each valid value is stored even if the other one fails. For example, "12.5" and
            // "abc" set the start angle to 12.5, show the height prompt and keep the screen open
            // without saving.
            if (testHofs)
                prismConfig.setStartAngle(hofs);

            if (testVofs)
                prismConfig.setEndAngle(vofs);

            // The distance prompt takes precedence when both values are invalid.
            if (!testHofs) {
                txMessage = getString(R.string.tsprompt_enterdistanceofs);
            } else if (!testVofs) {
                txMessage = getString(R.string.tsprompt_enterheightofs);
            }
        }

        if (!txMessage.isEmpty())
            showToastText(txMessage, false);

        // Preset profiles skip validation and reach this block directly.
        if (txMessage.isEmpty()) {
            TsConfig tsConfig = TsConfig.getInstance();
            tsConfig.setPrism(prismConfig);
            // The profile is saved before the result is set and the activity closes.
            tsConfig.saveDefault();

            setResult(RESULT_OK);
            finish();
        }
    }

    @OnClick
    void OnRadioPrismClicked_Custom() {
        // Switching from a preset resets both values to 0.0; reselecting custom keeps the values
        // already there.
        if (!prismConfig.isCustom())
            prismConfig.setCustomAngles(0.0, 0.0);
        refreshPrismViews();
    }

    @OnClick
    void OnRadioPrismClicked_Myzox220() {
        synchronized (prismConfig) {
            // Replaces the working profile's data with the preset looked up by its UUID; the
            // preset handlers below follow the same pattern.
            prismConfig.copyFrom(InstrumentProfile.forUuid("353dcfbd-782d-456b-8135-1b672cf4c089"));
        }
        refreshPrismViews();
    }

    @OnClick
    void OnRadioPrismClicked_Bratania360() {
        prismConfig.copyFrom(InstrumentProfile.forUuid("1c814643-4dd3-42ab-b2ec-fc2d8596370f"));
        refreshPrismViews();
    }

    @OnClick
    void OnRadioPrismClicked_BrataniaMini_F1() {
        synchronized (prismConfig) {
            prismConfig.copyFrom(InstrumentProfile.forUuid("a3c8b519-461d-41f3-811b-5a10d0a1c768"));
        }
        refreshPrismViews();
    }

    @OnClick
    void OnRadioPrismClicked_BrataniaMini_F2() {
        synchronized (prismConfig) {
            prismConfig.copyFrom(InstrumentProfile.forUuid("08ac0320-27e1-4533-bdf4-dac430925b3f"));
        }
        refreshPrismViews();
    }

    @OnClick
    void OnRadioPrismClicked_BrataniaStd1_F1() {
        synchronized (prismConfig) {
            prismConfig.copyFrom(InstrumentProfile.forUuid("62c09031-105c-4167-87c6-05beaee8c0eb"));
        }
        refreshPrismViews();
    }

    @OnClick
    void OnRadioPrismClicked_BrataniaStd1_F2() {
        synchronized (prismConfig) {
            prismConfig.copyFrom(InstrumentProfile.forUuid("83af2ea9-4e27-4be0-b830-6c55e2fa58ee"));
        }
        refreshPrismViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpschoose_prism_type);
        ButterKnife.bind(this, getWindow().getDecorView());

        TsConfig tsConfig = TsConfig.getInstance();
        prismConfig = tsConfig.getPrism(true);
        // The UUID alone decides which radio button starts checked.
        String uuid = prismConfig.getUuid();

        // Matching ignores case; any UUID outside these six, including unknown ones, counts as
        // custom.
        boolean prismStd_f1 = uuid.equalsIgnoreCase("62c09031-105c-4167-87c6-05beaee8c0eb");
        boolean prismStd_f2 = uuid.equalsIgnoreCase("83af2ea9-4e27-4be0-b830-6c55e2fa58ee");
        boolean prism360 = uuid.equalsIgnoreCase("1c814643-4dd3-42ab-b2ec-fc2d8596370f");
        boolean prismMyzox = uuid.equalsIgnoreCase("353dcfbd-782d-456b-8135-1b672cf4c089");
        boolean prismMini_f1 = uuid.equalsIgnoreCase("a3c8b519-461d-41f3-811b-5a10d0a1c768");
        boolean prismMini_f2 = uuid.equalsIgnoreCase("08ac0320-27e1-4533-bdf4-dac430925b3f");
        boolean prismCustom = !(prismStd_f1 || prismStd_f2 || prism360 || prismMyzox || prismMini_f1 || prismMini_f2);

        // The six UUIDs differ and custom is their complement, so exactly one button is checked;
        // every button is set explicitly so none keeps a state from the layout.
        rbBrataniaPrism_Std_f1.setChecked(prismStd_f1);
        rbBrataniaPrism_Std_f2.setChecked(prismStd_f2);
        rbBrataniaPrism_360.setChecked(prism360);
        rbMyzox220Prism.setChecked(prismMyzox);

        rbBrataniaPrism_Mini_f1.setChecked(prismMini_f1);
        rbBrataniaPrism_Mini_f2.setChecked(prismMini_f2);

        rbCustomPrism.setChecked(prismCustom);

        // Runs after prismConfig is loaded, because refreshPrismViews reads it.
        refreshPrismViews();
    }
}
