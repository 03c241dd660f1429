/*
 * Maps longitude and latitude in radians to spherical Mercator meters on a sphere of radius
 * 6378137 and back, clamping values past fixed limits and flagging each clamp. project fills x, y
 * and both flags of a ForwardPoint. unproject clamps and overwrites x and y of an InversePoint
 * before deriving its longitude and latitude.
 */
package geodesy2;

import app.files.GeoMath;

public class SphericalMercator
{
	public static final class ForwardPoint
	{
		public double longitude;
		public double latitude;
		public double x;
		public double y;
		public boolean longitudeClipped;
		public boolean latitudeClipped;
	}

	public static final class InversePoint
	{
		public double x;
		public double y;
		public boolean xClipped;
		public boolean yClipped;
		public double latitude;
		public double longitude;
	}


	/**
	 * Latitude limit; the northing it maps to, maxNorthing, bounds y in both directions.
	 */
	private static final double maxLatitudeRadians = GeoMath.degreesToRadians(85.05);
	// Easting reached at the longitude clip limit of 3.1384510609362035 rad
	private static final double halfExtent = 2.0017470834446453E07;
	/**
	 * Must stay declared after maxLatitudeRadians. Static fields initialize in textual order, so
	 * moving this line earlier would read 0 there and make maxNorthing 0.
	 */
	private static final double maxNorthing = SphericalMercator.latitudeToNorthing(maxLatitudeRadians);


	public static void project(ForwardPoint point)
	{
		// To meters
		point.longitudeClipped = Math.abs(point.longitude) > 3.1384510609362035;
		point.latitudeClipped = Math.abs(point.latitude) > SphericalMercator.maxLatitudeRadians;

		if (point.longitudeClipped)
		{
			double sign = point.longitude < 0? -1: 1;
			point.x = halfExtent * sign;
		}
		else
		{
			// For example, a longitude of 1 rad gives x = 6378137 m.
			point.x = point.longitude * 6378137;
		}

		if (point.latitudeClipped)
		{
			double sign = point.latitude < 0? -1: 1;
			point.y = maxNorthing * sign;
		}
		else
		{
			point.y = SphericalMercator.latitudeToNorthing(point.latitude);
		}
	}

	public static void unproject(InversePoint point)
	{
		point.xClipped = Math.abs(point.x) > SphericalMercator.halfExtent;
		point.yClipped = Math.abs(point.y) > SphericalMercator.maxNorthing;

		double x;
		double y;

		if (point.xClipped)
		{
			double sign = point.x < 0? -1: 1;
			x = halfExtent * sign;
		}
		else
		{
			x = point.x;
		}

		point.x = x;
		x /= 6378137;
		// Wrap the longitude into [-PI, PI)
		x -= Math.floor((Math.PI + x) / (Math.PI * 2)) * (Math.PI * 2);
		point.longitude = x;

		if (point.yClipped)
		{
			double sign = point.y < 0? -1: 1;
			y = maxNorthing * sign;
		}
		else
		{
			y = point.y;
		}

		point.y = y;
		// Inverts latitudeToNorthing; for example, y = 0 gives PI/2 - 2*atan(1) = 0.
		point.latitude = (Math.PI / 2) - 2 * Math.atan(Math.exp(-y / 6378137));
	}

	private static double latitudeToNorthing(double latitudeRadians)
	{
		// Equals the radius times atanh(sin latitude). At exactly +PI/2 or -PI/2 the divide goes
		// to infinity, a latitude project never passes here because it clips beyond 85.05 degrees.
		return 6378137 * 0.5 * Math.log((1 + Math.sin(latitudeRadians)) / (1 - Math.sin(latitudeRadians)));
	}
}
