package app.info;

import app.gnss2.ReceiverConfig;
import com.bratania.cube.v5.R;
import gnss.receiver.ReceiverBase;

/**
 * Lists the receiver details the other pages leave out (power, battery, MCU and OS versions, sensor firmware, Bluetooth module, expiry date) as title/value rows. Titles come from the Other_info string array.
 */
public class OtherInfoFragment extends InfoRowsFragment {

	@Override
	public void updateUI2() {
		ReceiverConfig info = ReceiverBase.ensureInstance().deviceInfo;
		// Position i pairs with titles[i], so this order must match the Other_info array.
		String[] values = new String[] {
			info.powerSource,
			info.powerLevel,
			info.battery,
			info.mcuVer,
			info.osVer,
			info.sensorFirmware,
			info.bluetoothModel,
			info.expireDate
		};
		showRows(R.array.Other_info, values);
	}
}
