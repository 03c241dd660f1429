/*
 * Generates stake points along the line currently selected in GeologyLineTeltanex and locates the
 * surveyor relative to that line. generatePoints must run first: it captures the line into
 * selectedLine and fills the inherited point pool in ascending mileage. locateMileage relies on
 * that order when it inserts a point. setReferenceRecord takes each GNSS record and remembers its
 * position for advanceAndSelect. It then lets the parent compute the stake result and adds
 * mileage, offset and end distances measured against the selected line.
 */
package com.bratania.survey.teltanex;

import com.geo.roadlib.eMakeType;
import com.bratania.base.MileageType;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.SystemConfig;
import com.bratania.survey.record.GpsPosData;
import app.activity.CoordHolder;
import app.files.Point3D;
import app.map.overlay.ScreenProjection;

/**
 * 基于地质线的放样点生成与定位器.
 */
public class LineTeltanexMaker extends TeltanexManager {

	static private LineTeltanexMaker instance2;

	static public LineTeltanexMaker getInstance() {
		if (instance2 == null)
			instance2 = new LineTeltanexMaker();
		return instance2;
	}

	/**
	 * 种点方式
	 */
	private eMakeType makeType = eMakeType.MAKE_TYPE_INTEGRAL_MARK;

	/**
	 * 生成点的间隔
	 */
	private double interval = 5;
	
	/**
	 * 当前点
	 */
	private double startNorth = 0;
	/**
	 * startNorth and startEast hold the last reference position; they stay 0 until
	 * setReferenceRecord runs and feed the nearest-point search in advanceAndSelect.
	 */
	private double startEast = 0;
	
	/**
	 * 当前的原始记录
	 */
	private GpsPosData record = new GpsPosData();

	/**
	 * 当前已选定的放样线
	 */
	private TeltanexPolyline selectedLine = null;

	/**
	 * 更新、种点
	 */
	public void generatePoints() {

		// 清理、重置
		reset();
		
		// These are local copies, so the integral-mark step computed below does not overwrite the
		// configured interval.
		eMakeType makeType = this.makeType;
		double interval = this.interval;

		// 无已选定，无法操作
		selectedLine = GeologyLineTeltanex.getInstance().getCurrent();
		
		if (selectedLine == null)
			return;

		// 添加线段起始点到点池
		SystemConfig systemConfig = SystemConfig.getInstance();
		MileageType mileageType = systemConfig.getMileageType();
		
		// 添加起始点
		StakeNodeWrapper startNode = new StakeNodeWrapper();
		startNode.setMileage(selectedLine.getMileage());
		startNode.setAzimuth(selectedLine.getAzimuth());
		startNode.setNorth(selectedLine.getStartNorth());
		startNode.setEast(selectedLine.getStartEast());
		startNode.setHeight(selectedLine.getStartHeight());
		startNode.setName(mileageType.format(UnitUtils.toDisplayLength(startNode.getMileage())));
		addPoint(startNode);
		
		// cumulation is the distance from the line start. The loop keeps it below length − 0.0001,
		// so the end point, added after the loop, is not produced twice: a step of 20 on a
		// 100-long line yields 0 to 80. interval must be positive for the loop to advance.
		double cumulation;
		// 根据种点方式，生成点。
		if (makeType == eMakeType.MAKE_TYPE_INTEGRAL_MARK) {
			// 整桩号
			cumulation = 0;
			// In integral-mark mode interval is a segment count: length 100 and interval 5 give a
			// step of 20. Otherwise the step is interval itself, starting at interval, e.g. 5 and
			// 10 on a 12-long line.
			interval = selectedLine.getLength() / interval ;
		}
		else
			cumulation = interval;

		// 生成点
		while (cumulation < selectedLine.getLength() - 0.0001) {
			// 创建点
			StakeNodeWrapper node = new StakeNodeWrapper();
			node.setMileage(selectedLine.getMileage() + cumulation);
			node.setAzimuth(selectedLine.getAzimuth());

			// The azimuth is in degrees measured from north, so north uses cos and east uses sin.
			double azimuth = selectedLine.getAzimuth() * Math.PI / 180.0;
			// north = start_north + sstep * cos(PZP * Pi / 180)
			double north = selectedLine.getStartNorth()
					+ cumulation * Math.cos(azimuth);
			// east = start_east + sstep * sin(PZP * Pi / 180)
			double east = selectedLine.getStartEast()
					+ cumulation * Math.sin(azimuth);
			// 用起终点高程差均摊实现
			double height = selectedLine.getStartHeight()
					+ (selectedLine.getEndHeight() - selectedLine.getStartHeight())
							* cumulation / selectedLine.getLength();

			// Height is interpolated linearly, e.g. start 10, end 20, length 100 and cumulation 20
			// give 12.
			node.setNorth(north);
			node.setEast(east);
			node.setHeight(height);

			node.setName(mileageType.format(UnitUtils.toDisplayLength(node.getMileage())));

			// 添加计算过的定位点到点池
			this.addPoint(node);
			
			cumulation += interval;
		}

		// 添加线段终点到点池
		StakeNodeWrapper endNode = new StakeNodeWrapper();
		endNode.setMileage(selectedLine.getMileage() + selectedLine.getLength());
		endNode.setAzimuth(selectedLine.getAzimuth());
		endNode.setNorth(selectedLine.getEndNorth());
		endNode.setEast(selectedLine.getEndEast());
		endNode.setHeight(selectedLine.getEndHeight());
		endNode.setName(mileageType.format(UnitUtils.toDisplayLength(endNode.getMileage())));
		addPoint(endNode);
	}

