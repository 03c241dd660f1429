/*
 * Collects a GNSS control point by averaging RTK-fixed epochs over several rounds, then writes an
 * HTML report on the result. startSurvey, reached through beginCollect and openCollectActivity,
 * arms the counters and sets mode 2. processGpsData then runs once per epoch and gates each epoch
 * on a fix, a fixed-epoch delay, a status check and an interval count. An accepted epoch is
 * appended to collectedPoints, named by round letter and index, and the running average is posted.
 * When every round is done, stopCollect sets mode 1 and posts the last epoch. buildReportHtml
 * later averages up to four of the points nearest currentPoint, overwrites currentPoint with that
 * average, and writes tables of coordinate-system parameters, deviations, statistics, base station
 * and per-epoch detail. coordSum, pointNames, the round counters and the start and end times are
 * shared by collection, reporting and getQualifiedPoints.
 */
package com.bratania.survey.record;

import android.content.Context;
import android.content.Intent;

import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ITRFParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.geo.coordconvert.xyhCoord;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.config.RotationMatrix;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.EllipsoidParameterWrapper;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.ProjectParameterHolder;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.setting.coordsystem.CoordSystemNames;
import com.bratania.calibration.imu.ImuCalibrationMessages;
import com.bratania.survey.PointRecordMode;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.gnss2.GnssTime;
import angle.AngleConverter;
import coordsystem.type.ProjectionType;
import geodesy2.SettingsStore;
import events2.ContextHolder;
import gnss.receiver.BaseStation;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;
import text.StringFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AntennaCodes;

/**
 * Collection state for one control-point session, kept in step with the base class's
 * collectedPoints: one name per accepted epoch, plus round and delay counters that processGpsData
 * advances and resets.
 */
public class GpsControlPointRecord extends PointRecordBase {
	
	/**
	 * Running sum of the projected x, y and h of every accepted epoch. processGpsData and
	 * getQualifiedPoints divide it by collectedPoints.size(), so it must be zeroed whenever the
	 * point list is emptied, as reset and openCollectActivity do.
	 */
	private final xyhCoord coordSum = new xyhCoord();
	/**observation point names*/
	private final ArrayList<String> pointNames = new ArrayList<String>();
	/**start time*/
	private long startTime = 0;
	/**end time*/
	private long endTime = 0;
	/**group index*/
	private int groupIndex = 0;
	/**points in this group*/
	private int pointsInGroup = 0;
	/**fixed delay*/
	private int fixWaitCount = 0;
	/**in group delay*/
	private int intervalCount = 0;

	/**
	 * Loads the control-point settings at construction so that getRequiredCount and the limits are
	 * usable before a session starts.
	 */
	public GpsControlPointRecord() {
		super();
		// The settings object supplies repeatCount, smoothCount, fixedDelay, smoothInterval,
		// limitPlane and limitHeight, which every later step reads.
		settings = RecordConfig.getInstance().getControlPt();
	}
	
	/**
	 * Formats a length with the given number of decimals through UnitUtils; the report uses 3
	 * digits for coordinates and deviations, 4 for the base station and 5 for transformation
	 * parameters.
	 */
	private String formatDouble(double value, int digit) {
		return UnitUtils.formatLengthDigits(value, digit);
	}
	
