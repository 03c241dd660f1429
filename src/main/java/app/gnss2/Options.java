/*
 * Bundles a level, starting at 2, with its own new SerialConfig and LabelInfo.
 */
package app.gnss2;

public class Options
{
	public int level;
	public SerialConfig extra;
	public LabelInfo info;
	
	static {
		new Options();
	}

	public Options()
	{
		level = 2;
		extra = new SerialConfig();
		info = new LabelInfo();
	}
}
