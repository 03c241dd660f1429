/*
 * Gathers the parser's latest sentence objects, sentence lists, item lists, per-system satellite
 * lists and a key/value extras map into one mutable holder with public fields. reset(boolean)
 * returns every part to its empty state, and the constructor runs it once. getLock exposes a
 * monitor object for callers to synchronize on. Several final fields are extra names bound to the
 * same objects.
 */
package com.bratania.stxgnsscore.nmeaparser;

import app.gnss.GnssFix;
import app.nmea.list.ObjectList;
import app.nmea2.HdtSentence;
import app.nmea2.DateTimeSentence;
import app.nmea2.LatLonSentence;
import app.nmea2.MiscSentence;
import app.nmea2.PositionSentence;
import app.nmea2.RmcSentence;
import app.nmea2.SatelliteInfo;
import app.nmea2.SatelliteSentence;
import app.nmea2.SatelliteViewSentence;
import app.nmea2.SpeedSentence;
import app.nmea2.StdDevSentence;

public class ParserState {

	public interface Cursor2 {
		public void reset();

		public Cursor2 copy();

		public boolean copyFrom(Cursor2 other);

		public boolean isValid();
	}

	/**
	 * No method here synchronizes on lock, so code that shares a ParserState must take getLock
	 * itself around reads and resets.
	 */
	protected final Object lock = new Object();

	public Object getLock() {
		return lock;
	}

	/**
	 * Field initializers run before this body, so reset finds every object already created. It
	 * passes partial=false to the extras map.
	 */
	public ParserState() {
		this.reset(false);
	}

	public PositionSentence position = new PositionSentence();
	public RmcSentence rmc = new RmcSentence();
	/**
	 * 1 is also the value reset restores, so a new state and a reset state agree.
	 */
	public int mode = 1;
	public ObjectList<SatelliteSentence> satelliteSentences = new ObjectList<SatelliteSentence>(8);
	public ObjectList<SatelliteViewSentence> satelliteViewSentences = new ObjectList<SatelliteViewSentence>(8);
	public MiscSentence misc = new MiscSentence();
	public HdtSentence hdt = new HdtSentence();
	public SatelliteInfo satelliteInfo = new SatelliteInfo();
	public ObjectList<DateTimeSentence> dateTimes = new ObjectList<DateTimeSentence>(4);
	public ObjectList<StdDevSentence> stdDevs = new ObjectList<StdDevSentence>(4);
	public ObjectList<LatLonSentence> latLons = new ObjectList<LatLonSentence>(4);
	public GnssFix gnssFix = new GnssFix();
	public SpeedSentence speed = new SpeedSentence();

	public MarkList marks = new MarkList();
	public TrackList tracks = new TrackList();
	public StationList stations = new StationList();
	public ObservationList observations = new ObservationList();
	public AlarmList alarms = new AlarmList();
	public EventList events = new EventList();

	public int colCount;
	public int rowCount;

	/**
	 * 256 goes to ExtraDataMap's constructor; what a partial reset keeps is decided by its
	 * resetItems.
	 */
	public ExtraDataMap extras = new ExtraDataMap(256);

	/**
	 * The satellites of each system from the last GSV/GSA epoch (filled by mergeSatellites), and
	 * how many are in view and used.
	 */
	public ItemList gpsSatellites = new ItemList();
	public ItemList glonassSatellites = new ItemList();
	public ItemList beidouSatellites = new ItemList();
	public ItemList galileoSatellites = new ItemList();
	public ItemList qzssSatellites = new ItemList();
	public ItemList navicSatellites = new ItemList();
	public int visibleCount;
	public int usedCount;

	/**
	 * The parser and its handlers name some of the lists above otherwise; these are the same
	 * objects.
	 */
	public final ObjectList<SatelliteSentence> gsaSentences = satelliteSentences, satSentences = satelliteSentences,
			satellites = satelliteSentences;
	/**
	 * The aliases copy the references once at construction. If a primary field such as
	 * satelliteViewSentences is later reassigned, its aliases still point at the old object.
	 */
	public final ObjectList<SatelliteViewSentence> gsvSentences = satelliteViewSentences,
			satelliteViews = satelliteViewSentences;
	public final ObjectList<DateTimeSentence> dateTimeSentences = dateTimes;
	public final ObjectList<StdDevSentence> stdDevSentences = stdDevs;
	public final ObjectList<LatLonSentence> latLonSentences = latLons;
	public final PositionSentence positionInfo = position;
	public final RmcSentence date = rmc;
	public final SatelliteInfo satellite = satelliteInfo;
	public final GnssFix fix = gnssFix;
	/**
	 * The sentence handlers name the same map store, values, settings, cache, parameters,
	 * userData or namedValues; all are this one map.
	 */
	public final ExtraDataMap store = extras, values = extras, settings = extras, cache = extras,
			parameters = extras, userData = extras, namedValues = extras;

	/**
	 * Clears every part in place rather than replacing objects, which keeps each alias field
	 * pointing at live data. partial goes only to extras, so all other parts are emptied the same
	 * way either way.
	 */
	public void reset(boolean partial) {

		this.position.reset();
		this.rmc.reset();
		this.mode = 1;
		this.satelliteSentences.clear();
		this.satelliteViewSentences.clear();
		this.misc.reset();
		this.hdt.reset();
		this.satelliteInfo.reset();
		this.dateTimes.clear();
		this.stdDevs.clear();
		this.latLons.clear();
		this.gnssFix.reset();
		this.speed.reset();

		this.marks.clearItems();
		this.tracks.clearItems();
		this.stations.clearItems();
		this.observations.clearItems();
		this.alarms.clearItems();
		this.events.clearItems();

		this.gpsSatellites.clearItems();
		this.glonassSatellites.clearItems();
		this.beidouSatellites.clearItems();
		this.galileoSatellites.clearItems();
		this.qzssSatellites.clearItems();
		this.navicSatellites.clearItems();
		this.visibleCount = 0;
		this.usedCount = 0;

		this.rowCount = 0;
		this.colCount = 0;

		this.extras.resetItems(partial);
	}
}
