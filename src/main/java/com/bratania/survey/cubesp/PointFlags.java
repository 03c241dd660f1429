package com.bratania.survey.cubesp;

import app.files.SqliteHelper;
import app.survey.db.PointQueries;
import app.survey.db.TeltanexTable;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import text.StringFormat;

public class PointFlags {
    
    /**
     * Clears bit 0 of the point's status and of AgriFlags, deletes the point created by teltanex
     * `teltanexId`, and marks the teltanex entry for `pointId` deleted.
     */
    public static boolean clearPointFlag(SqliteHelper db, long pointId, long teltanexId) {
        return applyPointFlag(db, pointId, teltanexId, false, true, true);
    }

    public static boolean setPointFlag(SqliteHelper db, long pointId) {
        return applyPointFlag(db, pointId, -1, true, true, true);
    }

    public static boolean updatePointFlag(SqliteHelper db, long pointId, boolean enabled) {
        return applyPointFlag(db, pointId, -1, enabled, true, true);
    }

    /**
     * Returns false if any step throws. Steps already done are not rolled back, so memory, Point
     * and the teltanex table can disagree afterwards.
     */
    protected static boolean applyPointFlag(SqliteHelper db, long pointId, long teltanexId, boolean enabled, boolean manageTeltanex, boolean manageSelectedFlag) {
        try {
            if (manageSelectedFlag) {
                SurveyPoint p = PointLayer.getInstance().getPointById2(pointId);
                if (p != null) {
                    int val = p.getStatus();
                    if (enabled) {
                        // Bit 0 of the status. `val & -2` clears only that bit, e.g. 7 & -2 = 6.
                        val = val | 1;
                    } else {
                        val = val & -2;
                    }
                    p.setStatus(val);
                }

                PointLayer.getInstance().getPointById2(teltanexId);

                // Keeps AgriFlags bit 0 in step with the status. Enabled gives (AgriFlags & ~0)|1,
                // which sets it; disabled gives (AgriFlags & ~1)|0, which clears it.
                String sql = StringFormat.format("update Point set AgriFlags=(AgriFlags & (~%d))|%d where ID=%d;", Integer.valueOf(enabled ? 0 : 1), Integer.valueOf(enabled ? 1 : 0), pointId);

                db.execute(sql);

                if (!enabled) {
                    PointQueries.deletePointByIdAndType(db, teltanexId, PointType.POINT_TYPE_CREATEDBYSTAKEOUT);
                }
            }
            if (manageTeltanex && !enabled) {
                TeltanexTable.markDeleted(db, pointId);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
