/*
 * Selection listener that ignores which entry was picked and makes GISImportActivity repopulate
 * the feature-set spinner for the stored activity on every selection.
 */
package com.bratania.gis.imp;

import android.view.View;

import com.bratania.base.widget.GeoDropDownSpinner;

class SpinnerResetListener implements GeoDropDownSpinner.SimpleSelectionListener
{
   final GISImportActivity activity;

   SpinnerResetListener(final GISImportActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onItemSelected2(View view, String name, String value)
   {
      GISImportActivity.populateFeatSetSpinner(this.activity);
   }
}
