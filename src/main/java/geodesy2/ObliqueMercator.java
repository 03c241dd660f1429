/*
 * Converts between geographic coordinates in radians and oblique Mercator grid coordinates on an
 * ellipsoid. forward reads longitude and latitude from a ForwardParams and writes easting and
 * northing back into the same object. inverse reads x and y from an InverseParams and writes
 * longitude and latitude back. Both first derive the same projection constants from the ellipsoid,
 * center latitude, central meridian, scale and azimuth. They then branch on the index
 * AntennaCodes.ordinal returns for variant: 0 applies offsetX and offsetY, 1 and 2 apply a center
 * offset plus false easting and northing, and any other index gives zero grid values.
 */
package geodesy2;

import androidx.appcompat.app.SinTermSum;
import androidx.appcompat.app.SinTermDifference;
import app.files.GeoMath;
import unnamed.AntennaCodes;
import cad.model.ArcMath;

public final class ObliqueMercator
{
	public static final class ForwardParams
	{
		public EccentricityTerms ellipsoid;
		public double scale;
		public double centerLatitude;
		public double centralMeridian;
		public double azimuth;
		public double originLatitude;
		public double falseEasting;
		public double falseNorthing;
		public double offsetX;
		public double offsetY;
		public int variant;
		public double longitude;
		public double latitude;
		public double easting;
		public double northing;
	}

	public static final class InverseParams
	{
		public EccentricityTerms ellipsoid;
		public double scale;
		public double centerLatitude;
		public double centralMeridian;
		public double azimuth;
		public double originLatitude;
		public double falseEasting;
		public double falseNorthing;
		public double offsetX;
		public double offsetY;
		public int variant;
		public double x;
		public double y;
		public double longitude;
		public double latitude;
	}

	/**
	 * Treats zero as positive, so a center latitude of exactly 0 gives +1 wherever sign(phi0)
	 * steers h and the center offset.
	 */
	private static double sign(double num)
	{
		return num < 0? -1: 1;
	}