	/**
	 * 按桩号定位目标放样点, 如无对应点，则在指定的位置添加一个虚拟点
	 * @param mileage 桩号里程数值
	 */
	public void locateMileage(ScreenProjection projection, double mileage) {

		// 无已选定，无法操作
		if (selectedLine == null)
			return;
		
		// Scans the pool in order. A mileage within 0.0001 of an existing point selects that
		// point. Otherwise a new point is inserted before the first larger mileage and selected. A
		// mileage above every point adds nothing.
		SystemConfig systemConfig = SystemConfig.getInstance();
		MileageType mileageType = systemConfig.getMileageType();
		
		StakeNodeWrapper tempNode1 = new StakeNodeWrapper();
		for (int i = 0; i < getPointCount(); i++) {
			this.copyPoint(i, tempNode1);
			if ( Math.abs(tempNode1.getMileage() - mileage) < 0.0001) {
				// 已有初始化点中
				selectIndex(i, projection);
				break;
			}
			else if (mileage < tempNode1.getMileage()) {
				// 于此时插入
				double distance = mileage - selectedLine.getMileage();
				
				// 创建点
				double azimuth = selectedLine.getAzimuth() * Math.PI / 180.0;
				// The new point uses the same along-line formula as generatePoints with distance =
				// mileage − line start mileage, e.g. 112.5 on a line starting at 100 lies 12.5
				// along it.
				StakeNodeWrapper node = new StakeNodeWrapper();
				node.setMileage(mileage);
				node.setAzimuth(selectedLine.getAzimuth());
				
				// north = start_north + sstep * cos(PZP * Pi / 180)
				double north = selectedLine.getStartNorth() + distance * Math.cos(azimuth);
				// east = start_east + sstep * sin(PZP * Pi / 180)
				double east = selectedLine.getStartEast() + distance * Math.sin(azimuth);
				// 用起终点高程差均摊实现
				double height = selectedLine.getStartHeight()
						+ (selectedLine.getEndHeight() - selectedLine.getStartHeight())
								* distance / selectedLine.getLength();
				
				node.setNorth(north);
				node.setEast(east);
				node.setHeight(height);

				node.setName(mileageType.format(UnitUtils.toDisplayLength(node.getMileage())));
				
				// 插入
				insertPoint(node, i);
				
				// 选中
				selectIndex(i, projection);
				break;
			}
		}
	}
	
	/**
	 * 切换到上一条线，重新生成点并定位到离当前位置最近的点
	 */
	public void advanceAndSelect(ScreenProjection projection){
		// Returns without regenerating when GeologyLineTeltanex is already at its first line.
		GeologyLineTeltanex lineTeltanex = GeologyLineTeltanex.getInstance();
		
		// 上一条线
		if(!lineTeltanex.previous())
			return;
	
		// 生成点
		generatePoints();
		
		// Selects the generated point nearest the last reference position; before any record, that
		// position is (0, 0).
		int index = findNearestPointIndex(startNorth, startEast);
		selectIndex(index, projection);
	}
	
	/**
	 * 生成点间隔
	 * @return 生成点间隔
	 */
	public double getInterval() {
		return interval;
	}

	/**
	 * 获取定位点生成方式
	 * @return 定位点生成方式
	 */
	public eMakeType getMakeType() {
		return makeType;
	}

	/**
	 * 获取当前的放样线
	 * @return 放样线
	 */
	public TeltanexPolyline getSelectedLine() {
		return this.selectedLine;
	}
	
