/*
 * Holds one survey point's record: name, codes and type, a planar grid position, a geodetic
 * triple, GNSS quality values, symbol and color settings, and bookkeeping for its database row. A
 * point is filled either field by field from a database cursor in loadFromCursor, or from a grid
 * position whose geodetic values are computed through the current project. The easting and
 * northing setters notify the attached listener when a value actually changes, and copyFrom and
 * loadFromCursor go through those setters too. flagBits packs a marked flag and a row-id-modified
 * flag, which setMarked, setRowId and copyFrom keep up to date.
 */
package com.bratania.project.data;

import android.database.Cursor;

import app.files.GeodeticPoint;
import app.files.Point2D;
import app.files.Point3D;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.project.ProjectManager;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.LocationSource;

import app.project.MainController;

import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;

import geodesy2.SettingsStore;

import spatial.Supplier;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Represents a survey point
 */
public class SurveyPoint implements Supplier {

	/**
	 * Shared by every instance; setTimestampsToNow uses it to write local time on a 24-hour clock
	 * with US-locale digits.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Database row id; -1 until setRowId, setRowIdRaw, loadFromCursor or copyFrom assigns one.
	 */
	private long rowId;

	private String pointName;

	private String comment;

    /**
     * Holds a geodetic triple: the Point3D constructor fills it with converted latitude, longitude
     * and altitude, and hasAccuracy treats all three being 0.0 as no value.
     */
    private final GeodeticPoint accuracy;

    /**
     * Planar grid position: xCoord is easting and yCoord northing, as getCoordEasting and
     * getCoordNorthing read them. It is final, so a reference obtained from getCoordinates sees
     * every later change.
     */
    private final Point3D coordinates;

	private LocationSource recordSource;

    private PointType pointType;

	private String featureCode;

	private long lastModified;
	
	private CoordinateConversionType conversionType;

	private String description;

	private double antennaHeight;

	private double measuredHeight;

	private double scale;

	private double slopeDistance;

	private double planeScale;

	private double pdop;

	private int satelliteCount;

	private String createdAt;

	private String modifiedAt;

	private double precision;

	private FeatureCodeType origin;

	private int fixQuality;

	/**
	 * stdDevX/Y/Z and the northing, easting and elevation fields below are snapshots kept apart
	 * from accuracy and coordinates; within this class only syncStdDevFromCoords, loadFromCursor
	 * and copyFrom write them.
	 */
	public double stdDevX;

	public double stdDevY;
	
	public double stdDevZ;
	
	public double northing;
	
	public double easting;

	public double elevation;

	private long parentId;

	private int status;

	/**
	 * -1 means no symbol, in which case getSymbol returns null; setSymbol(null) restores the same
	 * defaults the constructor uses.
	 */
	public int symbolId;

	public double symbolScale;
	
	public double symbolRotation;

	public double symbolX;

	public double symbolY;

	/**
	 * 256, the default, and 0 defer to the parent point list's color in resolveColorIndex.
	 */
	public int colorIndex;

	public double missingX;
	
	public double missingY;
	
	public double missingZ;
	
	public double missingPrecision;

	// bit 0: marked, bit 1: row id set as modified
	private transient int flagBits;

	/**
	 * Cursor row this point was last loaded from; -1 until loadFromCursor, copyFrom or
	 * setCursorPosition sets it.
	 */
	private int cursorPosition;

	/**
	 * Receives only planar easting and northing change events; copyFrom does not copy it, so a
	 * copy starts without a listener.
	 */
	public transient PointListener listener;

