/*
 * Keeps line segments in insertion order and moves them to and from two comma-separated text
 * formats. loadDatFile turns a run of points into segments between neighbours, and loadSlFile
 * reads one segment per row. saveFile writes the sl form that loadSlFile reads back.
 * mileageOption, set by callers or by a MILEAGEOPTION row, decides whether recalcMileage chains
 * each segment's mileage on from the first.
 */
package com.bratania.survey.teltanex;

import com.geo.roadlib.eStakeErrorType;
import com.geo.roadlib.tagStakeResult;
import com.bratania.base.UnitUtils;
import app.activity.AppHelper;
import app.map.overlay.ScreenProjection;
import geometry.BoundingBox;
import encoding.Charsets;
import project.store.PointRecord;
import text.StringFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Ordered list of line segments for teltanex; index-based methods share this object's lock.
 */
public abstract class TeltanexPointList {

	/**
	 * Stored segments are handed out by reference through getPoint, so changing a returned
	 * polyline changes the list.
	 */
	private final ArrayList<TeltanexPolyline> points = new ArrayList<>(64);

	/**
	 * When true, recalcMileage overwrites every segment's mileage after the first. saveFile writes
	 * it as 1 or 0 on the header row.
	 */
	protected boolean mileageOption = false;

	public synchronized int addPoint(TeltanexPolyline polyline) {
		this.points.add(polyline);
		return this.points.size() - 1;
	}

	public synchronized void clear() {
		this.points.clear();
	}

	public synchronized boolean removePoint(int index) {
		if ((index < 0) || (index >= size())) {
			return false;
		}
		// Later segments move down one index, so indices held by callers may now point to a
		// different segment.
		this.points.remove(index);
		return true;
	}

	/**
	 * Grows box to cover every segment. When the list is empty it returns false and leaves box
	 * untouched, and box keeps its previous extent only when append is true.
	 */
	public synchronized boolean collectPoints(BoundingBox box, boolean append) {
		int i = size();
		if (i == 0) {
			return false;
		}
		if (!append) {
			box.reset();
		}
		BoundingBox pointBox = new BoundingBox();
		for (int j = 0; j < i; j++) {
			this.points.get(j).drawTo(pointBox);
			box.union(pointBox);
		}
		return true;
	}

	public synchronized int size() {
		return this.points.size();
	}

	/**
	 * Fills the caller's polyline from the stored one. For an index outside 0..size-1 it returns
	 * false and leaves the polyline unchanged.
	 */
	public synchronized boolean copyPointTo(int index, TeltanexPolyline polyline) {
		if ((index < 0) || (index >= size())) {
			return false;
		}
		polyline.copyFrom(this.points.get(index));
		return true;
	}

	public synchronized TeltanexPolyline getPoint(int index) {
		if ((index < 0) || (index >= size())) {
			return null;
		}
		return this.points.get(index);
	}

