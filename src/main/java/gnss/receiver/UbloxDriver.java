/*
 * Builds the command lists that configure a GNSS receiver by turning configuration groups into
 * DeviceMessage commands, picking the group class and port from the device type. modeOf maps the
 * device type to a mode, and AntennaCodes.ordinal of that mode picks the branch in each builder.
 * The builders append to one shared commands list and return that same list, which is emptied only
 * when forceReset or clearPorts is true, so successive calls accumulate messages.
 * configurationSettings is shared the same way: buildExtendedRequest resets and refills it, hands
 * it to a ports group, and finishes by appending the group built by buildReplies.
 */
package gnss.receiver;

import java.util.ArrayList;

import com.bratania.device.GpsDeviceType;

import network.ApnInfo;

import app.gnss2.AlgorithmSettings;
import app.gnss2.Config2;
import app.gnss2.ConnectionConfig;
import app.gnss2.ConnectionSettings;
import app.gnss2.ConnectionSettings2;
import app.gnss2.CoordinateSettings;
import app.gnss2.DefaultSettings;
import app.gnss2.TrackingParams;

import app.gnss.ubx.BasicConfigGroup;
import app.gnss.ubx.BasicOptions;
import app.gnss.ubx.ConfigGroup;
import app.gnss.ubx.ConfigOptions;
import app.gnss.ubx.ConfigSettings;
import app.gnss.ubx.DynamicModel;
import app.gnss.ubx.LegacyConfigGroup;
import app.gnss.ubx.NmeaConfigGroup;
import app.gnss.ubx.PortId;
import app.gnss.ubx.PortsConfig;
import app.gnss.ubx.PulseRate;
import app.gnss.ubx.Z9ConfigGroup;

import app.command.Command;

import unnamed.AntennaCodes;

public class UbloxDriver extends DeviceHandler {

	/**
	 * Shared output of every builder; each call returns this same instance, so a caller still
	 * holding an earlier result sees later additions and later clears.
	 */
	protected final ArrayList<Command> commands;
	/**
	 * Reused between calls: buildTimedRequest and buildSetup reset it only on forceReset, while
	 * buildExtendedRequest resets it on every call before filling it.
	 */
	private final ConfigSettings configurationSettings;
	
	public UbloxDriver() {
		commands = new ArrayList<Command>();
		configurationSettings = new ConfigSettings();
	}
	
	@Override
	public ArrayList<Command> buildReplies(GpsDeviceType device, ConnectionType connectionType, boolean forceReset) {
		if (forceReset) {
			commands.clear();
		}
		BasicOptions basicOptions = new BasicOptions();
		int mode = modeOf(device);
		int deviceKind = AntennaCodes.ordinal(mode);
		basicOptions.enabled = forceReset && (deviceKind != 1 && deviceKind != 2);
		BasicConfigGroup readConfig = new BasicConfigGroup(mode, PortId.I2C, basicOptions);
        for (int itemIdx = 0, itemCount = readConfig.getItemCount(); itemIdx < itemCount; itemIdx++) {
            DeviceMessage deviceMessage = new DeviceMessage(readConfig.getItem(itemIdx));
            commands.add(deviceMessage);
        }
        return commands;
	}
	
	/**
	 * Depends on the position of the constant in the GpsDeviceType enum: ordinal 15 gives 2, 16
	 * gives 3 and any other gives 1, so inserting or reordering constants in that enum changes the
	 * mode a device gets.
	 */
	public static int modeOf(GpsDeviceType deviceType) {
		switch (deviceType.ordinal()) {
            case 15 : return 2;
            case 16 : return 3;
            default : return 1;
    	}
	}

