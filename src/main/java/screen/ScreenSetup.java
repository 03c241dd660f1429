package screen;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import com.bratania.cube.v5.R;

/** Sets the window status of every screen: the status bar in the app's colour. */
public final class ScreenSetup {

    private ScreenSetup() {
    }

    public static void apply(Activity activity) {
        Window wnd = activity.getWindow();
        if (wnd != null && Build.VERSION.SDK_INT >= 21) {
            wnd.setStatusBarColor(activity.getResources().getColor(R.color.colorBrataniaBlue));
        }
    }
}
