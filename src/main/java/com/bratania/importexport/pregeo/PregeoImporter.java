/*
 * Imports a parsed survey file into the project database in two passes over the parser's records.
 * The first pass builds PendingPoint entries. Reference records create a point from their ECEF
 * position, and observation records, accepted only while currentGroup has raw type id 5, add the
 * reference position as an offset before conversion to geodetic and projected coordinates. The
 * second pass walks the records again, tracking the current reference and base station. For each
 * observation with a pending point of the same name, it writes a point record, a GPS coordinate
 * row, an origin link and an optional covariance row. A failed parse, a rejected observation or
 * any exception makes importFile return false.
 */
package com.bratania.importexport.pregeo;

import android.app.Activity;
import android.database.Cursor;

import app.activity.CoordHolder;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.config.RotationMatrix;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.SurveyRecord;

import app.project.MainController;

import app.survey.db.CovarianceTable;
import app.survey.db.GpsCoordinateTable;
import app.survey.db.PointImport;
import app.survey.db.PointQueries;
import app.survey.db.TimeUtil;

import geodesy.CoordinateConverter;

import app.gnss2.FixStatus;
import app.gnss2.GnssTime;
import app.gnss2.KalmanState;

import naming.NameGenerator;

import numbers.NumberParser;

import util.CoordOriginWriter;

import app.parser.AbstractRecord;
import app.parser.DateTimeParser;
import app.parser.GeodeticPointRecord;
import app.parser.LabelRecord;
import app.parser.MapParser;
import app.parser.ObservationRecord;

import gnss.receiver.BaseStation;

import geodesy2.SettingsStore;

import unnamed.AntennaCodes;

