/*
 * Receives the keypad's edited values; onOk does nothing by default.
 */
package survey.keypad;

import miveno.FloatListener;

public abstract class ValueCallback extends FloatListener
{
	public abstract void setValues(double[] values);
	
	@Override
	public void onOk() { }
}