	@Override
	public ArrayList<Command> buildTimedRequest(GpsDeviceType gpsDeviceType, boolean forceReset, ConnectionType connectionType, ConnectionConfig connectionConfig, boolean savePorts) {
        ConfigGroup configGroup;
		if (forceReset) {
			commands.clear();
			configurationSettings.reset();
		}
        ConfigOptions configOptions = new ConfigOptions();
        int mode = modeOf(gpsDeviceType);
        int deviceKind = AntennaCodes.ordinal(mode);
        
        // set contextual flags
        boolean noConnectionCfg = false;
        if ((deviceKind == 1) || (deviceKind == 2)) {
        	noConnectionCfg = true;
		}
		boolean legacyPorts = !noConnectionCfg;
		boolean legacyPortsDisabled = true;
		// Traced: kind 1 or 2 with autoReconnect true turns baud detection, legacy ports and
		// enableExtended off; with autoReconnect false or a null config, enableExtended stays on.
		// Any other kind keeps baud detection and legacy ports on with enableExtended true.
		if (noConnectionCfg && (connectionConfig != null)) {
			legacyPortsDisabled = !connectionConfig.autoReconnect;
		}

		configOptions.forceWait = true;
		configOptions.detectBaud = legacyPorts;
		configOptions.legacyPorts = legacyPorts;
		configOptions.legacyBaud = 115200;
		configOptions.enableExtended = legacyPortsDisabled;
		
		// Kind 1 gets a Z9ConfigGroup on Serial1; every other kind, including 2, gets a
		// LegacyConfigGroup on I2C.
		if (AntennaCodes.ordinal(mode) == 1) {
			configGroup = new Z9ConfigGroup(mode, PortId.Serial1, configOptions);
		} else {
			configGroup = new LegacyConfigGroup(mode, PortId.I2C, configOptions);
		}
        for (int itemIdx = 0, itemCount = configGroup.getItemCount(); itemIdx < itemCount; itemIdx++) {
            DeviceMessage deviceMessage = new DeviceMessage(configGroup.getItem(itemIdx));
            commands.add(deviceMessage);
        }
		return commands;
	}

	@Override
	public ArrayList<Command> buildSetup(GpsDeviceType gpsDeviceType, ConnectionType connectionType, Config2 config2, boolean forceReset, boolean savePorts) {
        if (forceReset) {
            commands.clear();
            configurationSettings.reset();
        }
		if (forceReset) {
			buildReplies(gpsDeviceType, connectionType, false);
		}
		return commands;
	}

	@Override
	public ArrayList<Command> buildExtendedRequest(GpsDeviceType gpsDeviceType, boolean clearPorts, ConnectionType connectionType, ConnectionConfig connectionConfig, Config2 config2, AlgorithmSettings algorithmSettings) {
        if (clearPorts) {
        	commands.clear();
        }
		configurationSettings.reset();
        int mode = modeOf(gpsDeviceType);
        configurationSettings.ubx = false;
        configurationSettings.rateEnabled = false;
        configurationSettings.rate = PulseRate.OneHz;
        if (connectionConfig.autoReconnect) {
        	configurationSettings.enableTimeMode = true;
        	configurationSettings.timeMode = true;
		}
        configurationSettings.dynModelSet = true;
        configurationSettings.dynModel = DynamicModel.Portable;
        configurationSettings.enableStatic = true;
        configurationSettings.retries = connectionConfig.retries;
		mode = modeOf(gpsDeviceType);
        configurationSettings.ubx = true;
        // The rate override is on when proxy or autoReconnect is on. Traced: autoReconnect without
        // proxy gives a fixed FourHz when the device check below is true and TenHz otherwise;
        // every other combination derives the rate from intervalMs, even when rateEnabled ends up
        // false.
        configurationSettings.rateEnabled = connectionConfig.useProxy || connectionConfig.autoReconnect;
        configurationSettings.rateOverride = configurationSettings.rateEnabled;
        if (connectionConfig.autoReconnect) {
        	if (!connectionConfig.useProxy) {
        		if (gpsDeviceType.isBrataniaS70UBloxM8t()) {
        			configurationSettings.rate = PulseRate.FourHz;
				} else {
					configurationSettings.rate = PulseRate.TenHz;
				}
			} else {
                configurationSettings.rate = PulseRate.fromIntervalMs(connectionConfig.intervalMs);
            }
        } else {
            configurationSettings.rate = PulseRate.fromIntervalMs(connectionConfig.intervalMs);
        }
        // Kinds 0 and 2 pick Pedestrian or Portable, and kind 1 picks WristWornWatch or
        // PortsConfig.DEFAULT_MODEL, each by autoReconnect; any other kind keeps the Portable
        // model set above.
        switch (AntennaCodes.ordinal(mode)) {
            case 0 :
            case 2 :
                configurationSettings.dynModelSet = true;
                if (connectionConfig.autoReconnect) {
                    configurationSettings.dynModel = DynamicModel.Pedestrian;
                } else {
                    configurationSettings.dynModel = DynamicModel.Portable;
                }
                break;
            case 1 :
                configurationSettings.dynModelSet = true;
                if (connectionConfig.autoReconnect) {
                    configurationSettings.dynModel = DynamicModel.WristWornWatch;
                } else {
                    configurationSettings.dynModel = PortsConfig.DEFAULT_MODEL;
                }
                break;
        }
		configurationSettings.enableStatic = true;
		configurationSettings.retries = connectionConfig.retries;
        buildSetup(gpsDeviceType, connectionType, config2, false, false);
		configurationSettings.gnssEnabled = true;
		configurationSettings.minElevation = algorithmSettings.minElevation;
		configurationSettings.maxElevation = algorithmSettings.maxElevation;
		configurationSettings.dynamicMask = algorithmSettings.dynamicMask;
		// Each constellation flag is set only when both the receiver instance's check and the
		// matching algorithm setting are true.
		configurationSettings.galileo = ReceiverBase.ensureInstance().isGalileo() && algorithmSettings.galileo;
		configurationSettings.smoothing = algorithmSettings.smoothing;
		configurationSettings.qzss = ReceiverBase.ensureInstance().isQzssEnabled() && algorithmSettings.qzss;
		ConfigGroup portsGroup;
		// Uses the same kind code as above: kinds 0 and 2 get an NmeaConfigGroup on I2C, kind 1
		// gets a PortsConfig on Serial1, and any other kind adds no port messages.
		switch (AntennaCodes.ordinal(modeOf(gpsDeviceType))) {
            case 0 :
            case 2 :
                portsGroup = new NmeaConfigGroup(mode, PortId.I2C, configurationSettings);
                for (int itemIdx = 0, itemCount = portsGroup.getItemCount(); itemIdx < itemCount; itemIdx++) {
                    DeviceMessage deviceMessage = new DeviceMessage(portsGroup.getItem(itemIdx));
                    commands.add(deviceMessage);
                }
                break;
            case 1 :
                PortsConfig ports = new PortsConfig(mode, PortId.Serial1, configurationSettings);
                for (int itemIdx = 0, itemCount = ports.getItemCount(); itemIdx < itemCount; itemIdx++) {
                    DeviceMessage deviceMessage = new DeviceMessage(ports.getItem(itemIdx));
                    commands.add(deviceMessage);
                }
                break;
		}
        // The reply group comes after the port messages in the returned list, so callers that send
        // in list order send it last.
        buildReplies(gpsDeviceType, connectionType, false);
        return commands;
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.UBlox;
	}

