package prism;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.survey.tps.TPSDoMeasureActivity;

import app.instrument.MeasureMode;
import app.refs.GlobalObjRefsMgr;
import app.store.StationSettings;
import device.queue.CommandCode;
import device.queue.CommandQueue;
import encoding.Charsets;
import worker.TaskConfig;
import worker.Worker;

/**
 * One distance and angle measurement on the R15/R25 (device.queue driver), as TpsMeasure does for
 * the R35: the driver's reply fills StationSettings, which is handed to the callback as
 * TPSDoMeasureActivity.MeasureParams under "TPSDoMeasureActivityParams". The request byte is the
 * R35's measure code (17, beside this driver's angle 0 and stop 18 requests).
 */
public final class PrismMeasure {

    private PrismMeasure() {
    }

    public static class Params {
        public GeoBaseActivity activity;
        public ActivityResultHandler callback;
        public MeasureMode mode;
    }

    /** With the measurement mode the user stored (SingleFine when none). */
    public static boolean launch(GeoBaseActivity activity, ActivityResultHandler callback) {
        return start(withStoredMode(new Params(), activity, callback));
    }

    /** The params of a measurement with the mode the user stored (SingleFine when none). */
    public static <P extends Params> P withStoredMode(P params, GeoBaseActivity activity, ActivityResultHandler callback) {
        params.activity = activity;
        params.callback = callback;
        params.mode = MeasureMode.fromCode(StationSettings.getInstance().getInt("int.measmode", MeasureMode.SingleFine.getCode()));
        return params;
    }

    public static boolean start(final Params params) {
        final StationSettings settings = StationSettings.getInstance();
        settings.reset();
        String data = new String(new byte[] { 17 }, Charsets.COMMAND);
        final TaskConfig request = CommandQueue.createRequest(CommandCode.BAP_MeasDistanceAngle, data, false, 1, 16000);
        PrismRunner.execute(params.activity, request, new Worker() {
            @Override
            public void run() {
                if (paused || stopped) {
                    CommandQueue.remove(request);
                    CommandQueue.enqueue(CommandQueue.createStopRequest(), true);
                }
                report(params, settings, paused, stopped, name);
            }
        }, true);
        return true;
    }

    /** After the request's queue is cleaned: a paused or failed request is cancelled, "*end*" hands the reading on. */
    public static void report(Params params, StationSettings settings, boolean paused, boolean stopped, String name) {
        if (paused || stopped) {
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
}
