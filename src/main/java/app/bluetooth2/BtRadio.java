/*
 * A stream receiver that reports its device name as BTRadio.
 */
package app.bluetooth2;

import app.ntrip.StreamDataReceiver;

public class BtRadio extends StreamDataReceiver {

  @Override
  protected String getDeviceName() {
    return "BTRadio";
  }

}
