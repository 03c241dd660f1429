/*
 * Holds one stored point as public fields and moves it between forms: a database row through
 * toContentValues and loadFromCursor, a SurveyPoint through toProjectPoint, and a WGS84 coordinate
 * through toWgs84Coord. The constructor sets every field to a default, so a record can be saved or
 * converted without being filled first. On write the ID column is left null and the symbol is
 * spread over an id, scale, angle and reference point, from which loadFromCursor rebuilds it on
 * read. The constructor and loadFromCursor both set symbol through setSymbol.
 */
package com.bratania.survey.record;

import android.content.ContentValues;
import android.database.Cursor;

import app.files.GeodeticPoint;
import app.files.Point2D;
import app.files.Point3D;
import app.project.MainController;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import com.geo.coordconvert.xyhCoord;
import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.PointSymbolData;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import geodesy2.ProjectionContext;
import geodesy2.ProjectionModel;

public class PointRecord {

    /**
     * Within this class it is set only through setSymbol, which stores copyAs(0) of the given
     * symbol; null means none and is replaced by a default symbol when saved.
     */
    public PointSymbol symbol;//点符号数据
    public long id; //点号
    public double latitude;//纬度
    public double longitude; //经度
    public double altitude;// 海拔
    /**
     * Holds the local north, east and height; toContentValues writes its dx, dy and dh to the
     * North, East and Height columns.
     */
    public xyhCoord localOffset;
    public LocationSource coordinateType; //得到的坐标的类型
    public PointType pointType;//点的类型
    public String gpsId;
    public long entityId;
    public CoordinateConversionType netConvertType; //网络转换类型
    public String name;//点名
    public String code; //点编码
    public String hostImei;
    public double totalXyhDis;
    public double lastXyhDis;
    public double totalSpaceDis;
    public double lastSpaceDis;
    public int elevMask;
    public String startTime; //采集点时的时间
    public String endTime; //采集点时的时间
    public double scanGoR;
    public FeatureCodeType codeMode;
    public int infoFlags;
    public double initialLatitude; //初始纬度
    public double initialLongitude; //初始经度
    public double initialAltitude; //初始海拔
    public double initialNorth;//初始north
    public double initialEast; //初始east
    public double initialHeight; //初始height
    public long layerId; //存储分类id
    public int agriFlags;
    public int symbolColor;//点符号颜色
    public double yawAngle; //航向角
    public double pitchAngle; //俯仰角
    public double rollAngle; //横滚角
    public double depth; //深度值

    /**
     * Starts as an input point with id -1, a local coordinate source and local conversion; yaw,
     * pitch, roll and depth start at the values set here, which toContentValues writes unchanged
     * if nothing replaces them.
     */
    public PointRecord() {
        yawAngle = -9999;
        pitchAngle = -9999;
        rollAngle = -9999;
        id = -1;

        latitude = 0;
        longitude = 0;
        altitude = 0;
        // A new xyhCoord for each record built here, so two such records do not share an offset
        // object.
        localOffset = new xyhCoord();

        coordinateType = LocationSource.Local;
        pointType = PointType.POINT_TYPE_INPUT;

        gpsId = "";
        entityId = 0;
        netConvertType = CoordinateConversionType.LocalCoordinateConversion;
        name = "";
        code = "";
        hostImei = "";

        totalXyhDis = 0;
        lastXyhDis = 0;
        totalSpaceDis = 0;
        lastSpaceDis = 0;
        elevMask = 0;
        startTime = "";
        endTime = "";

        scanGoR = 0;
        codeMode = FeatureCodeType.Unknown;
        infoFlags = 0;

        initialLatitude = 0;
        initialLongitude = 0;
        initialAltitude = 0;

        initialNorth = 0;
        initialEast = 0;
        initialHeight = 0;

        layerId = 0;
        agriFlags = 0;
        // Goes through setSymbol so the empty symbol follows the same rule as in loadFromCursor.
        setSymbol(null);
        symbolColor = 0x100;
        depth = -999999;
    }

