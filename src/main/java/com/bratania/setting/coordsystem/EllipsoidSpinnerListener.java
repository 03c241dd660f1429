/*
 * Fills the semi-major axis and flattening fields of the ellipsoid screen when an entry is picked
 * from the drop-down. The selected key is read as an index into the activity's ellipsoid table. A
 * table entry shows its own values in fields that cannot be edited. An index with no entry is
 * treated as a custom ellipsoid: its values come from the project's stored parameters and the
 * fields stay editable.
 */
package com.bratania.setting.coordsystem;

import android.view.View;

import com.bratania.base.UnitUtils;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.project.CoordinateSystemManager;
import text.StringFormat;

import java.util.Locale;

class EllipsoidSpinnerListener implements GeoDropDownSpinner.SimpleSelectionListener
{
   EllipsoidSpinnerListener(EllipsoidActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onItemSelected2(View parent, String selValue, String selKey)
   {
      // The key must be a decimal integer or parseInt throws; an index outside the table makes
      // getEllipsoid return null, which selects the custom branch.
      int ellipIndex = Integer.parseInt(selKey);
      EllipsoidTable.Ellipsoid ellipsoid = activity.ellipsoidTable.getEllipsoid(ellipIndex);
      String s1;
      if (ellipsoid == null)
      {
         // custom
         s1 = UnitUtils.formatLength(CoordinateSystemManager.getInstance().getEllipsoidParameter().getDa());
         activity.axisEditText.setText(s1);
         // Flattening is written with ten decimals in an English locale, so the decimal separator
         // is a point.
         s1 = StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", 
               CoordinateSystemManager.getInstance().getEllipsoidParameter().getDf());
         activity.flatRateEditText.setText(s1);
         activity.axisEditText.setFocusable(true);
         activity.flatRateEditText.setFocusable(true);
         activity.axisEditText.setFocusableInTouchMode(true);
         activity.flatRateEditText.setFocusableInTouchMode(true);
         activity.axisEditText.setEnabled(true);
         activity.flatRateEditText.setEnabled(true);
      }
      else
      {
         // ellipsoid
         s1 = UnitUtils.formatLength(ellipsoid.semiMajorAxis);
         activity.axisEditText.setText(s1);
         s1 = StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", ellipsoid.flattening);
         activity.flatRateEditText.setText(s1);
         activity.axisEditText.setFocusable(false);
         activity.flatRateEditText.setFocusable(false);
         activity.axisEditText.setFocusableInTouchMode(false);
         activity.flatRateEditText.setFocusableInTouchMode(false);
         activity.axisEditText.setEnabled(false);
         activity.flatRateEditText.setEnabled(false);
      }
   }

   final EllipsoidActivity activity;
}
