/*
 * Switches the draw panel into and out of tap-to-select-entity mode, and shows that mode on the
 * toolbar button. onClick only changes the panel's TouchAction, toggling between
 * SelectDrawingEntity and NoAction; it never touches the image. updateTapButtonImage reads the
 * panel mode separately, so it has to be called after a mode change for the image to match. Both
 * methods get the activity from a weak reference and stop quietly if it or its panel is gone.
 */
package app.survey.buttons;

import android.view.View;
import android.widget.ImageButton;

import app.dxf.shapes.LayerConfigManager;
import app.project.MainController;
import cad.model.CadDocument;
import com.bratania.cube.v5.R;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.DrawPanelViewBase;

import java.lang.ref.WeakReference;

/**
 * Toggle button listener for CAD "find entity near tap" mode.
 * Toggles the draw panel's entity selection mode on press
 * and refreshes the button image based on current state.
 */
public class FindEntityNearTapListener implements View.OnClickListener {

    private final WeakReference<BaseSurveyActivity> activityRef;

    public FindEntityNearTapListener(BaseSurveyActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** Refresh button image to reflect current mode state. */
    public void updateTapButtonImage() {
        BaseSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        DrawPanelViewBase panel = activity.getDrawPanel();
        if (panel == null) return;

        DrawPanelViewBase.TouchAction currentMode = panel.getMode();
        // The button is looked up by id on each call, so the activity's layout must contain
        // btn_choose_cadelementbytap whenever this runs.
        ImageButton rb = (ImageButton) activity.findViewById(R.id.btn_choose_cadelementbytap);
        if (currentMode == DrawPanelViewBase.TouchAction.SelectDrawingEntity) {
            rb.setImageResource(R.drawable.findentityneartap_active);
        } else {
            rb.setImageResource(R.drawable.findentityneartap_normal);
        }
    }

    @Override
    public void onClick(View v) {
        BaseSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        LayerConfigManager manager = LayerConfigManager.getInstance();
        MainController controller = MainController.getInstance();
        CadDocument doc = controller.getSession();
        // The click is ignored only when there are no configured layers and the session document
        // is missing or empty. For example, zero layers with a document holding 5 entities still
        // toggles the mode.
        if (manager.getLayerCount() <= 0 && (doc == null || doc.getEntityCount() == 0)) {
            // Nothing to select
            return;
        }

        DrawPanelViewBase panel = activity.getDrawPanel();
        if (panel == null) return;

        DrawPanelViewBase.TouchAction mode = panel.getMode();
        DrawPanelViewBase.TouchAction newMode = DrawPanelViewBase.TouchAction.SelectDrawingEntity;
        boolean isActive = (mode == newMode);
        // Pressing while already in SelectDrawingEntity turns selection off (NoAction). From any
        // other mode the panel switches to SelectDrawingEntity.
        if (isActive) newMode = DrawPanelViewBase.TouchAction.NoAction;

        // Directly change the panel mode.
        panel.setAction(newMode, activity);
    }
}