	/**
	 * Defaults use empty strings rather than null, the "NULL" feature code that setFeatureCode
	 * also stores for null, no symbol and an inherited color.
	 */
	public SurveyPoint() {
        rowId = -1;
		pointName = "";
		comment = "";
        accuracy = new GeodeticPoint();
        coordinates = new Point3D();
		pointType = PointType.POINT_TYPE_INPUT;
		recordSource = LocationSource.Local;
        featureCode = "NULL";
		lastModified = 0;
		conversionType = CoordinateConversionType.LocalCoordinateConversion;
		description = "";
		antennaHeight = 0;
		measuredHeight = 0;
		scale = 0;
		slopeDistance = 0;
        planeScale = 0;
		pdop = 0;
		satelliteCount = 0;
		createdAt = "";
		modifiedAt = "";
		precision = 0;
		origin = FeatureCodeType.Unknown;
		fixQuality = 0;
		stdDevX = 0;
		stdDevY = 0;
		stdDevZ = 0;
		northing = 0;
		easting = 0;
		elevation = 0;
		parentId = 0;
		status = 0;
		symbolId = -1;
		symbolScale = 1.0; 
		symbolRotation = 0.0;
		symbolX = 0.0;
		symbolY = 0.0;
		colorIndex = 256;
		missingX = -9999;
		missingY = -9999;
		missingZ = -9999;
		missingPrecision = -99999;
		flagBits = 0;
        cursorPosition = -1;
        listener = null;
	}

// ----------------------------------------------------------------------------------------------------
//   G E T T E R S   &   S E T T E R S
// ----------------------------------------------------------------------------------------------------

    public double getAccuracyE() {
        // The E, N and U accessors map onto the latitude, longitude and altitude components of
        // accuracy respectively.
        return accuracy.latitude;
    }
    public void setAccuracyE(double value) {
        accuracy.latitude = value;
    }
    public double getAccuracyN() {
        return accuracy.longitude;
    }
    public void setAccuracyN(double value) {
        accuracy.longitude = value;
    }
    public double getAccuracyU() {
        return accuracy.altitude;
    }
    public void setAccuracyU(double value) {
        accuracy.altitude = value;
    }

