package app.survey.db;

import android.database.Cursor;

/**
 * Column indexes of the CalcPtInfo table (CalcPtInfoTable's columns) in a cursor, and the reader
 * of one row. A column missing from the cursor gives -1 and is left at its default when reading.
 */
public final class CovarianceCursor {

    /**
     * One CalcPtInfo row: the numbered slots as the table holds them. What a slot means depends on
     * calcMode; for the two-point calculation S1/S2 are the two auxiliary point names, F1-F3 and
     * F4-F6 their east, north and height, F7/F8 the two lengths, F9 the height value, I1/I2 the two
     * point ids, I3 the height mode and I4 the side (1 = right).
     */
    public static final class CalcPointParams {
        public long id = -1;
        public long pointId = -1;
        public int calcMode = -1;
        public String paramS1 = "";
        public String paramS2 = "";
        public String paramS3 = "";
        public String paramS4 = "";
        public String paramS5 = "";
        public String paramS6 = "";
        public double paramF1;
        public double paramF2;
        public double paramF3;
        public double paramF4;
        public double paramF5;
        public double paramF6;
        public double paramF7;
        public double paramF8;
        public double paramF9;
        public double paramF10;
        public int paramI1;
        public int paramI2;
        public int paramI3;
        public int paramI4;
        public int paramI5;
        public int paramI6;
    }

    private final int idColumn;
    private final int pointIdColumn;
    private final int calcModeColumn;
    private final int[] sColumns = new int[6];
    private final int[] fColumns = new int[10];
    private final int[] iColumns = new int[6];

    public CovarianceCursor(Cursor c) {
        idColumn = c.getColumnIndex("ID");
        pointIdColumn = c.getColumnIndex("PointID");
        calcModeColumn = c.getColumnIndex("CalcMode");
        for (int i = 0; i < sColumns.length; i++) sColumns[i] = c.getColumnIndex("ParamS" + (i + 1));
        for (int i = 0; i < fColumns.length; i++) fColumns[i] = c.getColumnIndex("ParamF" + (i + 1));
        for (int i = 0; i < iColumns.length; i++) iColumns[i] = c.getColumnIndex("ParamI" + (i + 1));
    }

    /**
     * Reads the row the cursor points at into a new CalcPointParams.
     */
    public CalcPointParams readParams(Cursor c) {
        CalcPointParams p = new CalcPointParams();
        if (idColumn >= 0) p.id = c.getLong(idColumn);
        if (pointIdColumn >= 0) p.pointId = c.getLong(pointIdColumn);
        if (calcModeColumn >= 0) p.calcMode = c.getInt(calcModeColumn);
        String[] s = new String[6];
        for (int i = 0; i < s.length; i++) s[i] = sColumns[i] >= 0 && !c.isNull(sColumns[i]) ? c.getString(sColumns[i]) : "";
        double[] f = new double[10];
        for (int i = 0; i < f.length; i++) f[i] = fColumns[i] >= 0 ? c.getDouble(fColumns[i]) : 0.0;
        int[] n = new int[6];
        for (int i = 0; i < n.length; i++) n[i] = iColumns[i] >= 0 ? c.getInt(iColumns[i]) : 0;
        p.paramS1 = s[0]; p.paramS2 = s[1]; p.paramS3 = s[2]; p.paramS4 = s[3]; p.paramS5 = s[4]; p.paramS6 = s[5];
        p.paramF1 = f[0]; p.paramF2 = f[1]; p.paramF3 = f[2]; p.paramF4 = f[3]; p.paramF5 = f[4];
        p.paramF6 = f[5]; p.paramF7 = f[6]; p.paramF8 = f[7]; p.paramF9 = f[8]; p.paramF10 = f[9];
        p.paramI1 = n[0]; p.paramI2 = n[1]; p.paramI3 = n[2]; p.paramI4 = n[3]; p.paramI5 = n[4]; p.paramI6 = n[5];
        return p;
    }
}
