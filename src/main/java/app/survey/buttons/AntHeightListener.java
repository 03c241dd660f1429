/*
 * Runs when the height entry screen returns OK: the fragment reloads its stored antenna height,
 * rewrites the height label, redraws the height box, then notifies the acquisition bar of the
 * height change with no extra bundle.
 */
package app.survey.buttons;

import android.content.Intent;

import com.bratania.cube.v5.R;
import com.bratania.base.ActivityResultHandler;
import com.bratania.survey.BaseAcqBarTeltanexFragment;
import com.bratania.survey.BaseAcqBarTeltanexFragment.TeltanexAcqBarAction;

/**
 * Refreshes the teltanex fragment after the antenna or target height screen returns OK.
 */
class AntHeightListener extends ActivityResultHandler {

    final BaseAcqBarTeltanexFragment surveyFragment;

    AntHeightListener(SurveyClickListener parent, BaseAcqBarTeltanexFragment fragment) {
        surveyFragment = fragment;
    }

    @Override
    public void onOkResult(Intent data) {
        surveyFragment.updateAntennaHeight();
        surveyFragment.updateAntennaHeightLabel();
        surveyFragment.invalidateView(R.id.acqptinfo_hant_box);
        surveyFragment.notifyAcqBar(TeltanexAcqBarAction.itAntHeightChanged, null);
    }
}
