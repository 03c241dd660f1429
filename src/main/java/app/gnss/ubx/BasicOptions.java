package app.gnss.ubx;

/**
 * Options of a BasicConfigGroup.
 */
public class BasicOptions {

	/** Wait for the receiver's replies to the polls */
	public boolean enabled;
}
