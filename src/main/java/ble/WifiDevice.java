/*
 * Device built from Wi-Fi connection info, taking the SSID as its name and the reported MAC
 * address as its address.
 */
package ble;

import android.net.wifi.WifiInfo;

public class WifiDevice  extends BaseDevice {

	// public fields

	public String name;
	public String address;

	// public constructor

   public WifiDevice( WifiInfo info ) {
      super();

      name    = "";
      address = "";

      name = info.getSSID();
      // A missing or empty SSID falls back to a placeholder name; the address gets no such
      // fallback.
      if( name == null || name.isEmpty() )
         name = "Unknown Device";

      address = info.getMacAddress();
   }

   // public overridden methods

   @Override
   public String getAddress() {
      return address;
   }

   @Override
   public String getName() {
      return name;
   }

}
// EOF
