/*
 * Holds an easting, northing and height; mode does not change the outcome. The first constructor
 * leaves all three at 0.0 (mode 3 skips the assignments, but the fields already default to 0.0),
 * and the second stores the given values.
 */
package app.survey;

public class Point3D {

	public double easting;
	public double northing;
	public double height;

	public Point3D(int mode) {
		if (mode != 1) {
			if (mode != 2) {
				if (mode != 3) {
					easting = 0.0;
					northing = 0.0;
					height = 0.0;
				}
			} else {
				easting = 0.0;
				northing = 0.0;
				height = 0.0;
			}
		} else {
			easting = 0.0;
			northing = 0.0;
			height = 0.0;
		}
	}

	public Point3D(double easting, double northing, double height, int mode) {
		if (mode != 3) {
			this.easting = easting;
			this.northing = northing;
			this.height = height;
		} else {
			this.easting = easting;
			this.northing = northing;
			this.height = height;
		}
	}
}
