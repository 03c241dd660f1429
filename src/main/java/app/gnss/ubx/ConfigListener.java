package app.gnss.ubx;

/**
 * Something that gets notfified by the {@link BaudDetect} class whenever the baud rate has been determined
 * It is probably used by messages where data has to be inserted whenever the baud rate is known
 */
public interface ConfigListener {

	/**
	 * @param detectedBaudRate the baud rate detected in some test
	 */
	public void onBaudDetected(int detectedBaudRate);
}
