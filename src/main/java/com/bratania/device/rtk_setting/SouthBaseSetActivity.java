/*
 * Sets up the receiver as a base station: correction format, base ID, PDOP limit, a count stored
 * in config.time.retries, solution mode with base coordinates, and the data link. onCreate loads
 * the Settings2 from GpsConfigManager, gives it a new Config2 built from the receiver's current
 * one, and fills the widgets from it. The radio group, the data link spinner and the coordinate
 * screen's result write into config as the user works. OK validates the PDOP and base ID, writes
 * the remaining fields, builds the receiver command list from config's parts, stores config, gives
 * the receiver a copy and opens the command sending screen. btn_set opens the radio or network
 * sub-screen for the chosen link.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.gnss2.Config2;
import app.gnss2.CorrectionProtocol2;
import app.gnss2.DataSourceType;
import app.gnss2.Settings2;
import app.activity.AppHelper;
import com.geo.coordconvert.BLHCoord;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;
import app.command.Command;

import java.util.ArrayList;

public class SouthBaseSetActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener
{
  private RadioButton modeTwoRadio, modeOneRadio;
  private RadioGroup modeRadioGroup;
  private Spinner diffPatternSpinner, dataLinkSpinner;

  /**
   * Settings being edited, taken from GpsConfigManager in onCreate; the mode, radio and link
   * handlers change it before OK is pressed.
   */
  Settings2 config = null;

  /**
   * Base coordinates as the user sees them, with an altitude that leaves out the measured antenna
   * height: onCreate subtracts that height and OK adds it back. Example: a stored altitude of
   * 105.0 with a height of 1.8 shows 103.2 and saves 105.0 again.
   */
  BLHCoord basePosition = new BLHCoord();

  /**
   * Modal prompt that Back or an outside tap cannot close; only its OK button dismisses it.
   */
  private void showErrorDialog(String message)
  {
    new AlertDialog.Builder(this)
        .setCancelable(false)
        .setIcon(R.drawable.menu_icon_3_pressed)
        .setTitle(R.string.dialog_prompt)
        .setMessage(message)
        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton)
          {
            dialog.dismiss();
          }
        }).show();
  }

  /**
   * Maps a format name to a CorrectionProtocol2, ignoring case and accepting aliases such as
   * "RTCM30" for RTCM3, "DGPS" for RTCM_RTD or "CMR+" for CMRPlus; text matching no case gives
   * NONE. It reads both the spinner's chosen label and the receiver's own format names.
   */
  private CorrectionProtocol2 parseCorrectionFormat(String text)
  {
    CorrectionProtocol2 rv = CorrectionProtocol2.NONE;

    if ((text.equalsIgnoreCase("RTCM30")) || (text.equalsIgnoreCase("RTCM3")))
    {
      rv = CorrectionProtocol2.RTCM3;
    }
    else if (text.equalsIgnoreCase("CMR"))
    {
      rv = CorrectionProtocol2.CMR;
    }
    else if (text.equalsIgnoreCase("RTCA"))
    {
      rv = CorrectionProtocol2.RTCA;
    }
    else if ((text.equalsIgnoreCase("RTCM(RTK)")) || (text.equalsIgnoreCase("RTCM2")))
    {
      rv = CorrectionProtocol2.RTCM_RTK;
    }
    else if ((text.equalsIgnoreCase("RTCM(RTD)")) || (text.equalsIgnoreCase("DGPS")))
    {
      rv = CorrectionProtocol2.RTCM_RTD;
    }
    else if (text.equalsIgnoreCase("NOVATELX"))
    {
      rv = CorrectionProtocol2.NOVATELX;
    }
    else if (text.equalsIgnoreCase("RTCM32"))
    {
      rv = CorrectionProtocol2.RTCM32;
    }
    else if (text.equalsIgnoreCase("sCMRx"))
    {
      rv = CorrectionProtocol2.sCMRx;
    }
    else if (text.equalsIgnoreCase("ROX"))
    {
      rv = CorrectionProtocol2.ROX;
    }
    else if ((text.equalsIgnoreCase("CMRPLUS")) || (text.equalsIgnoreCase("CMR+")))
    {
      rv = CorrectionProtocol2.CMRPlus;
    }
    return rv;
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // When the coordinate screen returns no Intent, basePosition is left unchanged.
    if (data == null)
    {
      return;
    }
    // Request code 2 is the one used when button1 opens
    // BaseCoordinateSetActivity. A missing extra sets that coordinate to 0.0.
    if ((resultCode == RESULT_OK) && (requestCode == 2))
    {
      basePosition.setDLatitude(data.getDoubleExtra("dbl_point_lat", 0.0D));
      basePosition.setDLongitude(data.getDoubleExtra("dbl_point_lon", 0.0D));
      basePosition.setDAltitude(data.getDoubleExtra("dbl_point_hell", 0.0D));
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * This writes the solution mode into this.config, not into the receiver's own config.
   * The radio buttons' tags must be "tag1" or "tag2"; any other tag changes nothing.
   */
  public void onCheckedChanged(RadioGroup group, int checkedId)
  {
    RadioButton r = (RadioButton) findViewById(group.getCheckedRadioButtonId());
    String obj = (String) r.getTag();
    // Mode 1 greys out and disables the coordinate and antenna buttons, since only mode 2 writes
    // basePosition into config on OK.
    if (obj.equals("tag1"))
    {
      config.obs.solution = 1;
      setButtonClickable(R.id.button1, false);
      setButtonClickable(R.id.button2, false);
      setButtonTextColor(R.id.button1, Color.GRAY);
      setButtonTextColor(R.id.button2, Color.GRAY);
    }
    else if (obj.equals("tag2"))
    {
      config.obs.solution = 2;
      setButtonClickable(R.id.button1, true);
      setButtonClickable(R.id.button2, true);
      setButtonTextColor(R.id.button1, Color.BLACK);
      setButtonTextColor(R.id.button2, Color.BLACK);
    }
  }

  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.button_ok:
        boolean run = true;
        // The accepted PDOP range is 0 to 99.9 inclusive; for example, 100 shows the limit prompt
        // and nothing is saved.
        double nPDOP = UnitUtils.parseDouble(readText(R.id.edittext2));
        if (nPDOP > 99.9 || nPDOP < 0)
        {
          showErrorDialog(getString(R.string.prompt_pdop_limit));
          run = false;
        }
        else
        {
          String text = readText(R.id.edittext1);
          // The base ID text is stored as entered in config.obs.code and is parsed only for the
          // range check.
          int mIDRTCM23 = UnitUtils.parseInt(text);
          CorrectionProtocol2 diffPattern = parseCorrectionFormat(diffPatternSpinner.getSelectedItem().toString());
          // && binds tighter than ||, so each clause holds when the chosen format is not the one
          // it names or the ID is inside that format's range. Example: CMR with ID 40 fails
          // (0-31), RTCM3 with 40 passes (0-4095), and formats not named here, such as ROX, accept
          // any ID.
          if  (((diffPattern != CorrectionProtocol2.CMR) || (mIDRTCM23 >= 0) && (mIDRTCM23 <= 31)) &&
              ((diffPattern != CorrectionProtocol2.RTCM_RTK) || (mIDRTCM23 >= 0) && (mIDRTCM23 <= 1023)) &&
              ((diffPattern != CorrectionProtocol2.RTCM_RTD) || (mIDRTCM23 >= 0) && (mIDRTCM23 <= 1023)) &&
              ((diffPattern != CorrectionProtocol2.RTCM3) || (mIDRTCM23 >= 0) && (mIDRTCM23 <= 4095)) &&
              ((diffPattern != CorrectionProtocol2.RTCM32) || (mIDRTCM23 >= 0) && (mIDRTCM23 <= 4095)))
          {
            config.time.protocol = diffPattern;

            config.time.retries = UnitUtils.parseInt(readText(R.id.edittext4));

            config.obs.code = text;
            config.obs.threshold = nPDOP;

            // Only mode 2 copies basePosition into config.obs.settings, and it adds the antenna's
            // measured height back to the altitude.
            if (modeOneRadio.isChecked())
            {
              config.obs.solution = 1;
            }
            else if (modeTwoRadio.isChecked())
            {
              config.obs.solution = 2;
              config.obs.settings.setLongitude(basePosition.getDLongitude());
              config.obs.settings.setLatitude(basePosition.getDLatitude());
              config.obs.settings.setAltitude(basePosition.getDAltitude() + GpsConfigManager.getInstance().getAntennaBase().getMeasuredHeight());
            }
            // Uses the same position-to-mode mapping as onItemSelected; any other position,
            // including -1 when nothing is selected, gives UHF radio.
            switch (dataLinkSpinner.getSelectedItemPosition())
            {
              case 0:
                config.config.setMode(DataSourceType.DeviceInternalNetwork_1);
                break;
              case 1:
                config.config.setMode(DataSourceType.UHFRadio_2);
                break;
              case 2:
                config.config.setMode(DataSourceType.ExternalSerialPort_3);
                break;
              default:
                config.config.setMode(DataSourceType.UHFRadio_2);
                break;
            }
          }
          else
          {
            // Shown when the ID is out of range for the chosen format; the message lists each
            // format's allowed range.
            showErrorDialog(AppHelper.getString(R.string.string_base_id_over_limit) + "\r\n\r\n" + AppHelper.getString(R.string.string_base_id_range) + "\r\n    RTCM23: 0-1023\r\n    RTCM3: 0-4095\r\n    RTCM3.2: 0-4095\r\n    CMR:0-31\r\n");
            run = false;
          }
        }
        if (run)
        {
          // The command list is built from config's five parts; a null result queues nothing, but
          // config is still stored and the command screen still opens.
          GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
          ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();

          ArrayList<Command> commands = DeviceHandler.getInstance().buildFullConfig(deviceType,
                  connectionType,
                  config.obs,
                  config.time,
                  config.ephemeris,
                  config.config,
                  config.algorithm);

          if (commands != null)
          {
            CommandSendManager.getInstance().setCommandList(commands);
          }

          GpsConfigManager.getInstance().setConfig(config);
          GpsConfigManager.getInstance().loadGpsConfig();
          // The receiver gets a separate Settings2 filled from config by copyFrom, not config
          // itself.
          ReceiverBase rb = ReceiverBase.ensureInstance();
          Settings2 s = config;
          Settings2 receiverCopy = new Settings2();
          receiverCopy.copyFrom(s);
          rb.config = receiverCopy;
          SolutionManager.getInstance().resetLocked();
          GPSCommandSendActivity.launchAfterGeoidWait(SouthBaseSetActivity.this);
          finish();
        }
        break;
      case R.id.btn_set:
        // Only UHF radio and internal network have a settings screen; in serial port mode nothing
        // opens, and onItemSelected also makes btn_set unclickable for that mode.
        switch (config.config.getMode())
        {
          case UHFRadio_2:
            Intent intent = new Intent();
            intent.setClass(this, SouthRadioSetActivity.class);
            startActivity(intent);
            break;
          case DeviceInternalNetwork_1:
            Intent network = new Intent();
            network.setClass(this, SouthBaseNetworkSetActivity.class);
            startActivity(network);
            break;
        }

        break;
      case R.id.button1:

        Intent coordIntent = new Intent();
        coordIntent.setClass(this, BaseCoordinateSetActivity.class);
        coordIntent.putExtra("dbl_point_lat", basePosition.getDLatitude());
        coordIntent.putExtra("dbl_point_lon", basePosition.getDLongitude());
        coordIntent.putExtra("dbl_point_hell", basePosition.getDAltitude());

        // Request code 2 is the one onActivityResult checks before it reads the returned
        // coordinates.
        startActivityForResult(coordIntent, 2);
        break;
      case R.id.button2:

        Intent antennaIntent = new Intent();
        antennaIntent.setClass(this, SetBaseAntennaActivity.class);
        startActivity(antennaIntent);
        break;
      case R.id.button_Cannel:
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.south_base_set);

    config = GpsConfigManager.getInstance().getConfig();
    // The version is set to 2 on every open, and the link mode starts from the receiver's current
    // Config2 instead of the stored one.
    config.version = 2;
    config.config = new Config2(ReceiverBase.ensureInstance().config.config);

    Button btn_ok = (Button) findViewById(R.id.button_ok);
    if (btn_ok != null)
      btn_ok.setOnClickListener(this);

    Button btn_cannel = (Button) findViewById(R.id.button_Cannel);
    if (btn_cannel != null)
      btn_cannel.setOnClickListener(this);

    Button btn1_cannel = (Button) findViewById(R.id.button1);
    if (btn1_cannel != null)
      btn1_cannel.setOnClickListener(this);

    Button btn2_cannel = (Button) findViewById(R.id.button2);
    if (btn2_cannel != null)
      btn2_cannel.setOnClickListener(this);

    Button btn_net_cannel = (Button) findViewById(R.id.btn_set);
    if (btn_net_cannel != null)
      btn_net_cannel.setOnClickListener(this);

    modeRadioGroup = (RadioGroup) findViewById(R.id.radiogroup1);
    if (modeRadioGroup != null)
      modeRadioGroup.setOnCheckedChangeListener(this);

    modeOneRadio = (RadioButton) findViewById(R.id.radioButton1);
    modeTwoRadio = (RadioButton) findViewById(R.id.radioButton2);

    diffPatternSpinner = (Spinner) findViewById(R.id.spinner2);
    dataLinkSpinner = (Spinner) findViewById(R.id.spinner1);
    if (dataLinkSpinner != null)
    {
      dataLinkSpinner.setOnItemSelectedListener(this);
    }

    ArrayAdapter<CharSequence> diffPatternSpinnerAdapter;
    // When the receiver reports its own format names, the spinner lists those; otherwise it uses
    // R.array.diff_pattern. The selection code below depends on which of the two lists was used.
    if (ReceiverBase.ensureInstance().config.obs.names == null)
    {
      diffPatternSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.diff_pattern, android.R.layout.simple_spinner_item);
    }
    else
    {
      diffPatternSpinnerAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, ReceiverBase.ensureInstance().config.obs.names);
    }

    ArrayAdapter<CharSequence> dataLinkSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.data_link_south_base, android.R.layout.simple_spinner_item);
    diffPatternSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    diffPatternSpinner.setAdapter(diffPatternSpinnerAdapter);
    dataLinkSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    dataLinkSpinner.setAdapter(dataLinkSpinnerAdapter);

    basePosition.setDLatitude(config.obs.settings.getLatitude());
    basePosition.setDLongitude(config.obs.settings.getLongitude());
    basePosition.setDAltitude(config.obs.settings.getAltitude() - GpsConfigManager.getInstance().getAntennaBase().getMeasuredHeight());

    // A mode other than these three selects UHF radio. Setting the selection also leads to
    // onItemSelected, which sets btn_set's label and clickability and writes the mode back into
    // config.
    if (config.config.getMode() == DataSourceType.DeviceInternalNetwork_1)
    {
      dataLinkSpinner.setSelection(0);
    }
    else if (config.config.getMode() == DataSourceType.UHFRadio_2)
    {
      dataLinkSpinner.setSelection(1);
    }
    else if (config.config.getMode() == DataSourceType.ExternalSerialPort_3)
    {
      dataLinkSpinner.setSelection(2);
    }
    else
    {
      dataLinkSpinner.setSelection(1);
    }

    setTextOrButtonText(R.id.edittext4, String.valueOf(config.time.retries));

    if (ReceiverBase.ensureInstance().config.obs.names == null)
    {
      // These positions assume R.array.diff_pattern's order; a protocol with no case here, such as
      // RTCA, leaves the spinner on its first entry.
      switch (config.time.protocol)
      {
        case RTCM_RTK:
          diffPatternSpinner.setSelection(0);
          break;
        case RTCM_RTD:
          diffPatternSpinner.setSelection(1);
          break;
        case NOVATELX:
          diffPatternSpinner.setSelection(2);
          break;
        case RTCM3:
          diffPatternSpinner.setSelection(3);
          break;
        case RTCM32:
          diffPatternSpinner.setSelection(4);
          break;
        case sCMRx:
          diffPatternSpinner.setSelection(5);
          break;
        case CMRPlus:
          diffPatternSpinner.setSelection(6);
          break;
        default:
          break;
      }

      // CMR is matched in this second switch and selects position 7.
      switch (config.time.protocol)
      {
        case CMR:
          diffPatternSpinner.setSelection(7);
          break;
      }
    }
    else
    {
      // Finds the first receiver name that parses to the stored protocol. With no match, index
      // ends at the array length and is reset to 0 below. Example: names {"RTCM30","CMR"} with
      // protocol CMR select position 1.
      int index = 0;
      for (index = 0; index < ReceiverBase.ensureInstance().config.obs.names.length; index++)
      {
        CorrectionProtocol2 e = parseCorrectionFormat(ReceiverBase.ensureInstance().config.obs.names[index]);
        if (e == config.time.protocol)
        {
          break;
        }
      }
      if (index >= ReceiverBase.ensureInstance().config.obs.names.length)
      {
        index = 0;
      }
      diffPatternSpinner.setSelection(index);
    }

    setTextOrButtonText(R.id.edittext1, config.obs.code);
    setTextOrButtonText(R.id.edittext2, String.valueOf(config.obs.threshold));

    // RadioGroup.check can also call onCheckedChanged when the checked button changes, which sets
    // config.obs.solution and the button colours. Mode 1 zeroes basePosition, so switching to mode
    // 2 starts from 0, 0, 0.
    if (config.obs.solution == 1)
    {
      modeRadioGroup.check(modeOneRadio.getId());
      modeOneRadio.setChecked(true);
      setButtonClickable(R.id.button1, false);
      setButtonClickable(R.id.button2, false);
      basePosition.setDLatitude(0);
      basePosition.setDLongitude(0);
      basePosition.setDAltitude(0);
    }
    else
    {
      modeRadioGroup.check(modeTwoRadio.getId());
      modeTwoRadio.setChecked(true);
      setButtonClickable(R.id.button1, true);
      setButtonClickable(R.id.button2, true);
    }
  }

  /**
   * position indexes R.array.data_link_south_base, so this array and the data link adapter must have
   * the same entries in the same order.
   */
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    String[] str = getResources().getStringArray(R.array.data_link_south_base);

    // The chosen link's name becomes the label of the settings button.
    setTextOrButtonText(R.id.btn_set, str[position]);
    switch (position)
    {
      case 0:
        config.config.setMode(DataSourceType.DeviceInternalNetwork_1);
        setButtonClickable(R.id.btn_set, true);
        break;
      case 1:
        config.config.setMode(DataSourceType.UHFRadio_2);
        setButtonClickable(R.id.btn_set, true);
        break;
      // The external serial port has no settings screen, so btn_set is made unclickable.
      case 2:
        config.config.setMode(DataSourceType.ExternalSerialPort_3);
        setButtonClickable(R.id.btn_set, false);
        break;
    }
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
