/*
 * Edits two system options: whether mock locations are enabled and whether the new RTCM decoding
 * is used. onCreate fills the toggles, taking the mock state from AppHelper and the decoding flag
 * from SystemConfig. It shows the decoder row only when License reports version 5 or later. OK
 * writes the mock flag into a private SharedPreferences file and the decoding flag into
 * SystemConfig, then saves and closes; Back closes without saving.
 */
package com.bratania.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.activity.AppHelper;
import app.activity.License;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;

public class SettingSystemConfigActivity extends GeoBaseActivity {

    @BindView(R.id.ToggleBtn_MockLocations) ToggleButton tb_EnableMockLocations;
    @BindView(R.id.ll_newrtcmdecoderforrefsys) LinearLayout ll_NewRTCMDecoderForRefSys;
    @BindView(R.id.tb_usenewrtcmdecoderforrefsys) ToggleButton tb_UseNewRTCMDecoderFor102xMessages;

    /**
     * Closes without writing either setting.
     */
    @OnClick void On_button_Back_Clicked()
    {
        finish();
    }

    @OnClick void On_button_OK_Clicked()
    {
        boolean IsEnableMockLocations = tb_EnableMockLocations.isChecked();
        // The preferences file name comes from License.formatKey applied to this pattern, so any
        // reader of this flag must build the same name.
        String sharedPrefsName = License.formatKey("scubesp%d.dat");
        SharedPreferences prefs = this.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("setMockLocations", IsEnableMockLocations);
                // apply writes to disk in the background, while the in-memory value is visible to
                // other readers at once.
                editor.apply();
            }
        }

        SystemConfig systemConfig = SystemConfig.getInstance();

        // The decoding flag is saved even when its row is hidden, using whatever state onCreate
        // set.
        systemConfig.setUseNewRtcmDecoding(tb_UseNewRTCMDecoderFor102xMessages.isChecked());
        systemConfig.save(true);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_systemset_new);
        ButterKnife.bind(this, getWindow().getDecorView());

        SystemConfig systemConfig = SystemConfig.getInstance();
        // The initial mock state is read through AppHelper, not from the preferences key that OK
        // writes.
        tb_EnableMockLocations.setChecked(AppHelper.isMockLocationEnabled(this, null));

        if (License.isVersionAtLeast(5)) {
            ll_NewRTCMDecoderForRefSys.setVisibility(View.VISIBLE);
        } else {
            ll_NewRTCMDecoderForRefSys.setVisibility(View.GONE);
        }
        tb_UseNewRTCMDecoderFor102xMessages.setChecked(systemConfig.isUseNewRtcmDecoding());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
