/*
 * Routes the right and left stake arrows to the teltanex stepping objects, choosing by the ordinal
 * of the active work mode. In mode 4 the arrows step LineTeltanex forward or back. In mode 10 the
 * right arrow calls selectNext on LineTeltanexMaker only when the session has a target, and the
 * left arrow calls advanceAndSelect with no such check. Other modes and other buttons do nothing,
 * and the draw panel is redrawn only after one of the mode 4 or mode 10 cases runs.
 */
package app.survey.buttons;

import android.view.View;

import app.map.overlay.ScreenProjection;
import com.bratania.cube.v5.R;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.LineTeltanexMaker;
import com.bratania.survey.teltanex.TeltanexSession;

import java.lang.ref.WeakReference;

/**
 * Handles the left and right teltanex arrows. Their effect depends on the active work mode.
 */
public class TeltanexNavListener implements View.OnClickListener
{
    private WeakReference<MainSurveyActivity> activityRef;

    public TeltanexNavListener(MainSurveyActivity activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View view)
    {
        MainSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        // The same ScreenProjection from getSensorHub is passed to every stepping call below.
        ScreenProjection nav = activity.getSensorHub();
        boolean statusChange = false;

        switch(view.getId())
        {
            case R.id.imageButton_StakeRight:
                // Modes are compared by ordinal, so reordering the work mode enum changes which
                // arrow behaviour applies.
                int workMode = WorkModeManager.getInstance().getActiveMode().ordinal();
                switch(workMode)
                {
                    case 4:
                        LineTeltanex.getInstance().nextPoint(nav);
                        statusChange = true;
                        break;

                    case 10:
                        LineTeltanexMaker maker = LineTeltanexMaker.getInstance();
                        if (TeltanexSession.getInstance3().hasTarget()) {
                            maker.selectNext(nav);
                        }
                        // statusChange is set even when there is no target and nothing was
                        // selected, so the panel is still redrawn.
                        statusChange = true;
                        break;

                    default:
                        break;
                }
                break;

            case R.id.imageButton_StakeLeft:
                // workMode reuses the variable declared in the right-arrow case, because all cases
                // of a switch share one scope.
                workMode = WorkModeManager.getInstance().getActiveMode().ordinal();
                switch(workMode)
                {
                    case 4:
                        LineTeltanex.getInstance().previousPoint(nav);
                        statusChange = true;
                        break;

                    case 10:
                        // Unlike the right arrow, this call does not check for a session target
                        // first.
                        LineTeltanexMaker.getInstance().advanceAndSelect(nav);
                        statusChange = true;
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;

        }

        if (statusChange) {
            // refresh the whole screen
            activity.refreshDrawPanel();
        }
    }
}
