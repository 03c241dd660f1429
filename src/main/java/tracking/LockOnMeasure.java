package tracking;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cubecore.ts.r20.TsCommand;

import app.store.StationSettings;
import link.CommandQueue;
import prism.PrismMeasure;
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

    public static final class Params extends PrismMeasure.Params {
    }

    /** With the measurement mode the user stored (SingleFine when none). */
    public static boolean start(GeoBaseActivity activity, ActivityResultHandler callback) {
        return start(PrismMeasure.withStoredMode(new Params(), activity, callback));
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
                }
                PrismMeasure.report(params, settings, paused, stopped, name);
            }
        }, true);
        return true;
    }
}
