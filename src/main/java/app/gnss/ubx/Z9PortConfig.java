package app.gnss.ubx;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration port used for the Z9-Modules
 */
public class Z9PortConfig extends ValueSetConfig {

	/**
	 * Create a new port configuration command
	 * @param groupId The group that created this object
	 * @param ports The list of ports to configure; the array must have the same amount
	 *              of items as the one with the enable settings
	 * @param enables The list of boolean values telling whether to enable the respective port
	 *                or not; the array must have the same amount of items as the one with
	 *                the ports
	 * @param layer Bit mask of the layers to write to
	 */
	public Z9PortConfig(int groupId, PortId[] ports, boolean[] enables, byte layer) {
		super(groupId, layer, "Config Ports/Z9P");
		
		// Build the items to be added
		List<KeyValue> items = new ArrayList<KeyValue>();
		int enableIndex = 0;
		
		// When the two arrays differ in length, no items are added at all.
		if (ports.length == enables.length) {
			
			for (PortId port : ports) {
				
				// enableIndex walks enables in step with ports. It advances even for skipped
				// ports, keeping each pair aligned.
				boolean enabled = enables[enableIndex];
				int configAddress = -1;
				int enableAddress = -1;
				int baudAddress = -1;
				int inputAddress = -1;
				int outputAddress = -1;
				int extendedAddress = -1;
				boolean available = true;
				
				// A null entry in ports throws NullPointerException here.
				switch (port) {
				
				case Serial1:
					configAddress = 0x10730001;
					
					enableAddress = 0x10730002;
					inputAddress = 0x10730004;
					
					outputAddress = 0x10740001;
					extendedAddress = 0x10740002;
					baudAddress = 0x10740004;
					available = true;
					break;
					
				case Serial2:
					configAddress = 0x10750001;
					
					enableAddress = 0x10750002;
					inputAddress = 0x10750004;
					
					outputAddress = 0x10760001;
					extendedAddress = 0x10760002;
					baudAddress = 0x10760004;
					available = true;
					break;
					
				case I2C:
					configAddress = 0x10710001;
					
					enableAddress = 0x10710002;
					inputAddress = 0x10710004;
					
					outputAddress = 0x10720001;
					extendedAddress = 0x10720002;
					baudAddress = 0x10720004;
					available = true;
					break;
					
				case USB:
					configAddress = 0x10770001;
					
					enableAddress = 0x10770002;
					inputAddress = 0x10770004;
					
					outputAddress = 0x10780001;
					extendedAddress = 0x10780002;
					baudAddress = 0x10780004;
					available = true;
					break;
					
				case SPI:
					configAddress = 0x10790001;
					
					enableAddress = 0x10790002;
					inputAddress = 0x10790004;
					
					outputAddress = 0x107A0001;
					extendedAddress = 0x107A0002;
					baudAddress = 0x107A0004;
					available = true;
					break;
				
				default:
					// Ports without a case, such as Invalid, add no items.
					available = false;
					break;
				}
				
				if (available) {
					
					// Each port adds six items. The first key is always written true; the other
					// five follow the enable flag. Example: a disabled Serial1 gives 0x10730001 =
					// 1 and the other five keys = 0.
					items.add(new KeyValue(configAddress, true));
					items.add(new KeyValue(enableAddress, enabled));
					items.add(new KeyValue(inputAddress, enabled));
					items.add(new KeyValue(outputAddress, enabled));
					items.add(new KeyValue(extendedAddress, enabled));
					items.add(new KeyValue(baudAddress, enabled));
				}
				
				enableIndex++;
			}
			
			// Items are handed over once, after all ports, so the payload is built a single time.
			this.addItems(items);
		}
	}
}
