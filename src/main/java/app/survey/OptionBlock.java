/*
 * Holds option settings that start disabled, inactive and at zero; the fields are protected, so
 * ProjectState in the same package sets them directly.
 */
package app.survey;

public class OptionBlock {

	protected boolean enabled;
	protected int mode;
	protected double threshold;
	protected boolean active;
	protected double low;
	protected double high;
	protected double span;

	public OptionBlock() {
		enabled = false;
		mode = 0;
		threshold = 0.0;
		active = false;
		low = 0.0;
		high = 0.0;
		span = 0.0;
	}
}
