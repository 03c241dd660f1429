/*
 * Holds a work mode for total-station use and one for GPS use, and routes survey events to the
 * teltanex singleton that matches the mode's ordinal. getActiveMode returns gpsMode when the
 * configured survey device type is GPS and tpsMode otherwise, and setWorkMode writes to the same
 * side. GPS fixes come in through onDataReceived, are filled into a reusable position record and
 * dispatched by calculateStake. Total-station targets go through updateTeltanexPoint, which
 * dispatches on tpsMode. The point query methods fill a two-element name/code array and clear it
 * on a miss, and setGpsMode also sets the GGA output rate of a connected RTK receiver.
 */
package com.bratania.survey;

import android.app.Activity;
import android.content.Intent;

import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.NmeaConfig;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.record.LockedGpsPosition;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.LineTeltanexMaker;
import com.bratania.survey.teltanex.StakeCalculator2;
import com.bratania.survey.teltanex.StakeNodeWrapper;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexSession;

import java.util.Locale;

import app.activity.CoordHolder;
import app.activity.License;
import com.bratania.cube.config.SystemConfig;
import app.files.Point3D;
import app.map.overlay.ScreenProjection;
import app.store.BluetoothController;
import app.store.DataStore;
import gnss.receiver.DeviceManager;
import survey.teltanex.StakeSlopeStaker;
import gnss.solution.HitResult;
import gnss.solution.SolutionManager;
import text.StringFormat;

/**
 * Singleton that keeps one teltanex work mode per instrument type; getActiveMode picks between
 * them by the connected device type.
 */
public class WorkModeManager {
    /**
     * Both fields start as WORK_MODE_SURVEY. setWorkMode and setGpsMode turn a null mode into
     * WORK_MODE_NULL, so neither field becomes null.
     */
    private WorkMode tpsMode = WorkMode.WORK_MODE_SURVEY;   //全站仪模式
    private WorkMode gpsMode = WorkMode.WORK_MODE_SURVEY;   //GPS模式

    /**
     * Created on first use by the synchronized getInstance.
     */
    private static WorkModeManager mInstance = null;

    /**
     * onDataReceived wraps each fill and stake of this record in begin/end calls with the same
     * tag.
     */
    protected final LockedGpsPosition pointRecorder = new LockedGpsPosition(new GpsPosData());

    public static synchronized WorkModeManager getInstance(){
        if (mInstance == null){
            mInstance = new WorkModeManager();
        }
        return mInstance;
    }

    /**
     * Precondition: a non-null result must be a SolutionManager, or the cast throws
     * ClassCastException. A valid fix feeds the active GPS teltanex; a null or invalid result
     * clears that teltanex's state instead.
     */
    public void onDataReceived(ScreenProjection projection, HitResult result) {
        // A valid fix returns early even when fillRecord yields null, so only a null or invalid
        // result reaches the reset switch below.
        if (result != null){
            SolutionManager sol = (SolutionManager) result;
            if (sol.isSolutionValid()) {
                try {
                    pointRecorder.begin("GPSStakeCalculate");

                    GpsPosData lockedRec = sol.fillRecord(pointRecorder.getPosData(),
                            "GPSStakeCalculate");
                    if (lockedRec == null)
                        return;

                    calculateStake(projection, lockedRec);
                }
                finally {
                    // end runs in finally, so it pairs with begin even when filling or staking
                    // throws.
                    pointRecorder.end("GPSStakeCalculate");
                }
                return;
            }
        }

        // cases are WorkMode ordinals
        switch (gpsMode.ordinal()){
            case 3:
                TeltanexManager.getInstance().clearPoints();
                break;

            case 4:
                LineTeltanex.getInstance().refresh();
                break;

            case 11:
                com.bratania.survey.teltanex.TeltanexSession.getInstance3().reset2();
                break;

            case 10:
                LineTeltanexMaker.getInstance().reset();
                break;

            case 13:
                StakeSlopeStaker.getInstance().reset();
                break;

            case 15:
                StakeCalculator2.getInstance().reset();
                break;
        }
    }

    /**
     * For ordinals 3, 4 and 11, puts the current target's name in pnc[0] and its code in pnc[1]
     * and returns true. In any other mode, or when the target is null, both become empty and false
     * is returned. pnc must hold at least two elements.
     */
    public boolean getCurrentPoint(String [] pnc)
    {
        boolean b=false;
        WorkMode wm = getActiveMode();
        StakeNodeWrapper stn = null;

        // cases are WorkMode ordinals
        switch (wm.ordinal())
        {
            case 3:
                stn = TeltanexManager.getInstance().getTargetPoint();
                if (stn!=null)
                {
                    pnc[0] = stn.getName();
                    pnc[1] = stn.getCode();
                    b=true;
                }
                break;

            case 4:
                stn = LineTeltanex.getInstance().getRecordItem();
                if (stn!=null)
                {
                    pnc[0] = stn.getName();
                    pnc[1] = stn.getCode();
                    b=true;
                }
                break;

            case 11:
                stn = TeltanexSession.getInstance3().getTargetPoint();
                if (stn!=null)
                {
                    pnc[0] = stn.getName();
                    pnc[1] = stn.getCode();
                    b=true;
                }
                break;
        }

        if (!b)
        {
            pnc[0] = "";
            pnc[1] = "";
        }
        return b;
    }