    public double getAntennaHeight() {
		return antennaHeight;
	}
	public void setAntennaHeight(double antennaHeight) {
		this.antennaHeight = antennaHeight;
	}

	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment != null ? comment : "";
	}

	public CoordinateConversionType getConversionType() {
		return conversionType;
	}
	public void setConversionType(CoordinateConversionType conversionType) {
		this.conversionType = conversionType;
	}

	/**
	 * Returns a separate Point3D, unlike getCoordinates, which hands out the live object; changes
	 * made through that reference fire no listener event.
	 */
	public Point3D copyOfCoordinates() {
        Point3D p = new Point3D();
        p.setCoords3D(coordinates.xCoord, coordinates.yCoord, coordinates.zCoord);
        return p;
    }

	public Point3D getCoordinates() {
        return coordinates;
    }

	/**
	 * Returns the same object as getCoordinates, seen as a Point2D; getPlanarCoordinates returns a
	 * separate copy instead.
	 */
	public Point2D getCoordinates2D() {
        return coordinates;
    }

    public double getCoordEasting() {
        return coordinates.xCoord;
	}

	/**
	 * Writes coordinates.yCoord, the value getCoordNorthing returns. An equal value returns early
	 * without an event; any other value fires PointENCoordsChanged to the listener, if one is
	 * attached.
	 */
	public void setCoordEastingValue(double easting) {
        if (coordinates.yCoord == easting) {
            return;
        }
		coordinates.yCoord = easting;

		if (listener != null) {
			listener.onPointEvent(PointListener.PointEvent.PointENCoordsChanged, this);
		}

	}
	public double getCoordElevation() {
        return coordinates.zCoord;
	}

	/**
	 * Changes the height without notifying the listener; only the easting and northing setters
	 * fire events.
	 */
	public void setCoordElevation(double elevation) {
        coordinates.zCoord = elevation;
	}
	public double getCoordNorthing() {
        return coordinates.yCoord;
    }

	public String getCreatedAt() {
		return createdAt;
	}
	
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public Point2D getPlanarCoordinates() {
		Point2D p = new Point2D();
		p.xCoord = coordinates.xCoord;
		p.yCoord = coordinates.yCoord;
		return p;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description != null ? description : "";
	}

	/**
	 * Returns the snapshot field, not coordinates.xCoord; setEasting below updates
	 * coordinates.xCoord and leaves this field unchanged.
	 */
	public double getEasting() {
		return easting;
	}
	/**
	 * Writes coordinates.xCoord with the same early return and event as setCoordEastingValue; e.g.
	 * setting 100.0 when xCoord is already 100.0 fires nothing.
	 */
	public void setEasting(double easting) {
        if (coordinates.xCoord == easting) {
            return;
        }
		coordinates.xCoord = easting;

		if (listener != null) {
			listener.onPointEvent(PointListener.PointEvent.PointENCoordsChanged, this);
		}
	}

	public double getElevation() {
		return elevation;
	}

	public String getFeatureCode() {
		return featureCode;
	}
	/**
	 * Null becomes the string "NULL", so the field never holds null and getFeatureCode never
	 * returns it.
	 */
	public void setFeatureCode(String featureCode) {
		if (featureCode == null) {
			this.featureCode = "NULL";
		}
		else {
			this.featureCode = featureCode;
		}
	}

	public int getFixQuality() {
		return fixQuality;
	}
	public void setFixQuality(int fixQuality) {
		this.fixQuality = fixQuality;
	}

	public long getLastModified() {
		return lastModified;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public double getMeasuredHeight() {
		return measuredHeight;
	}
	public void setMeasuredHeight(double measuredHeight) {
		this.measuredHeight = measuredHeight;
	}

	public String getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(String modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public FeatureCodeType getOrigin() {
		return origin;
	}
	public void setOrigin(FeatureCodeType origin) {
		this.origin = origin;
	}

	public double getPdop() {
		return pdop;
	}

	public void setPdop(double pdop) {
		this.pdop = pdop;
	}

	public double getPlaneScale() {
		return planeScale;
	}
	public void setPlaneScale(double planeScale) {
		this.planeScale = planeScale;
	}

	public String getPointName() {
		return pointName;
	}
	public void setPointName(String pointName) {
		this.pointName = pointName != null ? pointName : "";
	}

	public PointType getPointType() {
		return pointType;
	}
	public void setPointType(PointType pointType) {
		this.pointType = pointType;
	}

	public double getPrecision() {
		return precision;
	}
	public void setPrecision(double precision) {
		this.precision = precision;
	}

	public LocationSource getRecordSource() {
		return recordSource;
	}

    public void setRecordSource(LocationSource recordSource) {
        this.recordSource = recordSource;
    }

	public int getSatelliteCount() {
		return satelliteCount;
	}

	public void setSatelliteCount(int satelliteCount) {
		this.satelliteCount = satelliteCount;
	}

	public double getScale() {
		return scale;
	}
	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getSlopeDistance() {
		return slopeDistance;
	}
	public void setSlopeDistance(double slopeDistance) {
		this.slopeDistance = slopeDistance;
	}

	/**
	 * Builds a new PointSymbol from the stored symbol fields on each call, so editing the returned
	 * object leaves this point unchanged; setSymbol stores changes.
	 */
	public com.bratania.PointSymbols.PointSymbol getSymbol() {
        if (symbolId != -1) {
            com.bratania.PointSymbols.PointSymbolData data = new com.bratania.PointSymbols.PointSymbolData(false);
            data.scale = symbolScale;
            data.point = new Point2D(symbolX, symbolY);
            data.angle = symbolRotation;
            return new com.bratania.PointSymbols.PointSymbol(4, symbolId, data);
        }
		else {
			return null;
		}
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public double getNorthing() {
        return northing;
    }

    public double getStdDevX() {
	    return stdDevX;
    }

    public double getStdDevY() {
        return stdDevY;
    }

    public double getStdDevZ() {
        return stdDevZ;
    }

    /**
     * False for a survey-type point or for any source other than GPS; otherwise true only when the
     * geodetic triple is not all zeros.
     */
    public boolean isGpsPosition() {
		if ((pointType == PointType.POINT_TYPE_SURVEY) || (recordSource != LocationSource.GPS)) {
		    return false;
		}
		else {
			return hasAccuracy();
		}
	}

	/**
	 * Bit 0 of flagBits is the marked flag; setMarked sets or clears only that bit.
	 */
	public boolean isMarked() {
        return (flagBits & (1 << 0)) != 0;
    }

	public void setMarked(boolean value) {
		if (value) {
            flagBits |= (1 << 0);
        }
		else {
            flagBits &= ~(1 << 0);
        }
	}

	/**
	 * Stores the id and always clears the modified bit (bit 1), whatever its previous state.
	 */
	@Deprecated
	public void setRowIdRaw(long rowId) {
		this.rowId = rowId;
		flagBits &= ~(1 << 1);
	}

	public long getRowId() {
		return rowId;
	}

	/**
	 * When unmodified is true, bit 1 is cleared; when false, it is set. copyFrom uses this to
	 * carry the source's modified state across.
	 */
	public void setRowId(long rowId, boolean unmodified) {
		this.rowId = rowId;
		if (unmodified) {
			flagBits &= ~(1 << 1);
		}
		else {
			flagBits |= (1 << 1);
		}

	}

	/**
	 * parentId is the point list id that resolveColorIndex looks up when the color is inherited.
	 */
	public long getParentId() {
		return parentId;
	}
	public void setParentId(long parentPointListId) {
		parentId = parentPointListId;
	}

	/**
	 * Returns the point's own index unless it is 0 or 256; e.g. 5 gives 5, while the default 256
	 * is resolved through the session's root lookup by parentId.
	 */
	public int resolveColorIndex() {
		int idx = colorIndex;
		if (idx != 256 && idx != 0) {
			return idx;
		}
		else {
			// 256 and 0 take the color of the parent point list
			return MainController.getInstance().getSession().getRootLookup().lookup(parentId).color;
		}
	}

	/**
	 * this reads the data from the cursor into this very point.
	 * 
	 * @param cColumns
	 *            if available. Otherwise set to null and the columns are looked up from the cursor
	 */
	public void loadFromCursor(Cursor c, CursorColumns cColumns) {
		// When the caller passes no column indexes, they are resolved from the cursor through
		// CursorCache.
		if (cColumns == null) {
            cColumns = CursorCache.getPositionCursor(c);
        }
        // A row id loaded from the database is flagged as unmodified.
        setRowId(c.getLong(cColumns.idColumn), true);
        setPointName(c.getString(cColumns.nameColumn));
        setComment(c.getString(cColumns.codeColumn));
        accuracy.latitude = c.getDouble(cColumns.latitudeColumn);
        accuracy.longitude = c.getDouble(cColumns.longitudeColumn);
        accuracy.altitude = c.getDouble(cColumns.altitudeColumn);
        // The north column goes into coordinates.yCoord; both planar setters may fire
        // PointENCoordsChanged to an attached listener while loading.
        setCoordEastingValue(c.getDouble(cColumns.northColumn));
        setEasting(c.getDouble(cColumns.eastColumn));
        coordinates.zCoord = c.getDouble(cColumns.heightColumn);
        // Unknown codes fall back: PointType to POINT_TYPE_INPUT, CoordinateConversionType to
        // LocalCoordinateConversion.
        recordSource = LocationSource.fromCode(c.getInt(cColumns.coordinateTypeColumn));
        pointType = PointType.fromCode(c.getInt(cColumns.pointTypeColumn));
        setFeatureCode(c.getString(cColumns.gpsIdColumn));
        lastModified = c.getLong(cColumns.entityIdColumn);
        conversionType = CoordinateConversionType.fromCode(c.getInt(cColumns.netConvertTypeColumn));
        setDescription(c.getString(cColumns.hostImeiColumn));
        antennaHeight = c.getDouble(cColumns.totalXyhDisColumn);
        measuredHeight = c.getDouble(cColumns.lastXyhDisColumn);
        scale = c.getDouble(cColumns.totalSpaceDisColumn);
        slopeDistance = c.getDouble(cColumns.lastSpaceDisColumn);
        // No column is read for planeScale and pdop; each load resets both to zero.
        planeScale = 0;
		pdop = 0;
        satelliteCount = c.getInt(cColumns.elevMaskColumn);
        createdAt = c.getString(cColumns.startTimeColumn);
        modifiedAt = c.getString(cColumns.endTimeColumn);
        // The value passes through float before it is stored as a double, so it keeps only float
        // precision.
        precision = (float) c.getDouble(cColumns.scanGoRColumn);
        origin = FeatureCodeType.fromValue(c.getInt(cColumns.codeModeColumn));
        fixQuality = c.getInt(cColumns.infoFlagsColumn);
        stdDevX = c.getDouble(cColumns.initialLatitudeColumn);
        stdDevY = c.getDouble(cColumns.initialLongitudeColumn);
        stdDevZ = c.getDouble(cColumns.initialAltitudeColumn);
        northing = c.getDouble(cColumns.initialNorthColumn);
        easting = c.getDouble(cColumns.initialEastColumn);
        elevation = c.getDouble(cColumns.initialHeightColumn);
        parentId = c.getLong(cColumns.layerIdColumn);
        status = c.getInt(cColumns.agriFlagsColumn);
        symbolId = c.getInt(cColumns.symbolIdColumn);
        symbolScale = c.getDouble(cColumns.symbolScaleColumn);
        symbolX = c.getDouble(cColumns.symbolRefXColumn);
        symbolY = c.getDouble(cColumns.symbolRefYColumn);
        symbolRotation = c.getDouble(cColumns.symbolAngleColumn);
        colorIndex = c.getInt(cColumns.symbolColorColumn);
        missingX = c.getDouble(cColumns.yawAngleColumn);
        missingY = c.getDouble(cColumns.pitchAngleColumn);
        missingZ = c.getDouble(cColumns.rollAngleColumn);
        cursorPosition = c.getPosition();
	}

	/**
	 * True unless all three geodetic components are exactly 0.0; e.g. (0, 0, 0) counts as no
	 * value, while (0, 0, 1.5) counts as one.
	 */
	public boolean hasAccuracy() {
        return !(accuracy.latitude == 0.0 && accuracy.longitude == 0.0 && accuracy.altitude == 0.0);
    }

	public void setCursorPosition(int cursorPosition) {
		this.cursorPosition = cursorPosition;
	}

	public int getCursorPosition() {
		return cursorPosition;
	}

    /**
     * Planar distance between the grid positions, ignoring elevation; comparing a point with
     * itself returns 0 at once.
     */
    public double distanceTo(SurveyPoint other) {
        if (this == other) {
            return 0;
        }
        return coordinates.distanceTo2D(other.coordinates);
    }

    /**
     * Copies the current geodetic triple into stdDevX/Y/Z and the current grid position into
     * northing, easting and elevation, so getters that read those fields then show the current
     * values.
     */
    public void syncStdDevFromCoords() {
        stdDevX = accuracy.latitude;
		stdDevY = accuracy.longitude;
		stdDevZ = accuracy.altitude;
		// grid coords
        northing = coordinates.yCoord;
		easting = coordinates.xCoord;
		elevation = coordinates.zCoord;
	}

	/**
	 * Builds an auxiliary point at a grid position and derives its geodetic triple through the
	 * current project's conversion.
	 */
	public SurveyPoint(Point3D loc) {
		this();
		coordinates.set(loc);
		// zCoord is assigned on its own line so the height comes from loc, whatever set copies.
		coordinates.zCoord = loc.zCoord;

		pointType = PointType.POINT_TYPE_AUX;
		origin = FeatureCodeType.CodeIsIDOfFeatureCode;

		SettingsStore set = new SettingsStore();
        // The pooled coordinate receives the conversion result; its values are read into accuracy
        // before recycle hands it back to the pool, and it must not be used after that.
        PooledBlhCoord tmp = BlhCoordPool.getInstance().obtain();
        // Arguments go in the order northing (yCoord), easting (xCoord), height.
        ProjectManager.getCurrentProject().convertXyhToBlh(
                coordinates.yCoord,
                coordinates.xCoord,
                coordinates.zCoord,
                tmp, set);
        accuracy.latitude = tmp.getLatitude();
        accuracy.longitude = tmp.getLongitude();
        accuracy.altitude = tmp.getAltitude();
        tmp.recycle();

		setTimestampsToNow();
		
	}

    public void setTimestampsToNow() {
        // update the created at
        Date d = Calendar.getInstance().getTime();
        String timeStamp = DATE_FORMAT.format(d);

        // Both fields get one identical string, so a freshly stamped point shows equal created and
        // modified times.
        createdAt = modifiedAt = timeStamp;
    }

	/**
	 * @return a copy of this object
	 */
	public SurveyPoint copy() {
		// The new point has no listener, so the setters inside copyFrom fire no events; with force
		// false the row id and its modified state are copied as well.
		SurveyPoint sp = new SurveyPoint();
		sp.copyFrom(this, false);
		return sp;
	}
	
	/**
	 * copies everything the object contains
	 * 
	 * @param pl
	 *            the data to be copied
	 * @param force
	 *            if true, copies only when both IDs are equal; otherwise the ID and its modified state are copied too
	 * @return false if the IDs had to be equal and were not
	 */
	public boolean copyFrom(SurveyPoint pl, boolean force) {
		// With force true, a differing row id returns false before any field changes; with equal
		// ids the existing id is kept.
		if (force) {
			if (rowId != pl.rowId) {
				return false;
			}
		} else {
			// Bit 1 clear in the source means unmodified, so the copy's modified bit matches the
			// source's; the flagBits assignment further down then replaces all bits with the
			// source's.
			setRowId(pl.rowId, (pl.flagBits & (1 << 1)) == 0);
		}

		setPointName(pl.pointName);
        setComment(pl.comment);
        accuracy.latitude = pl.accuracy.latitude;
        accuracy.longitude = pl.accuracy.longitude;
        accuracy.altitude = pl.accuracy.altitude;
        // Source planar values go through the setters, so this point's listener may receive
        // PointENCoordsChanged for each axis that changes.
        setCoordEastingValue(pl.coordinates.yCoord);
        setEasting(pl.coordinates.xCoord);
        coordinates.zCoord = pl.coordinates.zCoord;
        recordSource = pl.recordSource;
        pointType = pl.pointType;
        setFeatureCode(pl.featureCode);
        lastModified = pl.lastModified;
        conversionType = pl.conversionType;
        setDescription(pl.description);
        antennaHeight = pl.antennaHeight;
        measuredHeight = pl.measuredHeight;
        scale = pl.scale;
        slopeDistance = pl.slopeDistance;
        planeScale = pl.planeScale;
        pdop = pl.pdop;
        satelliteCount = pl.satelliteCount;
        createdAt = pl.createdAt;
        modifiedAt = pl.modifiedAt;
        precision = pl.precision;
        origin = pl.origin;
        fixQuality = pl.fixQuality;
        stdDevX = pl.stdDevX;
        stdDevY = pl.stdDevY;
        stdDevZ = pl.stdDevZ;
        northing = pl.northing;
        easting = pl.easting;
        elevation = pl.elevation;
        parentId = pl.parentId;
        status = pl.status;
        symbolId = pl.symbolId;
        symbolScale = pl.symbolScale;
        symbolX = pl.symbolX;
        symbolY = pl.symbolY;
        symbolRotation = pl.symbolRotation;
        colorIndex = pl.colorIndex;
        missingX = pl.missingX;
        missingY = pl.missingY;
        missingZ = pl.missingZ;
        missingPrecision = pl.missingPrecision;

        // flags are copied as well
        flagBits = pl.flagBits;
        // The copy refers to the same cursor row as the source.
        cursorPosition = pl.cursorPosition;

		return true;
	}

	/**
	 * Ignores null coords and returns this for chaining. Easting is set before northing, so a
	 * listener may see up to two events, the first while the old northing is still in place.
	 */
	public SurveyPoint setCoordinates(Point3D coords, boolean modifySpatialCache) {
		if (coords != null) {
            setEasting(coords.xCoord);
            setCoordEastingValue(coords.yCoord);
            coordinates.zCoord = coords.zCoord;
			if (modifySpatialCache) {
                // Passes a separate copy, so the spatial cache does not share this point's
                // coordinate object; the update is keyed by rowId.
                PointLayer.getInstance().updateCoordinatesFrom(rowId, copyOfCoordinates());
			}
		}
        return this;
	}

	/**
	 * Copies the id, scale, reference point and angle from the symbol, each read with a false
	 * argument; null resets to the constructor's no-symbol defaults. Returns this for chaining.
	 */
	public SurveyPoint setSymbol(PointSymbol sym) {
		if (sym != null) {
            symbolId = sym.getSymbolId();
            symbolScale = sym.getScale(false);
            symbolX = sym.getPoint(false).xCoord;
            symbolY = sym.getPoint(false).yCoord;
            symbolRotation = sym.getAngle(false);
        }
		else {
            symbolId = -1;
            symbolScale = 1;
            symbolX = 0;
            symbolY = 0;
            symbolRotation = 0;
        }
        return this;
	}

	/**
	 * Satisfies Supplier by supplying the point itself.
	 */
	@Override
	public Object get() {
		return this;
	}
}
