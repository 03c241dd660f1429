/*
 * Seven protected fields and no methods; only package code or subclasses reach them.
 */
package app.survey;

public class ExtendedBlock {

	protected boolean enabled;
	protected int mode;
	protected double threshold;
	protected double low;
	protected double high;
	protected double span;
	protected double factor;
}
