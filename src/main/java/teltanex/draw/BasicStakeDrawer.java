/*
 * Keeps a list of stake lines and draws them on the map canvas, with extra markers for one
 * selected line. stakeAt picks a line and builds a TeltanexManager that holds that line's end
 * point. After that, both computeStakeResult and draw pass their work to that manager.
 * computeStakeResult stores the latest device position and result, and draw reads them along with
 * the selected line. Until stakeAt has chosen a valid index, draw returns at once and
 * computeStakeResult returns null.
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
import app.activity.LicenseState;
import app.files.Polar;
import app.map.overlay.ScreenMapConverter;
import app.map.overlay.ScreenProjection;

import com.geo.roadlib.eStakeErrorType;
import com.geo.roadlib.tagStakeResult;
import com.bratania.cube.config.TeltanexLineConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.teltanex.StakeNodeWrapper;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexOverlay;
import com.bratania.survey.teltanex.TeltanexPointList;
import com.bratania.survey.teltanex.TeltanexPolyline;
import com.bratania.survey.teltanex.TeltanexRenderer;

import geodesy3.LocalTransform;

import java.util.Locale;

import maps.delegate.StreetViewPanorama;

import calc.ScaleMath;

import text.StringFormat;

/**
 * Draws the list and hands the selected line's end point to a TeltanexManager, which then draws
 * and stakes that point.
 */
