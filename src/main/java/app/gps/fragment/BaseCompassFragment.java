/*
 * Abstract fragment base that draws compass headings into a compass view in its layout. On view
 * creation it finds that view: with License.isVersionAtLeast(5) it shows it and takes the
 * application's compass sensor, otherwise it hides it. The listener is added in onResume and
 * removed in onPause, so headings arrive only between those calls. Each heading passes through
 * updateCompass, which looks the view up again before drawing.
 */
package app.gps.fragment;

import android.os.Bundle;
import android.view.View;

import app.activity.AppHelper;
import app.activity.License;
import app.survey2.ServiceSettings;

import com.bratania.cube.CubeApplication;
import com.bratania.cube.v5.R;
import com.bratania.survey.compass.CompassListener;
import com.bratania.survey.compass.CompassSensor;
import com.bratania.survey.compass.SimpleCompass;

public abstract class BaseCompassFragment extends BaseSateFragment {
    public CompassSensor compassManager;
    public SimpleCompass compass;
    // Compass sensor listener
    protected final CompassListener compassListener = new CompassListener() {
        @Override
        public void onHeadingChanged(CompassListener.Source source, double heading) {
            // With an expired licence a heading is drawn only when the compass source setting
            // (default "csd_tablet") maps to index 0; e.g. "csd_gps" gives 1 and an unknown value
            // stays -1, so both are ignored.
            if (License.isExpired()) {
                String selection = ServiceSettings.getInstance().getString("compasssrcdev", "csd_tablet");
                int sourceIndex = -1;
                switch (selection) {
                    case "csd_gps_nmearmc":
                        sourceIndex = 4;
                        break;
                    case "csd_gps_ralvelix":
                        sourceIndex = 2;
                        break;
                    case "csd_tablet":
                        sourceIndex = 0;
                        break;
                    case "csd_gps":
                        sourceIndex = 1;
                        break;
                    case "csd_imu":
                        sourceIndex = 5;
                        break;
                    case "csd_gps_sensoryaw":
                        sourceIndex = 3;
                        break;
                    default:
                        break;
                }
                // Only the tablet source updates the compass view here
                if (sourceIndex == 0) {
                    updateCompass(heading);
                }
            } else {
                // Otherwise every heading is drawn, whatever its source.
                updateCompass(heading);
            }
        }

        @Override
        public void onAccuracyChanged(int accuracy) {
            SimpleCompass current = compass;
        }
    };

    public void updateCompass(double heading) {
        View parentView = getView();
        if (parentView == null) {
            return;
        }
        // Looked up afresh rather than read from the compass field, and nothing is drawn when the
        // current layout lacks the view.
        SimpleCompass compass = parentView.findViewById(R.id.simplecompass);
        if (null != compass)
            androidx.core.content.CompassHeadingRelay.showHeading(heading, null, null, compass);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (License.isVersionAtLeast(5) && compassManager != null)
            compassManager.removeListener(compassListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeListener in onPause; compassManager stays null unless onViewCreated
        // found the compass view under version 5.
        if (License.isVersionAtLeast(5) && compassManager != null) {
            compassManager.addListener(compassListener, true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset first so a layout without the compass view leaves the field null.
        compass = null;
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        if ((compass = rootView.findViewById(R.id.simplecompass)) != null) {
            if (License.isVersionAtLeast(5)) {
                compass.setVisibility(View.VISIBLE);
                int color = AppHelper.BRAND_COLOR;
                compassManager = CubeApplication.getInstance().getCompassManager();
            } else {
                compass.setVisibility(View.GONE);
                // Cleared along with hiding, so the field is non-null only when the view is shown.
                compass = null;
            }
        }
    }
}
