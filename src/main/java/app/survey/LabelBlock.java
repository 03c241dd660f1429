/*
 * Holds a label string with a scale and an offset, starting empty and zero.
 */
package app.survey;

public class LabelBlock {

	protected String label;
	protected double scale;
	protected double offset;

	public LabelBlock() {
		label = "";
		scale = 0.0;
		offset = 0.0;
	}
}
