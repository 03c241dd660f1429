/*
 * Picks a tablet or phone theme from the screen's diagonal size in inches, working it out once and
 * reusing the choice for every later activity.
 */
package app.ui.theme;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.bratania.cube.v5.R;

public final class ThemeSelector {
  private static int themeRes = R.style.AppThemeBigFontForTablet;
  private static boolean initialized = false;
  private static float screenInches = 7.0f;

  public static void applyTheme(Activity activity) {
    // Only the first call measures the screen, so the display of the first activity decides the
    // theme for the rest of the process.
    if (!initialized) {
      DisplayMetrics dm = activity.getBaseContext().getResources().getDisplayMetrics();

      boolean isBigEnough = false;
      // Pixels divided by density times 160 give inches. Example: 1200 by 1920 at density 2 gives
      // 3.75 by 6.0, a diagonal of about 7.08, which is above 7.05 and so picks the tablet theme.
      double x = dm.widthPixels / (double) (dm.density * 160);
      double y = dm.heightPixels / (double) (dm.density * 160);
      screenInches = (float) java.lang.Math.sqrt(java.lang.Math.pow(x, 2) + java.lang.Math.pow(y, 2));
      isBigEnough = (screenInches > 7.05);
      themeRes = isBigEnough ? R.style.AppThemeBigFontForTablet : R.style.AppThemeBigFontForPhone;
      initialized = true;
    }
    activity.setTheme(themeRes);
  }
}