    /**
     * ID is put as null rather than the record's id, and DeleteSign is always written as 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.putNull("ID");
        values.put("NAME", name);
        values.put("CODE", code);
        values.put("Latitude", latitude);
        values.put("Longitude", longitude);
        values.put("Altitude", altitude);
        // North takes dx and East takes dy; loadFromCursor reverses this, setting dx from the
        // north column and dy from the east column.
        values.put("North", localOffset.getDx());
        values.put("East", localOffset.getDy());
        values.put("Height", localOffset.getDh());
        // Enums are stored as codes (codeMode through getValue), and loadFromCursor turns them
        // back with fromCode or fromValue.
        values.put("CoordinateType", coordinateType.getCode());
        values.put("PointType", pointType.getCode());

        values.put("DeleteSign", 0);
        values.put("GPSID", gpsId);
        values.put("EntityID", entityId);
        values.put("NetConvertType", netConvertType.getCode());
        values.put("HostIMEI", hostImei);
        values.put("TotalxyhDis", totalXyhDis);
        values.put("LastxyhDis", lastXyhDis);
        values.put("TotalspaceDis", totalSpaceDis);
        values.put("LastspaceDis", lastSpaceDis);
        values.put("ElevMask", elevMask);
        values.put("StartTime", startTime);
        values.put("EndTime", endTime);
        values.put("ScanGoR", scanGoR);
        values.put("CODEMode", codeMode.getValue());
        values.put("InfoFlags", infoFlags);
        values.put("InitialLatitude", initialLatitude);
        values.put("InitialLongitude", initialLongitude);
        values.put("InitialAltitude", initialAltitude);
        values.put("InitialNorth", initialNorth);
        values.put("InitialEast", initialEast);
        values.put("InitialHeight", initialHeight);
        values.put("LayerID", layerId);
        values.put("AgriFlags", agriFlags);
        PointSymbol currentSymbol = symbol;
        // A null symbol, or one that isValid(true) rejects, is written as a new PointSymbol(4), so
        // the symbol columns are always filled.
        if (null == currentSymbol || !currentSymbol.isValid(true)) {
            currentSymbol = new PointSymbol(4);
        }
        values.put("POINT_SYMBOL_ID", currentSymbol.getSymbolId());
        values.put("SYMBOL_SCALE", currentSymbol.getScale(false));
        values.put("SYMBOL_ANGLE", currentSymbol.getAngle(false));
        // The reference point's x and y go to two columns, from which loadFromCursor builds a
        // Point2D again.
        values.put("SYMBOL_REF_X", currentSymbol.getPoint(false).xCoord);
        values.put("SYMBOL_REF_Y", currentSymbol.getPoint(false).yCoord);
        values.put("SYMBOL_COLOR", symbolColor);
        values.put("YawAngle", yawAngle);
        values.put("PitchAngle", pitchAngle);
        values.put("RollAngle", rollAngle);
        values.put("Depth", depth);
        return values;
    }

    //赋值 项目点
    public SurveyPoint toProjectPoint() {
        // Copies each field into a new SurveyPoint with the pairings shown, e.g. latitude,
        // longitude and altitude go to the AccuracyE, AccuracyN and AccuracyU setters and the
        // initial values to the stdDev and northing fields; changing a pairing changes what the
        // project point shows.
        SurveyPoint point = new SurveyPoint();
        point.setFeatureCode(this.gpsId);
        point.setRowIdRaw(this.id);
        point.setComment(this.code);
        point.setPointName(this.name);
        point.setAccuracyE(this.latitude);
        point.setAccuracyN(this.longitude);
        point.setAccuracyU(this.altitude);
        point.setCoordEastingValue(this.localOffset.getDx());
        point.setEasting(this.localOffset.getDy());
        point.setCoordElevation(this.localOffset.getDh());
        point.setRecordSource(this.coordinateType);
        point.setPointType(this.pointType);
        point.setMeasuredHeight(this.lastXyhDis);
        point.setAntennaHeight(this.totalXyhDis);
        point.setSlopeDistance(this.lastSpaceDis);
        point.setScale(this.totalSpaceDis);
        point.setSatelliteCount(this.elevMask);
        point.setCreatedAt(this.startTime);
        point.setModifiedAt(this.endTime);
        point.setPrecision(this.scanGoR);
        point.setOrigin(this.codeMode);
        point.setFixQuality(this.infoFlags);

        point.stdDevX = this.initialLatitude;
        point.stdDevY = this.initialLongitude;
        point.stdDevZ = this.initialAltitude;

        point.northing = this.initialNorth;
        point.easting = this.initialEast;
        point.elevation = this.initialHeight;

        point.setParentId(this.layerId);
        point.setStatus(this.agriFlags);
        // The symbol is handed over as stored, without another copyAs.
        point.setSymbol(this.symbol);
        point.missingX = this.yawAngle;
        point.missingY = this.pitchAngle;
        point.missingZ = this.rollAngle;
        point.colorIndex = this.symbolColor;
        point.missingPrecision = this.depth;
        return point;

    }

    //坐标转换
    public Point3D toWgs84Coord() {
        // Starts empty and is set to NaN in all three components when no projection context
        // exists, so NaN marks a failed conversion.
        Point3D coord = new Point3D();
        ProjectionContext manager = MainController.getGeoManager();
        if (null != manager) {
            //WGS84
            ProjectionModel wgs84Model = manager.getCoordinateSet().findMapping("SYSTEM.ELL.WGS1984");
            GeodeticPoint geoPos = new GeodeticPoint(
                    this.latitude, this.longitude, this.altitude);
            // The stored latitude, longitude and altitude are wrapped in a GeodeticPoint before
            // normalizing, so the record's own fields are not changed.
            geoPos.normalize();
            // The result is written into coord, which is what the method returns.
            wgs84Model.offsetToGeo(geoPos, coord);
        } else {
            coord.setNaN3D();
        }
        return coord;
    }

    // 读取点位
    public void loadFromCursor(Cursor cursor, CursorColumns colums) {
        // With null columns the indices come from CursorCache for this cursor; a caller reading
        // many rows can pass one CursorColumns to reuse them.
        if (null == colums)
            colums = CursorCache.getPositionCursor(cursor);

        // Reads only the current row; the cursor must already be positioned on it, and nothing
        // here moves it.
        this.id = cursor.getLong(colums.idColumn); // ID
        this.name = cursor.getString(colums.nameColumn); // NAME
        this.code = cursor.getString(colums.codeColumn); // CODE
        this.latitude = cursor.getDouble(colums.latitudeColumn); // Latitude
        this.longitude = cursor.getDouble(colums.longitudeColumn); // Longitude
        this.altitude = cursor.getDouble(colums.altitudeColumn); // Altitude
        this.localOffset.setDx(cursor.getDouble(colums.northColumn)); // North
        this.localOffset.setDy(cursor.getDouble(colums.eastColumn)); // East
        this.localOffset.setDh(cursor.getDouble(colums.heightColumn)); // Height
        this.coordinateType = LocationSource.fromCode(cursor.getInt(colums.coordinateTypeColumn)); // CoordinateType
        this.pointType = PointType.fromCode(cursor.getInt(colums.pointTypeColumn)); // PointType
        this.gpsId = cursor.getString(colums.gpsIdColumn); // GPSID
        this.entityId = cursor.getLong(colums.entityIdColumn); // EntityID
        this.netConvertType = CoordinateConversionType.fromCode(cursor.getInt(colums.netConvertTypeColumn)); // NetConvertType 网络转换类型
        this.hostImei = cursor.getString(colums.hostImeiColumn); // HostIMEI
        this.totalXyhDis = cursor.getDouble(colums.totalXyhDisColumn); // TotalxyhDis
        this.lastXyhDis = cursor.getDouble(colums.lastXyhDisColumn); // LastxyhDis
        this.totalSpaceDis = cursor.getDouble(colums.totalSpaceDisColumn); // TotalspaceDis
        this.lastSpaceDis = cursor.getDouble(colums.lastSpaceDisColumn); // LastspaceDis
        this.elevMask = cursor.getInt(colums.elevMaskColumn); // ElevMask
        this.startTime = cursor.getString(colums.startTimeColumn); // StartTime
        this.endTime = cursor.getString(colums.endTimeColumn); // EndTime
        this.scanGoR = (float) cursor.getDouble(colums.scanGoRColumn); // ScanGoR
        this.codeMode = FeatureCodeType.fromValue(cursor.getInt(colums.codeModeColumn)); // CODEMode
        this.infoFlags = cursor.getInt(colums.infoFlagsColumn); // InfoFlags
        this.initialLatitude = cursor.getDouble(colums.initialLatitudeColumn); // InitialLatitude
        this.initialLongitude = cursor.getDouble(colums.initialLongitudeColumn); // InitialLongitude
        this.initialAltitude = cursor.getDouble(colums.initialAltitudeColumn); // InitialAltitude
        this.initialNorth = cursor.getDouble(colums.initialNorthColumn); // InitialNorth
        this.initialEast = cursor.getDouble(colums.initialEastColumn); // InitialEast
        this.initialHeight = cursor.getDouble(colums.initialHeightColumn); // InitialHeight
        this.layerId = cursor.getLong(colums.layerIdColumn); // LayerID
        this.agriFlags = cursor.getInt(colums.agriFlagsColumn); // AgriFlags

        // A symbol id of -1 leaves the record without a symbol; any other id rebuilds a
        // PointSymbol(4, ...) from the stored reference point, scale and angle.
        int symbolId = cursor.getInt(colums.symbolIdColumn);
        PointSymbol symbol = null;
        if (symbolId != -1) {
            PointSymbolData symbolData = new PointSymbolData(false);
            double ref_x = cursor.getDouble(colums.symbolRefXColumn);
            double ref_y = cursor.getDouble(colums.symbolRefYColumn);
            symbolData.point = new Point2D(ref_x, ref_y);
            symbolData.scale = cursor.getDouble(colums.symbolScaleColumn);
            symbolData.angle = cursor.getDouble(colums.symbolAngleColumn);
            symbol = new PointSymbol(4, symbolId, symbolData);
        }
        // Goes through setSymbol, so the record keeps copyAs(0) of the symbol built above.
        setSymbol(symbol);
        this.yawAngle = cursor.getDouble(colums.yawAngleColumn);
        this.pitchAngle = cursor.getDouble(colums.pitchAngleColumn);
        this.rollAngle = cursor.getDouble(colums.rollAngleColumn);
        this.symbolColor = cursor.getInt(colums.symbolColorColumn);
        this.depth = cursor.getDouble(colums.depthColumn);
    }

    /**
     * Returns this so calls can be chained; null clears the symbol.
     */
    public PointRecord setSymbol(PointSymbol symbol) {
        if (null != symbol)
            this.symbol = symbol.copyAs(0);
        else
            this.symbol = null;
        return this;
    }
}