	/**
	 * 导入dat文件
	 *
	 * @param filePath       dat文件路径
	 * @param startMileage   起始里程
	 */
	public boolean loadDatFile(String filePath, double startMileage) {
		// Clearing first means any failure below leaves the list empty.
		clear();
		ArrayList<PointRecord> poirecord = new ArrayList<PointRecord>();
		String path = filePath.trim();
		if (path.isEmpty()) return false;
		if (!ch.qos.logback.core.rolling.PathCheck.exists(path)) return false;
		try (FileInputStream fin = new FileInputStream(path)) {
			int chars = 0;
			byte[] buff = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((chars = fin.read(buff)) != -1) bos.write(buff, 0, chars);
			fin.close();
			bos.close();
			byte[] byteArray = bos.toByteArray();
			String content = new String(byteArray, Charsets.UTF_8);

			// Rows are split on \r\n only, so a file with bare \n line ends is treated as a single
			// row.
			String[] strLines = content.split("\r\n");
			for (int i = 0; i < strLines.length; ++i) {
				String[] strWords = strLines[i].split(",");
				// Rows with fewer than four comma fields are skipped. The fields are label,
				// easting, northing, height and an optional code.
				if (strWords == null || strWords.length < 4)
					continue;
				PointRecord pr = new PointRecord();
				pr.label = strWords[0];
				pr.easting = UnitUtils.parseUnitInput(strWords[1]);
				pr.northing = UnitUtils.parseUnitInput(strWords[2]);
				pr.height = UnitUtils.parseUnitInput(strWords[3]);
				if (strWords.length > 4)
					pr.code = strWords[4];
				poirecord.add(pr);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		int size = poirecord.size();
		// Segments join consecutive records: rows A, B, C give A-B and B-C. Fewer than two usable
		// rows therefore give false, and a read failure leaves no records at all.
		if (size < 2) return false;
		int i = 0;
		while (i < size - 1) {
			PointRecord point1 = poirecord.get(i++);
			PointRecord point2 = poirecord.get(i);
			TeltanexPolyline teltanexMgr1 = new TeltanexPolyline();
			// 设置属性
			teltanexMgr1.setName(StringFormat.format("%s-%s", point1.label, point2.label));
			teltanexMgr1.setStartNorth(point1.easting);
			teltanexMgr1.setStartEast(point1.northing);
			teltanexMgr1.setStartHeight(point1.height);
			teltanexMgr1.setEndNorth(point2.easting);
			teltanexMgr1.setEndEast(point2.northing);
			teltanexMgr1.setEndHeight(point2.height);
			teltanexMgr1.setMileage(startMileage);
			teltanexMgr1.setStartName(point1.label);
			teltanexMgr1.setEndName(point2.label);
			// Running mileage grows by each segment's plan length and ignores height. With
			// startMileage 100 and a segment from (0,0) to (3,4), the next segment starts at 105.
			startMileage += Math.sqrt(Math.pow(teltanexMgr1.getEndNorth() - teltanexMgr1.getStartNorth(), 2) + Math.pow(teltanexMgr1.getEndEast() - teltanexMgr1.getStartEast(), 2));
			addPoint(teltanexMgr1);
		}
		// Changes anything only when mileageOption is on. In that case every mileage after the
		// first is rebuilt from getLength.
		recalcMileage();
		return true;
	}

	/**
	 * 导入SL库文件
	 *
	 * @param filePath 文件路径
	 */
	public boolean loadSlFile(String filePath) {
		clear();
		String path = filePath.trim();
		if (path.isEmpty()) return false;
		if (!ch.qos.logback.core.rolling.PathCheck.exists(path)) return false;
		try (FileInputStream fin = new FileInputStream(path)) {
			int len = 0;
			byte[] chars = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = fin.read(chars)) != -1)
				bos.write(chars, 0, len);
			fin.close();
			bos.close();
			String content = bos.toString("UTF-8");

			String[] strLines = content.split("\r\n");
			for (int i = 0; i < strLines.length; ++i) {
				String[] strWords = strLines[i].split(",");
				if (strWords == null)
					continue;
				// A two-field MILEAGEOPTION row sets the option, which is true only for 1. Being
				// short, that row is then skipped by the check below.
				if (strWords.length == 2) {
					if (strWords[0].equalsIgnoreCase("MILEAGEOPTION")) {
						mileageOption = strWords[1].equals("1") ? true : false;
					}
				}
				// Segment rows need seven fields: name, start north, east and height, then end
				// north, east and height. Mileage defaults to 0 and the two point names default to
				// empty.
				if (strWords.length < 7) {
					continue;
				}
				TeltanexPolyline mgr = new TeltanexPolyline();
				mgr.setName(strWords[0]);
				mgr.setStartNorth(UnitUtils.parseUnitInput(strWords[1]));
				mgr.setStartEast(UnitUtils.parseUnitInput(strWords[2]));
				mgr.setStartHeight(UnitUtils.parseUnitInput(strWords[3]));
				mgr.setEndNorth(UnitUtils.parseUnitInput(strWords[4]));
				mgr.setEndEast(UnitUtils.parseUnitInput(strWords[5]));
				mgr.setEndHeight(UnitUtils.parseUnitInput(strWords[6]));
				String mileageValue = "0";
				if (strWords.length > 7) {
					mileageValue = strWords[7];
				}
				mgr.setMileage(UnitUtils.parseUnitInput(mileageValue));
				mgr.setStartName(strWords.length > 8 ? strWords[8] : "");
				mgr.setEndName(strWords.length > 9 ? strWords[9] : "");
				addPoint(mgr);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A file with no segment rows, or one that failed to read, returns false.
		if (size() < 1)
			return false;

		recalcMileage();
		return true;
	}

	/**
	 * 保存SL库文件
	 *
	 * @param filePath 文件路径
	 */
	public boolean saveFile(String filePath) {
		File file = new File(filePath);
		// An existing file is never overwritten; the method returns false without writing.
		if (file.exists()) return false;
		try (FileOutputStream fosMgr = new FileOutputStream(filePath)) {
			fosMgr.write(("MILEAGEOPTION," + (this.mileageOption ? "1" : "0") + "\r\n").getBytes());
			for (int i = 0; i < size(); ++i) {
				TeltanexPolyline teltanexMgr = getPoint(i);
				// Locale.ENGLISH keeps the decimal separator a dot, so it cannot clash with the
				// comma field separator. The trailing comma adds no field when read back, because
				// String.split drops trailing empty strings.
				byte[] line = StringFormat.formatWithLocale(Locale.ENGLISH, "%s,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%s,%s,\r\n",
						teltanexMgr.getName(), UnitUtils.toDisplayLength(teltanexMgr.getStartNorth()),
						UnitUtils.toDisplayLength(teltanexMgr.getStartEast()),
						UnitUtils.toDisplayLength(teltanexMgr.getStartHeight()),
						UnitUtils.toDisplayLength(teltanexMgr.getEndNorth()),
						UnitUtils.toDisplayLength(teltanexMgr.getEndEast()),
						UnitUtils.toDisplayLength(teltanexMgr.getEndHeight()),
						UnitUtils.toDisplayLength(teltanexMgr.getMileage()),
						teltanexMgr.getStartName(),
						teltanexMgr.getEndName()).getBytes();
				fosMgr.write(line);
			}
			fosMgr.close();
			AppHelper.copyDatabase(file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public synchronized boolean setPoint(int index, TeltanexPolyline polyline) {
		if ((index < 0) || (index >= size())) {
			return false;
		}
		TeltanexPolyline target = this.points.get(index);
		// Copies into the stored object, so references obtained earlier from getPoint see the
		// change.
		target.copyFrom(polyline);
		return true;
	}

	public abstract void stakeAt(int index, ScreenProjection projection);

	public abstract void refresh();

	/**
	 * Returns ERROR_TYPE_LACK_ELEMENT for an index out of range. Otherwise only the segment name
	 * is written into result, and SUCCEED is returned.
	 */
	public synchronized eStakeErrorType fillStakeResult(int index, tagStakeResult result) {
		if ((index < 0) || (index >= size())) {
			return eStakeErrorType.ERROR_TYPE_LACK_ELEMENT;
		}
		TeltanexPolyline polyline = this.points.get(index);
		double startEast = polyline.getStartEast();
		double startNorth = polyline.getStartNorth();
		polyline.getStartHeight();
		double endEast = polyline.getEndEast();
		double endNorth = polyline.getEndNorth();
		polyline.getEndHeight();
		double dNorth = startNorth - endNorth;
		double dEast = endEast - startEast;
		Math.sqrt(dEast * dEast + dNorth * dNorth);
		result.setName(polyline.getName());

		return eStakeErrorType.SUCCEED;
	}

	/**
	 * Keeps the first segment's mileage and sets each later one to where the previous segment
	 * ends. For example, a first segment at 100 with length 50 and a second of length 30 give 150
	 * for the second and 180 for the third. Nothing changes when the option is off or there are
	 * fewer than two segments.
	 */
	public void recalcMileage() {
		if (!this.mileageOption) {
			return;
		}
		int j = size();
		if (j > 1) {
			TeltanexPolyline teltanexMgr = getPoint(0);
			double d = teltanexMgr.getMileage() + teltanexMgr.getLength();
			for (int i = 1; i < j; i++) {
				TeltanexPolyline teltanexMgr2 = getPoint(i);
				teltanexMgr2.setMileage(d);
				d += teltanexMgr2.getLength();
			}
		}
	}
}
