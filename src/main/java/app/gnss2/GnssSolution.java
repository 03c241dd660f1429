/*
 * Converts a native location record into the application's PositionData and lets callers edit it
 * through setters. Most setters write straight into the owned native copy, but setHrms and setVrms
 * clamp their input first, and setVrms also depends on the HRMS already stored. finalize deletes
 * the native copy.
 */
package app.gnss2;

import app.nmea2.TimeOfDay;
import com.geo.parse.GnssLocationData;
import com.geo.parse.GnssSolutionStatus;

/**
 * Wraps a GnssLocationData. Position, time, DOP, RMS, velocity and base ID live in the holder, while
 * the differential age, bearing, east/north errors and covariances are kept only in this object.
 */
public class GnssSolution
{
	protected GnssLocationData solution;  
	protected float  ageOfDiff ;  
	protected float bearing;
	protected float errorEast;
	protected float errorNorth;
	protected float covarianceX;
	protected float covarianceY;

 
	public GnssSolution()
	{
		solution = new GnssLocationData();
		ageOfDiff = 0;
		bearing = 0;
		errorEast = 0;
		errorNorth = 0;
		covarianceX = 0;
		covarianceY = 0;
	}

	/**
	 * The native record is copied. East and north error each start at half of the HRMS, so an HRMS
	 * of 0.04 gives 0.02 for each.
	 */
	public GnssSolution(GnssLocationData other)
	{
		solution = new GnssLocationData(other);
		ageOfDiff = 0;
		bearing = 0;
		errorEast = 0.5f * other.getHrms();
		errorNorth = 0.5f * other.getHrms();
		covarianceX = 0;
		covarianceY = 0;
	}

  
	/**
	 * Nulling the field after delete means a second finalize call skips the native delete.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if( solution != null )
		{
			solution.delete();
			solution = null;
		}
		
		super.finalize();
	}
	
	public float getAgeOfDiff()
	{
		return ageOfDiff;
	}

	public float getAzimuth()
	{
		return solution.getAzimuth();
	}

	public float getBearing()
	{
		return bearing;
	}

	public GpsTime getDateTime()
	{
		return new GpsTime( solution.getDatatime() );
	}
	public GnssTime getDate()
	{
		return new GnssTime( solution.getDatatime() );
	}

	public float getCovarianceY()
	{
		return covarianceY;
	}

	public float getHdop()
	{
		return solution.getHdop();
	}

	public float getHrms()
	{
		return solution.getHrms();
	}

	public float getErrorEast()
	{
		return errorEast;
	}

	public float getErrorNorth()
	{
		return errorNorth;
	}
	
	public int getBaseStationId()
	{
		return solution.getNBaseId();
	}

	public double  getAltitude()
	{
		return solution.getAltitude();
	}

	public double  getLatitude()
	{
		return solution.getLatitude();
	}
	
	public double  getLongitude()
	{
		return solution.getLongitude();
	}

	public float getPdop()
	{
		return solution.getPdop();
	}

	/**
	 * Each native status maps to the FixStatus constant of the same name; any status not listed
	 * falls to default and yields ST_INVALID_FIX.
	 */
	public FixStatus getSolutionType()
	{
		GnssSolutionStatus sol =  solution.getSolutionType();
		FixStatus   ret = FixStatus.ST_INVALID_FIX;
		switch( sol )
		{
			default:
				break;
				
			case ST_INVALID_FIX:
				ret = FixStatus.ST_INVALID_FIX;
				break;
				
			case ST_GPS_FIX:
				ret = FixStatus.ST_GPS_FIX;
				break;
				
			case ST_DGPS_FIX:
				ret = FixStatus.ST_DGPS_FIX;
				break;
				
			case ST_RTK_FIX:
				ret = FixStatus.ST_RTK_FIX;
				break;
				
			case ST_FRTK_FIX:
				ret = FixStatus.ST_FRTK_FIX;
				break;
				
			case ST_FIXEDPOS_FIX:
				ret = FixStatus.ST_FIXEDPOS_FIX;
				break;
		}

		return ret;
	}

