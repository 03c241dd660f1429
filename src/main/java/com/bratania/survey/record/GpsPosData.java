/*
 * Holds one GNSS epoch as a mutable record. It keeps geodetic and plane coordinates, a projected
 * position, quality figures (DOPs, error estimates, satellite counts, RMS, data age), fix status,
 * time blocks, base station, filter state, a tilt pose or attitude line and a parameter set.
 * Setters and add methods copy into objects this record owns instead of keeping the caller's
 * references. updateAntennaHeight and applyOffsets recompute heights or coordinates from
 * configuration and the tilt pose. An instance built with a pool holds that pool weakly, and
 * notifyStatus drops the pose and line and passes the instance to the pool singleton's recycle.
 */
package com.bratania.survey.record;

import android.util.Log;

import app.activity.CoordHolder;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.gnss2.FixStatus;
import app.gnss2.GnssTime;
import app.gnss2.KalmanState;
import app.gps.GpsDataPool;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.RotationMatrix;
import com.bratania.project.CoordinateSystemManager;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.receiver.BaseStation;
import gnss.solution.InclinePoseHelper;
import gnss.solution.MagneticInclineCalibration;
import geodesy2.SettingsStore;
import numeric.MathUtil;
import unnamed.AntennaCodes;

import java.lang.ref.WeakReference;

/**
 * GpsPosData类封装了GPS定位数据及其相关信息
 */
public final class GpsPosData {

    /**
     * 当前数据是否有效的标志
     */
    private boolean valid;

    /**
     * 纬度
     */
    private double latitude;

    /**
     * 经度
     */
    private double longitude;

    /**
     * 椭球高
     */
    private double height;

    /**
     * 北向坐标
     */
    private double northing;

    /**
     * 东向坐标
     */
    private double easting;

    /**
     * 高程
     */
    private double altitude;

    /**
     * 位置坐标信息
     */
    private final CoordHolder position;

    /**
     * 卫星总数
     */
    private int satelliteCount;

    /**
     * 追踪到的卫星数量
     */
    private int trackedCount;

    /**
     * 垂向误差估计值
     */
    private double verticalError;

    /**
     * 水平误差估计值
     */
    private double horizontalError;

    /**
     * 水平精度衰减因子
     */
    private double hdop;

    /**
     * 垂直精度衰减因子
     */
    private double vdop;

    /**
     * 几何精度衰减因子
     */
    private double pdop;

    /** TDOP and GDOP: no receiver sentence read here carries them, so they stay 0. */
    private double tdop;

    private double gdop;

    /**
     * 均方根误差
     */
    private double rms;

    /**
     * 差分数据的年龄
     */
    private double dataAge;

    /**
     * 状态标记字符串
     */
    private String statusMark;

    /**
     * 运动速度
     */
    private float speed;

    /**
     * Set to -9999.0 by both constructors and by reset, and changed only through setElevationMask.
     * The horizontal and vertical limits below follow the same pattern.
     */
    private double elevationMask;

    private double horizontalLimit;

    private double verticalLimit;

    /**
     * 定位状态
     */
    private FixStatus fixStatus;

    /**
     * The four GnssTime blocks are final and owned by this record. The add methods copy into them
     * and reset clears them in place, so an object returned by a getter reflects later updates.
     */
    private final GnssTime rawEpochs;

    private final GnssTime fixedEpochs;

    private final GnssTime ionoData;

    private final GnssTime referenceData;

    /**
     * 基准站信息
     */
    private final BaseStation antennaModel;

    /**
     * 实测天线高度
     */
    private double measuredHeight;

    /**
     * 上一次使用的天线高度
     */
    private double lastAntennaHeight;

    /**
     * 定位解算模式
     */
    private int solutionType;

    /**
     * 测量点姿态信息
     */
    private GeoPose targetPoint;

    /**
     * Guarded by this object's monitor, like targetPoint. setTargetLine creates it on first use,
     * and copyTargetLine only hands out copies, never the held object.
     */
    private AttitudeData targetLine;

