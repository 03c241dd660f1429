/*
 * Test screen for the tilt sensor: on each CleanupStub event it reads the shared attitude state,
 * shades one label per quality-flag bit and shows attitude angles and two positions. StringPair
 * events carry a device reply and the command name it answers; the three calibration commands set
 * the start/stop button label and may show a toast. The start/stop button sends the
 * pole-calibration start or finish command based on its current label, so the label set by the
 * replies decides the next command sent.
 */
package com.bratania.calibration.imu;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import app.activity.License;
import app.state.StateHolder;
import app.text.NativeString;
import angle.AngleConverter;
import device.protocol2.DataListener;
import events.CleanupStub;
import events.StringPair;
import gnss.data.AttitudeData;
import gnss.receiver.DeviceManager;
import text.StringFormat;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.cube.v5.R;

import java.util.Locale;

public class TiltSurvey3TestActivity extends ActivityWithTopDeviceBar
{
    @BindView(R.id.imu_flg_finit)
    TextView mIMUFlgFInit;
    @BindView(R.id.imu_flg_ready)
    TextView mIMUFlgReady;
    @BindView(R.id.imu_flg_inaccurate)
    TextView mIMUFlgInaccurate;
    @BindView(R.id.imu_flg_tiltreject)
    TextView mIMUFlgTiltReject;
    @BindView(R.id.imu_flg_gnssreject)
    TextView mIMUFlgGNSSReject;
    @BindView(R.id.imu_flg_gyroverrange)
    TextView mIMUFlgGyrOverRange;
    @BindView(R.id.imu_flg_needmoving)
    TextView mIMUFlgNeedMoving;
    @BindView(R.id.imu_flg_gnsslost)
    TextView mIMUFlgGNSSLost;
    @BindView(R.id.imu_flg_accoverrange)
    TextView mIMUFlgAccOverRange;
    @BindView(R.id.imu_flg_memsonly)
    TextView mIMUFlgMemsOnly;
    @BindView(R.id.imu_flg_magenvchange)
    TextView mIMUFlgMagEnvChange;
    @BindView(R.id.imu_flg_reserved1)
    TextView mIMUFlgReserved1;
    @BindView(R.id.imu_flg_reserved2)
    TextView mIMUFlgReserved2;
    @BindView(R.id.imu_flg_reserved3)
    TextView mIMUFlgReserved3;
    @BindView(R.id.imu_flg_reserved4)
    TextView mIMUFlgReserved4;
    @BindView(R.id.imu_flg_reserved5)
    TextView mIMUFlgReserved5;
    @BindView(R.id.newtilt_imu_pitch)
    TextView mIMUPitch;
    @BindView(R.id.newtilt_imu_roll)
    TextView mIMURoll;
    @BindView(R.id.newtilt_imu_yaw)
    TextView mIMUYaw;
    @BindView(R.id.newtilt_apc_lat)
    TextView mIMUAPCLat;
    @BindView(R.id.newtilt_apc_lon)
    TextView mIMUAPCLon;
    @BindView(R.id.newtilt_apc_hgt)
    TextView mIMUAPCHgt;
    @BindView(R.id.newtilt_gnd_lat)
    TextView mIMUGNDLat;
    @BindView(R.id.newtilt_gnd_lon)
    TextView mIMUGNDLon;
    @BindView(R.id.newtilt_gnd_hgt)
    TextView mIMUGNDHgt;

    /**
     * A label turns black when every bit of mask is set in flags, and light grey otherwise; with
     * the single-bit masks used here, flags 0x5 turns the labels for masks 1 and 4 black.
     */
    private static void setFlagColor(int flags, int mask, TextView view)
    {
        boolean enabled = (flags & mask) == mask;
        int color = enabled ? 0xFF000000 : 0xFFCCCCCC;
        view.setBackgroundColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        layoutResId = R.layout.activity_tilt_survey3_test;
        readOnly = false;
        showPopup = true;
        super.onCreate(savedInstanceState);
        // The registered listener's callbacks do nothing; onDestroy removes the device manager's
        // listeners.
        DeviceManager.getInstance().addDataListener(new DataListener()
        {
            @Override
            public void onBytes(int type, byte[] data)
            {

            }

            @Override
            public void onRecord(NativeString record)
            {
            }
        });
    }