	/**
	 * The snapshot carries the raw native swig value in fixType, not the getSolutionType mapping.
	 * The undulation goes into velocity, the azimuth into geoidSeparation and the base ID, as a
	 * decimal string, into datum.
	 */
	public PositionData toSnapshot()
	{
		GpsTime dt = getDateTime();

		PositionData d = new PositionData();
		
		d.latitude = getLatitude();
		d.longitude = getLongitude();
		d.altitude = getAltitude();

		d.setHorizontalError(getHrms() );
		d.setVerticalError(getVrms() );

		d.pdop = getPdop();
		d.hdop = getHdop();
		d.vdop = getVdop();

		d.fixType = ( solution.getSolutionType() ).swigValue();  
		d.age =  ageOfDiff;
		d.year = dt.getYear();
		d.month = dt.getMonth();
		d.day = dt.getDay();
			
		GpsTime dt1 = getDateTime();
		double sss = ( dt1.getMillisecond() / 1000.0 );

		TimeOfDay ct =  new TimeOfDay();
		ct.hour = (byte)dt1.getHour();
		ct.minute = (byte)dt1.getMinute();
		// Seconds and milliseconds are folded into centiseconds, so 12 s and 345 ms give 100 *
		// 12.345 = 1234.5, which truncates to 1234. A time of 59.999 s gives 5999, which fits in a
		// short.
		ct.centiseconds = (short)( 100 * (dt1.getSecond() + sss ));

		TimeOfDay a= new TimeOfDay();
		a.copyFrom(ct);
		// A copy of the time of day, not ct itself, is stored in the snapshot's covariance field.
		d.covariance = a;



		d.velocity = solution.getUndulation();
		d.speedKmh = getVelocityKmh();
		d.geoidSeparation = getAzimuth();
		d.datum = String.valueOf(getBaseStationId());
		d.sigmaEast = errorEast;
		d.sigmaNorth = errorNorth;

		return d;
	}

	/**
	 * Unlike the constructors, reset sets both covariances to 99 and installs a fresh native
	 * record.
	 */
	public void reset()
	{
		solution = new GnssLocationData();
		ageOfDiff = 0;
		bearing = 0;
		errorEast = 0;
		errorNorth = 0;
		covarianceX = 99;
		covarianceY = 99;
	}

	public void setAgeOfDiff( float ageOfDiff )
	{
		// The native record keeps the age rounded up to a whole number while this object keeps the
		// exact float, so 2.1 is stored as 3 natively and 2.1 here.
		solution.setAgeOfDiff( (int)(Math.ceil( ageOfDiff ) ));
		this.ageOfDiff = ageOfDiff;
	}

	public void setAzimuth( float azimuth )
	{
		solution.setAzimuth( azimuth );
	}

	public void setBearing( float bearing )
	{
		this.bearing = bearing;
	}

	public void setDateTime( GpsTime dateTime )
	{
		solution.setDatatime( dateTime );
	}

	public void setCovarianceY( float covarianceY )
	{
		this.covarianceY = covarianceY;
	}

	public void setHdop( float hdop )
	{
		solution.setHdop( hdop );
	}

	public void setHrms( float hrms )
	{
		// Values above 99999 are capped before they are stored.
		if( hrms > 99999.f )
			hrms = 99999.f;

		solution.setHrms( hrms );
	}

	/**
	 * Call this after setHrms. A NaN value is stored unchanged. Otherwise, when the stored HRMS is
	 * a number below 9999 and vrms is smaller than it, vrms is raised to 1.2 × HRMS, so an HRMS of
	 * 0.05 with vrms 0.03 stores 0.06.
	 */
	public void setVrms( float vrms )
	{
		if( vrms > 99999.f )
		{
			vrms = 99999.f;
		}
		else if( !Float.isNaN( vrms ) )
		{
			float hrms = getHrms();
			if( !Float.isNaN( hrms ) && hrms < 9999.f && vrms < hrms )
				vrms = 1.2f * hrms;
		}
		
		solution.setVrms( vrms );
	}
	
	public void setErrorEastNorth( float e, float n )
	{
		errorEast = e;
		errorNorth = n;
	}

	public void setBaseStationId( int id )
	{
		solution.setNBaseId( id );
	}

	public void setAltitude( double altitude )
	{
		solution.setAltitude( altitude );
	}

	public void setLatitude( double latitude )
	{
		solution.setLatitude( latitude );
	}
	
	public void setLongitude( double longitude )
	{
		solution.setLongitude( longitude );
	}

	public void setPdop( float pdop )
	{
		solution.setPdop( pdop );
	}

	public void setSolutionType( GnssSolutionStatus   solutionType )
	{
		solution.setSolutionType( solutionType );
	}

	public void setCovarianceX( float covarianceX )
	{
		this.covarianceX = covarianceX;
	}

	public void setUndulation( float undulation )
	{
		solution.setUndulation( undulation );
	}

	public void setVdop( float vdop )
	{
		solution.setVdop( vdop );
	}

	public float getVdop()
	{
		return solution.getVdop();
	}

	/**
	 * The factor 3.6 converts metres per second to km/h, so 10 m/s reads as 36.
	 */
	public float getVelocityKmh()
	{
		return solution.getVelocity() * 3.6f;
	}

	public float getVelocity()
	{
		return solution.getVelocity();
	}

	/**
	 * This is the inverse of getVelocityKmh: 36 km/h is stored natively as 10.
	 */
	public void setVelocityKmh( float velocity )
	{
		solution.setVelocity( velocity / 3.6f );
	}

	public float getVrms()
	{
		return solution.getVrms();
	}
	
	public float getCovarianceX()
	{
		return covarianceX;
	}

	public float getUndulation()
	{
		return solution.getUndulation();
	}
	
	
}