    /**
     * Queries the entry after the current one. For ordinal 3 that is the selected index + 1, e.g.
     * a selected index of 4 queries index 5. Any miss clears pnc and returns false.
     */
    public boolean getNextPoint(String [] pnc)
    {
        boolean b=false;
        WorkMode wm = getActiveMode();

        // cases are WorkMode ordinals
        switch (wm.ordinal())
        {
            case 3:
                TeltanexManager mgr = TeltanexManager.getInstance();
                b = mgr.getPointNames(mgr.getSelectedIndex() + 1, true, pnc);
                break;

            case 4:
                LineTeltanex lnstk = LineTeltanex.getInstance();
                // Line teltanex offers a next point only in record mode.
                if (lnstk.isRecordMode()){
                    // The next entry here is the point count + 1, e.g. 7 points query entry 8.
                    b = lnstk.queryStakePoint(lnstk.getPointCount()+1, true, pnc);
                }
                break;
        }

        if (!b)
        {
            pnc[0] = "";
            pnc[1] = "";
        }
        return b;
    }

    /**
     * Mirror of getNextPoint one step back, using the selected index - 1 or the point count - 1.
     * Whether an index such as -1 yields a point is decided by the called query, and a false
     * result clears pnc.
     */
    public boolean getPrevPoint(String [] pnc)
    {
        boolean b=false;
        WorkMode wm = getActiveMode();

        // cases are WorkMode ordinals
        switch (wm.ordinal())
        {
            case 3:
                TeltanexManager mgr = TeltanexManager.getInstance();
                b = mgr.getPointNames(mgr.getSelectedIndex() - 1, true, pnc);
                break;

            case 4:
                LineTeltanex lnstk = LineTeltanex.getInstance();
                if (lnstk.isRecordMode()){
                    b = lnstk.queryStakePoint(lnstk.getPointCount()-1, true, pnc);
                }
                break;
        }

        if (!b)
        {
            pnc[0] = "";
            pnc[1] = "";
        }
        return b;
    }

    /**
     * Decided on each call from SystemConfig's active device type, so a device change switches
     * which stored mode is returned without touching either field.
     */
    public WorkMode getActiveMode(){
        boolean isGpsSupported = (SystemConfig.getInstance().getActiveSurveyDevType() == SurveyDeviceType.GPS);
        return isGpsSupported ? gpsMode : tpsMode ;
    }

    /**
     * A positive requestCode opens the point library in SelectPtRetENZAndLLH mode, with the result
     * going to the given activity. Zero or a negative value opens it for management with no
     * result.
     */
    public void startPointLibrary(Activity activity,
            int requestCode,
            String reason,
            String extraParam,
            boolean hideSelFromCAD) {
        Intent intent = new Intent(activity, Old_PointLibraryActivity.class);
        intent.putExtra("Reason", reason);
        intent.putExtra("ExtraParam", extraParam);
        intent.putExtra("HideSelFromCAD", hideSelFromCAD);
        if (requestCode > 0){
            // 使用点库选点
            intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
            activity.startActivityForResult(intent, requestCode);
        }
        else{
            // 点库管理
            activity.startActivity(intent);
        }
    }

    /**
     * Moves the active teltanex forward through selectNext, or locateFirst for ordinal 4. Returns
     * false without any action for ordinals other than 3, 4, 10 and 11.
     */
    public boolean startTeltanex(ScreenProjection projection) {
        boolean res=true;

        // cases are WorkMode ordinals
        switch (getActiveMode().ordinal()) {
            case 3:
                TeltanexManager.getInstance().selectNext(projection);
                break;

            case 4:
                LineTeltanex.getInstance().locateFirst(projection);
                break;

            case 10:
                LineTeltanexMaker.getInstance().selectNext(projection);
                break;

            case 11:
                TeltanexSession.getInstance3().selectNext(projection);
                break;

            default:
                res=false;
                break;
        }

        return res;
    }

    /**
     * Mirror of startTeltanex: steps back to the previous or last point.
     */
    public boolean stopTeltanex(ScreenProjection projection) {
        // Handles the same four ordinals as startTeltanex and returns false without any action for
        // every other mode.
        boolean res=true;
        // cases are WorkMode ordinals
        switch (getActiveMode().ordinal()) {
            case 3:
                TeltanexManager.getInstance().selectPrevious(projection);
                break;
            case 4:
                LineTeltanex.getInstance().locateLast(projection);
                break;
            case 11:
                TeltanexSession.getInstance3().selectPrevious(projection);
                break;
            case 10:
                LineTeltanexMaker.getInstance().selectPrevious(projection);
                break;

            default:
                res=false;
                break;
        }
        return res;
    }