    /**
     * 方向和距离信息
     */
    private final Point3f orientation;

    /**
     * 卡尔曼滤波器状态
     */
    private final KalmanState ephemerisFilter;

    /**
     * 坐标转换使用的参数集
     */
    private final SettingsStore correctionSet;

    /**
     * 备注信息字符串
     */
    private String note;

    /**
     * Set only by the pool constructor. It stays null with the no-arg constructor, so hasOwner is
     * then false, and reset does not touch it.
     */
    protected WeakReference<GpsDataPool> owner = null;
    protected boolean busy = false;
    /**
     * Set to true only in finalize. Once it is true, notifyStatus does nothing.
     */
    protected boolean disposed = false;

    /**
     * 不带参数的构造函数，创建一个空的GpsPosData对象
     */
    public GpsPosData() {
        // 初始化成员变量
        this.valid = false;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.height = 0.0;
        this.northing = 0.0;
        this.easting = 0.0;
        this.altitude = 0.0;
        this.position = new CoordHolder();
        this.satelliteCount = 0;
        this.trackedCount = 0;
        this.verticalError = 0.0;
        this.horizontalError = 0.0;
        this.hdop = 0.0;
        this.vdop = 0.0;
        this.pdop = 0.0;
        this.rms = 0.0;
        this.dataAge = 0.0;
        this.statusMark = "";
        this.speed = 0.0F;
        this.elevationMask = -9999.0;
        this.horizontalLimit = -9999.0;
        this.verticalLimit = -9999.0;
        this.fixStatus = FixStatus.ST_INVALID_FIX;
        this.rawEpochs = new GnssTime();
        this.fixedEpochs = new GnssTime();
        this.ionoData = new GnssTime();
        this.referenceData = new GnssTime();
        this.antennaModel = new BaseStation();
        this.measuredHeight = 0.0;
        this.lastAntennaHeight = 0.0;
        this.solutionType = 1;
        this.targetPoint = null;
        this.targetLine = null;
        this.orientation = new Point3f(0);
        this.ephemerisFilter = new KalmanState();
        this.correctionSet = new SettingsStore();
        this.note = "";
        // reset assigns the same defaults again and clears the freshly built sub-objects. owner
        // stays null here.
        this.reset();
    }

    /**
     * 带参数的构造函数，创建一个与指定数据池关联的GpsPosData对象
     *
     * @param pool 所属的数据池对象
     */
    public GpsPosData(GpsDataPool pool) {
        // 初始化成员变量
        this.valid = false;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.height = 0.0;
        this.northing = 0.0;
        this.easting = 0.0;
        this.altitude = 0.0;
        this.position = new CoordHolder();
        this.satelliteCount = 0;
        this.trackedCount = 0;
        this.verticalError = 0.0;
        this.horizontalError = 0.0;
        this.hdop = 0.0;
        this.vdop = 0.0;
        this.pdop = 0.0;
        this.rms = 0.0;
        this.dataAge = 0.0;
        this.statusMark = "";
        this.speed = 0.0F;
        this.elevationMask = -9999.0;
        this.horizontalLimit = -9999.0;
        this.verticalLimit = -9999.0;
        this.fixStatus = FixStatus.ST_INVALID_FIX;
        this.rawEpochs = new GnssTime();
        this.fixedEpochs = new GnssTime();
        this.ionoData = new GnssTime();
        this.referenceData = new GnssTime();
        this.antennaModel = new BaseStation();
        this.measuredHeight = 0.0;
        this.lastAntennaHeight = 0.0;
        this.solutionType = 1;
        this.targetPoint = null;
        this.targetLine = null;
        this.orientation = new Point3f(0);
        this.ephemerisFilter = new KalmanState();
        this.correctionSet = new SettingsStore();
        this.note = "";
        // 设置数据池引用
        this.owner = new WeakReference<GpsDataPool>(pool);
        // reset runs after owner is set and does not clear owner, busy or disposed, so the pool
        // link survives it.
        this.reset();
    }

