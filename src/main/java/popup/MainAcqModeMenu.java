package popup;

import com.bratania.cube.v5.R;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.PointRecordMode;

/**
 * The total-station acquisition-mode popup of the survey screen: the modes the total-station
 * recorders offer (topo, quick, continuous). Choosing one sets up its recorder through
 * MainSurveyActivity.startRecording, as the shortcut keys do.
 */
public class MainAcqModeMenu extends AcqModeMenu {
    protected MainAcqModeMenu(MainSurveyActivity activity) {
        super(activity);
    }

    public static MainAcqModeMenu from(MainSurveyActivity activity) {
        return new MainAcqModeMenu(activity);
    }

    @Override
    protected void addItems() {
        add(R.string.string_topo_point, R.drawable.recmode_0_landpoint, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
        add(R.string.string_quick_point, R.drawable.recmode_2_quickpt, PointRecordMode.POINT_RECORD_MODE_QUICK);
        add(R.string.string_auto_point, R.drawable.recmode_3_autopt, PointRecordMode.POINT_RECORD_MODE_CONTINUUM);
    }

    @Override
    protected void onModeSelected(PointRecordMode mode) {
        ((MainSurveyActivity) activity).startRecording(mode, false);
        activity.onViewsReady();
    }
}
