/*
 * Plain position record; the constructor sets baseId and the four numeric fields to fixed
 * placeholder values and gives each array a single element that starts at zero.
 */
package position;

public class Position {
	public String  baseId;			// base device identifier

	public double  latitude;
	public double  longitude;
	public double  altitude;
	public double  speed;
	public double  dataA[];
	public double  dataB[];
	public double  dataC[];

	// public constructor

	public Position() {
		super();

		baseId    = "$$$improbableBaseId$$$";
		latitude  = -9999.00000;
		longitude = -9999.00000;
		altitude  = -9999.00000;
		speed     = -9999.00000;

		dataA = new double[1];
		dataB = new double[1];
		dataC = new double[1];
	}
}
// EOF
