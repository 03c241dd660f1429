/*
 * Opens StakedPointListActivity with a plain startActivity when its button is clicked. No result
 * is requested, and nothing happens once the weakly held activity has been collected.
 */
package app.survey.buttons;

import android.content.Intent;
import android.view.View;

import com.bratania.base.ActivityResultHandler;
import com.bratania.project.points_ui.StakedPointListActivity;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.WorkModeManager;

import java.lang.ref.WeakReference;

public class StakedPointListListener implements View.OnClickListener
{
    /**
     * The activity is held weakly so a listener left on a view cannot keep a finished activity in
     * memory.
     */
    private WeakReference<BaseSurveyActivity> activityRef;

    public StakedPointListListener(BaseSurveyActivity activity, ActivityResultHandler callback)
    {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View view)
    {
        BaseSurveyActivity activity = activityRef.get();
        if(activity == null) return;


        WorkModeManager modeMgr = WorkModeManager.getInstance();
        activity.startActivity(new Intent(activity, StakedPointListActivity.class));
    }
}
