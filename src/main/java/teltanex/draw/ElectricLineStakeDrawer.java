/*
 * Draws a list of lines on the map canvas, labelling the points and marking one selected line with
 * flags and mileage labels. When a stake result exists, it also draws a device-to-target line and,
 * near the target, parallel range lines. stakeAt copies the chosen line, fits the map view to that
 * line's extent and, if a device position is stored, fills stakeResult through fillStakeResult.
 * draw reads the selected line, the stored result and the offsets, so the selection only appears
 * after a valid stakeAt. refresh writes the list to ElectricLineLibrary.SL in the project data
 * folder after deleting any existing file there.
 */
package teltanex.draw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import androidx.appcompat.app.SinTermSum;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.files.Polar;
import app.map.overlay.ScreenMapConverter;
import app.map.overlay.ScreenProjection;

import com.geo.roadlib.eStakeErrorType;
import com.geo.roadlib.tagStakeResult;
import com.bratania.base.MileageType;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.TeltanexLineConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.teltanex.TeltanexOverlay;
import com.bratania.survey.teltanex.TeltanexPointList;
import com.bratania.survey.teltanex.TeltanexPolyline;
import com.bratania.survey.teltanex.TeltanexRenderer;

import geodesy3.LocalTransform;

import java.io.File;
import java.util.Locale;

import maps.delegate.StreetViewPanorama;

import calc.ScaleMath;

import text.StringFormat;

