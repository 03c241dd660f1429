/*
 * Holds a unit group that starts not visible, with precision 0, an empty unit string and value
 * 0.0.
 */
package app.survey;

public class UnitBlock {

	protected boolean visible;
	protected int precision;
	protected String unit;
	protected double value;

	public UnitBlock() {
		visible = false;
		precision = 0;
		unit = "";
		value = 0.0;
	}
}
