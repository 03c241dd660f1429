/*
 * Builds the title and value text pairs shown in a survey display bar, one SurveyField per call,
 * writing into pooled NativeString objects. fillTitle maps a field to a localized title resource
 * and writes it into a supplied string or a newly obtained pooled one. fillValues first gathers
 * position data, either from the station target in licence state 3 or from a locked read of the
 * shared SolutionManager. It then formats the field from that data, the point layer, or the stake
 * result of the active work mode. A final pass turns signed values into an unsigned number plus a
 * direction title, and falls back to fillTitle for all other fields.
 */
package app.survey.display;

import angle.AngleConverter;
import app.activity.AppHelper;
import app.activity.LicenseState;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.Point3D;
import app.gnss2.GnssTime;
import app.store.StationSettings;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.geo.roadlib.tagStakeResult;
import com.bratania.base.MileageType;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.LineTeltanexMaker;
import com.bratania.survey.teltanex.StakeNodeWrapper;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexPolyline;
import com.bratania.survey.teltanex.TeltanexSession;
import gnss.receiver.BaseStation;
import gnss.receiver.ReceiverBase;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import java.util.Locale;
import survey.teltanex.StakeSlopeRecord;
import survey.teltanex.StakeSlopeStaker;
import text.StringFormat;

/**
 * Holds no state apart from the shared instance, so each result depends only on the arguments and
 * on the singletons read at call time.
 */
public class DisplayBarFormatter
{

    /**
     * Null until the first getInstance call, then kept for reuse.
     */
    private static DisplayBarFormatter instance = null;

    /**
     * Creates the formatter only while the field is still null; every later call returns that same
     * object.
     */
    public static DisplayBarFormatter getInstance()
    {
        if (instance == null)
        {
            instance = new DisplayBarFormatter();
        }
        return instance;
    }

    /**
     * Looks up the title resource for a field and writes its localized text. With a non-null out,
     * the text replaces its contents and out is returned. With a null out, a new pooled string
     * tagged getTitle() is obtained and returned. A field with no mapping clears out, or returns
     * null when out was null, so fields absent from this switch, such as Slope, get an empty
     * title.
     */
    public NativeString fillTitle(SurveyField field, NativeString out)
    {
        // -1 means no title was found, and it is checked after the switch.
        int value = -1;

        switch (field)
        {
            case PointName:
                value = R.string.string_display_bar_name;
                break;

            case North:
                value = R.string.string_display_bar_north;
                break;

            case East:
                value = R.string.string_display_bar_east;
                break;

            case Height:
                value = R.string.string_display_bar_height;
                break;

            case Longitude:
                value = R.string.string_display_bar_longitude;
                break;

            case Latitude:
                value = R.string.string_display_bar_latitude;
                break;

            case Altitude:
                value = R.string.string_display_bar_altitude;
                break;

            case AntennaHeight:
                value = R.string.string_display_bar_antenna_height;
                break;

            case Velocity:
                value = R.string.string_display_bar_velocity;
                break;

            case LocalTime:
                value = R.string.string_display_bar_time;
                break;

            case DistanceFromBase:
                value = R.string.string_display_bar_distance_to_base;
                break;

            case DistFromLastSurveyedPoint3D:
                value = R.string.string_display_bar_point_distance;
                break;

            case DistFromLastSurveyedPoint2D:
                value = R.string.string_display_bar_point_distance_h;
                break;

            case HeightDiffFromLastSurveyedPoint:
                value = R.string.string_display_bar_point_distance_v;
                break;

            case LastSurveyPointCode:
                value = R.string.project_file_export_define_code;
                break;

            case TargetName:
                value = R.string.string_display_bar_target;
                break;

            case Distance:
                value = R.string.string_display_bar_distance;
                break;

            case DeltaNorthing:
                value = R.string.string_display_bar_to_north_south;
                break;

            case DeltaEasting:
                value = R.string.string_display_bar_to_east_west;
                break;

            case CutAndFill:
                value = R.string.string_display_bar_to_up;
                break;

            case LineMileage:
                value = R.string.string_display_bar_line_mileage;
                break;

            case LineOffset:
                value = R.string.string_display_bar_line_offset;
                break;

            case StartMileageDiff:
                value = R.string.string_display_bar_start_mileage_diff;
                break;

            case EndMileageDiff:
                value = R.string.string_display_bar_end_mileage_diff;
                break;

            case DesignHeight:
                value = R.string.string_display_bar_design_height;
                break;

            case RoadMileage:
                value = R.string.string_display_bar_road_mileage;
                break;

            case RoadOffset:
                value = R.string.string_display_bar_road_offset;
                break;

            case LevelDistance:
                value = R.string.string_display_bar_level_distance;
                break;

            case VerticalDistance:
                value = R.string.string_display_bar_vertical_distance;
                break;

            case DistToTopBottom:
                value = R.string.string_display_bar_to_slope_top_bottom;
                break;

            case ToBigSmall:
                value = R.string.string_display_bar_target_to_big_small;
                break;

            case ToLeftRight:
                value = R.string.string_display_bar_target_to_left_left;
                break;

            case TargetNodeName:
                value = R.string.string_display_bar_target_node;
                break;

            case SlopeDist:
                value = R.string.string_display_bar_slope_distance;
                break;

            case StartDist:
                value = R.string.string_display_bar_start_distance;
                break;

            case EndDist:
                value = R.string.string_display_bar_end_distance;
                break;

            case DistToSlope:
                value = R.string.string_display_bar_to_slope_distance;
                break;

            // HeightDiff shares this title, but fillValues uses it only on its early '?' returns;
            // otherwise its sign branch sets a cut or fill title instead.
            case HeightDiff:
            case ElevationControlSlopePercent:
                value = R.string.Elevation_control_Slope;
                break;

            // Unmapped fields keep value at -1 and reach the clearing branch below.
            default:
        }

        if (value != -1)
        {
            if (out != null)
                out.set(AppHelper.getString(value));
            else
                out = NativeStringPool.getInstance().obtainFromString(AppHelper.getString(value), "getTitle()");

            // Only this field gets a trailing percent sign, so a title text T becomes T%. The
            // append runs on both the reused string and the newly obtained one.
            if (field == SurveyField.ElevationControlSlopePercent)
                out.append('%');
        }
        else
        {
            // Clearing a reused string stops it from still showing the text it held before this
            // call.
            if (out != null)
                out.clear();
        }
        return out;
    }

