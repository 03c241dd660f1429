/*
 * Holds a coefficient array with its order and count; order -1 marks the reset state that isValid
 * rejects.
 */
package app.graphics;

public class GeoTransform {
	public int order;
	public int count;
	public double[] coefficients;
	
	
	public GeoTransform() {
		super(  );
		this.reset(  );
	}
	
	
	public boolean isValid() {
		return (this.order != -1 && this.count > 0 && this.coefficients != null);
	}
	
	public void reset() {
		this.order = -1;
		this.count = 0;
		this.coefficients = null;
	}
};
