/*
 * Drives the direction and point-set controls of the survey screen. On construction it shows or
 * hides the direction control group, based on the active customization code and a service setting.
 * A click on a direction or point-set button or label steps that value in the project's survey
 * configuration, redraws the matching widgets through updateDirSwitch or updatePtSetSwitch, and
 * saves the configuration. Both update methods read the current values back from the
 * configuration, so they can also be called alone to redraw the controls. Each entry point first
 * fetches the activity from a weak reference and returns early once it is gone.
 */
package app.survey.buttons;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.cubesp.CustomizationManager;

import app.survey2.ServiceSettings;
import app.survey2.SurveySettings;

import java.lang.ref.WeakReference;

import unnamed.AntennaCodes;

/**
 * CubeSp button click listener and UI manager.
 */
public class CubeSpButtonListener implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Weak so that this listener does not keep the activity from being collected.
     */
    private WeakReference<BaseSurveyActivity> activityRef;

    /**
     * Constructor.
     *
     * @param activity The activity to manage.
     */
    public CubeSpButtonListener(BaseSurveyActivity activity) {
        activityRef = new WeakReference<>(activity);

        // Check button hiding...
        BaseSurveyActivity mActivity = activityRef.get();
        if (mActivity != null) {
            ServiceSettings settings = ServiceSettings.getInstance();
            String mode = CustomizationManager.getInstance().getCode();
            // The group starts out hidden. Only the four codes below clear the flag, so any other
            // code leaves the group hidden.
            boolean hide = true;
            switch (mode) {
                case "STD-BYPTS":
                    hide = false;
                    break;
                case "STD-ROOFTROLLEY":
                    hide = false;
                    break;
                case "STD-BYROWS":
                    hide = false;
                    break;
                case "STD-POSINCAZMCHK":
                    hide = false;
                    break;
            }

            // Direction switch is shown only for the modes above, unless hidden by settings
            int VISIBLE = View.VISIBLE;
            int GONE = View.GONE;

            // The setting must be exactly "yes" to hide the group. A missing setting defaults to
            // the empty string, so for the listed modes the group stays visible.
            if (!hide && !settings.getString("hidedirchangebtn", "").equals("yes")) {
                mActivity.setViewVisibility(R.id.ll_cubesp_abdirs, VISIBLE);
            } else {
                mActivity.setViewVisibility(R.id.ll_cubesp_abdirs, GONE);
            }
        }
    }

    /**
     * UI management for the A&B button.
     */
    /** The managed activity; null once it has been collected. */
    public BaseSurveyActivity getActivity() {
        return activityRef.get();
    }

    public void updateDirSwitch() {
        BaseSurveyActivity mActivity = activityRef.get();
        if (mActivity == null) {
            return;
        }

        // Get settings
        ProjectManager projectMgr = ProjectManager.getInstance();
        SurveySettings settings = projectMgr.getTeltanexConfig(false);

        ImageButton btn = (ImageButton) mActivity.findViewById(R.id.btn_cubesp_dir);
        TextView tv = (TextView) mActivity.findViewById(R.id.tv_cubesp_dir);
        // Runs when at least one of the two widgets exists. Each widget is then updated only if it
        // was found, so layouts lacking either one still work.
        if ((btn != null) || (tv != null)) {
            int dir = settings.getStakeDir();
            int setPt = settings.getPtSetTotal();

            // Graphic icon update
            int dirLabel = AntennaCodes.toLabelIndex(dir);
            int icon;
            switch (dirLabel) {
                case 1:
                    icon = R.drawable.cubesp_viewmode_lineab;
                    break;
                case 2:
                    icon = R.drawable.cubesp_viewmode_lineba;
                    break;
                case 3:
                    icon = R.drawable.cubesp_viewmode_freerot;
                    break;
                default:					// Just in case...
                    icon = R.drawable.cubesp_viewmode_linedirauto;
            }

            // PtSet update
            int setPtLabel = AntennaCodes.toLabelIndex(setPt);
            String setPtText;
            switch (setPtLabel) {
                case 1:
                    setPtText = "A>B";
                    break;
                case 2:
                    setPtText = "B>A";
                    break;
                case 3:
                    setPtText = "(F?)";
                    break;
                default:					// Just in case...
                    setPtText = "(A?)";
            }

            // UI update details
            if (btn != null) {
                btn.setImageResource(icon);
            }
            if (tv != null) {
                int color = Color.BLACK;    // Default (for all but free-rotation)
                // This compares the raw direction code, not its label index, so only a stored
                // value of 4 greys the text.
                if (dir == 4) {
                    color = Color.GRAY;
                }
                tv.setTextColor(color);
                tv.setText(setPtText);
            }
        }
    }

    /**
     * UI management for the Screwed/Project point and UI update function.
     */
    public void updatePtSetSwitch() {
        BaseSurveyActivity mActivity = activityRef.get();
        if (mActivity == null) {
            return;
        }

        // Get settings
        ProjectManager projectMgr = ProjectManager.getInstance();
        SurveySettings surveyCfg = projectMgr.getTeltanexConfig(false);

        ImageButton btn = (ImageButton) mActivity.findViewById(R.id.btn_cubesp_ptsetswitch);
        TextView tv = (TextView) mActivity.findViewById(R.id.tv_cubesp_ptsetswitch);
        if ((btn != null) || (tv != null)) {
            int ptSet = surveyCfg.getPtSet();
            // Only label index 1 yields the screwed-point text. Every other index, including
            // unexpected ones, shows the project-point text.
            int ptSetLabel = AntennaCodes.toLabelIndex(ptSet);
            String text;
            switch (ptSetLabel) {
                case 1:
                    text = mActivity.getString(R.string.cubesp_ptset_screwed);
                    break;
                default:					// Just in case...
                    text = mActivity.getString(R.string.cubesp_ptset_project);
            }
            if (btn != null) {
                btn.setImageResource(R.drawable.cubesp_ptset_switch);
            }
            if (tv != null) {
                tv.setText(text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        BaseSurveyActivity mActivity = activityRef.get();
        if (mActivity == null) {
            return;
        }

        // Get settings
        ProjectManager projectMgr = ProjectManager.getInstance();
        SurveySettings surveyCfg = projectMgr.getTeltanexConfig(false);

        // Easing-up button look-up.
        int vId = v.getId();

        // Settings selector
        switch (vId) {
            // The button and its label share one handler, so tapping either one cycles the same
            // setting.
            case R.id.btn_cubesp_dir:
            case R.id.tv_cubesp_dir:
                int dir = surveyCfg.getStakeDir();

                // Step to the next direction, skipping automatic (1) and free (4) unless allowed
                ServiceSettings settings = ServiceSettings.getInstance();
                // The do-while makes the value advance at least once. Because && binds tighter
                // than ||, the loop repeats while it lands on 1 without allowautodir set to "yes",
                // or on 4 without allowfreedir set to "yes".
                do {
                    // Converts the code to an index, adds one modulo 4 and converts back, so the
                    // cycle wraps around. For example, index 3 steps to (3+1)%4 = 0.
                    dir = AntennaCodes.fromIndex((AntennaCodes.toIndex(dir) + 1) % 4);
                } while ((dir == 1) && !settings.getString("allowautodir", "").equals("yes")
                        || ((dir == 4) && !settings.getString("allowfreedir", "").equals("yes"))
                );

                // Update
                surveyCfg.setStakeDir(dir);
                // Called after setStakeDir so the redraw reads the new value back from the
                // configuration.
                updateDirSwitch();
                break;
            case R.id.btn_cubesp_ptsetswitch:
            case R.id.tv_cubesp_ptsetswitch:
                int ptSet = surveyCfg.getPtSet();
                // Update
                surveyCfg.setPtSet(AntennaCodes.nextPtSet(ptSet));
                updatePtSetSwitch();
                break;
            // Clicks from any other view change nothing but still reach the save below.
            default:
                break;
        }

        // Save settings.
        projectMgr.saveSurveyConfig();
    }

    /**
     * Returns true while the activity is alive, consuming the long press without acting on it,
     * which also keeps the press from being handled as a click.
     */
    @Override
    public boolean onLongClick(View v) {
        BaseSurveyActivity mActivity = activityRef.get();
        return (mActivity != null);
    }

}
