/*
 * Static angle and coordinate helpers working in radians: unit conversions, wrapping into fixed
 * ranges, and bearings from coordinate differences. The bearing methods pass atan2 results through
 * compassToMath, which measures clockwise from the +y axis, so +x gives π/2. rotateX and rotateY
 * take a cosine and sine computed by the caller, so one rotation can serve both calls.
 */
package app.files;

public final class GeoMath  {
	/**
	 * All three angles are first folded into [0, 2π). When start is below end, the result is true
	 * only for angles outside [start, end]. Otherwise it is true only strictly between end and
	 * start; e.g. start 3π/2 and end π/2 accept π.
	 */
	public  static boolean isAngleBetween(double angle, double start, double end) {
		angle=normalizeRadians(angle);
		start=normalizeRadians(start);
		end=normalizeRadians(end);
        if (start < end) {
            return angle < start || angle > end;
        } else {
            return angle < start && angle > end;
        }
    }
	public static double bearing(double x1, double y1, double x2, double y2) {
 		// A zero x difference skips atan2: a falling y gives π, and anything else gives 0,
 		// including two equal points.
 		if (x2 - x1 == 0) {
 			if( y2 - y1<0) return Math.PI;
 			return 0.0; 
 		}
 		return compassToMath(Math.atan2(y2 - y1, x2 - x1));
 	}
 	public static double bearing(Point2D p1, Point2D p2) {
		if (p2.xCoord - p1.xCoord == 0) {
 			if( p2.yCoord - p1.yCoord<0) return Math.PI;
 			return 0.0;
 		}
 		return compassToMath(Math.atan2(p2.yCoord - p1.yCoord, p2.xCoord - p1.xCoord));
 	}
 	public static double bearingDegrees(double dNorth, double dEast) {
 		if (dNorth == 0)return Math.toDegrees(( dEast<0) ? Math.PI:0.0);
 		return Math.toDegrees(compassToMath(Math.atan2(dEast, dNorth)));
 	}
	public static double bearingDegrees(Point2D p1, Point2D p2) {
		return Math.toDegrees(bearing(p1, p2));
 	}
 	public static double toDecimal(double degree, double minute, double second){
		return toDecimal(degree, minute, second,(char)0);
 	}

 	public static double toDecimal(double degree, double minute,double second, char hemisphere){
 		// W, S or O in either case makes the result negative. Hemisphere 0 takes the sign from
 		// degree. The magnitudes of degree, minute and second are added, so a negative minute or
 		// second never subtracts. Example: 10, 30, 0, 'W' gives -10.5° ≈ -0.1833 rad.
 		int sign=hemisphere== 0 ? (degree<0?-1:+1):
				(hemisphere== 'W'||hemisphere== 'w'|| hemisphere== 'S'||hemisphere==
						's'||hemisphere=='O'||hemisphere=='o'?-1:1);
 		return degreesToRadians(sign*( ((second<0?-second:second)/3600.0)+ (((minute<0?-minute:minute)/60.0)+(degree<0?-degree:degree)) ));
 	}
	public static double angleDifference(float angle1, double angle2) {
		// Each angle is brought into [-180, 180] and the absolute difference is returned without
		// wrapping it again, so 170 and -170 give 340.
		double reduced1 = angle1 % 360.0;
		double reduced2 = angle2 % 360;
		if (reduced1 > 180f) {
			reduced1 +=  -360f;
		}
		if (reduced2 > 180f) {
			reduced2 +=  -360f;
		}
		if (reduced1 < -180f) {
			reduced1 +=  360f;
		}
		if (reduced2 < -180f) {
			reduced2 +=  360f;
		}
		reduced1 -= reduced2;
		return Math.abs(reduced1);
 	}
	public static double normalizeRadians(double angle) {
		// Java's % keeps the dividend's sign, so a negative remainder is lifted by 2π: -π/2
		// becomes 3π/2.
		angle %= Math.PI+Math.PI;
 		return angle <0?angle+Math.PI * 2:angle;
 	} 	
 	public static double secondsToDegrees(double sec) {
 		// 648000 is 180 × 3600, the arcseconds in 180 degrees, so 3600 seconds give 1 degree.
 		return (sec*180)/648000.0;
 	}	
 	public static double secondsToRadians(double sec) {
 		return (sec*Math.PI)/648000.0;
 	}
	public static  double wrapRadians(double radians) {
		// Adding one full turn before % only brings inputs from -2π upward into [0, 2π); -7 stays
		// negative at about -0.717.
		return ((radians + Math.PI * 2) % (Math.PI * 2));
 	}

	public static  double wrapDegrees(double degrees) {
		return ((degrees + 360) % 360);
 	}

	public static double wrapRadiansSigned(double radians) {
		radians = (radians + Math.PI * 2) % (Math.PI * 2);
 		// Values above π move down one turn, giving (-π, π] for inputs from -2π upward.
 		return (radians > Math.PI) ? radians - Math.PI * 2 : radians;
 	}

	public static double wrapDegreesSigned(double degrees) {
		degrees = (degrees + 360) % 360;
 		return (degrees > 180) ? degrees - 360 : degrees;
 	}
 	public static double compassToMath(double angle) {
 		// One 2π correction is enough for atan2 inputs in [-π, π], which end up in [0, 2π).
 		angle = Math.PI / 2 - angle;
 		if (angle < 0) angle += Math.PI * 2;
 		else if (angle > Math.PI * 2) {
 			angle -= Math.PI * 2;
 		}
 		return angle;
 	}
 	public static double degreesToRadians(double degree){
 		return (degree*Math.PI)/180.0;
 	}
 	public static double gradsToRadians(double grad){
 		return (grad*Math.PI)/200.0;
 	}
 	public static double radiansToSeconds(double radians){
 		return  648000*radians/Math.PI;
 	}
 	public static double radiansToDegrees( double angle){
 		return  180*angle/Math.PI;
 	}
 	public static double radiansToGrads( double angle){
 		return  200*angle/Math.PI;
 	}
 	public static double cross(double x1, double y1, double x2,	double y2){
 		return x1*x2 -y1*y2;
 	}

 	public static float cross(float x1, float y1, float x2,	float y2){
 		return x1*x2 -y1*y2;
 	}

 	public static double mixedProduct(double x1, double y1, double x2,	double y2){
 		return y1*x2 +x1*y2;
 	}

 	public static float mixedProduct(float x1, float y1, float x2,	float y2){
 		return y1*x2 +x1*y2;
 	}
 	public static double rotateX(double x,double y,double cx,double cy,double cos,double sin){
 		// Shifts to the pivot, rotates, and shifts back; rotating (2, 0) about (1, 0) with cos 0
 		// and sin 1 gives x 1 here and y 1 from rotateY.
 		x-=cx;
 		y-=cy;
 		return x*cos -y*sin+cx;
 	}
 	public static double rotateY(double x,double y,double cx,double cy,double cos,double sin){
 		x-=cx;
 		y-=cy;
 		return x*sin +y*cos+cy;
 	}

}
