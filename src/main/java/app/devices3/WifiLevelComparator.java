/*
 * Orders wifi scan results by signal level, strongest first.
 */
package app.devices3;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public class WifiLevelComparator implements Comparator
{
	@Override
	public int compare(Object arg0, Object arg1) 
	{
		ScanResult r0 = (ScanResult) arg0;
		ScanResult r1 = (ScanResult) arg1;
		// A higher level returns -1, so it sorts earlier.
		return r0.level < r1.level ? 1 : r0.level > r1.level ? -1 : 0;
	}

}
