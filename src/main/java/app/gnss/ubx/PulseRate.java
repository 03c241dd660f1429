package app.gnss.ubx;

/**
 * Navigation solution rates of the u-blox receivers. ZeroHz means no solution output of its own
 * (raw output stays off, see NmeaConfigGroup).
 */
public enum PulseRate {
	ZeroHz (0),
	OneHz  (1),
	TwoHz  (2),
	FourHz (4),
	FiveHz (5),
	TenHz  (10);

	private final int hz;

	PulseRate(int hz) {
		this.hz = hz;
	}

	/** The rate in Hz */
	public int toHz() {
		return hz;
	}

	/**
	 * The rate of a record interval in milliseconds: the fastest listed rate whose period is not
	 * shorter than the interval (1000 gives OneHz, 250 FourHz, 100 TenHz); 0 or less gives ZeroHz.
	 */
	public static PulseRate fromIntervalMs(int intervalMs) {
		if (intervalMs <= 0) {
			return ZeroHz;
		}
		PulseRate result = OneHz;
		for (PulseRate rate : values()) {
			if (rate.hz > 0 && 1000 / rate.hz >= intervalMs && rate.hz > result.hz) {
				result = rate;
			}
		}
		return result;
	}
}
