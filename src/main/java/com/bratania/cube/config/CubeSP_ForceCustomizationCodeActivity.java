/*
 * Lets the user force a customization code and a GPS type, stored as the "forcedcustcode" and
 * "gpstype" strings in the shared ServiceSettings. onCreate reads both strings and checks one
 * radio button in each group. OnOkClicked maps the checked buttons back to strings, saves them and
 * finishes with RESULT_OK, while back and cancel finish with RESULT_CANCELED. The "readonly"
 * intent extra adds a note to the header and makes OK refuse to write.
 */
package com.bratania.cube.config;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import app.survey2.ServiceSettings;

public class CubeSP_ForceCustomizationCodeActivity extends GeoBaseActivity {

    private boolean readOnly = false;
    private final ServiceSettings settings = ServiceSettings.getInstance();

    /**
     * These fields are package-private because the view binding class assigns them directly, so
     * making them private would break that binding.
     */
    @BindView(R.id.rbcusttype)
    RadioGroup rgCustType;
    @BindView(R.id.rbcust_fromactivationcode)
    RadioButton rbCCAuto;
    @BindView(R.id.rbcust_byrows)
    RadioButton rbCCByRows;
    @BindView(R.id.rbcust_bypts_ab)
    RadioButton rbCCByPtsAB;
    @BindView(R.id.rbcust_bypts_noab)
    RadioButton rbCCByPtsNoAB;
    @BindView(R.id.rbcust_posinclandazmcheck)
    RadioButton rbCCPosInclAndAzmCheck;
    @BindView(R.id.rbcust_rooftrolley)
    RadioButton rbCCRoofTrolley;
    @BindView(R.id.rbcust_dredge)
    RadioButton rbCCDredge;
    @BindView(R.id.rggpstype)
    RadioGroup rgGPSType;
    @BindView(R.id.rb_auto)
    RadioButton rbGPSTypeAuto;
    @BindView(R.id.rb_calribex)
    RadioButton rbGPSTypeCalriBex;
    @BindView(R.id.rb_ralvelix)
    RadioButton rbGPSTypeRalveLix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cubesp_forcecustomizationcode);
        ButterKnife.bind(this, getWindow().getDecorView());

        Intent intent = getIntent();
        // The screen is editable when the caller passes no "readonly" extra.
        readOnly = intent.getBooleanExtra("readonly", false);
        if (readOnly) {
            setTextOrButtonText(R.id.header_text_view, readText(R.id.header_text_view) +
                    "\n(" + getString(R.string.readonly) + ")");
        }

        // An unset value comes back as "", which the switches below treat as auto.
        String cc = settings.getString("forcedcustcode", "");
        String robotType = settings.getString("gpstype", "");

        // Clears any earlier selection before the switch checks exactly one button. Unknown codes
        // fall to the default, including the "" that OnOkClicked writes for auto; for example, a
        // stored "STD-BYPTS-NOAB" checks rbCCByPtsNoAB, and "" checks rbCCAuto.
        rgCustType.clearCheck();
        switch (cc) {
            case "STD-BYROWS":          rbCCByRows.setChecked(true);                break;
            case "STD-BYPTS":           rbCCByPtsAB.setChecked(true);               break;
            case "STD-BYPTS-NOAB":      rbCCByPtsNoAB.setChecked(true);             break;
            case "STD-ROOFTROLLEY":     rbCCRoofTrolley.setChecked(true);           break;
            case "STD-DREDGE":          rbCCDredge.setChecked(true);                break;
            case "STD-POSINCAZMCHK":    rbCCPosInclAndAzmCheck.setChecked(true);    break;
            default:                    rbCCAuto.setChecked(true);                  break;
        }

        rgGPSType.clearCheck();
        // The "auto" string written by OnOkClicked matches no case, so it checks rbGPSTypeAuto,
        // just as an unset value does.
        switch (robotType) {
            case "calribex":      rbGPSTypeCalriBex.setChecked(true);   break;
            case "ralvelix":        rbGPSTypeRalveLix.setChecked(true);     break;
            default:                rbGPSTypeAuto.setChecked(true);         break;
        }
    }

    @OnClick
    void OnBackClicked() {
        OnCancelClicked();
    }

    @OnClick
    void OnCancelClicked() {

        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnOkClicked() {

        // In read-only mode OK shows a message and leaves the screen open without writing
        // anything.
        if (readOnly) {
            showToastResource(R.string.msg_cannotdo_readonlyaccess, 0, false);
            return;
        }

        // The first checked option wins
        String cc = "";
        // If only the auto button is checked, cc stays "", so auto is stored as an empty code
        // while GPS auto is stored as "auto". Both read back as auto in onCreate.
        if (rbCCByRows.isChecked())
            cc = "STD-BYROWS";

        else if (rbCCByPtsAB.isChecked())
            cc = "STD-BYPTS";

        else if (rbCCByPtsNoAB.isChecked())
            cc = "STD-BYPTS-NOAB";

        else if (rbCCPosInclAndAzmCheck.isChecked())
            cc = "STD-POSINCAZMCHK";

        else if (rbCCRoofTrolley.isChecked())
            cc = "STD-ROOFTROLLEY";

        else if (rbCCDredge.isChecked())
            cc = "STD-DREDGE";


        String rt = "auto";
        if (rbGPSTypeCalriBex.isChecked())
            rt = "calribex";
        else if (rbGPSTypeRalveLix.isChecked())
            rt = "ralvelix";


        if (!readOnly) {
            settings.putString("forcedcustcode", cc);
            settings.putString("gpstype", rt);
        }
        settings.save();

        // Shows the restarttheapp message, then closes with RESULT_OK.
        showToastResource(R.string.restarttheapp, 0, false);
        setResult(RESULT_OK);
        finish();
    }
}
