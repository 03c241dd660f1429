package buttons;

import android.widget.Toast;

import app.files.Point3D;
import app.survey.buttons.TeltanexPointPicker;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import gnss.solution.SolutionManager;

/**
 * The control panel's "turn to GPS" search command (TSControlPanelActivity): turns the total
 * station toward the GNSS rover's current local position, as the stake-out picker turns it toward
 * a stake point (rotation, then prism search and fine adjustment for a prism target).
 */
public class SurveyButtonHandler implements Runnable {
    private final GeoBaseActivity activity;

    public SurveyButtonHandler(GeoBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Point3D roverPos = null;
        SolutionManager solMan = SolutionManager.getInstance();
        try {
            solMan.lockWithTrace("SurveyButtonHandler.run()");
            if (solMan.isSolutionValid()) {
                roverPos = solMan.getOutCoordinates(new Point3D());
            }
        } finally {
            solMan.profiler.endTrace("SurveyButtonHandler.run()");
        }
        if (roverPos == null || !roverPos.isFinite3D()) {
            activity.showToastResource(R.string.ts_searchturntogps_nofix, Toast.LENGTH_SHORT, false);
            return;
        }
        new TeltanexPointPicker(activity).startMeasureToTarget(roverPos);
    }
}