    /**
     * 获取位置数据是否有效
     *
     * @return 如果位置数据有效则返回true，否则返回false
     */
    public boolean isValid() {
        return this.valid;
    }

    /**
     * 获取位置坐标信息
     *
     * @return CoordHolder对象
     */
    public CoordHolder getPosition() {
        return this.position;
    }

    /**
     * 获取状态标记字符串
     *
     * @return 状态标记字符串
     */
    public String getStatusMark() {
        return this.statusMark;
    }

    /**
     * 获取PDOP
     *
     * @return PDOP值
     */
    public double getPdop() {
        return this.pdop;
    }

    public double getTdop() {
        return this.tdop;
    }

    public double getGdop() {
        return this.gdop;
    }

    public double getElevationMask() {
        return this.elevationMask;
    }

    public void setElevationMask(double elevationMask) {
        this.elevationMask = elevationMask;
    }

    public GnssTime getReferenceData() {
        return this.referenceData;
    }

    public GnssTime getRawEpochs() {
        return this.rawEpochs;
    }

    /**
     * 获取VDOP
     *
     * @return VDOP值
     */
    public double getVdop() {
        return this.vdop;
    }

    /**
     * 获取水平误差估计
     *
     * @return 水平误差值
     */
    public double getHorizontalError() {
        return this.horizontalError;
    }

    /**
     * 获取基准站信息
     *
     * @return 基准站对象
     */
    public BaseStation getAntennaModel() {
        return this.antennaModel;
    }

    public GnssTime getIonoData() {
        return this.ionoData;
    }

    /**
     * 获取垂向误差估计
     *
     * @return 垂向误差值
     */
    public double getVerticalError() {
        return this.verticalError;
    }

    /**
     * 获取均方根误差
     *
     * @return 均方根误差值
     */
    public double getRms() {
        return this.rms;
    }

    /**
     * 获取卡尔曼滤波器状态
     * <p>
     * 如果copy为true，返回状态的拷贝
     * 否则直接返回原始状态对象
     * </p>
     *
     * @param copy 是否需要返回状态的拷贝
     * @return 卡尔曼滤波器状态对象
     */
    public KalmanState getEphemerisFilter(boolean copy) {
        // With copy false the caller gets the live filter, and any change the caller makes shows
        // up in this epoch. setEphemerisFilter and reset also change that same object in place.
        return copy ? new KalmanState(this.ephemerisFilter) : this.ephemerisFilter;
    }

    /**
     * 设置卡尔曼滤波器状态，为null或无效时重置
     *
     * @param filter 滤波器状态，可以为null
     */
    public void setEphemerisFilter(KalmanState filter) {
        // A filter whose valid flag is false is handled like null, so the held state is reset
        // instead of taking invalid values.
        if (filter != null && filter.valid) {
            this.ephemerisFilter.copyFrom(filter);
            return;
        }
        this.ephemerisFilter.reset();
    }

    /**
     * 获取解算模式
     *
     * @return 解算模式
     */
    public int getSolutionType() {
        return this.solutionType;
    }

    /**
     * 获取HDOP
     *
     * @return HDOP值
     */
    public double getHdop() {
        return this.hdop;
    }

    /**
     * 获取差分数据年龄
     *
     * @return 差分数据年龄
     */
    public double getDataAge() {
        return this.dataAge;
    }

    /**
     * 获取上一次使用的天线高度
     *
     * @return 天线高度
     */
    public double getLastAntennaHeight() {
        return this.lastAntennaHeight;
    }

    /**
     * 获取实测天线高度
     *
     * @return 天线高度
     */
    public double getMeasuredHeight() {
        return this.measuredHeight;
    }

    public double getHorizontalLimit() {
        return this.horizontalLimit;
    }

    /**
     * 获取卫星总数
     *
     * @return 卫星总数
     */
    public int getSatelliteCount() {
        return this.satelliteCount;
    }

