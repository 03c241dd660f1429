/*
 * Maps the two screw popup menu entries, all unscrewed points and selected points, to their wizard
 * steps through the activity's toggleStep.
 */
package com.bratania.project.cubesp.sfs;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.bratania.cube.v5.R;

class ScrewMenuListener implements PopupMenu.OnMenuItemClickListener {

    final CubeSP_SFS_ScrewActivity activity;

    ScrewMenuListener(CubeSP_SFS_ScrewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menuItem_allunscrewedpts: {

                activity.toggleStep(WizardStepBuilder.WizardStep.FR_SCREW_MOVEALLUNSCREWED_GETPOINTS);
                return true;
            }
            case R.id.menuItem_selectedpts: {
                activity.toggleStep(WizardStepBuilder.WizardStep.FR_SCREW_MOVESELECTED_GETPOINTS);
                return true;
            }
        }
        // Returns false for any other item, so the click is not consumed here.
        return false;
    }
};