	/**
	 * This and the other build methods below return null rather than an empty list, so callers
	 * must check before iterating; applyStatus and applyConfig have empty bodies.
	 */
	@Override
	public ArrayList<Command> buildQuery(GpsDeviceType gpsDeviceType, ConnectionType connectionType) {
		return null;
	}

	@Override
	public ArrayList<Command> buildRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, ApnInfo apnInfo) {
		return null;
	}

	@Override
	public ArrayList<Command> buildRangeRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, ApnInfo startApn, ApnInfo endApn) {
		return null;
	}

	@Override
	public ArrayList<Command> buildNamedRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean flag, String str) {
		return null;
	}

	@Override
	public void applyStatus(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean flag) {}

	@Override
	public void applyConfig(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean flag) {}

	@Override
	public ArrayList<Command> buildFullConfig(GpsDeviceType gpsDeviceType, ConnectionType connectionType, CoordinateSettings coordinateSettings, ConnectionConfig connectionConfig, DefaultSettings defaultSettings, Config2 config2, AlgorithmSettings algorithmSettings) {
		return null;
	}

	@Override
	public ArrayList<Command> buildReset(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean flag) {
		return null;
	}

	@Override
	public ArrayList<Command> buildChannelRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, ConnectionSettings connectionSettings, boolean flag, boolean secondFlag) {
		return null;
	}

	@Override
	public ArrayList<Command> buildModeRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, TrackingParams trackingParams, boolean flag) {
		return null;
	}

	@Override
	public ArrayList<Command> buildTextRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, String str) {
		return null;
	}

	@Override
	public ArrayList<Command> buildOptionRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean flag, ConnectionSettings2 connectionSettings2) {
		return null;
	}

	@Override
	public ArrayList<Command> buildLabelRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, String str, boolean flag) {
		return null;
	}

	@Override
	public ArrayList<Command> buildPortRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, DefaultSettings defaultSettings, AlgorithmSettings algorithmSettings) {
		return null;
	}

	@Override
	public ArrayList<Command> buildStatusRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean flag) {
		return null;
	}

	@Override
	public ArrayList<Command> buildTripleRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean flag, String str, String secondStr, String thirdStr) {
		return null;
	}

	@Override
	public ArrayList<Command> buildInfoRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean flag) {
		return null;
	}

	@Override
	public ArrayList<Command> buildPollRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType) {
		return null;
	}

	@Override
	public ArrayList<Command> buildFilterRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean flag, String str) {
		return null;
	}

}