    /**
     * Fills out[0] with the title and out[1] with the value text for one field. out must have at
     * least two slots; null slots are filled from the string pool, and existing ones are
     * overwritten. precise sets the decimal count for Longitude and Latitude only, and any
     * negative value means 6.
     */
    public void fillValues(SurveyField field, NativeString[] out, int precise)
    {
        // Both slots are made non-null before any early return, because every exit path calls set
        // on them.
        if (out[0] == null)
            out[0] = NativeStringPool.getInstance().obtain();
        if (out[1] == null)
            out[1] = NativeStringPool.getInstance().obtain();

        // These locals are set only by the position step below. They stay null (and age stays 0)
        // when that step is skipped for PointName, or when licence state 3 supplies just the
        // target point.
        Point3D disRecord = null;
        PooledBlhCoord roverCoord = null;
        PooledBlhCoord blhCoord = null;
        BaseStation bs = null;
        GnssTime gnssTime = null;
        double age = 0.0;

        // PointName needs no position, so it skips both the lookup and the '?' early returns and
        // can show the last point name without a valid solution.
        if (field != SurveyField.PointName)
        {
            boolean solutionValid = false;
            // In licence state 3 only disRecord is set, from the station target. blhCoord,
            // roverCoord, bs and gnssTime stay null, so Longitude, Latitude, Altitude and the 3D
            // point distance show '?', DistanceFromBase shows the none text, LocalTime shows '-'
            // and Velocity shows 0.000.
            if (LicenseState.currentState() == 3)
            {
                disRecord = StationSettings.getInstance().getTarget(null);
                // An invalid target ends the call with the generic title and '?', before any field
                // is formatted.
                if (!disRecord.isValid())
                {
                    fillTitle(field, out[0]);
                    out[1].set("?");
                    return;
                }
            }
            else
            {
                // All solution values are read inside one locked section, and the formatting below
                // works only from these locals.
                SessionHandle manager = SolutionManager.getSharedInstance();
                try
                {
                    // The trace tag getValueEx pairs with the unlock in the finally block, which
                    // releases the lock even if a getter throws.
                    SolutionManager solutionManager = ((SolutionManager) manager).lockWithTrace("getValueEx");
                    solutionValid = solutionManager.isSolutionValid();
                    if (solutionValid)
                    {
                        disRecord = solutionManager.getLocalPosition();
                        blhCoord = solutionManager.copyPosition(null);
                        // roverCoord combines the separate latitude and longitude getters with the
                        // altitude of blhCoord; only the base distance uses it.
                        roverCoord = new PooledBlhCoord(solutionManager.getLatitudeValue(),
                                solutionManager.getLongitudeValue(), blhCoord.getAltitude());
                        bs = solutionManager.getReferenceStation();
                        gnssTime = solutionManager.getDateRecord();
                        age = solutionManager.getAgeOfCorrection();
                    }
                }
                finally
                {
                    ((SolutionManager) manager).unlock("getValueEx");
                }

                // Without a valid solution the output is the generic title and "?". This happens
                // before the field switch, so no teltanex result is read.
                if (!solutionValid)
                {
                    fillTitle(field, out[0]);
                    out[1].set("?");
                    return;
                }
            }
        }

        // '?' is the fallback whenever a case cannot produce a value, including fields and work
        // modes that no case handles.
        String strValue = "?";
        switch (field)
        {
            case PointName:
                // Locks the point list snapshot while its size and last element are read. An empty
                // list keeps '?', and the finally block always releases the lock.
                SyncPointList lstPoint = PointLayer.getInstance().snapshot();
                try
                {
                    lstPoint.lock("getValueEx");
                    if (lstPoint.size() > 0)
                    {
                        strValue = lstPoint.getPoint(lstPoint.size() - 1).getPointName();
                    }
                }
                finally
                {
                    lstPoint.unlock("getValueEx");
                }
                break;
            // North is taken from the y coordinate and East from the x coordinate of the local
            // position, both through formatLength.
            case North:
                if (disRecord != null)
                    strValue = UnitUtils.formatLength(disRecord.yCoord);
                break;

            case East:
                if (disRecord != null)
                    strValue = UnitUtils.formatLength(disRecord.xCoord);
                break;

            case Height:
                if (disRecord != null)
                    strValue = UnitUtils.formatLength(disRecord.zCoord);
                break;

            // The angle uses precise decimals, or 6 when precise is negative: precise -1 gives 6
            // decimals, and precise 2 gives 2.
            case Longitude:
                if (blhCoord != null)
                    strValue = AngleConverter.formatAngle(
                            blhCoord.getLongitude(),
                            AngleConverter.AngleFormat.LONDMS, precise >= 0 ? precise : 6);
                break;

            case Latitude:
                if (blhCoord != null)
                    strValue = AngleConverter.formatAngle(
                            blhCoord.getLatitude(),
                            AngleConverter.AngleFormat.LATDMS, precise >= 0 ? precise : 6);
                break;

            // Converted to display units and printed with three decimals under an English locale,
            // so the decimal separator is always a dot.
            case Altitude:
                if (blhCoord != null)
                    strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                            UnitUtils.toDisplayLength(blhCoord.getAltitude()));
                break;

            // Although it reads only configuration, this field still shows '?' when the solution
            // or target check above fails.
            case AntennaHeight:
                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                        UnitUtils.toDisplayLength(AntennaConfig.getInstance().getAntennaHeight()));
                break;

