/*
 * Holds per-type visibility switches for point records, all on by default. Three shared instances
 * are created lazily: getFilter returns one for collection ids whose antenna code is nonzero and
 * another for the rest, while getAllFilter returns a separate one. isPointVisible picks the
 * instance by collection id and checks the record's type. getVisibleTypeIds turns the current
 * switches into an array of type codes.
 */
package com.bratania.survey.record;

import com.bratania.project.data.PointType;
import unnamed.AntennaCodes;

public class PointTypeFilter {
    private static PointTypeFilter primaryFilter;
    private static PointTypeFilter secondaryFilter;
    private static PointTypeFilter allFilter;

    public boolean showAux = true;
    public boolean showSurvey = true;
    public boolean showControl = true;
    public boolean showInput = true;
    public boolean showCalculate = true;
    public boolean showTeltanex = true;
    public boolean showScreen = true;

    /**
     * A null record is never visible.
     */
    public static boolean isPointVisible(int ptColl, PointRecord point) {
        if(point==null) return false;

        final PointTypeFilter filter = getFilter(ptColl);
        return filter.isTypeVisible(point.pointType);
    }

    public static PointTypeFilter getFilter(int ptColl) {
        // Any nonzero antenna code for the collection selects the secondary instance; zero falls
        // through to the primary one.
        if(AntennaCodes.getAntennaCode(ptColl) != 0) {
            if (secondaryFilter == null) {
                secondaryFilter = new PointTypeFilter();
            }
            return secondaryFilter;
        }
        if (primaryFilter == null) {
            primaryFilter = new PointTypeFilter();
        }
        return primaryFilter;
    }

    public static PointTypeFilter getAllFilter() {
        if(allFilter == null){
            allFilter = new PointTypeFilter();
        }
        return allFilter;
    }

    public boolean isTypeVisible(PointType type){
        // Switches on the enum ordinal, so the cases depend on the declared order of PointType.
        // Ordinal 7 is always visible and any ordinal past it is hidden; type must not be null.
        switch(type.ordinal()){
            case 0:
                return showAux;
            case 1:
                return showSurvey;
            case 2:
                return showControl;
            case 3:
                return showInput;
            case 4:
                return showCalculate;
            case 5:
                return showTeltanex;
            case 6:
                return showScreen;

            case 7:
                return true;
        }
        return false;
    }

    /**
     * Works in two passes: count the enabled switches plus one fixed slot, then fill the codes.
     * Example: with only showSurvey and showControl on, count is 3 and the result holds the
     * survey, control and created-by-stakeout codes.
     */
    public int[] getVisibleTypeIds(){
        int count = 0;
        if(showAux) ++count;
        if(showSurvey) ++count;
        if(showControl) ++count;
        if(showInput) ++count;
        if(showCalculate) ++count;
        if(showTeltanex) ++count;
        if(showScreen) ++count;

        // The teltanex-created type is always included, so the array has at least one entry.
        ++count; // plus created by teltanex

        if(count == 0) return null;
        int[] result = new int[count];

        // The second pass tests the switches in the same order as the count, so each slot is
        // filled exactly once and the fixed code lands in the last one.
        count = 0;
        if(showAux) result[count++] = PointType.POINT_TYPE_AUX.getCode();
        if(showSurvey) result[count++] = PointType.POINT_TYPE_SURVEY.getCode();
        if(showControl) result[count++] = PointType.POINT_TYPE_CONTROL.getCode();
        if(showInput) result[count++] = PointType.POINT_TYPE_INPUT.getCode();
        if(showCalculate) result[count++] = PointType.POINT_TYPE_CALCULATE.getCode();
        if(showTeltanex) result[count++] = PointType.POINT_TYPE_TELTANEX.getCode();
        if(showScreen) result[count++] = PointType.POINT_TYPE_SCREEN.getCode();

        result[count++] = PointType.POINT_TYPE_CREATEDBYSTAKEOUT.getCode();

        return result;
    }

}
