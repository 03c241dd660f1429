package popup;

import android.view.View;

import com.bratania.cube.v5.R;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.PopupItem;
import com.bratania.survey.TitlePopupWindow;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.RecordStrategyRegistry;

/**
 * The GNSS acquisition-mode popup of the survey screen's mode button: one item per point record
 * mode (the icons and names the mode button shows). Choosing one makes it the record strategy of
 * the current GNSS work mode and refreshes the screen's mode button.
 */
public class AcqModeMenu {
    protected final BaseSurveyActivity activity;
    protected final TitlePopupWindow window;

    protected AcqModeMenu(BaseSurveyActivity activity) {
        this.activity = activity;
        this.window = new TitlePopupWindow(activity,
                activity.getResources().getDisplayMetrics().widthPixels * 2 / 3,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        addItems();
        window.setListener((item, pos) -> onModeSelected(PointRecordMode.fromCode(item.id)));
    }

    public static AcqModeMenu from(BaseSurveyActivity activity) {
        return new AcqModeMenu(activity);
    }

    protected void addItems() {
        add(R.string.string_topo_point, R.drawable.recmode_0_landpoint, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
        add(R.string.string_control_point, R.drawable.recmode_1_controlpt, PointRecordMode.POINT_RECORD_MODE_CONTROL);
        add(R.string.string_quick_point, R.drawable.recmode_2_quickpt, PointRecordMode.POINT_RECORD_MODE_QUICK);
        add(R.string.string_auto_point, R.drawable.recmode_3_autopt, PointRecordMode.POINT_RECORD_MODE_CONTINUUM);
        add(R.string.string_house_corner_point, R.drawable.recmode_4_cornerpt, PointRecordMode.POINT_RECORD_MODE_HOUSE_CORNER);
        add(R.string.string_stop_and_go_point, R.drawable.recmode_6_stopngo, PointRecordMode.POINT_RECORD_MODE_STOP_AND_GO);
        add(R.string.string_tilt_point, R.drawable.recmode_7_tiltpt, PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS);
    }

    protected void add(int textId, int iconId, PointRecordMode mode) {
        window.addItem(new PopupItem(activity, activity.getString(textId), iconId, mode.getCode()));
    }

    protected void onModeSelected(PointRecordMode mode) {
        RecordStrategyRegistry.getInstance2().createStrategy(WorkModeManager.getInstance().getGpsMode(), mode);
        activity.onViewsReady();
    }

    /** Shows the popup at the anchor; offset is the anchor's x and its distance from the screen bottom. */
    public void show(View anchor, int[] offset) {
        window.showAnchored(anchor, offset);
    }
}
