/*
 * Builds the data link choices offered for a receiver, each a label paired with a DataSourceType.
 * The mode given to the constructor and the device type set a group of boolean flags. Those flags
 * then decide which entries are appended, in a fixed order that always starts with the "none"
 * entry. Mode 3 picks the set by device, while any other mode gets network, dual, internal radio
 * and external radio.
 */
package com.bratania.device.rtk_setting;

import android.content.Context;

import app.activity.License;
import app.gnss2.DataSourceType;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import gnss.receiver.ReceiverBase;

import java.util.ArrayList;

public class DataLinkOptionsBuilder {

    private final Context context;
    private final GpsDeviceType device;

    /**
     * Only the value 3 is treated specially; every other value takes the same branch.
     */
    private final int mode;

    public DataLinkOptionsBuilder(Context context, GpsDeviceType device, int mode) {
        this.context = context;
        this.device = device;
        this.mode = mode;
    }

    public ArrayList<ConfigEntry> buildDataLinkList() {
        ArrayList<ConfigEntry> idSrcStringList = new ArrayList<>();
        boolean includeRadio = false;
        boolean includeNetwork = false;
        boolean externalRadio = false;
        boolean includePhone = false;
        boolean includeDual = false;
        boolean includeLBand = false;
        boolean includeSBAS = false;
        boolean includeBtRadio = false;
        if (this.mode == 3) {
            // options depend on the device type's position in its enum
            switch (device.ordinal()) {
                // Ordinal 9 offers network, phone and SBAS; ordinal 10 drops network; ordinal 14
                // adds nothing beyond "none"; ordinals 15 to 17 offer phone only.
                case 9:
                    includeNetwork = true;
                    includePhone = true;
                    includeSBAS = true;
                    break;
                case 10:
                    includePhone = true;
                    includeSBAS = true;
                    break;
                case 14:
                    break;
                case 15:
                case 16:
                case 17:
                    includePhone = true;
                    break;
                default:
                    // The default case queries the live receiver instance: L-band is offered when
                    // active, and internal radio when L-band is active or the device info is
                    // unknown.
                    includeLBand = ReceiverBase.ensureInstance().isLbandActive();
                    if (includeLBand || ReceiverBase.ensureInstance().deviceInfo.isUnknown()) {
                        includeRadio = true;
                    }
                    includeNetwork = true;
                    externalRadio = true;
                    includePhone = true;
                    break;
            }
            // The Bluetooth radio entry needs both License.isVersionAtLeast(5) and the phone flag,
            // so ordinal 14 and every non-3 mode never get it.
            if (License.isVersionAtLeast(5) && includePhone) {
                includeBtRadio = true;
            }
        } else {
            // Modes other than 3 never offer phone, L-band, SBAS or Bluetooth radio.
            includeNetwork = true;
            includeDual = true;
            includeRadio = true;
            externalRadio = true;
        }
        // List order follows these appends, not the DataSourceType numbering (dual comes before
        // phone). For example, mode 3 with ordinal 10 gives none, phone, SBAS, plus Bluetooth
        // radio when the license check passes.
        idSrcStringList.add(new ConfigEntry(context.getString(R.string.datalink_none), DataSourceType.None_0));
        if (includeNetwork) {
            idSrcStringList.add(new ConfigEntry(context.getString(R.string.datalink_internalnetwork), DataSourceType.DeviceInternalNetwork_1));
        }
        if (includeRadio) {
            idSrcStringList.add(new ConfigEntry(context.getString(R.string.datalink_internalradio), DataSourceType.UHFRadio_2));
        }
        if (externalRadio) {
            idSrcStringList.add(new ConfigEntry(context.getString(R.string.datalink_externalradio), DataSourceType.ExternalSerialPort_3));
        }
        if (includeDual) {
            idSrcStringList.add(new ConfigEntry(context.getString(R.string.datalink_dual), DataSourceType.DUAL_5));
        }
        if (includePhone) {
            idSrcStringList.add(new ConfigEntry(context.getString(R.string.datalink_phonenetwork), DataSourceType.SentByFieldControllerApp_4));
        }
        if (includeLBand) {
            idSrcStringList.add(new ConfigEntry(context.getString(R.string.datalink_lband), DataSourceType.LBand_6));
        }
        if (includeSBAS) {
            idSrcStringList.add(new ConfigEntry(context.getString(R.string.datalink_sbas), DataSourceType.SBAS_8));
        }
        if (includeBtRadio) {
            idSrcStringList.add(new ConfigEntry(context.getString(R.string.datalink_btradio), DataSourceType.SentByFieldControllerApp_SrcBluetoothRadio_9));
        }
        return idSrcStringList;
    }

}
