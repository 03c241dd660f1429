/*
 * Switches between four satellite pages with a radio group, replacing the fragment in
 * gps_state_content on each choice and keeping the shown page in current. A handler on the main
 * looper runs refresh while the activity is resumed: it is posted in onResume and removed in
 * onPause, and each run asks the current page to redraw through updateUI2.
 */
package com.bratania.device.activity.gps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import app.gps.fragment.BaseSateFragment;
import app.gps.fragment.SateTableFragment;
import app.gps.fragment.SateViewFragment;
import app.gps.fragment.SatelliteBarChartFragment;
import app.gps.fragment.SatelliteDataFragment;

/**
 * The receiver's satellites: sky plot, satellite table, SNR bars and the solution details, one
 * page at a time; the page shown is redrawn from the current solution once a second.
 */
public class GPSStateActivity extends GeoBaseActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseSateFragment current = null;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            BaseSateFragment page = current;
            // A page not yet or no longer resumed is skipped; the next run is still scheduled.
            if (page != null && page.isResumed()) {
                page.updateUI2();
            }
            // Re-posts itself, so the single post in onResume keeps the loop going until onPause
            // removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_state_activity);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.gps_state_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showPage(checkedId);
            }
        });
        // Checking the sky plot tab triggers the listener above, which puts the first page in
        // place when the screen opens.
        tabs.check(R.id.gps_state_tab_skyplot);
    }

    private void showPage(int tabId) {
        BaseSateFragment page;
        if (tabId == R.id.gps_state_tab_table) {
            page = new SateTableFragment();
        } else if (tabId == R.id.gps_state_tab_snr) {
            page = new SatelliteBarChartFragment();
        } else if (tabId == R.id.gps_state_tab_detail) {
            page = new SatelliteDataFragment();
        } else {
            page = new SateViewFragment();
        }
        current = page;
        // A new fragment is built on each tab change, and commitNow applies the replace at once,
        // so the new page is in place before refresh next looks at current.
        getSupportFragmentManager().beginTransaction().replace(R.id.gps_state_content, (Fragment) page).commitNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(refresh);
        super.onPause();
    }
}
