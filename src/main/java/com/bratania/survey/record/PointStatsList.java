/*
 * Holds PointRecord entries and derives per-axis statistics of their local offsets: the mean, the
 * largest absolute deviation and the root mean square deviation, each measured against a reference
 * point. In tilted mode the first record supplies the reference and is left out of every sum;
 * otherwise the mean itself is the reference, so the RMS is taken about the mean. computeStats
 * replaces the cached PointStats on each call and leaves it null on an empty list or an exception.
 * getStats returns whatever is cached, and both methods lock on the list itself.
 */
package com.bratania.survey.record;

import app.files.Point3D;
import com.geo.coordconvert.xyhCoord;

import java.util.ArrayList;

public class PointStatsList extends ArrayList<PointRecord> {

    /**
     * 静态测量统计信息类
     */
    public static final class PointStats {
        public boolean tilted;  // 是否为倾斜测量数据
        public Point3D reference;     // 参照点
        public Point3D mean;          // 均值
        public int count;             // 记录数量（不含参照点）
        public Point3D maxDeviation;  // 最大偏差数
        public Point3D rms;           // 均方根误差
    }

    /**
     * 静态测量统计数据
     */
    private PointStats stats = null;

    /**
     * 默认构造函数，无参数
     */
    public PointStatsList() {
        super();
        synchronized (this) {
            this.stats = null;
        }
    }

    /**
     * 根据记录的数据列表，计算统计信息
     *
     * @param tilted 是否为倾斜测量数据
     * @return 计算是否成功
     */
    public boolean computeStats(boolean tilted) {
        int size = 0,  // 记录点个数
                count = 0; // 不包含地面参照点的记录数量
        // Index of the first record that enters the sums; 1 in tilted mode skips the reference
        // record.
        int startIndex = tilted? 1 : 0;
        double north = 0.0, // N坐标
                east = 0.0, // E坐标
                height = 0.0; // 高程

        // The whole computation holds the list's monitor, so a concurrent getStats waits and then
        // sees either the finished result or null, not a half-built object.
        synchronized (this) {
            // 清空旧数据
            synchronized (this) {
                this.stats = null;
            }
            // An empty list fails at once, with stats already cleared.
            if ((size = this.size()) == 0) {
                return false;
            }
			try {
                // 新建统计对象
                this.stats = new PointStats();
                this.stats.tilted = tilted;
                // Records other than the reference: for example, 4 records in tilted mode give 3.
                count = Math.max(0, size - (tilted ? 1 : 0));
                this.stats.count = count;
                this.stats.reference = new Point3D();
                this.stats.mean = new Point3D();
                this.stats.maxDeviation = new Point3D();
                this.stats.rms = new Point3D();

                // 计算参照点坐标
                if (tilted) {
                    // Axis order is kept throughout: Dy goes to the first coordinate (north), Dx
                    // to the second (east) and Dh to the third (height).
                    xyhCoord startOffset = get(0).localOffset;
                    stats.reference.setCoords3D(
                            startOffset.getDy(),
                            startOffset.getDx(),
                            startOffset.getDh());
                    startIndex = 1;
                }

                // 如果只有一条记录，且只包含参照点坐标，则均值为参照点坐标
                if (size == 1 && tilted) {
                    // A tilted list holding only the reference has nothing to average, so the mean
                    // is the reference itself.
                    north = stats.reference.xCoord;
                    east = stats.reference.yCoord;
                    height = stats.reference.zCoord;
                }
                // 坐标均值计算
                else {
                    for (int i = startIndex; i < size; i++) {
                        PointRecord point = get(i);
                        // 计算坐标和
                        north = north + point.localOffset.getDy();
                        east = east + point.localOffset.getDx();
                        height = height + point.localOffset.getDh();
                    }
                    // The divisor is never zero, because the single-record tilted case took the
                    // other branch. Example, untilted Dy offsets 1 and 3: sum 4, length 2, mean 2.
                    double length = (double) (size - startIndex);
                    north = north / length;
                    east = east / length;
                    height = height / length;
                }

                // 设置坐标均值
                stats.mean.setCoords3D(north, east, height);
                // Without a tilted reference the mean becomes the reference, so the deviations
                // below are measured from it.
                if (!tilted) {
                    stats.reference.setCoords3D(north, east, height);
                }

                // 遍历计算最大偏差数
                north = 0.0;
                east = 0.0;
                height = 0.0;
                for (int i = startIndex; i < size; i++) {
                    PointRecord point = get(i);
                    // Example, tilted with Dy 0 (reference), 2 and 4: deviations are 2 and 4, so
                    // the maximum is 4.
                    north = Math.max(north, Math.abs(point.localOffset.getDy() - this.stats.reference.xCoord));
                    east = Math.max(east, Math.abs(point.localOffset.getDx() - this.stats.reference.yCoord));
                    height = Math.max(height, Math.abs(point.localOffset.getDh() - this.stats.reference.zCoord));
                }
                stats.maxDeviation.setCoords3D(north, east, height);

                // 计算坐标均方根误差

                if (size <= 1 && tilted) {
                    north = 0.0;
                    east = 0.0;
                    height = 0.0;
                } else {
                    north = 0.0;
                    east = 0.0;
                    height = 0.0;
                    // Same tilted example: squares 4 and 16 sum to 20 over 2 records, giving an
                    // RMS of sqrt(10), about 3.16. Untilted Dy 1 and 3 give 1 about the mean of 2.
                    for (int i = startIndex; i < size; i++) {
                        PointRecord point = get(i);
                        north = north + Math.pow(point.localOffset.getDy() - this.stats.reference.xCoord, 2.0);
                        east = east + Math.pow(point.localOffset.getDx() - this.stats.reference.yCoord, 2.0);
                        height = height + Math.pow(point.localOffset.getDh() - this.stats.reference.zCoord, 2.0);
                    }
                    count = size - startIndex;
                    north = Math.sqrt(north / (double) count);
                    east = Math.sqrt(east / (double) count);
                    height = Math.sqrt(height / (double) count);
                }
                stats.rms.setCoords3D(north, east, height);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
                // Reached only after an exception; dropping the partly filled stats makes getStats
                // return null rather than incomplete values.
                this.stats = null;
                return false;
        }
    }
	
	/**
     * 获取统计数据
     *
     * @return 统计信息对象
     */
    public PointStats getStats() {
        // Returns null until a computeStats call succeeds, and again after a failed or empty one.
        synchronized (this) {
            return this.stats;
        }
    }
}
