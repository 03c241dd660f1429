/*
 * Finishing worker for a measurement command list. When the run was paused or stopped it drops the
 * list's pending commands, queues a reset sequence, shows a cancelled or failed toast and calls
 * onCancelResult. When the step named *end* runs it shows a completed toast, publishes a
 * timestamped copy of the store and calls onOkResult.
 */
package app.lockon.task;

import android.content.Intent;
import android.widget.Toast;

import com.bratania.cube.v5.R;
import com.bratania.survey.tps.TPSDoMeasureActivity;

import app.instrument.MeasureMode;
import app.refs.GlobalObjRefsMgr;
import app.store.StationSettings;
import instrument.r80.BrataniaCommands;
import worker.TaskConfig;
import worker.Worker;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the outcome of a measurement command list to CommandContext.callback. Unlike
 * TrackingCompleteTask, the reset reads the EDM mode from settings, defaulting to SingleFine.
 */
class MeasureCompleteTask extends Worker {
  final List items;
  final MeasureCommands.CommandContext flow;
  final StationSettings store;
  MeasureCompleteTask(List items, MeasureCommands.CommandContext flow, StationSettings store) {
    this.items = items;
    this.flow = flow;
    this.store = store;
  }
  @Override
  public void run() {
    // The inherited paused and stopped flags select the error path; paused is tested first below,
    // so a run that is both paused and stopped reports as cancelled.
    if (paused || stopped) {
      // Restore the instrument state after a cancelled or failed run.
      BrataniaCommands.removeAllPending(items);
      List<TaskConfig> resetTaskItems = new ArrayList<TaskConfig>(8);
      resetTaskItems.add(BrataniaCommands.doMeasure(3));
      resetTaskItems.add(BrataniaCommands.stopMotor());
      resetTaskItems.add(BrataniaCommands.setUserLockState(
          StationSettings.getInstance().getBoolean("bln.lockon", false)));
      // When int.measmode is unset the SingleFine code is used, so the reset sends an EDM mode in
      // every case.
      resetTaskItems.add(BrataniaCommands.setEdmMode(
          MeasureMode.fromCode(
          StationSettings.getInstance().getInt("int.measmode",
          MeasureMode.SingleFine.getCode()))));
      BrataniaCommands.enqueueAll(resetTaskItems);
      if (paused) {
        flow.activity.showToastResource(R.string.tsprompt_commandcancelled, Toast.LENGTH_SHORT, true);
      } else {
        flow.activity.showToastResource(R.string.tsprompt_commandfailed, Toast.LENGTH_SHORT, true);
      }
      if (flow.callback != null) {
        Intent intent = new Intent();
        flow.callback.onCancelResult(intent);
      }
    } else if (name.equals("*end*")) {
      flow.activity.showToastResource(R.string.tsprompt_commandcompleted, Toast.LENGTH_SHORT, true);
      if (flow.callback != null) {
        TPSDoMeasureActivity.MeasureParams params = new TPSDoMeasureActivity.MeasureParams();
        // The result is passed through GlobalObjRefsMgr under TPSDoMeasureActivityParams, not
        // through the Intent, which stays empty; it is stored before onOkResult runs.
        params.result = store.copyWithTimestamp();
        GlobalObjRefsMgr.requireInstance().put("TPSDoMeasureActivityParams", params);
        Intent intent = new Intent();
        flow.callback.onOkResult(intent);
      }
    }
  }
}