	/**
	 * 设置生成点间隔
	 * @param interval 生成点间隔
	 */
	public void setInterval(double interval) {
		// Its meaning depends on makeType: a segment count in integral-mark mode, a spacing
		// otherwise. It takes effect at the next generatePoints.
		this.interval = interval;
	}

	/**
	 * 设置点位生成模式: 等间隔或整桩号
	 * @param makeType 生成类型
	 */
	public void setMakeType(eMakeType makeType) {
		this.makeType = makeType;
	}
	
	/**
	 * 设置本次放样的当前GNSS位置，将以此为基数计算各定位点到此基点的放样间距
	 *
	 * @param record	GNSS位置采集记录
	 */
	@Override
	public TeltaNexResult setReferenceRecord(GpsPosData record) {
		
		// Before being replaced, the previous record is sent a recycle notification if it has an
		// owner.
		if (this.record != null && this.record.hasOwner())
			this.record.notifyStatus("GPSPositionData.recycle()");
		
		this.record = record;
		// A null record is stored and returns null without calling the parent, so no result is
		// computed.
		if (this.record == null)
			return null;
		
		CoordHolder coord =  record.getPosition();
		// Coordinate X is used as north and Y as east.
		double north = coord.getX();
		double east = coord.getY();
		double height = coord.getH();

		this.startNorth = north;
		this.startEast = east;

		// 移动线位置
		if (selectedLine != null && SystemConfig.getInstance().getTeltanexReference() == 7) {

			// 地图线转为存档线节点
			Point3D pStart = new Point3D(selectedLine.getStartEast(), selectedLine.getStartNorth(), selectedLine.getStartHeight());
			// Point3D takes east, north, height in that order.
			Point3D pEnd = new Point3D(selectedLine.getEndEast(), selectedLine.getEndNorth(), selectedLine.getEndHeight());
			
			// 设置到管理器的基点中
			ReferencePoint aPt = new ReferencePoint();
			aPt.point = pStart;
			ReferencePoint bPt = new ReferencePoint();
			bPt.point = pEnd;

			// Only with teltanex reference 7 do the line's end points become reference points A
			// and B, and this happens before super computes the result.
			setRefPointA(aPt, false);
			setRefPointB(bPt, false);
		}
		
		// The parent computes the result from the record; it is kept in the inherited stakeResult
		// field and also returned.
		TeltaNexResult result = super.setReferenceRecord(record);
		this.stakeResult = result;
		
		if (this.stakeResult != null) {
			// 计算里程和偏移等信息
			TeltanexPolyline line = getSelectedLine();
			if (line != null) {
				// 放样线方位角
				double point31Angle = UnitUtils.bearingDegrees(line.getStartNorth(), line.getStartEast(), line.getEndNorth(), line.getEndEast());
				
				// 起点到测点方位角
				double point23Angle = UnitUtils.bearingDegrees(line.getStartNorth(), line.getStartEast(), north, east);
				// The bearing difference is the point's angle from the line direction, moved into
				// (0, 360] when not positive. Example: line bearing 0, point at bearing 45 and
				// 14.14 away give x = 10 and y = 10. So mileage is start mileage + 10 and offset
				// is 10; points clockwise of the line direction get a positive offset.
				point31Angle = point23Angle - point31Angle;//放样线与测点方位角
				if (!(point31Angle > 0))
					point31Angle = 360 + point31Angle;// 直角坐标系角度关系
				
				// 起点到测点距离
				double point2Distance = Math.sqrt((line.getStartEast() - east) * (line.getStartEast() - east)
						+ (line.getStartNorth() - north) * (line.getStartNorth() - north));
				
				// x表示沿放样线方向的分量，y表示垂直放样线方向的分量
				double x = 0, y = 0;
				point31Angle = point31Angle * Math.PI / 180.0;
				x = point2Distance * Math.cos(point31Angle);
				y = point2Distance * Math.sin(point31Angle);
				
				result.setMileage(line.getMileage() + x);
				result.setOffset(y);
				
				// 首尾距离
				result.setStartDistance(UnitUtils.planarDistance(north, east, line.getStartNorth(), line.getStartEast()));
				result.setEndDistance(UnitUtils.planarDistance(north, east, line.getEndNorth(), line.getEndEast()));
			}
		}

		return this.stakeResult;
	}
	
	@Override
	public boolean hasTarget() {
		// This follows GeologyLineTeltanex's current line, not selectedLine, which is set only by
		// generatePoints.
		TeltanexPolyline line = GeologyLineTeltanex.getInstance().getCurrent();
		if (line == null)
			return false;
		else 
			return true;
	}
}
