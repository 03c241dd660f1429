/*
 * Extends DatumTransformer with a settable and readable LccParameter output.
 */
package geodesy2;

public interface Projector extends DatumTransformer
{
	boolean setOutput(LccParameter parameters);
	LccParameter getOutput();
}