    /**
     * 获取追踪卫星数
     *
     * @return 追踪卫星数
     */
    public int getTrackedCount() {
        return this.trackedCount;
    }

    /**
     * 获取定位状态
     *
     * @return 定位状态
     */
    public FixStatus getFixStatus() {
        return this.fixStatus;
    }

    /**
     * 获取测量点姿态信息
     *
     * @return 测量点姿态信息
     */
    public synchronized GeoPose getTargetPoint() {
        return this.targetPoint;
    }

    /**
     * 同步复制目标线状态信息
     *
     * @return 状态信息复制对象，如果targetLine为null则返回null
     */
    public synchronized AttitudeData copyTargetLine() {
        if (this.targetLine != null) {
            AttitudeData copy = new AttitudeData();
            copy.copyFrom(this.targetLine);
            return copy;
        }
        return null;
    }

    /**
     * 获取定位点速度
     *
     * @return 速度值
     */
    public float getSpeed() {
        return this.speed;
    }

    /**
     * 获取方向和距离信息结构
     *
     * @return 方向和距离信息结构
     */
    public Point3f getOrientation() {
        return this.orientation;
    }

    /**
     * 获取坐标转换参数集
     *
     * @return 参数集
     */
    public SettingsStore getCorrectionSet() {
        return this.correctionSet;
    }

    /**
     * 获取北向坐标
     *
     * @return 北向坐标
     */
    public double getNorthing() {
        return this.northing;
    }

    /**
     * 获取东向坐标
     *
     * @return 东向坐标
     */
    public double getEasting() {
        return this.easting;
    }

    /**
     * 获取高程
     *
     * @return 高程
     */
    public double getAltitude() {
        return this.altitude;
    }

    /**
     * 获取纬度
     *
     * @return 纬度
     */
    public double getLatitude() {
        return this.latitude;
    }

    /**
     * 获取经度
     *
     * @return 经度
     */
    public double getLongitude() {
        return this.longitude;
    }

    /**
     * 获取椭球高
     *
     * @return 椭球高
     */
    public double getHeight() {
        return this.height;
    }

    public GnssTime getFixedEpochs() {
        return this.fixedEpochs;
    }

    /**
     * 获取备注信息
     *
     * @return 备注信息
     */
    public String getNote() {
        return this.note;
    }

    /** The epoch's label (GpsControlPointRecord names its epochs a1, a2, b1 ... for the report). */
    public void setNote(String note) {
        this.note = note;
    }

    public double getVerticalLimit() {
        return this.verticalLimit;
    }

    /**
     * 获取默认水平误差值
     *
     * @return 0
     */
    public double getDefaultHorizontalError() {
        return 0.0;
    }

    /**
     * 获取默认垂向误差值
     *
     * @return 0
     */
    public double getDefaultVerticalError() {
        return 0.0;
    }

    /**
     * 水平误差与垂向误差的平方组合值
     */
    public double getTotalError() {
        // Squares both estimates and adds them, with no square root. For example, horizontal 0.03
        // and vertical 0.04 give 0.0009 + 0.0016 = 0.0025, not 0.05.
        double vertical = this.verticalError;
        double horizontal = this.horizontalError;
        return MathUtil.multiplyAdd(horizontal, horizontal, vertical * vertical);
    }

    /**
     * 根据当前点坐标和基准站坐标更新距离
     */
    public void updateBaseDistance() {
        // Passes northing, easting and altitude with the base station's stored latitude, longitude
        // and altitude to UnitUtils.distance3d. The result is narrowed to float and kept in
        // orientation.north, and the east and height components are left unchanged.
        this.orientation.north = (float) UnitUtils.distance3d(this.northing, this.easting, this.altitude,
                this.antennaModel.getBaseLatitude(), this.antennaModel.getBaseLongitude(), this.antennaModel.getBaseAltitude());
    }

