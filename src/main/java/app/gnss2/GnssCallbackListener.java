/*
 * Receives the native GNSS parser's callbacks through a SWIG director base class and turns each
 * native record into an application object: location data becomes a PositionData snapshot,
 * reference-station data a BaseStation, satellite lists a SatelliteInfoSummary, and text replies a
 * pooled NativeString. The converted object goes to the matching on… hook, which does nothing
 * here, so a subclass overrides the hooks to consume the data. Every callback catches and prints
 * its own exceptions, so none leave the callback.
 */
package app.gnss2;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.geo.parse.GnssLocationData;
import com.geo.parse.GnssOutputListener;
import com.geo.parse.GnssPoseSensorData;
import com.geo.parse.GnssRefStationData;
import com.geo.parse.GnssSateInfoList;
import com.geo.parse.RtkCommandNode;
import com.geo.parse.RtkCommandType;
import gnss.data.GeoPose;
import gnss.receiver.BaseStation;
import gnss.solution.HeadMode;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import sensor.PoseSensorParser;

public class GnssCallbackListener extends GnssOutputListener implements MessageVisitor
{
	@Override
	public void OnGnssLocationCallBack( GnssLocationData locdata )
	{
		PositionData pos;

		try
		{
			SessionHandle session = SolutionManager.getSharedInstance();
			float ratio;
			float hdop;
			try
			{
				// Ratio and HDOP are read while holding the shared solution manager's trace lock,
				// and the finally releases it under the same trace label when a getter throws.
				SolutionManager solution = ((SolutionManager) session).lockWithTrace( "OnGnssLocationCallBack()" );
				ratio = solution.getRatio();  
				hdop = solution.getHdop();
			}
			finally
			{
				((SolutionManager) session).traceLock.unlockWithTrace( "OnGnssLocationCallBack()" );
			}

			GnssSolution solution = new GnssSolution( locdata );
			pos = solution.toSnapshot();
			
			// The snapshot's sigmaEast and sigmaNorth were set to half the HRMS by GnssSolution;
			// here they are overwritten with the manager's ratio and HDOP.
			pos.sigmaEast = ratio;
			pos.sigmaNorth = hdop;
			
			onPosition( pos );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

	}

	@Override
	public void OnGnssPoseSensorCallBack( GnssPoseSensorData data )
	{
		try
		{
			GeoPose sol = new GeoPose();
			PoseSensorParser.convert( data, sol );
			
			dispatchPoseSensorData( sol );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
	}

	public void dispatchPoseSensorData( GeoPose pose )
	{
		try
		{
			// For each pose the shared HeadMode is set to mode 3.
			HeadMode.getInstance().setMode( 3 );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

	}

	@Override
	public void OnGnssRefStationCallBack( GnssRefStationData basedata )
	{
		try
		{
			BaseStation bs = new BaseStation( basedata );
			onNavigation( bs );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

	}

	@Override
	public void OnGnssSateInfoBack( GnssSateInfoList info )
	{
		try
		{
			SatelliteInfoSummary s = SatelliteInfoSummary.fromSateInfoList( info );
			onObservation( s );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

	}
	
	@Override
	public void OnRtkRespondBack( boolean ok, RtkCommandType type, RtkCommandNode node, String message )
	{
		try
		{
			onRtkRespond( ok, type, node, message );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

	}
	
	@Override
	public void OnRtkRespondBack( final String message )
	{
		NativeString s = null;
		try
		{
			// The pooled string is released in the finally on every path, including when onStatus
			// throws, so an onStatus override that keeps the reference past the call holds a
			// released string.
			s = NativeStringPool.getInstance().obtain();
			s.set( message );
			onStatus( s );
			
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			if( s != null )
				s.release( "GNSSOutputListenerJava.OnRtkRespondBack()" );
		}

	}

	/**
	 * These lifecycle overrides only delegate to the SWIG-generated base class.
	 */
	@Override
	public synchronized void delete()
	{
		super.delete();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void finalize()
	{
		super.finalize();
	}
	
	@Override
	protected void swigDirectorDisconnect()
	{
		super.swigDirectorDisconnect();
	}
	
	@Override
	public void swigReleaseOwnership()
	{
		super.swigReleaseOwnership();
	}
	
	@Override
	public void swigTakeOwnership()
	{
		super.swigTakeOwnership();
	}

	@Override
	public void onObservation( SatelliteInfoSummary o )
	{
	}

	@Override
	public void onNavigation( BaseStation o )
	{
	}

	@Override
	public void onStatus( NativeString message )
	{
	}

	@Override
	public void onPosition( PositionData o )
	{
	}

	public void onRtkRespond( boolean ok, RtkCommandType type, RtkCommandNode mode, String message )
	{
	}
}
