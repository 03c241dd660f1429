/*
 * Cycles the stored map mode on a tap and opens the map provider settings on a long press. A tap
 * reads the current MapMode from the preference store, using mmOff if none is stored. It then
 * picks the next mode from a table keyed on the map provider's ordinal and writes the result back
 * under the same key. Finally it has the activity rerun onPostSetup and reapply map visibility.
 * With provider ordinal 0, the tap opens the provider selection screen instead and returns before
 * anything is stored or refreshed.
 */
package app.survey.buttons;

import android.content.Intent;
import android.view.View;

import com.bratania.custom.maps.MapMode;
import com.bratania.cube.config.SystemConfig;
import com.bratania.setting.MapProviderConfigActivity;
import com.bratania.survey.BaseSurveyActivity;
import app.activity.PreferenceStore;

import java.lang.ref.WeakReference;

/**
 * Click/long-click listener for the map-type toggle button.
 * Picks the next map mode depending on the configured map provider.
 */
public class MapTypeToggleListener implements View.OnClickListener, View.OnLongClickListener {

    private WeakReference<BaseSurveyActivity> activityRef;

    public MapTypeToggleListener(BaseSurveyActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View btn) {
        // mmSatellite is the result whenever no branch below overwrites it. For example, provider
        // 1 with a current mode of ordinal 1 moves to mmSatellite.
        MapMode mapDefault = MapMode.mmSatellite;
        MapMode mapNormal = MapMode.mmNormal;

        BaseSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        PreferenceStore cfg = activity.getNavigationHelper();
        if (cfg != null) {
            MapMode mapForceOff = MapMode.mmOff;
            MapMode mmode = cfg.getEnum(
                    "{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", mapForceOff,
                    MapMode.class);

            // Every decision here uses enum ordinals, so reordering MapMode or the provider enum
            // changes which mode follows which.
            int type = SystemConfig.getInstance().getMapsProvider().ordinal();
            if (type == 0) {
                // go to map providers selection activity
                activity.startActivity(
                        new Intent(activity, MapProviderConfigActivity.class));
                return;
            }

            // Provider 1 steps by ordinal: 0 goes to mmNormal, and 1 goes to mmSatellite. Ordinal
            // 2 goes to mmStreetView when the extra boolean flag is set, and to mmOff otherwise.
            // Any higher ordinal goes to mmOff.
            if (type == 1) {
                int current = mmode.ordinal();
                if (current == 0) {
                    mapDefault = mapNormal;
                } else if (current != 1) {
                    if (current == 2 && cfg.getBoolean(
                            "{CC9DEC1F-C6DF-4bbe-9A2D-50613C327497}", false)) {
                        mapDefault = MapMode.mmStreetView;
                    } else {
                        mapDefault = mapForceOff;
                    }
                }
            } else if (type == 2) {
                // Provider 2 has only two states: ordinal 0 goes to mmNormal, and every other
                // ordinal goes to mmOff.
                if (mmode.ordinal() == 0) {
                    mapDefault = mapNormal;
                } else {
                    mapDefault = mapForceOff;
                }
            } else if (type == 3 || type == 4 || type == 6) {
                int current = mmode.ordinal();
                if (current == 0) {
                    mapDefault = mapNormal;
                } else if (current != 1) {
                    mapDefault = mapForceOff;
                }
            } else {
                // Providers not listed keep their current mode, but the value is still written
                // back and the map is still refreshed.
                mapDefault = mmode;
            }

            // store this new map info in the config object
            cfg.putValue("{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", mapDefault);
        }

        activity.onPostSetup();
        activity.applyMapVisibility(1, null);
    }

    @Override
    public boolean onLongClick(View btn) {
        // A long press reports itself as consumed only when the activity still exists. Otherwise
        // false lets the default long-press handling run.
        boolean ret = false;
        BaseSurveyActivity activity = activityRef.get();
        if (activity != null) {
            activity.openMapProviderConfig();
            ret = true;
        }
        return ret;
    }
}
