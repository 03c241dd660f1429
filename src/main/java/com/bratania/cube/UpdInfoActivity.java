/*
 * Shows update notes from HTML pages in the app's assets, in a WebView whose layout and page
 * depend on the license state and the device language. The page name joins a license-category
 * prefix, License.getVersion() and a three-letter language code. For example, a trial license at
 * version 5 on an Italian device loads cubeconnector_updateinfo_v5_ita.html.
 */
package com.bratania.cube;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.activity.License;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import java.util.Locale;

public class UpdInfoActivity extends GeoBaseActivity {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (License.isSuspended()) {
            setContentView(R.layout.cubesp_sfs_activity_updateinfo);
        } else {
            setContentView(R.layout.activity_updateinfo);
        }

        findViewById(R.id.btnClose).setOnClickListener(this);

        // Only Italian is kept; every other default language falls back to the English page.
        String lang = Locale.getDefault().getISO3Language();
        if (!lang.equalsIgnoreCase("ita"))
            lang="eng";

        WebView wview =  (WebView) this.findViewById(R.id.infoView);
        wview.getSettings().setJavaScriptEnabled(true);
        String url = "file:///android_asset/html/";
        String name="";
        // The checks run in order, so a license that is both trial and expired gets the trial
        // page. Locale.ENGLISH keeps the %d version digits ASCII whatever the device locale.
        if (License.isTrial()) {
            name = String.format(Locale.ENGLISH, "cubeconnector_updateinfo_v%d_%s.html", License.getVersion(), lang);
        } else if (License.isSuspended()) {
            name = String.format(Locale.ENGLISH, "cubesp_sfs_updateinfo_v%d_%s.html", License.getVersion(), lang);
        } else if (License.isExpired()) {
            name = String.format(Locale.ENGLISH, "cubesp_updateinfo_v%d_%s.html", License.getVersion(), lang);
        } else {
            name = String.format(Locale.ENGLISH, "cubea_updateinfo_v%d_%s.html", License.getVersion(), lang);
        }
        wview.loadUrl(url + name);

    }

}
