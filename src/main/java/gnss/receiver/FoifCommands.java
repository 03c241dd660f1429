/*
 * Builds the byte-level command sequences that configure and query a GNSS receiver over a framed
 * hex protocol, and returns them as CommandRequest entries in the inherited messageList. Every
 * request comes from buildPacket, which frames a one-byte command code and a hex payload with a
 * header, the complemented code, a length byte and an XOR checksum. buildFrame supplies the
 * three-byte header that the reply is expected to start with. The public builders either clear
 * messageList or append to it, and several call one another: buildFullConfig and
 * buildExtendedRequest call buildSetup, which calls buildChannelRequest, which calls
 * getApnCommands. Whether earlier commands survive therefore depends on the clear flags passed
 * down. The receiverType field, set through onCommand, selects how buildFullConfig encodes base
 * coordinates.
 */
package gnss.receiver;

import app.gnss2.AlgorithmSettings;
import app.gnss2.CentroidAccumulator;
import app.gnss2.Config2;
import app.gnss2.ConnectionConfig;
import app.gnss2.ConnectionSettings;
import app.gnss2.ConnectionSettings2;
import app.gnss2.CoordinateSettings;
import app.gnss2.CorrectionProtocol;
import app.gnss2.DataSourceType;
import app.gnss2.DefaultSettings;
import app.gnss2.DualSlot;
import app.gnss2.RateOption;
import app.gnss2.SerialConfig;
import app.gnss2.TrackingParams;
import com.bratania.base.UnitUtils;
import com.bratania.cube.LocalizedFormat;
import com.bratania.device.GpsDeviceType;
import app.command.Command;
import app.command.CommandRequest;
import com.bratania.base.UnitUtils;
import com.bratania.cube.LocalizedFormat;
import java.util.ArrayList;
import java.util.Locale;
import network.ApnInfo;
import text.StringFormat;
import util.StringUtils;

public class FoifCommands extends DeviceHandler {
   /**
    * Chooses the coordinate encoding in buildFullConfig. It stays at GnssBrand._Novatel_0 until
    * onCommand replaces it, so onCommand must run before buildFullConfig for the other encoding to
    * be used.
    */
   protected GnssBrand receiverType = GnssBrand._Novatel_0;

   /**
    * Builds the three bytes that a reply to the given command code is matched against: header 94,
    * the code, and the code XOR 255. For "22" the code is 34 and the frame is {94, 34, (byte)
    * 221}. Any two-digit hex code works, because the mask keeps only the low byte of the parsed
    * value.
    */
   private byte[] buildFrame(String hexCommand) {
      byte[] frame = new byte[3];
      frame[0] = 94; // 命令包头
      int commandByte = Integer.valueOf(hexCommand, 16).byteValue() & 255;
      frame[1] = (byte) commandByte; // cmd
      frame[2] = (byte) (commandByte ^ 255);
      return frame;
   }

   /**
    * Combines a role bit (1 for base, 2 for rover) with one bit for the correction source from
    * config.getMode(). A mode not listed falls back to the UHF radio bit 16. A base on the
    * internal network gives 1 | 32 = 33 (0x21) and a rover on it gives 2 | 32 = 34 (0x22). Callers
    * write the result as one payload byte, and it stays below 256 because at most one source bit
    * is added.
    */
   private int getAccessFlags(boolean isBase, Config2 config) {
      int flags = isBase ? 1 : 2;
      // With no correction source, only the role bit remains in the result.
      if (config.getMode() == DataSourceType.None_0) {
         flags |= 0;
      } else if (config.getMode() == DataSourceType.UHFRadio_2) {
         flags |= 16;
      } else if (config.getMode() == DataSourceType.DeviceInternalNetwork_1) {
         flags |= 32;
      } else if (config.getMode() == DataSourceType.ExternalSerialPort_3) {
         flags |= 128;
      } else if (config.getMode() == DataSourceType.SentByFieldControllerApp_4) {
         flags |= 64;
      } else {
         flags |= 16;
      }
      return flags;
   }

   /**
    * Frames a command as space-separated uppercase hex: header 94, the code, the code XOR 255, a
    * payload length byte, the payload bytes, then the XOR of all preceding bytes. Spaces in
    * payloadHex are ignored, so callers may pass "00 01" or "0001". With code "06" and no payload
    * the array has five bytes and the result is "5E 06 F9 00 A1".
    */
   private String buildPacket(String commandHex, String payloadHex) {
      String packet = "";
      String replace = payloadHex.replace(" ", "");
      int dataLen = replace.length() / 2;
      // Four framing bytes and the checksum surround the payload, so the array holds dataLen + 5
      // bytes.
      byte[] dataArray = new byte[dataLen + 6 - 1];
      dataArray[0] = 94; // 命令包头
      // Byte.parseByte rejects values above 7F, so commandHex must lie in 00..7F. Every code
      // passed in this class is within that range.
      dataArray[1] = Byte.parseByte(commandHex, 16); // cmd
      dataArray[2] = (byte) ((dataArray[1] & 255) ^ 255);
      // Only the low eight bits of the length survive the cast, so the length byte matches the
      // payload only when the payload is at most 255 bytes.
      dataArray[3] = (byte) dataLen;
      int index = 0;
      // Consumes the payload two hex digits at a time. An odd trailing digit is left over and
      // never written.
      while (replace.length() >= 2) {
         String hexPair = replace.substring(0, 2);
         replace = replace.substring(2);
         dataArray[index + 4] = Integer.valueOf(hexPair, 16).byteValue();
         index++;
      }
      int checksum = 0;
      // The checksum covers header, code, complement, length and payload, which is every slot but
      // the last. For code 22 with payload 0A 41, the running XOR goes 5E, 7C, A1, A3, A9, E8, so
      // the final byte is E8.
      for (int i = 0; i < dataLen + 4; i++) {
         checksum ^= dataArray[i];
      }
      dataArray[dataLen + 4] = (byte) checksum;
      for (int i = 0; i < dataArray.length; i++) {
         packet = StringUtils.concat(packet,
               StringFormat.formatWithLocale(Locale.ENGLISH, "%02X ", dataArray[i]));
      }
      return packet.trim();
   }

   @Override
   public void selectDeviceType(GpsDeviceType gpsDevice) {
      super.selectDeviceType(gpsDevice);
   }

