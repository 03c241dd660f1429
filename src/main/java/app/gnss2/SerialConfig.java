package app.gnss2;

public class SerialConfig
{
	public int baudRate;
	public int port;

	/**
	 * Defaults are 38400 baud and port 0.
	 */
	public SerialConfig()
	{
		this.port = 0;
		this.baudRate = 38400;
	}
};
