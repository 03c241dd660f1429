/*
 * Edits the base's network correction settings: the NTRIP server address and port, the APN name,
 * user and password, the mount point, the password and the protocol type. onCreate copies the
 * stored ConnectionSettings into a working copy, fills two drop-down lists from CorsStore and
 * OperatorStore, and shows the copy's values. Picking a stored list entry fills the matching
 * fields and locks them, while the "custom" entry unlocks them. Only the OK button writes the
 * fields back into the copy and stores it in the GPS config, so Cancel or Back discards every
 * edit. onRestart rebuilds both lists so that entries added in the manage screens appear.
 */
package com.bratania.device.rtk_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.gnss2.CentroidAccumulator;
import app.gnss2.ConnectionSettings;
import app.gnss2.CorrectionProtocol;
import app.gnss2.DualSlot;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import network.ApnInfo;
import text.StringFormat;

import java.util.ArrayList;

public class SouthBaseNetworkSetActivity extends GeoBaseActivity implements GeoDropDownSpinner.SimpleSelectionListener
{
  private GeoDropDownSpinner ntripSpinner, operatorSpinner;
  /**
   * Working copy of the stored NTRIP settings, made in onCreate; it must be assigned before
   * setupOperatorSpinner runs, because that method reads its userInfo.
   */
  private ConnectionSettings settings = null;
  private EditText_new apnNameField;
  private EditText_new apnUserField;
  private EditText_new apnPasswordField;
  private EditText ipField;
  private EditText portField;

  /**
   * Rebuilds the server list from CorsStore's NTRIP entries and appends a "custom" entry. Other
   * code selects entries by String.valueOf(list index) as their code, and onItemSelected2 parses
   * the code back to a store index, so list position and code must agree.
   */
  private void setupNtripSpinner()
  {
    ntripSpinner = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_name);

