package com.bratania.survey;

import app.project.MainController;
import app.util.NumberFormats;

import com.bratania.cube.v5.R;

/**
 * Runs once the confirmed action completes. It closes the open entity (committed) and notifies teltanex, then restores the
 * captured selection. When no valid index was captured, it reopens the command panel if the
 * entity-type button started it.
 */
class PostActionRunnable implements Runnable {
    final ConfirmClickListener owner;
    PostActionRunnable(ConfirmClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MainController.getInstance().clearEntity();
        SurveyNotifier.getInstance().notifyTeltanexMode6(1);

        if (NumberFormats.isValidIndex(owner.selectedIndex)) {
            owner.surveyActivity.applySelection(owner.selectedIndex, owner.selectedSubIndex);
            owner.surveyActivity.updateEntTypeButton(false);
        }
        else if (owner.buttonId == R.id.btn_change_enttype) {
            owner.surveyActivity.setCommandPanelVisible(true, false);
        }
    }
}
