/*
 * Decodes the binary frames a FOIF receiver sends and copies what they report into the inherited
 * deviceInfo and config records. Incoming bytes go into a circular buffer that persists between
 * calls, so a frame split across reads is joined up later. processFrame checks each frame for a
 * start byte, a command byte followed by its bitwise inverse, a length byte and a trailing XOR
 * checksum, then dispatches it on the command code. The board-identification frame also notifies
 * DeviceHandler and writes follow-up commands through DeviceManager. Most other overrides return
 * fixed values or inherited flags.
 */
package gnss.receiver;

import java.util.Locale;

import app.gnss2.CentroidAccumulator;
import app.gnss2.CorrectionProtocol;
import app.gnss2.DataSourceType;
import app.gnss2.DualSlot;
import app.gnss2.NamedLocation;
import app.gnss2.RateOption;
import app.gnss2.Settings2;
import app.gnss2.TrackingParams;
import app.text.CircularBuffer;
import com.bratania.device.GpsDeviceType;
import text.StringFormat;

public class FoifReceiver extends ReceiverBase {
    /**
     * Holds received bytes across processFrame calls. A frame is taken from the front only once it
     * is complete, and bytes before a start byte are dropped one at a time.
     */
    private CircularBuffer buffer = new CircularBuffer(32768);

    /**
     * This getter and the flag getters after it only report fields inherited from the base class;
     * nothing in this class assigns them.
     */
    @Override
    public boolean isHighPower() {
        return highPower;
    }

    @Override
    public boolean isGalileo() {
        return galileoEnabled;
    }

    @Override
    public boolean isLbandAll() {
        return lbandAll;
    }

