/*
 * Shows the tower-calculation help layout and closes the screen when its back button is tapped.
 */
package com.bratania.survey.electric;

import android.os.Bundle;
import android.view.View;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

public class unused_TowerCalculateHelpActivity extends GeoBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tower_calculate_help);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() ends this activity, so the screen beneath it in the back stack shows
                // again.
                finish();
            }
        });
    }
}
