/*
 * Holds the existing (archived) lines as a list, lets one be chosen for staking, and draws them on
 * the map. stakeAt records the chosen index and line and zooms the projection to it. When a base
 * offset is set, stakeAt also fills stakeResult with a stake point. That point is the base point
 * projected onto the line through the chosen line's end point, at right angles to the line. draw
 * reads that shared state: other lines in black, the chosen one in red with mileage labels, and,
 * once a result exists, the stake point, the base-to-stake link and an azimuth guide. refresh
 * rewrites the list to the project's ExistingLineLibrary.SL file.
 */
package com.bratania.survey.teltanex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.geo.roadlib.eStakeErrorType;
import com.geo.roadlib.tagStakeResult;
import com.bratania.base.MileageType;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.map.overlay.ScreenMapConverter;
import app.map.overlay.ScreenProjection;
import geodesy3.LocalTransform;
import maps.delegate.StreetViewPanorama;
import text.StringFormat;

import java.io.File;
import java.util.Locale;

/**
 * 归档线放样
 * 单个放样线元素的列表.
 * 提供相关的渲染支持.
 */
public class ExistingLineTeltanex extends TeltanexPointList implements TeltanexRenderer, TeltanexOverlay {

	/**
	 * Lazily created by getInstance; every caller shares this one list and its selection state.
	 */
	private static ExistingLineTeltanex instance;

	// 当前选中的线索引
	private int selectedIndex = -1;
	// 当前放样结果
	private tagStakeResult stakeResult = null;
	// 当前线元素选定的偏移点
	private double offsetNorth = 0;
	/**
	 * With offsetNorth these give the base point; stakeAt only computes a stake when |offsetNorth|
	 * + |offsetEast| exceeds 0.0001, so a base at the origin counts as unset.
	 */
	private double offsetEast = 0;
	private double offsetHeight = 0;
	// 当前选中的线元素
	private TeltanexPolyline selectedLine = null;

	static public ExistingLineTeltanex getInstance() {
		if (instance == null)
			instance = new ExistingLineTeltanex();
		return instance;
	}

