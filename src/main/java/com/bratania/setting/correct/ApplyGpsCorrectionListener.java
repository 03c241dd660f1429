/*
 * Handles the dialog button that applies the GPS base height. It first pushes the activity's
 * antenna parameters to the GPS config. If a locked reference station exists, it sets the known
 * point's altitude to the station's base altitude minus the antenna phase-centre height and shows
 * it in the height field.
 */
package com.bratania.setting.correct;

import android.content.DialogInterface;

import java.util.Locale;

import com.bratania.base.UnitUtils;
import com.bratania.cube.config.GpsConfigManager;
import gnss.receiver.BaseStation;
import gnss.solution.SolutionManager;
import text.StringFormat;

class ApplyGpsCorrectionListener implements DialogInterface.OnClickListener {
    final CorrectForBasePointActivity activity;

    ApplyGpsCorrectionListener(CorrectForBasePointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        GpsConfigManager.getInstance().setAntennaBase(activity.antennaParams);
        BaseStation baseStation = SolutionManager.getInstance().getReferenceStationLocked();
        if (baseStation != null) {
            // For example, a base altitude of 100.000 m and a phase-centre height of 1.500 m give
            // 98.500 m, shown with three decimals.
            activity.knownCoordsRecord.altitude = baseStation.getBaseAltitude() - activity.antennaParams.getPhaseCenter();
            activity.editTextCorrectH.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Double.valueOf(UnitUtils.toDisplayLength(activity.knownCoordsRecord.altitude))));
            dialogInterface.dismiss();
            return;
        }
        // With no locked station the altitude and field are left untouched and the dialog just
        // closes.
        dialogInterface.dismiss();
    }
}
