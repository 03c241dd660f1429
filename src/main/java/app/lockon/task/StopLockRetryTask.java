/*
 * Worker whose run, once paused or stopped, clears the pending requests and queues four commands.
 * These are a measure with code 3, a motor stop, the saved lock state (default off) and the saved
 * EDM mode (default SingleFine). It then stores LockStop as the lock status and shows a cancelled
 * or failed toast.
 */
package app.lockon.task;

import com.bratania.cube.v5.R;

import app.instrument.LockStatus;
import app.instrument.MeasureMode;
import app.store.StationSettings;
import instrument.r80.BrataniaCommands;
import worker.TaskConfig;
import worker.Worker;

import java.util.ArrayList;
import java.util.List;

class StopLockRetryTask extends Worker {

	final List mRequests;
	final TpsCommands.CommandContext mHost;

	StopLockRetryTask(List requests, TpsCommands.CommandContext host) {
		super();
		mRequests = requests;
		mHost = host;
	}

	@Override
	public void run() {
		if (paused || stopped) {
			BrataniaCommands.removeAllPending(mRequests);
			ArrayList<TaskConfig> cmds = new ArrayList<>(4);
			cmds.add(BrataniaCommands.doMeasure(3));
			cmds.add(BrataniaCommands.stopMotor());
			cmds.add(BrataniaCommands.setUserLockState(StationSettings.getInstance().getBoolean("bln.lockon", false)));
			cmds.add(BrataniaCommands.setEdmMode(MeasureMode.fromCode(StationSettings.getInstance().getInt("int.measmode", MeasureMode.SingleFine.code()))));
			BrataniaCommands.enqueueAll(cmds);
			StationSettings.getInstance().putInt("int.lockstatus", LockStatus.LockStop.code());
			// Paused is tested first, so a worker both paused and stopped reports cancellation.
			if (paused) {
				mHost.activity.showToastResource(R.string.tsprompt_commandcancelled, 0, true);
			} else {
				mHost.activity.showToastResource(R.string.tsprompt_commandfailed, 0, true);
			}

		} else if (name.equals("*end*")) {
			mHost.activity.showToastResource(R.string.tsprompt_commandcompleted, 0, true);

		}
	}
}