    @Override
    public void onDestroy()
    {
        DeviceManager.getInstance().removeListeners();
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(CleanupStub e)
    {
        super.onEventMainThread(e);
        if (e == null)
            return;
        AttitudeData attitude = StateHolder.copyOfShared();
        final int quals = attitude.qualityFlags;
        // Sixteen labels, one per bit from 1 to 32768, each shaded independently by setFlagColor.
        setFlagColor(quals, 1, mIMUFlgFInit);
        setFlagColor(quals, 2, mIMUFlgReady);
        setFlagColor(quals, 4, mIMUFlgInaccurate);
        setFlagColor(quals, 8, mIMUFlgTiltReject);
        setFlagColor(quals, 16, mIMUFlgGNSSReject);
        setFlagColor(quals, 32, mIMUFlgGyrOverRange);
        setFlagColor(quals, 64, mIMUFlgNeedMoving);
        setFlagColor(quals, 128, mIMUFlgGNSSLost);
        setFlagColor(quals, 256, mIMUFlgAccOverRange);
        setFlagColor(quals, 512, mIMUFlgMemsOnly);
        setFlagColor(quals, 1024, mIMUFlgMagEnvChange);
        setFlagColor(quals, 2048, mIMUFlgReserved1);
        setFlagColor(quals, 4096, mIMUFlgReserved2);
        setFlagColor(quals, 8192, mIMUFlgReserved3);
        setFlagColor(quals, 16384, mIMUFlgReserved4);
        setFlagColor(quals, 32768, mIMUFlgReserved5);

        // Locale.ENGLISH keeps a dot as the decimal separator on any device locale; the three
        // values come from northSpeed, eastSpeed and upSpeed.
        mIMUPitch.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "Pitch %.3f°", attitude.northSpeed));
        mIMURoll.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "Roll %.3f°", attitude.eastSpeed));
        mIMUYaw.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "Yaw %.3f°", attitude.upSpeed));

        // Latitude and longitude use AngleConverter's LATDMS and LONDMS formats, and height is
        // shown with three decimals and an m suffix.
        mIMUAPCLat.setText(AngleConverter.formatAngle(attitude.latitude, AngleConverter.AngleFormat.LATDMS, 5));
        mIMUAPCLon.setText(AngleConverter.formatAngle(attitude.longitude, AngleConverter.AngleFormat.LONDMS, 5));
        mIMUAPCHgt.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3fm", attitude.altitude));

        // The second position is built from the pitch, roll and yaw fields, in the same formats.
        mIMUGNDLat.setText(AngleConverter.formatAngle(attitude.pitch, AngleConverter.AngleFormat.LATDMS, 5));
        mIMUGNDLon.setText(AngleConverter.formatAngle(attitude.roll, AngleConverter.AngleFormat.LONDMS, 5));
        mIMUGNDHgt.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3fm", attitude.yaw));
    }

    @Override
    protected void initContent()
    {
        finish();
    }

    @Override
    public void onEventMainThread(StringPair str2)
    {
        super.onEventMainThread(str2);
        if (str2 == null)
            return;
        String msg;
        final String forecast = str2.getFirst();
        final String action = str2.getSecond();
        final String errorcode = ",ERROR,";
        final String calstatemsg = "SENSOR.CALIBRATE.CAL_STATE";
        final String calpolecmd = "SENSOR.CALIBRATE.POLE";
        final String calfinishcmd = "SENSOR.CALIBRATE.FINISH";
        final String starttext = "START TVP";
        final String stoptext = "STOP TVP";
        int errcode = 0;
        final int idx = forecast.indexOf(errorcode);
        final boolean showerror = idx > -1;
        if (showerror)
        {
            final String errcodestr = forecast.substring(idx + errorcode.length());
            errcode = Integer.valueOf(errcodestr);
        }
        msg = "";
        // A calibration-state reply produces a toast only on error.
        if (action.equals(calstatemsg))
        {
            if (showerror)
                msg = "MAGNETIC CALIBRATION ERROR: " + ImuCalibrationMessages.getErrorText(errcode);
        }
        else if (action.equals (calpolecmd))
        {
            // On success the button becomes STOP TVP, so the next press sends finish; on error it
            // goes back to START TVP.
            if (!showerror)
            {
                msg  = "CALIBRATION STARTED";
                // Below license version 6 the button is looked up in this layout; otherwise its
                // text is set through setPagesButtonTextString.
                if (License.isVersionBelow(6))
                {
                    Button btnSSTVP = (Button) findViewById(R.id.newtilt_btn_startstoptvp);
                    btnSSTVP.setText(stoptext);
                }
                else
                {
                    setPagesButtonTextString(R.id.newtilt_btn_startstoptvp, stoptext);
                }
            }
            else
            {
                msg = StringFormat.format("COULD NOT START CALIBRATION: ERROR %d", errcode);
                if (License.isVersionBelow(6))
                {
                    Button btnSSTVP = (Button) findViewById(R.id.newtilt_btn_startstoptvp);
                    btnSSTVP.setText(starttext);
                }
                else
                {
                    setPagesButtonTextString(R.id.newtilt_btn_startstoptvp, starttext);
                }
            }
        }
        else if (action.equals (calfinishcmd))
        {
            // A finish reply resets the label to START TVP whether or not it carries an error.
            if (License.isVersionBelow(6))
            {
                Button btnSSTVP = (Button) findViewById(R.id.newtilt_btn_startstoptvp);
                btnSSTVP.setText(starttext);
            }
            else
            {
                setPagesButtonTextString(R.id.newtilt_btn_startstoptvp, starttext);
            }
            if (!showerror)
                msg = "CALIBRATION TERMINATED SUCCESSFULLY";
            else
                msg = "CALIBRATION TERMINATED WITH ERROR: " + ImuCalibrationMessages.getErrorText(errcode);
        }
        if (!msg.isEmpty())
            showToastText(msg, false);
    }

    @OnClick(R.id.newtilt_btn_startstoptvp)
    @Optional
    void OnStartStopTVPBtnClick()
    {
        final String cmd_tvp_start = "SET,SENSOR.CALIBRATE.POLE\r\n";
        final String cmd_tvp_finish = "SET,SENSOR.CALIBRATE.FINISH\r\n";
        String btntxt = getPagesButtonText(R.id.newtilt_btn_startstoptvp);
        // A null label, or one containing "stop" in any letter case, sends finish; any other label
        // sends start. Both commands end in CR LF.
        boolean stop = btntxt == null || btntxt.toLowerCase().contains("stop");
        if (stop)
            DeviceManager.getInstance().send(cmd_tvp_finish);
        else
            DeviceManager.getInstance().send(cmd_tvp_start);
    }

    @OnClick(R.id.button_ok)
    @Optional
    void OnClickOK()
    {
        finish();
    }
}
