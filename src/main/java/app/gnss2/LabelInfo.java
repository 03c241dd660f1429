/*
 * Pairs an index, starting at 0, with a label, starting empty.
 */
package app.gnss2;

public class LabelInfo
{
	public int index;
	public String label;

	public LabelInfo()
	{
		index = 0;
		label = "";
	}
}
