/*
 * Turns a requested instrument operation into an ordered list of TaskConfig commands and runs it
 * through CommandExecutor, with a Worker that queues a reset when the run is paused or stopped.
 * startMeasure takes its inputs from a MeasureState, and its stepped positioning reads the target
 * that updateTarget computes, so updateTarget has to run first for that mode. runCommand takes a
 * CommandContext whose type selects a rotate-and-search, joystick, reset, AUT_ChangeFace or prism
 * search sequence. Both read the shared StationSettings store, several branches reset it, and
 * rejected input is reported by returning false.
 */
package app.lockon.task;

import android.widget.Toast;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import app.files.GeoMath;
import app.instrument.LockStatus;
import app.instrument.MeasureMode;
import app.store.DataStore;
import app.store.StationSettings;
import instrument.r80.BrataniaCommand;
import instrument.r80.BrataniaCommands;
import text.StringFormat;
import worker.TaskConfig;
import worker.Worker;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TpsCommands
{
  /**
   * Input to runCommand: type is mapped through AntennaCodes.toIndex to choose the branch, while
   * the checks inside each branch compare the raw type value.
   */
  public static final class CommandContext
  {
    public GeoBaseActivity activity = null;
    public int type = 1;
    /**
     * Offsets in radians added to the target before wrapping; when both are below 1.0E-6 in
     * magnitude the rotate branch queues nothing.
     */
    public double offsetH = 0.0;
    public double offsetV = 0.0;
    /**
     * Read only for type 5: a positive range shrinks the drop below the target where the up/down
     * search starts, any other value gives a fixed 5 degree drop.
     */
    public double range = 0.0;
  }

  /**
   * Receives the MeasureState once startMeasure's worker ends: onFailed after a cancel or failure,
   * onCompleted after the *end* step.
   */
  public interface MeasureCallback
  {
    public void onFailed(MeasureState state);
    public void onCompleted(MeasureState state);
  }

  /**
   * Mutable input and output of startMeasure; mode is mapped through AntennaCodes.toIndex and is
   * overwritten with 12 when a request is rejected.
   */
  public static final class MeasureState
  {
    public GeoBaseActivity activity = null;
    public MeasureCallback callback = null;
    public int mode = 1;
    public double baseH = 0.0;
    public double deltaH = 0.0;
    public double deltaV = 0.0;
    /**
     * updateTarget places the target stepIndex steps of steps between these two angles; stepIndex
     * equal to steps lands on endAngle.
     */
    public double startAngle = 0.0;
    public double endAngle = 0.0;
    public int steps = 10;
    public int stepIndex = 0;
    public double resultH = 0.0;
    public double resultV = 0.0;
    public double currentTarget = 0.0;
    /**
     * Passed to joystickAction as its count in the tracking branch of startMeasure.
     */
    public int count = 10;

    /**
     * Fills resultH, resultV and currentTarget, which the positioning branch of startMeasure
     * reads. Worked example: startAngle 0.2, endAngle 1.2, steps 10, stepIndex 3 gives 0.1 × 3 +
     * 0.2 = 0.5. With steps 0 the division makes the target infinite or NaN.
     */
    public void updateTarget()
    {
      // Mode 3 keeps each delta on its own axis; any other mode swaps them, so resultH takes
      // deltaV.
      if (mode == 3) {
        resultH = deltaH;
        resultV = deltaV;
      } else {
        resultH = deltaV;
        resultV = deltaH;
      }
      // Interpolate the target angle for the current step between start and end.
      double diff = endAngle - startAngle;
      currentTarget = (diff / (double)steps) * (double)stepIndex + startAngle;
    }
  }

  /**
   * Returns false without queuing when callback is null, any delta or angle is NaN, or the mode
   * index is unknown; otherwise returns true, including for indices that queue nothing.
   */
  public static boolean startMeasure(final MeasureState state)
  {
    if (state.callback == null) {
      // 12 marks a rejected request; an unknown mode index below sets the same value.
      state.mode = 12;
      return false;
    }
    final DataStore store = StationSettings.getInstance();
    if (Double.isNaN(state.deltaH) || Double.isNaN(state.deltaV) || Double.isNaN(state.startAngle) || Double.isNaN(state.endAngle)) {
      return false;
    }
    final List<TaskConfig> actions = new ArrayList<TaskConfig>();
    int cnt = state.count;
    // Passed as the last argument of CommandExecutor.execute.
    boolean isLongTask = false;

    switch (AntennaCodes.toIndex(state.mode)) {
      default:
        state.mode = 12;
        return false;

      // These indices only set the long-task flag and leave actions empty, so nothing runs but
      // true is returned.
      case 1:
      case 5:
      case 8:
      case 9:
      case 10:
        isLongTask = true;
        break;

      // Stops tracking and the motor, then positions to baseH plus resultH and to currentTarget,
      // both written by updateTarget; without that call, whatever values were left from earlier
      // are used.
      case 2:
      case 6:
        actions.addAll(BrataniaCommands.joystickActionList());
        actions.add(BrataniaCommands.stopTracking(true));
        actions.add(BrataniaCommands.doMeasure(3));
        actions.add(BrataniaCommands.stopMotor());
        actions.add(BrataniaCommands.makePositioning(
            GeoMath.wrapRadians(state.baseH + state.resultH), state.currentTarget,
            1));
        isLongTask = true;
        break;

      case 3:
      case 7:
        if (state.mode == 4) {
          isLongTask = true;
        }
        // The second argument is true only when mode equals 4; isLongTask is then set true for the
        // executor in every case.
        actions.add(BrataniaCommands.joystickAction(true, isLongTask, cnt));
        actions.add(BrataniaCommands.beginTracking(true));
        isLongTask = true;
        break;

      case 0:
      {
        // The lock-on flag is read before store.reset(), and if it was set the lock is switched
        // off before positioning.
        boolean bln1 = store.getBoolean("bln.lockon", false);
        store.reset();
        actions.addAll(BrataniaCommands.joystickActionList());
        actions.add(BrataniaCommands.stopTracking(true));
        actions.add(BrataniaCommands.doMeasure(3));
        if (bln1) {
          actions.add(BrataniaCommands.setUserLockState(false));
        }
        // Uses the raw deltaH and startAngle, so updateTarget is not needed here; isLongTask stays
        // false.
        actions.add(BrataniaCommands.makePositioning(
            GeoMath.wrapRadians(state.baseH + state.deltaH), state.startAngle,
            1));
        break;
      }

      // Stops motion without positioning; here doMeasure comes before stopTracking, the reverse of
      // the other branches.
      case 11:
        actions.addAll(BrataniaCommands.joystickActionList());
        actions.add(BrataniaCommands.doMeasure(3));
        actions.add(BrataniaCommands.stopTracking(true));
        actions.add(BrataniaCommands.stopMotor());
        break;
    }
    // An empty list skips execution, so no worker runs and neither callback method is called.
    if (actions.size() > 0) {
      CommandExecutor.execute(state.activity, actions, new Worker()
          {
            @Override
            public void run()
            {
              if (paused || stopped) {
                // Restore the instrument state after a cancelled or failed run.
                BrataniaCommands.removeAllPending(actions);
                List<TaskConfig> resetTaskItems = new ArrayList<TaskConfig>(4);
                resetTaskItems.add(BrataniaCommands.doMeasure(3));
                resetTaskItems.add(BrataniaCommands.stopMotor());
                resetTaskItems.add(
                    BrataniaCommands.setUserLockState(
                    StationSettings.getInstance().getBoolean("bln.lockon", false)));
                resetTaskItems.add(BrataniaCommands.setEdmMode(
                    MeasureMode.fromCode(
                    StationSettings.getInstance().getInt("int.measmode",
                    MeasureMode.SingleFine.getCode()))));
                BrataniaCommands.enqueueAll(resetTaskItems);
                // Besides the queued reset, the LockStop code is stored under int.lockstatus.
                StationSettings.getInstance().putInt("int.lockstatus", LockStatus.LockStop.getCode());

                // Paused is tested first, so a run both paused and stopped shows the cancelled
                // toast.
                if (paused) {
                  state.activity.showToastResource(R.string.tsprompt_commandcancelled, Toast.LENGTH_SHORT, true);
                } else {
                  state.activity.showToastResource(R.string.tsprompt_commandfailed, Toast.LENGTH_SHORT, true);
                }
                if (state.callback != null) {
                  state.callback.onFailed(state);
                }
              } else if (name.equals("*end*")) {
                // callback is not tested again here; startMeasure returned early when it was null
                // at entry.
                state.callback.onCompleted(state);
              }
            }
          },
          true, isLongTask);
    }
    return true;
  }

  /**
   * Returns false for an unknown index, NaN stored angles, or a non-prism target type in the
   * search branch; otherwise true, including when tiny offsets make the rotate branch queue
   * nothing.
   */
  public static boolean runCommand(final CommandContext context)
  {
    // Base window for search and fine adjust: 1.66 grads in radians, about 0.026; the searches use
    // 4 or 10 times this value.
    double airplumb = GeoMath.gradsToRadians(1.66);
    final DataStore store;

    switch (AntennaCodes.toIndex(context.type)) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      {
        DataStore settings = StationSettings.getInstance();
        double targetH, targetV;
        // Only a raw type of 6 starts from the stored dbl.ha and dbl.va, which may be NaN and end
        // the call with false; other types start from 0.0.
        if (context.type == 6) {
          targetH = settings.getDouble("dbl.ha", Double.NaN);
          targetV = settings.getDouble("dbl.va", Double.NaN);
        } else {
          targetH = targetV = 0.0;
        }
        if (Double.isNaN(targetH) || Double.isNaN(targetV)) {
          return false;
        }
        // With both offsets below 1.0E-6 the switch is left with nothing queued, and the method
        // still returns true.
        if (Math.abs(context.offsetH) < 1.0E-6 && Math.abs(context.offsetV) < 1.0E-6) {
          break;
        }
        targetH = GeoMath.wrapRadians(targetH + context.offsetH);
        targetV = GeoMath.wrapRadians(targetV + context.offsetV);
        settings.reset();
        boolean lockAtWasEnabled = settings.getBoolean("bln.atron", false);
        boolean lockONWasEnabled = settings.getBoolean("bln.lockon", false);
        String tmpl = context.activity.getString(R.string.tsexecutingthis);
        settings.getBoolean("bln.r80.trknstrd", false);
        TaskConfig task0 = BrataniaCommands.stopTracking(true);
        task0.title = "clear";
        task0.description = StringFormat.format(tmpl,
            context.activity.getString(R.string.ts_cmdinfo_stoptracking));
        TaskConfig task1 = BrataniaCommands.doMeasure(3);
        task1.title = "clear";
        task1.description = StringFormat.format(tmpl,
            context.activity.getString(R.string.ts_cmdinfo_clear));
        LockStatus.fromCode(StationSettings.getInstance().getInt("int.lockstatus", LockStatus.Unknown.getCode()));
        // When lock-on is set but bln.atron is not, bln.atron is stored as the string "1".
        if (lockONWasEnabled && !lockAtWasEnabled) {
          settings.putString("bln.atron", "1");
        }
        // Built but not queued in this mode.
        TaskConfig task2_2 = null;
        if (lockONWasEnabled) {
          task2_2 = BrataniaCommands.setUserLockState(false);
          task2_2.title = "enablelock";
          task2_2.description = StringFormat.format(tmpl, "DISABLE LOCK");
        }
        // With lock-on set, the lock is enabled again after rotate, search and fine adjust, then
        // followed by lockIn.
        TaskConfig task3 = null;
        if (lockONWasEnabled) {
          task3 = BrataniaCommands.setUserLockState(true);
          task3.title = "enablelock";
          task3.description = StringFormat.format(tmpl, "ENABLE LOCK");
        }
        TaskConfig task4 = BrataniaCommands.makePositioning(targetH, targetV, 1);
        task4.title = "rotate";
        task4.description = StringFormat.format(tmpl,
            context.activity.getString(R.string.ts_cmdinfo_rotate));
        TaskConfig task5 = null;
        // Type 4 adds a search over 4 × airplumb, about 0.104 rad, on both axes.
        if (context.type == 4) {
          task5 = BrataniaCommands.search(airplumb * 4.0, airplumb * 4.0, 90000);
          task5.title = "search";
          task5.description = StringFormat.format(tmpl,
              context.activity.getString(R.string.ts_cmdinfo_prismsearch));
        } else if (context.type == 5) {
          // Type 5 starts an up/down search below targetV. Example: range 1 gives 4.75 / 1 + 0.25
          // = 5 degrees below, range 19 gives 0.5 degrees; a range of 0 or less gives 5 degrees.
          // Either way v is raised to at least 5 degrees.
          double v;
          if (context.range > 0.0) {
            v = targetV - GeoMath.degreesToRadians(4.75 / context.range + 0.25);
            if (v < GeoMath.degreesToRadians(5.0)) { v = GeoMath.degreesToRadians(5.0); }
          } else {
            v = targetV - GeoMath.degreesToRadians(5.0);
            if (v < GeoMath.degreesToRadians(5.0)) { v = GeoMath.degreesToRadians(5.0); }
          }
          task5 = BrataniaCommands.prismSearchUpDown(v, false);
        }
        TaskConfig task6 = null;
        // Types 3, 4 and 5 fine adjust within one airplumb on both axes after any search.
        if (context.type == 3 || context.type == 4 || context.type == 5) {
          task6 = BrataniaCommands.fineAdjust(airplumb, airplumb, 90000);
          task6.title = "fineadj";
          task6.description = StringFormat.format(tmpl,
              context.activity.getString(R.string.ts_cmdinfo_fineadjust));
        }
        TaskConfig task7 = null;
        if (lockONWasEnabled) {
          task7 = BrataniaCommands.lockIn();
          task7.title = "lockin";
          task7.description = StringFormat.format(tmpl, "LOCK IN");
        }
        // Defaults to LoopCoarse here, while the reset paths default to SingleFine; only loop
        // modes add the EDM mode and tracking steps.
        MeasureMode measureMode = MeasureMode.fromCode(StationSettings.getInstance().getInt("int.measmode", MeasureMode.LoopCoarse.getCode()));
        TaskConfig task8 = null;
        if (measureMode.isLoop()) {
          task8 = BrataniaCommands.setEdmMode(measureMode);
          task8.title = "setedmmode";
          task8.description = StringFormat.format(tmpl, "SET EDM MODE");
        }
        TaskConfig task9 = null;
        if (measureMode.isLoop()) {
          task9 = BrataniaCommands.beginTracking(false);
          task9.title = "domeas";
          task9.description = StringFormat.format(tmpl, "ENABLE TRACKING");
        }
        // Queue order: stop tracking, clear, rotate, then the optional search, fine adjust, lock
        // enable, lockIn, EDM mode and tracking.
        List<TaskConfig> actions = new ArrayList<TaskConfig>();
        actions.add(task0);
        actions.add(task1);
        actions.add(task4);
        if (task5 != null) { actions.add(task5); }
        if (task6 != null) { actions.add(task6); }
        if (task3 != null) { actions.add(task3); }
        if (task7 != null) { actions.add(task7); }
        if (task8 != null) { actions.add(task8); }
        if (task9 != null) { actions.add(task9); }
        CommandExecutor.execute(context.activity, actions, new StopLockTask(actions, context), true, false);
        break;
      }

      case 6:
      case 7:
      case 8:
      case 9:
      {
        StationSettings.getInstance().reset();
        List<TaskConfig> joystickActions = new ArrayList<TaskConfig>();
        TaskConfig stopTask = BrataniaCommands.stopTracking(true);
        TaskConfig clearTask = BrataniaCommands.doMeasure(3);
        int type = context.type;
        // Worked example: type 8 gives extended true, second flag false and count 30; type 9 gives
        // false, true and 18; type 6 gives false, false and 18.
        boolean extended = type == 7 || type == 8;
        TaskConfig joystickTask = BrataniaCommands.joystickAction(extended, type == 7 || type == 9, !extended ? 18 : 30);
        joystickActions.add(stopTask);
        joystickActions.add(clearTask);
        joystickActions.add(joystickTask);
        CommandExecutor.execute(context.activity, joystickActions, new StopMeasureTask(joystickActions, context), true, false);
        break;
      }

      case 10:
      {
        // Queued straight through enqueueAll, with no CommandExecutor and no completion worker.
        List<TaskConfig> resetItems = BrataniaCommands.joystickActionList();
        resetItems.add(BrataniaCommands.doMeasure(3));
        resetItems.add(BrataniaCommands.stopMotor());
        resetItems.add(BrataniaCommands.setUserLockState(
            StationSettings.getInstance().getBoolean("bln.lockon", false)));
        resetItems.add(BrataniaCommands.setEdmMode(
            MeasureMode.fromCode(
            StationSettings.getInstance().getInt("int.measmode",
            MeasureMode.SingleFine.getCode()))));
        BrataniaCommands.enqueueAll(resetItems);
        break;
      }

      case 11:
        StationSettings.getInstance().reset();
        List<TaskConfig> actions1 = new ArrayList<TaskConfig>();
        TaskConfig task1_0 = BrataniaCommands.stopTracking(true);
        TaskConfig task1_1 = BrataniaCommands.doMeasure(3);
        // After stopping tracking and clearing, sends an AUT_ChangeFace request with three "0"
        // arguments.
        TaskConfig task1_2 = BrataniaCommands.buildRequestWithArgs(
            BrataniaCommand.AUT_ChangeFace,
            new String[] { "0", "0", "0" },
            1, 16000, null);
        actions1.add(task1_0);
        actions1.add(task1_1);
        actions1.add(task1_2);
        CommandExecutor.execute(context.activity, actions1, new StopLockRetryTask(actions1, context), true, false);
        break;

      case 12:
      case 13:
      case 14:
      case 15:
      case 16:

        store = StationSettings.getInstance();
        // Search needs a prism target type; otherwise a prompt is shown and nothing is queued.
        if (!store.getTargetType().isPrism()) {
          context.activity.showToastResource(R.string.ts_plsenableprismmode, Toast.LENGTH_SHORT, false);
          return false;
        }

        // The current angles are read before store.reset(); ha defaults to 0.0 and va to PI / 2.
        double ha = store.getDouble("dbl.ha", 0.0);
        double va = store.getDouble("dbl.va", Math.PI / 2.0);
        store.reset();
        boolean lockAtWasEnabled2 = store.getBoolean("bln.atron", false);
        boolean lockONWasEnabled2 = store.getBoolean("bln.lockon", false);
        String tmpl2 = context.activity.getString(R.string.tsexecutingthis);
        // Tracking is stopped with the negation of the bln.r80.trknstrd setting.
        TaskConfig task2_0 = BrataniaCommands.stopTracking(!store.getBoolean("bln.r80.trknstrd", false));
        task2_0.title = "clear";
        task2_0.description = StringFormat.format(tmpl2, "STOP TRACKING");
        TaskConfig task2_1 = BrataniaCommands.doMeasure(3);
        task2_1.title = "clear";
        task2_1.description = StringFormat.format(tmpl2, "CLEAR");
        LockStatus.fromCode(StationSettings.getInstance().getInt("int.lockstatus", LockStatus.Unknown.getCode()));
        if (lockONWasEnabled2 && !lockAtWasEnabled2) {
          store.putString("bln.atron", "1");
        }
        TaskConfig task2_2_ = null;
        if (lockONWasEnabled2) {
          task2_2_ = BrataniaCommands.setUserLockState(false);
          task2_2_.title = "enablelock";
          task2_2_.description = StringFormat.format(tmpl2, "DISABLE LOCK");
        }
        TaskConfig task2_3 = null;
        if (lockONWasEnabled2) {
          task2_3 = BrataniaCommands.setUserLockState(true);
          task2_3.title = "enablelock";
          task2_3.description = StringFormat.format(tmpl2, "ENABLE LOCK");
        }
        TaskConfig task2_4 = null;
        // Index 12, like any index not listed, falls to the default wide search.
        switch (AntennaCodes.toIndex(context.type)) {
          case 13:
          case 14:
            // Index 14 sets the direction flag of the up/down search that starts from va.
            task2_4 = BrataniaCommands.prismSearchUpDown(va, (context.type == 14));
            break;

          case 15:
          case 16:
          {
            int directionRight = (context.type == 16 ? 1 : 0);
            ha = GeoMath.wrapRadians(ha);
            // ha is written with Locale.ENGLISH and eight decimals, so 1.5 becomes "1.50000000"
            // with a point whatever the device locale; the second argument is "1" for type 16 and
            // "0" otherwise.
            task2_4 = BrataniaCommands.buildRequestWithArgs(
                BrataniaCommand.XXX_PrismSearchLeftRight,
                new String[] {
                    StringFormat.formatWithLocale(Locale.ENGLISH, "%.8f", ha),
                    directionRight != 0 ? "1" : "0" },
                1, 60000, null);
            break;
          }

          default:
            // Wide search over 10 × airplumb, about 0.26 rad, passing -1 where the other search
            // and fine adjust calls pass 90000.
            task2_4 = BrataniaCommands.search(airplumb * 10.0, airplumb * 10.0, -1);
            task2_4.title = "search";
            task2_4.description = StringFormat.format(tmpl2, "PRISM SEARCH");
            break;
        }
        TaskConfig task2_5 = BrataniaCommands.fineAdjust(airplumb, airplumb, 90000);
        task2_5.title = "fineadj";
        task2_5.description = StringFormat.format(tmpl2,
            context.activity.getString(R.string.ts_cmdinfo_fineadjust));
        // Linked to the search step through its parent.
        TaskConfig task2_6 = BrataniaCommands.readLockStatus();
        task2_6.description = "**keeplast**";
        task2_6.active = true;
        task2_6.visible = true;
        task2_6.position = -1;
        task2_6.parent = task2_4;
        // A second lock status read, queued after the lock and EDM mode steps and before tracking.
        TaskConfig task2_7 = BrataniaCommands.readLockStatus();
        TaskConfig task2_8 = null;
        if (lockONWasEnabled2) {
          task2_8 = BrataniaCommands.lockIn();
          task2_8.title = "lockin";
          task2_8.description = StringFormat.format(tmpl2, "LOCK IN");
        }
        MeasureMode measureMode2 = MeasureMode.fromCode(StationSettings.getInstance().getInt("int.measmode", MeasureMode.LoopCoarse.getCode()));
        TaskConfig task2_9 = null;
        if (measureMode2.isLoop()) {
          task2_9 = BrataniaCommands.setEdmMode(measureMode2);
          task2_9.title = "setedmmode";
          task2_9.description = StringFormat.format(tmpl2, "SET EDM MODE");
        }
        TaskConfig task2_10 = null;
        if (measureMode2.isLoop()) {
          task2_10 = BrataniaCommands.beginTracking(false);
          task2_10.title = "domeas";
          task2_10.description = StringFormat.format(tmpl2, "ENABLE TRACKING");
        }
        // Queue order: stop tracking, clear, lock off, search, fine adjust, linked status read,
        // lock on, lockIn, EDM mode, status read, tracking; the lock steps appear only with
        // lock-on set, the EDM and tracking steps only in loop modes.
        List<TaskConfig> actions2 = new ArrayList<TaskConfig>();
        actions2.add(task2_0);
        actions2.add(task2_1);
        if (task2_2_ != null) { actions2.add(task2_2_); }
        actions2.add(task2_4);
        actions2.add(task2_5);
        actions2.add(task2_6);
        if (task2_3 != null) { actions2.add(task2_3); }
        if (task2_8 != null) { actions2.add(task2_8); }
        if (task2_9 != null) { actions2.add(task2_9); }
        actions2.add(task2_7);
        if (task2_10 != null) { actions2.add(task2_10); }
        CommandExecutor.execute(context.activity, actions2, new StopLockAltTask(actions2, context), true, false);
        break;

      // An unknown index queues nothing and returns false.
      default:
        return false;
    }
    return true;
  }
}
