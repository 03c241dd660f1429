/*
 * Selection listener that does nothing: the constructor discards the activity and every selection
 * is ignored.
 */
package com.bratania.gis.imp;

import android.view.View;

import com.bratania.base.widget.GeoDropDownSpinner;

class NoOpSpinnerListener implements GeoDropDownSpinner.SimpleSelectionListener
{
   NoOpSpinnerListener(final GISImportActivity activity)
   {
   }

   @Override
   public void onItemSelected2(View view, String name, String value)
   {
   }
}
