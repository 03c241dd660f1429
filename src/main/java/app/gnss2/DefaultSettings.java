/*
 * Plain holder of public default settings: the constructor sets update rate 5, threshold 3.5,
 * timeout 1000 ms, disabled, zero retries and index, and an empty tag.
 */
package app.gnss2;

public class DefaultSettings
{
	static
	{
		new DefaultSettings();
	}


	public SigmaEstimator errorModel = new SigmaEstimator();
	public int updateRate;
	public double threshold;
	public String deviceCode;
	public int timeoutMs;
	public boolean enabled;
	public int retryCount;
	public String tag;
	public int index;
	public int status;
	public String statusText = "";
	
	public DefaultSettings()
	{
		updateRate = 5;
		index = 0;
		threshold = 3.5;
		deviceCode = "AAAA01";
		timeoutMs = 1000;
		enabled = false;
		retryCount = 0;
		tag = "";
		
	}
}