    /**
     * The side written follows the current device type. GPS goes through setGpsMode, which may
     * also reconfigure the receiver, while the total-station side only stores the mode.
     */
    public void setWorkMode(WorkMode mode) {
        boolean isGpsSupported = (SystemConfig.getInstance().getActiveSurveyDevType() == SurveyDeviceType.GPS);
        if (isGpsSupported){
            setGpsMode(mode);
        }
        else{
            if (mode == null) mode = WorkMode.WORK_MODE_NULL;
            tpsMode = mode;
            BluetoothController.getInstance();
        }
    }

    /**
     * Takes the data store's target point and dispatches on tpsMode; a point with non-finite
     * coordinates is ignored. Only ordinal 13 uses the coordinates directly, receiving yCoord,
     * xCoord and zCoord in that order.
     */
    public void updateTeltanexPoint(ScreenProjection projection, DataStore data) {
        final Point3D staPt = data.getTarget(null);
        if (!staPt.isFiniteCoords()) return;

        final double x = staPt.yCoord;
        final double y = staPt.xCoord;
        final double z = staPt.zCoord;

        // cases are WorkMode ordinals
        switch (tpsMode.ordinal()) {
            case 3:
                TeltanexManager.getInstance().computeStakeResult(data);
                break;

            case 4:
                LineTeltanex.getInstance().computeStake(projection, data);
                break;

            case 10:
                LineTeltanexMaker.getInstance().computeStakeResult(data);
                break;

            case 11:
                TeltanexSession.getInstance3().computeStakeResult(data);
                break;

            case 13:
                StakeSlopeStaker.getInstance().stake(x, y, z);
                break;
        }
    }

    public WorkMode getGpsMode() {
        return gpsMode;
    }

    public WorkMode getTpsMode() {
        return tpsMode;
    }

    /**
     * In peg-point mode, switches to the mode stored in the session, resets the session and
     * returns true; if that stored mode is WORK_MODE_NULL, nothing changes and false is returned.
     * In any other mode, the active side is cleared to WORK_MODE_NULL and false is returned.
     */
    public boolean skipPegPoint() {
        boolean res=false;

        if (getActiveMode() == WorkMode.WORK_MODE_TELTANEX_PEG_POINT)
        {
            WorkMode wm = TeltanexSession.getInstance3().getWorkMode();
            if (wm!=WorkMode.WORK_MODE_NULL) {
                setWorkMode(wm);
                TeltanexSession.getInstance3().reset2();
                res = true;
            }
        }
        else
        {
            setWorkMode(WorkMode.WORK_MODE_NULL);
        }

        return res;
    }

    /**
     * The mode is stored before any device check, so it changes even when no receiver is connected
     * or the model is not an RTK receiver. The GGA command is sent only when both conditions hold.
     */
    public void setGpsMode(WorkMode mode){
        if (mode == null) mode = WorkMode.WORK_MODE_NULL;
        gpsMode = mode;

        DeviceManager manager = DeviceManager.getInstance();
        // Holding the manager's lock means no other block synchronized on it can run between the
        // connection check and the send.
        synchronized (manager){
            if (!manager.isConnected()) return;
            if (!GpsConfig.getInstance().getDeviceModel().isRtkReceiver()) return;

            boolean isStkMode = mode.isTeltanex();
            String str_gga_frq;
            // With an expired license the configured NMEA GGA rate is used; otherwise teltanex
            // gets 5 Hz and other modes 1 Hz.
            if (License.isExpired()){
                NmeaConfig nmeaConfig = NmeaConfig.getInstance();
                str_gga_frq = nmeaConfig.getRateText("frq_gga");
            }
            else{
                final int HZ = isStkMode ? 5 : 1;
                str_gga_frq = StringFormat.formatWithLocale(Locale.ENGLISH, "%dHZ", HZ);
            }
            // English locale keeps the digits ASCII, e.g. a teltanex mode sends
            // "LOG,GGA,ONTIME,5HZ" followed by CR LF.
            String str = StringFormat.formatWithLocale(Locale.ENGLISH, "LOG,GGA,ONTIME,%s\r\n", str_gga_frq);

            DeviceManager.getInstance().send(str);
        }
    }

    /**
     * Passes the locked fix to the active GPS teltanex. Only the slope mode takes plain east,
     * north and height values.
     */
    private void calculateStake(ScreenProjection projection, GpsPosData position) {
        // Dispatch follows gpsMode. Ordinals without a case ignore the fix, and only ordinal 13
        // uses the east, north and height values read here.
        CoordHolder coord = position.getPosition();
        final double e = coord.getX();
        final double n = coord.getY();
        final double h = coord.getH();

        // cases are WorkMode ordinals
        switch (gpsMode.ordinal()){
            case 3:
                TeltanexManager.getInstance().setReferenceRecord(position);
                break;

            case 4:
                LineTeltanex.getInstance().attachRecord(projection, position);
                break;

            case 10:
                LineTeltanexMaker.getInstance().setReferenceRecord(position);
                break;

            case 11:
                TeltanexSession.getInstance3().setReferenceRecord(position);
                break;

            case 13:
                StakeSlopeStaker.getInstance().stake(e, n, h);
                break;

            case 15:
                StakeCalculator2.getInstance().calculate(position);
                break;
        }
    }
}
