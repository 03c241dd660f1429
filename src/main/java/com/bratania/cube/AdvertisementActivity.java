/*
 * Shows a web page whose URL comes from the starting intent, with a close button. The static
 * isVisible flag is true between onCreate and onDestroy, so other code can check whether this
 * screen is up.
 */
package com.bratania.cube;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import java.util.Locale;

public class AdvertisementActivity extends GeoBaseActivity {

    /**
     * volatile makes a change written on the UI thread visible to any thread that reads the flag.
     */
    public static volatile boolean isVisible = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnClose:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isVisible = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        
        findViewById(R.id.btnClose).setOnClickListener(this);
        // The default locale's three-letter language code picks the page language. Example: "ita"
        // gives "ita", and "deu" or "eng" gives "eng".
        String lang =
                Locale.getDefault().getISO3Language().equalsIgnoreCase("ita") ?
                        "ita" : "eng";
        // Every "{lang}" in the AdvURL extra is replaced. For example, ".../{lang}/adv" becomes
        // ".../ita/adv" on an Italian device.
        String url = getIntent().getStringExtra("AdvURL").replace("{lang}",lang);

        // JavaScript is enabled before loading. Any exception from the lookup or the load is
        // printed, and the screen stays open with the close button still working.
        try {
            WebView webView = (WebView) findViewById(R.id.infoView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        isVisible = false;
        super.onDestroy();
    }
}