	/**
	 * Draws in screen space through drawContext.transform; nothing appears until stakeAt has
	 * chosen a valid line, and the stake graphics also need a computed stakeResult.
	 */
	@Override
	public void draw(DrawContext drawContext) {

		if (selectedLine == null)
			return;

		// 从视图宽度初始化字体大小
		if (drawContext.textScale <= 0) {
			// Example: a 1080-pixel-wide canvas gives 4.5; the value is stored back in the
			// context, so later draws reuse it.
			drawContext.textScale = (float) (drawContext.canvas.getWidth() / 240.0);
		}
		
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(drawContext.textScale);
		
		// 绘制所有归档线
		for ( int i = 0; i < size(); i++) {
			
			// selected line drawn specialized
			if ( i == selectedIndex)
				continue;
			
			TeltanexPolyline line = getPoint(i);
			if ( line == null)
				return;

			Point ptStart = drawContext.transform.toScreenPoint(line.getStartNorth(), line.getStartEast());
			Point ptEnd = drawContext.transform.toScreenPoint(line.getEndNorth(), line.getEndEast());
			
			paint.setColor(Color.BLACK);
			// 本线直接样式
			drawContext.canvas.drawLine(ptStart.x, ptStart.y, ptEnd.x, ptEnd.y, paint);
			// Labels sit 2×textScale to the right of and below each end point, e.g. 9 px at
			// textScale 4.5.
			drawContext.canvas.drawText(line.getStartName(), ptStart.x + 2*drawContext.textScale, ptStart.y + 2*drawContext.textScale, paint);
			// 线段末端名称
			drawContext.canvas.drawText(line.getEndName(), ptEnd.x + 2*drawContext.textScale, ptEnd.y + 2*drawContext.textScale, paint);
		}

		// 当前选中的线
		Point ptStart = drawContext.transform.toScreenPoint(selectedLine.getStartNorth(), selectedLine.getStartEast());
		Point ptEnd = drawContext.transform.toScreenPoint(selectedLine.getEndNorth(), selectedLine.getEndEast());

		// 起点标识
		int circleRadius = (int) (drawContext.textScale/2.0f);
		// With textScale 4.5 the radius is (int)2.25 = 2; the floor of 2 keeps the end markers
		// visible on small canvases.
		if (circleRadius < 2)
			circleRadius = 2;
		// The circles take the paint's current colour: black if the loop drew any other line,
		// otherwise the initial blue.
		drawContext.canvas.drawCircle(ptStart.x, ptStart.y, circleRadius, paint);
		drawContext.canvas.drawCircle(ptEnd.x, ptEnd.y, circleRadius, paint);

		SystemConfig systemConfig = SystemConfig.getInstance();
		MileageType mileageType = systemConfig.getMileageType();
		
		paint.setColor(Color.RED);
		// 线标注(起点桩号)
		// 本线直接样式
		drawContext.canvas.drawLine(ptStart.x, ptStart.y, ptEnd.x, ptEnd.y, paint);
		
		// The start label shows the start mileage and the end label adds the line length, e.g.
		// mileage 100 and length 25 give 125, both formatted by the configured mileage type.
		String startText = StringFormat.formatWithLocale(Locale.ENGLISH, "%s(%s)",selectedLine.getStartName(), mileageType.format(UnitUtils.toDisplayLength(selectedLine.getMileage())));
		drawContext.canvas.drawText(startText, ptStart.x + 2*drawContext.textScale, ptStart.y + 2*drawContext.textScale, paint);
		// 线段末端名称
		String endText = StringFormat.formatWithLocale(Locale.ENGLISH, "%s(%s)",selectedLine.getEndName(), 
				mileageType.format(UnitUtils.toDisplayLength(selectedLine.getMileage() + selectedLine.getLength())));
		drawContext.canvas.drawText(endText, ptEnd.x + 2*drawContext.textScale, ptEnd.y + 2*drawContext.textScale, paint);

		
		// 绘制当前选中放样线的放样点（拟定点）
		if ( stakeResult != null ) {
			// The stake point is placed at detalN/E plus the base offset, which restores the
			// absolute coordinates stakeAt computed, since those deltas were taken relative to the
			// base.
			ScreenMapConverter transform = drawContext.transform;

			// 系统基点外移距离
			double alternateOffsetNorth = offsetNorth;
			double alternateOffsetEast = offsetEast;
			
			// 放样点
			Point sp = transform.toScreenPoint(
					stakeResult.getDetalN() + offsetNorth,
					stakeResult.getDetalE() + offsetEast);
			
			// 标注红色点符号
			Bitmap pushpin = BitmapFactory.decodeResource(AppHelper.getAppContext().getResources(), R.drawable.red_48);

			// pinSize is (int)(textScale/2), e.g. 2 at textScale 4.5, so the pin bitmap is shifted
			// 10 px left and its bottom edge sits 14 px below the stake point.
			int pinSize = (int) (drawContext.textScale/2.0f);
			
			drawContext.canvas.drawBitmap(pushpin, sp.x - pinSize*5, sp.y + pinSize * 7 - pushpin.getHeight(), paint);
			
			// 基点与目标点连线
			paint.setColor(Color.rgb(255, 0, 255));
			Point offset = drawContext.transform.toScreenPoint(
					alternateOffsetNorth, alternateOffsetEast);
			drawContext.canvas.drawLine(offset.x, offset.y, sp.x, sp.y, paint);
			
			drawContext.projection.drawDirectionMarker(drawContext.view, drawContext.transform, drawContext.canvas, drawContext.origin);
			
			// 归档线指向方位线，从线段终点延展
			Point len = new Point();
			Point end = new Point();
			Point lineEnd = transform.toScreenPoint(
					selectedLine.getEndNorth(),
					selectedLine.getEndEast());

			// Builds a 2000-pixel guide centred on the line's end point, stepping ±1000 px along
			// (cos, sin) of the azimuth in screen x/y.
			len.x = lineEnd.x + (int) (1000*Math.cos(selectedLine.getAzimuth() * Math.PI / 180.0));
			len.y = lineEnd.y + (int) (1000*Math.sin(selectedLine.getAzimuth() * Math.PI / 180.0));
			end.x = lineEnd.x - (int) (1000*Math.cos(selectedLine.getAzimuth() * Math.PI / 180.0));
			end.y = lineEnd.y - (int) (1000*Math.sin(selectedLine.getAzimuth() * Math.PI / 180.0));
			// 本线直接样式
			paint.setColor(Color.rgb(0, 158, 219));
			drawContext.canvas.drawLine(len.x, len.y, end.x, end.y, paint);
			
			// 标注桩号
			String text = mileageType.format(UnitUtils.toDisplayLength(stakeResult.getMileage()));
			// 标注桩号值
			drawContext.canvas.drawText(text, sp.x, sp.y + 16*pinSize, paint);
		}
	}

	/**
	 * 重写线库文件.
	 */
	@Override
	public void refresh() {
		// Any existing file is deleted first, so saveFile writes the current list from scratch at
		// <project data path>/ExistingLineLibrary.SL.
		ProjectManager manager = ProjectManager.getInstance();
		String pathName = manager.getDataPath()+"/"+"ExistingLineLibrary"+".SL";
		File file = new File(pathName);
		
		if(file.exists()){
			file.delete();
		}
		
		saveFile(pathName);
	}

