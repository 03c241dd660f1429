/*
 * Point data shaped for JSON through Gson. Each field carries @Expose and a @SerializedName giving
 * its stored key, and the enum fields use their own adapters. copyFrom fills the fields from a
 * PointRecord and copyTo writes them back, so the two give a field-by-field mapping between the
 * stored record and this serialized form. The record's local offset is split into the northing,
 * easting and elevation fields and rebuilt from them.
 */
package com.bratania.survey;

import com.geo.coordconvert.xyhCoord;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * Fields are public and mutable. The string fields start empty rather than null, codeMode starts
 * as Unknown and yawAngle as -9999.0, and a freshly built instance serializes those values until
 * copyFrom overwrites them.
 */
public class PointData {

    /**
     * ID
     */
    @Expose
    @SerializedName("m_nID")
    public long pointId;

    /**
     * 纬度(十进制)
     */
    @Expose
    @SerializedName("m_Lat")
    public double latitude;

    /**
     * 经度(十进制)
     */
    @Expose
    @SerializedName("m_Lon")
    public double longitude;

    /**
     * 椭球高
     */
    @Expose
    @SerializedName("m_EllH")
    public double ellipsoidalHeight;

    /**
     * 北坐标,X
     */
    @Expose
    @SerializedName("m_Northing")
    public double northing;

    /**
     * 东坐标,Y
     */
    @Expose
    @SerializedName("m_Easting")
    public double easting;

    /**
     * 高程
     */
    @Expose
    @SerializedName("m_Elevation")
    public double elevation;

    /**
     * 坐标类型
     */
    @Expose
    @JsonAdapter(LocationSource.LocationSourceAdapter.class)
    @SerializedName("m_nCoordinateType")
    public LocationSource coordinateType;

    /**
     * 点类型
     */
    @Expose
    @JsonAdapter(PointType.PointTypeAdapter.class)
    @SerializedName("m_nPointType")
    public PointType pointType;

    /**
     * 所属实体ID
     */
    @Expose
    @SerializedName("m_nEntityID")
    public long entityId;

    /**
     * 坐标转换模式
     */
    @Expose
    @JsonAdapter(CoordinateConversionType.CoordinateConversionTypeAdapter.class)
    @SerializedName("m_nPtNetConvertType")
    public CoordinateConversionType netConvertType;

    /**
     * 采点所采用的HostIMEI,
     */
    @Expose
    @SerializedName("HostIMEI")
    public String hostImei = "";

    /**
     * 点名
     */
    @Expose
    @SerializedName("m_strName")
    public String name = "";

    /**
     * 点编码
     */
    @Expose
    @SerializedName("m_strCode")
    public String code = "";

    /**
     * 采点时设备的ID,
     */
    @Expose
    @SerializedName("m_strGPSID")
    public String gpsId = "";

    /**
     * 开始采样的时间
     */
    @Expose
    @SerializedName("StartTime")
    public String startTime = "";

    /**
     * 采样结束的时间
     */
    @Expose
    @SerializedName("EndTime")
    public String endTime = "";

    /**
     * 编码类型
     */
    @Expose
    @JsonAdapter(FeatureCodeType.FeatureCodeTypeAdapter.class)
    @SerializedName("CODEMode")
    public FeatureCodeType codeMode = FeatureCodeType.Unknown;

    /**
     * 总xyh改变量
     */
    @Expose
    @SerializedName("dTotalxyhDis")
    public double totalXyhDistance;

    /**
     * 最后一次xyh改变量
     */
    @Expose
    @SerializedName("dLastxyhDis")
    public double lastXyhDistance;

    /**
     * 总三维(空间)改变量
     */
    @Expose
    @SerializedName("dTotalspaceDis")
    public double totalSpaceDistance;

    /**
     * 最后一次三维(空间)改变量
     */
    @Expose
    @SerializedName("dLastspaceDis")
    public double lastSpaceDistance;

    /**
     * 高程截止角
     */
    @Expose
    @SerializedName("nElevMask")
    public int elevationMask;

    /**
     * 偏角
     */
    @Expose
    @SerializedName("YawAngle")
    public double yawAngle = -9999.0;

    /**
     * Instantiates a new object.
     */
    public PointData() {
        super();
    }

    /**
     * Overwrites every field from the record and returns this, so calls can be chained, as in new
     * PointData().copyFrom(record). The record's localOffset must be non-null, because its
     * components are read directly.
     */
    public PointData copyFrom(PointRecord ptRecord) {

        pointId = ptRecord.id;
        hostImei = ptRecord.hostImei;
        name = ptRecord.name;
        code = ptRecord.code;
        latitude = ptRecord.latitude;
        longitude = ptRecord.longitude;
        ellipsoidalHeight = ptRecord.altitude;

        // The offset's dx, dy and dh become northing, easting and elevation. copyTo maps them back
        // the same way, so a round trip keeps all three.
        xyhCoord xyh = ptRecord.localOffset;
        northing = xyh.getDx();
        easting = xyh.getDy();
        elevation = xyh.getDh();

        // Enum values and strings are assigned by reference with no conversion or null check, so a
        // null in the record becomes a null here.
        coordinateType = ptRecord.coordinateType;
        pointType = ptRecord.pointType;

        gpsId = ptRecord.gpsId;
        entityId = ptRecord.entityId;

        netConvertType = ptRecord.netConvertType;
        totalXyhDistance = ptRecord.totalXyhDis;
        lastXyhDistance = ptRecord.lastXyhDis;
        totalSpaceDistance = ptRecord.totalSpaceDis;
        lastSpaceDistance = ptRecord.lastSpaceDis;
        elevationMask = ptRecord.elevMask;
        startTime = ptRecord.startTime;
        endTime = ptRecord.endTime;
        codeMode = ptRecord.codeMode;
        yawAngle = ptRecord.yawAngle;

        return this;
    }

    /**
     * Writes each field into the record the caller supplies and returns that same record. Every
     * field listed here is overwritten.
     */
    public PointRecord copyTo(PointRecord ptRecord) {

        ptRecord.id = pointId;
        ptRecord.hostImei = hostImei;
        ptRecord.name = name;
        ptRecord.code = code;

        // Latitude and longitude go across unchanged, and the ellipsoidal height is stored in the
        // record's altitude field.
        double lat = latitude;
        double lon = longitude;
        double h = ellipsoidalHeight;
        ptRecord.latitude = lat;
        ptRecord.longitude = lon;
        ptRecord.altitude = h;

        // A new xyhCoord is built and assigned, so the object the record held before in
        // localOffset is not modified.
        xyhCoord xyh = new xyhCoord();
        xyh.setDx(northing);
        xyh.setDy(easting);
        xyh.setDh(elevation);
        ptRecord.localOffset = xyh;

        ptRecord.coordinateType = coordinateType;
        ptRecord.pointType = pointType;

        ptRecord.gpsId = gpsId;
        ptRecord.entityId = entityId;

        ptRecord.netConvertType = netConvertType;
        ptRecord.totalXyhDis = totalXyhDistance;
        ptRecord.lastXyhDis = lastXyhDistance;
        ptRecord.totalSpaceDis = totalSpaceDistance;
        ptRecord.lastSpaceDis = lastSpaceDistance;
        ptRecord.elevMask = elevationMask;
        ptRecord.startTime = startTime;
        ptRecord.endTime = endTime;
        ptRecord.codeMode = codeMode;
        ptRecord.yawAngle = yawAngle;

        return ptRecord;
    }
}