    /**
     * 按当前天线高设置更新坐标，变化小于0.0001时不处理
     */
    public void updateAntennaHeight() {
        // The error model's mode, as an index into AntennaCodes, selects the source of the new
        // height: 0 uses the error model's sigma, 1 the antenna base phase center, and 2 the
        // configured antenna height. Any other index leaves delta at 0, so the method returns at
        // the threshold check without changing anything.
        int mode = AntennaCodes.indexOf(GpsConfigManager.getInstance().getConfig().ephemeris.errorModel.getMode());
        double delta = 0.0;
        double newHeight;
        double oldHeight;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    newHeight = 0.0;
                } else {
                    newHeight = AntennaConfig.getInstance().getAntennaHeight();
                    oldHeight = this.lastAntennaHeight;
                    delta = newHeight - oldHeight;
                }
            } else {
                newHeight = GpsConfigManager.getInstance().getAntennaBase().getPhaseCenterWithNullAntenna(true);
                oldHeight = this.lastAntennaHeight;
                delta = newHeight - oldHeight;
            }
        } else {
            newHeight = GpsConfigManager.getInstance().getConfig().ephemeris.errorModel.getSigma();
            oldHeight = this.lastAntennaHeight;
            delta = newHeight - oldHeight;
        }
        // Changes under 0.0001 are ignored and lastAntennaHeight is not updated either. Small
        // steps therefore add up against the old height: from 1.80000, a new height of 1.80005 is
        // skipped, but a later 1.80012 gives a delta of 0.00012 and is applied.
        if (Math.abs(delta) < 0.0001) {
            return;
        }
        // Read once through the synchronized getter. The rest of the method works on this
        // reference even if reset later clears the field.
        GeoPose pose = getTargetPoint();
        if (pose != null) {
            try {
                // begin is paired with unlock in the finally block, so the profiler is released
                // even when the recomputation throws.
                pose.getProfiler().begin("updateAntennaHeight");
                // With a valid tilt pose the height is not simply shifted. The pose takes the new
                // antenna height, applyOffsets rebuilds the geodetic point, and the result goes
                // through setCoordinates and is projected into position using this epoch's
                // correctionSet.
                if (pose.isValid()) {
                    // 倾斜测量时按新天线高重新计算坐标
                    InclinePoseHelper.applyAntennaHeight(pose, newHeight);
                    PooledBlhCoord coord = BlhCoordPool.getInstance().obtain();
                    applyOffsets(coord);
                    setCoordinates(coord.getLatitude(), coord.getLongitude(), coord.getAltitude());
                    CoordHolder local = new CoordHolder(CoordinateSystemManager.getInstance().blhToXyhResult(coord.getLatitude(), coord.getLongitude(), coord.getAltitude(), this.correctionSet));
                    this.position.assignFrom(local);
                    coord.recycle();
                } else {
                    // Without a valid pose, a taller antenna means a lower ground point. With
                    // lastAntennaHeight 1.8 and a new height of 2.0, delta is 0.2, so both
                    // altitude and the position's H drop by 0.2.
                    this.altitude -= delta;
                    CoordHolder holder = this.position;
                    holder.setH(holder.getH() - delta);
                }
            } catch (Exception ex) {
                // The error is printed and swallowed, and the method still records newHeight as
                // lastAntennaHeight afterwards.
                ex.printStackTrace();
            } finally {
                pose.getProfiler().unlock("updateAntennaHeight");
            }
        } else {
            // Applies the same vertical shift as the invalid-pose branch, for the case where no
            // pose is set.
            this.altitude -= delta;
            CoordHolder holder = this.position;
            holder.setH(holder.getH() - delta);
        }
        // Reached after every path past the threshold check, so the next call measures delta from
        // this height.
        this.lastAntennaHeight = newHeight;
    }

    /**
     * 将经纬度高写入coord，并加上配置中的偏移和测量点姿态偏移
     *
     * @param coord 输出坐标
     */
    public void applyOffsets(PooledBlhCoord coord) {
        coord.setLatitude(this.latitude);
        coord.setLongitude(this.longitude);
        coord.setAltitude(this.height);
        // The correction parameters are copied so that zeroing the plane fields below leaves the
        // shared configuration unchanged.
        RotationMatrix offsets = BaseChangeConfig.getInstance().getCorrectParams().copy();
        // When any geodetic offset exceeds its threshold (1e-10 for latitude and longitude, 0.0001
        // for height), it is applied. The north, east and up fields of this copy
        // are then set to zero, so plane offsets come only from the pose.
        if (Math.abs(offsets.dLatitude) > 1e-10 || Math.abs(offsets.dLongitude) > 1e-10 || Math.abs(offsets.dAltitude) > 0.0001) {
            coord.setLatitude(this.latitude + offsets.dLatitude);
            coord.setLongitude(this.longitude + offsets.dLongitude);
            coord.setAltitude(this.height + offsets.dAltitude);
            offsets.dx = 0.0;
            offsets.dy = 0.0;
            offsets.dh = 0.0;
        }
        // The plane offsets are the configured ones (zero when geodetic offsets were applied) plus
        // the tilt pose's offsets. For example, with no configured offsets and a pose offset of
        // 0.1 in x, north becomes 0.1 and the others stay 0.
        double north = offsets.dx;
        double east = offsets.dy;
        double up = offsets.dh;
        GeoPose pose = this.targetPoint;
        if (pose != null) {
            north += pose.getOffsetX();
            east += pose.getOffsetY();
            up += pose.getOffsetH();
        }
        // The projection round trip runs only when some plane offset exceeds 0.0001. Below that
        // the geodetic result is left as it is, so a pose offset of 0.00005 on its own has no
        // effect.
        if (Math.abs(north) > 0.0001 || Math.abs(east) > 0.0001 || Math.abs(up) > 0.0001) {
            double lon = coord.getLongitude();
            // Projects at the coordinate's own longitude, adds north to x, east to y and up to h,
            // then transforms back into coord using the same longitude.
            CoordHolder local = CoordinateSystemManager.getInstance().projectCoordinate(coord, lon);
            local.setX(local.getX() + north);
            local.setY(local.getY() + east);
            local.setH(local.getH() + up);
            CoordinateSystemManager.getInstance().transformPoint(local, lon, coord);
        }
    }

    /**
     * 同步设置测量点姿态信息
     * <p>
     * 如果target为null，则清除当前目标点
     * 否则复制目标点的属性，并调整其有效性标记
     * </p>
     *
     * @param target 要设置的目标点对象，可以为null
     */
    public synchronized void setTarget(GeoPose target) {
        // target itself is never kept. Its fields are copied into this epoch's own GeoPose, so the
        // caller can reuse or change it afterwards without affecting this epoch.
        if (target == null) {
            if (this.targetPoint != null) {
                this.targetPoint = null;
            }
        } else {
            // 确保targetPoint已初始化
            this.getOrCreateTargetPoint();
            // 复制目标点属性
            this.targetPoint.copyFrom(target);
            // 仅在已校准时保留有效性标记
            this.targetPoint.setValid(this.targetPoint.isValid() && MagneticInclineCalibration.getInstance().isCalibrated());
        }
    }

    /**
     * 获取或创建目标点对象
     */
    public synchronized GeoPose getOrCreateTargetPoint() {
        // Creates the pose lazily. getTargetPoint, by contrast, can return null.
        if (this.targetPoint == null) {
            this.targetPoint = new GeoPose();
        }
        return this.targetPoint;
    }

    /**
     * 重置GPS位置数据，将所有字段恢复为初始状态
     */
    public synchronized void reset() {
        // Restores the constructor defaults and resets owned objects in place. owner, busy and
        // disposed are left as they are, so the pool link survives a reset.
        this.valid = false;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.height = 0.0;
        this.northing = 0.0;
        this.easting = 0.0;
        this.altitude = 0.0;
        this.position.reset();
        this.satelliteCount = 0;
        this.trackedCount = 0;
        this.verticalError = 0.0;
        this.horizontalError = 0.0;
        this.hdop = 0.0;
        this.vdop = 0.0;
        this.pdop = 0.0;
        this.rms = 0.0;
        this.dataAge = 0.0;
        this.statusMark = "";
        this.speed = 0.0F;
        this.fixStatus = FixStatus.ST_INVALID_FIX;
        this.rawEpochs.reset();
        this.fixedEpochs.reset();
        this.ionoData.reset();
        this.referenceData.reset();
        this.antennaModel.reset();
        this.measuredHeight = 0.0;
        this.lastAntennaHeight = 0.0;
        this.elevationMask = -9999.0;
        this.horizontalLimit = -9999.0;
        this.verticalLimit = -9999.0;
        this.solutionType = 1;
        // The pose and attitude line are dropped rather than reset, so objects handed out earlier
        // by getTargetPoint or getOrCreateTargetPoint keep their values.
        this.targetPoint = null;
        this.targetLine = null;
        this.orientation.north = 0.0F;
        this.orientation.east = 0.0F;
        this.orientation.height = 0.0F;
        this.ephemerisFilter.reset();
        this.correctionSet.clear();
        this.note = "";
    }

    /**
     * 设置差分数据年龄
     *
     * @param age 差分数据的年龄
     */
    public void setDataAge(double age) {
        this.dataAge = age;
    }

    public void addFixedEpoch(GnssTime solved) {
        this.fixedEpochs.copyFrom(solved);
    }

    /**
     * 设置基准站信息
     *
     * @param model 基准站对象，可以为null
     */
    public void setAntennaModel(BaseStation model) {
        // A null model resets the held base station; the final reference itself is never replaced.
        if (model == null) {
            this.antennaModel.reset();
        } else {
            this.antennaModel.copyFrom(model);
        }
    }

    /**
     * 设置上一次使用的天线高度
     *
     * @param height 天线高度
     */
    public void setLastAntennaHeight(double height) {
        this.lastAntennaHeight = height;
    }

    /**
     * 设置实测天线高度
     *
     * @param height 天线高度
     */
    public void setMeasuredHeight(double height) {
        this.measuredHeight = height;
    }

    /**
     * 设置状态标记
     *
     * @param mark 状态标记字符串
     */
    public void setStatusMark(String mark) {
        // mark must not be null, because isEmpty is called on it. An empty mark is still stored
        // and only produces a log entry.
        this.statusMark = mark;
        if (mark.isEmpty())
            Log.d("GPSPosData", "Detected setStatusMark with empty status!");
    }

    public void addRawEpoch(GnssTime raw) {
        this.rawEpochs.copyFrom(raw);
    }

    /**
     * 设置追踪的卫星数量
     *
     * @param vc 卫星数量
     */
    public void setTrackedCount(int vc) {
        this.trackedCount = vc;
    }

    /**
     * 设置速度
     *
     * @param speed 速度值
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 同步设置目标线信息
     *
     * @param targetLine1 目标状态信息，可以为null
     */
    public synchronized void setTargetLine(AttitudeData targetLine1) {
        // Creating the line for the first time clears any tilt pose first; the nested setTarget
        // call re-enters the same monitor, which Java allows. Later updates copy into the existing
        // line and leave targetPoint as it is.
        if (targetLine1 != null) {
            if (this.targetLine == null) {
                // 如果targetLine为空，先清除目标点再创建新的targetLine
                this.setTarget(null);
                this.targetLine = new AttitudeData();
            }
            // 复制目标线属性
            this.targetLine.copyFrom(targetLine1);
        } else if (this.targetLine != null) {
            // 清除目标线
            this.targetLine = null;
        }
    }

    /**
     * 设置坐标转换参数集
     *
     * @param correctionSet 参数集，可以为null
     */
    public synchronized void setCorrectionSet(SettingsStore correctionSet) {
        // Copies into the final parameter set, or clears it on null, so references obtained from
        // getCorrectionSet stay current.
        if (correctionSet != null)
            this.correctionSet.copyFrom(correctionSet);
        else
            this.correctionSet.clear();
    }

    /**
     * 设置水平误差估计
     *
     * @param error 水平误差值
     */
    public void setHorizontalError(double error) {
        this.horizontalError = error;
    }

    /**
     * 设置垂向误差估计
     *
     * @param error 垂向误差值
     */
    public void setVerticalError(double error) {
        this.verticalError = error;
    }

    /**
     * 设置PDOP值
     *
     * @param pdop PDOP值
     */
    public void setPdop(double pdop) {
        this.pdop = pdop;
    }

    /**
     * 设置均方根误差
     *
     * @param rms 均方根误差值
     */
    public void setRms(double rms) {
        this.rms = rms;
    }

    /**
     * 设置HDOP
     *
     * @param hdop HDOP值
     */
    public void setHdop(double hdop) {
        this.hdop = hdop;
    }

    /**
     * 设置VDOP
     *
     * @param vdop VDOP值
     */
    public void setVdop(double vdop) {
        this.vdop = vdop;
    }

    public void setHorizontalLimit(double horizontalLimit) {
        this.horizontalLimit = horizontalLimit;
    }

    public void setVerticalLimit(double verticalLimit) {
        this.verticalLimit = verticalLimit;
    }

    /**
     * 设置解算模式
     *
     * @param solutionType 解算模式
     */
    public void setSolutionType(int solutionType) {
        this.solutionType = solutionType;
    }

    /**
     * 设置卫星数量
     *
     * @param numSvs 卫星数量
     */
    public void setSatelliteCount(int numSvs) {
        this.satelliteCount = numSvs;
    }

    public void addIonoData(GnssTime iono) {
        this.ionoData.copyFrom(iono);
    }

    public void addReferenceData(GnssTime trop) {
        this.referenceData.copyFrom(trop);
    }

    /**
     * 设置有效性标志
     *
     * @param valid 是否有效
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * 复制位置坐标信息
     *
     * @param pos 位置坐标信息
     */
    public void addPosition(CoordHolder pos) {
        // Copies into the held position; the caller's holder is not kept.
        this.position.assignFrom(pos);
    }

    /**
     * 设置平面坐标
     *
     * @param northing 北向坐标
     * @param easting  东向坐标
     * @param altitude 高程
     */
    public void setCoordinates(double northing, double easting, double altitude) {
        // Writes only the plane fields. position and the geodetic fields are not recomputed here.
        this.northing = northing;
        this.easting = easting;
        this.altitude = altitude;
    }

    /**
     * 设置定位状态
     *
     * @param status 定位状态
     */
    public void setFixStatus(FixStatus status) {
        this.fixStatus = status;
    }

    /**
     * 设置地理位置信息
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param height    椭球高
     */
    public void setGeodeticPosition(double latitude, double longitude, double height) {
        // Writes only the geodetic fields. northing, easting, altitude and position keep their old
        // values until they are set separately.
        this.latitude = latitude;
        this.longitude = longitude;
        this.height = height;
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * 所属数据池是否仍然存在
     */
    public boolean hasOwner() {
        // Returns false for instances built without a pool, and also once the pool has been
        // garbage-collected.
        WeakReference<GpsDataPool> ref = this.owner;
        return ref != null && ref.get() != null;
    }

    public void notifyStatus(String reason) {
        // Skipped once finalize has marked the instance disposed. The pose and line are dropped
        // first, then the instance goes to GpsDataPool.getInstance(), not to the pool held in
        // owner.
        if (!this.disposed) {
            if (this.targetPoint != null)
                this.targetPoint = null;
            if (this.targetLine != null)
                this.targetLine = null;
            GpsDataPool.getInstance().recycle(this, reason);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Sets disposed before dropping the pose and line, and notifyStatus checks this flag.
        if (!this.disposed) {
            this.disposed = true;
            if (this.targetPoint != null)
                this.targetPoint = null;
            if (this.targetLine != null)
                this.targetLine = null;
        }
        super.finalize();
    }
}