	/**
	 * Every constant is recomputed on each call, so nothing carries between calls. Worked case at
	 * centerLatitude 0: cos4Phi0 is 1 and sin2Phi0 is 0, so derivC is 1/sqrt(1-esq), r0 is a*k0,
	 * parenT is 1, d is 1, h and l are 1, and lambdac equals centralMeridian.
	 */
	public static void forward(ForwardParams params)
	{
		double a = params.ellipsoid.base;
		// ellipsoid.factor is used as the squared eccentricity, so e is its root.
		double esq = params.ellipsoid.factor;
		double e = Math.sqrt(esq);
		double phi = params.latitude;
		double phi0 = params.centerLatitude;
		double k0 = params.scale;
		double azimuth = params.azimuth;
		// originLatitude serves as the rotation angle that turns the skew pair (v, distance along
		// the line) into easting and northing.
		double rectRot = params.originLatitude;
		double lambda = params.longitude;
		double lambda0 = params.centralMeridian;
		double cos4Phi0 = Math.pow(Math.cos(phi0), 4);
		double sin2Phi0 = Math.pow(Math.sin(phi0), 2);
		double sinPhi = Math.sin(phi);
		double derivC = Math.sqrt(1 + cos4Phi0 * esq / (1 - esq));
		double radiusDeriv = a * derivC * k0 * Math.sqrt(1 - esq);
		double r0 = radiusDeriv / (1 - esq * sin2Phi0);
		double parenT = Math.tan((Math.PI / 4) - (phi0 / 2)) / Math.pow(((1 - e * Math.sin(phi0)) / (1 + e * Math.sin(phi0))), e / 2);
		double d = Math.sqrt(1 - esq) * derivC / (Math.cos(phi0) * Math.sqrt(1 - (esq * sin2Phi0)));
		// D squared below 1 is taken as 1, so the root term becomes 0
		double dSquared = d * d;
		// Where d is exactly 1 in theory, as at centerLatitude 0, rounding can leave dSquared a
		// hair below 1. Without the clamp the root of a negative number would be NaN and would
		// spread into h, l and every output.
		double dSquaredMinusOne = (dSquared < 1 ? 1 : dSquared) - 1;
		double h = d + (sign(phi0) * Math.sqrt(dSquaredMinusOne));
		double l = h * Math.pow(parenT, derivC);
		// asin needs |sin(azimuth)/d| <= 1; outside that, gamma0 and everything derived from it is
		// NaN.
		double gamma0 = Math.asin(Math.sin(azimuth) / d);
		double lambdac = lambda0 - (Math.asin(Math.tan(gamma0) * ((h - (1 / h)) * 0.5)) / derivC);

		double range;
		int vi = AntennaCodes.ordinal(params.variant);
		if (vi == 0)
		{
			range = 1e200;
		}
		else if (vi == 1 || vi == 2)
		{
			// An azimuth within 1e-6 radians of 90 degrees takes the first formula, because
			// cos(azimuth) there is near 0 and the atan form would divide by nearly zero.
			if (Math.abs(azimuth - GeoMath.degreesToRadians(90)) < 1e-6)
			{
				range = (lambda0 - lambdac) * r0;
			}
			else
			{
				range = (r0 / derivC) * Math.atan(Math.sqrt(dSquaredMinusOne) / Math.cos(azimuth)) * sign(phi0);
			}
		}
		else
		{
			range = 0;
		}

		// At latitude +PI/2 parenU is 0, so t becomes infinite and u comes out NaN (infinity over
		// infinity); the pole has no grid value.
		double parenU = Math.tan((Math.PI / 4) - (phi / 2)) / Math.pow(((1 - (e * sinPhi)) / (1 + (e * sinPhi))), e / 2);
		double t = l / Math.pow(parenU, derivC);
		double tprime = 1 / t;
		double s = (t - tprime) / 2;
		double lambdam = lambda - lambdac;
		double sinBLambdam = Math.sin(derivC * lambdam);
		// u must stay strictly between -1 and 1 for the log on the next line; at +1 or -1, v
		// becomes infinite.
		double u = ((s * Math.sin(gamma0)) + (Math.cos(gamma0) * -sinBLambdam)) / ((t + tprime) / 2);
		double v = Math.log((1 - u) / (1 + u)) * r0 / (2 * derivC);

		double gamma;
		double phim;

		// From here gamma first holds the distance along the central line and then the northing,
		// while phim holds the easting.
		vi = AntennaCodes.ordinal(params.variant);
		if (vi == 0)
		{
			gamma = Math.atan(SinTermSum.sinTimesPlus(gamma0, sinBLambdam, Math.cos(gamma0) * s) / Math.cos(derivC * lambdam)) * r0 / derivC;
			phim = SinTermSum.sinTimesPlus(rectRot, gamma, Math.cos(rectRot) * v) + params.offsetX;
			gamma = SinTermDifference.offsetMinusSinTimes(rectRot, v, Math.cos(rectRot) * gamma) + params.offsetY;
		}
		else if (vi == 1 || vi == 2)
		{
			if (Math.abs(azimuth - GeoMath.degreesToRadians(90)) < 1e-6)
			{
				// A point on the center meridian (|lambdam| under 1e-6) gets distance 0 outright.
				// Otherwise |range| is subtracted with a sign taken from both the center latitude
				// and the side of centralMeridian the longitude lies on.
				if (Math.abs(lambdam) < 1e-6)
				{
					gamma = 0;
				}
				else
				{
					gamma = Math.atan(SinTermSum.sinTimesPlus(gamma0, sinBLambdam, Math.cos(gamma0) * s) / Math.cos(derivC * lambdam)) * r0 / derivC;
					gamma -= Math.abs(range) * sign(phi0) * sign(lambda0 - lambda);
				}
			}
			else
			{
				gamma = Math.atan(SinTermSum.sinTimesPlus(gamma0, sinBLambdam, Math.cos(gamma0) * s) / Math.cos(derivC * lambdam)) * r0 / derivC;
				// Subtracting |range| shifts the origin of the along-line distance to the
				// projection center.
				gamma -= Math.abs(range) * sign(phi0);
			}

			phim = SinTermSum.sinTimesPlus(rectRot, gamma, Math.cos(rectRot) * v) + params.falseEasting;
			gamma = SinTermDifference.offsetMinusSinTimes(rectRot, v, Math.cos(rectRot) * gamma) + params.falseNorthing;
		}
		else
		{
			// Other variant indices still run all the math above but report easting and northing
			// of 0.
			phim = 0;
			gamma = 0;
		}

		params.easting = phim;
		params.northing = gamma;
	}

