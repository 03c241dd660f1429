package app.survey.buttons;

import com.bratania.survey.BaseSurveyActivity;

import java.lang.ref.WeakReference;

/**
 * Base class for survey button listeners that hold a weak reference
 * to the host activity.
 */
public class WeakActivityHolder {
    public interface ToolbarCallback {
        boolean canHandleButton(int buttonId);
        void onButtonPressed(int buttonId);
    }

    /**
     * Weak, so a listener held by a view does not keep a finished activity alive. getActivity may
     * return null.
     */
    protected final WeakReference<BaseSurveyActivity> activityRef;

    protected WeakActivityHolder(BaseSurveyActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    protected BaseSurveyActivity getActivity() {
        return activityRef.get();
    }

}
