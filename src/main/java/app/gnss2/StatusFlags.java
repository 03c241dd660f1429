/*
 * Carries a count plus locked and enabled flags, all starting at zero or false.
 */
package app.gnss2;

public class StatusFlags
{
	public boolean locked;
	public int count;
	public boolean enabled;

	public StatusFlags()
	{
		count = 0;
		enabled = false;
		locked = false;
	}
}
