/*
 * Shows one toggle that mirrors CubeApplication.featureFlag. onCreate sets the toggle from the
 * flag, and each change writes the toggle's state straight back, so the flag changes before the
 * screen closes. The OK button only finishes; other clicks go to the base activity.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.CubeApplication;
import com.bratania.cube.v5.R;

public class SettingsShowPanelsActivity extends GeoBaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.showGPSonMainPage) ToggleButton m_oCheckShowGPSonMainPage;

    /**
     * Reads the bound toggle instead of isChecked, with the same result, since the toggle is the
     * only view this class registers the listener on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CubeApplication.featureFlag = m_oCheckShowGPSonMainPage.isChecked();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_OK:
                finish();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_panels);
        ButterKnife.bind(this, getWindow().getDecorView());

        // The listener is set before setChecked; if the flag differs from the toggle's initial
        // state, the listener copies the same value back into the flag.
        m_oCheckShowGPSonMainPage.setOnCheckedChangeListener(this);
        m_oCheckShowGPSonMainPage.setChecked(CubeApplication.featureFlag);
    }
}