import app.files.GeodeticPoint;
import app.files.IncrementingName;
import app.files.Point3D;
import app.files.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class PregeoImporter {

	/**
	 * Source of the records for both passes. Renamed points are reported to it through
	 * replaceValue with the old and the new name.
	 */
	private final MapParser parser;
	/**
	 * Built in the first pass and searched by case-insensitive point name, both in addReference
	 * and in the second pass.
	 */
	private final List<PendingPoint> pending;
	/**
	 * Record that observations are checked against. It is set by reference records and by type 6
	 * records, and cleared by types 10 and 11 in the first pass.
	 */
	private AbstractRecord currentGroup;

	/**
	 * Reused for every projection and cleared before each one, so no state carries over from point
	 * to point.
	 */
	private final SettingsStore coordinateContext;

	public PregeoImporter() {
		this.parser = new MapParser( MainController.getGeoManager() );
		this.pending = new ArrayList<PendingPoint>(64);
		this.currentGroup = null;
		this.coordinateContext = new SettingsStore();
		PointLayer.getInstance();
	}

	/**
	 * height keeps the observation's precision value, later used as the default antenna height.
	 * stdDevs holds the six covariance terms in the order xx, xy, xz, yy, yz, zz. It stays null
	 * for reference points, so they never get a covariance row.
	 */
	private static class PendingPoint  {
		public SurveyPoint point;
		public double height;
		public double[] stdDevs;

		public PendingPoint( SurveyPoint aPoint, AbstractRecord aRecord ) {
			this.point = aPoint;
		}
	}

	/**
	 * Returns false, which stops the whole import, when there is no current group or its raw type
	 * id is not 5. The stored position is the reference's ECEF coordinates plus the observation's
	 * vector.
	 */
	private boolean addPoint( ObservationRecord aPoint ) {
		// Points are only accepted inside a reference group
		if( currentGroup == null || currentGroup.getTypeId() != 5 ) {
			return false;
		}
		GeodeticPointRecord reference = (GeodeticPointRecord) currentGroup;

		SqliteHelper db = MainController.getInstance().getDatabase();

		String oname = aPoint.name;
		// If the name is already taken in the database, a unique one is used and the parser is
		// told of the swap.
		String nname = NameGenerator.uniqueName( db, oname );

		if( !oname.equalsIgnoreCase( nname ) ) {
			parser.replaceValue( oname, nname );
			oname = nname;
		}

		SurveyPoint point = new SurveyPoint();
		point.setPointType( PointType.POINT_TYPE_SURVEY );
		point.setLastModified( 0 );
		point.setPlaneScale( 0.0 );
		point.setPdop( 0.0 );
		point.setAntennaHeight( 0.0 );
		point.setMeasuredHeight( 0.0 );
		point.setScale( 0.0 );
		point.setSlopeDistance( 0.0 );
		point.setConversionType( CoordinateConversionType.LocalCoordinateConversion );
		point.setRecordSource( LocationSource.GPS );
		Point3D p3 = new Point3D();
		// Example: a reference x of 4400000.0 and an observation x of 12.5 give x 4400012.5; y and
		// z are summed the same way.
		p3.xCoord = reference.position.xCoord + aPoint.position.xCoord;
		p3.yCoord = reference.position.yCoord + aPoint.position.yCoord;
		p3.zCoord = reference.position.zCoord + aPoint.position.zCoord;
		GeodeticPoint geodetic = new GeodeticPoint();
		CoordinateConverter.ecefToGeodetic( p3, false, geodetic );

		// Remove the observation's height offset
		geodetic.altitude -= aPoint.precision;

		// Latitude, longitude and height are stored in the AccuracyE, AccuracyN and AccuracyU
		// slots. The second pass reads them back from there as geodetic coordinates.
		point.setAccuracyE( geodetic.latitude );
		point.setAccuracyN( geodetic.longitude );
		point.setAccuracyU( geodetic.altitude );

		coordinateContext.clear();
		// The projected X, Y and H are stored in CoordEastingValue, Easting and CoordElevation.
		CoordHolder proj = CoordinateSystemManager.getInstance().blhToXyhResult( geodetic.latitude, geodetic.longitude, geodetic.altitude, coordinateContext );
		point.setCoordEastingValue( proj.getX() );
		point.setEasting( proj.getY() );
		point.setCoordElevation( proj.getH() );

		point.setFeatureCode( "" );
		point.setPointName( oname );
		point.setComment( aPoint.suffix );
		point.setOrigin( FeatureCodeType.CodeIsValueOfFeatureCode );
		point.setDescription( "" );

		PendingPoint pp = new PendingPoint( point, aPoint );
		pp.height = aPoint.precision;
		pp.stdDevs = new double[] {
		        aPoint.covXx, aPoint.covXy, aPoint.covXz,
		        aPoint.covYy, aPoint.covYz,
		        aPoint.covZz
		};

		pending.add( pp );
		return true;
	}

	/**
	 * Makes aReference the current group and returns true in every case. A name that parses as an
	 * integer gets the "RTCM-Ref " prefix, so "101" becomes "RTCM-Ref 101". When a pending point
	 * already has that name, it is reused and nothing new is added.
	 */
	private boolean addReference( GeodeticPointRecord aReference ) {

		currentGroup = aReference;

		String name = aReference.name;
		int pointNumber = NumberParser.parseInt( name, -9999 );
		// Numeric reference names get a fixed prefix
		if( pointNumber != -9999 ) {
			name = "RTCM-Ref " + name;
			parser.replaceValue( aReference.name, name );
		}
		SqliteHelper db;
		SurveyPoint point = null;

		// Do we already have it?
		for( PendingPoint pp : pending ) {
			if( pp.point.getPointName().equalsIgnoreCase( name) ) {
				point = pp.point;
				break;
			}
		}

		// For a new point, the name is rebuilt from the record, made unique in the database and
		// converted from the reference's ECEF position. Its height is lowered by elevationOffset.
		if( point == null ) {
			name = aReference.name;
			pointNumber = NumberParser.parseInt( name, -9999 );
			if( pointNumber != -9999 ) {
				name = "RTCM-Ref " + name;
				parser.replaceValue( aReference.name, name );
			}

			db = MainController.getInstance().getDatabase();

			String oname = name;
			String nname = NameGenerator.uniqueName( db, oname );

			if( !oname.equalsIgnoreCase( nname ) ) {
				name = nname;
				parser.replaceValue( oname, nname );
			}

			point = new SurveyPoint();
			point.setPointType( PointType.POINT_TYPE_SURVEY );
			point.setLastModified( 0 );
			point.setPlaneScale( 0.0 );
			point.setPdop( 0.0 );
			point.setAntennaHeight( 0.0 );
			point.setMeasuredHeight( 0.0 );
			point.setScale( 0.0 );
			point.setSlopeDistance( 0.0 );
			point.setConversionType( CoordinateConversionType.LocalCoordinateConversion );
			point.setRecordSource( LocationSource.GPS );

			Point3D p3 = aReference.position;
			GeodeticPoint geodetic = new GeodeticPoint();
			CoordinateConverter.ecefToGeodetic( p3, false, geodetic );

			point.setAccuracyE( geodetic.latitude );
			point.setAccuracyN( geodetic.longitude );
			// Correct height of reference station
			point.setAccuracyU( geodetic.altitude - aReference.elevationOffset );

			coordinateContext.clear();
			// The projection uses the corrected height stored just above, not the raw geodetic
			// altitude.
			CoordHolder proj = CoordinateSystemManager.getInstance().blhToXyhResult( point.getAccuracyE(), point.getAccuracyN(), point.getAccuracyU(), coordinateContext );
			point.setCoordEastingValue( proj.getX() );
			point.setEasting( proj.getY() );
			point.setCoordElevation( proj.getH() );

			point.setFeatureCode( "" );
			point.setPointName( name );
			point.setComment( aReference.label );
			point.setOrigin( FeatureCodeType.CodeIsValueOfFeatureCode );
			point.setDescription( "" );

			// No stdDevs are set, so this point never gets a covariance row.
			PendingPoint pp = new PendingPoint( point, aReference );

			pending.add( pp );
		}
		return true;
	}

	/**
	 * Returns false when the parser cannot load the file, when an observation arrives outside a
	 * type 5 group, or on any exception. The progress dialog is dismissed in finally on every
	 * path, early returns included.
	 */
	public boolean importFile( Activity aActivity, int aType, String aFilePath ) {
		LongOpDialog progress = new LongOpDialog( aActivity );

		boolean result = true;

		try {
			progress.showMessageRes( R.string.string_loading_data );

			result = parser.load( aType, aFilePath );
			if( !result ) {
				return false;
			}

			// Cleared only after load succeeds, so a failed load leaves the previous pending
			// points in place.
			pending.clear();
			List<AbstractRecord> records = parser.getRecords();
			int numRecords = records.size();

			AbstractRecord rec;
			int recType;

			currentGroup = null;
			// Stops at the first rejected observation.
			for( int i = 0; result && i < numRecords; ++i ) {
				rec = records.get( i );
				// Cases are ordinals of the record type id: 4 is cast as a reference, 5 as an
				// observation, 6 opens a group, and 10 and 11 close it.
				recType = AntennaCodes.ordinal( rec.getTypeId() );
				switch( recType ) {
				case 4:
					addReference( (GeodeticPointRecord) rec );
					break;

				case 5:
					result = addPoint( (ObservationRecord) rec );
					break;

				case 6:
					currentGroup = rec;
					break;

				case 10:
				case 11:
					currentGroup = null;
					break;

				default:
					break;
				}
			}
			if( !result )
				return false;

			// add data to survey
			SqliteHelper dbHandle = MainController.getInstance().getDatabase();

			// Clock times used for observations until a reference finds a following date record.
			GnssTime currentTimeStamp = TimeUtil.currentDateTimeHalfSecond();
			GnssTime rawTimeStamp = TimeUtil.localDateTimeHalfSecond();

			AbstractRecord recordAbstract;
			GeodeticPointRecord refPoint = null;
			BaseStation refStation = null;
			// Kept across all observations, so each search for a free id starts from the last id
			// handed out.
			IncrementingName idGen = new IncrementingName();
			idGen.setPattern("PGEOIN00000");
			int observationCount = records.size();
			DateTimeParser timeRecord;
			PendingPoint pendingPoint;

			// In the second pass, result is not changed inside the loop, so only an exception ends
			// it early.
			for( int i = 0; result && i < observationCount; i++ ) {
				recordAbstract = records.get( i );
				switch( AntennaCodes.ordinal(recordAbstract.getTypeId()) ) {
				case 4:
					refPoint = (GeodeticPointRecord) recordAbstract;
					// The base station position is in degrees and is taken from the reference
					// record's own computation, not from the pending point.
					GeodeticPoint geodetic = refPoint.computeCoordinates( true );
					geodetic.toDegrees();
					refStation = new BaseStation();
					refStation.setBaseId( refPoint.name);
					refStation.setDiffDataType( 0 );
					refStation.setBaseLatitude( geodetic.latitude );
					refStation.setBaseLongitude( geodetic.longitude );
					refStation.setBaseAltitude( geodetic.altitude );

					// Timestamp taken from the next date record
					timeRecord = (DateTimeParser) parser.findNextRecord( i, 18 );
					// Seconds and milliseconds are zeroed, so the time has minute resolution.
					// Without a date record, the previous times stay in use.
					if( timeRecord != null ) {
						rawTimeStamp.setYear( timeRecord.year );
						rawTimeStamp.setMonth( timeRecord.month );
						rawTimeStamp.setDay( timeRecord.day );
						rawTimeStamp.setHour( timeRecord.hour );
						rawTimeStamp.setMinute( timeRecord.minute );
						rawTimeStamp.setSecond( 0 );
						rawTimeStamp.setMillisecond( 0 );
						currentTimeStamp = TimeUtil.normalizeDateTime( rawTimeStamp );
					}
				break;
				case 5:
					// Observations before any reference, or after a type 6 to 9 record cleared it,
					// are skipped; continue moves on to the next record.
					if( refPoint == null || refStation == null ) {
						continue;
					}
					ObservationRecord corrected = (ObservationRecord) recordAbstract;
					String oName = corrected.name;

					pendingPoint = null;
					// An observation with no pending point of the same name writes nothing.
					for( PendingPoint pp : pending ) {
						if( pp.point.getPointName().equalsIgnoreCase( oName ) ) {
							pendingPoint = pp;
							break;
						}
					}
					if( pendingPoint != null ) {
						PointRecord pointRecord = new PointRecord();
						SurveyRecord surveyRecord = new SurveyRecord();

						pointRecord.name = pendingPoint.point.getPointName();
						// Reads back the geodetic values that addPoint or addReference stored in
						// the Accuracy slots.
						pointRecord.latitude = pendingPoint.point.getAccuracyE();
						pointRecord.longitude = pendingPoint.point.getAccuracyN();
						pointRecord.altitude = pendingPoint.point.getAccuracyU();
						pointRecord.localOffset.setDx( pendingPoint.point.getCoordNorthing() );
						pointRecord.localOffset.setDy( pendingPoint.point.getCoordEasting() );
						pointRecord.localOffset.setDh( pendingPoint.point.getCoordElevation() );
						pointRecord.pointType = PointType.POINT_TYPE_SURVEY;
						pointRecord.coordinateType = LocationSource.GPS;
						pointRecord.code = pendingPoint.point.getComment();
						pointRecord.codeMode = FeatureCodeType.Unknown;

						surveyRecord.flags = 1;
						surveyRecord.sequence = 1;
						surveyRecord.state = PointRecordMode.POINT_RECORD_MODE_LANDFORM.getValue();
						surveyRecord.orientation.setMeasureType( 2 );
						surveyRecord.orientation.setDefaultHeight( pendingPoint.height );
						surveyRecord.pointData = new GpsPosData();

						surveyRecord.pointData.setValid( true );
						surveyRecord.pointData.setGeodeticPosition( pointRecord.latitude, pointRecord.longitude, pointRecord.altitude );
						surveyRecord.pointData.setCoordinates( pointRecord.latitude, pointRecord.longitude, pointRecord.altitude );
						surveyRecord.pointData.addPosition( new CoordHolder() );

						// Satellite counts, error estimates and the RTK fixed status are
						// constants, not values from the file.
						surveyRecord.pointData.setSatelliteCount( 15 );

						surveyRecord.pointData.setTrackedCount( 11 );
						surveyRecord.pointData.setVerticalError( 0.03 );
						surveyRecord.pointData.setHorizontalError( 0.04 );

						// Example with dopThreshold 2.0: useGdop true gives HDOP 1.6 and data age
						// 2.0, while false gives HDOP 2.0 and data age 2.4. PDOP is 1.6 and VDOP
						// 2.4 either way.
						double hdop = corrected.dopThreshold;
						if( corrected.useGdop ) {
							hdop *= 0.8;
						}
						surveyRecord.pointData.setHdop( hdop );
						surveyRecord.pointData.setPdop( corrected.dopThreshold * 0.8 );
						surveyRecord.pointData.setVdop( corrected.dopThreshold * 1.2 );

						surveyRecord.pointData.setRms( 0.0 );

						hdop = corrected.dopThreshold;
						if( !corrected.useGdop ) {
							hdop *= 1.2;
						}
						surveyRecord.pointData.setDataAge( hdop );
						surveyRecord.pointData.setStatusMark("FIXED");
						surveyRecord.pointData.setSpeed( 1.0f );
						surveyRecord.pointData.setFixStatus( FixStatus.ST_RTK_FIX );

						surveyRecord.pointData.addRawEpoch( rawTimeStamp );
						surveyRecord.pointData.addFixedEpoch( currentTimeStamp );
						surveyRecord.pointData.addIonoData( currentTimeStamp );
						surveyRecord.pointData.addReferenceData( currentTimeStamp );

						surveyRecord.pointData.setAntennaModel( refStation );
						// Set to the difference between the geodetic height and the projected
						// elevation.
						surveyRecord.pointData.setMeasuredHeight( pendingPoint.point.getAccuracyU() - pendingPoint.point.getCoordElevation() );
						surveyRecord.pointData.setLastAntennaHeight( corrected.precision );

						surveyRecord.pointData.setSolutionType( 1 );

						surveyRecord.pointData.setEphemerisFilter( null );

						surveyRecord.code = "PREGEOIMPORT";
						pointRecord.hostImei = "PREGEOIMPORT";
						surveyRecord.referenceOffset = new RotationMatrix( 0 );

						// Find the first free GPS coordinate id
						SqliteHelper database = MainController.getInstance().getDatabase();
						// Probes GPSCoordinate by ID and increments until no row matches; the id
						// found names both the point record and the survey record.
						while( true ) {
							Cursor cur = null;

							try {
								cur = database.query( "GPSCoordinate", null, "ID = ?", new String[] { idGen.toString() }, null, null, null );
								if( cur != null && cur.moveToFirst() ) {
									idGen.increment();
								} else
									break;
							} catch( Exception e ) {
								// query again with the same id
							} finally {
								if( cur != null ) {
									cur.close();
								}
							}
						}
						pointRecord.gpsId = idGen.toString();
						pointRecord.netConvertType = CoordinateConversionType.LocalCoordinateConversion;
						surveyRecord.pointName = pointRecord.gpsId;
						surveyRecord.pointData.setValid(true);

						// The point record is inserted before pointRecord.id is passed to
						// CoordOriginWriter, together with the id returned by addRecordedPoint.
						// The GPS coordinate row is written after that.
						PointQueries.insertRecord( dbHandle, pointRecord );

						long pointRecordId = PointImport.addRecordedPoint( parser.getSource(), true, false, pointRecord );
						CoordOriginWriter.write( dbHandle, 0, pointRecord.id, pointRecordId );
						GpsCoordinateTable.insertRecord( dbHandle, surveyRecord , "GPSCoordinate" );
						// Only points built from observations carry stdDevs. The six terms are
						// copied into the filter state and stored under the same GPS id.
						if( pendingPoint.stdDevs != null ) {
							KalmanState ks = surveyRecord.pointData.getEphemerisFilter( false );
							ks.valid = true;
							ks.varX = pendingPoint.stdDevs[0];
							ks.covXY = pendingPoint.stdDevs[1];
							ks.covXZ = pendingPoint.stdDevs[2];
							ks.varY = pendingPoint.stdDevs[3];
							ks.covYZ = pendingPoint.stdDevs[4];
							ks.varZ = pendingPoint.stdDevs[5];

							CovarianceTable.insertCovariance( dbHandle, pointRecord.gpsId, ks);
						}
					}
					break;
				case 6:
					LabelRecord label = (LabelRecord) recordAbstract;
					// falls through
				case 7:
				case 8:
				case 9:
					// Types 6 to 9 end the current reference, so later observations are skipped
					// until the next reference record.
					refPoint = null;
					refStation = null;
					break;
				default:
					break;
				}
			}

		} catch( Exception ex ) {
			// Any exception, including a failed cast of a record, is printed and turns the result
			// into false.
			ex.printStackTrace();
			result = false;
		} finally {
			progress.dismiss();
		}

		return result;
	}

}
