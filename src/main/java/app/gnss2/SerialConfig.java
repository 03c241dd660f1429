package app.gnss2;

public class SerialConfig
{
	public int baudRate;
	public int flowControl;

	/**
	 * Defaults are 38400 baud and flowControl 0.
	 */
	public SerialConfig()
	{
		this.flowControl = 0;
		this.baudRate = 38400;
	}
};
