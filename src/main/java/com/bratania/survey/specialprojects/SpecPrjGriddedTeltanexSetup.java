/*
 * Shows the layout for gridded teltanex setup and binds its views with ButterKnife against the
 * window's decor view; it adds no handlers or results of its own.
 */
package com.bratania.survey.specialprojects;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

public class SpecPrjGriddedTeltanexSetup extends GeoBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_spec_prj_gridded_teltanex_setup);
    int ignored = 0;
    ButterKnife.bind(this, getWindow().getDecorView());
  }

}
