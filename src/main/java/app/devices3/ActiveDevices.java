/*
 * Keeps a process-wide set of device types that are currently marked active. All reads and writes
 * of the shared list take the class lock.
 */
package app.devices3;

import java.util.ArrayList;

public class ActiveDevices 
{
	public static enum DeviceType
	{
		NotSet,
		GPSDataLink,
		DataLink_BlueTooth_Activity,
		GPSDeviceSetup,
		GPSDeviceConnectActivity,
		GPSCommandSendActivity,
		TPSDeviceConnectActivity,
		BTRadioDeviceConnectActivity,
	}
	
	private static final ArrayList<DeviceType> activeTypes = new ArrayList<DeviceType>(8);
	
	public static  boolean isAnyActive(DeviceType...types)
    {
    	// Each type is looked up in a separate locked call. An empty argument list returns false.
    	for (DeviceType dt : types)
    		if (isActive(dt)) return true;
    	
    	return false;
    }
	
	public static synchronized  boolean isActive(DeviceType dt)
    {
		return activeTypes.contains(dt);
    }
	
	public static synchronized  void setActive(DeviceType dt, boolean value)
    {
    	if (value)
    	{
    		if (!activeTypes.contains(dt)) activeTypes.add(dt);
    	}
    	else
    	{
    		activeTypes.remove(dt);
    	}
    }
}
