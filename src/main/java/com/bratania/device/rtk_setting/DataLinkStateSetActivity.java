/*
 * Shows the state of the receiver's correction data link and lets the user act on it. onCreate
 * reads the receiver configuration through ReceiverBase.ensureInstance(), fills infoItems with
 * title and content rows for the configured source mode, sends a status query, and binds both
 * lists. Buttons send text commands through DeviceManager. Replies come back as LabeledString
 * events on the main thread, where onEventMainThread matches each one against known markers and
 * appends a row to stateItems. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, and onItemSelected reads views that onClick stored while building the
 * channel-detection dialog.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.widget.ColorTextAdapter;
import com.bratania.cube.v5.R;

import app.activity.AppHelper;
import org.greenrobot.eventbus.EventBus;
import app.command.CommandRequest;
import events.LabeledString;
import app.gnss2.CentroidAccumulator;
import app.gnss2.DataSourceType;
import app.gnss2.DualSlot;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import text.StringFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for all six buttons and as the item-selected listener for the
 * channel-detection spinner, so each callback branches on view id or position.
 */
public class DataLinkStateSetActivity
  extends GeoBaseActivity
  implements AdapterView.OnItemSelectedListener
{
  /**
   * channelSpinner and channelView are assigned only when onClick builds the UHF channel-detection
   * dialog; onItemSelected reads channelView and so depends on that dialog having been built
   * first.
   */
  Spinner channelSpinner;
  View channelView;
  /**
   * Static configuration rows, each a map with "Title" and "Content", built once in onCreate and
   * bound to infoList through a SimpleAdapter.
   */
  private ArrayList<HashMap<String, String>> infoItems = new ArrayList<>();
  private ListView infoList;
  /**
   * Created in onCreate after the first status query, or built by onEventMainThread if a reply is
   * handled while this is still null.
   */
  ColorTextAdapter stateAdapter = null;
  private ListView stateList;
  /**
   * Reply rows for stateList. Within this class they are only ever appended, one per recognised
   * receiver message, and most carry a "color" key that is passed along with them to
   * ColorTextAdapter.
   */
  ArrayList<HashMap<String, String>> stateItems = new ArrayList<>();
  
  public static String splitPart(String source, int index, String separator)
  {
    String[] parts = source.trim().split(separator);
    if (parts.length > index) {
      return parts[index];
    }
    return null;
  }
  
  /**
   * Builds the custom link rows in order: the mode label, the APN name and account from
   * ntrip.userInfo, the address as host:port, the base id from clientInfo.first, and the user from
   * the first slot of clientInfo.third. Each finished row is passed to addAndReset together with
   * infoItems, and the returned map is filled as the next row. Only the last row is added
   * directly.
   */
  private void addCustomItems()
  {
    HashMap map = new HashMap<>();
    map.put("Title", getString(R.string.title_datalink_state_link_mode));
    map.put("Content", "Custom");
    HashMap map1 = MapListHelper.addAndReset(infoItems, map);
    // Rows with no explicit Title pass the row map, a string resource and the key "Title" to
    // putLocalizedString; the object it returns supplies the config that is read for Content.
    map1.put("Content", (String) ResourceStringHelper.putLocalizedString(this, R.string.textview_apn_name, map1, "Title").config.config.ntrip.userInfo.first);
    HashMap map2 = MapListHelper.addAndReset(infoItems, map1);
    map2.put("Content", (String) ResourceStringHelper.putLocalizedString(this, R.string.textview_apn_accounts, map2, "Title").config.config.ntrip.userInfo.second);
    HashMap map3 = MapListHelper.addAndReset(infoItems, map2);
    map3.put("Title", getString(R.string.textview_custom_address));
    // The address joins the sum text and the integer count of clientInfo.second using the English
    // locale, so the number uses plain digits. For example, sum "abc" and count 2101 give
    // "abc:2101".
    map3.put("Content", StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%d", (String) ((CentroidAccumulator) ReceiverBase.ensureInstance().config.config.ntrip.clientInfo.second).sum, ((CentroidAccumulator) ReceiverBase.ensureInstance().config.config.ntrip.clientInfo.second).count));
    HashMap map4 = MapListHelper.addAndReset(infoItems, map3);
    map4.put("Content", (String) ResourceStringHelper.putLocalizedString(this, R.string.textview_custom_base_id, map4, "Title").config.config.ntrip.clientInfo.first);
    HashMap map5 = MapListHelper.addAndReset(infoItems, map4);
    map5.put("Content", (String) ((DualSlot) ResourceStringHelper.putLocalizedString(this, R.string.textview_custom_user, map5, "Title").config.config.ntrip.clientInfo.third).first);
    infoItems.add(map5);
  }
  
  /**
   * GSM mode adds only two rows: the mode label and the base number taken from ntrip.auth.data.
   */
  private void addGsmItems()
  {
    HashMap map = new HashMap<>();
    map.put("Title", getString(R.string.title_datalink_state_link_mode));
    map.put("Content", "GSM");
    HashMap map1 = MapListHelper.addAndReset(infoItems, map);
    map1.put("Content", (String) ResourceStringHelper.putLocalizedString(this, R.string.textview_gsm_base_number, map1, "Title").config.config.ntrip.auth.data);
    infoItems.add(map1);
  }
  
  /**
   * The CORS rows follow the same layout as the custom ones and differ only in their titles:
   * caster address, mount point from clientInfo.first, and user from clientInfo.third.first.
   */
  private void addCorsItems()
  {
    HashMap map = new HashMap<>();
    map.put("Title", getString(R.string.title_datalink_state_link_mode));
    map.put("Content", "CORS");
    HashMap map1 = MapListHelper.addAndReset(infoItems, map);
    map1.put("Content", (String) ResourceStringHelper.putLocalizedString(this, R.string.textview_apn_name, map1, "Title").config.config.ntrip.userInfo.first);
    HashMap map2 = MapListHelper.addAndReset(infoItems, map1);
    map2.put("Content", (String) ResourceStringHelper.putLocalizedString(this, R.string.textview_apn_accounts, map2, "Title").config.config.ntrip.userInfo.second);
    HashMap map3 = MapListHelper.addAndReset(infoItems, map2);
    map3.put("Title", getString(R.string.textview_cors_caster));
    map3.put("Content", StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%d", (String) ((CentroidAccumulator) ReceiverBase.ensureInstance().config.config.ntrip.clientInfo.second).sum, ((CentroidAccumulator) ReceiverBase.ensureInstance().config.config.ntrip.clientInfo.second).count));
    HashMap map4 = MapListHelper.addAndReset(infoItems, map3);
    map4.put("Content", (String) ResourceStringHelper.putLocalizedString(this, R.string.textview_cors_mount_point, map4, "Title").config.config.ntrip.clientInfo.first);
    HashMap map5 = MapListHelper.addAndReset(infoItems, map4);
    map5.put("Content", (String) ((DualSlot) ResourceStringHelper.putLocalizedString(this, R.string.textview_cors_user, map5, "Title").config.config.ntrip.clientInfo.third).first);
    infoItems.add(map5);
  }
  
  /**
   * PPP mode stops after the APN rows and the host:port address; it shows no base id and no user.
   */
  private void addPppItems()
  {
    HashMap map = new HashMap<>();
    map.put("Title", getString(R.string.title_datalink_state_link_mode));
    map.put("Content", "PPP");
    HashMap map1 = MapListHelper.addAndReset(infoItems, map);
    map1.put("Content", (String) ResourceStringHelper.putLocalizedString(this, R.string.textview_apn_name, map1, "Title").config.config.ntrip.userInfo.first);
    HashMap map2 = MapListHelper.addAndReset(infoItems, map1);
    map2.put("Content", (String) ResourceStringHelper.putLocalizedString(this, R.string.textview_apn_accounts, map2, "Title").config.config.ntrip.userInfo.second);
    HashMap map3 = MapListHelper.addAndReset(infoItems, map2);
    map3.put("Title", getString(R.string.textview_ppp_address));
    map3.put("Content", StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%d", (String) ((CentroidAccumulator) ReceiverBase.ensureInstance().config.config.ntrip.clientInfo.second).sum, ((CentroidAccumulator) ReceiverBase.ensureInstance().config.config.ntrip.clientInfo.second).count));
    infoItems.add(map3);
  }
  
  /**
   * TCP server mode shows the local IP from ntrip.localIp and only the port half of
   * clientInfo.second. The count is formatted on its own, so 2101 appears as "2101".
   */
  private void addTcpServerItems()
  {
    HashMap map = new HashMap<>();
    map.put("Title", getString(R.string.title_datalink_state_link_mode));
    map.put("Content", "TCP Server");
    HashMap map1 = MapListHelper.addAndReset(infoItems, map);
    map1.put("Content", (String) ResourceStringHelper.putLocalizedString(this, R.string.textview_apn_name, map1, "Title").config.config.ntrip.userInfo.first);
    HashMap map2 = MapListHelper.addAndReset(infoItems, map1);
    map2.put("Content", (String) ResourceStringHelper.putLocalizedString(this, R.string.textview_apn_accounts, map2, "Title").config.config.ntrip.userInfo.second);
    HashMap map3 = MapListHelper.addAndReset(infoItems, map2);
    // Unlike the other Content values, localIp is stored without a String cast.
    map3.put("Content", ResourceStringHelper.putLocalizedString(this, R.string.textview_tcp_local_ip, map3, "Title").config.config.ntrip.localIp);
    HashMap map4 = MapListHelper.addAndReset(infoItems, map3);
    map4.put("Title", getString(R.string.textview_server_port));
    map4.put("Content", StringFormat.formatWithLocale(Locale.ENGLISH, "%d", ((CentroidAccumulator) ReceiverBase.ensureInstance().config.config.ntrip.clientInfo.second).count));
    infoItems.add(map4);
  }
  
  public CommandRequest buildRadioCcaCommand(double frequency)
  {
    CommandRequest request = new CommandRequest();
    String command = request.commandText = StringFormat.format("GET,RADIO.CCA,%f", frequency);
    request.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", command);
    request.description = "";
    return request;
  }
  
  // Asks the receiver for the state of the active data link.
  public void queryLinkStatus()
  {
    // Internal network and dual modes ask for both signal level and network status, UHF radio mode
    // asks for radio status, and every other mode sends nothing. The answers are not returned
    // here; they arrive later as LabeledString events.
    if ((ReceiverBase.ensureInstance().config.config.getMode() != DataSourceType.DeviceInternalNetwork_1) && (ReceiverBase.ensureInstance().config.config.getMode() != DataSourceType.DUAL_5))
    {
      if (ReceiverBase.ensureInstance().config.config.getMode() == DataSourceType.UHFRadio_2) {
        DeviceManager.getInstance().sendCommand("GET,RADIO.STATUS\r\n");
      }
    }
    else
    {
      DeviceManager.getInstance().sendCommand("GET,NETWORK.SIGNAL_LEVEL\r\n");
      try
      {
        // The 200 ms pause separates the two network queries. It runs on the calling thread, which
        // is the UI thread when called from onClick or onCreate. If the pause is interrupted, the
        // stack trace is printed and the status query is still sent.
        Thread.sleep(200L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      DeviceManager.getInstance().sendCommand("GET,NETWORK.STATUS\r\n");
    }
  }
  
  @Override
  public void onClick(View view)
  {
    // Each command ends in CRLF and the send returns at once; results appear only when
    // onEventMainThread receives the receiver's reply.
    switch (view.getId())
    {
    case R.id.btn_help:
      // The dialog is not cancelable, so it closes only through its OK button.
      new AlertDialog.Builder(this).setCancelable(false).setIcon(R.drawable.menu_icon_3_pressed)
          .setTitle(R.string.dialog_prompt).setMessage(R.string.Prompt_help_radio_channel_detection)
          .setPositiveButton(R.string.button_ok, new DataLinkDismissListener(this)).show();
      break;
    case R.id.button1:
      // In network and dual modes button1 sends reconnect. In UHF mode it opens the
      // channel-detection dialog instead, and in any other mode it does nothing. The break closing
      // the outer if keeps those other modes from falling through to the reconnect command.
      if ((ReceiverBase.ensureInstance().config.config.getMode() != DataSourceType.DeviceInternalNetwork_1) && (ReceiverBase.ensureInstance().config.config.getMode() != DataSourceType.DUAL_5))
      {
        if (ReceiverBase.ensureInstance().config.config.getMode() == DataSourceType.UHFRadio_2)
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          // The inflated view is kept in channelView so that onItemSelected can toggle the
          // frequency fields inside it. A null parent leaves the layout container to the dialog.
          channelView = LayoutInflater.from(this).inflate(R.layout.layout_uhf_channel_detection, null);
          channelSpinner = (Spinner) channelView.findViewById(R.id.spinner_type);
          String[] options = { getString(R.string.string_data_link_state_channel_detection_default), getString(R.string.string_data_link_state_channel_detection_custom) };
          channelSpinner.setAdapter(new DataLinkStateSetAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, options));
          // Position 0 is the default option. The spinner still reports its selection to the
          // listener once it is laid out, which hides the custom frequency fields at first.
          channelSpinner.setSelection(0);
          channelSpinner.setOnItemSelectedListener(this);
          builder.setIcon(R.drawable.menu_icon_3_pressed);
          builder.setTitle(R.string.string_data_link_state_channel_detection);
          builder.setView(channelView);
          builder.setCancelable(false);
          // The dialog is not cancelable, so one of these two buttons must close it. Both
          // listeners are given this activity.
          builder.setPositiveButton(R.string.button_ok, new DataLinkSaveListener(this));
          builder.setNegativeButton(R.string.button_cancel, new DataLinkConfirmListener(this));
          builder.create().show();
        }
        break;
      }
      DeviceManager.getInstance().sendCommand("SET,NETWORK.RECONNECT\r\n");
      break;
    // Disconnect applies only to network and dual modes; in UHF mode onCreate removes button2
    // altogether.
    case R.id.button2:
      if ((ReceiverBase.ensureInstance().config.config.getMode() != DataSourceType.DeviceInternalNetwork_1) && (ReceiverBase.ensureInstance().config.config.getMode() != DataSourceType.DUAL_5)) {
        break;
      }
      DeviceManager.getInstance().sendCommand("SET,NETWORK.DISCONNECT\r\n");
      break;
    // Reset sends the radio command in UHF mode and the network command in network and dual modes,
    // and sends nothing in any other mode.
    case R.id.button3:
      if ((ReceiverBase.ensureInstance().config.config.getMode() != DataSourceType.DeviceInternalNetwork_1) && (ReceiverBase.ensureInstance().config.config.getMode() != DataSourceType.DUAL_5))
      {
        if (ReceiverBase.ensureInstance().config.config.getMode() == DataSourceType.UHFRadio_2) {
          DeviceManager.getInstance().sendCommand("SET,RADIO.RESET\r\n");
        }
        break;
      }
      DeviceManager.getInstance().sendCommand("SET,NETWORK.RESET\r\n");
      break;
    case R.id.button4:
      // Sends a new status query. Its replies add new rows below the existing ones and do not
      // replace them.
      queryLinkStatus();
      break;
    case R.id.button_back:
      finish();
      break;
    default:
      break;
    }
  }
  
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.datalink_state);
    // Registration happens before the views are looked up. Events in MAIN mode that are posted
    // from other threads are queued to the main thread, so they cannot run while onCreate is still
    // executing.
    EventBus.getDefault().register(this);
    ((Button) findViewById(R.id.button_back)).setOnClickListener(this);
    ((Button) findViewById(R.id.button1)).setOnClickListener(this);
    ((Button) findViewById(R.id.button2)).setOnClickListener(this);
    ((Button) findViewById(R.id.button3)).setOnClickListener(this);
    ((Button) findViewById(R.id.button4)).setOnClickListener(this);
    Button helpButton = (Button) findViewById(R.id.btn_help);
    helpButton.setOnClickListener(this);
    // INVISIBLE keeps the button's layout space. The help text only concerns UHF
    // channel detection.
    if (ReceiverBase.ensureInstance().config.config.getMode() != DataSourceType.UHFRadio_2) {
      helpButton.setVisibility(View.INVISIBLE);
    } else {
      helpButton.setVisibility(View.VISIBLE);
    }
    infoList = (ListView) findViewById(R.id.listview_Info);
    stateList = (ListView) findViewById(R.id.listview_State);
    // Rows are chosen by the ordinal of the configured source mode: 1 gives network rows, 2 UHF
    // radio rows, 3 external serial port rows, and 5 dual rows. Any other ordinal adds no rows and
    // leaves the buttons as the layout defines them.
    int sourceType = ReceiverBase.ensureInstance().config.config.getMode().ordinal();
    if (sourceType == 1)
    {
      setViewEnabledIfFound(R.id.button1, true);
      setViewEnabledIfFound(R.id.button2, true);
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.title_datalink_state_module));
      map.put("Content", "NetWork");
      infoItems.add(map);
      // The network rows follow the module row, so the list reads: module, link details, then GGA
      // interval.
      addNetworkModeItems();
      addGgaIntervalItem();
    }
    else if (sourceType == 2)
    {
      // Here button1 is relabelled for channel detection and button2 is removed.
      setViewEnabledIfFound(R.id.button1, true);
      // button1 keeps its click handler; onClick recognises UHF mode and opens the detection
      // dialog.
      setTextOrButtonText(R.id.button1, getString(R.string.string_data_link_state_channel_detection));
      setViewVisibility(R.id.button2, View.GONE);
      HashMap map = new HashMap<>();
      map.put("Title", getString(R.string.title_datalink_state_module));
      map.put("Content", "UHF");
      HashMap map1 = MapListHelper.addAndReset(infoItems, map);
      // The channel number is read from rtcm.retryCount and shown as it is.
      int channel = ReceiverBase.ensureInstance().config.config.rtcm.retryCount;
      map1.put("Title", getString(R.string.textview_uhf_channel_number));
      map1.put("Content", String.valueOf(channel));
      infoItems.add(map1);
      double[] frequencies = ReceiverBase.ensureInstance().config.config.rtcm.frequencies;
      // Channels count from 1, so channel 3 reads frequencies[2]. Channel 0 gives index -1 and
      // therefore reads frequencies[0].
      int index = channel - 1;
      // Falls back to the first frequency when the channel is out of range.
      double frequency = frequencies[index < 0 || index >= frequencies.length ? 0 : index];
      HashMap map2 = new HashMap<>();
      map2.put("Title", getString(R.string.textview_radio_frequency));
      map2.put("Content", String.valueOf(frequency));
      HashMap map3 = MapListHelper.addAndReset(infoItems, map2);
      // rtcm.channel holds the protocol code, which the switch below maps to a display name.
      int protocol = ResourceStringHelper.putLocalizedString(this, R.string.textview_radio_protocol, map3, "Title").config.config.rtcm.channel;
      String protocolName = "";
      // Codes 0 to 14, 21 and 22 have names. Any other code, including 15 to 20, leaves the row's
      // Content empty.
      switch (protocol)
      {
      case 0: 
        protocolName = "SATEL";
        break;
      case 1: 
        protocolName = "PCC-EOT(4FSK)";
        break;
      case 2: 
        protocolName = "PCC-EOT";
        break;
      case 3: 
        protocolName = "TrimTalk 450S(T)";
        break;
      case 4: 
        protocolName = "South 9600";
        break;
      case 5: 
        protocolName = "TrimTalk 450S(P)";
        break;
      case 6: 
        protocolName = "HiTarget 9600";
        break;
      case 7: 
        protocolName = "HiTarget 19200";
        break;
      case 8: 
        protocolName = "TrimMark II";
        break;
      case 9: 
        protocolName = "TrimMark III";
        break;
      case 10: 
        protocolName = "SOUTH 19200";
        break;
      case 11: 
        protocolName = "TrimTalk1";
        break;
      case 12: 
        protocolName = "PC5";
        break;
      case 13: 
        protocolName = "GETALK";
        break;
      case 14: 
        protocolName = "GEMARK";
        break;
      case 21: 
        protocolName = "SATEL-8FSK";
        break;
      case 22: 
        protocolName = "SATEL-16FSK";
        break;
      default: 
        break;
      }
      map3.put("Content", protocolName);
      HashMap map4 = MapListHelper.addAndReset(infoItems, map3);
      // Power comes from the ordinal of rtcm.priority: 0 is low, 2 is high, and 3 to 6 are fixed
      // milliwatt labels. Ordinal 1 and anything above 6 fall to the default, which also shows the
      // low label.
      switch (ReceiverBase.ensureInstance().config.config.rtcm.priority.ordinal())
      {
      case 0: 
        map4.put("Title", getString(R.string.textview_power_mode));
        map4.put("Content", getString(R.string.string_low));
        break;
      case 2: 
        map4.put("Title", getString(R.string.textview_power_mode));
        map4.put("Content", getString(R.string.string_high));
        break;
      case 3: 
        map4.put("Title", getString(R.string.textview_power_mode));
        map4.put("Content", "100mW");
        break;
      case 4: 
        map4.put("Title", getString(R.string.textview_power_mode));
        map4.put("Content", "200mW");
        break;
      case 5: 
        map4.put("Title", getString(R.string.textview_power_mode));
        map4.put("Content", "500mW");
        break;
      case 6: 
        map4.put("Title", getString(R.string.textview_power_mode));
        map4.put("Content", "1000mW");
        break;
      default: 
        map4.put("Title", getString(R.string.textview_power_mode));
        map4.put("Content", getString(R.string.string_low));
        break;
      }
      infoItems.add(map4);
    }
    else if (sourceType == 3)
    {
      // In serial port mode none of the four action buttons applies, so all are disabled and given
      // their disabled icons.
      setViewEnabledIfFound(R.id.button1, false);
      setViewEnabledIfFound(R.id.button2, false);
      setViewEnabledIfFound(R.id.button3, false);
      setViewEnabledIfFound(R.id.button4, false);
      Button button1 = (Button) findViewById(R.id.button1);
      Drawable drawable = getResources().getDrawable(R.drawable.x_connect_unenable_selected);
      // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are first set
      // from its minimum size; without them the icon would have zero size.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      button1.setCompoundDrawables(null, drawable, null, null);
      Button button2 = (Button) findViewById(R.id.button2);
      Drawable drawable1 = getResources().getDrawable(R.drawable.x_disconnect_unenable_selected);
      drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
      button2.setCompoundDrawables(null, drawable1, null, null);
      Button button3 = (Button) findViewById(R.id.button3);
      Drawable drawable2 = getResources().getDrawable(R.drawable.x_restart_unenable_selected);
      drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
      button3.setCompoundDrawables(null, drawable2, null, null);
      Button button4 = (Button) findViewById(R.id.button4);
      Drawable drawable3 = getResources().getDrawable(R.drawable.x_state_unenable_selected);
      drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
      button4.setCompoundDrawables(null, drawable3, null, null);
      HashMap map = new HashMap<>();
      map.put("Title", getString(R.string.title_datalink_state_module));
      map.put("Content", getString(R.string.string_extend_serialport));
      HashMap map1 = MapListHelper.addAndReset(infoItems, map);
      map1.put("Content", String.valueOf(ResourceStringHelper.putLocalizedString(this, R.string.textview_external_port_baud_rate, map1, "Title").config.config.serial.baudRate));
      infoItems.add(map1);
    }
    else if (sourceType == 5)
    {
      // Dual mode shows the network rows, then an external port header with empty Content, then
      // the external port's baud rate.
      setViewEnabledIfFound(R.id.button1, true);
      setViewEnabledIfFound(R.id.button2, true);
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.title_datalink_state_module));
      map.put("Content", "DUAL");
      infoItems.add(map);
      addNetworkModeItems();
      addGgaIntervalItem();
      HashMap map1 = new HashMap<>();
      map1.put("Title", getString(R.string.textview_external_port));
      map1.put("Content", "");
      HashMap map2 = MapListHelper.addAndReset(infoItems, map1);
      map2.put("Content", String.valueOf(ResourceStringHelper.putLocalizedString(this, R.string.textview_external_port_baud_rate, map2, "Title").config.config.serial.baudRate));
      infoItems.add(map2);
    }
    // Both lists use the same row layout, with "Title" mapped to the left text and "Content" to
    // the right text.
    SimpleAdapter adapter = new SimpleAdapter(this, infoItems, R.layout.datalink_state_item, new String[] { "Title", "Content" }, new int[] { R.id.l_text, R.id.r_text });
    infoList.setAdapter(adapter);
    // Scrolls infoList to its last row.
    infoList.setSelection(infoList.getCount() - 1);
    // The query goes out before stateAdapter exists; onEventMainThread builds the adapter itself
    // if it handles a reply while the adapter is still null.
    queryLinkStatus();
    stateAdapter = new ColorTextAdapter(this, stateItems, R.layout.datalink_state_item, new String[] { "Title", "Content" }, new int[] { R.id.l_text, R.id.r_text });
    stateList.setAdapter(stateAdapter);
    stateList.setSelection(infoList.getCount() - 1);
  }
  
  // Adds the rows describing the configured network link mode.
  private void addNetworkModeItems()
  {
    // Link mode ordinals: 1 is GSM, 2 PPP, 3 CORS, 4 custom and 7 TCP server. Ordinals 0, 5, 6 and
    // any others add no link rows.
    int mode = ReceiverBase.ensureInstance().config.config.ntrip.type.ordinal();
    if (mode == 1) {
      addGsmItems();
    } else if (mode == 2) {
      addPppItems();
    } else if (mode == 3) {
      addCorsItems();
    } else if (mode == 4) {
      addCustomItems();
    } else if (mode == 7) {
      addTcpServerItems();
    }
  }
  
  private void addGgaIntervalItem()
  {
    // An ntrip.retryCount of 0 is shown as not uploading; any other value is shown as a number, so
    // 5 appears as "5".
    if (ReceiverBase.ensureInstance().config.config.ntrip.retryCount == 0)
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.textview_gga_up_interval));
      map.put("Content", getString(R.string.string_not_upload));
      infoItems.add(map);
    }
    else
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("Content", String.valueOf(ResourceStringHelper.putLocalizedString(this, R.string.textview_gga_up_interval, map, "Title").config.config.ntrip.retryCount));
      infoItems.add(map);
    }
  }
  
  @Override
  protected void onDestroy()
  {
    // Unregistering before super.onDestroy stops further events from reaching views that are being
    // torn down.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
  
  /**
   * Events of this type are received on the main thread and ignored.
   */
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onEventBusEvent(DataLinkStateSetActivity.DataLinkEvent event) {}
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onEventMainThread(LabeledString paramLabeledString)
  {
    // Each receiver message adds at most one row to stateItems. The markers are tested in order
    // and can appear anywhere in the text; the first match wins. A message that matches no marker
    // adds nothing but still refreshes the list. Null events and texts of two characters or fewer
    // are dropped before any matching.
    if (paramLabeledString == null) {
      return;
    }
    String message = paramLabeledString.getText();
    if (message.length() <= 2) {
      return;
    }
    // content starts empty, so the diff-data branch uses it as its fallback, and the channel-noise
    // branch keeps it empty for unknown error codes.
    String content = "";
    if (message.indexOf("@GNSS,SET,RADIO.RESET,OK") != -1)
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.title_datalink_radio_reset_success));
      map.put("color", "0");
      map.put("Content", "");
      stateItems.add(map);
    }
    else if (message.indexOf("@GNSS,GET,RADIO.STATUS,OK") != -1)
    {
      // For "@GNSS,GET,RADIO.STATUS,OK,3*1F" the code is "3", which the receiver turns into status
      // text. A missing field, or one that is empty before "*", gives a row with empty Content.
      String part = splitPart(message, 4, ",");
      String code = part == null ? null : part.split("\\*")[0];
      if ((code != null) && (!code.isEmpty()) && (!code.equals("")))
      {
        String status = ReceiverBase.ensureInstance().toStatusText(UnitUtils.parseInt(code));
        HashMap<String, String> map = new HashMap<>();
        map.put("Title", getString(R.string.textview_radio_state));
        map.put("Content", status);
        map.put("color", "0");
        stateItems.add(map);
      }
      else
      {
        HashMap<String, String> map = new HashMap<>();
        map.put("Title", getString(R.string.textview_radio_state));
        map.put("Content", "");
        map.put("color", "0");
        stateItems.add(map);
      }
    }
    else if (message.indexOf("-GPRS- Init...") != -1)
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.title_initialize_gps));
      map.put("Content", "");
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.indexOf("-GPRS- Init OK") != -1)
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.title_initialize_gps_succeed));
      map.put("Content", "");
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.indexOf("-GPRS- Connect OK") != -1)
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.connect_gps_succeed));
      map.put("Content", "");
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.indexOf("Receive diff data signal from datalink:") != -1)
    {
      // The marker is 39 characters long, so substring(40) skips it plus one more character, which
      // assumes the marker opens the message. A message of 40 characters or fewer shows empty
      // Content.
      String data = message.length() > 40 ? message.substring(40) : content;
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.textview_record_data));
      map.put("Content", data);
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.indexOf("-GPRS- CSQ:") != -1)
    {
      String csq;
      // "-GPRS- CSQ:" is 11 characters long, so substring(12) skips the marker plus one separator:
      // "-GPRS- CSQ: 20" gives "20". The offset assumes the marker opens the message.
      if (message.length() > 12) {
        csq = message.substring(12);
      } else {
        csq = "";
      }
      // csq cannot be null here. An empty remainder shows "0%", and that row has no color key.
      if ((csq == null) || (csq.isEmpty()) || (csq.equalsIgnoreCase("")))
      {
        HashMap<String, String> map = new HashMap<>();
        map.put("Title", getString(R.string.textview_signal_strength));
        map.put("Content", "0%");
        stateItems.add(map);
      }
      else
      {
        // For example, CSQ 20 gives 20 × 100 / 31 = 64.5; adding 0.5 and truncating gives 65,
        // shown as "65". CSQ 31 gives "100".
        double signal = UnitUtils.parseInt(csq);
        // CSQ ranges from 0 to 31, and 99 means unknown; shown as a rounded percentage.
        String percent = signal == 99.0D ? "0%" : String.valueOf((int) (signal * 100.0D / 31.0D + 0.5D));
        HashMap<String, String> map = new HashMap<>();
        map.put("Title", getString(R.string.textview_signal_strength));
        map.put("Content", percent);
        map.put("color", "0");
        stateItems.add(map);
      }
    }
    else if (message.indexOf("@GNSS,SET,NETWORK.DISCONNECT,OK") != -1)
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.toast_connect_close_succeed));
      map.put("Content", "");
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.indexOf("@GNSS,GET,NETWORK.SIGNAL_LEVEL,OK,") != -1)
    {
      // The level is taken from field 4, cut at "*", and shown as the receiver sent it, with no
      // percentage conversion. An empty value shows "0%".
      String level = splitPart(message, 4, ",").split("\\*")[0];
      if ((level == null) || (level.isEmpty()) || (level.equalsIgnoreCase("")))
      {
        HashMap<String, String> map = new HashMap<>();
        map.put("Title", getString(R.string.textview_signal_strength));
        map.put("Content", "0%");
        map.put("color", "0");
        stateItems.add(map);
      }
      else
      {
        HashMap<String, String> map = new HashMap<>();
        map.put("Title", getString(R.string.textview_signal_strength));
        map.put("Content", level);
        map.put("color", "0");
        stateItems.add(map);
      }
    }
    else if (message.indexOf("-GPRS- Command 5 Error: SIM not inserted") != -1)
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.title_no_sim_card));
      map.put("Content", "");
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.indexOf("-GPRS- Reset") != -1)
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.title_gprs_reset));
      map.put("Content", "");
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.indexOf("-GPRS- GPRS Failed!") != -1)
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.title_gprs_connect_failed));
      map.put("Content", "");
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.indexOf("-GPRS- Connect Failed: 11 GPRS_CONNECT_TIMEOUT") != -1)
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.title_caster_connect_overtime));
      map.put("Content", "");
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.indexOf("@GNSS,SET,NETWORK.RECONNECT,ERROR") != -1)
    {
      // The error code is field 4 of the reply, cut at "*". It is turned into text by toStatusText
      // on the object that putLocalizedString returns.
      String code = splitPart(message, 4, ",").split("\\*")[0];
      HashMap<String, String> map = new HashMap<>();
      map.put("Content", ResourceStringHelper.putLocalizedString(this, R.string.title_caster_reconnect_failed, map, "Title").toStatusText(UnitUtils.parseInt(code)));
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.indexOf("@GNSS,GET,NETWORK.STATUS,OK") != -1)
    {
      String part = splitPart(message, 4, ",");
      String code = part == null ? "" : part.split("\\*")[0];
      // The status text is looked up only for a non-empty code. When the lookup gives empty text,
      // the parsed number is shown instead, so a code "7" with no known text appears as "7".
      String status = code.isEmpty() ? "" : ReceiverBase.ensureInstance().toStatusText(UnitUtils.parseInt(code));
      String statusText = (status.isEmpty() && !code.isEmpty()) ? StringFormat.formatWithLocale(Locale.ENGLISH, "%d", Integer.valueOf(UnitUtils.parseInt(code))) : status;
      HashMap<String, String> map = new HashMap<>();
      map.put("Title", getString(R.string.title_network_state));
      map.put("Content", statusText);
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.indexOf("@GNSS,GET,NETWORK.ERRORCODE,OK") != -1)
    {
      String part = splitPart(message, 4, ",");
      // A missing field gives an empty code, which is still passed to UnitUtils.parseInt and then
      // to toStatusText.
      String code = part == null ? "" : part.split("\\*")[0];
      HashMap<String, String> map = new HashMap<>();
      map.put("Content", ResourceStringHelper.putLocalizedString(this, R.string.title_network_connect_error, map, "Title").toStatusText(UnitUtils.parseInt(code)));
      map.put("color", "0");
      stateItems.add(map);
    }
    else if (message.contains("@GNSS,GET,RADIO.CCA,"))
    {
      HashMap<String, String> map = new HashMap<>();
      // With replies shaped by buildRadioCcaCommand, field 3 is the frequency, shown in brackets
      // as the title. Field 4 is the result word, and field 5 holds the value before "*".
      String title = "[" + splitPart(message, 3, ",") + "]";
      String result = splitPart(message, 4, ",");
      String[] values = splitPart(message, 5, ",").split("\\*");
      // A successful reading is rated by level. -95 dBm or more gets color "1" and the high note.
      // Below -105 gets color "3" and the low note. Anything between gets color "2" and the middle
      // note. For example, "-100" gives color "2" and "-100dBm(" followed by the middle note and
      // ")".
      if (result.equalsIgnoreCase("OK"))
      {
        content = values[0];
        // The receiver can answer OK and still report ERROR as the value; that row gets color "0"
        // and shows the word itself.
        if (content.equalsIgnoreCase("ERROR"))
        {
          map.put("color", "0");
        }
        else
        {
          double level = UnitUtils.parseDouble(values[0]);
          String note;
          if (level >= -95.0D)
          {
            map.put("color", "1");
            note = getString(R.string.radio_channel_note_high);
          }
          else if (level < -105.0D)
          {
            map.put("color", "3");
            note = getString(R.string.radio_channel_note_low);
          }
          else
          {
            map.put("color", "2");
            note = getString(R.string.radio_channel_note_middle);
          }
          content = StringFormat.format("%sdBm(%s)", values[0], note);
        }
      }
      else
      {
        // On failure, field 5 is an error code: codes 1 to 8 map to system messages. Any other
        // code leaves Content empty under the "ERROR[frequency]" title.
        map.put("color", "0");
        title = "ERROR[" + splitPart(message, 3, ",") + "]";
        int errorCode = UnitUtils.parseInt(values[0]);
        if (errorCode == 1) {
          content = getString(R.string.SYS_INCORRECT_COMMAND);
        } else if (errorCode == 2) {
          content = getString(R.string.SYS_INCORRECT_PATH);
        } else if (errorCode == 3) {
          content = getString(R.string.SYS_UNSUPPORT_COMMAND);
        } else if (errorCode == 4) {
          content = AppHelper.getString(R.string.SYS_UNSUPPORTED_COMMAND_IN_CURRENT_MODE);
        } else if (errorCode == 5) {
          content = getString(R.string.SYS_INCORRECT_PARAM);
        } else if (errorCode == 6) {
          content = getString(R.string.SYS_COMMAND_FAILED);
        } else if (errorCode == 7) {
          content = getString(R.string.SYS_PRE_COMMMAND_PROCESSING);
        } else if (errorCode == 8) {
          content = getString(R.string.SYS_UNSUPPORTED_COMMAND_IN_THIS_MODEL);
        }
      }
      map.put("Title", title);
      map.put("Content", content);
      stateItems.add(map);
    }
    // Every handled event ends by refreshing stateList and scrolling to the newest row. The null
    // branch binds a fresh adapter instead and does not scroll.
    SimpleAdapter adapter = stateAdapter;
    if (adapter == null)
    {
      stateAdapter = new ColorTextAdapter(this, stateItems, R.layout.datalink_state_item, new String[] { "Title", "Content" }, new int[] { R.id.l_text, R.id.r_text });
      stateList.setAdapter(stateAdapter);
      return;
    }
    adapter.notifyDataSetChanged();
    stateList.setSelection(stateAdapter.getCount() - 1);
  }
  
  @Override
  public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // channelView must already hold the dialog layout. Only onClick's UHF branch sets it, and that
    // same branch attaches this listener.
    LinearLayout frequencyLayout = (LinearLayout) channelView.findViewById(R.id.Layout_channel_frequency);
    LinearLayout noticeLine = (LinearLayout) channelView.findViewById(R.id.notice_line);
    // Position 1 is the custom option, which shows the frequency fields. Any other position
    // removes them.
    if (paramInt == 1)
    {
      frequencyLayout.setVisibility(View.VISIBLE);
      noticeLine.setVisibility(View.VISIBLE);
    }
    else
    {
      frequencyLayout.setVisibility(View.GONE);
      noticeLine.setVisibility(View.GONE);
    }
  }
  
  @Override
  public void onNothingSelected(AdapterView<?> paramAdapterView) {}
  
  // Sets the dialog's private mShowing flag through reflection.
  protected void setDialogShowing(boolean paramBoolean, DialogInterface paramDialogInterface)
  {
    // mShowing is looked up on the superclass of the dialog's runtime class, which for a plain
    // AlertDialog is the platform Dialog. Any failure, such as the field being absent for another
    // dialog type, is caught and only printed, and the flag stays unchanged.
    try
    {
      Field localField = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
      localField.setAccessible(true);
      localField.set(paramDialogInterface, Boolean.valueOf(paramBoolean));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Carries no data; the only handler for it in this class is onEventBusEvent.
   */
  public static class DataLinkEvent {}
}
