/*
 * Shows the stored correction offsets dx, dy and dh from BaseChangeConfig in three edit fields, in
 * display units with three decimals, and lets the user change them. OK parses the fields into a
 * fresh RotationMatrix, with an empty field counting as 0, stores it through setCorrectParams and
 * closes. Clear only empties the fields, and Back closes without saving.
 */
package com.bratania.setting.correct;

import android.os.Bundle;
import android.view.View;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.cube.config.RotationMatrix;
import com.bratania.cube.v5.R;
import text.StringFormat;

import java.util.Locale;

public class CorrectParmeterShowActivity
  extends GeoBaseActivity
{

  @Override
  public void onClick(View v)
  {
    if (R.id.button_ok == v.getId())
    {
      // A new matrix is built rather than the stored one edited, so only dx, dy and dh are set
      // here and every other field keeps the value RotationMatrix(0) gives it.
      RotationMatrix cp = new RotationMatrix(0);
      // An empty field saves 0 instead of going to parseUnitInput, e.g. pressing Clear and then OK
      // sets all three offsets to 0.
      if (readText(R.id.editText_jiaozhun_north).equals("")) {
        cp.dx = 0.0D;
      } else {
        cp.dx = UnitUtils.parseUnitInput(readText(R.id.editText_jiaozhun_north));
      }
      if (readText(R.id.editText_jiaozhun_east).equals("")) {
        cp.dy = 0.0D;
      } else {
        cp.dy = UnitUtils.parseUnitInput(readText(R.id.editText_jiaozhun_east));
      }
      if (readText(R.id.editText_jiaozhun_z).equals("")) {
        cp.dh = 0.0D;
      } else {
        cp.dh = UnitUtils.parseUnitInput(readText(R.id.editText_jiaozhun_z));
      }
      BaseChangeConfig.getInstance().setCorrectParams(cp);
      finish();
      return;
    }
    if (R.id.button_clear == v.getId())
    {
      // Nothing is saved here; the stored parameters change only if OK follows.
      setTextOrButtonText(R.id.editText_jiaozhun_north, "");
      setTextOrButtonText(R.id.editText_jiaozhun_east, "");
      setTextOrButtonText(R.id.editText_jiaozhun_z, "");
      return;
    }
    if (R.id.button_back == v.getId())
    {
      finish();
      return;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cezhan_correctparm);

    bindClickListener(R.id.button_ok);
    bindClickListener(R.id.button_back);
    bindClickListener(R.id.button_clear);

    RotationMatrix cp = BaseChangeConfig.getInstance().getCorrectParams();

    // The English locale keeps a dot as the decimal separator whatever the device locale.
    setTextOrButtonText(R.id.editText_jiaozhun_north,
            StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(cp.dx)));
    setTextOrButtonText(R.id.editText_jiaozhun_east,
            StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(cp.dy)));
    setTextOrButtonText(R.id.editText_jiaozhun_z,
            StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(cp.dh)));
  }
}
