/*
 * Handles OK in the antenna dialog. It stores the dialog's config as the base antenna setting. If
 * the solution has a reference station, it then opens the save-base-point screen with that
 * station's id and position. The height it passes is the station altitude minus the config's
 * antenna height; e.g. an altitude of 102.000 and an antenna height of 1.800 give 100.200.
 */
package app.gps.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import gnss.receiver.BaseStation;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.project.points_ui.SaveBasePointActivity;

class SaveBasePointClickListener implements DialogInterface.OnClickListener {
    final BasePointFragment fragment;
    final AntennaConfig config;
    SaveBasePointClickListener(BasePointFragment fragment, AntennaConfig config) {
        this.fragment = fragment;
        this.config = config;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stored before the station check, so the antenna setting is kept even when no station
        // exists and no screen opens.
        GpsConfigManager.getInstance().setAntennaBase(config);
        SessionHandle lockedSolution = SolutionManager.getSharedInstance();
        BaseStation baseStation = null;
        try {
            // The lock is ended in finally with the same tag, so it is released even if the lookup
            // throws.
            baseStation = ((SolutionManager) lockedSolution).lockWithTrace("OnAntennalDialog.onClick()")
                    .getReferenceStation();
        } finally {
            ((SolutionManager) lockedSolution).profiler.end("OnAntennalDialog.onClick()");
        }
        if (baseStation != null) {
            Intent intent = new Intent();
            intent.putExtra("Base_B", baseStation.getBaseLatitude());
            intent.putExtra("Base_L", baseStation.getBaseLongitude());
            intent.putExtra(
                    "Base_H",
                    baseStation.getBaseAltitude() - config.getAntennaHeight()
            );
            intent.putExtra("Base_Name", baseStation.getBaseId());
            intent.setClass(fragment.getActivity(), SaveBasePointActivity.class);
            fragment.startActivity(intent);
        }
        // Dismissed whether or not a station was found.
        dialog.dismiss();
    }
}