	/**
	 * Runs forward's steps in reverse: remove the offsets, rotate back by originLatitude, add back
	 * the center offset, then recover the conformal latitude and the longitude. The constant block
	 * repeats forward's line for line, so a change there must be made in both methods.
	 */
	public static void inverse(InverseParams params)
	{
		double a = params.ellipsoid.base;
		double esq = params.ellipsoid.factor;
		double e = Math.sqrt(esq);
		double e4 = Math.pow(e, 4);
		double e6 = Math.pow(e, 6);
		double e8 = Math.pow(e, 8);
		double lambda = params.longitude;
		double phi0 = params.centerLatitude;
		double k0 = params.scale;
		double azimuth = params.azimuth;
		double rectRot = params.originLatitude;
		double sinRectRot = Math.sin(rectRot);
		double cosRectRot = Math.cos(rectRot);
		double cos4Phi0 = Math.pow(Math.cos(phi0), 4);
		double sin2Phi0 = Math.pow(Math.sin(phi0), 2);
		Math.sin(lambda);
		double lambda0 = params.centralMeridian;
		double derivC = Math.sqrt(1 + cos4Phi0 * esq / (1 - esq));
		double radiusDeriv = a * derivC * k0 * Math.sqrt(1 - esq);
		double r0 = radiusDeriv / (1 - esq * sin2Phi0);
		double parenT = Math.tan((Math.PI / 4) - (phi0 / 2)) / Math.pow(((1 - e * Math.sin(phi0)) / (1 + e * Math.sin(phi0))), e / 2);
		double d = Math.sqrt(1 - esq) * derivC / (Math.cos(phi0) * Math.sqrt(1 - (esq * sin2Phi0)));
		// D squared below 1 is taken as 1, so the root term becomes 0
		double dSquared = d * d;
		double dSquaredMinusOne = (dSquared < 1 ? 1 : dSquared) - 1;
		double h = d + (sign(phi0) * Math.sqrt(dSquaredMinusOne));
		double l = h * Math.pow(parenT, derivC);
		double gamma0 = Math.asin(Math.sin(azimuth) / d);
		double lambdac = lambda0 - (Math.asin(Math.tan(gamma0) * ((h - (1 / h)) * 0.5)) / derivC);

		double range;
		int vi = AntennaCodes.ordinal(params.variant);
		if (vi == 0)
		{
			range = 1e200;
		}
		else if (vi == 1 || vi == 2)
		{
			if (Math.abs(azimuth - GeoMath.degreesToRadians(90)) < 1e-6)
			{
				range = (lambda0 - lambdac) * r0;
			}
			else
			{
				range = (r0 / derivC) * Math.atan(Math.sqrt(dSquaredMinusOne) / Math.cos(azimuth)) * sign(phi0);
			}
		}
		else
		{
			range = 0;
		}

		double x;
		double y;
		double gamma;
		double phim;

		vi = AntennaCodes.ordinal(params.variant);
		if (vi == 0)
		{
			x = params.x - params.offsetX;
			y = params.y - params.offsetY;
			// This rotation is the transpose of the one in forward, so a round trip cancels it.
			gamma = (x * sinRectRot) + (y * cosRectRot);
			phim = (x * cosRectRot) - (y * sinRectRot);
		}
		else if (vi == 1 || vi == 2)
		{
			x = params.x - params.falseEasting;
			y = params.y - params.falseNorthing;
			double v = (x * sinRectRot) + (y * cosRectRot);
			phim = (x * cosRectRot) - (y * sinRectRot);
			// Adds back |range| with the sign of the center latitude, reversing forward's
			// subtraction.
			gamma = v + (Math.abs(range) * sign(phi0));
		}
		else
		{
			// With both values 0 the result is the geographic point at u = v = 0, whatever x and y
			// hold.
			phim = 0;
			gamma = 0;
		}

		// Reverses v = r0*ln((1-u)/(1+u))/(2*derivC) from forward: v2 is the exponential, and s
		// and the divisor below are its half difference and half sum.
		double v2 = -phim * derivC / r0;
		v2 = Math.exp(v2);
		double s = (v2 - (1 / v2)) * 0.5;
		double uScaled = gamma * derivC / r0;
		double sinUScaled = Math.sin(uScaled);
		double u = ((Math.sin(gamma0) * s) + (Math.cos(gamma0) * sinUScaled)) / ((v2 + (1 / v2)) * 0.5);
		// t1 undoes forward's t = l/parenU^derivC, and phiprime is the conformal latitude; for
		// example, t1 = 1 gives phiprime = 0.
		double t1 = Math.pow(l / Math.sqrt((1 + u) / (1 - u)), 1 / derivC);
		double phiprime = (Math.PI / 2) - 2 * Math.atan(t1);
		double l2 = 2 * phiprime;
		// Adds the standard series in sin 2, 4, 6 and 8 times phiprime, with coefficients in
		// powers of e up to e^8, which turns conformal latitude into geodetic latitude. Each step
		// adds to the previous phi.
		double phi = (13 * e8 / 360 + (e6 / 12 + ArcMath.ratioOffset(e4, 5, 24, (esq / 2)))) * Math.sin(l2) + phiprime;
		l2 = 4 * phiprime;
		phi = (811 * e8 / 11520 + ArcMath.ratioOffset(e6, 29, 240, (e4 * 7 / 48))) * Math.sin(l2) + phi;
		l2 = 6 * phiprime;
		phi = (81 * e8 / 1120 + (e6 * 7 / 120)) * Math.sin(l2) + phi;
		l2 = 8 * phiprime;
		phi = (4279 * e8 / 161280) * Math.sin(l2) + phi;

		double lambda_diff = Math.atan(SinTermDifference.offsetMinusSinTimes(gamma0, sinUScaled, Math.cos(gamma0) * s) / Math.cos(uScaled)) / derivC;
		// Longitude is measured from lambdac, the center longitude derived above, not from
		// centralMeridian directly.
		double lambda_final = lambdac - lambda_diff;
		params.longitude = lambda_final;
		params.latitude = phi;
	}

}