public class BasicStakeDrawer extends TeltanexPointList    // 基础放样绘制器
        implements TeltanexRenderer, TeltanexOverlay
{
    // 单例模式
    private static BasicStakeDrawer instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls;
     * the constructor is public, so other instances can still be made directly.
     */
    public static BasicStakeDrawer getInstance() {
        if (instance == null) {
            instance = new BasicStakeDrawer();
        }
        return instance;
    }

    // 成员变量
    private int selectedIndex;

    /**
     * The line taken from the list at selectedIndex, or null when no valid index is selected; draw
     * returns at once while it is null.
     */
    private TeltanexPolyline selectedStake;
    /**
     * Created by the first valid stakeAt and never reset to null afterwards; once it is set, draw
     * and computeStakeResult hand their work to it.
     */
    TeltanexManager subDrawer;
    /**
     * Result used by draw for the device-to-target line; each stakeAt resets it to null before any
     * recomputation.
     */
    private tagStakeResult stakeResult;
    /**
     * Last device north and east. They are the origin of the magenta line, and the target end is
     * this position plus the result's north and east deltas.
     */
    private double offsetNorth, offsetEast;
    /**
     * Last position record passed to computeStakeResult; stakeAt passes it again when a position
     * is already known.
     */
    private GpsPosData gpsData;
    private boolean warned;

    // 构造方法
    public BasicStakeDrawer() {
        super();
        // -1 means nothing is selected; computeStakeResult returns null while this is negative.
        selectedIndex = -1;
        selectedStake = null;
        subDrawer = null;
        stakeResult = null;
        // Zero offsets mean no position has arrived yet; stakeAt only recomputes when their
        // absolute values sum to more than 0.0001.
        offsetNorth = offsetEast = 0.0f;
        // Starts as an empty record rather than null.
        gpsData = new GpsPosData();
        warned = false;
    }

    // TeltanexRenderer methods
    @Override
    public void draw(DrawContext renderContext) {
        // 未放样不绘制
        if (selectedStake == null) {
            return;
        }
        Activity mainActivity = AppHelper.getMainActivity();
        // A non-positive text scale is treated as unset, so it is derived from the canvas width
        // and written back into the shared context, which subDrawer.draw then receives.
        if (renderContext.textScale <= 0.0f) {
            int width = renderContext.canvas.getWidth();
            renderContext.textScale = (float) ScaleMath.scaleFactor(width, width, width, 240);
        }
        // A new paint is made each frame; each color set below stays in effect for every later
        // call in this pass until the next change.
        Paint mPaint = new Paint();
        mPaint.setColor(0xFF0000FF);    // 画笔: 蓝色
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextSize(renderContext.textScale);
        TeltanexPolyline teltanexPolyline = null;
        // An index is skipped only when it is the selected one and no manager exists; once
        // subDrawer is set, every list line is drawn here.
        for (int i = 0; i < size(); i++) {
            // 根据指定编号i, 得到绘制时每条线段
            if (i != selectedIndex || subDrawer != null) {    // 若是已经放样点时并且没有子项, 不进行绘制
                teltanexPolyline = getPoint(i);
                if (teltanexPolyline != null) {

                    // 绘制放样的点: 属于地图的绘制
                    Point startPoint = renderContext.transform.toScreenPoint(teltanexPolyline.getStartNorth(), teltanexPolyline.getStartEast());
                    Point endPoint = renderContext.transform.toScreenPoint(teltanexPolyline.getEndNorth(), teltanexPolyline.getEndEast());
                    mPaint.setColor(-16711936);
                    renderContext.canvas.drawLine((float) startPoint.x, (float) startPoint.y, (float) endPoint.x, (float) endPoint.y, mPaint);
                    // Labels sit two text scales right of and below the end point; for example, a
                    // textScale of 12 puts the label 24 px right and 24 px down.
                    renderContext.canvas.drawText(teltanexPolyline.getEndName(), endPoint.x + (renderContext.textScale * 2.0f), endPoint.y + (renderContext.textScale * 2.0f), mPaint);
                }
            }
        }

        // 当前放样点为子项时, 将复用subDrawer来画: 实测点到待放样点连线/测量距离绘制
        if (subDrawer != null) {
            // Returning here skips the flags, red line and range lines below, so when a manager
            // exists the selected point's detail comes only from subDrawer.draw.
            subDrawer.draw(renderContext);
            return;
        }

        Point startPoint = renderContext.transform.toScreenPoint(selectedStake.getStartNorth(), selectedStake.getStartEast());
        Point endPoint = renderContext.transform.toScreenPoint(selectedStake.getEndNorth(), selectedStake.getEndEast());
        // Endpoint circle radius is half the text scale, with a 2 px minimum; for example, a
        // textScale of 3 truncates to 1 and is then raised to 2.
        int size = (int) (renderContext.textScale / 2.0f);
        if (size < 2) {
            size = 2;
        }
        renderContext.canvas.drawCircle((float) startPoint.x, (float) startPoint.y, (float) size, mPaint);
        renderContext.canvas.drawCircle((float) endPoint.x, (float) endPoint.y, (float) size, mPaint);
        Bitmap blueBitmap = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.blue_48);
        int textSizeFactor = (int) (renderContext.textScale / 2.0f);
        // Flags are moved five half-scales to the left, and their bottom sits seven half-scales
        // below the point; with a textScale of 20 that is 50 px left and 70 px down.
        renderContext.canvas.drawBitmap(blueBitmap, (float) ((startPoint.x - (textSizeFactor * 5))), (float) ((startPoint.y - blueBitmap.getHeight()) + (textSizeFactor * 7)), mPaint);
        Bitmap redBitmap = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.red_48);
        renderContext.canvas.drawBitmap(redBitmap, (float) (endPoint.x - (textSizeFactor * 5)), (float) ((endPoint.y - redBitmap.getHeight()) + (textSizeFactor * 7)), mPaint);
        mPaint.setColor(-65536);
        renderContext.canvas.drawLine((float) startPoint.x, (float) startPoint.y, (float) endPoint.x, (float) endPoint.y, mPaint);
        renderContext.canvas.drawText(StringFormat.formatWithLocale(Locale.ENGLISH, "%s", selectedStake.getStartName()), startPoint.x + (renderContext.textScale * 2.0f), startPoint.y + (renderContext.textScale * 2.0f), mPaint);
        renderContext.canvas.drawText(StringFormat.formatWithLocale(Locale.ENGLISH, "%s", selectedStake.getEndName()), endPoint.x + (renderContext.textScale * 2.0f), endPoint.y + (renderContext.textScale * 2.0f), mPaint);

        // 有放样结果时, 绘制设备到放样点的连线
        if (stakeResult != null) {
            // Target is the device position shifted by the result's deltas, so the magenta line
            // runs from the device to the point being staked.
            Point targetPoint = renderContext.transform.toScreenPoint(offsetNorth + stakeResult.getDetalN(), offsetEast + stakeResult.getDetalE());
            mPaint.setColor(Color.rgb(255, 0, 255));
            Point devicePoint = renderContext.transform.toScreenPoint(offsetNorth, offsetEast);
            renderContext.canvas.drawLine((float) devicePoint.x, (float) devicePoint.y, (float) targetPoint.x, (float) targetPoint.y, mPaint);
            renderContext.projection.drawDirectionMarker(renderContext.view, renderContext.transform, renderContext.canvas, renderContext.origin);
            // Range lines appear only while the distance is below three prompt ranges, less a
            // 0.0001 margin; for example, a prompt range of 0.5 shows them below about 1.4999.
            if ((TeltanexLineConfig.getInstance().getPromptRange() * 3.0d) - stakeResult.getDistance() > 0.0001d) {

                // 当前放样距离小于提醒范围的3倍, 绘制放样线两侧范围
                ScreenMapConverter screenMapConverter = renderContext.transform;
                Canvas canvas = renderContext.canvas;
                if (selectedStake != null) {
                    double range = TeltanexLineConfig.getInstance().getPromptRange();
                    // 提醒范围过小时不绘制
                    if (range < 0.01) {
                    } else {
                        Paint mTmpPaint = new Paint();
                        mTmpPaint.setColor(Color.rgb(0, 158, 219));
                        mTmpPaint.setAntiAlias(true);
                        int axis = 0;
                        // atan2(east difference, north difference) gives the line's bearing
                        // measured from north toward east, and the two angles below turn it a
                        // quarter turn either way.
                        double angle = Math.atan2(selectedStake.getEndEast() - selectedStake.getStartEast(),
                                                  selectedStake.getEndNorth() - selectedStake.getStartNorth());
                        double angle2 = angle - 1.5707963267948966d;    // 起点到终点的角度-90 (这里是线的左侧)
                        double angle3 = angle + 1.5707963267948966d;    // 起点到终点的角度+90 (这里是线的右侧)

                        Point fromPoint = new Point();
                        Point toPoint = new Point();
                        // Three passes draw one line on each side at one, two and three prompt
                        // ranges; for example, a range of 0.5 gives offsets of 0.5, 1.0 and 1.5.
                        while (axis < 3) {
                            axis++;
                            double dis = axis * range;
                            // Start and end go through the same helpers with the same angle and
                            // distance, and the resulting pair is drawn as one offset line.
                            double y = Polar.cosineOffset(angle2, dis, selectedStake.getStartNorth());
                            double x = SinTermSum.sinTimesPlus(angle2, dis, selectedStake.getStartEast());
                            double y2 = Polar.cosineOffset(angle2, dis, selectedStake.getEndNorth());
                            double x2 = SinTermSum.sinTimesPlus(angle2, dis, selectedStake.getEndEast());
                            // 计算左侧线，并绘制
                            fromPoint = screenMapConverter.toScreenPoint(y, x);
                            toPoint = screenMapConverter.toScreenPoint(y2, x2);
                            canvas.drawLine((float) fromPoint.x, (float) fromPoint.y,
                                            (float) toPoint.x, (float) toPoint.y, mTmpPaint);

                            // 计算右侧线，并绘制
                            double x3 = Polar.cosineOffset(angle3, dis, selectedStake.getStartNorth());
                            double x4 = SinTermSum.sinTimesPlus(angle3, dis, selectedStake.getStartEast());
                            double x5 = Polar.cosineOffset(angle3, dis, selectedStake.getEndNorth());
                            double x6 = SinTermSum.sinTimesPlus(angle3, dis, selectedStake.getEndEast());
                            fromPoint = screenMapConverter.toScreenPoint(x3, x4);
                            toPoint = screenMapConverter.toScreenPoint(x5, x6);
                            canvas.drawLine((float) fromPoint.x, (float) fromPoint.y,
                                            (float) toPoint.x, (float) toPoint.y, mTmpPaint);
                        }
                    }
                }
                // The flag is set while inside the triple range and cleared in the else branch
                // once outside; stakeAt also clears it.
                if (!warned) {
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

    @Override
    public void refresh() {}

    @Override
    public void stakeAt(int i, ScreenProjection projection) {
        // Selection fields are reset before the bounds check, so an out-of-range index still drops
        // the old result and is kept in selectedIndex.
        selectedIndex = i;
        warned = false;
        stakeResult = null;
        // On an invalid index only selectedStake is cleared; subDrawer keeps its earlier point,
        // but draw returns before using it.
        if (i < 0 || i >= size()) {
            selectedStake = null;
            return;
        }
        selectedStake = getPoint(selectedIndex);
        if (subDrawer == null) {
            subDrawer = new TeltanexManager();
        }
        // The manager is cleared first, then given only the selected line's end point, which is
        // selected at index 0.
        subDrawer.clearPoints();
        StakeNodeWrapper stakeNodeWrapper = new StakeNodeWrapper();
        stakeNodeWrapper.setName(selectedStake.getEndName());
        stakeNodeWrapper.setNorth(selectedStake.getEndNorth());
        stakeNodeWrapper.setEast(selectedStake.getEndEast());
        stakeNodeWrapper.setHeight(selectedStake.getEndHeight());
        subDrawer.addPoint(stakeNodeWrapper);
        subDrawer.selectIndex(0, projection);
        // Recomputes at once when a position is already known and LicenseState.currentState()
        // returns 2, passing the stored gpsData again.
        if (Math.abs(offsetNorth) + Math.abs(offsetEast) > 0.0001d && LicenseState.currentState() == 2) {
            computeStakeResult(gpsData);
        }
    }

    @Override
    public void drawOverlay(StreetViewPanorama overlayHost, LocalTransform transform, Canvas canvas, CoordHolder coord, double north, float east) {
    }

    /**
     * Stores the report and its coordinates even when nothing is selected, so draw and a later
     * stakeAt use the newest position. When a manager exists, its result is stored and returned.
     * Otherwise a result object is reused or created, and it is set to null if the index no longer
     * fits the list. Returns null when selectedIndex is negative or the list is empty.
     */
    public tagStakeResult computeStakeResult(GpsPosData dataReported) {
        gpsData = dataReported;
        CoordHolder currentCoord = gpsData.getPosition();
        // getX is used as north and getY as east, matching the north, east order in which draw
        // passes these offsets to toScreenPoint.
        double deviceNorth = currentCoord.getX();
        double deviceEast = currentCoord.getY();
        double deviceHeight = currentCoord.getH();

        this.offsetNorth = deviceNorth;
        this.offsetEast = deviceEast;
        if (selectedIndex >= 0 && size() > 0) {
            if (subDrawer != null) {
                stakeResult = subDrawer.setReferenceRecord(dataReported);
                return stakeResult;
            }
            if (stakeResult == null) {
                stakeResult = new tagStakeResult();
            }
            eStakeErrorType expectedType = eStakeErrorType.SUCCEED;
            int i2 = selectedIndex;
            eStakeErrorType checkedType;
            // The bounds check runs under this object's monitor; only an index outside the list
            // changes checkedType.
            synchronized (this) {
                if (i2 < 0 || i2 >= size()) {
                    checkedType = eStakeErrorType.ERROR_TYPE_LACK_ELEMENT;
                } else {
                    checkedType = expectedType;
                }
            }
            if (expectedType != checkedType) {
                stakeResult = null;
            }
            return stakeResult;
        }
        return null;
    }
}