    if (ntripSpinner != null)
    {
      ntripSpinner.clearItems();

      ArrayList<CorsStore.CorsNode> servers = CorsStore.getInstance().getServers("NTRIP");

      // The loop advances only by the index that addSpinnerEntry returns, so the counter is not
      // incremented in the for header.
      for (int i = 0; i < servers.size(); )
      {
        CorsStore.CorsNode server = servers.get(i);
        String name = StringFormat.format("%s: %s", server.countryCode, server.name);

        i = SpinnerItemHelper.addSpinnerEntry(i, ntripSpinner, name, i, 1);
      }

      // Added last, with the code "custom", which both selection paths test before parsing a code
      // as an integer.
      ntripSpinner.addItemWithCode(getString(R.string.activity_rover_network_set_cors_custom), "custom");
      ntripSpinner.setListener(this);
    }
  }

  /**
   * Rebuilds the operator list the same way, then shows the working copy's APN values and selects
   * the stored entry whose three values match them. With no match it selects "custom" and leaves
   * the fields editable. It needs settings and the three APN fields assigned first.
   */
  private void setupOperatorSpinner()
  {
    operatorSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_south_base_network_set_geo_spinner_operator);

    if (operatorSpinner != null)
    {
      operatorSpinner.clearItems();

      ArrayList<OperatorStore.ApnEntry> entries = OperatorStore.getInstance().getEntries();

      for (int i = 0; i < entries.size(); )
      {
        OperatorStore.ApnEntry entry = entries.get(i);
        String name = StringFormat.format("%s: %s", entry.region, entry.operatorName);

        i = SpinnerItemHelper.addSpinnerEntry(i, operatorSpinner, name, i, 1);
      }

      operatorSpinner.addItemWithCode(getString(R.string.activity_rover_network_set_cors_custom), "custom");
      operatorSpinner.setListener(this);
    }

    ApnInfo info = settings.userInfo;
    String apn = (String) info.first;
    String username = (String) info.second;
    String password = (String) info.third;

    apnNameField.setText(apn);
    apnUserField.setText(username);
    apnPasswordField.setText(password);

    // -1 means no stored entry has this exact name, user and password; for example, one changed
    // character in the password falls through to "custom".
    int entryIndex = OperatorStore.getInstance().indexOfEntry(apn, username, password);

    if (entryIndex != -1)
    {
      operatorSpinner.selectByCode(String.valueOf(entryIndex));
      setApnFieldsEditable(false);
    }
    else
    {
      operatorSpinner.selectByCode("custom");
      setApnFieldsEditable(true);
    }
  }

  /**
   * Locks or unlocks the fields by removing their ability to take focus rather than disabling
   * them, so the values stay visible and are still read back on OK.
   */
  private void setApnFieldsEditable(boolean editable)
  {
    apnUserField.setFocusable(editable);
    apnUserField.setFocusableInTouchMode(editable);
    apnNameField.setFocusable(editable);
    apnNameField.setFocusableInTouchMode(editable);
    apnPasswordField.setFocusable(editable);
    apnPasswordField.setFocusableInTouchMode(editable);
  }

  private void setIpPortEditable(boolean editable)
  {
    ipField.setFocusable(editable);
    ipField.setFocusableInTouchMode(editable);
    portField.setFocusable(editable);
    portField.setFocusableInTouchMode(editable);
  }

  /**
   * Shows the given address and selects the stored NTRIP server with that exact ip and port,
   * locking both fields; otherwise it selects "custom" and unlocks them. Example: a stored server
   * on port 2101 with a saved port of 2102 gives "custom".
   */
  private void setNtripServer(String ip, int port)
  {
    ipField.setText(ip);
    portField.setText("" + port);
    int serverIndex = CorsStore.getInstance().findServerIndex("NTRIP", ip, port);
    if (serverIndex != -1)
    {
      if (ntripSpinner != null)
      {
        ntripSpinner.selectByCode(String.valueOf(serverIndex));
      }
      setIpPortEditable(false);
    }
    else
    {
      if (ntripSpinner != null)
      {
        ntripSpinner.selectByCode("custom");
      }
      setIpPortEditable(true);
    }
  }

  /**
   * One handler serves both lists, and the view id tells them apart; the code of a stored entry is
   * its index into the matching store.
   */
  @Override
  public void onItemSelected2(View parent, String name, String code)
  {
    if (parent.getId() == R.id.activity_south_base_network_set_geo_spinner_operator)
    {
      if (!code.equals("custom"))
      {
        OperatorStore.ApnEntry entry = OperatorStore.getInstance().getEntry(Integer.parseInt(code));
        apnNameField.setText(entry.server);
        apnUserField.setText(entry.user);
        apnPasswordField.setText(entry.password);
        setApnFieldsEditable(false);
      }
      else
      {
        setApnFieldsEditable(true);
      }
    }
    if (parent.getId() == R.id.geo_spinner_name)
    {
      if (code.equals("custom"))
      {
        setIpPortEditable(true);
      }
      else
      {
        CorsStore.CorsNode server = CorsStore.getInstance().getServer(Integer.parseInt(code));
        ipField.setText(server.ip);
        portField.setText(String.valueOf(server.port));
        setIpPortEditable(false);
      }
    }
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.image_button_operator_manage:
        Intent intent = new Intent(this, OperatorManageActivity.class);
        startActivity(intent);
        break;

      case R.id.image_button_ip_manage:
        Intent intent2 = new Intent(this, ServerIPManageActivity.class);
        intent2.putExtra("ELEMENTTYPE", "NTRIP");
        startActivity(intent2);
        break;

      case R.id.button_Cannel:
        finish();
        break;

      case R.id.button_ok:
        // The checked radio button picks the type: Tcp maps to PPP_2, and with no button checked
        // the type falls back to NTRIP_3.
        if (isRadioButtonChecked(R.id.radioButton_Ntrip))
        {
          settings.type = CorrectionProtocol.NTRIP_3;
        }
        else if (isRadioButtonChecked(R.id.radioButton_Custom))
        {
          settings.type = CorrectionProtocol.Custom_4;
        }
        else if (isRadioButtonChecked(R.id.radioButton_Tcp))
        {
          settings.type = CorrectionProtocol.PPP_2;
        }
        else
        {
          settings.type = CorrectionProtocol.NTRIP_3;
        }
        ((CentroidAccumulator) settings.clientInfo.second).sum = readText(R.id.edittext_IP);
        ((CentroidAccumulator) settings.clientInfo.second).count = UnitUtils.parseInt(readText(R.id.edittext_Port));
        settings.userInfo.first = readText(R.id.edittext_APN_Name);
        settings.userInfo.second = readText(R.id.edittext_APN_User);
        settings.userInfo.third = readText(R.id.edittext_APN_Password);
        // The address is kept in clientInfo.second, with the ip text in sum and the port in count.
        settings.clientInfo.first = readText(R.id.edittext_BaseMountPoint);
        ((DualSlot) settings.clientInfo.third).second = readText(R.id.edittext_BasePassword);
        // The working copy replaces the config's NTRIP settings object; nothing in the config
        // changes before this line.
        GpsConfigManager.getInstance().getConfig().config.ntrip = settings;
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.south_base_network_set);

    final Button btnOk = (Button) findViewById(R.id.button_ok);
    if (btnOk != null)
    {
      btnOk.setOnClickListener(this);
    }
    final Button btnCannel = (Button) findViewById(R.id.button_Cannel);
    if (btnCannel != null)
    {
      btnCannel.setOnClickListener(this);
    }
    final Button btnImport = (Button) findViewById(R.id.button_import);
    if (btnImport != null)
    {
      btnImport.setOnClickListener(this);
    }
    final Button btnExport = (Button) findViewById(R.id.button_export);
    if (btnExport != null)
    {
      btnExport.setOnClickListener(this);
    }
    findViewById(R.id.image_button_operator_manage).setOnClickListener(this);
    findViewById(R.id.image_button_ip_manage).setOnClickListener(this);

    setupNtripSpinner();

    apnNameField = findViewById(R.id.edittext_APN_Name);
    apnUserField = findViewById(R.id.edittext_APN_User);
    apnPasswordField = findViewById(R.id.edittext_APN_Password);
    ipField = findViewById(R.id.edittext_IP);
    portField = findViewById(R.id.edittext_Port);
    // The stored settings are copied and only the copy is edited, so Cancel leaves the stored ones
    // untouched.
    ConnectionSettings ntrip = GpsConfigManager.getInstance().getConfig().config.ntrip;
    ConnectionSettings settings = new ConnectionSettings();
    settings.copyFrom(ntrip);
    this.settings = settings;
    // Device models can override the saved type: forcesNtrip sets NTRIP, while usesCustomNetwork
    // hides LinearLayout3, leaves only the custom radio button enabled and relabels it.
    if (GpsConfig.getInstance().getDeviceModel().forcesNtrip())
    {
      settings.type = CorrectionProtocol.NTRIP_3;
    }
    else if (GpsConfig.getInstance().getDeviceModel().usesCustomNetwork())
    {
      setViewVisibility(R.id.LinearLayout3, View.GONE);
      setViewEnabledIfFound(R.id.radioButton_Custom, true);

      setViewEnabledIfFound(R.id.radioButton_Ntrip, false);
      setViewEnabledIfFound(R.id.radioButton_Tcp, false);
      settings.type = CorrectionProtocol.Custom_4;
      setTextOrButtonText(R.id.radioButton_Custom, "FOIFNet");
    }
    if (settings.type == CorrectionProtocol.Custom_4)
    {
      setRadioButtonChecked(R.id.radioButton_Custom, true);
    }
    else if (settings.type == CorrectionProtocol.PPP_2)
    {
      setRadioButtonChecked(R.id.radioButton_Tcp, true);
    }
    else
    {
      setRadioButtonChecked(R.id.radioButton_Ntrip, true);
    }

    // The order matters here: setupOperatorSpinner and setNtripServer both need the fields and the
    // working copy assigned above.
    setupOperatorSpinner();
    setNtripServer((String) ((CentroidAccumulator) settings.clientInfo.second).sum, ((CentroidAccumulator) settings.clientInfo.second).count);
    setTextOrButtonText(R.id.edittext_BaseMountPoint, (String) settings.clientInfo.first);
    setTextOrButtonText(R.id.edittext_BasePassword, (String) ((DualSlot) settings.clientInfo.third).second);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();

    // 重新设置名称列表，便于选到新添加的
    setupNtripSpinner();
    // Re-selects the current address in the rebuilt list, so a server just added in the manage
    // screen with this ip and port gets picked and its fields are locked.
    setNtripServer(ipField.getText().toString(), EditTextParser.parseIntText(portField));
    setupOperatorSpinner();
  }
}