	/**
	 * 选择放样对象
	 */
	@Override
	public void stakeAt(int index, ScreenProjection projection) {
		// The old result is dropped on every call, so draw shows no stake graphics until a new
		// result is computed below.
		this.selectedIndex = index;
		this.stakeResult = null;

		// An out-of-range index, including -1, clears the selection and skips the zoom.
		if ( index < 0 || index >= size()) {
			selectedLine = null;
			return;
		}
		
		selectedLine = getPoint(selectedIndex);
		
		// The bounding box of the two end points is passed to fitBounds, so the map zooms to the
		// chosen line.
		double minNorth = selectedLine.getStartNorth();
		minNorth = Math.min(minNorth, selectedLine.getEndNorth());
		
		double maxNorth = selectedLine.getStartNorth();
		maxNorth = Math.max(maxNorth, selectedLine.getEndNorth());
		
		double minEast = selectedLine.getStartEast();
		minEast = Math.min(minEast, selectedLine.getEndEast());
		
		double maxEast = selectedLine.getStartEast();
		maxEast = Math.max(maxEast, selectedLine.getEndEast());
		
		// 缩放到
		projection.fitBounds(minNorth, maxNorth, minEast, maxEast);

		// Example: offsets 0.00005 and 0.00004 sum to 0.00009, so the method returns here and
		// stakeResult stays null.
		if (!(Math.abs(offsetNorth) + Math.abs(offsetEast) > 0.0001)) {
			// 没有设置基点, 无法进行放样定位
			return;
		}
		
		// 数据维护
		double north = offsetNorth;
		double east = offsetEast;
		double height = offsetHeight;
		
		// 下面的是归档线基点放样点逻辑
		
		if (selectedIndex < 0) {
			return;
		}

		if (size() <= 0)
			return;

		// 整理条件
		this.offsetNorth = north;
		this.offsetEast = east;
		this.offsetHeight = height;

		// 计算结果
		if (this.stakeResult == null)
			this.stakeResult = new tagStakeResult();

		// fillStakeResult, which is inherited, fills the result for the chosen index; any status
		// other than SUCCEED drops the result and skips the rest of the computation.
		if (this.fillStakeResult(this.selectedIndex, stakeResult) != eStakeErrorType.SUCCEED)
			this.stakeResult = null;

		// 放样设置成功，可以进行定位
		if (this.stakeResult != null) {

			// The result is named after the line's end mileage, e.g. mileage 100 and length 25.5
			// give "125.50".
			this.stakeResult.setName(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", selectedLine.getMileage()+selectedLine.getLength()));
			// salfa = 90 − (bearing from line end to base − azimuth), folded by one 360 step. For
			// azimuth 30 and bearing 30 it is 90, which gives vertical = len and horizontal = 0.
			// So vertical is the base's offset along the line and horizontal its offset across it.
			double PZP = selectedLine.getAzimuth();
			// 原有归档线首尾点测角到放样点
			double salfa = 90 - (UnitUtils.bearingDegrees(selectedLine.getEndNorth(), selectedLine.getEndEast(),
					north, east) - PZP);

			if (salfa < 0)
				salfa += 360;
			if (salfa > 360)
				salfa -= 360;
			double salfaR = salfa * Math.PI / 180;

			// 首尾与放样点边长
			double len = UnitUtils.planarDistance(selectedLine.getEndNorth(), selectedLine.getEndEast(), north,
					east);
			this.stakeResult.setVertical(len * Math.sin(salfaR));
			this.stakeResult.setHorizontal(len * Math.cos(salfaR));

			// Turning the azimuth by 90° points across the line; moving by horizontal along that
			// direction from the end point reaches the base point's foot on the cross line through
			// the end.
			PZP += 90;
			if (PZP < 0)
				PZP += 360;
			if (PZP > 360)
				PZP -= 360;

			// getDetalN get存档线弹出横跨线的结果
			double north1 = selectedLine.getEndNorth()
					+ this.stakeResult.getHorizontal() * Math.cos(PZP * Math.PI / 180);
			double east1 = selectedLine.getEndEast()
					+ this.stakeResult.getHorizontal() * Math.sin(PZP * Math.PI / 180);
			// The deltas are measured from the base, so draw adds the base offset back to place
			// the stake point; distance reports the along-line component.
			this.stakeResult.setDetalN(north1 - north);
			this.stakeResult.setDetalE(east1 - east);
			this.stakeResult.setDistance(this.stakeResult.getVertical());
		}
	}

	@Override
	public void drawOverlay(StreetViewPanorama mapScene,
			LocalTransform transform, Canvas canvas,
			CoordHolder origin, double rotation, float textScale) {
		
	}
}
