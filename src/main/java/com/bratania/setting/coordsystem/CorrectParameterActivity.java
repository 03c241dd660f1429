/*
 * Edits a use flag and three correction deltas (east, north, height), then stores them either in
 * CoordinateSystemManager directly or through its RTK processor. onCreate chooses the source from
 * two Intent flags, records it in correctionSource and fills the fields from it. btn_l reads the
 * fields into a new parameter object and sends it down the path that correctionSource selects,
 * while btn_r closes without saving.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.CoordConvertRtcm31;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import text.StringFormat;

import java.util.Locale;

public class CorrectParameterActivity extends GeoBaseActivity {
	/**
	 * Set to 0 in the static block and not read anywhere in this class.
	 */
	public static final int DEFAULT_FLAG;
	
	/**
	 * Holds the values shown at load; onClick builds a new object rather than changing this one.
	 */
	CoordinateSystem_CorrectParameter correctParameter = null;
	/**
	 * Non-null only when the use-input option is offered, and onClick uses that to pick the save
	 * path.
	 */
	CoordConvertRtcm31 correctionSource = null;

	static {
		DEFAULT_FLAG = 0;
	}

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_l: {
                // button l ok
                CoordinateSystem_CorrectParameter temp = new CoordinateSystem_CorrectParameter();

                temp.setBUse(isToggleChecked(R.id.mTogBtn));
                // East goes into Ddy and north into Ddx, matching how onCreate fills the fields.
                // parseUnitInput reads back the display-unit values that toDisplayLength produced.
                temp.setDdy(UnitUtils.parseUnitInput(readText(R.id.et_CorrectParameter_east)));
                temp.setDdx(UnitUtils.parseUnitInput(readText(R.id.et_CorrectParameter_north)));
                temp.setDdh(UnitUtils.parseUnitInput(readText(R.id.et_CorrectParameter_dh)));

                // This is read even when its row is hidden, but only the RTK path uses it.
                boolean useInput = isToggleChecked(R.id.mTogUseInputBtn);

                final CoordConvertRtcm31 csProcessor = correctionSource;
                // Without an RTK source, the manager's setCorrectParameter stores the values. With
                // one, the processor receives the use-input flag and the parameters, and the
                // manager then saves.
                if (csProcessor == null)
                    CoordinateSystemManager.getInstance().setCorrectParameter(temp);
                else {
                    csProcessor.setCorrectPar(useInput, temp);
                    CoordinateSystemManager.getInstance().saveParameters();
                }

                // OK returns an empty result Intent; btn_r finishes without setting any result.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } break;

            case R.id.btn_r:
                finish();
                break;

        }
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coor_sys_common_correct);

        boolean isUsingNewRTCM = getIntent().getBooleanExtra("UsingNewRTCM", false);
        boolean isUseInputCorrectPar = getIntent().getBooleanExtra("UseRtem1021_1027", false);
        // The use-input row appears only when "UseRtem1021_1027" is true and "UsingNewRTCM" is
        // false, and both flags default to false.
        if (isUseInputCorrectPar && !isUsingNewRTCM) {
            setViewVisibility(R.id.linearLayout_UseInput, View.VISIBLE);
            ToggleButton togUseInput = (ToggleButton) findViewById(R.id.mTogUseInputBtn);
            // Unchecking disables the use flag and the three delta fields, and checking enables
            // them again.
            togUseInput.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setViewEnabledIfFound(R.id.mTogBtn, isChecked);
                    setViewEnabledIfFound(R.id.et_CorrectParameter_east, isChecked);
                    setViewEnabledIfFound(R.id.et_CorrectParameter_north, isChecked);
                    setViewEnabledIfFound(R.id.et_CorrectParameter_dh, isChecked);
                }
            });

            // Expected to be non-null here, because the next lines call it without a check.
            correctionSource = CoordinateSystemManager.getInstance().getRtkProcessor();
            togUseInput.setChecked(correctionSource.isUseInputCorrectPar());
            // The listener fires only when setChecked changes the state, so the enabled state is
            // applied directly as well.
            boolean isEnabled = correctionSource.isUseInputCorrectPar();
            setViewEnabledIfFound(R.id.mTogBtn, isEnabled);
            setViewEnabledIfFound(R.id.et_CorrectParameter_east, isEnabled);
            setViewEnabledIfFound(R.id.et_CorrectParameter_north, isEnabled);
            setViewEnabledIfFound(R.id.et_CorrectParameter_dh, isEnabled);

            correctParameter = correctionSource.getCorrectPar();
        } else {
            // is gone
            setViewVisibility(R.id.linearLayout_UseInput, View.GONE);
            correctionSource = null;

            correctParameter = CoordinateSystemManager.getInstance().getCorrectParameter();
        }

        bindClickListener(R.id.btn_l);
        bindClickListener(R.id.btn_r);

        setToggleChecked(R.id.mTogBtn, correctParameter.getBUse());

        // digits
        setTextOrButtonText(R.id.et_CorrectParameter_east, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f",  UnitUtils.toDisplayLength(correctParameter.getDdy()))  );
        setTextOrButtonText(R.id.et_CorrectParameter_north, StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f",  UnitUtils.toDisplayLength(correctParameter.getDdx()))  );
        setTextOrButtonText(R.id.et_CorrectParameter_dh, StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f",     UnitUtils.toDisplayLength(correctParameter.getDdh()))  );
    }
}
