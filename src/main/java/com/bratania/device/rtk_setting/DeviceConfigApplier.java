/*
 * Copies the stored GPS configuration into the live receiver settings, but only for the device
 * models whose enum ordinals are listed in the switch. The mode configuration is replaced with a
 * new Config2 built from the stored one, and one Bluetooth-radio source mode is switched to its
 * plain field-controller mode. Selected algorithm and connection fields are then copied one by
 * one. After that, it runs GeodeticHelper.apply and reports the Bluetooth radio state.
 */
package com.bratania.device.rtk_setting;

import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.device.GpsDeviceType;
import app.gnss2.AlgorithmSettings;
import app.gnss2.Config2;
import app.gnss2.ConnectionConfig;
import app.gnss2.DataSourceType;
import app.gnss2.Settings2;
import gnss.receiver.ReceiverBase;
import unnamed.GeodeticHelper;
import app.util.SupportUtils;

public class DeviceConfigApplier {

  public static void applyDeviceConfig() {
    GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
    ReceiverBase.ensureInstance();
    Settings2 target = ReceiverBase.ensureInstance().config;
    Settings2 source = GpsConfigManager.getInstance().getConfig();

    // Only these device models take over the stored settings
    switch (deviceType.ordinal())  {
        // Ordinals 14 to 17 all share the copy below; other models leave the live settings
        // unchanged.
        case 14: 
        case 15: 
        case 16: 
        case 17: 
            // The target's config object is replaced, not edited in place.
            target.config = new Config2( source.config );
            
            if (target.config.getMode() == DataSourceType.SentByFieldControllerApp_SrcBluetoothRadio_9) {
              target.config.setMode(DataSourceType.SentByFieldControllerApp_4);
            }
            
            AlgorithmSettings targetAlg = target.algorithm;
            AlgorithmSettings sourceAlg = source.algorithm;
            // Only these seven algorithm fields are copied; any other field of target.algorithm
            // keeps its current value.
            targetAlg.type = sourceAlg.type;
            targetAlg.smoothing = sourceAlg.smoothing;
            targetAlg.interval = sourceAlg.interval;
            targetAlg.threshold = sourceAlg.threshold;
            targetAlg.filter = sourceAlg.filter;
            targetAlg.maxIterations = sourceAlg.maxIterations;
            targetAlg.tolerance = sourceAlg.tolerance;
            
            ConnectionConfig targetTime = target.time;
            ConnectionConfig sourceTime = source.time;
            // Only these four connection fields are taken from source.time.
            targetTime.useProxy = sourceTime.useProxy;
            targetTime.version = sourceTime.version;
            targetTime.autoReconnect = sourceTime.autoReconnect;
            targetTime.retries = sourceTime.retries;
            
            GeodeticHelper.apply();
            SupportUtils.reportBluetoothRadioState();
        default: 
    }
  }
}