            // The Velocity field shows the age of correction read from the solution, with three
            // decimals and no unit conversion.
            case Velocity:
                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", age);
                break;

            // Starting from '-' instead of '?' means a valid position without a date record shows
            // '-'. Otherwise the time prints zero-padded, so hour 9, minute 5 and second 7 become
            // 09:05:07.
            case LocalTime:
                strValue = "-";
                if (gnssTime != null)
                {
                    strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%02d:%02d:%02d",
                            gnssTime.getHour(), gnssTime.getMinute(),
                            gnssTime.getSecond());
                }
                break;

            // Needs both a reference station and a receiver config version of 3; otherwise the
            // localized none text replaces '?'. The 3D distance from the rover position to the
            // base position is converted to display units.
            case DistanceFromBase:
                if (bs != null && ReceiverBase.ensureInstance().config.version == 3)
                {
                    double dis = UnitUtils.distance3d(roverCoord.getLatitude(),
                            roverCoord.getLongitude(), roverCoord.getAltitude(),
                            bs.getBaseLatitude(), bs.getBaseLongitude(),
                            bs.getBaseAltitude());

                    dis = UnitUtils.toDisplayLength(dis);
                    strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.3f", dis);
                }
                else
                {
                    strValue = AppHelper.getString(R.string.value_none);
                }
                break;

            // Builds a temporary pooled coordinate from the last point's getAccuracyE,
            // getAccuracyN and getAccuracyU values and measures geoDistance from blhCoord to it.
            // The coordinate is recycled after use. No stored point keeps '?', and the distance is
            // not passed through toDisplayLength.
            case DistFromLastSurveyedPoint3D:
                if (blhCoord != null)
                {
                    SurveyPoint LastPoint = PointLayer.getInstance()
                            .getLastPoint();
                    if (LastPoint != null)
                    {
                        PooledBlhCoord LastBlhCoord = BlhCoordPool.getInstance().obtain();
                        LastBlhCoord.setLatitude(LastPoint.getAccuracyE());
                        LastBlhCoord.setLongitude(LastPoint.getAccuracyN());
                        LastBlhCoord.setAltitude(LastPoint.getAccuracyU());

                        double Delta = UnitUtils.geoDistance(blhCoord, LastBlhCoord, false);
                        strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Delta);
                        LastBlhCoord.recycle();
                    }
                }
                break;

            // Planar distance between the last point's northing and easting and the current y and
            // x values. No stored point keeps '?', and the result is not converted to display
            // units.
            case DistFromLastSurveyedPoint2D:
                if (disRecord != null)
                {
                    SurveyPoint LastPoint = PointLayer.getInstance()
                            .getLastPoint();
                    if (LastPoint != null)
                        strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                UnitUtils.planarDistance(
                                        LastPoint.getCoordNorthing(),
                                        LastPoint.getCoordEasting(), disRecord.yCoord, disRecord.xCoord));
                }
                break;

            // Current height minus the last point's elevation, so a rover 0.250 below the point
            // prints -0.250. This field is not in the signed list at the end, so its minus sign
            // stays.
            case HeightDiffFromLastSurveyedPoint:
                if (disRecord != null)
                {
                    SurveyPoint LastPoint = PointLayer.getInstance()
                            .getLastPoint();
                    if (LastPoint != null)
                        strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                disRecord.zCoord - LastPoint.getCoordElevation());
                }
                break;

            // Reads the last point straight from the layer, without the snapshot lock used for
            // PointName, and shows its comment text.
            case LastSurveyPointCode:
                SurveyPoint LastPoint = PointLayer.getInstance().getLastPoint();
                if (LastPoint != null)
                    strValue = LastPoint.getComment();
                break;

            // Each field not matched above is formatted from the stake result of the active work
            // mode. Modes with no case here leave '?'.
            default:
                switch (WorkModeManager.getInstance().getActiveMode())
                {
                    case WORK_MODE_TELTANEX_POINT:
                    {
                        // In point mode a null result still lets TargetName through, because the
                        // target name comes from the manager and not from the result. Every other
                        // field keeps '?'.
                        tagStakeResult result = TeltanexManager.getInstance().getStakeResult();
                        if (result == null && field != SurveyField.TargetName)
                            break;

                        switch (field)
                        {
                            case Distance:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDistance()));
                                break;
                            case TargetName:
                                StakeNodeWrapper node = TeltanexManager.getInstance().getTargetPoint();
                                if (node != null)
                                    strValue = node.getName();
                                break;
                            case DeltaNorthing:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalN()));
                                break;
                            case DeltaEasting:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalE()));
                                break;
                            case CutAndFill:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalH()));
                                break;
                            // Slope is |dH / distance| × 100 on raw result values, so dH -0.5 and
                            // distance 10 give 5.000. With a zero distance, double division gives
                            // Infinity or NaN and does not throw.
                            case Slope:
                            {
                                double value    = Math.abs(result.getDetalH() / result.getDistance()) * 100;
                                strValue        = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", value);
                                break;
                            }
                            // Prints a ratio as 1:n with n = distance / |dH|, so distance 10 and
                            // dH -2 give 1:5.000. Neither value is converted to display units, and
                            // a zero dH makes n infinite under double division.
                            case ElevationControlSlopePercent:
                            {
                                double value = result.getDistance() / Math.abs(result.getDetalH());
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "1:%.3f", value);
                                break;
                            }
                            // Fields this mode does not handle are shown empty. In line teltanex,
                            // road builder and slope teltanex the inner switches have no default,
                            // so unhandled fields keep "?".
                            default:
                                strValue = "";
                                break;
                        }
                    }
                    break;

                    case WORK_MODE_TELTANEX_LINE:
                    {
                        // This mode needs a result for every field, TargetName included; a null
                        // result leaves '?' for all of them.
                        tagStakeResult result = LineTeltanex.getInstance().getStakeResult();
                        if (result == null)
                            break;

                        // Only the LineMileage text uses this mileage formatter from the system
                        // configuration; the other fields print plain three-decimal numbers.
                        MileageType units = SystemConfig.getInstance().getMileageType();

                        switch (field)
                        {
                            case Distance:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDistance()));
                                break;

                            case DeltaNorthing:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalN()));
                                break;

                            case DeltaEasting:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalE()));
                                break;

                            case CutAndFill:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalH()));
                                break;
                            // Distance along the current element from its start, computed as
                            // result mileage minus the element's start mileage. With start 100.000
                            // and result 120.000 the value is 20.000; with no element the value
                            // stays '?'.
                            case StartMileageDiff:
                            {
                                TeltanexPolyline line = LineTeltanex.getInstance().getCurrentElement();
                                if (line != null)
                                    strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                            UnitUtils.toDisplayLength(result.getMileage() - line.getMileage()));
                            }
                            break;

                            // Remaining distance to the element's end, computed as start + length
                            // − result mileage. With start 100.000, length 50.000 and result
                            // 120.000 the value is 30.000.
                            case EndMileageDiff:
                            {
                                TeltanexPolyline line = LineTeltanex.getInstance().getCurrentElement();
                                if (line != null)
                                {
                                    double value = line.getMileage() + line.getLength() - result.getMileage();
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(value));
                                }
                            }
                            break;

                            // Mileage and offset are shown only while the result's offset is below
                            // 1000000000. At or above that limit both keep '?', so the offset
                            // check also gates the mileage.
                            case LineMileage:
                                if (result.getOffset() < 1000000000)
                                    strValue = units.format(UnitUtils.toDisplayLength(result.getMileage()));
                                break;

                            case LineOffset:
                                if (result.getOffset() < 1000000000)
                                    strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                            UnitUtils.toDisplayLength(result.getOffset()));
                                break;

                            // TargetName shows the current element's name, while TargetNodeName
                            // below shows the record item's name.
                            case TargetName:
                                TeltanexPolyline teltanexPolyline = LineTeltanex.getInstance().getCurrentElement();
                                if (teltanexPolyline != null)
                                    strValue = teltanexPolyline.getName();
                                break;
                            case TargetNodeName:
                                StakeNodeWrapper record = LineTeltanex.getInstance().getRecordItem();
                                if (record != null)
                                    strValue = record.getName();
                                break;

                            // Result mileage minus the record item's mileage; the sign then picks
                            // the title at the end. For example, 95.000 against 100.000 gives
                            // -5.000, shown as 5.000 under the to-big title.
                            case ToBigSmall:
                                StakeNodeWrapper item = LineTeltanex.getInstance().getRecordItem();
                                if (item != null && result.getOffset() < 1000000000)
                                    strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                            UnitUtils.toDisplayLength(result.getMileage() - item.getMileage()));
                                break;

                            case ToLeftRight:
                                if (result.getOffset() < 1000000000)
                                    strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                            UnitUtils.toDisplayLength(result.getOffset()));
                                break;
                            // End and start distances come straight from the result, converted to
                            // display units.
                            case EndDist:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getEndDistance()));
                                break;
                            case StartDist:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getStartDistance()));
                                break;
                        }
                    }
                    break;

                    case WORK_MODE_TELTANEX_GEOLOGYLINE:
                    {
                        // This mode reads its result, selected line and target point from
                        // LineTeltanexMaker. A null result leaves '?' for every field.
                        tagStakeResult result = LineTeltanexMaker.getInstance().getStakeResult();
                        if (result == null)
                            break;
                        MileageType units = SystemConfig.getInstance().getMileageType();
                        switch (field)
                        {
                            case Distance:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDistance()));
                                break;

                            // RoadMileage and LineMileage share one text, as do RoadOffset,
                            // ToLeftRight and LineOffset. All of them sit behind the same offset
                            // limit as line mode.
                            case RoadMileage:
                            case LineMileage:
                                if (result.getOffset() < 1000000000)
                                    strValue = units.format(UnitUtils.toDisplayLength(result.getMileage()));
                                break;

                            case RoadOffset:
                            case ToLeftRight:
                            case LineOffset:
                                if (result.getOffset() < 1000000000)
                                    strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                            UnitUtils.toDisplayLength(result.getOffset()));
                                break;

                            case DeltaNorthing:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalN()));
                                break;

                            case DeltaEasting:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalE()));
                                break;

                            case TargetName:
                                TeltanexPolyline polyline = LineTeltanexMaker.getInstance().getSelectedLine();
                                if (polyline != null)
                                    strValue = polyline.getName();
                                break;
                            case TargetNodeName:
                                StakeNodeWrapper item = LineTeltanexMaker.getInstance().getTargetPoint();
                                if (item != null)
                                    strValue = item.getName();
                                break;

                            // The same mileage difference as in line mode, measured against the
                            // target point instead of a record item.
                            case ToBigSmall:
                                StakeNodeWrapper curItem = LineTeltanexMaker.getInstance().getTargetPoint();
                                if (curItem != null && result.getOffset() < 1000000000)
                                    strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                            UnitUtils.toDisplayLength(result.getMileage() - curItem.getMileage()));
                                break;

                            // Shows the result's height delta. This mode has no CutAndFill case,
                            // and VerticalDistance is not in the signed list, so the minus sign
                            // stays.
                            case VerticalDistance:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalH()));
                                break;

                            // Start difference measured against the selected line; with no
                            // selected line the value stays '?'.
                            case StartMileageDiff:
                            {
                                TeltanexPolyline line = LineTeltanexMaker.getInstance().getSelectedLine();
                                if (line != null)
                                    strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                            UnitUtils.toDisplayLength(result.getMileage() - line.getMileage()));
                            }
                            break;
                            case EndMileageDiff:
                            {
                                TeltanexPolyline line = LineTeltanexMaker.getInstance().getSelectedLine();
                                if (line != null)
                                {
                                    // The same end-of-element arithmetic as in line teltanex,
                                    // applied to the road builder's current element.
                                    double value = line.getMileage() + line.getLength() - result.getMileage();
                                    strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                            UnitUtils.toDisplayLength(value));
                                }
                            }
                            break;
                            case StartDist:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getStartDistance()));
                                break;
                            case EndDist:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getEndDistance()));
                                break;
                        }
                    }
                    break;

                    case WORK_MODE_TELTANEX_PEG_POINT:
                    {
                        tagStakeResult result = TeltanexSession.getInstance3().getStakeResult();
                        // As in point teltanex, TargetName is still formatted without a result.
                        // The other cases below are only reached with a non-null result.
                        if (result == null && field != SurveyField.TargetName)
                            break;

                        // This mode has no CutAndFill case either. The height delta appears under
                        // VerticalDistance, and the inner default blanks every other field.
                        switch (field)
                        {
                            case TargetName:
                                StakeNodeWrapper node = TeltanexSession.getInstance().getTargetPoint();
                                if (node != null)
                                    strValue = node.getName();
                                break;
                            case Distance:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDistance()));
                                break;
                            case DeltaNorthing:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalN()));
                                break;
                            case DeltaEasting:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalE()));
                                break;
                            case VerticalDistance:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalH()));
                                break;
                            default:
                                strValue = "";
                                break;
                        }
                    }
                    break;

                    // A null result here skips all three handled fields, TargetName included, even
                    // though the record name does not come from the result.
                    case WORK_MODE_TRIANGLE:
                    {
                        tagStakeResult result = StakeSlopeStaker.getInstance().getResult();
                        if (result == null)
                            break;
                        switch (field)
                        {
                            // A missing record breaks out early and keeps '?'; both branches end
                            // the case the same way.
                            case TargetName:
                                StakeSlopeRecord curItem = StakeSlopeStaker.getInstance()
                                        .getRecord();
                                if (curItem != null)
                                    strValue = curItem.name;
                                else
                                    break;
                                break;

                            case CutAndFill:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDetalH()));
                                break;

                            // DesignHeight comes from the result's design height, converted to
                            // display units.
                            case DesignHeight:
                                strValue = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                        UnitUtils.toDisplayLength(result.getDesignHgt()));
                                break;
                        }
                    }
                    break;
                }
        }

        // Signed values are shown unsigned, with the direction moved into the title
        if (field == SurveyField.DeltaNorthing)
        {
            // The test reads the formatted text, so any '-' counts, and replace removes every one.
            // '-1.250' gives the south title with 1.250, while '?', '' and '0.000' take the north
            // title. A small negative such as -0.0004 formats as '-0.000', so it also shows south.
            if (strValue.contains("-"))
            {
                strValue = strValue.replace("-", "");

                out[0].set(AppHelper.getString(R.string.string_display_bar_to_south));
                out[1].set(strValue);
            }
            else
            {
                out[0].set(AppHelper.getString(R.string.dispaly_bar_to_north));
                out[1].set(strValue);
            }
        }
        else if (field == SurveyField.DeltaEasting)
        {
            // Easting follows the same rule: '-2.000' shows the west title with 2.000, and any
            // other text gets the east title.
            if (strValue.contains("-"))
            {
                strValue = strValue.replace("-", "");

                out[0].set(AppHelper.getString(R.string.string_display_bar_to_west));
                out[1].set(strValue);
            }
            else
            {
                out[0].set(AppHelper.getString(R.string.string_display_bar_to_east));
                out[1].set(strValue);
            }
        }
        else if ((field == SurveyField.CutAndFill) || (field == SurveyField.HeightDiff))
        {
            if (strValue.contains("-"))
            {
                strValue = strValue.replace("-", "");

                out[0].set(AppHelper.getString(R.string.string_display_bar_to_cut));
                out[1].set(strValue);
            }
            else
            {
                out[0].set(AppHelper.getString(R.string.string_display_bar_to_fill));
                out[1].set(strValue);
            }
        }
        else if (field == SurveyField.DistToTopBottom)
        {
            if (strValue.contains("-"))
            {
                strValue = strValue.replace("-", "");

                out[0].set(AppHelper.getString(R.string.string_display_bar_slope_top));
                out[1].set(strValue);
            }
            else
            {
                out[0].set(AppHelper.getString(R.string.string_display_bar_slope_bottom));
                out[1].set(strValue);
            }
        }
        else if (field == SurveyField.ToBigSmall)
        {
            // Negative differences go under the to-big title and all others under to-less. Only
            // line mode and the LineTeltanexMaker mode produce a number for this field.
            if (strValue.contains("-"))
            {
                strValue = strValue.replace("-", "");

                out[0].set(AppHelper.getString(R.string.string_display_bar_to_big));
                out[1].set(strValue);
            }
            else
            {
                out[0].set(AppHelper.getString(R.string.string_display_bar_to_less));
                out[1].set(strValue);
            }
        }
        else if (field == SurveyField.ToLeftRight)
        {
            // A negative offset takes the right title and any other value the left title, so
            // -0.800 shows 0.800 under right.
            if (strValue.contains("-"))
            {
                strValue = strValue.replace("-", "");

                out[0].set(AppHelper.getString(R.string.string_display_bar_right));
                out[1].set(strValue);
            }
            else
            {
                out[0].set(AppHelper.getString(R.string.string_display_bar_left));
                out[1].set(strValue);
            }
        }
        else
        {
            // All other fields get their plain title from fillTitle and the value text unchanged.
            // fillTitle empties out[0] for fields without a mapping, such as Slope.
            fillTitle(field, out[0]);
            out[1].set(strValue);
        }
    }
}
