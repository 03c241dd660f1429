package com.bratania.cube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.AppHelper;
import app.activity.License;
import app.geoid.DialogBuilder;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;

import text.StringFormat;

import java.util.Locale;

public class AboutProgramActivity extends GeoBaseActivity {
    /**
     * Counts logo taps in trial mode only; it lives in this activity instance, so leaving the
     * screen starts the count again from 0.
     */
    private int logoTapCount = 0;

    @BindView(R.id.imageView1)
    ImageView ivCubeTop;

    @BindView(R.id.title)
    TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_about);
        ButterKnife.bind(this, getWindow().getDecorView());
        String appTitle = getString(R.string.title_about_software);
        String packageName = "";
        // Trial is tested before expired, so when both flags hold, the trial name and image are
        // used; the image choice below follows the same order to stay in step with the title.
        if (License.isTrial()) {
            packageName = "Cube-connector";
        } else if (License.isExpired()) {
            packageName = "Cube-sp";
        } else {
            packageName = "Cube-a";
        }
        // A literal "%s" replacement rather than formatting, so a title resource without "%s" is
        // shown unchanged.
        String appTitle2 = appTitle.replace("%s", packageName);
        this.tvTitle.setText(appTitle2);
        String strCompany = getString(R.string.string_company_app_Bratania);
        String strPhone = getString(R.string.string_telephone_app_bratania);
        ImageView imgLogoStx = (ImageView) findViewById(R.id.imageViewLogoBratania);
        if (imgLogoStx != null) {
            // The logo is set back to VISIBLE below, just before its zoom
            // animation starts.
            imgLogoStx.setVisibility(View.GONE);
        }
        if (License.isTrial()) {
            this.ivCubeTop.setImageResource(R.drawable.bratania_cubeconnector);
        } else if (License.isExpired()) {
            this.ivCubeTop.setImageResource(R.drawable.bratania_cubesp);
        } else {
            this.ivCubeTop.setImageResource(R.drawable.bratania_cubea);
        }
        if (imgLogoStx != null) {
            imgLogoStx.setVisibility(View.VISIBLE);
            Animation animZoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump3);
            imgLogoStx.startAnimation(animZoom);
        }
        Animation imgAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump3);
        this.ivCubeTop.startAnimation(imgAnim);
        String appName = getString(R.string.string_version_app);
        String appSuffix = AppHelper.getAppSuffix();
        // The version line is the formatted app name with the suffix, followed directly by
        // VERSION_NAME.
        String strVersion = StringFormat.format(appName, appSuffix) + AppHelper.VERSION_NAME;
        // Locale.ENGLISH keeps the build number in ASCII digits; the leading newline puts "(step
        // 200)"-style text on its own line under the version.
        String strBuild = String.format(Locale.ENGLISH, "\n(%s %d)", getString(R.string.update_step), 200);
        String strCopyright = StringFormat.format(getString(R.string.string_copyright_app), AppHelper.getAppSuffix());
        String strCopyrightEn = StringFormat.format(getString(R.string.string_copyright_app_en), strCompany);
        setTextOrButtonText(R.id.textView_version, strVersion + strBuild);
        setTextOrButtonText(R.id.textView_copyright, strCopyright);
        setTextOrButtonText(R.id.textView_copyright_en, strCopyrightEn);
        setTextOrButtonText(R.id.textView_Company, strCompany);
        setTextOrButtonText(R.id.textView_Telephone, strPhone);
        // Empty resource strings hide their views instead of leaving blank lines, for example a
        // build with no telephone text.
        if (strPhone.isEmpty()) {
            setViewVisibility(R.id.textView_Telephone, View.GONE);
        }
        if (strCopyright.isEmpty()) {
            setViewVisibility(R.id.textView_copyright, View.GONE);
        }
        CheckBox cbAutoCheck = (CheckBox) findViewById(R.id.cb_autocheckforupdates);
        // The checkbox may be absent from the layout, so it is only bound when found; its listener
        // gets the same config instance it was initialised from.
        if (cbAutoCheck != null) {
            SystemConfig cfg = SystemConfig.getInstance();
            cbAutoCheck.setChecked(cfg.isAutoCheck());
            cbAutoCheck.setOnCheckedChangeListener(new ConfigSwitchListener(this, cfg));
        }
        if (License.isTrial()) {
            // 8 is the value of View.GONE, so the activation-info button is hidden for trial
            // licences.
            setViewVisibility(R.id.btn_actinfo, 8);
        }
    }

    /**
     * The annotation carries no id; the binding class attaches this handler to button_back.
     */
    @OnClick
    void OnBtnBackClicked() {
        finish();
    }

    @OnClick
    void OnVersionLayoutClicked() {
        // Opened from the btn_chkforupdates view.
        DialogBuilder dlg = new DialogBuilder(this, false);
        dlg.show(true);
    }

    @OnClick
    void OnUpdInfoLayoutClicked() {
        showUpdateInfo(this);
    }

    @OnClick
    void OnClickActivationInfoClicked() {
        Intent intent = new Intent(this, ActivationInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Bound to imageViewLogoBratania.
     */
    @OnClick
    void OnImageViewLogoBrataniaClicked() {
        // Seven taps on the logo reset the stored registration
        if (License.isTrial()) {
            // Example: starting from 0, the seventh tap makes i equal 7, which clears the licence
            // and resets the counter, so another seven taps are needed for the next reset.
            int i = this.logoTapCount + 1;
            this.logoTapCount = i;
            if (i == 7) {
                this.logoTapCount = 0;
                License.clearLicense(this);
                showToastResource(R.string.auth_reg_resetdone, 0, false);
            }
        }
    }

    /**
     * Static so that other screens can show the update information without going through this
     * activity.
     */
    public static void showUpdateInfo(Activity activity) {
        // Nothing is started for a destroyed activity, and the shown flag is then not set.
        if (!AppHelper.isActivityDestroyed(activity)) {
            try {
                Intent intent = new Intent(activity, UpdInfoActivity.class);
                activity.startActivity(intent);
                // The flag is set only after startActivity returns; if starting the activity
                // throws, the catch block skips saving it.
                SystemConfig cfg = SystemConfig.getInstance();
                cfg.setUpdateLogShown(true);
                cfg.save(true);
            } catch (Exception e) {
                // Failures are only printed; the caller gets no signal that the screen did not
                // open.
                e.printStackTrace();
            }
        }
    }
}