   /**
    * Appends the set-APN command 22 and returns messageList itself. With clearList false, earlier
    * commands are kept; buildRangeRequest and buildChannelRequest rely on this to splice it into their
    * sequences.
    */
   public ArrayList getApnCommands(ApnInfo apnInfo, boolean clearList) {
      if (clearList) {
         this.messageList.clear();
      }
      // The APN name is sent as a length byte followed by one hex byte per character, so "abc"
      // becomes the payload "03616263". Names must be shorter than 256 characters and use
      // character values below 256, or a field widens past two hex digits and shifts the bytes
      // after it.
      String apnName = "";
      for (int i = 0; i < ((String) apnInfo.first).length(); i++) {
         String tmp = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X",
               (int) ((String) apnInfo.first).charAt(i));
         apnName = StringUtils.concat(apnName, tmp);
      }
      String payload = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X%s",
            ((String) apnInfo.first).length(), apnName);
      CommandRequest cmdRequest22 = new CommandRequest();
      cmdRequest22.commandText = this.buildPacket("22", payload);
      cmdRequest22.responseHeader = this.buildFrame("22");
      cmdRequest22.responseHeaderLength = 3;
      cmdRequest22.resendInterval = 3;
      cmdRequest22.retriesLeft = 9;
      cmdRequest22.description = "设置APN名称";
      String desc = StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]",
            (String) apnInfo.first);
      cmdRequest22.description = cmdRequest22.description + desc;
      this.messageList.add(cmdRequest22);
      return this.messageList;
   }

   /**
    * Queues eight read commands with empty payloads, in the order 06, 02, 03, 64, 70, 01, 1A, 08,
    * each with resend interval 3 and 9 retries. With clearList false the reads are appended after
    * whatever messageList already holds. gpsDevice and connectionType do not affect the result.
    */
   @Override
   public ArrayList<Command> buildReplies(GpsDeviceType gpsDevice, ConnectionType connectionType,
         boolean clearList) {
      if (clearList) {
         this.messageList.clear();
      }
      // Each read carries an empty payload, so its packet is five bytes: header, code, complement,
      // length 0 and checksum.
      CommandRequest cmdReadMainboard = new CommandRequest();
      cmdReadMainboard.commandText = this.buildPacket("06", "");
      cmdReadMainboard.resendInterval = 3;
      cmdReadMainboard.retriesLeft = 9;
      cmdReadMainboard.responseHeader = this.buildFrame("06");
      cmdReadMainboard.responseHeaderLength = 3;
      cmdReadMainboard.description = "读取主板信息";
      // Each AddingResultFactory.addAndCreateResult call takes the request just filled in and
      // hands back the next one to fill. Only the last request of the chain, the 08 read, is added
      // to messageList directly.
      CommandRequest cmdReadHardwareVersion = AddingResultFactory
            .addAndCreateResult(this.messageList, cmdReadMainboard);
      cmdReadHardwareVersion.commandText = this.buildPacket("02", "");
      cmdReadHardwareVersion.resendInterval = 3;
      cmdReadHardwareVersion.retriesLeft = 9;
      cmdReadHardwareVersion.responseHeader = this.buildFrame("02");
      cmdReadHardwareVersion.responseHeaderLength = 3;
      cmdReadHardwareVersion.description = "读取硬件版本";
      CommandRequest cmdReadMainboardSerial = AddingResultFactory
            .addAndCreateResult(this.messageList, cmdReadHardwareVersion);
      cmdReadMainboardSerial.commandText = this.buildPacket("03", "");
      cmdReadMainboardSerial.resendInterval = 3;
      cmdReadMainboardSerial.retriesLeft = 9;
      cmdReadMainboardSerial.responseHeader = this.buildFrame("03");
      cmdReadMainboardSerial.responseHeaderLength = 3;
      cmdReadMainboardSerial.description = "读取主机串号";
      CommandRequest cmdReadRegisterTime = AddingResultFactory
            .addAndCreateResult(this.messageList, cmdReadMainboardSerial);
      cmdReadRegisterTime.commandText = this.buildPacket("64", "");
      cmdReadRegisterTime.responseHeader = this.buildFrame("64");
      cmdReadRegisterTime.responseHeaderLength = 3;
      cmdReadRegisterTime.resendInterval = 3;
      cmdReadRegisterTime.retriesLeft = 9;
      cmdReadRegisterTime.description = "读取主机注册时间";
      CommandRequest cmdReadPdop = AddingResultFactory
            .addAndCreateResult(this.messageList, cmdReadRegisterTime);
      cmdReadPdop.commandText = this.buildPacket("70", "");
      cmdReadPdop.resendInterval = 3;
      cmdReadPdop.retriesLeft = 9;
      cmdReadPdop.responseHeader = this.buildFrame("70");
      cmdReadPdop.responseHeaderLength = 3;
      cmdReadPdop.description = "读取截止角PDOP值";
      CommandRequest cmdReadFirmware = AddingResultFactory.addAndCreateResult(this.messageList,
            cmdReadPdop);
      cmdReadFirmware.commandText = this.buildPacket("01", "");
      cmdReadFirmware.resendInterval = 3;
      cmdReadFirmware.retriesLeft = 9;
      cmdReadFirmware.responseHeader = this.buildFrame("01");
      cmdReadFirmware.responseHeaderLength = 3;
      cmdReadFirmware.description = "读取固件版本";
      CommandRequest cmdReadDataLink = AddingResultFactory.addAndCreateResult(this.messageList,
            cmdReadFirmware);
      cmdReadDataLink.commandText = this.buildPacket("1A", "");
      cmdReadDataLink.resendInterval = 3;
      cmdReadDataLink.retriesLeft = 9;
      cmdReadDataLink.responseHeader = this.buildFrame("1A");
      cmdReadDataLink.responseHeaderLength = 3;
      cmdReadDataLink.description = "读取数据链";
      CommandRequest cmdReadWorkMode = AddingResultFactory
            .addAndCreateResult(this.messageList, cmdReadDataLink);
      cmdReadWorkMode.commandText = this.buildPacket("08", "");
      cmdReadWorkMode.resendInterval = 3;
      cmdReadWorkMode.retriesLeft = 9;
      cmdReadWorkMode.responseHeader = this.buildFrame("08");
      cmdReadWorkMode.responseHeaderLength = 3;
      cmdReadWorkMode.description = "读取工作模式";
      this.messageList.add(cmdReadWorkMode);
      return this.messageList;
   }

   /**
    * Builds a five-command network session. It drops the current data link (08 00), switches the
    * network module on (1B 00 01), sets the APN from secondaryApnInfo and sets transfer method 02
    * with command 23. It then sends command 32 carrying the host and login details from
    * primaryApnInfo. The last step waits for a reply starting with the 11-byte header below and
    * uses much longer resend timing than the others.
    */
   @Override
   public ArrayList<Command> buildRangeRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         ApnInfo primaryApnInfo, ApnInfo secondaryApnInfo) {
      // The first request comes from ClearingResultFactory instead of a plain constructor, and
      // every later request in this method is appended after it.
      CommandRequest cmdDisconnectDataLink = ClearingResultFactory.clearAndCreateResult(this.messageList);
      cmdDisconnectDataLink.commandText = this.buildPacket("08", "00");
      cmdDisconnectDataLink.responseHeader = this.buildFrame("08");
      cmdDisconnectDataLink.responseHeaderLength = 3;
      cmdDisconnectDataLink.resendInterval = 5;
      cmdDisconnectDataLink.retriesLeft = 15;
      cmdDisconnectDataLink.description = "断开数据链";
      CommandRequest cmdOpenNetwork = AddingResultFactory.addAndCreateResult(this.messageList,
            cmdDisconnectDataLink);
      // This is the same network-on packet that buildChannelRequest sends, but with 5 and 15 as
      // resend interval and retries.
      cmdOpenNetwork.commandText = this.buildPacket("1B", "00 01");
      cmdOpenNetwork.responseHeader = this.buildFrame("1B");
      cmdOpenNetwork.responseHeaderLength = 3;
      cmdOpenNetwork.resendInterval = 5;
      cmdOpenNetwork.retriesLeft = 15;
      cmdOpenNetwork.description = "打开网络模块";
      this.messageList.add(cmdOpenNetwork);
      // Passes false so the APN request is appended after the network-on command instead of wiping
      // the list.
      this.getApnCommands(secondaryApnInfo, false);
      CommandRequest cmdSetCommMethod = new CommandRequest();
      cmdSetCommMethod.commandText = this.buildPacket("23", "02");
      cmdSetCommMethod.responseHeader = this.buildFrame("23");
      cmdSetCommMethod.responseHeaderLength = 3;
      cmdSetCommMethod.resendInterval = 3;
      cmdSetCommMethod.retriesLeft = 9;
      cmdSetCommMethod.description = "设置传输方式";
      this.messageList.add(cmdSetCommMethod);
      // The count of the second element is narrowed to 16 bits and split by UnitUtils.toBytes16.
      // Its two bytes are written in array order after the host string.
      byte[] portBytes = UnitUtils.toBytes16(
            (short) ((CentroidAccumulator) primaryApnInfo.second).count);
      String secondSlotHex = "";
      String userInfoHex = "";
      for (int i = 0; i < ((String) ((CentroidAccumulator) primaryApnInfo.second).sum).length(); i++) {
         String tmp = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X",
               (int) ((String) ((CentroidAccumulator) primaryApnInfo.second).sum).charAt(i));
         userInfoHex = StringUtils.concat(userInfoHex, tmp);
      }
      // The host block is one length byte, the ASCII bytes of sum, then the two count bytes. For
      // sum "ab" the block starts with "026162".
      String userInfo = StringFormat.formatWithLocale(Locale.ENGLISH,
            "%02X%s%02X%02X", ((String) ((CentroidAccumulator) primaryApnInfo.second).sum).length(),
            userInfoHex, portBytes[0], portBytes[1]);
      String slotLabelsHex = "";
      for (int i = 0; i < ((String) ((DualSlot) primaryApnInfo.third).first).length(); i++) {
         String tmp = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X",
               (int) ((String) ((DualSlot) primaryApnInfo.third).first).charAt(i));
         slotLabelsHex = StringUtils.concat(slotLabelsHex, tmp);
      }
      for (int j = 0; j < ((String) ((DualSlot) primaryApnInfo.third).second).length(); j++) {
         String tmp = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X",
               (int) ((String) ((DualSlot) primaryApnInfo.third).second).charAt(j));
         secondSlotHex = StringUtils.concat(secondSlotHex, tmp);
      }
      // The final payload is 00, then the host block, then two length-prefixed strings from the
      // DualSlot in third: first, then second. Each string must stay under 256 characters so its
      // length fits the one byte that %02X is meant to fill.
      String fullPayload = StringFormat.formatWithLocale(Locale.ENGLISH, "00%s%s", userInfo,
            StringFormat.formatWithLocale(Locale.ENGLISH, "%02X%s%02X%s",
                  ((String) ((DualSlot) primaryApnInfo.third).first).length(), slotLabelsHex,
                  ((String) ((DualSlot) primaryApnInfo.third).second).length(), secondSlotHex));
      CommandRequest cmdStartAccess = new CommandRequest();
      cmdStartAccess.commandText = this.buildPacket("32", fullPayload);
      // ASCII "SOURCETABLE"
      cmdStartAccess.responseHeader = new byte[] { 83, 79, 85, 82, 67, 69, 84, 65, 66, 76, 69 };
      cmdStartAccess.responseHeaderLength = 11;
      // This request alone waits 60 between resends and allows 180 retries. That gives the remote
      // side far more time to answer than the device-level commands get.
      cmdStartAccess.resendInterval = 60;
      cmdStartAccess.retriesLeft = 180;
      cmdStartAccess.description = "Start getting access point";
      this.messageList.add(cmdStartAccess);
      return this.messageList;
   }

   /**
    * Clears messageList and produces a base-station start in three parts. First come the link
    * commands from buildSetup for a base; its own 08 access command is skipped because resetList
    * is false. Then come command 72 with the base coordinates and command 08 with the base access
    * flags and settings. comType is derived from the ordinal of connectionConfig.protocol and is
    * sent in both 72 and 08.
    */
   @Override
   public ArrayList<Command> buildFullConfig(GpsDeviceType gpsDevice, ConnectionType connectionType,
         CoordinateSettings coordSettings, ConnectionConfig connectionConfig,
         DefaultSettings defaultSettings, Config2 config, AlgorithmSettings algoSettings) {
      this.messageList.clear();
      // ovFlag is coordSettings.code parsed as an integer and sent as one hex byte, so it must be
      // within 0..255 to take exactly two digits.
      int ovFlag = UnitUtils.parseInt(coordSettings.code);
      int comType;
      // Maps protocol ordinals to the code sent to the receiver: 2, 9, 10 and 11 give 2; 3 and 4
      // give 0; 5 gives 3; 6 gives 4; any other ordinal, including 0 and 1, gives 1. Reordering
      // the constants of that enum changes the mapping, because it depends only on positions.
      switch (connectionConfig.protocol.ordinal()) {
         case 2:
         case 9:
         case 10:
         case 11:
            comType = 2;
            break;
         case 3:
         case 4:
            comType = 0;
            break;
         case 5:
            comType = 3;
            break;
         case 6:
            comType = 4;
            break;
         default:
            comType = 1;
      }
      // Appends the link setup for the current correction source ahead of the coordinate command.
      // The list it returns is messageList itself, so the result is not needed here.
      this.buildSetup(gpsDevice, connectionType, config, false, true);
      int coordLen = 0;
      String coordData = "";
      String latStr;
      String lonStr;
      String hgtStr;
      // For GnssBrand._Novatel_0 the coordinates travel as ASCII text: latitude and longitude with
      // ten decimals and a trailing space, and height with three decimals. For 31.5, 121.25 and 10
      // the strings are "31.5000000000 ", "121.2500000000 " and "10.000". coordLen is then 14 + 15
      // + 6 = 35, and each character becomes one hex byte.
      if (this.receiverType == GnssBrand._Novatel_0) {
         latStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f ",
               coordSettings.settings.getLatitude());
         lonStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f ",
               coordSettings.settings.getLongitude());
         hgtStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
               coordSettings.settings.getAltitude());
         coordLen = latStr.length() + lonStr.length() + hgtStr.length();
         for (int i = 0; i < latStr.length(); i++) {
            StringBuilder builder = new StringBuilder().append(coordData);
            coordData = LocalizedFormat.appendFormatted(Locale.ENGLISH, "%02X ",
                  new Object[] { (int) latStr.charAt(i) }, builder);
         }
         for (int i = 0; i < lonStr.length(); i++) {
            StringBuilder builder = new StringBuilder().append(coordData);
            coordData = LocalizedFormat.appendFormatted(Locale.ENGLISH, "%02X ",
                  new Object[] { (int) lonStr.charAt(i) }, builder);
         }
         for (int i = 0; i < hgtStr.length(); i++) {
            StringBuilder builder = new StringBuilder().append(coordData);
            coordData = LocalizedFormat.appendFormatted(Locale.ENGLISH, "%02X ",
                  new Object[] { (int) hgtStr.charAt(i) }, builder);
         }
      } else if (this.receiverType == GnssBrand._Trimble_1) {
         coordSettings.settings.getLatitude();
         coordSettings.settings.getLongitude();
         coordSettings.settings.getAltitude();
         // For GnssBrand._Trimble_1, latitude and longitude are converted from degrees to radians
         // before UnitUtils.doubleToBytes, while height is sent unchanged. Each value contributes
         // eight bytes in lowercase hex, which buildPacket parses just as well as uppercase.
         byte[] latArray = UnitUtils.doubleToBytes(
               coordSettings.settings.getLatitude() * 3.141592653589793 / 180.0);
         byte[] lonArray = UnitUtils.doubleToBytes(
               coordSettings.settings.getLongitude() * 3.141592653589793 / 180.0);
         byte[] hgtArray = UnitUtils.doubleToBytes(coordSettings.settings.getAltitude());
         String lonHex = "";
         String hgtHex = "";
         for (int i = 0; i < 8; i++) {
            new String();
            coordData = StringUtils.concat(coordData, StringFormat.format("%02x ", latArray[i]));
            new String();
            lonHex = StringUtils.concat(lonHex, StringFormat.format("%02x ", lonArray[i]));
            new String();
            hgtHex = StringUtils.concat(hgtHex, StringFormat.format("%02x ", hgtArray[i]));
         }
         // The fixed eight-byte prefix is followed by latitude, longitude and height: 8 + 3 × 8 =
         // 32 bytes, matching coordLen. For any other receiverType, coordData stays empty and
         // coordLen stays 0.
         coordData = StringFormat.formatWithLocale(Locale.ENGLISH, "%s%s%s%s",
               "31 20 20 20 20 20 20 20 ", coordData, lonHex, hgtHex);
         coordLen = 32;
      }
      // Payload layout for command 72 is comType, ovFlag, the coordinate byte count, then the
      // coordinate bytes. buildPacket strips the separating spaces again.
      String params = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X %02X %02X %s",
            comType, ovFlag, coordLen, coordData);
      CommandRequest cmdSetBaseCoords = new CommandRequest();
      cmdSetBaseCoords.commandText = this.buildPacket("72", params);
      cmdSetBaseCoords.responseHeader = this.buildFrame("72");
      cmdSetBaseCoords.responseHeaderLength = 3;
      cmdSetBaseCoords.resendInterval = 10;
      cmdSetBaseCoords.retriesLeft = 30;
      cmdSetBaseCoords.description = "设置启动基站坐标";
      this.messageList.add(cmdSetBaseCoords);
      // The 08 payload holds the base access flags, comType, ovFlag, connectionConfig.retries and
      // the integer part of coordSettings.threshold, each as one byte. Retries and threshold must
      // each lie within 0..255. The int cast drops any fraction, so a threshold of 12.9 is sent as
      // 0C.
      String accessParams = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X %02X %02X %02X %02X",
            this.getAccessFlags(true, config), comType, ovFlag, connectionConfig.retries,
            (int) coordSettings.threshold);
      CommandRequest cmdSetBaseMode = new CommandRequest();
      cmdSetBaseMode.commandText = this.buildPacket("08", accessParams);
      cmdSetBaseMode.responseHeader = this.buildFrame("08");
      cmdSetBaseMode.responseHeaderLength = 3;
      cmdSetBaseMode.resendInterval = 10;
      cmdSetBaseMode.retriesLeft = 30;
      cmdSetBaseMode.description = "设置基站站模式";
      this.messageList.add(cmdSetBaseMode);
      return this.messageList;
   }

   /**
    * Appends the commands that set up the correction link for config.getMode(). With resetList
    * true it clears the list first and adds an 08 command carrying the access flags for the given
    * role. With false, as buildFullConfig and buildExtendedRequest pass, it keeps earlier commands
    * and skips that 08. Modes other than UHF radio, internal network and external serial add
    * nothing further.
    */
   @Override
   public ArrayList<Command> buildSetup(GpsDeviceType gpsDevice, ConnectionType connectionType,
         Config2 config, boolean resetList, boolean isBase) {
      if (resetList) {
         this.messageList.clear();
         String accessParam = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X",
               this.getAccessFlags(isBase, config));
         CommandRequest cmdSetAccess = new CommandRequest();
         cmdSetAccess.commandText = this.buildPacket("08", accessParam);
         cmdSetAccess.responseHeader = this.buildFrame("08");
         cmdSetAccess.responseHeaderLength = 3;
         cmdSetAccess.resendInterval = 5;
         cmdSetAccess.retriesLeft = 15;
         cmdSetAccess.description = "设置数据链";
         this.messageList.add(cmdSetAccess);
      }
      if (config.getMode() == DataSourceType.UHFRadio_2) {
         TrackingParams trParams = config.rtcm;
         // The radio protocol index selects one of four leading bytes, 00 to 03. An index matching
         // none of them leaves the prefix empty, so the frequency bytes then start the payload.
         String channel = "";
         if (trParams.channel == RadioProtocol.SATEL.getIndex()) {
            channel = "00 ";
         } else if (trParams.channel == RadioProtocol.PCC_4FSK.getIndex()) {
            channel = "01 ";
         } else if (trParams.channel == RadioProtocol.PCC_GMSK.getIndex()) {
            channel = "02 ";
         } else if (trParams.channel == RadioProtocol.TRIMTALK_450SP.getIndex()) {
            channel = "03 ";
         }
         // A "PDL" label (case ignored) sends only command 43 with retryCount as one byte. Its
         // expected reply is five bytes: the buildFrame layout for 0x43 (67) followed by 1 and 0.
         // Labels other than PDL, SATEL and HX add no radio command.
         if (trParams.label.equalsIgnoreCase("PDL")) {
            String repeaterPayload = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X",
                  trParams.retryCount);
            byte[] repeaterFrame = new byte[5];
            repeaterFrame[0] = 94;
            repeaterFrame[1] = 67;
            repeaterFrame[2] = (byte) (repeaterFrame[1] & 0xFF ^ 0xFF);
            repeaterFrame[3] = 1;
            repeaterFrame[4] = 0;
            CommandRequest cmdSetRepeater = new CommandRequest();
            cmdSetRepeater.commandText = this.buildPacket("43", repeaterPayload);
            cmdSetRepeater.responseHeader = repeaterFrame;
            cmdSetRepeater.responseHeaderLength = repeaterFrame.length;
            cmdSetRepeater.resendInterval = 6;
            cmdSetRepeater.retriesLeft = 12;
            cmdSetRepeater.description = "设置电台信息";
            this.messageList.add(cmdSetRepeater);
         } else if (trParams.label.equalsIgnoreCase("SATEL")
               || trParams.label.equalsIgnoreCase("HX")) {
            // For "SATEL" and "HX", the first entry of frequencies is narrowed to float and its
            // IEEE 754 bits are taken. The loop stores them most significant first, the swap
            // reverses them, and the format reads reversedBytes from index 3 down to 0. The
            // payload therefore ends up most significant first again: 450.0 gives bits 0x43E10000
            // and bytes 43 E1 00 00.
            int frequencyInt = Float.floatToIntBits((float) trParams.frequencies[0]);
            byte[] frequencyBytes = new byte[4];
            for (int i = 0; i < frequencyBytes.length; i++) {
               frequencyBytes[i] = (byte) (frequencyInt >>> (3 - i) * 8);
            }
            byte[] reversedBytes = new byte[4];
            System.arraycopy(frequencyBytes, 0, reversedBytes, 0, reversedBytes.length);
            for (int i = 0; i < 2; i++) {
               byte temp = reversedBytes[i];
               reversedBytes[i] = reversedBytes[4 - i - 1];
               reversedBytes[4 - i - 1] = temp;
            }
            String frequencyHex;
            int rateValue = 0;
            // The rate code is 1 to 4 for the four FOIF_ rate options and 0 for any other option.
            // An "HX" label forces 0 whatever the option.
            if (trParams.priority == RateOption.FOIF_625) {
               rateValue = 1;
            } else if (trParams.priority == RateOption.FOIF_1250) {
               rateValue = 2;
            } else if (trParams.priority == RateOption.FOIF_2000) {
               rateValue = 3;
            } else if (trParams.priority == RateOption.FOIF_2500) {
               rateValue = 4;
            }
            if (trParams.label.equalsIgnoreCase("HX")) {
               rateValue = 0;
            }
            byte[] swapBytesManually;
            // Rate 0 omits the rate byte and expects a six-byte reply whose fourth byte is 2. A
            // non-zero rate appends the rate byte and expects seven bytes with fourth byte 3. Both
            // replies start with the buildFrame layout for 0x44 ('D').
            if (rateValue == 0) {
               frequencyHex = StringFormat.formatWithLocale(Locale.ENGLISH, "%s%02X %02X %02X %02X",
                     channel, reversedBytes[3], reversedBytes[2], reversedBytes[1], reversedBytes[0]);
               swapBytesManually = new byte[] {
                     '^',
                     'D',
                     (byte) (68 & 255 ^ 255),
                     (byte) 2,
                     (byte) 1,
                     (byte) 1
               };
            } else {
               frequencyHex = StringFormat.formatWithLocale(Locale.ENGLISH, "%s%02X %02X %02X %02X %02X",
                     channel, reversedBytes[3], reversedBytes[2], reversedBytes[1], reversedBytes[0],
                     rateValue);
               swapBytesManually = new byte[] {
                     '^',
                     'D',
                     (byte) (68 & 255 ^ 255),
                     (byte) 3,
                     (byte) 1,
                     (byte) 1,
                     (byte) 1
               };
            }
            CommandRequest cmdSetRadioFreq = new CommandRequest();
            cmdSetRadioFreq.commandText = this.buildPacket("44", frequencyHex);
            cmdSetRadioFreq.responseHeader = swapBytesManually;
            cmdSetRadioFreq.responseHeaderLength = swapBytesManually.length;
            cmdSetRadioFreq.resendInterval = 10;
            cmdSetRadioFreq.retriesLeft = 30;
            cmdSetRadioFreq.description = "设置电台信息";
            this.messageList.add(cmdSetRadioFreq);
         }
      } else if (config.getMode() == DataSourceType.DeviceInternalNetwork_1) {
         // Network mode hands the whole sequence to buildChannelRequest, passing resetList and
         // isBase through.
         this.buildChannelRequest(gpsDevice, connectionType, config.ntrip, resetList, isBase);
      } else if (config.getMode() == DataSourceType.ExternalSerialPort_3) {
         SerialConfig serial = config.serial;
         CommandRequest cmdOpenBaseRepeater = new CommandRequest();
         // External serial mode first sends 1B 01 01, then sets the serial baud rate through
         // command 73.
         cmdOpenBaseRepeater.commandText = this.buildPacket("1B", "01 01");
         cmdOpenBaseRepeater.responseHeader = this.buildFrame("1B");
         cmdOpenBaseRepeater.resendInterval = 3;
         cmdOpenBaseRepeater.retriesLeft = 9;
         cmdOpenBaseRepeater.description = "打开电台";
         this.messageList.add(cmdOpenBaseRepeater);
         String baudRateHex = "";
         // Baud codes: 4800 gives 00, 9600 gives 01, 19200 gives 02, 38400 gives 03 and 115200
         // gives 05. 57600 and any other rate, such as 2400, give 04 because default shares that
         // case.
         switch (serial.baudRate) {
            case 4800:
               baudRateHex = "00";
               break;
            case 9600:
               baudRateHex = "01";
               break;
            case 19200:
               baudRateHex = "02";
               break;
            case 38400:
               baudRateHex = "03";
               break;
            case 57600:
            default:
               baudRateHex = "04";
               break;
            case 115200:
               baudRateHex = "05";
         }
         CommandRequest cmdSetRepeaterBaud = new CommandRequest();
         cmdSetRepeaterBaud.commandText = this.buildPacket("73", baudRateHex);
         cmdSetRepeaterBaud.responseHeader = this.buildFrame("73");
         cmdSetRepeaterBaud.responseHeaderLength = 3;
         cmdSetRepeaterBaud.resendInterval = 3;
         cmdSetRepeaterBaud.retriesLeft = 9;
         cmdSetRepeaterBaud.description = "设置外接串口波特率";
         String baudDesc = StringFormat.formatWithLocale(Locale.ENGLISH, " [%d]",
               serial.baudRate);
         cmdSetRepeaterBaud.description = cmdSetRepeaterBaud.description + baudDesc;
         this.messageList.add(cmdSetRepeaterBaud);
      } else {
         DataSourceType fieldControllerMode = DataSourceType.SentByFieldControllerApp_4;
      }
      return this.messageList;
   }

   /**
    * Appends, without clearing, the network sequence: module on (1B 00 01), the APN from
    * ntripSettings.userInfo, transfer method 02 (command 23), then command 38 with the connection
    * parameters. resetList is not read here, so the list is fresh only if the caller cleared it,
    * as buildSetup does when its own resetList is true.
    */
   @Override
   public ArrayList<Command> buildChannelRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         ConnectionSettings ntripSettings, boolean resetList, boolean isBase) {
      CommandRequest cmdOpenNetwork = new CommandRequest();
      cmdOpenNetwork.commandText = this.buildPacket("1B", "00 01");
      cmdOpenNetwork.responseHeader = this.buildFrame("1B");
      cmdOpenNetwork.responseHeaderLength = 3;
      cmdOpenNetwork.resendInterval = 6;
      cmdOpenNetwork.retriesLeft = 18;
      cmdOpenNetwork.description = "打开网络模块";
      this.messageList.add(cmdOpenNetwork);
      this.getApnCommands(ntripSettings.userInfo, false);
      CommandRequest cmdSetTransferMethod = new CommandRequest();
      cmdSetTransferMethod.commandText = this.buildPacket("23", "02");
      cmdSetTransferMethod.responseHeader = this.buildFrame("23");
      cmdSetTransferMethod.responseHeaderLength = 3;
      cmdSetTransferMethod.resendInterval = 3;
      cmdSetTransferMethod.retriesLeft = 9;
      cmdSetTransferMethod.description = "设置传输方式";
      this.messageList.add(cmdSetTransferMethod);
      // The host block is built as in buildRangeRequest: a length byte, the ASCII bytes of sum,
      // then the two bytes of count in the order UnitUtils.toBytes16 returns them.
      byte[] portArray = UnitUtils.toBytes16(
            (short) ((CentroidAccumulator) ntripSettings.clientInfo.second).count);
      String hostHex = "";
      for (int i = 0; i < ((String) ((CentroidAccumulator) ntripSettings.clientInfo.second).sum).length(); i++) {
         String tmp = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X",
               (int) ((String) ((CentroidAccumulator) ntripSettings.clientInfo.second).sum).charAt(i));
         hostHex = StringUtils.concat(hostHex, tmp);
      }
      String hostData = StringFormat.formatWithLocale(Locale.ENGLISH,
            "%02X%s%02X%02X", ((String) ((CentroidAccumulator) ntripSettings.clientInfo.second).sum).length(),
            hostHex, portArray[0], portArray[1]);
      // mountData and deviceIdData are both built from clientInfo.first, so they carry the same
      // length-prefixed string.
      String mountHex = "";
      for (int i = 0; i < ((String) ntripSettings.clientInfo.first).length(); i++) {
         String tmp = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X",
               (int) ((String) ntripSettings.clientInfo.first).charAt(i));
         mountHex = StringUtils.concat(mountHex, tmp);
      }
      String mountData = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X%s",
            ((String) ntripSettings.clientInfo.first).length(), mountHex);
      String userHex = "";
      for (int i = 0; i < ((String) ((DualSlot) ntripSettings.clientInfo.third).first).length(); i++) {
         String tmp = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X",
               (int) ((String) ((DualSlot) ntripSettings.clientInfo.third).first).charAt(i));
         userHex = StringUtils.concat(userHex, tmp);
      }
      String passHex = "";
      for (int i = 0; i < ((String) ((DualSlot) ntripSettings.clientInfo.third).second).length(); i++) {
         String tmp = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X",
               (int) ((String) ((DualSlot) ntripSettings.clientInfo.third).second).charAt(i));
         passHex = StringUtils.concat(passHex, tmp);
      }
      String userPassData = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X%s%02X%s",
            ((String) ((DualSlot) ntripSettings.clientInfo.third).first).length(), userHex,
            ((String) ((DualSlot) ntripSettings.clientInfo.third).second).length(), passHex);
      String deviceId = "";
      for (int i = 0; i < ((String) ntripSettings.clientInfo.first).length(); i++) {
         String tmp = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X",
               (int) ((String) ntripSettings.clientInfo.first).charAt(i));
         deviceId = StringUtils.concat(deviceId, tmp);
      }
      String deviceIdData = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X%s",
            ((String) ntripSettings.clientInfo.first).length(), deviceId);
      String params = "";
      // The leading byte and trailing fields depend on ntripSettings.type. Custom_4 sends 03 for a
      // base or 01 for a rover and appends deviceIdData. NTRIP_3 sends 00 and PPP_2 sends 02, and
      // both end with the fixed bytes 01 00 instead of deviceIdData. Any other type leaves params
      // empty, so command 38 goes out with length byte 0 and no data.
      if (ntripSettings.type == CorrectionProtocol.Custom_4) {
         if (isBase) {
            params = StringFormat.formatWithLocale(Locale.ENGLISH, "03%s%s%s%s",
                  hostData, mountData, userPassData, deviceIdData);
         } else {
            params = StringFormat.formatWithLocale(Locale.ENGLISH, "01%s%s%s%s",
                  hostData, mountData, userPassData, deviceIdData);
         }
      } else if (ntripSettings.type == CorrectionProtocol.NTRIP_3) {
         params = StringFormat.formatWithLocale(Locale.ENGLISH, "00%s%s%s0100",
               hostData, mountData, userPassData);
      } else if (ntripSettings.type == CorrectionProtocol.PPP_2) {
         params = StringFormat.formatWithLocale(Locale.ENGLISH, "02%s%s%s0100",
               hostData, mountData, userPassData);
      }
      CommandRequest cmdSetCascadeParams = new CommandRequest();
      cmdSetCascadeParams.commandText = this.buildPacket("38", params);
      cmdSetCascadeParams.responseHeader = this.buildFrame("38");
      cmdSetCascadeParams.responseHeaderLength = 3;
      cmdSetCascadeParams.resendInterval = 3;
      cmdSetCascadeParams.retriesLeft = 9;
      cmdSetCascadeParams.description = "设置网络参数";
      this.messageList.add(cmdSetCascadeParams);
      return this.messageList;
   }

   /**
    * Turns a 24-digit decimal text into an eight-byte value for command 64, then queues that write
    * followed by a read of 64. Input of any other length clears messageList and returns null
    * instead of a list.
    */
   @Override
   public ArrayList<Command> buildTextRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         String textInput) {
      this.messageList.clear();
      new CommandRequest();
      if (textInput.length() != 24) {
         return null;
      }
      String registerTimeHex = "";
      // every three decimal digits become one hex byte
      while (textInput.length() >= 3) {
         // Each group must be a decimal number up to 255 to fit two hex digits: "255" becomes FF
         // and "010" becomes 0A. A larger group widens the hex, and a non-digit makes
         // Integer.valueOf throw NumberFormatException.
         String decimalGroup = textInput.substring(0, 3);
         textInput = textInput.substring(3);
         StringBuilder builder = new StringBuilder().append(registerTimeHex);
         registerTimeHex = LocalizedFormat.appendFormatted(Locale.ENGLISH, "%02X",
               new Object[] { Integer.valueOf(decimalGroup) }, builder);
      }
      // The write's expected reply is this six-byte array rather than a buildFrame header, which
      // is why its length is set to 6 instead of 3.
      byte[] registerTimeFrame = new byte[] {
            'S',
            'd',
            Integer.valueOf("9B", 16).byteValue(),
            1,
            1,
            Integer.valueOf("A1", 16).byteValue()
      };
      CommandRequest cmdSetRegisterTime = new CommandRequest();
      cmdSetRegisterTime.commandText = this.buildPacket("64", registerTimeHex);
      cmdSetRegisterTime.responseHeader = registerTimeFrame;
      cmdSetRegisterTime.responseHeaderLength = 6;
      cmdSetRegisterTime.resendInterval = 3;
      cmdSetRegisterTime.retriesLeft = 9;
      cmdSetRegisterTime.description = "仪器注册";
      CommandRequest cmdGetRegisterTime = AddingResultFactory
            .addAndCreateResult(this.messageList, cmdSetRegisterTime);
      cmdGetRegisterTime.commandText = this.buildPacket("64", "");
      cmdGetRegisterTime.responseHeader = this.buildFrame("64");
      cmdGetRegisterTime.responseHeaderLength = 3;
      cmdGetRegisterTime.resendInterval = 3;
      cmdGetRegisterTime.retriesLeft = 9;
      cmdGetRegisterTime.description = "查询注册时间";
      this.messageList.add(cmdGetRegisterTime);
      return this.messageList;
   }

   /**
    * Queues the switch to rover operation. It closes the radio (1B 01 00) or the network (1B 00
    * 00) depending on the source, drops the current mode (08 00) and sets rover mode (08). It then
    * appends the source's link setup through buildSetup and sets command 70 with
    * connectionConfig.retries and 5. For the network source it also sends 08 22, and it finishes
    * by reading the work mode with 08. resetList decides whether earlier commands stay in front.
    */
   @Override
   public ArrayList<Command> buildExtendedRequest(GpsDeviceType gpsDevice, boolean resetList,
         ConnectionType connectionType, ConnectionConfig connectionConfig,
         Config2 config, AlgorithmSettings algoSettings) {
      if (resetList) {
         this.messageList.clear();
      }
      if (config.getMode() == DataSourceType.UHFRadio_2) {
         CommandRequest cmdDisableInternalRadio = new CommandRequest();
         cmdDisableInternalRadio.commandText = this.buildPacket("1B", "01 00");
         cmdDisableInternalRadio.responseHeader = this.buildFrame("1B");
         cmdDisableInternalRadio.responseHeaderLength = 3;
         cmdDisableInternalRadio.resendInterval = 5;
         cmdDisableInternalRadio.retriesLeft = 15;
         cmdDisableInternalRadio.description = "断开内置电台";
         this.messageList.add(cmdDisableInternalRadio);
      } else if (config.getMode() == DataSourceType.DeviceInternalNetwork_1) {
         CommandRequest cmdCloseInternalNetwork = new CommandRequest();
         cmdCloseInternalNetwork.commandText = this.buildPacket("1B", "00 00");
         cmdCloseInternalNetwork.responseHeader = this.buildFrame("1B");
         cmdCloseInternalNetwork.responseHeaderLength = 3;
         cmdCloseInternalNetwork.resendInterval = 10;
         cmdCloseInternalNetwork.retriesLeft = 30;
         cmdCloseInternalNetwork.description = "断开网络";
         this.messageList.add(cmdCloseInternalNetwork);
      }
      CommandRequest cmdDisconnectLink = new CommandRequest();
      cmdDisconnectLink.commandText = this.buildPacket("08", "00");
      cmdDisconnectLink.responseHeader = this.buildFrame("08");
      cmdDisconnectLink.responseHeaderLength = 3;
      cmdDisconnectLink.resendInterval = 5;
      cmdDisconnectLink.retriesLeft = 15;
      cmdDisconnectLink.description = "断开当前工作模式";
      this.messageList.add(cmdDisconnectLink);
      // The rover mode payload is the rover access flags, 01, FF, retries and 05. For the network
      // source the flags are 2 | 32 = 34, the same value 0x22 that is sent on its own further
      // down.
      String modeParams = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X %02X FF %02X %02X",
            this.getAccessFlags(false, config), 1, connectionConfig.retries, 5);
      CommandRequest cmdSetRoverMode = new CommandRequest();
      cmdSetRoverMode.commandText = this.buildPacket("08", modeParams);
      cmdSetRoverMode.responseHeader = this.buildFrame("08");
      cmdSetRoverMode.responseHeaderLength = 3;
      cmdSetRoverMode.resendInterval = 5;
      cmdSetRoverMode.retriesLeft = 15;
      cmdSetRoverMode.description = "设置移动站模式";
      this.messageList.add(cmdSetRoverMode);
      // Passing false keeps everything queued above and skips buildSetup's own 08 access command.
      this.buildSetup(gpsDevice, connectionType, config, false, false);
      // retries is written into both the 70 payload and the description. It must be within 0..255
      // to occupy one byte.
      String roverParams = StringFormat.formatWithLocale(Locale.ENGLISH, "%02X %02X",
            connectionConfig.retries, 5);
      CommandRequest cmdSetRoverParams = new CommandRequest();
      cmdSetRoverParams.commandText = this.buildPacket("70", roverParams);
      cmdSetRoverParams.responseHeader = this.buildFrame("70");
      cmdSetRoverParams.responseHeaderLength = 3;
      cmdSetRoverParams.resendInterval = 10;
      cmdSetRoverParams.retriesLeft = 30;
      cmdSetRoverParams.description = StringFormat.formatWithLocale(Locale.ENGLISH,
            "设置移动站,截止角 %d", connectionConfig.retries);
      this.messageList.add(cmdSetRoverParams);
      if (config.getMode() == DataSourceType.DeviceInternalNetwork_1) {
         CommandRequest cmdSetRoverNetwork = new CommandRequest();
         cmdSetRoverNetwork.commandText = this.buildPacket("08", "22");
         cmdSetRoverNetwork.responseHeader = this.buildFrame("08");
         cmdSetRoverNetwork.responseHeaderLength = 3;
         cmdSetRoverNetwork.resendInterval = 10;
         cmdSetRoverNetwork.retriesLeft = 30;
         cmdSetRoverNetwork.description = "设置移动站网络";
         this.messageList.add(cmdSetRoverNetwork);
      }
      CommandRequest cmdReadWorkMode = new CommandRequest();
      cmdReadWorkMode.commandText = this.buildPacket("08", "");
      cmdReadWorkMode.responseHeader = this.buildFrame("08");
      cmdReadWorkMode.responseHeaderLength = 3;
      cmdReadWorkMode.resendInterval = 5;
      cmdReadWorkMode.retriesLeft = 15;
      cmdReadWorkMode.description = "读取工作模式";
      this.messageList.add(cmdReadWorkMode);
      return this.messageList;
   }

   /**
    * Queues reads with empty payloads for 38, 22, 42, 70, 71, 08, 1A and 73, in that order,
    * through the same AddingResultFactory chain as buildReplies. The 1A read uses 3 and 9 for
    * resend interval and retries, while the others use 5 and 15.
    */
   @Override
   public ArrayList<Command> buildInfoRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         boolean resetList) {
      if (resetList) {
         this.messageList.clear();
      }
      CommandRequest cmdReadPersonalParam = new CommandRequest();
      cmdReadPersonalParam.commandText = this.buildPacket("38", "");
      cmdReadPersonalParam.responseHeader = this.buildFrame("38");
      cmdReadPersonalParam.responseHeaderLength = 3;
      cmdReadPersonalParam.resendInterval = 5;
      cmdReadPersonalParam.retriesLeft = 15;
      cmdReadPersonalParam.description = "读取网络参数";
      CommandRequest cmdReadApn = AddingResultFactory.addAndCreateResult(this.messageList,
            cmdReadPersonalParam);
      cmdReadApn.commandText = this.buildPacket("22", "");
      cmdReadApn.responseHeader = this.buildFrame("22");
      cmdReadApn.responseHeaderLength = 3;
      cmdReadApn.resendInterval = 5;
      cmdReadApn.retriesLeft = 15;
      cmdReadApn.description = "读取APN";
      CommandRequest cmdReadAntennaType = AddingResultFactory.addAndCreateResult(this.messageList,
            cmdReadApn);
      cmdReadAntennaType.commandText = this.buildPacket("42", "");
      cmdReadAntennaType.responseHeader = this.buildFrame("42");
      cmdReadAntennaType.responseHeaderLength = 3;
      cmdReadAntennaType.resendInterval = 5;
      cmdReadAntennaType.retriesLeft = 15;
      cmdReadAntennaType.description = "读取内置电台信息";
      CommandRequest cmdReadPdopValue = AddingResultFactory.addAndCreateResult(this.messageList,
            cmdReadAntennaType);
      cmdReadPdopValue.commandText = this.buildPacket("70", "");
      cmdReadPdopValue.responseHeader = this.buildFrame("70");
      cmdReadPdopValue.responseHeaderLength = 3;
      cmdReadPdopValue.resendInterval = 5;
      cmdReadPdopValue.retriesLeft = 15;
      cmdReadPdopValue.description = "读取截止角PDOP值";
      CommandRequest cmdReadDifferentialFormat = AddingResultFactory
            .addAndCreateResult(this.messageList, cmdReadPdopValue);
      cmdReadDifferentialFormat.commandText = this.buildPacket("71", "");
      cmdReadDifferentialFormat.responseHeader = this.buildFrame("71");
      cmdReadDifferentialFormat.responseHeaderLength = 3;
      cmdReadDifferentialFormat.resendInterval = 5;
      cmdReadDifferentialFormat.retriesLeft = 15;
      cmdReadDifferentialFormat.description = "读取差分格式";
      CommandRequest cmdReadWorkMode = AddingResultFactory
            .addAndCreateResult(this.messageList, cmdReadDifferentialFormat);
      cmdReadWorkMode.commandText = this.buildPacket("08", "");
      cmdReadWorkMode.responseHeader = this.buildFrame("08");
      cmdReadWorkMode.responseHeaderLength = 3;
      cmdReadWorkMode.resendInterval = 5;
      cmdReadWorkMode.retriesLeft = 15;
      cmdReadWorkMode.description = "读取工作模式";
      CommandRequest cmdReadDataLink = AddingResultFactory.addAndCreateResult(this.messageList,
            cmdReadWorkMode);
      cmdReadDataLink.commandText = this.buildPacket("1A", "");
      cmdReadDataLink.resendInterval = 3;
      cmdReadDataLink.retriesLeft = 9;
      cmdReadDataLink.responseHeader = this.buildFrame("1A");
      cmdReadDataLink.responseHeaderLength = 3;
      cmdReadDataLink.description = "读取数据链";
      CommandRequest cmdReadBaudRate = AddingResultFactory.addAndCreateResult(this.messageList,
            cmdReadDataLink);
      cmdReadBaudRate.commandText = this.buildPacket("73", "");
      cmdReadBaudRate.responseHeader = this.buildFrame("73");
      cmdReadBaudRate.responseHeaderLength = 3;
      cmdReadBaudRate.resendInterval = 5;
      cmdReadBaudRate.retriesLeft = 15;
      cmdReadBaudRate.description = "读取外置电台波特率";
      this.messageList.add(cmdReadBaudRate);
      return this.messageList;
   }

   /**
    * Reports DeviceType.FOIF regardless of gpsDevice or the current receiverType.
    */
   @Override
   public DeviceType getDeviceType() {
      return DeviceType.FOIF;
   }

   /**
    * Both apply hooks do nothing for this device; calls are accepted and have no effect.
    */
   @Override
   public void applyConfig(GpsDeviceType gpsDevice, ConnectionType connectionType, boolean cfg) {
   }

   @Override
   public void applyStatus(GpsDeviceType gpsDevice, ConnectionType connectionType, boolean cfg) {
   }

   /**
    * This builder and every builder below it through buildTripleRequest return null rather than an
    * empty list. A caller must check for null before iterating the result on this device.
    */
   @Override
   public ArrayList<Command> buildFilterRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         boolean flag, String value) {
      return null;
   }

   @Override
   public ArrayList<Command> buildLabelRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         String value, boolean flag) {
      return null;
   }

   @Override
   public ArrayList<Command> buildModeRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         TrackingParams trackingParams, boolean flag) {
      return null;
   }

   @Override
   public ArrayList<Command> buildNamedRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         boolean flag, String value) {
      return null;
   }

   @Override
   public ArrayList<Command> buildOptionRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         boolean flag, ConnectionSettings2 connectionSettings2) {
      return null;
   }

   @Override
   public ArrayList<Command> buildPollRequest(GpsDeviceType gpsDevice, ConnectionType connectionType) {
      return null;
   }

   @Override
   public ArrayList<Command> buildPortRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         DefaultSettings defaultSettings, AlgorithmSettings algoSettings) {
      return null;
   }

   @Override
   public ArrayList<Command> buildQuery(GpsDeviceType gpsDevice, ConnectionType connectionType) {
      return null;
   }

   @Override
   public ArrayList<Command> buildRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         ApnInfo apnInfo) {
      return null;
   }

   @Override
   public ArrayList<Command> buildReset(GpsDeviceType gpsDevice, ConnectionType connectionType,
         boolean flag) {
      return null;
   }

   @Override
   public ArrayList<Command> buildStatusRequest(GpsDeviceType gpsDevice, ConnectionType connectionType,
         boolean flag) {
      return null;
   }

   /**
    * resetList is ignored because nothing is queued, so messageList is left exactly as it was.
    */
   @Override
   public ArrayList<Command> buildTimedRequest(GpsDeviceType gpsDevice, boolean resetList,
         ConnectionType connectionType, ConnectionConfig connectionConfig,
         boolean flag) {
      return null;
   }

   @Override
   public ArrayList<Command> buildTripleRequest(GpsDeviceType gpsDevice,
         ConnectionType connectionType, boolean flag, String firstText, String secondText,
         String thirdText) {
      return null;
   }

   /**
    * Stores the brand chosen by the caller. Only buildFullConfig reads receiverType, to choose
    * between ASCII coordinates and radian doubles.
    */
   @Override
   public void onCommand(GnssBrand receiverType) {
      this.receiverType = receiverType;
   }
}