	/**
	 * Returns the display name of a projection type for the report's parameter table, or an empty
	 * string when the type is neither in range nor one of the ordinals handled below.
	 */
	private String projectionName(Context context, ProjectionType projectionType) {
		String projectionName = "";
		// In-range types get their name from CoordSystemNames; the others fall through to the
		// ordinal switch, which picks a string resource per listed ordinal.
		if (projectionType.isInRange()) {
			projectionName = CoordSystemNames.getName(context, projectionType);
		} else {
			// 按投影类型的枚举序号取名称
			switch (projectionType.ordinal()) {
				case 1:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_gaussian);
					break;
				case 24:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_cassini_soldner);
					break;
				case 63:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_krovak_oblique_conic_conformal);
					break;
				case 73:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_Lambert_1);
					break;
				case 74:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_Lambert_2);
					break;
				case 103:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_hotine_oblique_mercator);
					break;
				case 125:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_oblique_mercator);
					break;
				case 126:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_stereo);
					break;
				case 127:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_stereoa);
					break;
				case 133:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_tm);
					break;
				case 134:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_tm_south);
					break;
				// Ordinals 133 and 140 resolve to the same resource, so both print the same name.
				case 140:
					projectionName = AppHelper.getString(R.string.spinner_item_projection_type_tm);
					break;
			}
		}
		// Stays empty for any ordinal not listed above, which leaves the projection cell of the
		// report blank.
		return projectionName;
	}
	
	/**
	 * Synchronized so that a reset is never interleaved with another synchronized call on this
	 * object. It clears every per-session value and re-reads the settings, so a configuration
	 * changed between sessions takes effect.
	 */
	@Override
	public synchronized void reset() {
		super.reset();
		// Re-read here because the stored settings may have been replaced since the constructor or
		// the last beginCollect.
		settings = RecordConfig.getInstance().getControlPt();
		
		// Zeroing the sum together with pointNames keeps the running averages consistent with an
		// empty point list.
		coordSum.setDx(0.0);
		coordSum.setDy(0.0);
		coordSum.setDh(0.0);
		pointNames.clear();
		startTime = 0;
		endTime = 0;
		groupIndex = 0;			// 测回数
		pointsInGroup = 0;		// 本测回点数
		fixWaitCount = 0;		// 固定延迟
		intervalCount = 0;		// 组间延迟
	}
	
	/**
	 * Delegates to the base class's saveRecordTimed with false; this class adds no logic of its
	 * own to the save.
	 */
	@Override
	public long collect() {
		return saveRecordTimed(false);
	}

	/**
	 * Starts a fresh round sequence, so the first accepted point is named a1. Setting mode to 2 is
	 * what lets processGpsData accept epochs.
	 */
	@Override
	public void startSurvey() {
		groupIndex = 0;			// 测回数
		pointsInGroup = 0;		// 本测回点数
		fixWaitCount = 0;		// 固定延迟
		intervalCount = 0;		// 组间延迟
		// Start of the observation time, paired with endTime from stopCollect. The report prints
		// (endTime - startTime) / 1000 as whole seconds.
		startTime = System.currentTimeMillis();
		// 采集中
		mode = 2;
	}

	/**
	 * Clears all collected data, opens the measuring screen and starts the survey. Any exception
	 * is printed and swallowed, so the caller gets no failure signal.
	 */
	@Override
	public void openCollectActivity() {
		try {
			// clearPoints runs alongside the local resets so that coordSum and pointNames begin
			// empty with the collection.
			clearPoints();
			pointNames.clear();
			coordSum.setDx(0.0);
			coordSum.setDy(0.0);
			coordSum.setDh(0.0);
			// 启动窗口
			Context ctx = AppHelper.getContextOrApp();
			// With no context, no screen is launched and startSurvey is not called, so mode keeps
			// its previous value and no epochs are taken.
			if (null != ctx) {
				Intent intent = new Intent();
				intent.setClass(ctx, ControlPointMeasureActivityGPS.class);
				ctx.startActivity(intent);
				// Called after startActivity so that the counters and startTime begin only once
				// the screen has been requested.
				startSurvey();
			}			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ends collection and reports the outcome. The mode check makes a second call a no-op, so the
	 * end time and the result message are set only once.
	 */
	@Override
	public void stopCollect() {
		// 如果采集结束，返回
		if (mode == 1) {
			return;
		}

		// Recorded before mode changes so that the report's observation time covers the full
		// collection.
		endTime = System.currentTimeMillis();
		// 采集结束
		mode = 1;		
		// 发送消息通知
		// Makes the last epoch the current point; RecordPointActivityGPS stores it (saveRecord) and
		// buildReportHtml replaces its coordinates with the average.
		if (calculateCorners()) {
			// Status 2 goes with the collected message when calculateCorners succeeds; either way
			// currentPoint is attached so that listeners receive the point.
			ImuCalibrationMessages.postResult(2, 
					AppHelper.getString(R.string.string_collected), currentPoint);
		} else {
			// Status 3 reports the failure path with the same currentPoint payload.
			ImuCalibrationMessages.postResult(3,
					AppHelper.getString(R.string.toast_control_point_collect_failed), currentPoint);
		}
	}
	
	/**
	 * Handles one receiver epoch while mode is 2. An epoch becomes a point only after the fix, the
	 * fixed delay, the status check and the interval gate all pass, and each early return posts a
	 * status-1 waiting message. Example with fixedDelay 5 and smoothInterval 3: fixed epochs 1 to
	 * 4 show the remaining delay 4, 3, 2, 1. At epoch 5 intervalCount is also 5, which is at least
	 * 3, so it is accepted at once. After that every third fixed epoch is accepted.
	 */
	@Override
	public void processGpsData() {
		// Epochs arriving before startSurvey or after stopCollect are ignored.
		if (2 != mode) {
			return;
		}
		// 填充RTK数据
		SolutionManager receiver = SolutionManager.getInstance();
		// The fill may return null, which the next check treats the same as a missing RTK fix.
		GpsPosData posData = new GpsPosData();
		posData = receiver.fillRecordLocked(posData, "ProcessGpsData");
		// Losing the fix restarts the fixed delay from zero. intervalCount is left as is, so
		// epochs counted before the loss still count toward the interval.
		if (posData == null || !posData.getFixStatus().isRtkFix()) {
			// 发送消息
			ImuCalibrationMessages.postResult(1, 
					AppHelper.getString(R.string.string_fixed_wait), posData);
			fixWaitCount = 0;
			return;
		}
		// 固定后计数
		fixWaitCount++;
		// Counts every fixed epoch since the last accepted point, including those held back by the
		// delay or the status check. Only the reset after an accepted point clears it.
		intervalCount++;
		// 固定延迟
		if (fixWaitCount < settings.fixedDelay) {
			// Without a context the countdown message is skipped, but the epoch is still rejected.
			Context ctx = AppHelper.getContextOrApp();
			if (ctx != null) {
				// The appended %d receives the remaining delay, fixedDelay - fixWaitCount; for
				// example fixedDelay 5 after two fixed epochs shows 3.
				String strFormat = ctx.getString(R.string.string_fixed_delay_wait) + "%d";  
				String msg = StringFormat.formatWithLocale(Locale.ENGLISH,
										strFormat, 
										settings.fixedDelay - fixWaitCount);
				ImuCalibrationMessages.postResult(1, 
						msg, 
						posData);
			}
			return;
		}
		// 附加检查的提示
		String notice = checkStatus(posData);
		// Any non-empty notice from checkStatus blocks the epoch and is shown as the waiting
		// message. The counters already advanced for this epoch stay advanced.
		if (notice != null && !notice.isEmpty()) {
			ImuCalibrationMessages.postResult(1, 
					notice, 
					posData);
			return;
		}

		// 组间
		if (intervalCount < settings.smoothInterval) {
			// Same countdown pattern as the fixed delay: with smoothInterval 3 and one fixed epoch
			// since the last point, the message shows 2.
			String strFormat = AppHelper.getString(R.string.string_interval_wait) + "%d";  
			String msg = StringFormat.formatWithLocale(Locale.ENGLISH,
									strFormat, 
									settings.smoothInterval - intervalCount);
			ImuCalibrationMessages.postResult(1, 
					msg, 
					posData);
			return;
		}
		
		// 存入记录中
		collectedPoints.add(posData);
		// 点名
		String pointName = StringFormat.formatWithLocale(Locale.ENGLISH, "%c%d", 
				(char) ('a' + groupIndex), pointsInGroup+1);
		// Names are kept index-aligned with collectedPoints because buildReportHtml reads
		// pointNames.get(i) for collectedPoints.get(i). The letter is the round and the number is
		// the position within it, so round index 1, first point, gives b1.
		pointNames.add(pointName);
		// 坐标累加
		pointsInGroup++;
		// The average posted below covers all points accepted so far, across every round, not just
		// the current round.
		ContextHolder newData = null;
		{
			CoordHolder pos = posData.getPosition();
			// The sum accumulates projected coordinates only; latitude, longitude and altitude are
			// averaged separately in buildReportHtml.
			coordSum.setDx( coordSum.getDx() + pos.getX() );
			coordSum.setDy( coordSum.getDy() + pos.getY() );
			coordSum.setDh( coordSum.getDh() + pos.getH() );
			
			// The divisor already includes the epoch just added. For example, x values 100.00,
			// 100.02 and 100.04 give a sum of 300.06 and an average of 100.02.
			double dxAvg = coordSum.getDx()/collectedPoints.size();
			double dyAvg = coordSum.getDy()/collectedPoints.size();
			double dhAvg = coordSum.getDh()/collectedPoints.size();
			
			CoordHolder avgPos = new CoordHolder();
			avgPos.setXCoord(dxAvg);
			avgPos.setYCoord(dyAvg);
			avgPos.setHCoord(dhAvg);
			
			// The averages are wrapped in a ContextHolder and posted on the default EventBus, so
			// any subscriber for that type receives the live average.
			newData = new ContextHolder(avgPos);
		}
		// 发送平均坐标
		org.greenrobot.eventbus.EventBus.getDefault().post(newData);
		// 提示消息
		String msg = "";
		{
			// Builds a progress string such as <label 1/2,label 3/5>: the current round against
			// repeatCount, then points in this round against smoothCount.
			String format = "<" + AppHelper.getString(R.string.string_times) + " %d/%d" +
					"," + AppHelper.getString(R.string.string_counts) + " %d/%d>";
			msg = StringFormat.formatWithLocale(Locale.ENGLISH, format, 
					groupIndex+1,		// 测回
					settings.repeatCount,		// 总测回数
					pointsInGroup,		// 此组内点数
					settings.smoothCount);		// 每测回总点数
		}
		// Status 0 marks an accepted point and carries its epoch data.
		ImuCalibrationMessages.postResult(0, 
				msg, 
				posData);
		
		// 停止or再次测量判断
		if (pointsInGroup >= settings.smoothCount) {
			// 每一测回结束后，重置已得到的点数
			pointsInGroup = 0;
			// 下一测回，如果已经全部测量完成则停止
			groupIndex++;
			// When a round fills, the round counter advances. After the last round stopCollect
			// ends the session; otherwise an RTK reset command is sent and fixWaitCount is zeroed,
			// so the next round waits for a fresh fix and the full fixed delay. With repeatCount 2
			// and smoothCount 3 the names run a1 to a3, then b1 to b3.
			if (groupIndex >= settings.repeatCount) {
				stopCollect();
			} else {
				// 重置RTK(RESET)
				DeviceManager.getInstance().sendCommand("SET,GPS.RTKRESET\r\n");
				// 重新测量
				fixWaitCount = 0;
			}
		}
		// Reached only for accepted epochs, since every rejection returns earlier, so the interval
		// restarts from each accepted point.
		intervalCount = 0;
	}

	/**
	 * Averages the collected epochs into currentPoint and writes an HTML report into the project
	 * data folder. It returns the file path, or an empty string when there is no data, no current
	 * point, or the write fails with an IOException. The tables are written in several chunks as
	 * they are built, so a failure part-way leaves a partial file and still returns an empty
	 * string.
	 */
	@Override
	public String buildReportHtml(Context context) {
		// 生成报告
		String webViewURL = "";
		
		// 是否存在采集数据
		if (collectedPoints.size() == 0 || null == currentPoint) {
			// Returns before any file is created when nothing was collected or there is no current
			// point to hold the average.
			return webViewURL;
		}
		
		// The reference for the nearest-point ordering is currentPoint's projected position. The
		// existing comment in stopCollect states that this is the last epoch.
		double xBase = currentPoint.getPosition().getX();
		double yBase = currentPoint.getPosition().getY();
		
		ArrayList<GpsPosData> myRecords = new ArrayList<GpsPosData>();
		for (int i=0; i<collectedPoints.size(); ++i) {
			GpsPosData myData = collectedPoints.get(i);
			// Each record is updated in place, and its note is set to its generated name. The
			// later tables read these names back through getNote, including the tables that
			// iterate collectedPoints directly.
			myData.updateAntennaHeight();
			myData.setNote(pointNames.get(i));
			myRecords.add(myData);
		}
		// 按与底数据点的距离进行排序
		for (int i=0; i<myRecords.size(); ++i) {
			// Sorts by plane distance to the reference, nearest first. For each slot i, any later
			// record that is closer is swapped in and becomes the new comparison value, so slot i
			// ends up holding the nearest of the remaining records.
			GpsPosData myData = myRecords.get(i);
			for (int k=i+1; k<myRecords.size(); ++k) {
				GpsPosData myData2 = myRecords.get(k);
				// 计算距离
				double dist1 = Math.sqrt(Math.pow((myData.getPosition().getX()-xBase), 2) 
						+ Math.pow((myData.getPosition().getY()-yBase), 2)  );
				double dist2 = Math.sqrt(Math.pow((myData2.getPosition().getX()-xBase), 2) 
						+ Math.pow((myData2.getPosition().getY()-yBase), 2)  );
				// Strictly less keeps equal-distance records in their current relative order at
				// this step.
				if (dist2 < dist1) {
					myRecords.set(i, myData2);
					myRecords.set(k, myData);
					myData = myData2;
				}
			}
		}
		// ii counts the records averaged, which is at most four. With six points only the four
		// nearest to the reference are used; with two points both are used and ii is 2.
		int ii = 0;
		double sumX = 0.0;
		double sumY = 0.0;
		double sumH = 0.0;
		double sumLat = 0.0;
		double sumLon = 0.0;
		double sumAlt = 0.0;
		double sumE = 0.0;
		double sumN = 0.0;
		double sumUp = 0.0;
		
		// Sums projected, geodetic and the setCoordinates triple over the same sorted records, so
		// every average below covers the same points.
		for (int i=0; i<myRecords.size(); ++i) {
			ii++;
			GpsPosData data = myRecords.get(i);
			sumX += data.getPosition().getX();
			sumY += data.getPosition().getY();
			sumH += data.getPosition().getH();
			sumLat += data.getLatitude();
			sumLon += data.getLongitude();
			sumAlt += data.getAltitude();
			// Summed in setCoordinates' order (northing, easting, altitude), so the average goes
			// back into the same fields.
			sumE += data.getNorthing();
			sumN += data.getEasting();
			sumUp += data.getAltitude();
			
			//记录平均值(只取前4个点)
			if (ii >= 4)
				break;
		}
		// This position provides the average column of the coordinate table and the reference for
		// every deviation and for the statistics.
		CoordHolder basePos = currentPoint.getPosition();
		// 当前点(平面坐标)
		basePos.setXCoord(sumX / ii);
		basePos.setYCoord(sumY / ii);
		basePos.setHCoord(sumH / ii);
		currentPoint.setCoordinates(sumE /ii, sumN/ii, sumUp/ii);
		// （地理坐标）
		currentPoint.setGeodeticPosition(sumLat/ii, sumLon/ii, sumAlt/ii);
		// Stores the antenna height from the current global configuration, not from the individual
		// epochs.
		currentPoint.setLastAntennaHeight(AntennaConfig.getInstance().getAntennaHeight());
		// The shared point name becomes both the file-name prefix and the row header in the
		// coordinate tables.
		String pointName = RecordPointSharedData.getInstance().getPointName();
		RecordTargetResolver layerCache = RecordPointSharedData.getInstance().getLayerCache();
		layerCache.getTargetName();
		// The epoch time of currentPoint gives the time part of the file name.
		GnssTime date = currentPoint.getRawEpochs();
		// For a point named P1 whose epoch is at 09:30:05 the file is P1_093005.html, so two
		// reports for the same name within the same second write to the same file.
		String specName = StringFormat.formatWithLocale(Locale.ENGLISH, "%s_%02d%02d%02d.html", pointName, 
				date.getHour(),
				date.getMinute(),
				date.getSecond());
		// Written under the project's data path, which is the folder returned to the caller as the
		// report location.
		String outFile = ProjectManager.getInstance().getDataPath() + "/" + specName;	
		
		FileOutputStream os = null;
		try {
			File file = new File(outFile);
			// Creates the file only when it is absent; the stream opened next truncates any
			// existing content.
			if (!file.exists()) {
				file.createNewFile();
			}
			// A single stream receives every chunk; the finally block closes it again quietly in
			// case an exception skips the close below.
			os = new FileOutputStream(outFile);
			// 网页代码
			String sHead = "<head>\r\n";
			sHead += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n";
			sHead += "<title>" + AppHelper.getString(R.string.string_gps_report) + "</title>\r\n";
			sHead += "<style type=\"text/css\">\r\n";
			sHead += "<!--\r\n";
			sHead += ".STYLE4 {color: #FF0000}\r\n";
			sHead += ".STYLE5 {color: #225AD9}\r\n";
			sHead += ".STYLE_CAPTION {font-size:18;color:#225AD9;}\r\n";
			sHead += "-->\r\n";
			sHead += "</style>\r\n";
			sHead += "</head>\r\n\r\n";
			
			// The head is written first. Every later section is built as a string and appended in
			// order, so section order in the file follows code order.
			os.write(sHead.getBytes());
			String sDoc;
			sDoc = "<body>\r\n";
			sDoc += "<h3 align=\"center\" class=\"STYLE5\">" + AppHelper.getString(R.string.string_gps_control_point_report) + "</h2>\r\n";
			// 基本信息
			sDoc += "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
			sDoc += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getString(R.string.label_info) + "</caption>\r\n";
			// 项目名称
			sDoc += "<tr>\r\n";
			sDoc += "<th >"+ AppHelper.getString(R.string.textvew_project_name) + "</th>\r\n";
			sDoc += "<td>" + StringFormat.formatWithLocale(Locale.ENGLISH, "(%s - %s)", 
					ProjectManager.getInstance().getName(), 
					ProjectManager.getInstance().getRemark()) + "</td>\r\n";
			sDoc += "</tr>\r\n";
			// 作业人员
			sDoc += "<tr>\r\n";
			sDoc += "<th >"+ AppHelper.getString(R.string.textvew_operate_person) + "</th>\r\n";
			sDoc += "<td>" + ProjectManager.getInstance().getOperator() + "</td>\r\n";
			sDoc += "</tr>\r\n";
			// 报告时间
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Calendar calendar = Calendar.getInstance();
			String currentTime = format.format(calendar.getTime());
			sDoc += "<tr>\r\n";
			sDoc += "<th >"+ AppHelper.getString(R.string.label_report_time) + "</th>\r\n";
			sDoc += "<td>" + currentTime + "</td>\r\n";
			sDoc += "</tr>\r\n";
			// 天线高
			sDoc += "<tr>\r\n";
			sDoc += "<th >"+ AppHelper.getString(R.string.title_antenna_height) + "</th>\r\n";
			sDoc += "<td>" + AntennaConfig.getInstance().getAntennaHeight() + "</td>\r\n";
			sDoc += "</tr>\r\n";
			// 测量时间
			sDoc += "<tr>\r\n";
			sDoc += "<th >"+ AppHelper.getString(R.string.label_observation_time) + "</th>\r\n";
			// Whole seconds between start and stop, truncated: 125,400 ms prints as 125. If
			// startSurvey never ran, startTime is 0 and the value is the time since the epoch.
			int totalTime = (int) ((endTime-startTime)/1000);
			sDoc += "<td>" + "" + totalTime + "</td>\r\n";
			sDoc += "</tr>\r\n";
			
			sDoc += "</table>\r\n";	
			sDoc += "</br>\r\n</br>\r\n";
			
			// --------坐标系统信息-------------
			sDoc += "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
			sDoc += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getString(R.string.main_menu_setting_coord_system) + "</caption>\r\n";
			// Every row of the coordinate-system table below comes from the active project
			// settings at report time, not at collection time.
			ProjectSettings proj = CoordinateSystemManager.getInstance().getSettings();
			//project
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.textview_coordinate_system_name) +"</th>\r\n";
			sDoc += "<td colspan=\"2\">" + proj.getParameterName() + "</td>";
			sDoc += "</tr>\r\n";
			///椭球参数
			EllipsoidParameterWrapper ellipsePar = proj.getEllipsoidHolder();
			sDoc += "<tr>\r\n";
			// rowspan 3 matches the three ellipsoid rows: name, semi-major axis and inverse
			// flattening.
			sDoc += "<th rowspan=\"3\">" + AppHelper.getString(R.string.title_ellipsoid_param) + "</th>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.EllipsoidParameter_CE_Name) + "</th>\r\n";
			sDoc += "<td>" + ellipsePar.getStrName() + "</td>";
			sDoc += "</tr>\r\n";			
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.EllipsoidParameter_Axis) + "</th>\r\n";
			sDoc += "<td>" + ellipsePar.getDa() + "</td>\r\n";
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.EllipsoidParameter_ReciprocalofFlatRate) + "</th>\r\n";
			sDoc += "<td>" + ellipsePar.getDf() + "</td>\r\n";
			sDoc += "</tr>\r\n";
			///投影面参数
			ProjectParameterHolder projPar = proj.getProjectHolder();
			sDoc += "<tr>\r\n";
			// rowspan 7 must match the seven projection rows that follow; adding or removing a row
			// without changing it misaligns the table.
			sDoc += "<th rowspan=\"7\">" + AppHelper.getString(R.string.title_project_param) + "</th>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.projection) + "</th>\r\n";
			sDoc += "<td>" + projectionName(context, projPar.getCoordinateType()) + "</td>";
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.ProjectParameter_CentralMeridian) + "</th>\r\n";
			// Angles are printed in DMS with 6 decimal places through AngleConverter; the same
			// format is used for every angular value in the report.
			sDoc += "<td>" + AngleConverter.formatAngle(projPar.getCentralMeridian(), AngleConverter.AngleFormat.DMS, 6) + "</td>\r\n";
			sDoc += "</tr>\r\n";			
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.ProjectParameter_Tx) + "</th>\r\n";
			sDoc += "<td>" + projPar.getTx() + "</td>\r\n";
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.ProjectParameter_Ty) + "</th>\r\n";
			sDoc += "<td>" + projPar.getTy() + "</td>\r\n";
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.ProjectParameter_TK) + "</th>\r\n";
			sDoc += "<td>" + projPar.getTK() + "</td>\r\n";
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.ProjectParameter_ProjectionHeight) + "</th>\r\n";
			sDoc += "<td>" + projPar.getProjectionHeight() + "</td>\r\n";
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.ProjectParameter_ReferenceLatitude) + "</th>\r\n";
			sDoc += "<td>" + AngleConverter.formatAngle(projPar.getReferenceLatitude(), AngleConverter.AngleFormat.DMS, 6) + "</td>\r\n";
			sDoc += "</tr>\r\n";
			///修正参数 - 测站校正(平面和高程校正)
			RotationMatrix trans = BaseChangeConfig.getInstance().getCorrectParams();
			// Station-correction rows appear only when dx or dy exceeds 1e-10 or dh exceeds 1e-4
			// in magnitude. A dh of 0.00005 alone therefore shows nothing.
			if (Math.abs(trans.dx) > 1.0e-10 ||
					Math.abs(trans.dy) > 1.0e-10 ||
					Math.abs(trans.dh) > 0.1e-3	) {
				sDoc += "<tr>\r\n";
				sDoc += "<th rowspan=\"3\">" + AppHelper.getString(R.string.correct_test_station_correct) + "</th>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.correct_transform_correct_x) + "</th>\r\n";
				sDoc += "<td>" + trans.dx + "</td>";
				sDoc += "</tr>\r\n";			
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.correct_transform_correct_y) + "</th>\r\n";
				sDoc += "<td>" + trans.dy + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.correct_transform_correct_h) + "</th>\r\n";
				sDoc += "<td>" + trans.dh + "</td>\r\n";
				sDoc += "</tr>\r\n";
			}		
			///ITRF参数
			CoordinateSystem_ITRFParameter itrfPar = proj.getITRFPar2();
			// ITRF rows appear only when the parameter is in use. The header spans 5 rows when
			// velocities are entered (type, epoch and three velocities) and 2 rows otherwise,
			// matching the rows written below.
			if (itrfPar.getBUse()) {
				boolean hasVelocity = itrfPar.getBInputVelocity();
				sDoc += "<tr>\r\n";
				if (hasVelocity) {					
					sDoc += "<th rowspan=\"5\">" + AppHelper.getString(R.string.title_itrf_param) + "</th>\r\n";
				} else {
					sDoc += "<th rowspan=\"2\">" + AppHelper.getString(R.string.title_itrf_param) + "</th>\r\n";
				}
				
				sDoc += "<th>" + AppHelper.getString(R.string.label_itrf_type) + "</th>\r\n";
				// The type index is turned into a label by itrfTypeName; an index it does not list
				// gives an empty cell.
				sDoc += "<td>" + itrfTypeName(itrfPar.getNType()) + "</td>";
				sDoc += "</tr>\r\n";		
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.label_src_ellipsoid_itrf_eph) + "</th>\r\n";
				sDoc += "<td>" + itrfPar.getDSrcEph() + "</td>\r\n";
				sDoc += "</tr>\r\n";
				if (hasVelocity) {
					sDoc += "<tr>\r\n";
					sDoc += "<th>Vx(mm)</th>\r\n";
					sDoc += "<td>" + itrfPar.getDVelocityX() + "</td>\r\n";
					sDoc += "</tr>\r\n";
					sDoc += "<tr>\r\n";
					sDoc += "<th>Vy(mm)</th>\r\n";
					sDoc += "<td>" + itrfPar.getDVelocityY() + "</td>\r\n";
					sDoc += "</tr>\r\n";
					sDoc += "<tr>\r\n";
					sDoc += "<th>Vz(mm)</th>\r\n";
					sDoc += "<td>" + itrfPar.getDVelocityZ() + "</td>\r\n";
					sDoc += "</tr>\r\n";
				}
			}		
			////DatumTransform
			DatumTransformSettings datumPar = proj.getSevenParHolder();
			// rowspan 8 covers the mode row plus the seven datum parameters written below.
			if (datumPar.getUse()) {
				sDoc += "<tr>\r\n";				
				sDoc += "<th rowspan=\"8\">" + AppHelper.getString(R.string.string_transform_mode_3) + "</th>\r\n";
				
				sDoc += "<th>" + AppHelper.getString(R.string.SevenParameter_mode) + "</th>\r\n";
				String modeStr = "";
				// 按模式的枚举序号取名称
				switch (datumPar.getMode().ordinal()) {
				case 0:
					modeStr = AppHelper.getString(R.string.spinner_item_7parameter_mode_bursa);
					break;
				case 1:
					modeStr = AppHelper.getString(R.string.spinner_item_7parameter_mode_bursa_strict);
					break;
				case 2:
					modeStr = AppHelper.getString(R.string.spinner_item_7parameter_mode_helmert);
					break;
				default:
					modeStr = "? " + datumPar.getMode().getValue();
				}
				sDoc += "<td>" + modeStr + "</td>";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.SevenParameter_DX) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(datumPar.getDX(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.SevenParameter_DY) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(datumPar.getDY(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.SevenParameter_DZ) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(datumPar.getDZ(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.SevenParameter_RX) + "</th>\r\n";
				// Rotations are printed multiplied by 3600, and scale further down multiplied by
				// 1e6, so a scale of 2.5e-6 prints as 2.5.
				sDoc += "<td>" + datumPar.getRX() * 3600.0 + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.SevenParameter_RY) + "</th>\r\n";
				sDoc += "<td>" + datumPar.getRY() * 3600.0 + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.SevenParameter_RZ) + "</th>\r\n";
				sDoc += "<td>" + datumPar.getRZ() * 3600.0 + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.SevenParameter_K) + "</th>\r\n";
				sDoc += "<td>" + datumPar.getScale() * 1e6 + "</td>\r\n";
				sDoc += "</tr>\r\n";
			}		
			////FourPar
			CoordinateSystem_FourParameter fourPar = proj.getFourPar2();
			// rowspan 6 matches the six four-parameter rows: two shifts, rotation, scale and the
			// two origin coordinates.
			if (fourPar.getBUse()) {
				sDoc += "<tr>\r\n";
				sDoc += "<th rowspan=\"6\">" + AppHelper.getString(R.string.title_four_param) + "</th>\r\n";
				
				sDoc += "<th>" + AppHelper.getString(R.string.FourParameter_Cx) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(fourPar.getDCx(), 5) + "</td>";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.FourParameter_Cy) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(fourPar.getDCy(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.FourParameter_Ca) + "</th>\r\n";
				sDoc += "<td>" + AngleConverter.formatAngle(fourPar.getDCa(), AngleConverter.AngleFormat.DMS, 6) + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.FourParameter_K) + "</th>\r\n";
				sDoc += "<td>" + fourPar.getDCk() + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.FourParameter_CF_Orgx) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(fourPar.getDOrgx(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.FourParameter_CF_Orgy) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(fourPar.getDOrgy(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
			}		
			////LocalFittingParameter
			CoordinateSystem_HeightFittingParameter hfit = proj.getHeightFittingPar2();
			// rowspan 8 covers the six coefficients A0 to A5 plus the two origin coordinates.
			if (hfit.getBUse()) {
				sDoc += "<tr>\r\n";
				sDoc += "<th rowspan=\"8\">" + AppHelper.getString(R.string.title_height_fitting_param) + "</th>\r\n";
				
				sDoc += "<th>" + AppHelper.getString(R.string.HeightFittingParameter_A0) + "</th>\r\n";
				sDoc += "<td>" + hfit.getA0() + "</td>";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.HeightFittingParameter_A1) + "</th>\r\n";
				sDoc += "<td>" + hfit.getA1() + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.HeightFittingParameter_A2) + "</th>\r\n";
				sDoc += "<td>" + hfit.getA2() + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.HeightFittingParameter_A3) + "</th>\r\n";
				sDoc += "<td>" + hfit.getA3() + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.HeightFittingParameter_A4) + "</th>\r\n";
				sDoc += "<td>" + hfit.getA4() + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.HeightFittingParameter_A5) + "</th>\r\n";
				sDoc += "<td>" + hfit.getA5() + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.HeightFittingParameter_X0) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(hfit.getX0(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.HeightFittingParameter_Y0) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(hfit.getY0(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
			}		
			///TerrainPar
			CoordinateSystem_VerticalBalancingParameter terrainPar = proj.getVerticalBalancingPar();
			// rowspan 5 covers the height offset, two slopes and two origin rows; the origin rows
			// reuse the four-parameter origin labels.
			if (terrainPar.getBUse()) {
				sDoc += "<tr>\r\n";
				sDoc += "<th rowspan=\"5\">" + AppHelper.getString(R.string.title_vertical_param) + "</th>\r\n";
				
				sDoc += "<th>" + AppHelper.getString(R.string.VerticalParameter_DH) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(terrainPar.getDdH(), 5) + "</td>";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.VerticalParameter_NorthSlope) + "</th>\r\n";
				sDoc += "<td>" + terrainPar.getDNorthSlope() + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.VerticalParameter_EastSlope) + "</th>\r\n";
				sDoc += "<td>" + terrainPar.getDEastSlope() + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.FourParameter_CF_Orgx) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(terrainPar.getDOrgx(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.FourParameter_CF_Orgy) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(terrainPar.getDOrgy(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
			}		
			///GeoidPar
			CoordinateSystem_GeoidPar geoidPar = proj.getGeoidPar2();
			if (geoidPar.getBUse()) {
				sDoc += "<tr>\r\n";
				sDoc += "<th rowspan=\"2\">" + AppHelper.getString(R.string.title_geoid_file) + "</th>\r\n";
				
				sDoc += "<th>" + AppHelper.getString(R.string.label_geoid_mode) + "</th>\r\n";
				String geoidMode = "";
				// Geoid modes 0 to 2 have names; any other value leaves the mode cell empty.
				switch (geoidPar.getNGeoidMode()) {
					case 0:
						geoidMode = AppHelper.getString(R.string.spinner_item_geoid_mode_bilinear);
						break;
					case 1:
						geoidMode = AppHelper.getString(R.string.spinner_item_geoid_mode_biquadratic);
						break;
					case 2:
						geoidMode = AppHelper.getString(R.string.spinner_item_geoid_mode_double_spline);
						break;
				}
				sDoc += "<td>" + geoidMode + "</td>";
				sDoc += "</tr>\r\n";

				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.label_file) + "</th>\r\n";
				sDoc += "<td>" + geoidPar.getSzGeoidFile() + "</td>\r\n";
				sDoc += "</tr>\r\n";
			}		
			///CorrectPar
			CoordinateSystem_CorrectParameter correctPar = proj.getCorrectPar2();
			// Correction parameters are written with 5 decimals, and this table is closed right
			// after this block.
			if (correctPar.getBUse()) {
				sDoc += "<tr>\r\n";
				sDoc += "<th rowspan=\"3\">" + AppHelper.getString(R.string.title_correct_param) + "</th>\r\n";
				
				sDoc += "<th>" + AppHelper.getString(R.string.CorrectParameter_dx) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(correctPar.getDdx(), 5) + "</td>";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.CorrectParameter_dy) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(correctPar.getDdy(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
				sDoc += "<tr>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.CorrectParameter_dh) + "</th>\r\n";
				sDoc += "<td>" + formatDouble(correctPar.getDdh(), 5) + "</td>\r\n";
				sDoc += "</tr>\r\n";
			}
			sDoc += "</table>";			
			
			// 坐标信息
			sDoc += "</br>\r\n</br>\r\n";
			// Coordinate table: name column, number column, then three measured columns and three
			// average columns. The average cells span 4 rows regardless of how many points are
			// printed.
			sDoc += "<table width=\"934\" border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
			sDoc += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getString(R.string.string_gps_control_point_coordinate) + "</caption>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<th width=\"91\" rowspan=\"2\" scope=\"col\">" + AppHelper.getString(R.string.project_file_export_define_name) + "</th>\r\n";
			sDoc += "<th width=\"58\" rowspan=\"2\" align=\"center\" valign=\"middle\" nowrap scope=\"col\">" + AppHelper.getString(R.string.title_number) + "</th>\r\n";
			sDoc += "<th colspan=\"3\" scope=\"col\">" + AppHelper.getString(R.string.string_gps_control_point_field_measured_data) + "</th>\r\n";
			sDoc += "<th colspan=\"3\" scope=\"col\">" + AppHelper.getString(R.string.string_gps_control_point_coordinate_average) + "</th>\r\n";
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<td height=\"19\">"+ AppHelper.getString(R.string.project_file_export_define_north) +"</td>\r\n";
			sDoc += "<td>" + AppHelper.getString(R.string.project_file_export_define_east) + "</td>\r\n";
			sDoc += "<td>" + AppHelper.getString(R.string.project_file_export_define_height) + "</td>\r\n";
			sDoc += "<td height=\"19\">"+ AppHelper.getString(R.string.project_file_export_define_north) +"</td>\r\n";
			sDoc += "<td>" + AppHelper.getString(R.string.project_file_export_define_east) + "</td>\r\n";
			sDoc += "<td>" + AppHelper.getString(R.string.project_file_export_define_height) + "</td>\r\n";
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			// The accumulated header is flushed with the first data row left open, so the row
			// header and the first point's cells complete that same row.
			os.write(sDoc.getBytes());
			sDoc = StringFormat.formatWithLocale(Locale.ENGLISH, 
					"<th rowspan=\"4\" scope=\"row\">%s</th>\r\n", pointName);
			os.write(sDoc.getBytes());
			// Prints the same at most four sorted records that went into the average. Only the
			// first row carries the average cells, with rowspan 4; later rows open their own row.
			int count = 0;
			for (int i=0; i<myRecords.size(); ++i) 
			{
				if (count >= 4)
					break;
				GpsPosData data = myRecords.get(i);
				if (i==0) {
					sDoc = StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td height=\"19\" width=\"58\">%s</td>\r\n", data.getNote());
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s </td>\r\n", formatDouble(data.getPosition().getX(), 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s </td>\r\n", formatDouble(data.getPosition().getY(), 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s</td>\r\n", formatDouble(data.getPosition().getH(), 3));
					
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\" rowspan=\"4\">%s</td>\r\n", formatDouble(basePos.getX(), 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\" rowspan=\"4\">%s</td>\r\n", formatDouble(basePos.getY(), 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\" rowspan=\"4\">%s</td>\r\n", formatDouble(basePos.getH(), 3));
					sDoc += "</tr>\r\n";
					os.write(sDoc.getBytes());
				}
				else {
					sDoc = "<tr>\r\n";
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
										"<td height=\"19\">%s</td>\r\n", data.getNote());
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
										"<td>%s</td>\r\n", formatDouble(data.getPosition().getX(), 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
										"<td>%s</td>\r\n", formatDouble(data.getPosition().getY(), 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
										"<td>%s</td>\r\n", formatDouble(data.getPosition().getH(), 3));
					sDoc += "</tr>\r\n";
					os.write(sDoc.getBytes());
				}
				++count;
			}
			
			sDoc = "</table>\r\n";
			os.write(sDoc.getBytes());
			
			//WGS84 data
			//经纬度投影坐标
			sDoc = "";
			// Another table-close tag precedes the break and the WGS84 table that follows.
			sDoc += "</table>\r\n";
			sDoc += "</br>\r\n</br>\r\n";
			sDoc += "<table width=\"934\" border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
			sDoc += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getString(R.string.string_gps_control_point_wgs84_coordinate) + "</caption>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<th width=\"91\" rowspan=\"2\" scope=\"col\">" + AppHelper.getString(R.string.project_file_export_define_name) + "</th>\r\n";
			sDoc += "<th width=\"58\" rowspan=\"2\" align=\"center\" valign=\"middle\" nowrap scope=\"col\">" + AppHelper.getString(R.string.title_number) + "</th>\r\n";
			sDoc += "<th colspan=\"6\" scope=\"col\">" + AppHelper.getString(R.string.string_gps_control_point_field_measured_data) + "</th>\r\n";
			sDoc += "<th colspan=\"6\" scope=\"col\">" + AppHelper.getString(R.string.string_gps_control_point_coordinate_average) + "</th>\r\n";
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<td height=\"19\">"+ AppHelper.getString(R.string.project_file_export_define_latitude) +"</td>\r\n";
			sDoc += "<td>" + AppHelper.getString(R.string.project_file_export_define_longitude) + "</td>\r\n";
			sDoc += "<td>" + AppHelper.getString(R.string.project_file_export_define_altitude) + "</td>\r\n";
			sDoc += "<td>WGS84 X</td>\r\n";
			sDoc += "<td>WGS84 Y</td>\r\n";
			sDoc += "<td>WGS84 Z</td>\r\n";
			sDoc += "<td height=\"19\">"+ AppHelper.getString(R.string.project_file_export_define_latitude) +"</td>\r\n";
			sDoc += "<td>" + AppHelper.getString(R.string.project_file_export_define_longitude) + "</td>\r\n";
			sDoc += "<td>" + AppHelper.getString(R.string.project_file_export_define_altitude) + "</td>\r\n";
			sDoc += "<td>WGS84 X</td>\r\n";
			sDoc += "<td>WGS84 Y</td>\r\n";
			sDoc += "<td>WGS84 Z</td>\r\n";
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			os.write(sDoc.getBytes());
			sDoc = StringFormat.formatWithLocale(Locale.ENGLISH, 
					"<th rowspan=\"4\" scope=\"row\">%s</th>\r\n", pointName);
			os.write(sDoc.getBytes());
			// Same layout as the projected table, but with latitude, longitude, altitude and
			// geocentric XYZ for each of the same four records.
			count = 0;
			for (int i=0; i<myRecords.size(); ++i) 
			{
				if (count >= 4)
					break;
				GpsPosData data = myRecords.get(i);
				
				// 观测点(WGS84)
				double wgsL1 = data.getLatitude();
				double wgsB1 = data.getLongitude();
				double alt = data.getAltitude();
				
				// toGeocentric returns its results through these one-element arrays.
				double wgsX1[] = new double[1];
				double wgsY1[] = new double[1];
				double wgsZ1[] = new double[1];
				UnitUtils.toGeocentric(wgsL1, wgsB1, alt, wgsX1, wgsY1, wgsZ1);
				
				if (i==0) {
					sDoc = StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td height=\"19\" width=\"58\">%s</td>\r\n", data.getNote());
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s</td>\r\n", AngleConverter.formatAngle(wgsL1, AngleConverter.AngleFormat.DMS, 6));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s</td>\r\n", AngleConverter.formatAngle(wgsB1, AngleConverter.AngleFormat.DMS, 6));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s</td>\r\n", formatDouble(alt, 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s</td>\r\n", formatDouble(wgsX1[0], 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s</td>\r\n", formatDouble(wgsY1[0], 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s</td>\r\n", formatDouble(wgsZ1[0], 3));
					
					//底点
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\" rowspan=\"4\">%s</td>\r\n", AngleConverter.formatAngle(sumLat/ii, AngleConverter.AngleFormat.DMS, 6));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\" rowspan=\"4\">%s</td>\r\n", AngleConverter.formatAngle(sumLon/ii, AngleConverter.AngleFormat.DMS, 6));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\" rowspan=\"4\">%s</td>\r\n", formatDouble(sumAlt/ii, 3));
					// The arrays are reused for the averaged geodetic position. The epoch's own
					// values were already copied into sDoc, so overwriting them here is harmless.
					UnitUtils.toGeocentric(sumLat/ii, sumLon/ii, sumAlt/ii, wgsX1, wgsY1, wgsZ1);
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\" rowspan=\"4\">%s</td>\r\n", formatDouble(wgsX1[0], 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\" rowspan=\"4\">%s</td>\r\n", formatDouble(wgsY1[0], 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\" rowspan=\"4\">%s</td>\r\n", formatDouble(wgsZ1[0], 3));
					sDoc += "</tr>\r\n";
					os.write(sDoc.getBytes());
				}
				else {
					sDoc = "<tr>\r\n";
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td height=\"19\">%s</td>\r\n", data.getNote());
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
										"<td>%s</td>\r\n", AngleConverter.formatAngle(wgsL1, AngleConverter.AngleFormat.DMS, 6));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
										"<td>%s</td>\r\n", AngleConverter.formatAngle(wgsB1, AngleConverter.AngleFormat.DMS, 6));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
										"<td>%s</td>\r\n", formatDouble(alt, 3));
					
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s</td>\r\n", formatDouble(wgsX1[0], 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s</td>\r\n", formatDouble(wgsY1[0], 3));
					sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"106\">%s</td>\r\n", formatDouble(wgsZ1[0], 3));
					
					sDoc += "</tr>\r\n";
					os.write(sDoc.getBytes());
				}
				++count;
			}
			
			sDoc = "</table>\r\n";
			os.write(sDoc.getBytes());			
						
			// 限差
			sDoc = "</br>\r\n</br>\r\n";
			sDoc += "<table width=\"200\" border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
			sDoc += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getString(R.string.label_error_analysis) + "</caption>\r\n";
			os.write(sDoc.getBytes());
			
			sDoc = "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.title_number) + "</th>\r\n";
			String sDeltaX = "<tr>\r\n<th>\u0394x</th>\r\n";
			String sDeltaY = "<tr>\r\n<th>\u0394y</th>\r\n";
			String sDeltaH = "<tr>\r\n<th>\u0394h</th>\r\n";
			
			// Statistics accumulated over every collected point: largest plane deviation,
			// largest-magnitude height deviation, sum of squared plane errors and number of points
			// within all limits.
			double maxPlain = 0.0;
			double maxHeight = 0.0;
			double sumQuad = 0.0;
			int passCount = 0;
			for (int i=0; i<collectedPoints.size(); ++i) {
				GpsPosData data = collectedPoints.get(i);
				// Deviations are measured from the four-point average stored in basePos, not from
				// the running average that getQualifiedPoints uses.
				double deltaX = data.getPosition().getX() - basePos.getX();
				double deltaY = data.getPosition().getY() - basePos.getY();
				double deltaH = data.getPosition().getH() - basePos.getH();
				// 平面差
				double planeError = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
				// 平方和
				sumQuad += Math.pow(planeError, 2);
				// 最大平面偏差
				maxPlain = Math.max(maxPlain, planeError);
				// 最大高程偏差
				if (Math.abs(maxHeight) < Math.abs(deltaH)) {
					// Keeps the signed deviation with the largest magnitude: for deltas +0.02 and
					// -0.05 it keeps -0.05.
					maxHeight = deltaH;
				}
				// The header row collects each point's name in the same order as the three
				// deviation rows.
				sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, "<td>%s</td>\r\n", data.getNote());
				// A point passes only if x, y and h all stay within their limits; any one failure
				// marks it failed.
				boolean isOK = true;
				// x偏差
				String szTemp = StringFormat.formatWithLocale(Locale.ENGLISH, 
						"<td width=\"80\">%s</td>\r\n", formatDouble(deltaX, 3));
				// The negated comparison also treats NaN as over the limit. Values over the limit
				// are wrapped in the STYLE4 red span.
				if (!(Math.abs(deltaX) <= settings.limitPlane)) {
					szTemp = StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"80\"><span class=\"STYLE4\">%s</span></td>\r\n", formatDouble(deltaX, 3));
					isOK = false;
				}
				sDeltaX += szTemp;
				// y偏差
				szTemp = StringFormat.formatWithLocale(Locale.ENGLISH, 
						"<td width=\"80\">%s</td>\r\n", formatDouble(deltaY, 3));
				if (!(Math.abs(deltaY) <= settings.limitPlane)) {
					szTemp = StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"80\"><span class=\"STYLE4\">%s</span></td>\r\n", formatDouble(deltaY, 3));
					isOK = false;
				}
				sDeltaY += szTemp;
				// h偏差
				szTemp = StringFormat.formatWithLocale(Locale.ENGLISH, 
						"<td width=\"80\">%s</td>\r\n", formatDouble(deltaH, 3));
				// Height uses limitHeight, while both plane components use limitPlane.
				if (!(Math.abs(deltaH) <= settings.limitHeight)) {
					szTemp = StringFormat.formatWithLocale(Locale.ENGLISH, 
							"<td width=\"80\"><span class=\"STYLE4\">%s</span></td>\r\n", formatDouble(deltaH, 3));
					isOK = false;
				}
				sDeltaH += szTemp;
				if (isOK) {
					passCount++;
				}
			}
			// Each row string already begins with its own tr tag, so the closing tags are placed
			// between them here.
			sDoc += "</tr>\r\n" + sDeltaX + "</tr>\r\n" + sDeltaY + "</tr>\r\n" + sDeltaH + "</tr>\r\n";
			sDoc += "</table>";
			os.write(sDoc.getBytes());
			
			
			/////////////////////////统计
			// 统计数据
			sDoc = "</table>\r\n";
			sDoc += "</br>\r\n</br>\r\n";
			sDoc += "<table width=\"200\" border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
			sDoc += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getString(R.string.string_gps_control_point_statistics) + "</caption>";
			
			sDoc += "<tr>\r\n";
			sDoc += "<th scope=\"row\">" + AppHelper.getString(R.string.string_gps_control_point_mean_square_error) + " (mm)</th>\r\n";
			// RMS plane error in millimetres: sqrt(sumQuad / n) * 1000, plus 0.9, then truncated.
			// An RMS of 0.0123 m gives 12.3 + 0.9 = 13.2, printed as 13; 0.01205 m gives 12.95,
			// printed as 12.
			double Mx = (int)(1000.0 * Math.sqrt(sumQuad/collectedPoints.size()) + 0.9);
			sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, "<td>%d</td>\r\n", (int)Mx);
			sDoc += "<tr>\r\n";
			sDoc += "<th scope=\"row\">" + AppHelper.getString(R.string.string_gps_control_point_plane_max) + "</th>\r\n";
			// The maximum plane deviation is converted to millimetres with the same +0.9
			// truncation.
			sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, "<td>%d</td>\r\n", (int)(1000.0 * maxPlain + 0.9));
			sDoc += "<tr>\r\n";
			sDoc += "<th scope=\"row\">" + AppHelper.getString(R.string.string_gps_control_point_height_max) + "</th>\r\n";
			sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, "<td>%d</td>\r\n", (int)(1000.0 * maxHeight + 0.9));
			
			sDoc += "<tr>\r\n";
			sDoc += "<th scope=\"row\">" + AppHelper.getString(R.string.string_gps_control_point_record_number) + "</th>\r\n";
			// The number of records is the full collected count, which can exceed the four points
			// averaged.
			sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, "<td>%d</td>\r\n", collectedPoints.size());
			sDoc += "</tr>\r\n";
			
			sDoc += "<tr>\r\n";
			sDoc += "<th scope=\"row\">" + AppHelper.getString(R.string.string_gps_control_point_qualified_point) + "</th>\r\n";
			sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, "<td>%d</td>\r\n", passCount);
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<th scope=\"row\">" + AppHelper.getString(R.string.string_gps_control_point_limit_point) + "</th>\r\n";
			sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, "<td>%d</td>\r\n", 
					(collectedPoints.size() - passCount));
			sDoc += "</tr>\r\n";
			sDoc += "<tr>\r\n";
			sDoc += "<th scope=\"row\">" + AppHelper.getString(R.string.string_gps_control_point_qualification_rate) + "</th>\r\n";
			// Integer percentage of points passing all limits: 5 of 6 gives 500 / 6 = 83.
			int yieldRate = passCount * 100 / collectedPoints.size();
			sDoc += StringFormat.formatWithLocale(Locale.ENGLISH, "<td>%d</td>\r\n", yieldRate);
			sDoc += "</tr>\r\n";
			
			sDoc += "</table>\r\n";
			os.write(sDoc.getBytes());
			
			// 结论
			sDoc = "";
			// The conclusion depends only on this rate: 60 or more prints the usable text,
			// anything lower prints the red not-usable text.
			if (yieldRate >= 60) {
				sDoc += "<p>" + AppHelper.getString(R.string.string_gps_control_point_conclusion);
				sDoc += AppHelper.getString(R.string.string_gps_control_point_conclusion_point_can_used) + "</p>\r\n";
			} else {
				sDoc += "<p>" + AppHelper.getString(R.string.string_gps_control_point_conclusion);
				sDoc += "<span class=\"STYLE4\">" + AppHelper.getString(R.string.string_gps_control_point_conclusion_point_can_not_used) + "</span></p>\r\n";
			}
			os.write(sDoc.getBytes());
			
			// 基站信息
			sDoc = "</br>\r\n</br>\r\n";
			sDoc += "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
			sDoc += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getString(R.string.get_currect_base) + "</caption>\r\n";
			// The base station is read from currentPoint. Its geodetic position is projected with
			// the current coordinate system through blhToXyhResult, using a fresh SettingsStore.
			BaseStation bs = currentPoint.getAntennaModel();
			String baseH = formatDouble(bs.getBaseAltitude(), 4);
			SettingsStore store = new SettingsStore();
			CoordHolder baseXyh = CoordinateSystemManager.getInstance().blhToXyhResult(bs.getBaseLatitude(), bs.getBaseLongitude(), bs.getBaseAltitude(), store);
			String baseX = formatDouble(baseXyh.getX(), 4);
			String baseY = formatDouble(baseXyh.getY(), 4);
			String baseProjH = formatDouble(baseXyh.getH(), 4);
			// The reference-distance row is filled from the north component of currentPoint's
			// orientation, with 4 decimals.
			String baseRef = formatDouble(currentPoint.getOrientation().north, 4);
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.label_point_detail_base_id) + "</th>\r\n";
			sDoc += "<td>" + bs.getBaseId() + "</td>\r\n";
			sDoc += "</tr>\r\n";
			//纬度
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.label_point_detail_latitude) + "</th>\r\n";
			sDoc += "<td>" + AngleConverter.formatAngle(bs.getBaseLatitude(), AngleConverter.AngleFormat.DMS, 6) + "</td>\r\n";
			sDoc += "</tr>\r\n";
			//经度
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.label_point_detail_longitude) + "</th>\r\n";
			sDoc += "<td>" + AngleConverter.formatAngle(bs.getBaseLongitude(), AngleConverter.AngleFormat.DMS, 6) + "</td>\r\n";
			sDoc += "</tr>\r\n";
			//大地高
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.label_point_detail_altitude) + "</th>\r\n";
			sDoc += "<td>" + baseH + "</td>\r\n";
			sDoc += "</tr>\r\n";
			//北坐标
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_north) + "</th>\r\n";
			sDoc += "<td>" + baseX + "</td>\r\n";
			sDoc += "</tr>\r\n";
			//东坐标
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_east) + "</th>\r\n";
			sDoc += "<td>" + baseY + "</td>\r\n";
			sDoc += "</tr>\r\n";
			//投影面大地高
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.label_point_detail_elevation) + "</th>\r\n";
			sDoc += "<td>" + baseProjH + "</td>\r\n";
			sDoc += "</tr>\r\n";
			//参考差
			sDoc += "<tr>\r\n";
			sDoc += "<th>" + AppHelper.getString(R.string.label_point_detail_ref_distance) + "</th>\r\n";
			sDoc += "<td>" + baseRef + "</td>\r\n";
			sDoc += "</tr>\r\n";
			sDoc += "</table>\r\n";
			os.write(sDoc.getBytes());
			
			sDoc = "</br>\r\n</br>\r\n";
			sDoc += "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
			sDoc += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getString(R.string.label_control_point_record) + "</caption>\r\n";
			{
				sDoc += "<tr>\r\n";
				// 编号
				sDoc += "<th>" + AppHelper.getString(R.string.title_number) + "</th>\r\n";
				// 观测点名
				sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_name) + "</th>\r\n";				
				// 目标代码
				sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_code) + "</th>\r\n";
				//北坐标
				sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_north) + "</th>\r\n";
				//东坐标
				sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_east) + "</th>\r\n";
				//投影面大地高
				sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_height) + "</th>\r\n";
				//地理坐标
				sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_latitude) + "</th>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_longitude) + "</th>\r\n";
				sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_altitude) + "</th>\r\n";
				//地心坐标
				sDoc += "<th>WGS84 X</th>\r\n";
				sDoc += "<th>WGS84 Y</th>\r\n";
				sDoc += "<th>WGS84 Z</th>\r\n";
				//基站
				sDoc += "<th>" + AppHelper.getString(R.string.gps_state_base) + "</th>\r\n";
				//天线类型
				sDoc += "<th>" + AppHelper.getString(R.string.label_antenna_type) + "</th>\r\n";
				//天线测量高
				sDoc += "<th>" + AppHelper.getString(R.string.label_antenna_measure_height) + "</th>\r\n";
				//天线高度
				sDoc += "<th>" + AppHelper.getString(R.string.title_antenna_height) + "</th>\r\n";
				//天线高量取
				sDoc += "<th>" + AppHelper.getString(R.string.label_antenna_measure_type) + "</th>\r\n";
				//时间
				sDoc += "<th>" + AppHelper.getString(R.string.label_observation_time) + "</th>\r\n";
				//PDOP
				sDoc += "<th>PDOP</th>\r\n";
				//HDOP
				sDoc += "<th>HDOP</th>\r\n";
				//VDOP
				sDoc += "<th>VDOP</th>\r\n";
				//跟踪卫星数
				sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_track_sat) + "</th>\r\n";
				//解算卫星数
				sDoc += "<th>" + AppHelper.getString(R.string.project_file_export_define_solution_sat) + "</th>\r\n";
				//定位状态
				sDoc += "<th>" + AppHelper.getString(R.string.label_point_detail_solution_state) + "</th>\r\n";
				//HRMS
				sDoc += "<th>HRMS</th>\r\n";
				//VRMS
				sDoc += "<th>VRMS</th>\r\n";
				//截止角
				sDoc += "<th>" + AppHelper.getString(R.string.string_cut_angle) + "</th>\r\n";
				//差分延迟
				sDoc += "<th>" + AppHelper.getString(R.string.label_point_detail_diff_delay) + "</th>\r\n";
				sDoc += "</tr>\r\n";
			}			
			// Detail table with one row per collected point in collection order, numbered from 0.
			// Its closing tag goes into the same string and everything is written in one call
			// after the loop.
			for (int i=0; i<collectedPoints.size(); ++i) {
				GpsPosData data = collectedPoints.get(i);
				sDoc += "<tr>\r\n";
				//编号
				sDoc += "<td>" + i + "</td>\r\n";
				//观测名称
				sDoc += "<td>" + data.getNote() + "</td>\r\n";
				// 目标代码
				sDoc += "<td>" + layerCache.getTargetName() + "</td>\r\n";
				
				double wgsL2 = data.getLatitude();
				double wgsB2 = data.getLongitude();
				double alt2 = data.getAltitude();
				double wgsX2[] = new double[1];
				double wgsY2[] = new double[1];
				double wgsZ2[] = new double[1];
				UnitUtils.toGeocentric(wgsL2, wgsB2, alt2, wgsX2, wgsY2, wgsZ2);
				//北坐标
				sDoc += "<td>" + formatDouble(data.getPosition().getX(), 3) + "</td>\r\n";
				//东坐标
				sDoc += "<td>" + formatDouble(data.getPosition().getY(), 3) + "</td>\r\n";
				//投影面大地高
				sDoc += "<td>" + formatDouble(data.getPosition().getH(), 3) + "</td>\r\n";
				//地理坐标
				sDoc += "<td>" + AngleConverter.formatAngle(wgsL2, AngleConverter.AngleFormat.DMS, 6) + "</td>\r\n";
				sDoc += "<td>" + AngleConverter.formatAngle(wgsB2, AngleConverter.AngleFormat.DMS, 6) + "</td>\r\n";
				sDoc += "<td>" + formatDouble(alt2, 3) + "</td>\r\n";
				//地心坐标
				sDoc += "<td>" + formatDouble(wgsX2[0], 3) + "</td>\r\n";
				sDoc += "<td>" + formatDouble(wgsY2[0], 3) + "</td>\r\n";
				sDoc += "<td>" + formatDouble(wgsZ2[0], 3) + "</td>\r\n";
				//基站
				sDoc += "<td>" + data.getAntennaModel().getBaseId() + "</td>\r\n";
				//天线类型
				sDoc += "<td>" + ReceiverBase.getInstance().deviceInfo.antenna.name + "</td>\r\n";
				//天线测量高
				sDoc += "<td>" + formatDouble(AntennaConfig.getInstance().getMeasuredHeight(), 3) + "</td>\r\n";
				//天线高度
				sDoc += "<td>" + formatDouble(AntennaConfig.getInstance().getAntennaHeight(), 3) + "</td>\r\n";
				//天线高量取
				sDoc += "<td>" + AntennaCodes.measureTypeName(AntennaConfig.getInstance().getMeasureType()) + "</td>\r\n";
				//时间
				sDoc += "<td>" + 
						StringFormat.formatWithLocale(Locale.ENGLISH,
								"%d-%02d-%02d %02d:%02d:%02d",
								data.getRawEpochs().getYear(),     
								data.getRawEpochs().getMonth(),    
								data.getRawEpochs().getDay(),
								data.getRawEpochs().getHour(),  
								data.getRawEpochs().getMinute(),
								data.getRawEpochs().getSecond()) +
						"</td>\r\n";
				//PDOP
				sDoc += "<td>" + UnitUtils.formatValue(data.getPdop(), 3) + "</td>\r\n";
				//HDOP
				sDoc += "<td>" + UnitUtils.formatValue(data.getHdop(), 3) + "</td>\r\n";
				//VDOP
				sDoc += "<td>" + UnitUtils.formatValue(data.getVdop(), 3) + "</td>\r\n";
				//跟踪卫星数
				sDoc += "<td>" + data.getTrackedCount() + "</td>\r\n";
				//解算卫星数
				sDoc += "<td>" + data.getSatelliteCount() + "</td>\r\n";
				//定位状态
				sDoc += "<td>FIXED</td>\r\n";
				//hrms
				sDoc += "<td>" + formatDouble(data.getHorizontalError(), 3) + "</td>\r\n";
				//vrms
				sDoc += "<td>" + formatDouble(data.getVerticalError(), 3) + "</td>\r\n";
				//截止角
				sDoc += "<td>" + ReceiverBase.getInstance().config.time.retries + "</td>\r\n";
				//差分延迟
				sDoc += "<td>" + UnitUtils.formatValue(data.getDataAge(), 1) + "</td>\r\n";
				sDoc += "</tr>\r\n";
			}
			sDoc += "</table>";
			os.write(sDoc.getBytes());
			
			// 结束
			sDoc = "<p>&nbsp; </p>\r\n";
			sDoc += "</body>\r\n";			
			sDoc += "</html>\r\n";
			os.write(sDoc.getBytes());			
			// The explicit close flushes the file before copyDatabase reads it. The later
			// closeQuietly in finally covers the exception paths.
			os.close();
			AppHelper.copyDatabase(outFile);
			// The path is returned only after every chunk was written and the copy ran; any
			// IOException above leaves the empty string.
			webViewURL = outFile;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			app.files.FileUtils.closeQuietly(os);
		}
		return webViewURL;
	}

	/**
	 * Starts a new session only when mode is 1, meaning the previous collection has ended. It
	 * re-reads the settings first so that the new session uses the current configuration.
	 */
	@Override
	protected void beginCollect() {
		if (mode != 1) {
			return;
		}

		settings = RecordConfig.getInstance().getControlPt();
		openCollectActivity();
	};

	@Override
	public PointRecordMode getRecordMode() {
		return PointRecordMode.POINT_RECORD_MODE_CONTROL;
	}

	/**
	 * Total epochs a full session accepts: with repeatCount 2 and smoothCount 5 it returns 10.
	 * Without settings it returns 1.
	 */
	@Override
	public int getRequiredCount() {
		if (settings != null)
			return settings.repeatCount * settings.smoothCount;
		else
			return 1;
	}

	/**
	 * 取得合格点
	 */
	@Override
	public ArrayList<GpsPosData> getQualifiedPoints() {
		// Filters collected points against the running average held in coordSum, which covers
		// every accepted point, rather than the four-point report average. A point is kept when
		// each of dx and dy is within limitPlane and dh is within limitHeight, with the limits
		// themselves counting as a pass.
		ArrayList<GpsPosData> myRecords = new ArrayList<GpsPosData>();
		
		xyhCoord coordAvg = new xyhCoord();
		coordAvg.setDx( coordSum.getDx() / collectedPoints.size() );
		coordAvg.setDy( coordSum.getDy() / collectedPoints.size() );
		coordAvg.setDh( coordSum.getDh() / collectedPoints.size() );
		for (int i=0; i<collectedPoints.size(); ++i) {
			GpsPosData data = collectedPoints.get(i);
			// 检查每个点是否合格
			double dx = Math.abs(coordAvg.getDx() - data.getPosition().getX());
			double dy = Math.abs(coordAvg.getDy() - data.getPosition().getY());
			double dh = Math.abs(coordAvg.getDh() - data.getPosition().getH());
			// The checks are per component, not a plane distance, so a point 0.8 of the limit off
			// in both x and y still qualifies.
			boolean bIsOK = !(dx > settings.limitPlane) && !(dy > settings.limitPlane) && !(dh > settings.limitHeight);
			if (bIsOK) {
				myRecords.add(data);
			}
		}
		return myRecords;
	}

	/**
	 * Maps the stored ITRF type index 0 to 12 to its frame-pair label for the report; any other
	 * index gives an empty string.
	 */
	private String itrfTypeName(int itrfType) {
		String name = "";
		switch (itrfType) {
		case 0:
			name = "ITRF2014->ITRF2008";
			break;
		case 1:
			name = "ITRF2014->ITRF2005";
			break;
		case 2:
			name = "ITRF2014->ITRF2000";
			break;
		case 3:
			name = "ITRF2014->ITRF1997";
			break;
		case 4:
			name = "ITRF2008->ITRF2005";
			break;
		case 5:
			name = "ITRF2008->ITRF2000";
			break;
		case 6:
			name = "ITRF2008->ITRF1997";
			break;
		case 7:
			name = "ITRF2008->ITRF1989";
			break;
		case 8:
			name = "ITRF2005->ITRF2000";
			break;
		case 9:
			name = "ITRF2000->ITRF1997";
			break;
		case 10:
			name = "ITRF2014->ETRF2000";
			break;
		case 11:
			name = "ITRF2008->ETRF2000";
			break;
		case 12:
			name = "ITRF2008->ETRF1989";
			break;
		}
		return name;
	}

	/**
	 * Suspending does nothing: collection state, counters and mode are left unchanged.
	 */
	@Override
	public void suspend() {}
}
