/*
 * NMEA receiver parser that loads antenna settings from configuration when it is built, resets
 * through reset(true) and reports its type as GenericNMEA.
 */
package gnss.receiver;

import com.bratania.device.GpsDeviceType;

public class GenericNmeaDevice extends DeviceCommandParser {
    public GenericNmeaDevice(GpsDeviceType deviceType) {
        super(deviceType);
        updateAntennaFromConfig();
    }

    @Override
    public void resetPreservingDevice() {
        reset(true);
    }

    @Override
    public ReceiverType getType() {
        return ReceiverType.GenericNMEA;
    }
}
