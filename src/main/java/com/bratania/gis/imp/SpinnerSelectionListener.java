/*
 * Selection listener that stores the selected entry's value string in the activity's refSys field,
 * replacing any earlier choice; the display name is ignored.
 */
package com.bratania.gis.imp;

import android.view.View;

import com.bratania.base.widget.GeoDropDownSpinner;

class SpinnerSelectionListener implements GeoDropDownSpinner.SimpleSelectionListener
{
   final GISImportActivity activity;

   SpinnerSelectionListener(final GISImportActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onItemSelected2(View view, String name, String value)
   {
      this.activity.refSys = value;
   }
}