    @Override
    public boolean isRelayEnabled() {
        return relayEnabled;
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    @Override
    public boolean isGsmBandEnabled() {
        return gsmBandEnabled;
    }

    /**
     * After the base setup, overwrites the inherited antenna record with a fixed name and fixed
     * numeric values for this receiver model.
     */
    public FoifReceiver(GpsDeviceType sourceType) {
        super(sourceType);
        NamedLocation config = this.deviceInfo.antenna;
        config.name = "FOIF";
        config.z = 0.08600000000000001;
        config.radius = 0.09;
        config.y = 0.056;
        config.x = 0.097;
    }

    /**
     * Ignores the command. The only outgoing commands in this class are written directly through
     * DeviceManager from processFrame.
     */
    @Override
    public void sendCommand(String command) {

    }

    /**
     * Calls the base reset with true; the base class decides what that keeps.
     */
    @Override
    public void resetPreservingDevice() {
        reset(true);
    }

    @Override
    protected String splitField(String input, int stride, String delimiter) {
        return super.splitField(input, stride, delimiter);
    }

    /**
     * Returns null for every status code, so callers must handle missing text.
     */
    @Override
    public String toStatusText(int status) {
        return null;
    }

    @Override
    public ReceiverType getType() {
        return ReceiverType.FOIF;
    }

    @Override
    public boolean isArtkOk() {
        return super.isArtkOk();
    }

    /**
     * Appends recvSize bytes from buffer to the persistent buffer, then extracts and handles every
     * complete frame it holds. Every path returns true, whether a frame was handled, rejected or
     * is still incomplete.
     */
    @Override
    public boolean processFrame(int recvSize, byte[] buffer) {
        this.buffer.write(buffer, recvSize);
        // Frame layout: 0x5E, command, inverted command, payload length, payload, XOR checksum
        while (this.buffer.available() >= 4) {
            byte startByte = this.buffer.byteAt(0);
            byte command = this.buffer.byteAt(1);
            byte commandCheck = this.buffer.byteAt(2);
            byte payloadLength = this.buffer.byteAt(3);
            // 94 is 0x5E. On a wrong start byte or a failed command check, only one byte is
            // skipped, so a real frame that starts one byte later is still found.
            if (startByte != 94) {
                this.buffer.skip(1);
            } else if (commandCheck != ((byte) (command ^ -1))) {
                this.buffer.skip(1);
            } else if (this.buffer.available() > payloadLength) {
                // The frame is the header, the payload and one checksum byte: a payload length of
                // 3 gives 4 + 3 + 1 = 8 bytes. The mask makes a length byte above 127 count as 128
                // to 255.
                int frameLength = (payloadLength & 255) + 4 + 1;
                // An incomplete frame stays in the buffer and the method returns true until more
                // data arrives.
                if (this.buffer.available() >= frameLength) {
                    byte[] frame = new byte[frameLength];
                    // The frame is removed from the buffer before it is verified, so a frame with
                    // a bad checksum is dropped whole rather than scanned again.
                    this.buffer.read(frame, frameLength);
                    boolean checksumOk = false;
                    int checkedLength = (frame[3] & 255) + 4;
                    if (checkedLength <= frameLength) {
                        int checksum = 0;
                        // The XOR covers the header and the payload. In the 8-byte example, bytes
                        // 0 to 6 are combined and compared with byte 7.
                        for (int index = 0; index < checkedLength; index++) {
                            checksum ^= frame[index];
                        }
                        checksumOk = frame[checkedLength] == ((byte) checksum);
                    }
                    if (checksumOk) {
                        // The payload starts at index 4. Command codes not listed, and fields a
                        // case does not touch, keep their stored values.
                        switch (command) {
                            case 1:
                                // Commands 1, 2 and 3 take the whole payload as text in the
                                // platform default charset.
                                String deviceName = new String(frame, 4, frame[3] & 255);
                                this.deviceInfo.model = deviceName;
                                break;
                            case 2:
                                String serialNumber = new String(frame, 4, frame[3] & 255);
                                this.deviceInfo.serial = serialNumber;
                                break;
                            case 3:
                                String firmwareVersion = new String(frame, 4, frame[3] & 255);
                                this.deviceInfo.firmware = firmwareVersion;
                                break;
                            case 5:
                                // Payload byte 12 is printed in decimal, so 0x0A becomes "10".
                                this.deviceInfo.deviceCode = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", frame[12] & 255);
                                break;
                            case 8: {
                                // The low nibble selects the correction version and the high
                                // nibble the data source. For example, byte 0x21 gives mode 1, so
                                // version 2, and source 32, so DeviceInternalNetwork_1. Values not
                                // listed keep the earlier setting.
                                int correctionMode = frame[4] & 255 & 15;
                                int correctionSource = frame[4] & 255 & 240;
                                switch (correctionMode) {
                                    case 1:
                                        this.config.version = 2;
                                        break;
                                    case 2:
                                        this.config.version = 3;
                                        break;
                                    case 3:
                                        this.config.version = 1;
                                        break;
                                }
                                switch (correctionSource) {
                                    case 16:
                                        this.config.config.setMode(DataSourceType.UHFRadio_2);
                                        break;
                                    case 32:
                                        this.config.config.setMode(DataSourceType.DeviceInternalNetwork_1);
                                        break;
                                    case 64:
                                        this.config.config.setMode(DataSourceType.SentByFieldControllerApp_4);
                                        break;
                                    case 128:
                                        this.config.config.setMode(DataSourceType.ExternalSerialPort_3);
                                        break;
                                }
                                break;
                            }
                            case 26:
                                // Code 32 maps to SATEL just as code 2 does, and codes not listed
                                // clear the radio model to an empty string. Byte 5 then sets the
                                // network module the same way.
                                int radioCode = frame[4] & 255;
                                if (radioCode != 32) {
                                    switch (radioCode) {
                                        case 0:
                                        case 1:
                                        case 3:
                                        case 4:
                                        case 6:
                                            this.deviceInfo.radio.model = "PDL";
                                            break;
                                        case 2:
                                            this.deviceInfo.radio.model = "SATEL";
                                            break;
                                        case 5:
                                            this.deviceInfo.radio.model = "HX";
                                            break;
                                        default:
                                            this.deviceInfo.radio.model = "";
                                            break;
                                    }
                                } else {
                                    this.deviceInfo.radio.model = "SATEL";
                                }
                                switch (frame[5] & 255) {
                                    case 1:
                                    case 2:
                                        this.deviceInfo.network.model = "SimCom";
                                        break;
                                    case 3:
                                        this.deviceInfo.network.model = "TELIT/2G";
                                        break;
                                    case 4:
                                        this.deviceInfo.network.model = "TELIT/3G";
                                        break;
                                    default:
                                        this.deviceInfo.network.model = "";
                                        break;
                                }
                                break;
                            case 34:
                                // Every character outside A-Z and a-z is removed, so "Op-1 Net"
                                // becomes "OpNet".
                                String operatorName = new String(frame, 4, frame[3] & 255).replaceAll("[^a-zA-Z]", "");
                                this.config.config.ntrip.operatorName = operatorName;
                                break;
                            case 56:
                                // Protocol byte 0 selects NTRIP_3, 1 or 3 selects Custom_4, and 2
                                // selects PPP_2; any other value keeps the current type.
                                this.config.config.ntrip.type = (frame[4] & 255) == 0 ? CorrectionProtocol.NTRIP_3 : (frame[4] & 255) == 1 ? CorrectionProtocol.Custom_4 : (frame[4] & 255) == 3 ? CorrectionProtocol.Custom_4 : (frame[4] & 255) == 2 ? CorrectionProtocol.PPP_2 : this.config.config.ntrip.type;
                                // The rest of the payload is a run of length-prefixed fields:
                                // host, port, mount point, user and password. Each bound check
                                // breaks out of the case, so fields read before a short frame stay
                                // updated and later fields keep their old values.
                                int hostLength = frame[5] & 255;
                                byte[] hostBytes = new byte[hostLength];
                                // The host bytes start at index 6, after the protocol and
                                // host-length bytes.
                                if (hostLength > frameLength - 6) {
                                    break;
                                }
                                System.arraycopy(frame, 6, hostBytes, 0, hostLength);
                                String host = new String(hostBytes);
                                // The host goes into sum and the port into count of the
                                // accumulator held as the client's second element. This cast
                                // requires that element to be a CentroidAccumulator.
                                CentroidAccumulator server = (CentroidAccumulator) this.config.config.ntrip.clientInfo.second;
                                server.sum = host;
                                byte[] portBytes = new byte[2];
                                int offset = hostLength + 6;
                                if (offset + 2 > frameLength) {
                                    break;
                                }
                                // The port arrives high byte first
                                portBytes[1] = frame[offset];
                                portBytes[0] = frame[offset + 1];
                                // For example, bytes 0x1F then 0x90 are swapped into [0x90, 0x1F],
                                // which toInt16 reads as 0x1F90 = 8080.
                                server.count = toInt16(portBytes);
                                byte[] mountPointLengthBytes = new byte[2];
                                offset += 2;
                                if (offset + 2 > frameLength) {
                                    break;
                                }
                                System.arraycopy(frame, offset, mountPointLengthBytes, 0, 2);
                                // Two bytes are copied, but the mask keeps only the first. The
                                // offset then advances by one, so the mount point starts right
                                // after that byte. The user and password lengths are read the same
                                // way.
                                int mountPointLength = toInt16(mountPointLengthBytes) & 255;
                                byte[] mountPointBytes = new byte[mountPointLength];
                                offset += 1;
                                if (offset + mountPointLength > frameLength) {
                                    break;
                                }
                                System.arraycopy(frame, offset, mountPointBytes, 0, mountPointLength);
                                String mountPoint = new String(mountPointBytes);
                                this.config.config.ntrip.clientInfo.first = mountPoint;
                                byte[] userLengthBytes = new byte[2];
                                offset += mountPointLength;
                                if (offset + 2 > frameLength) {
                                    break;
                                }
                                System.arraycopy(frame, offset, userLengthBytes, 0, 2);
                                int userLength = toInt16(userLengthBytes) & 255;
                                byte[] userBytes = new byte[userLength];
                                offset += 1;
                                if (offset + userLength > frameLength) {
                                    break;
                                }
                                System.arraycopy(frame, offset, userBytes, 0, userLength);
                                // The user and password are stored as the two slots of the
                                // client's third element, which the casts require to be a
                                // DualSlot.
                                String user = new String(userBytes);
                                ((DualSlot) this.config.config.ntrip.clientInfo.third).first = user;
                                byte[] passwordLengthBytes = new byte[2];
                                offset += userLength;
                                if (offset + 2 > frameLength) {
                                    break;
                                }
                                System.arraycopy(frame, offset, passwordLengthBytes, 0, 2);
                                int passwordLength = toInt16(passwordLengthBytes) & 255;
                                byte[] passwordBytes = new byte[passwordLength];
                                // The password-length byte sits at offset and the password starts
                                // at offset + 1. Nothing further is read, since this is the last
                                // field.
                                if (offset + 1 + passwordLength > frameLength) {
                                    break;
                                }
                                System.arraycopy(frame, offset + 1, passwordBytes, 0, passwordLength);
                                ((DualSlot) this.config.config.ntrip.clientInfo.third).second = new String(passwordBytes);
                                break;
                            case 66:
                                // Sets both the radio model and the RTCM label from the radio
                                // code; code 5 stores model PDL with label HX. Codes not listed
                                // leave both unchanged.
                                switch (frame[4] & 255) {
                                    case 0:
                                        this.deviceInfo.radio.model = "PDL";
                                        this.config.config.rtcm.label = "PDL";
                                        break;
                                    case 1:
                                        this.deviceInfo.radio.model = "PDL";
                                        this.config.config.rtcm.label = "PDL";
                                        break;
                                    case 2:
                                        this.deviceInfo.radio.model = "SATEL";
                                        this.config.config.rtcm.label = "SATEL";
                                        break;
                                    case 3:
                                        this.deviceInfo.radio.model = "PDL";
                                        this.config.config.rtcm.label = "PDL";
                                        break;
                                    case 4:
                                        this.deviceInfo.radio.model = "PDL";
                                        this.config.config.rtcm.label = "PDL";
                                        break;
                                    case 5:
                                        this.deviceInfo.radio.model = "PDL";
                                        this.config.config.rtcm.label = "HX";
                                        break;
                                    case 6:
                                        this.deviceInfo.radio.model = "PDL";
                                        this.config.config.rtcm.label = "PDL";
                                        break;
                                    case 32:
                                        this.deviceInfo.radio.model = "SATEL";
                                        this.config.config.rtcm.label = "SATEL";
                                        break;
                                }
                                // Since code 5 stores PDL, the SATEL/HX branch is reached only
                                // through codes 2 and 32, or through an unlisted code when an
                                // earlier frame left SATEL or HX as the model.
                                if (this.deviceInfo.radio.model.equalsIgnoreCase("PDL")) {
                                    // For PDL, byte 6 becomes the retry count, and channel,
                                    // bandwidth and frequency are not read.
                                    this.config.config.rtcm.retryCount = frame[6] & 255;
                                } else if (this.deviceInfo.radio.model.equalsIgnoreCase("SATEL") || this.deviceInfo.radio.model.equalsIgnoreCase("HX")) {
                                    // Byte 5 selects the radio protocol; values outside 48 to 51
                                    // keep the current channel.
                                    switch (frame[5] & 255) {
                                        case 48:
                                            this.config.config.rtcm.channel = RadioProtocol.SATEL.getIndex();
                                            break;
                                        case 49:
                                            this.config.config.rtcm.channel = RadioProtocol.PCC_4FSK.getIndex();
                                            break;
                                        case 50:
                                            this.config.config.rtcm.channel = RadioProtocol.PCC_GMSK.getIndex();
                                            break;
                                        case 51:
                                            this.config.config.rtcm.channel = RadioProtocol.TRIMTALK_450SP.getIndex();
                                            break;
                                    }
                                    // The low two bits are tested before bit 2, so 0x05 gives 6.25
                                    // and 0x04 gives 25.0, while 0x00 changes nothing.
                                    int bandwidthFlags = frame[10] & 255;
                                    if ((bandwidthFlags & 3) == 1) {
                                        this.config.config.rtcm.threshold = 6.25;
                                        this.config.config.rtcm.priority = RateOption.FOIF_625;
                                    } else if ((bandwidthFlags & 3) == 2) {
                                        this.config.config.rtcm.threshold = 12.5;
                                        this.config.config.rtcm.priority = RateOption.FOIF_1250;
                                    } else if ((bandwidthFlags & 3) == 3) {
                                        this.config.config.rtcm.threshold = 20.0;
                                        this.config.config.rtcm.priority = RateOption.FOIF_2000;
                                    } else if ((bandwidthFlags & 4) == 4) {
                                        this.config.config.rtcm.threshold = 25.0;
                                        this.config.config.rtcm.priority = RateOption.FOIF_2500;
                                    }
                                    // Frequency is a float sent with its bytes reversed
                                    byte[] frequencyBytes = {frame[9], frame[8], frame[7], frame[6]};
                                    // The value is rebuilt with frame[6] as the most significant
                                    // byte and rounded to three decimals. Locale.ENGLISH makes the
                                    // separator a dot, so Double.valueOf can parse the text back.
                                    String frequencyText = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Float.intBitsToFloat(((frequencyBytes[3] & 255) << 24) | ((frequencyBytes[2] & 255) << 16) | ((frequencyBytes[1] & 255) << 8) | (frequencyBytes[0] & 255)));
                                    TrackingParams radioParams = this.config.config.rtcm;
                                    // For SATEL and HX, the retry count is reset to 0.
                                    radioParams.retryCount = 0;
                                    radioParams.frequencies[0] = Double.valueOf(frequencyText);
                                }
                                break;
                            case 100:
                                // Payloads shorter than 20 bytes are ignored. Otherwise bytes 12
                                // and 13 give two digits each, and bytes 14 and 15 follow after
                                // hyphens: values 1, 2, 3 and 4 give "0102-03-04".
                                if ((frame[3] & 255) < 20) {
                                    break;
                                } else {
                                    this.deviceInfo.firmwareDate = String.join("", StringFormat.format("%02d%02d", frame[12] & 255, frame[13] & 255), "-", StringFormat.format("%02d", frame[14] & 255), "-", StringFormat.format("%02d", frame[15] & 255));
                                    break;
                                }
                            case 112:
                                Settings2 settings = this.config;
                                // Bytes 4 and 5 are stored directly as unsigned values from 0 to
                                // 255.
                                settings.time.intervalMs = frame[4] & 255;
                                settings.ephemeris.updateRate = frame[5] & 255;
                                break;
                            case 115:
                                // Codes 0 to 5 select rates from 4800 up to 115200; any other code
                                // falls back to 38400.
                                switch (frame[4] & 255) {
                                    case 0:
                                        this.config.config.serial.baudRate = 4800;
                                        break;
                                    case 1:
                                        this.config.config.serial.baudRate = 9600;
                                        break;
                                    case 2:
                                        this.config.config.serial.baudRate = 19200;
                                        break;
                                    case 3:
                                        this.config.config.serial.baudRate = 38400;
                                        break;
                                    case 4:
                                        this.config.config.serial.baudRate = 57600;
                                        break;
                                    case 5:
                                        this.config.config.serial.baudRate = 115200;
                                        break;
                                    default:
                                        this.config.config.serial.baudRate = 38400;
                                        break;
                                }
                                break;
                            case 6:
                                GnssBrand novatelBrand = GnssBrand._Novatel_0;
                                GnssBrand trimbleBrand = GnssBrand._Trimble_1;
                                // Only the low nibble selects the board. Codes 0 and 11 are
                                // Trimble boards, and every other code, including unknown ones, is
                                // treated as NOVATEL. DeviceHandler learns the brand before the
                                // follow-up commands are written.
                                switch (frame[4] & 255 & 15) {
                                    case 0:
                                        this.deviceInfo.gpsBoard = "BD950";
                                        DeviceHandler.getInstance().onCommand(trimbleBrand);
                                        break;
                                    case 1:
                                        this.deviceInfo.gpsBoard = "NOVATEL";
                                        DeviceHandler.getInstance().onCommand(novatelBrand);
                                        break;
                                    case 11:
                                        this.deviceInfo.gpsBoard = "BD970";
                                        DeviceHandler.getInstance().onCommand(trimbleBrand);
                                        break;
                                    default:
                                        this.deviceInfo.gpsBoard = "NOVATEL";
                                        DeviceHandler.getInstance().onCommand(novatelBrand);
                                        break;
                                }
                                // The command format is set before its writes. The same request is
                                // sent twice, 20 ms apart, and the sleep blocks whichever thread
                                // is calling processFrame.
                                if (this.deviceInfo.gpsBoard.equalsIgnoreCase("NOVATEL")) {
                                    DeviceManager.getInstance().setCommandFormat(0);
                                    DeviceManager.getInstance().writeCommand("log,gpzda,ontime,1\r\n");
                                    try {
                                        Thread.sleep(20L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    DeviceManager.getInstance().writeCommand("log,gpzda,ontime,1\r\n");
                                } else {
                                    // Format 1 is set before the two byte-string commands below,
                                    // which are also written 20 ms apart.
                                    DeviceManager.getInstance().setCommandFormat(1);
                                    DeviceManager.getInstance().writeCommand("02 00 64 11 00 00 00 03 00 01 00 07 08 0A 00 03 00 23 00 00 00 B8 03");
                                    try {
                                        Thread.sleep(20L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    DeviceManager.getInstance().writeCommand("02 00 64 11 00 00 00 03 00 01 00 07 08 0A 00 03 00 26 00 00 00 bb 03");
                                    break;
                                }
                                break;
                        }
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /** Two bytes, low byte first, as an unsigned 16-bit value (the inverse of UnitUtils.toBytes16). */
    private static int toInt16(byte[] b) {
        // Reads only the first two array elements.
        return (b[0] & 255) | ((b[1] & 255) << 8);
    }
}
