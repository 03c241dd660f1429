package tracking;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.cubecore.ts.r20.TsCommand;
import com.bratania.survey.tps.TPSDoMeasureActivity;

import app.instrument.MeasureMode;
import app.refs.GlobalObjRefsMgr;
import app.store.StationSettings;
import link.CommandQueue;
import worker.TaskConfig;
import worker.Worker;

/**
 * One distance and angle measurement on the R20 (the R35's is app.survey.measure.TpsMeasure,
 * the R80's app.lockon.task.MeasureCommands): the reply fills StationSettings, which is handed
 * to the callback as TPSDoMeasureActivity.MeasureParams under "TPSDoMeasureActivityParams".
 */
public final class LockOnMeasure {

    private LockOnMeasure() {
    }

    public static final class Params {
        public GeoBaseActivity activity;
        public ActivityResultHandler callback;
        public MeasureMode mode;
    }

    /** With the measurement mode the user stored (SingleFine when none). */
    public static boolean start(GeoBaseActivity activity, ActivityResultHandler callback) {
        Params params = new Params();
        params.activity = activity;
        params.callback = callback;
        params.mode = MeasureMode.fromCode(StationSettings.getInstance().getInt("int.measmode", MeasureMode.SingleFine.getCode()));
        return start(params);
    }

    public static boolean start(final Params params) {
        final StationSettings settings = StationSettings.getInstance();
        settings.reset();
        final TaskConfig request = CommandQueue.buildRequest(TsCommand.BAP_MeasDistanceAngle, null, 1, 16000);
        LockOnRunner.execute(params.activity, request, new Worker() {
            @Override
            public void run() {
                if (paused || stopped) {
                    CommandQueue.remove(request);
                    CommandQueue.enqueue(CommandQueue.createStopRequest(), true);
                    params.activity.showToastResource(paused ? R.string.tsprompt_commandcancelled : R.string.tsprompt_commandfailed, 0, false);
                    if (params.callback != null) {
                        params.callback.onCancelResult(new Intent());
                    }
                } else if ("*end*".equals(name)) {
                    params.activity.showToastResource(R.string.tsprompt_commandcompleted, 0, false);
                    if (params.callback != null) {
                        TPSDoMeasureActivity.MeasureParams measureParams = new TPSDoMeasureActivity.MeasureParams();
                        measureParams.result = settings.copyWithTimestamp();
                        GlobalObjRefsMgr.requireInstance().put("TPSDoMeasureActivityParams", measureParams);
                        params.callback.onOkResult(new Intent());
                    }
                }
            }
        }, true);
        return true;
    }
}
