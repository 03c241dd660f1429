/*
 * Lets the user open a serial link to a radio, read its eight channel frequencies, current
 * channel, protocol, port and air baud rates and device info, and write the settings back. Each
 * button press sends one text command through sendCommand, which stores it in lastCommand. Every
 * reply comes through the data listener and is posted to uiHandler on the main thread. There it
 * goes first to handleReply for the read chain, then to handleConfigReply for the write chain.
 * Each handler reads the reply against lastCommand, updates spinners, fields and label colours,
 * and sends the next command, so a whole read or write runs as a chain driven by replies. During a
 * write, a background watcher thread re-enables the set button once five seconds pass without a
 * new send.
 */
package com.bratania.tools.radio;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

import app.activity.ParseStringList;

import java.util.Locale;
import java.util.regex.Pattern;

import listeners.ConnectionListener;
import listeners.ReceivedDataListener;

/**
 * Label colours mark progress: a label is red until its value has been read or acknowledged, then
 * black. The activity is the selection listener for the patrol and preset spinners and the click
 * listener for its buttons.
 */
public class RadioStationSettingActivity extends GeoBaseActivity implements
        GeoDropDownSpinner.SimpleSelectionListener {

    /**
     * Message codes for uiHandler: reply text received, a connect or disconnect event (both share
     * one code), and the end of the write wait.
     */
    private static final int WHAT_RECEIVE_DATA = 0;
    private static final int WHAT_CONNECT_SUCCEED = 1;
    private static final int WHAT_COMMAND_SEND_TIMEOUT = 3;

    /**
     * A write step counts as acknowledged only when the whole reply equals this text exactly. Any
     * other reply still moves the write chain on but leaves that label red.
     */
    private static final String REPLY_TRUE = "OK";

    /**
     * Serial connection to the radio. Its listeners are attached in onCreate, it is opened and
     * closed from the open button, and onDestroy closes it if it is still open.
     */
    SerialPortRadio radioLink = new SerialPortRadio();

    /**
     * Both events post WHAT_CONNECT_SUCCEED with only a toast text, because the handler chooses
     * the button label from radioLink.isOpen(), not from the message.
     */
    ConnectionListener connectListener = new ConnectionListener() {
        @Override
        public void onDisconnect() {
            sendToHandler(WHAT_CONNECT_SUCCEED, getString(R.string.activity_radio_station_setting_dialog_close));
        }

        @Override
        public void onConnect(boolean bConnected) {
            sendToHandler(WHAT_CONNECT_SUCCEED, bConnected ? getString(R.string.activity_radio_station_setting_dialog_open_succeed) : getString(R.string.activity_radio_station_setting_dialog_open_faild));
        }
    };

    /**
     * Turns each received chunk into a String using the platform default charset and passes it to
     * the UI thread. The parsers treat each chunk as one complete reply.
     */
    ReceivedDataListener ioCallback = new ReceivedDataListener() {
        @Override
        public void onDataReceived(byte[] buffer, int size) {
            sendToHandler(WHAT_RECEIVE_DATA, new String(buffer, 0, size));
        }
    };

    /**
     * Wraps the text under the key "io_data" in a Message and posts it to uiHandler, so parsing
     * and view updates run on the main looper no matter which thread calls this. If the handler
     * field is null the message is dropped.
     */
    void sendToHandler(int what, String data) {
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("io_data", data);
        msg.setData(bundle);

        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Handles IO data, connection state and the send timeout on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // A write acknowledgement such as OK gets no match in handleReply, which returns false for
        // it. It then reaches handleConfigReply, and only text rejected by both produces the
        // parse-error toast.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_RECEIVE_DATA:
                String strData = msg.getData().getString("io_data");

                // parse reply and then send next command
                if (!handleReply(RadioStationSettingActivity.this, strData)) {
                    // not a read reply, try it as a reply to a setting command
                    if (!handleConfigReply(RadioStationSettingActivity.this, strData)) {
                        /**
                         * unexpected data for some special situation
                         */
                        showToastText(getString(R.string.activity_radio_station_setting_dialog_parse_error),false);
                    }
                }

                break;

            case WHAT_CONNECT_SUCCEED:
                showToastText(msg.getData().getString("io_data"),false);

                // While the link is open the port and baud spinners are locked, because their
                // values are only used when opening. Closing the link unlocks them.
                GeoDropDownSpinner portSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_radio_station_setting_geospinner_port);
                GeoDropDownSpinner baudSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_radio_station_setting_geospinner_port_baud_rate);
                if (radioLink.isOpen()) {
                    setTextOrButtonText(R.id.activity_radio_station_setting_btn_open, getString(R.string.activity_radio_station_setting_btn_label_close));
                    findViewById(R.id.activity_radio_station_setting_edit_chanel_1).requestFocus();

                    portSpinner.setEnabled(false);
                    baudSpinner.setEnabled(false);
                } else {
                    setTextOrButtonText(R.id.activity_radio_station_setting_btn_open, getString(R.string.activity_radio_station_setting_btn_label_open));
                    portSpinner.setEnabled(true);
                    baudSpinner.setEnabled(true);
                }
                break;

            case WHAT_COMMAND_SEND_TIMEOUT:
                // Re-enables the set button that onClick disabled. timeoutWatcher sends this
                // message when its wait ends, whether the write chain finished, stalled or was
                // interrupted.
                findViewById(R.id.activity_radio_station_setting_btn_set).setEnabled(true);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Parses replies for the read chain. It recognizes a reply by its content, or by lastCommand
     * when the text has no marker, fills the matching view, turns its label black and sends the
     * next read command. The read sequence is cfg_ch_1 to cfg_ch_8, cfg_ch_n, cfg_prtl, cfg_sbau,
     * cfg_baud, cfg_firm, cfg_hard, cfg_sern. It returns false only when a reply fails every
     * content test and lastCommand is not exactly one of cfg_sbau, cfg_baud, cfg_firm, cfg_hard or
     * cfg_sern. That is what happens to an OK reply to a write command, because write commands
     * carry a value.
     */
    static boolean handleReply(RadioStationSettingActivity activity, String reply){
        boolean bDataParseSuccess = true;

        // A reply announcing boot mode is answered with "control", and one announcing config mode
        // starts the read chain at channel 1. These substring tests run first, so they take
        // priority over any later match in the same text.
        if (reply.contains("into boot")) {
            activity.sendCommand("control");
        } else if (reply.contains("into config")) {
            activity.sendCommand("cfg_ch_1");
        } else if (reply.contains("current channel")) {
            // format: current channel : 1
            String strChannel = reply.substring(reply.length() - 1);
            // Only the final character is used, for example "current channel : 7" gives "7". A
            // reply ending in a non-digit throws NumberFormatException, which skips the spinner
            // update.
            try {
                int iChannel = Integer.valueOf(strChannel);
                GeoDropDownSpinner currentChannelSpinner = (GeoDropDownSpinner) activity.findViewById(R.id.activity_radio_station_setting_geospinner_current_channel);
                currentChannelSpinner.selectByCode(String.valueOf(iChannel));

                activity.setLabelState(R.id.activity_radio_station_setting_label_current_channel, true);
            } catch (NumberFormatException e) {
                // just discard this unexpected data
            }

            // Sent whether or not the channel parsed, so one bad reply does not stop the read
            // chain.
            activity.sendCommand("cfg_prtl");
        } else if (Pattern.compile("[1-8] \\d+.\\d+").matcher(reply).matches()) {
            // channel reply: "<channel> <frequency>"
            ParseStringList pasrser = new ParseStringList(reply, ' ');
            // The regex must match the whole reply: a digit 1-8, a space, digits, any single
            // character, then digits, as in "3 441.125". The parser is built with a space
            // separator, and the channel number read here picks the label and input in the two
            // switches below.
            int iChannel = pasrser.getInt(0, 0);
            double hz = pasrser.getDistance(1, 0.0d);

            // reset parser position
            pasrser.reset();

            // For a channel number outside 1-8 neither switch matches, so targetInput stays null
            // and no further read command is sent.
            switch (iChannel) {
            case 1:
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_1, true);
                break;

            case 2:
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_2, true);
                break;

            case 3:
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_3, true);
                break;

            case 4:
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_4, true);
                break;

            case 5:
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_5, true);
                break;

            case 6:
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_6, true);
                break;

            case 7:
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_7, true);
                break;

            case 8:
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_8, true);
                break;

            default:
                break;
            }

            EditText targetInput = null;
            switch (iChannel) {
            case 1:
                targetInput = (EditText_new) activity
                        .findViewById(R.id.activity_radio_station_setting_edit_chanel_1);
                break;

            case 2:
                targetInput = (EditText_new) activity
                        .findViewById(R.id.activity_radio_station_setting_edit_chanel_2);
                break;

            case 3:
                targetInput = (EditText_new) activity.findViewById(R.id.activity_radio_station_setting_edit_chanel_3);
                break;

            case 4:
                targetInput = (EditText_new) activity.findViewById(R.id.activity_radio_station_setting_edit_chanel_4);
                break;

            case 5:
                targetInput = (EditText_new) activity.findViewById(R.id.activity_radio_station_setting_edit_chanel_5);
                break;

            case 6:
                targetInput = (EditText_new) activity.findViewById(R.id.activity_radio_station_setting_edit_chanel_6);
                break;

            case 7:
                targetInput = (EditText_new) activity.findViewById(R.id.activity_radio_station_setting_edit_chanel_7);
                break;

            case 8:
                targetInput = (EditText_new) activity.findViewById(R.id.activity_radio_station_setting_edit_chanel_8);
                break;

            default:
                break;
            }

            if (null != targetInput) {
                // Locale.ENGLISH makes the decimal separator a dot, and the format keeps three
                // decimals, so 441.1 is shown as "441.100".
                targetInput.setText(String.format(Locale.ENGLISH, "%.3f", hz));

                // Moves on to the next channel. After channel 3 it sends cfg_ch_4. After channel
                // 8, iChannel becomes 9 and the chain continues with cfg_ch_n.
                iChannel++;
                // read next channel
                if (iChannel > 0 && iChannel < 9) {
                    activity.sendCommand("cfg_ch_" + iChannel);
                } else if (iChannel == 9) {
                    // go to next step
                    activity.sendCommand("cfg_ch_n");
                }
            }

        } else {
            // Fallback for replies with no fixed marker. The reply is first tried as a protocol
            // name, with upper-casing making the test case-insensitive; if it is not one, it is
            // read according to lastCommand.
            GeoDropDownSpinner patrolSpinner = (GeoDropDownSpinner) activity.findViewById(R.id.activity_radio_station_setting_geospinner_patrol);
            GeoDropDownSpinner baudSpinner = (GeoDropDownSpinner) activity.findViewById(R.id.activity_radio_station_setting_geospinner_baud_air);

            boolean bPatrolModule = true;
            String upperResult = reply.toUpperCase();
            // Each recognized protocol selects its patrol code and rebuilds the air baud spinner
            // with only the rates allowed for it. These are the same lists onItemSelected2 builds
            // when the user picks a protocol; for example, TRIMARK3 leaves only 19200 (code 3).
            // The tests run in order, so a reply containing two names takes the first.
            if (upperResult.contains("TRIMTALK")) {
                patrolSpinner.selectByCode("1");

                baudSpinner.clearItems();
                baudSpinner.addItemWithCode("9600", "2");
                baudSpinner.selectByCode("2");

            } else if (upperResult.contains("DIRECT")) {
                patrolSpinner.selectByCode("2");

                baudSpinner.clearItems();
                baudSpinner.addItemWithCode("9600", "2");
                baudSpinner.selectByCode("2");

            } else if (upperResult.contains("TRANSMDS")) {
                // TransMDS shares code 2 with Direct, just as the two patrol items do in onCreate.
                patrolSpinner.selectByCode("2");

                baudSpinner.clearItems();
                baudSpinner.addItemWithCode("9600", "2");
                baudSpinner.selectByCode("2");

            } else if (upperResult.contains("TRIMARK3")) {
                patrolSpinner.selectByCode("4");

                baudSpinner.clearItems();
                baudSpinner.addItemWithCode("19200", "3");
                baudSpinner.selectByCode("3");

            } else if (upperResult.contains("SOUTH")) {
                patrolSpinner.selectByCode("5");

                baudSpinner.clearItems();
                baudSpinner.addItemWithCode("9600", "2");
                baudSpinner.addItemWithCode("19200", "3");
                baudSpinner.selectByCode("2");

            } else if (upperResult.contains("TRANSEOT")) {
                patrolSpinner.selectByCode("8");

                baudSpinner.clearItems();
                baudSpinner.addItemWithCode("4800", "1");
                baudSpinner.addItemWithCode("9600", "2");
                baudSpinner.selectByCode("2");

            } else {
                bPatrolModule = false;
            }

            // A recognized protocol completes this step, and the serial port baud rate is
            // requested next.
            if (bPatrolModule) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_patrol, true);
                activity.sendCommand("cfg_sbau");
            } else {
                // the reply belongs to the last read command
                if (!activity.lastCommand.equals("cfg_sbau")) {
                    if (!activity.lastCommand.equals("cfg_baud")) {
                        if (activity.lastCommand.equals("cfg_firm")) {
                            // The firmware reply is shown as received. Model, frequency range and
                            // power are fixed strings written next to it, not values read from the
                            // device, and the hardware version is requested next.
                            activity.setTextOrButtonText(R.id.activity_radio_station_setting_text_firm, reply);
                            activity.setTextOrButtonText(R.id.activity_radio_station_setting_text_model, "HX-U202");
                            activity.setTextOrButtonText(R.id.activity_radio_station_setting_text_range, "410-470MHz");
                            activity.setTextOrButtonText(R.id.activity_radio_station_setting_text_power, "5W/35W");

                            activity.setLabelState(R.id.activity_radio_station_setting_label_firm, true);
                            activity.setLabelState(R.id.activity_radio_station_setting_label_model, true);
                            activity.setLabelState(R.id.activity_radio_station_setting_label_range, true);
                            activity.setLabelState(R.id.activity_radio_station_setting_label_power, true);

                            activity.sendCommand("cfg_hard");

                        } else if (activity.lastCommand.equals("cfg_hard")) {
                            activity.setTextOrButtonText(R.id.activity_radio_station_setting_text_hard, reply);
                            activity.setLabelState(R.id.activity_radio_station_setting_label_hard, true);

                            activity.sendCommand("cfg_sern");

                        } else if (activity.lastCommand.equals("cfg_sern")) {
                            activity.setTextOrButtonText(R.id.activity_radio_station_setting_text_sn, reply);
                            activity.setLabelState(R.id.activity_radio_station_setting_label_sn, true);

                            // Clearing lastCommand ends the read chain. A later reply without
                            // recognized content then matches no branch here or in
                            // handleConfigReply and produces the parse-error toast.
                            activity.showToastText(activity.getString(R.string.activity_radio_station_setting_toast_read_succeed),false);

                            activity.lastCommand = "";
                        } else {
                            // unexpected data which ignored
                            bDataParseSuccess = false;
                        }
                    } else {
                        try {
                            // Air baud reply: 4800, 9600, 19200, 38400, 57600 and 115200 map to
                            // codes 1 to 6, and any other number selects code 2. A non-numeric
                            // reply skips the update and leaves the label red, but cfg_firm is
                            // still sent so the chain goes on.
                            int iBaud = Integer.valueOf(reply);
                            GeoDropDownSpinner portAirSpinner = (GeoDropDownSpinner) activity
                                    .findViewById(R.id.activity_radio_station_setting_geospinner_baud_air);
                            switch (iBaud) {
                            case 4800:
                                portAirSpinner.selectByCode("1");
                                break;

                            case 9600:
                                portAirSpinner.selectByCode("2");
                                break;

                            case 19200:
                                portAirSpinner.selectByCode("3");
                                break;

                            case 38400:
                                portAirSpinner.selectByCode("4");
                                break;

                            case 57600:
                                portAirSpinner.selectByCode("5");
                                break;

                            case 115200:
                                portAirSpinner.selectByCode("6");
                                break;

                            default:
                                portAirSpinner.selectByCode("2");
                                break;
                            }

                            activity.setLabelState(R.id.activity_radio_station_setting_label_baud_air, true);

                        } catch (NumberFormatException e) {
                            // continue execute
                        }

                        activity.sendCommand("cfg_firm");
                    }

                } else {
                    try {
                        // Port baud reply: 9600 maps to 1, 19200 to 2, 38400 to 3, 57600 to 4 and
                        // 115200 to 5, matching the port baud spinner built in onCreate. Any other
                        // number falls back to code 2 (19200). A non-numeric reply only skips the
                        // update, and cfg_baud is sent either way.
                        int iBaud = Integer.valueOf(reply);
                        GeoDropDownSpinner portBaudSpinner = (GeoDropDownSpinner) activity
                                .findViewById(R.id.activity_radio_station_setting_geospinner_baud_port);

                        switch (iBaud) {
                        case 9600:
                            portBaudSpinner.selectByCode("1");
                            break;

                        case 19200:
                            portBaudSpinner.selectByCode("2");
                            break;

                        case 38400:
                            portBaudSpinner.selectByCode("3");
                            break;

                        case 57600:
                            portBaudSpinner.selectByCode("4");
                            break;

                        case 115200:
                            portBaudSpinner.selectByCode("5");
                            break;

                        default:
                            portBaudSpinner.selectByCode("2");
                            break;
                        }

                        activity.setLabelState(R.id.activity_radio_station_setting_label_baud_port, true);

                    } catch (NumberFormatException e) {
                        // continue execute
                    }

                    activity.sendCommand("cfg_baud");
                }
            }
        }

        // Stays true for every recognized reply, even one whose number failed to parse. Only the
        // case where lastCommand matches nothing sets it to false.
        return bDataParseSuccess;
    }

    /**
     * Handles one step of the write chain. lastCommand tells which write was acknowledged: each
     * prefix is a command name plus a space, so bare read commands never match. When the reply is
     * exactly OK the label turns black; then the next write is sent and markSendTime restarts the
     * timeout clock. The order is channels 1-8, current channel, protocol, port baud, air baud.
     * Any reply advances the chain. The method returns false only when lastCommand matches no
     * step.
     */
    static boolean handleConfigReply(RadioStationSettingActivity activity, String reply){
        if (activity.lastCommand.contains("cfg_ch_1 ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_1, true);
            }

            // The next channel's field is parsed here. Non-numeric text gives -1, and so does an
            // entered value of exactly -1; in that case nothing is sent and the clock is not
            // refreshed. The chain then stops, and the watcher re-enables the set button about
            // five seconds later.
            double hz = activity.parseFrequency(activity.readText(R.id.activity_radio_station_setting_edit_chanel_2));
            if (hz != -1) {
                // Channel 2 goes out with three decimals in English locale, so 442 becomes
                // "cfg_ch_2 442.000".
                activity.sendCommand(String.format(Locale.ENGLISH, "cfg_ch_2 %.3f", hz));

                activity.markSendTime();
            }

        } else if (activity.lastCommand.contains("cfg_ch_2 ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_2, true);
            }

            double hz = activity.parseFrequency(activity.readText(R.id.activity_radio_station_setting_edit_chanel_3));
            if (hz != -1) {
                // From channel 3 on, the value is appended in Double's own string form, so 443
                // becomes "cfg_ch_3 443.0". The steps for channels 4 to 8 follow the same pattern.
                activity.sendCommand("cfg_ch_3 " + hz);

                activity.markSendTime();
            }

        } else if (activity.lastCommand.contains("cfg_ch_3 ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_3, true);
            }

            double hz = activity.parseFrequency(activity.readText(R.id.activity_radio_station_setting_edit_chanel_4));
            if (hz != -1) {
                activity.sendCommand("cfg_ch_4 " + hz);

                activity.markSendTime();
            }

        } else if (activity.lastCommand.contains("cfg_ch_4 ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_4, true);
            }

            double hz = activity.parseFrequency(activity.readText(R.id.activity_radio_station_setting_edit_chanel_5));
            if (hz != -1) {
                activity.sendCommand("cfg_ch_5 " + hz);

                activity.markSendTime();
            }

        } else if (activity.lastCommand.contains("cfg_ch_5 ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_5, true);
            }

            double hz = activity.parseFrequency(activity.readText(R.id.activity_radio_station_setting_edit_chanel_6));
            if (hz != -1) {
                activity.sendCommand("cfg_ch_6 " + hz);

                activity.markSendTime();
            }

        } else if (activity.lastCommand.contains("cfg_ch_6 ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_6, true);
            }

            double hz = activity.parseFrequency(activity.readText(R.id.activity_radio_station_setting_edit_chanel_7));
            if (hz != -1) {
                activity.sendCommand("cfg_ch_7 " + hz);

                activity.markSendTime();
            }

        } else if (activity.lastCommand.contains("cfg_ch_7 ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_7, true);
            }

            double hz = activity.parseFrequency(activity.readText(R.id.activity_radio_station_setting_edit_chanel_8));
            if (hz != -1) {
                activity.sendCommand("cfg_ch_8 " + hz);

                activity.markSendTime();
            }

        } else if (activity.lastCommand.contains("cfg_ch_8 ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_chanel_8, true);
            }

            GeoDropDownSpinner currentChannelSpinner = (GeoDropDownSpinner) activity.findViewById(R.id.activity_radio_station_setting_geospinner_current_channel);
            String strSelectItem = currentChannelSpinner.getSelectedCode();
            // After the last channel, the current channel is written as the spinner's selected
            // code. That code equals its label "1" to "8", as set up in onCreate.
            activity.sendCommand("cfg_ch_n " + strSelectItem);

            activity.markSendTime();

        } else if (activity.lastCommand.contains("cfg_ch_n ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_current_channel, true);
            }

            GeoDropDownSpinner patrolSpinner = (GeoDropDownSpinner) activity.findViewById(R.id.activity_radio_station_setting_geospinner_patrol);
            String strSelectItem = patrolSpinner.getSelectedCode();
            // The protocol is written as the patrol spinner's code, so Trimark3 sends "cfg_prtl
            // 4", and both Direct and TransMDS send 2.
            activity.sendCommand("cfg_prtl " + strSelectItem);

            activity.markSendTime();

        } else if (activity.lastCommand.contains("cfg_prtl ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_patrol, true);
            }

            GeoDropDownSpinner portBaudSpinner = (GeoDropDownSpinner) activity
                    .findViewById(R.id.activity_radio_station_setting_geospinner_baud_port);
            String strSelectItem = portBaudSpinner.getSelectedCode();
            // The port baud code is sent, not the rate itself: 38400 is code 3, which gives
            // "cfg_sbau 3".
            activity.sendCommand("cfg_sbau " + strSelectItem);

            activity.markSendTime();

        } else if (activity.lastCommand.contains("cfg_sbau ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_baud_port, true);
            }

            GeoDropDownSpinner airBaudSpinner = (GeoDropDownSpinner) activity
                    .findViewById(R.id.activity_radio_station_setting_geospinner_baud_air);
            String strSelectItem = airBaudSpinner.getSelectedCode();
            // The air baud is also sent as its code, so 9600 sends "cfg_baud 2".
            activity.sendCommand("cfg_baud " + strSelectItem);

            activity.markSendTime();

        } else if (activity.lastCommand.contains("cfg_baud ")) {
            if (reply.equals(REPLY_TRUE)) {
                activity.setLabelState(R.id.activity_radio_station_setting_label_baud_air, true);
            }

            // After the final step the success toast is shown whatever the reply was. Moving
            // lastSendTime back by 10000 ms (1000 × (5 + 5)) puts the watcher past its 5000 ms
            // limit, so it exits at its next check and re-enables the button within about a
            // second. Clearing lastCommand means later replies match no step.
            activity.showToastText(activity.getString(R.string.activity_radio_station_setting_toast_set_succeed),false);

            // end the timeout wait
            activity.lastSendTime = System.currentTimeMillis()
                    - (1000 * (WAIT_TIMEOUT_COSTLY + 5));

            activity.lastCommand = "";

        } else {
            // Not a write acknowledgement; the caller then shows the parse-error toast.
            return false;
        }

        return true;
    }

    /**
     * disposable thread for timing wait
     */
    private Thread workerThread;
    /**
     * The last command sent, without CR/LF, which both parsers branch on. Read commands are bare
     * names while write commands carry a space and a value, and that is how the two chains tell
     * their replies apart.
     */
    private String lastCommand = "";
    /**
     * Time in milliseconds of the latest write step. It is written on the UI thread and polled by
     * the watcher thread.
     */
    private long lastSendTime = 0;

    /**
     * Seconds the watcher waits after the latest write step before re-enabling the set button.
     */
    private static final int WAIT_TIMEOUT_COSTLY = 5;

    /**
     * Returns the parsed number, or -1 when the text is not a number. onClick also uses it to
     * check that a baud spinner's text is numeric, so "38400" gives 38400.0.
     */
    private double parseFrequency(String text) {
        double hz = -1;
        try {
            hz = Double.valueOf(text);
        } catch (NumberFormatException e) {
        }
        return hz;
    }

    /**
     * Turns all 18 value labels red before a full read, including the six device-info labels. The
     * set path resets only the twelve setting labels.
     */
    private void resetLabelColors() {
        setLabelState(R.id.activity_radio_station_setting_label_chanel_1, false);
        setLabelState(R.id.activity_radio_station_setting_label_chanel_2, false);
        setLabelState(R.id.activity_radio_station_setting_label_chanel_3, false);
        setLabelState(R.id.activity_radio_station_setting_label_chanel_4, false);
        setLabelState(R.id.activity_radio_station_setting_label_chanel_5, false);
        setLabelState(R.id.activity_radio_station_setting_label_chanel_6, false);
        setLabelState(R.id.activity_radio_station_setting_label_chanel_7, false);
        setLabelState(R.id.activity_radio_station_setting_label_chanel_8, false);
        setLabelState(R.id.activity_radio_station_setting_label_current_channel, false);
        setLabelState(R.id.activity_radio_station_setting_label_patrol, false);
        setLabelState(R.id.activity_radio_station_setting_label_baud_port, false);
        setLabelState(R.id.activity_radio_station_setting_label_baud_air, false);
        setLabelState(R.id.activity_radio_station_setting_label_model, false);
        setLabelState(R.id.activity_radio_station_setting_label_firm, false);
        setLabelState(R.id.activity_radio_station_setting_label_power, false);
        setLabelState(R.id.activity_radio_station_setting_label_hard, false);
        setLabelState(R.id.activity_radio_station_setting_label_range, false);
        setLabelState(R.id.activity_radio_station_setting_label_sn, false);
    }

    private void sendCommand(String command) {
        // Each command is sent with CR LF appended, as bytes in the platform default charset, so
        // "cfg_sbau 3" is written as "cfg_sbau 3\r\n".
        command = command + "\r\n";
        final byte[] writeBuffer = command.getBytes();
        radioLink.write(writeBuffer.length, writeBuffer);
        // remembered without line ending to match the reply against it
        lastCommand = command.trim();
    }

    /**
     * Red means a value not yet read or acknowledged, black means one that was. An id that does
     * not resolve to a TextView, including a missing view, is ignored.
     */
    private void setLabelState(int viewId, boolean success) {
        View textView = findViewById(viewId);

        if (textView instanceof TextView) {
            if (!success) {
                ((TextView) textView).setTextColor(Color.RED);
            } else {
                ((TextView) textView).setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Restarts the watcher's five-second window. Each write step calls it right after sending.
     */
    private void markSendTime() {
        lastSendTime = System.currentTimeMillis();
    }

    /**
     * Runs on workerThread, which only the set button starts. It polls once a second instead of
     * waiting for a reply, so each markSendTime extends the wait. With a step every two seconds it
     * keeps looping, and once five seconds pass with no new send it leaves.
     */
    private Runnable timeoutWatcher = new Runnable() {
        @Override
        public void run() {
            // wait until 5 seconds have passed since the last command was sent
            while (!workerThread.isInterrupted()
                    && System.currentTimeMillis() - lastSendTime < (1000 * WAIT_TIMEOUT_COSTLY)) {
                try {
                    Thread.sleep(1000);
                    continue;

                } catch (InterruptedException e) {
                }
                // An interrupt during sleep is caught, then the loop reaches break, so an
                // interruption also ends the wait and the button is still re-enabled.
                break;
            }

            // reset UI status
            uiHandler.sendEmptyMessage(WHAT_COMMAND_SEND_TIMEOUT);
        }
    };

    @Override
    public void onItemSelected2(View v, String dropDownText, String dropDownCode) {
        // The first switch reacts only to the patrol spinner. It rebuilds the air baud list with
        // the rates allowed for the chosen protocol and selects a default, using the same lists
        // handleReply builds, so a user choice and a read result give the same list. A code with
        // no case leaves the list unchanged.
        switch (v.getId()) {
            case R.id.activity_radio_station_setting_geospinner_patrol: {
                GeoDropDownSpinner airBaudSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_radio_station_setting_geospinner_baud_air);
                // clear last item and add suitable for current item
                switch (dropDownCode) {
                    case "1":
                        airBaudSpinner.clearItems();
                        airBaudSpinner.addItemWithCode("9600", "2");
                        airBaudSpinner.selectByCode("2");
                        break;

                    case "2":
                        airBaudSpinner.clearItems();
                        airBaudSpinner.addItemWithCode("9600", "2");
                        airBaudSpinner.selectByCode("2");
                        break;

                    case "3":
                        airBaudSpinner.clearItems();
                        airBaudSpinner.addItemWithCode("9600", "2");
                        airBaudSpinner.selectByCode("2");
                        break;

                    case "4":
                        airBaudSpinner.clearItems();
                        airBaudSpinner.addItemWithCode("19200", "3");
                        airBaudSpinner.selectByCode("3");
                        break;

                    case "5":
                        airBaudSpinner.clearItems();
                        airBaudSpinner.addItemWithCode("9600", "2");
                        airBaudSpinner.addItemWithCode("19200", "3");
                        airBaudSpinner.selectByCode("2");
                        break;

                    case "8":
                        airBaudSpinner.clearItems();
                        airBaudSpinner.addItemWithCode("4800", "1");
                        airBaudSpinner.addItemWithCode("9600", "2");
                        airBaudSpinner.selectByCode("2");
                        break;

                    default:
                        break;
                }
            }
        }

        // fill the channel frequencies of the selected preset
        switch (v.getId()) {
            // Preset spinner: code 0 (custom) clears all eight channel fields for manual entry,
            // and codes 1-3 fill in fixed frequency sets. Filling the fields sends nothing; the
            // values reach the radio only through the set button.
            case R.id.activity_radio_station_setting_geospinner_default:
                switch (dropDownCode) {
                    case "0":
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_1, "");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_2, "");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_3, "");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_4, "");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_5, "");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_6, "");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_7, "");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_8, "");
                        break;

                    case "1":
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_1, "438.125");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_2, "440.125");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_3, "441.125");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_4, "442.125");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_5, "443.125");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_6, "444.125");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_7, "446.125");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_8, "447.125");
                        break;
                    case "2":
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_1, "441.0");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_2, "442.0");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_3, "443.0");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_4, "444.0");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_5, "445.0");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_6, "446.0");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_7, "447.0");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_8, "448.0");
                        break;
                    case "3":
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_1, "463.125");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_2, "464.125");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_3, "465.125");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_4, "466.125");

                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_5, "463.625");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_6, "464.625");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_7, "465.625");
                        setTextOrButtonText(R.id.activity_radio_station_setting_edit_chanel_8, "466.625");
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_radio_station_setting_title_btn_back:
            case R.id.activity_radio_station_setting_btn_back:
                finish();
                break;
            case R.id.activity_radio_station_setting_btn_open:
                GeoDropDownSpinner portSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_radio_station_setting_geospinner_port);
                GeoDropDownSpinner baudSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_radio_station_setting_geospinner_port_baud_rate);

                // Port and baud must both be selected. They are joined as "port:baud", for example
                // "ttyHSL0:38400", and passed to configure before connect. The same button closes
                // an open link, and the result comes back through connectListener, which updates
                // the button label.
                if (portSpinner.getSelectedText().equals("")
                        || baudSpinner.getSelectedText().equals("")) {
                    showToastText(getString(R.string.activity_radio_station_setting_toast_serial_info_error),false);
                    return;
                } else {
                    String serialPort = portSpinner.getSelectedText() + ":"
                            + baudSpinner.getSelectedText();

                    if (radioLink.isOpen()) {
                        radioLink.disconnect();
                    } else {
                        radioLink.configure(serialPort);
                        radioLink.connect();
                    }
                }
                break;
            case R.id.activity_radio_station_setting_btn_read:
                // reset all label status
                resetLabelColors();

                // Starts the read chain. No watcher thread is started for reads, and neither
                // button is disabled while a read runs.
                sendCommand("cfg_ch_1");
                break;
            case R.id.activity_radio_station_setting_btn_set:

                // Both baud spinners must also show numeric text. The first failed check shows its
                // toast and nothing is sent.
                boolean bCheckSuccess = true;

                // all eight channels must be entered
                if (readText(R.id.activity_radio_station_setting_edit_chanel_1).equals("")
                        || readText(R.id.activity_radio_station_setting_edit_chanel_2).equals("")
                        || readText(R.id.activity_radio_station_setting_edit_chanel_3).equals("")
                        || readText(R.id.activity_radio_station_setting_edit_chanel_4).equals("")
                        || readText(R.id.activity_radio_station_setting_edit_chanel_5).equals("")
                        || readText(R.id.activity_radio_station_setting_edit_chanel_6).equals("")
                        || readText(R.id.activity_radio_station_setting_edit_chanel_7).equals("")
                        || readText(R.id.activity_radio_station_setting_edit_chanel_8).equals("")) {
                    bCheckSuccess = false;
                    showToastText(getString(R.string.activity_radio_station_setting_toast_chanel_hz_error),false);

                } else {
                    // The check uses the selected text, such as "38400", while the write chain
                    // later sends the code.
                    String targetPort = ((GeoDropDownSpinner) findViewById(R.id.activity_radio_station_setting_geospinner_baud_port)).getSelectedText();
                    if (targetPort.equals("") || this.parseFrequency(targetPort) == -1) {
                        bCheckSuccess = false;
                        showToastText(getString(R.string.activity_radio_station_setting_toast_baud_port_error),false);

                    } else {
                        targetPort = ((GeoDropDownSpinner) findViewById(R.id.activity_radio_station_setting_geospinner_baud_air)).getSelectedText();
                        if (targetPort.equals("") || this.parseFrequency(targetPort) == -1) {
                            bCheckSuccess = false;
                            showToastText(getString(R.string.activity_radio_station_setting_toast_baud_air_error),false);
                        }
                    }
                }

                if (!bCheckSuccess) {
                    return;
                }

                // reset all label status
                setLabelState(R.id.activity_radio_station_setting_label_chanel_1, false);
                setLabelState(R.id.activity_radio_station_setting_label_chanel_2, false);
                setLabelState(R.id.activity_radio_station_setting_label_chanel_3, false);
                setLabelState(R.id.activity_radio_station_setting_label_chanel_4, false);
                setLabelState(R.id.activity_radio_station_setting_label_chanel_5, false);
                setLabelState(R.id.activity_radio_station_setting_label_chanel_6, false);
                setLabelState(R.id.activity_radio_station_setting_label_chanel_7, false);
                setLabelState(R.id.activity_radio_station_setting_label_chanel_8, false);
                setLabelState(R.id.activity_radio_station_setting_label_current_channel, false);
                setLabelState(R.id.activity_radio_station_setting_label_patrol, false);
                setLabelState(R.id.activity_radio_station_setting_label_baud_port, false);
                setLabelState(R.id.activity_radio_station_setting_label_baud_air, false);

                try {
                    // Only channel 1 is parsed here. If it is not numeric nothing is sent, the
                    // button stays enabled and no watcher starts. Otherwise the first write goes
                    // out in Double's string form, for example "cfg_ch_1 438.125", and each reply
                    // moves the chain on in handleConfigReply.
                    double hz = Double.valueOf(readText(R.id.activity_radio_station_setting_edit_chanel_1));
                    sendCommand("cfg_ch_1 " + hz);

                    // set button disable to avoid many times click
                    findViewById(R.id.activity_radio_station_setting_btn_set).setEnabled(false);

                    markSendTime();
                    // The send time is marked before the watcher starts, so its first check sees a
                    // fresh time. workerThread is assigned before start(), so the runnable's
                    // isInterrupted() check refers to this new thread.
                    workerThread = new Thread(timeoutWatcher);
                    workerThread.start();

                } catch (NumberFormatException e) {
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_station_setting);
        
        // Both listeners are attached here, before the open button can trigger connect, so no
        // connect or data event can arrive without a handler.
        radioLink.listener = connectListener;
        radioLink.dataListener = ioCallback;

        findViewById(R.id.activity_radio_station_setting_btn_read).setOnClickListener(this);
        findViewById(R.id.activity_radio_station_setting_btn_set).setOnClickListener(this);
        findViewById(R.id.activity_radio_station_setting_btn_back).setOnClickListener(this);
        findViewById(R.id.activity_radio_station_setting_btn_open).setOnClickListener(this);
        findViewById(R.id.activity_radio_station_setting_title_btn_back).setOnClickListener(this);

        // update air baud items when patrol type selected
        ((GeoDropDownSpinner) findViewById(R.id.activity_radio_station_setting_geospinner_patrol)).setListener(this);

        // initialize COMM port spinner
        GeoDropDownSpinner spinner = (GeoDropDownSpinner) this.findViewById(R.id.activity_radio_station_setting_geospinner_port);
        // Only one serial device is offered. Its code equals its text, and the text is what goes
        // into the configure string.
        spinner.addItemWithCode("ttyHSL0", "ttyHSL0");

        spinner.selectByCode("ttyHSL0");

        // initialize COMM baud rate spinner
        spinner = (GeoDropDownSpinner) this
                .findViewById(R.id.activity_radio_station_setting_geospinner_port_baud_rate);
        // Here the codes equal the rate texts, unlike the port baud spinner further down, whose
        // codes are indices. The default is 38400.
        spinner.addItemWithCode("9600", "9600");
        spinner.addItemWithCode("19200", "19200");
        spinner.addItemWithCode("38400", "38400");
        spinner.addItemWithCode("57600", "57600");
        spinner.addItemWithCode("115200", "115200");

        spinner.selectByCode("38400");

        // Default channel spinner
        GeoDropDownSpinner defaultCHSpinner = (GeoDropDownSpinner) this
                .findViewById(R.id.activity_radio_station_setting_geospinner_default);
        // Codes 1-3 select frequency sets in onItemSelected2, and 0 is the custom entry. Code 0 is
        // selected before setListener, so this initial choice is not delivered to onItemSelected2.
        defaultCHSpinner.addItemWithCode("Northwind", "1");
        defaultCHSpinner.addItemWithCode("UniStrong", "2");
        defaultCHSpinner.addItemWithCode("Other", "3");
        defaultCHSpinner.addItemWithCode(getString(R.string.activity_rover_network_set_cors_custom), "0");

        defaultCHSpinner.selectByCode("0");
        defaultCHSpinner.setListener(this);

        // current channel
        GeoDropDownSpinner currentChannelSpinner = (GeoDropDownSpinner) this
                .findViewById(R.id.activity_radio_station_setting_geospinner_current_channel);
        // The codes equal the channel numbers, so a digit read from a reply can be selected
        // directly and the selected code sent unchanged.
        currentChannelSpinner.addItemWithCode("1", "1");
        currentChannelSpinner.addItemWithCode("2", "2");
        currentChannelSpinner.addItemWithCode("3", "3");
        currentChannelSpinner.addItemWithCode("4", "4");
        currentChannelSpinner.addItemWithCode("5", "5");
        currentChannelSpinner.addItemWithCode("6", "6");
        currentChannelSpinner.addItemWithCode("7", "7");
        currentChannelSpinner.addItemWithCode("8", "8");

        // patrol type
        spinner = (GeoDropDownSpinner) RadioStationSettingActivity.this
                .findViewById(R.id.activity_radio_station_setting_geospinner_patrol);
        // These codes are what cfg_prtl sends and what handleReply selects. Direct and TransMDS
        // share code 2.
        spinner.addItemWithCode("Trimtalk", "1");
        spinner.addItemWithCode("Direct", "2");
        spinner.addItemWithCode("TransMDS", "2");
        spinner.addItemWithCode("Trimark3", "4");// 19200
        spinner.addItemWithCode("South", "5");
        spinner.addItemWithCode("TRANSEOT", "8");

        // serial port baud
        spinner = (GeoDropDownSpinner) RadioStationSettingActivity.this
                .findViewById(R.id.activity_radio_station_setting_geospinner_baud_port);
        // The index-style codes 1-5 are what cfg_sbau sends, and handleReply maps read rates back
        // to the same codes.
        spinner.addItemWithCode("9600", "1");
        spinner.addItemWithCode("19200", "2");
        spinner.addItemWithCode("38400", "3");
        spinner.addItemWithCode("57600", "4");
        spinner.addItemWithCode("115200", "5");

        // 38400 by default
        spinner.selectByCode("3");

        // air link baud
        spinner = (GeoDropDownSpinner) RadioStationSettingActivity.this
                .findViewById(R.id.activity_radio_station_setting_geospinner_baud_air);
        // Starts with only 9600 (code 2). The list is rebuilt whenever a protocol is chosen or
        // read.
        spinner.addItemWithCode("9600", "2");
        spinner.selectByCode("2");

        // Every label starts red until a read or a write turns it black.
        resetLabelColors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the link if it is still open, so the connection does not outlive the screen.
        if (radioLink.isOpen()) {
            radioLink.disconnect();
        }
    }
}
