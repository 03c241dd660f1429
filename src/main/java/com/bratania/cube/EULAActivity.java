/*
 * Shows the license agreement page that matches the license state in a web view and reports the
 * user's answer as the activity result. Accept gives RESULT_OK and decline gives RESULT_CANCELED.
 * ButterKnife fills wvEULA and routes the two button clicks here through the binding class.
 */
package com.bratania.cube;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import app.activity.License;

public class EULAActivity extends GeoBaseActivity {

  @BindView(R.id.eulaView)
  WebView wvEULA;

  @OnClick
  void OnBtnAcceptEULAClicked() {

    this.setResult(Activity.RESULT_OK);
    finish();
  }

  @OnClick
  void OnBtnDeclineEULAClicked() {

    this.setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_eula);

    ButterKnife.bind(this, this.getWindow().getDecorView());

    wvEULA.getSettings().setJavaScriptEnabled(true);

    String sEULA = "file:///android_asset/html/";

    // Trial is checked before expired, so a trial license gets the trial page even when it is also
    // expired.
    if (License.isTrial()) {

      sEULA += "eula_cubeconnector_eng.html";
    }
    else if (License.isExpired()) {

      sEULA += "eula_cubesp_eng.html";
    }
    else {

      sEULA += "eula_cubea_eng.html";
    }

    wvEULA.loadUrl(sEULA);
  }
}
