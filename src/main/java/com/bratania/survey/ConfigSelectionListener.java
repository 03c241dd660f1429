/*
 * Turns a title popup selection into a sensor mode through AntennaCodes.fromIndex, stores it in
 * SystemConfig and saves it, then calls the activity's onViewsReady.
 */
package com.bratania.survey;

import com.bratania.cube.config.SystemConfig;
import unnamed.AntennaCodes;

class ConfigSelectionListener implements TitlePopupCallback.OnTitleSelectedListener {

    final MainSurveyActivity activity;

    ConfigSelectionListener(MainSurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTitleSelected(PopupItem item, int index) {
        // Negative indices fall back to the first entry.
        if (index < 0) index = 0;
        SystemConfig.getInstance().setSensorMode(AntennaCodes.fromIndex(index));
        // Saving comes before onViewsReady, so that call runs with the new sensor mode already
        // stored.
        SystemConfig.getInstance().save(true);
        activity.onViewsReady();
    }
}
