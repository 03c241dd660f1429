/*
 * Turns the stored station settings into an ordered list of TaskConfig instrument commands for one
 * measurement and hands it, with a completion task, to CommandExecutor.execute. start fills a
 * CommandContext from the stored "int.measmode" code and passes it to buildCommands, which picks a
 * branch by the mode's ordinal. Ordinals 1, 2, 5 and 6 build a stop, search or fine-adjust, EDM
 * switch, measure and restore sequence, while 3 and 4 build a lock-and-track sequence. Each
 * optional step is a nullable TaskConfig appended only when set, so the append block at the end of
 * a branch fixes the order.
 */
package app.lockon.task;

import app.files.GeoMath;
import app.instrument.LockStatus;
import app.instrument.MeasureMode;
import app.store.BluetoothController;
import app.store.StationSettings;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import instrument.r80.BrataniaCommand;
import instrument.r80.BrataniaCommands;
import java.util.ArrayList;
import text.StringFormat;
import worker.TaskConfig;

/**
 * Builds the instrument command sequence for a measurement in the configured
 * measurement mode and hands it to the command runner.
 */
public class MeasureCommands
{
    /**
     * Mutable holder passed from start into buildCommands and on to the completion task;
     * buildCommands reads activity for strings and execution and mode for the branch and EDM
     * choice, while callback only travels along inside the context.
     */
    public static final class CommandContext
    {
        public GeoBaseActivity activity;
        public ActivityResultHandler callback;
        public MeasureMode mode;
    }
    /**
     * Returns whatever buildCommands returns, so false means the stored mode's ordinal matched
     * neither branch and nothing was executed; a missing "int.measmode" value falls back to the
     * SingleFine code.
     */
    public static boolean start(
            GeoBaseActivity activity,
            ActivityResultHandler callback)
    {
        final CommandContext context = new CommandContext();
        context.activity = activity;
        context.callback = callback;

        // what measurement mode does the user want to use?
        StationSettings store = StationSettings.getInstance();
        context.mode = MeasureMode.fromCode(store.getInt("int.measmode", MeasureMode.SingleFine.getCode()));
        return buildCommands(context);
    }
    /**
     * Returns true once a command list has been handed to CommandExecutor.execute.
     */
    public static boolean buildCommands(CommandContext context)
    {
        // settings is both where the flags below are read and what the completion task receives,
        // so anything written to it here is visible there.
        StationSettings settings = StationSettings.getInstance();

        // OneGon scales the angular windows below: ten times it on both axes for a prism search,
        // once it for fine adjust in the first branch and 1.2 times it in the second.
        final double OneGon = GeoMath.gradsToRadians(1.66);
        // the measurement modes are grouped by their ordinal
        switch (context.mode.ordinal())
        {
            // Which modes land here follows from MeasureMode's declaration order, so reordering
            // that enum changes the branch a stored mode takes.
            case 1:
            case 2:
            case 5:
            case 6:
                {
                    // reset runs before any flag is read, so isTarget, atron and lockon below
                    // reflect the settings as they are after it.
                    settings.reset();

                    boolean isTarget = settings.getTargetType().isPrism();
                    boolean atron = settings.getBoolean("bln.atron", false); // are we in atron mode, yes or no
                    boolean lockon = settings.getBoolean("bln.lockon", false); // "user" lock state, yes or no
                    String exestr = context.activity.getString(R.string.tsexecutingthis);

                    // stopTracking and x5 head every list built in this branch; the stopTracking
                    // argument is the negation of the stored "bln.r80.trknstrd" flag, and x5 is
                    // doMeasure(3).
                    TaskConfig stopTracking = BrataniaCommands.stopTracking(!settings.getBoolean("bln.r80.trknstrd", false));
                    stopTracking.title = "clear";
                    stopTracking.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_stoptracking));

                    TaskConfig x5 = BrataniaCommands.doMeasure(3);
                    x5.title = "clear";
                    x5.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_clear));

                    LockStatus.fromCode(StationSettings.getInstance().getInt("int.lockstatus", LockStatus.Unknown.getCode()));

                    // if it's set (true) then make sure they are in Atron mode - because that is the only way to reach the lock state
                    if (isTarget && lockon && !atron)
                    {
                        // The forced atron value is persisted for later runs and copied locally so
                        // the choices below see it; with a prism and lockon set, atron is
                        // therefore true from here on, so prismsearch stays null and fineadjust is
                        // built.
                        settings.putString("bln.atron", "1");
                        // let the rest of the code know
                        atron = true;
                    }

                    // With a prism and lockon, the list carries setUserLockState(false) near its
                    // start and setUserLockState(true) later through enableLock, in that order.
                    TaskConfig setUserLockStatus = null;
                    if (isTarget && lockon)
                    {
                        setUserLockStatus = BrataniaCommands.setUserLockState(false);
                        setUserLockStatus.title = "enablelock";
                        setUserLockStatus.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_disablelock));
                    }

                    TaskConfig enableLock = null;
                    if (isTarget && lockon)
                    {
                        enableLock = BrataniaCommands.setUserLockState(true);
                        enableLock.title = "enablelock";
                        enableLock.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_enablelock));
                    }
                    // end of enablelock

                    // user has prism, is not atron, so we want to look for prism
                    TaskConfig prismsearch = null;
                    // prismsearch and fineadjust exclude each other, one needing atron off and the
                    // other atron on, and neither is built without a prism target.
                    if (isTarget && !atron)
                    {
                        prismsearch = BrataniaCommands.search(OneGon * 10, OneGon * 10, -1);
                        prismsearch.title = "search";
                        prismsearch.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_prismsearch));
                    }
                    // end of prism search

                    TaskConfig fineadjust = null;
                    if (isTarget && atron)
                    {
                        fineadjust = BrataniaCommands.fineAdjust(OneGon * 1, OneGon * 1, -1);
                        fineadjust.title = "fineadj";
                        fineadjust.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_fineadjust));
                    }
                    // end of fine adjust

                    TaskConfig lockin1 = null;
                    TaskConfig lockin2 = null;
                    if (isTarget && lockon)
                    {
                        lockin1 = BrataniaCommands.lockIn();
                        lockin1.title = "lockin";
                        lockin1.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_lockin));

                        lockin2 = BrataniaCommands.lockIn();
                        lockin2.title = "lockin";
                        lockin2.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_lockin));
                    }

                    // last-used EDM mode
                    MeasureMode edmmode = MeasureMode.fromCode(settings.getInt("int.measmode", MeasureMode.SingleFine.getCode()));
                    // avgms only matters for AverageFine, where values below 1 are raised to 1, so
                    // a stored 0 sends setAverageCounts(1).
                    int avgms = settings.getInt("int.avgmscount", 1); // "once" is the default
                    // mode is the EDM mode the measurement itself runs in; it starts as SingleFine
                    // and is overwritten below depending on context.mode.
                    MeasureMode mode = MeasureMode.SingleFine;

                    TaskConfig setaverage = null;
                    // AverageFine keeps its own mode plus an average count; loop modes measure in
                    // a single mode, LoopCoarse in SingleCoarse and any other loop mode in the
                    // SingleFine default; every other mode is used unchanged.
                    if (context.mode == MeasureMode.AverageFine)
                    {
                        if (avgms < 1)
                        {
                            avgms = 1;
                        }
                        setaverage = BrataniaCommands.setAverageCounts(avgms);
                        mode = context.mode;
                    }
                    else
                    {
                        // loop modes measure in the matching single mode
                        if (context.mode.isLoop())
                        {
                            if (context.mode == MeasureMode.LoopCoarse)
                            {
                                mode = MeasureMode.SingleCoarse;
                            }
                        }
                        else
                        {
                            mode = context.mode;
                        }
                    }

                    // first switch the mode
                    TaskConfig setEdmMode = null;
                    // edmmode comes from the same "int.measmode" key that start reads, so a switch
                    // is queued only when mode differs from it, e.g. a stored LoopCoarse gives
                    // mode SingleCoarse and queues setEdmMode(SingleCoarse) here.
                    if (edmmode != mode)
                    {
                        setEdmMode = BrataniaCommands.setEdmMode(mode);
                        setEdmMode.title = "setedmmode";
                        setEdmMode.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_setedmmode));
                    }
                    // end of setting edm mode

                    // ------------
                    // do the measurement
                    TaskConfig domeasure = BrataniaCommands.doMeasure(2);
                    // The measurement is issued with doMeasure(2) and its data fetched by
                    // simpleMeasure with both arguments -1; this pair follows the EDM switch and
                    // average count in the list.
                    domeasure.title = "domeas";
                    domeasure.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_measure));

                    TaskConfig simplerequests = BrataniaCommands.simpleMeasure(-1, -1);
                    simplerequests.title = "getmeas";
                    simplerequests.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_getmeasure));

                    // now switch back
                    TaskConfig resetEdm = null;
                    // setEdmMode is null exactly when edmmode equals mode, so this test holds in
                    // every case and resetEdm, which sets the stored edmmode again, is always
                    // built; in the LoopCoarse example it switches from SingleCoarse back to
                    // LoopCoarse.
                    if (setEdmMode == null || edmmode != mode)
                    {
                        resetEdm = BrataniaCommands.setEdmMode(edmmode);
                        resetEdm.title = "setedmmode";
                        resetEdm.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_setedmmode));
                    }
                    TaskConfig keeplast = null; 
                    TaskConfig querylockstat = null; 
                    // With a prism and lockon, atron is already forced on, so fineadjust is set
                    // and becomes keeplast's parent; keeplast is a lock-status read marked
                    // "**keeplast**", active, visible and at position -1, while querylockstat is a
                    // second lock-status read left inactive.
                    if (isTarget && lockon)
                    {
                        if (fineadjust != null || prismsearch != null)
                        {
                            keeplast = BrataniaCommands.readLockStatus();
                            keeplast.description = "**keeplast**";
                            keeplast.active = true;
                            keeplast.visible = true;
                            keeplast.position = -1;
                            if (fineadjust != null) keeplast.parent = fineadjust;
                            else keeplast.parent = prismsearch;
                        }
                        querylockstat = BrataniaCommands.readLockStatus();
                        querylockstat.title = "readlockstatus";
                        querylockstat.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_querylock));
                        querylockstat.active = false;
                    }

                    // in a loop EDM mode tracking is switched on again afterwards
                    TaskConfig enableTracking = null; 
                    // Tracking is restarted only for a prism when the stored edmmode is a loop
                    // mode, and whether it is restarted decides where enableLock sits in the list.
                    if (isTarget && edmmode.isLoop())
                    {
                        enableTracking = BrataniaCommands.beginTracking(false);
                        enableTracking.title = "domeas";
                        enableTracking.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_enabletracking));
                    }

                    // Append order: stopTracking, x5, lock disable, search or fine adjust followed
                    // by keeplast, enableLock when no tracking follows, EDM switch, average count,
                    // measure, fetch, EDM restore, lockin2, enableLock when tracking follows,
                    // enableTracking, lock query.
                    ArrayList<TaskConfig> commands = new ArrayList<>();
                    commands.add(stopTracking);
                    commands.add(x5);

                    if (setUserLockStatus != null)
                    {
                        commands.add(setUserLockStatus);
                    }
                    if (isTarget)
                    {
                        if (prismsearch != null)
                        {
                            commands.add(prismsearch);
                        }
                        if (fineadjust != null)
                        {
                            commands.add(fineadjust);
                        }
                        if (keeplast != null)
                        {
                            commands.add(keeplast);
                        }
                    }
                    // enableLock is added in exactly one of two places: here, before the
                    // measurement, when no tracking restart follows, or after lockin2 when one
                    // does.
                    if (isTarget && (enableTracking == null) && (enableLock != null))
                    {
                        commands.add(enableLock);
                    }
                    if (setEdmMode != null)
                    {
                        commands.add(setEdmMode);
                    }
                    if (setaverage != null)
                    {
                        commands.add(setaverage);
                    }
                    commands.add(domeasure);

                    commands.add(simplerequests);

                    if (resetEdm != null)
                    {
                        commands.add(resetEdm);
                    }
                    // lockin2 is non-null only with a prism and lockon, so the isTarget check
                    // repeats what its construction already required.
                    if (isTarget && lockin2 != null)
                    {
                        commands.add(lockin2);
                    }
                    if (isTarget && enableTracking != null && enableLock != null)
                    {
                        commands.add(enableLock);
                    }
                    if (enableTracking != null)
                    {
                        commands.add(enableTracking);
                    }
                    if (querylockstat != null)
                    {
                        commands.add(querylockstat);
                    }

                    // The completion task gets the same list, the stored edmmode, the context and
                    // the settings; execute is called with true and then false as its last two
                    // arguments, the same as in the other branch.
                    TrackingCompleteTask sv = new TrackingCompleteTask(commands, edmmode, context, settings);
                    CommandExecutor.execute(context.activity, commands, sv, true, false);
                    break;
                }
            // Ordinals 3 and 4 build a lock-and-track sequence; the stored "bln.r80.trknstrd" flag
            // and "int.lockstatus" value together decide how much of it is needed.
            case 3:
            case 4:
            {
                ArrayList<TaskConfig> commands = new ArrayList<>();
                BluetoothController.getInstance();
                StationSettings store = StationSettings.getInstance();
                boolean isTarget = store.getTargetType().isPrism();
                boolean userlockon = store.getBoolean("bln.lockon", false);
                boolean trackedstrd = store.getBoolean("bln.r80.trknstrd", false);
                boolean atron = store.getBoolean("bln.atron", false);
                // alreadylocked falls back to LockStatus.Unknown when no status is stored, which
                // counts as not LockedIn in every test below.
                LockStatus alreadylocked = LockStatus.fromCode(StationSettings.getInstance().getInt("int.lockstatus", LockStatus.Unknown.getCode()));

                // unless the instrument is still tracking and locked in, start from a clean state
                if (!trackedstrd || alreadylocked != LockStatus.LockedIn)
                {
                    // reset and x5 are skipped only when the instrument is both tracked and
                    // LockedIn, the same condition that swaps the measurement for a wait below.
                    store.reset();
                }
                
                String exestr = context.activity.getString(R.string.tsexecutingthis);
                TaskConfig x5 = null;
                if (!(trackedstrd && alreadylocked == LockStatus.LockedIn))
                {
                    x5 = BrataniaCommands.doMeasure(3);
                    x5.title = "clear";
                    x5.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_clear));
                }
                // As in the other branch, the forced atron value is persisted and copied locally;
                // here, though, prismsearch is still built for a prism whenever the status is not
                // LockedIn, whatever atron is.
                if (isTarget && !atron && userlockon) 
                {
                    // locking onto a prism needs atron mode
                    store.putString("bln.atron", "1");
                    atron = true;
                }

                TaskConfig enableLock = null;
                if (isTarget && alreadylocked != LockStatus.LockedIn)
                {
                    enableLock = BrataniaCommands.setUserLockState(true);
                    enableLock.title = "enablelock";
                    enableLock.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_enablelock));
                }

                TaskConfig prismsearch = null;
                TaskConfig fineadjust = null;
                if (isTarget)
                {
                    // prismsearch is dropped only when atron is on and the status is LockedIn;
                    // fineadjust needs atron on and the status not LockedIn, and uses the wider
                    // OneGon * 1.2 window.
                    if (!(atron && alreadylocked == LockStatus.LockedIn))
                    {
                        prismsearch = BrataniaCommands.search(OneGon * 10, OneGon * 10, -1);
                        prismsearch.title = "search";
                        prismsearch.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_prismsearch));
                    }

                    if (atron && alreadylocked != LockStatus.LockedIn)
                    {
                        fineadjust = BrataniaCommands.fineAdjust(OneGon * 1.2, OneGon * 1.2, -1);
                        fineadjust.title = "fineadj";
                        fineadjust.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_fineadjust));
                    }
                    // end of fine adjust
                }

                TaskConfig lockon = null;
                // lockon is built only for a prism that is not yet LockedIn and is appended after
                // the measurement data.
                if (isTarget && alreadylocked != LockStatus.LockedIn)
                {
                    lockon = BrataniaCommands.lockIn();
                    lockon.title = "lockin";
                    lockon.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_lockin));

                    lockon = BrataniaCommands.lockIn();
                    lockon.title = "lockin";
                    lockon.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_lockin));
                }

                TaskConfig setEdmMode = null;
                // Once LockedIn the EDM mode is left as it is; otherwise context.mode itself is
                // sent, with no loop-to-single mapping as in the first branch.
                if (alreadylocked != LockStatus.LockedIn)
                {
                    setEdmMode = BrataniaCommands.setEdmMode(context.mode);
                    setEdmMode.title = "setedmmode";
                    setEdmMode.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_setedmmode));
                }

                // tracked and locked: wait for the tracking distance instead of measuring
                TaskConfig domeasure = null;
                TaskConfig simpledata = null;
                TaskConfig startstreaming = null;
                // Tracked and LockedIn together replace the measure and fetch pair with a single
                // SPC_WaitForTrackingDistance request built with arguments null, 1, 20000 and
                // null.
                if (!(alreadylocked == LockStatus.LockedIn && trackedstrd))
                {
                    // ------------
                    // do the measurement
                    domeasure = BrataniaCommands.doMeasure(2);
                    domeasure.title = "domeas";
                    domeasure.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_measure));
                    
                    simpledata = BrataniaCommands.simpleMeasure(-1, -1);
                    simpledata.title = "getmeas";
                    simpledata.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_getmeasure));
                }
                else
                {
                    startstreaming = BrataniaCommands.buildRequestWithArgs(BrataniaCommand.SPC_WaitForTrackingDistance, null, 1, 20000, null);
                    startstreaming.title = "domeas";
                    startstreaming.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_waitfordist));
                }


                TaskConfig keeplast = null; 
                TaskConfig keeplast2 = null;
                TaskConfig querylockstat = null;
                // Each of prismsearch and fineadjust gets its own "**keeplast**" lock-status read
                // placed right after it in the list, keeplast under prismsearch and keeplast2
                // under fineadjust.
                if (isTarget && alreadylocked != LockStatus.LockedIn)
                {
                    if (fineadjust != null || prismsearch != null)
                    {
                        if (prismsearch != null)
                        {
                            keeplast = BrataniaCommands.readLockStatus();
                            keeplast.description = "**keeplast**";
                            keeplast.active = true;
                            keeplast.visible = true;
                            keeplast.position = -1;
                            keeplast.parent = prismsearch;
                        }
                        if (fineadjust != null)
                        {
                            keeplast2 = BrataniaCommands.readLockStatus();
                            keeplast2.description = "**keeplast**";
                            keeplast2.active = true;
                            keeplast2.visible = true;
                            keeplast2.position = -1;
                            keeplast2.parent = prismsearch;
                            keeplast2.parent = fineadjust;
                        }
                    }
                    // querylockstat is an inactive lock-status read, appended last whenever a
                    // prism target is not yet LockedIn.
                    querylockstat = BrataniaCommands.readLockStatus();
                    querylockstat.title = "readlockstatus";
                    querylockstat.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_querylock));
                    querylockstat.active = false;
                }


                TaskConfig enableTracking = null;
                // Tracking starts with beginTracking(true) unless the instrument is already
                // tracked and LockedIn; unlike the first branch, it needs neither a prism nor a
                // loop mode.
                if (alreadylocked != LockStatus.LockedIn || trackedstrd == false)
                {
                    enableTracking = BrataniaCommands.beginTracking(true);
                    enableTracking.title = "domeas";
                    enableTracking.description = StringFormat.format(exestr, context.activity.getString(R.string.ts_cmdinfo_enabletracking));
                }

                // Worked case, prism with atron on and not LockedIn: x5, prismsearch, keeplast,
                // fineadjust, keeplast2, setEdmMode, domeasure, simpledata, lockon, enableLock,
                // enableTracking, querylockstat; tracked and LockedIn with atron on gives only
                // startstreaming.
                if (x5 != null)
                {
                    commands.add(x5);
                }
                if (prismsearch != null)
                {
                    commands.add(prismsearch);
                }
                if (keeplast != null)
                {
                    commands.add(keeplast);
                }
                if (fineadjust != null)
                {
                    commands.add(fineadjust);
                }
                if (keeplast2 != null)
                {
                    commands.add(keeplast2);
                }
                if (enableTracking == null && enableLock != null)
                {
                    commands.add(enableLock);
                }
                if (setEdmMode != null)
                {
                    commands.add(setEdmMode);
                }
                if (domeasure != null)
                {
                    commands.add(domeasure);
                }
                if (simpledata != null)
                {
                    commands.add(simpledata);
                }
                if (startstreaming != null)
                {
                    commands.add(startstreaming);
                }
                if ((alreadylocked != LockStatus.LockedIn) && isTarget && lockon != null)
                {
                    commands.add(lockon);
                }
                // enableLock sits after lockon and before enableTracking whenever tracking is
                // being started.
                if ((enableTracking != null) && enableLock != null)
                {
                    commands.add(enableLock);
                }
                if (enableTracking != null)
                {
                    commands.add(enableTracking);
                }
                if (querylockstat != null)
                {
                    commands.add(querylockstat);
                }

                // MeasureCompleteTask gets the same list, the context and the store, and execute
                // gets the same flags as in the first branch.
                MeasureCompleteTask rv = new MeasureCompleteTask(commands, context, store);
                CommandExecutor.execute(context.activity, commands, rv, true, false);
                break;
            }
            // Any ordinal outside the two branches returns false without building or executing any
            // command.
            default:
                return false;
        }
        // true is reached only after one of the two branches has called CommandExecutor.execute.
        return true;
    }
}
