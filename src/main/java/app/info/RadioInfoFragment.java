package app.info;

import app.gnss2.ReceiverConfig;
import com.bratania.cube.v5.R;
import gnss.receiver.ReceiverBase;

/**
 * Lists the receiver's radio module (model, serial number, hardware, firmware, BIOS, manufacture date) as title/value rows. Titles come from the Radio_info string array.
 */
public class RadioInfoFragment extends InfoRowsFragment {

	@Override
	public void updateUI2() {
		ReceiverConfig info = ReceiverBase.ensureInstance().deviceInfo;
		// Position i pairs with titles[i], so this order must match the Radio_info array.
		String[] values = new String[] {
			info.radio.model,
			info.radio.serial,
			info.radio.hardware,
			info.radio.firmware,
			info.radio.bios,
			info.radio.manufactureDate
		};
		showRows(R.array.Radio_info, values);
	}
}
