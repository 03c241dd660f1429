/*
 * Builds a snapshot of satellite lock counts per constellation, plus a per-satellite list, from a
 * native GnssSateInfoList. Most accessors are synchronized on the instance, but isValid, reset and
 * setSatInView are not. The list held is always a copy made by setSateInfoList or null.
 */
package app.gnss2;

import com.geo.parse.GnssSateInfoList;
import com.geo.parse.VectorGnssSateInfo;

public class SatelliteInfoSummary
{
	private boolean valid;
	
	private int satInView;
	private int satInLock;
	private int gpsInLock;
	private int glonassInLock;
	private int bdInLock;
	private int galileoInLock;
	private int unlockedCount;
	private int sbasInLock;
	private SatelliteList sateInfos = null;
	
	public SatelliteInfoSummary()
	{
		reset();
	}

	public static SatelliteInfoSummary fromSateInfoList( GnssSateInfoList list )
	{
		SatelliteInfoSummary s = new SatelliteInfoSummary();
		// The new object is not shared yet, so the field is written directly instead of through
		// the setter.
		s.satInView =  list.getSatInView();
		s.setSatInLock( list.getSatInLock() );
		s.setGpsInLock( list.getGpsInLock() );
		s.setGlonassInLock( list.getGlonassInLock() );
		s.setBdInLock( list.getBdInLock() );
		list.getSbasInLock();
		synchronized( s )
		{
		}
		s.setGalileoInLock( list.getGaileoInLock() );
		// Summaries built here always report 0 for the unlocked and SBAS counts, whatever the
		// native list holds.
		s.setUnlockedCount(    0 );
		s.setSbasInLock( 0 );
		VectorGnssSateInfo infos = list.getSateInfoList();
		SatelliteList satlist = new SatelliteList();
		{
			// The native vector's size is narrowed to int, and the entries are converted with
			// SatelliteInfo.fromInfo in index order.
			final int n = (int)infos.size();
			for( int i = 0; i < n; i++ )
			{
				SatelliteInfo info = SatelliteInfo.fromInfo( 
						infos.get( i ) );
				satlist.add( info );
			}
		}
		// The setter stores a copy, so satlist is not referenced by the summary afterwards.
		s.setSateInfoList( satlist );
		return s;
	}
	
	public boolean isValid()
	{
		return valid;
	}
	
	public synchronized int getBdInLock()
	{
		return bdInLock;
	}
	
	public synchronized int getGalileoInLock()
	{
		return galileoInLock;
	}
	
	public synchronized int getGlonassInLock()
	{
		return glonassInLock;
	}
	
	public synchronized int getGpsInLock()
	{
		return gpsInLock;
	}
	
	public synchronized int getSbasInLock()
	{
		return sbasInLock;
	}
	
	public synchronized int getUnlockedCount()
	{
		return unlockedCount;
	}
	
	public synchronized int getSatInLock()
	{
		return satInLock;
	}
	
	public synchronized int getSatInView()
	{
		return satInView;
	}
	
	public synchronized SatelliteList getSateInfoList()
	{
		return sateInfos;
	}

	/**
	 * The held list is cleared in place rather than dropped, so a caller still holding the list
	 * from getSateInfoList sees it emptied.
	 */
	public void reset()
	{
		if( sateInfos != null )
			sateInfos.clear();

		valid =  false;
		satInView =  0;
		satInLock =  0;
		gpsInLock =  0;
		glonassInLock =  0;
		bdInLock =  0;
		galileoInLock =  0;
		unlockedCount =  0;
		sbasInLock =  0;
		
	}
	
	public synchronized void setBdInLock( int bdInLock )
	{
		this.bdInLock = bdInLock;
	}
	
	public synchronized void setGalileoInLock( int galileoInLock )
	{
		this.galileoInLock = galileoInLock;
	}
	
	public synchronized void setGlonassInLock( int glonassInLock )
	{
		this.glonassInLock = glonassInLock;
	}
	
	public synchronized void setGpsInLock( int gpsInLock )
	{
		this.gpsInLock = gpsInLock;
	}
	
	public synchronized void setSbasInLock( int sbasInLock )
	{
		this.sbasInLock = sbasInLock;
	}
	
	public synchronized void setUnlockedCount( int unlockedCount )
	{
		this.unlockedCount = unlockedCount;
	}
	
	public synchronized void setSatInLock( int satInLock )
	{
		this.satInLock = satInLock;
	}
	
	public void setSatInView( int satInView )
	{
		this.satInView = satInView;
	}
	
	/**
	 * A null argument resets the whole summary, counts included, not just the list.
	 */
	public synchronized void setSateInfoList( SatelliteList sateInfos )
	{
		if( sateInfos != null )
		{
			this.sateInfos = sateInfos.copy();
		}
		else
		{
			reset();
		}
		
	}
	
}
