/*
 * Holds a public int level that starts at 1 and that reset sets back to 1.
 */
package geodesy2;

public class ResettableInt {
	public int level;
	
	public ResettableInt() {
		reset();
	}
	
	public void reset() {
		level = 1;
	}
}
