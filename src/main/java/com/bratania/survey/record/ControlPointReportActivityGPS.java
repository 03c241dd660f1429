package com.bratania.survey.record;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

/**
 * Suppresses the lint warning for enabling JavaScript below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ControlPointReportActivityGPS extends GeoBaseActivity {


    WebView webView;
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        filePath = getIntent().getStringExtra("filepath");
        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        String url = "file://" + filePath;
        webView.loadUrl(url);
    }
}
