/*
 * Holds a statistics group that starts disabled, with mean, variance and weight at zero.
 */
package app.survey;

public class StatBlock {

	protected boolean enabled;
	protected double mean;
	protected double variance;
	protected double weight;

	public StatBlock() {
		enabled = false;
		mean = 0.0;
		variance = 0.0;
		weight = 0.0;
	}
}