public class ElectricLineStakeDrawer extends TeltanexPointList    // 电力线放样绘制器
        implements TeltanexRenderer, TeltanexOverlay
{
    // 静态单例方法
    private static ElectricLineStakeDrawer instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls;
     * the constructor is public, so other instances can still be made directly.
     */
    public static ElectricLineStakeDrawer getInstance() {
        if (instance == null) {
            instance = new ElectricLineStakeDrawer();
        }
        return instance;
    }

    // 成员变量
    private int selectedIndex;
    /**
     * A separate copy of the list line at selectedIndex, filled by stakeAt, or null when no valid
     * index is selected.
     */
    private TeltanexPolyline selectedStake;
    /**
     * Set only when fillStakeResult reports SUCCEED; otherwise null, and draw then shows no device
     * line or range lines.
     */
    private tagStakeResult stakeResult;
    /**
     * Stored device north, used as the origin of the magenta line; the target end adds the
     * result's north delta.
     */
    private double offsetNorth;
    private double offsetEast;
    /**
     * Kept alongside north and east and written back in stakeAt; draw does not read it.
     */
    private double offsetHeight;
    /**
     * Becomes true while the device is within three prompt ranges and is cleared again outside
     * that range or by stakeAt.
     */
    private boolean warned;

    // 构造方法
    public ElectricLineStakeDrawer() {
        super();
        // -1 means nothing is selected, so draw labels the list but returns before drawing
        // selection markers.
        selectedIndex = -1;
        selectedStake = null;
        stakeResult = null;
        // All offsets start at zero, which stakeAt reads as no stored position.
        offsetNorth = offsetEast = offsetHeight = 0.0D;
        warned = false;
    }

    // TeltanexRenderer methods
    @Override
    public void draw(DrawContext renderContext) {
        Activity mainActivity = AppHelper.getMainActivity();

        // 界面不存在或已销毁时不绘制
        if (mainActivity == null || AppHelper.isActivityDestroyed(mainActivity)) {
            // Returning here also avoids asking a missing or destroyed activity for resources when
            // loading the flag bitmaps below.
            return;
        }
        // A non-positive text scale is treated as unset, so it is derived from the canvas width
        // and written back into the shared context.
        if (renderContext.textScale <= 0.0f) {    // 文字尺寸
            int length = renderContext.canvas.getWidth();
            renderContext.textScale = (float) ScaleMath.scaleFactor(length, length, length, 240);
        }
        Paint mPaint = new Paint();
        mPaint.setColor(0xFF0000FF);    // 画笔: 蓝色
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextSize(renderContext.textScale);

        // 第一个循环: 绘制所有待放样导线
        TeltanexPolyline teltanexPolyline = null;
        // Each line gets a start-name label, and only the last index also gets its end-name label.
        for (int i = 0; i < size(); i++) {
            // 根据指定编号i, 得到绘制时每条线段
            teltanexPolyline = getPoint(i);
            if (teltanexPolyline != null) {
                // 绘制文本: 放样点名称
                Point startPoint = renderContext.transform.toScreenPoint(teltanexPolyline.getStartNorth(), teltanexPolyline.getStartEast());
                Point endPoint = renderContext.transform.toScreenPoint(teltanexPolyline.getEndNorth(), teltanexPolyline.getEndEast());
                mPaint.setColor(-16777216);
                // The selected line is skipped here because it is drawn again in red further down.
                if (i != selectedIndex) {
                    renderContext.canvas.drawLine((float) startPoint.x, (float) startPoint.y, (float) endPoint.x, (float) endPoint.y, mPaint);
                }
                renderContext.canvas.drawText(StringFormat.formatWithLocale(Locale.ENGLISH, "%s", teltanexPolyline.getStartName()),
                                              ((float) startPoint.x) + renderContext.textScale * 2.0f, ((float) startPoint.y) + (renderContext.textScale * 2.0f), mPaint);
                if (i + 1 == size()) {
                    renderContext.canvas.drawText(StringFormat.formatWithLocale(Locale.ENGLISH, "%s", teltanexPolyline.getEndName()),
                                                  ((float) endPoint.x) + renderContext.textScale * 2.0f, ((float) endPoint.y) + (renderContext.textScale * 2.0f), mPaint);
                }
            }
        }

        // 绘制选中待放样的导线
        if (selectedStake == null) {
            // Everything after this needs a selection, so with no valid stakeAt only the list and
            // its labels appear.
            return;
        }
        Point startPoint = renderContext.transform.toScreenPoint(selectedStake.getStartNorth(), selectedStake.getStartEast());
        Point endPoint = renderContext.transform.toScreenPoint(selectedStake.getEndNorth(), selectedStake.getEndEast());

        // 绘制当前待放样线两个端点
        {
            // Endpoint circle radius is half the text scale, with a 2 px minimum; for example, a
            // textScale of 3 truncates to 1 and is then raised to 2.
            int pointRadius = (int) (renderContext.textScale / 2.0f);
            if (pointRadius < 2) {
                pointRadius = 2;
            }
            renderContext.canvas.drawCircle((float) startPoint.x, (float) startPoint.y, (float) pointRadius, mPaint);
            renderContext.canvas.drawCircle((float) endPoint.x, (float) endPoint.y, (float) pointRadius, mPaint);

            // 分别绘制蓝色和红色小旗帜
            Bitmap blueBitmap = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.blue_48);
            int yOffset = (int) (renderContext.textScale / 2.0f);
            // The flag is moved five half-scales left, and its bottom sits seven half-scales below
            // the point; with a textScale of 20 that is 50 px left and 70 px down.
            renderContext.canvas.drawBitmap(blueBitmap, ((float) ((startPoint.x - (yOffset * 5)))),
                                            ((float) (((startPoint.y - blueBitmap.getHeight()) + (yOffset * 7)))), mPaint);
            Bitmap redBitmap = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.red_48);
            renderContext.canvas.drawBitmap(redBitmap, (float) (endPoint.x - (yOffset * 5)),
                                            (float) ((endPoint.y - redBitmap.getHeight()) + (yOffset * 7)), mPaint);

            // 绘制放样线
            mPaint.setColor(-65536);
            renderContext.canvas.drawLine((float) startPoint.x, (float) startPoint.y, (float) endPoint.x, (float) endPoint.y, mPaint);
            // The start label shows the line's mileage, and the end label shows mileage plus
            // length. For example, a mileage of 100 and a length of 25 label the end 125, before
            // display conversion and formatting.
            MileageType mileageType = SystemConfig.getInstance().getMileageType();
            renderContext.canvas.drawText(StringFormat.formatWithLocale(Locale.ENGLISH, "%s(%s)", selectedStake.getStartName(),
                                                                        mileageType.format(UnitUtils.toDisplayLength(selectedStake.getMileage()))),
                                          ((float) startPoint.x) + renderContext.textScale * 2.0f, ((float) startPoint.y) + (renderContext.textScale * 2.0f), mPaint);
            double lineMileage = selectedStake.getMileage() + selectedStake.getLength();
            renderContext.canvas.drawText(StringFormat.formatWithLocale(Locale.ENGLISH, "%s(%s)", selectedStake.getEndName(),
                                                                        mileageType.format(UnitUtils.toDisplayLength(lineMileage))),
                                          ((float) endPoint.x) + renderContext.textScale * 2.0f, ((float) endPoint.y) + (renderContext.textScale * 2.0f), mPaint);

            // 有放样结果时
            if (stakeResult != null) {
                // 当前设备和要放样点连线, 绘制品红色
                Point targetPoint = renderContext.transform.toScreenPoint(offsetNorth + stakeResult.getDetalN(),
                                                                          offsetEast + stakeResult.getDetalE());
                // The magenta line runs from the stored device position to that position shifted
                // by the result's north and east deltas.
                mPaint.setColor(Color.rgb(255, 0, 255));
                Point devicePoint = renderContext.transform.toScreenPoint(offsetNorth, offsetEast);
                renderContext.canvas.drawLine((float) devicePoint.x, (float) devicePoint.y, (float) targetPoint.x, (float) targetPoint.y, mPaint);

                renderContext.projection.drawDirectionMarker(renderContext.view, renderContext.transform, renderContext.canvas, renderContext.origin);
                // Range lines appear only while the distance is below three prompt ranges, less a
                // 0.0001 margin; for example, a prompt range of 0.5 shows them below about 1.4999.
                if ((TeltanexLineConfig.getInstance().getPromptRange() * 3.0d) - stakeResult.getDistance() > 0.0001d) {
                    // 当前放样距离小于提醒范围的3倍, 绘制放样范围

                    // 在放样线两侧各绘制3条平行线
                    ScreenMapConverter screenMapConverter = renderContext.transform;
                    Canvas canvas = renderContext.canvas;
                    double range = TeltanexLineConfig.getInstance().getPromptRange();

                    // 提醒范围过小时不绘制
                    if (range < 0.01) {
                    } else {
                        Paint mTmpPaint = new Paint();
                        mTmpPaint.setColor(Color.rgb(0, 158, 219));
                        mTmpPaint.setAntiAlias(true);
                        int axis = 0;
                        // 求当前线的角度
                        double angle = Math.atan2(selectedStake.getEndEast() - selectedStake.getStartEast(),
                                                  selectedStake.getEndNorth() - selectedStake.getStartNorth());
                        // These two angles are the line's bearing, measured from north toward east
                        // by atan2, turned a quarter turn each way.
                        double angle2 = angle - 1.5707963267948966d;    // 起点到终点的角度-90 (这里是线的左侧)
                        double angle3 = angle + 1.5707963267948966d;    // 起点到终点的角度+90 (这里是线的右侧)

                        Point fromPoint = new Point();
                        Point toPoint = new Point();
                        // Three passes give offsets of one, two and three prompt ranges on each
                        // side; for example, a range of 0.5 gives offsets of 0.5, 1.0 and 1.5.
                        while (axis < 3) {
                            axis++;
                            // 计算第axis条平行线距放样线的偏移距离
                            double dis = axis * range;

                            // 计算线左侧范围
                            double y = Polar.cosineOffset(angle2, dis, selectedStake.getStartNorth());
                            double x = SinTermSum.sinTimesPlus(angle2, dis, selectedStake.getStartEast());
                            // Start and end go through the same helpers with the same angle and
                            // distance, and the resulting pair is drawn as one offset line.
                            double y2 = Polar.cosineOffset(angle2, dis, selectedStake.getEndNorth());
                            double x2 = SinTermSum.sinTimesPlus(angle2, dis, selectedStake.getEndEast());
                            // 获取左边线屏幕起点与终点
                            fromPoint = screenMapConverter.toScreenPoint(y, x);
                            toPoint = screenMapConverter.toScreenPoint(y2, x2);
                            canvas.drawLine((float) fromPoint.x, (float) fromPoint.y, (float) toPoint.x, (float) toPoint.y, mTmpPaint);

                            // 计算线右侧范围
                            double x3 = Polar.cosineOffset(angle3, dis, selectedStake.getStartNorth());
                            double x4 = SinTermSum.sinTimesPlus(angle3, dis, selectedStake.getStartEast());
                            double x5 = Polar.cosineOffset(angle3, dis, selectedStake.getEndNorth());
                            double x6 = SinTermSum.sinTimesPlus(angle3, dis, selectedStake.getEndEast());
                            fromPoint = screenMapConverter.toScreenPoint(x3, x4);
                            toPoint = screenMapConverter.toScreenPoint(x5, x6);
                            canvas.drawLine((float) fromPoint.x, (float) fromPoint.y, (float) toPoint.x, (float) toPoint.y, mTmpPaint);
                        }
                    }

                    if (warned == false) {
                        warned = true;
                    }
                    // At 0.02 or less, notifyTeltanexMode5(10) is called on every frame that stays
                    // that close, not only once.
                    if (stakeResult.getDistance() <= 0.02d) {
                        SurveyNotifier.getInstance().notifyTeltanexMode5(10);
                    }
                } else if (warned) {
                    warned = false;
                }
            }
        }
    }

    @Override
    public void refresh() {
        // 库文件路径
        String libraryPath = ProjectManager.getInstance().getDataPath() + "/ElectricLineLibrary.SL";
        // An existing library file is deleted before saveFile is given the same path.
        File libraryFile = new File(libraryPath);
        if (libraryFile.exists()) {
            // 删除已有文件
            libraryFile.delete();
        }
        saveFile(libraryPath);
    }

    @Override
    public void stakeAt(int index, ScreenProjection projection) {
        // Selection fields are reset before the bounds check, so an out-of-range index still drops
        // the old result and is kept in selectedIndex.
        selectedIndex = index;
        warned = false;
        stakeResult = null;
        if (index < 0 || index >= size()) {
            selectedStake = null;
            return;
        }
        // A new TeltanexPolyline is filled through copyPointTo rather than taken with getPoint.
        selectedStake = new TeltanexPolyline();
        copyPointTo(selectedIndex, selectedStake);
        // 根据当前放样线，设置地图可视范围
        double northMin = Math.min(selectedStake.getStartNorth(), selectedStake.getEndNorth());
        double northMax = Math.max(selectedStake.getStartNorth(), selectedStake.getEndNorth());
        double eastMin = Math.min(selectedStake.getStartEast(), selectedStake.getEndEast());
        double eastMax = Math.max(selectedStake.getStartEast(), selectedStake.getEndEast());
        projection.fitBounds(northMin, northMax, eastMin, eastMax);
        // The result is recomputed only when a position is stored, meaning the absolute north and
        // east sum to more than 0.0001.
        if (Math.abs(offsetNorth) + Math.abs(offsetEast) > 0.0001d) {
            double offNorth = offsetNorth;
            double offEast = offsetEast;
            double offHeight = offsetHeight;
            if (selectedIndex >= 0 && size() > 0) {
                this.offsetNorth = offNorth;
                this.offsetEast = offEast;
                this.offsetHeight = offHeight;
                // An existing result object would be reused; it is always null at this point
                // because it was cleared at the top.
                if (stakeResult == null) {
                    stakeResult = new tagStakeResult();
                }
                // Any return value other than SUCCEED drops the result, so draw then shows no
                // device line.
                if (eStakeErrorType.SUCCEED != fillStakeResult(selectedIndex, stakeResult)) {
                    stakeResult = null;
                }
            }
        }
    }

    @Override
    public void drawOverlay(StreetViewPanorama overlayHost, final LocalTransform paramLocalTransform1,
                            final Canvas paramCanvas, final CoordHolder origin, final double offsetNorth, final float offsetEast) {
    }
}
