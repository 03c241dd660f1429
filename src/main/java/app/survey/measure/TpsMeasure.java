/*
 * Starts a single distance-and-angle measurement on the total station and reports the outcome to
 * an optional callback. startMeasure wraps the activity and callback in MeasureParams and calls
 * runMeasure. runMeasure resets the shared station settings, builds a one-byte command request and
 * passes it to TpsMeasureRunner together with a Worker. On a paused or stopped run the Worker
 * dequeues the request and reports a cancel result. When CompletionRunner renames it "*end*", it
 * instead publishes a timestamped copy of the settings under a global key and reports an OK
 * result.
 */
package app.survey.measure;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.survey.tps.TPSDoMeasureActivity;

import app.instrument.MeasureMode;
import app.refs.GlobalObjRefsMgr;
import app.store.StationSettings;
import java.nio.charset.StandardCharsets;
import command.Command;
import device.command.CommandQueue;
import text.StringFormat;
import worker.TaskConfig;
import worker.Worker;

public class TpsMeasure {
	
	//--------------------------------------------------------------------------------------------------------
	
    public static final class MeasureParams {
        public GeoBaseActivity activity;
        /**
         * Optional: the worker checks it for null before sending either a cancel or an OK result.
         */
        public ActivityResultHandler callback;
    }

	//--------------------------------------------------------------------------------------------------------
	
	public static boolean startMeasure(final GeoBaseActivity activity, final ActivityResultHandler callback) {
        MeasureParams params = new MeasureParams();
        params.activity = activity;
        params.callback = callback;
        MeasureMode.fromCode(StationSettings.getInstance().getInt("int.measmode", MeasureMode.SingleFine.getCode()));

        runMeasure(params);
		// Always true; the measurement outcome arrives later, only through the callback.
		return true;
	}
	
	//--------------------------------------------------------------------------------------------------------
	
    public static boolean runMeasure(final MeasureParams params) {
		
        // The worker below copies this same instance when it finishes, so the reset happens before
        // the request is sent.
        final StationSettings settings = StationSettings.getInstance();
		settings.reset();
        
        final int cmdListNo = CommandQueue.IDLE_STATE;
        final byte[] bytes = new byte[] { 17 };
        // ISO-8859-1 maps each byte to the char with the same value, so the payload string holds
        // exactly that one byte.
        final String data = new String(bytes, StandardCharsets.ISO_8859_1);
        // The worker passes this same request object to dequeue when the run is paused or stopped.
        final TaskConfig cmdQueue = CommandQueue.createRequest(Command.BAP_MeasDistanceAngle, data, false, 1, 16000);
        StringFormat.format(params.activity.getString(R.string.tsexecutingthis), params.activity.getString(R.string.tsmeasurefull));
        // TpsMeasureRunner runs this worker; CompletionRunner sets its name to "*end*" before the
        // final run, and that name selects the success branch.
        TpsMeasureRunner.execute(params.activity, cmdQueue, new Worker () {
            @Override
			public void run() {
                // The paused and stopped flags are checked before the end marker, so either flag
                // wins. Both dequeue the request and send a cancel result; only the toast differs.
                if (paused || stopped) {
                    CommandQueue.dequeue(cmdQueue);
                    if (paused) {
                        params.activity.showToastResource(R.string.tsprompt_commandcancelled, 0, false);
                    } else {
                        params.activity.showToastResource(R.string.tsprompt_commandfailed, 0, false);
                    }
                    if (params.callback != null) {
                        Intent data = new Intent();
                        params.callback.onCancelResult(data);
                    }
                } else if (this.name.equals("*end*")) {
                    // Reached only after the name becomes "*end*"; a run with any other name and
                    // neither flag set does nothing.
                    params.activity.showToastResource(R.string.tsprompt_commandcompleted, 0, false);
                    if (params.callback != null) {
                    	TPSDoMeasureActivity.MeasureParams measureParams = new TPSDoMeasureActivity.MeasureParams();
                    	measureParams.result = settings.copyWithTimestamp();
                        // The result is handed over through the global reference manager under
                        // this fixed key. The Intent passed to onOkResult carries no extras.
                        GlobalObjRefsMgr.requireInstance().put("TPSDoMeasureActivityParams", measureParams);
                        Intent data = new Intent();
                        params.callback.onOkResult(data);
                    }
                }
            }
        }, true);
        // Always true, like startMeasure; success or cancellation is reported only through the
        // callback.
        return true;
    }
}
