package journal;

/**
 * One row of the Journal table as the TPS screens read it back (see JournalRecordReader for the
 * columns). app.survey.db.JournalTable.JournalRecord is the row as it is written.
 */
public final class JournalEntry {

    private JournalEntry() {
    }

    public static final class Record {
        /** ID */
        public long id = -1;
        /** Deleted */
        public boolean deleted;
        /** ParamS1: the station point name. */
        public String stationName = "";
        /** ParamS2: the target point name of an observation. */
        public String targetName = "";
        /** MainPointID: the point record that the row refers to. */
        public long code = -1;
        /** ParamF1: instrument height (station) or target height (observation). */
        public double height = Double.NaN;
        /** ParamF2..F4 */
        public double x = Double.NaN;
        public double y = Double.NaN;
        public double z = Double.NaN;
        /** ParamF5..F8 */
        public double horzAngle = Double.NaN;
        public double vertAngle = Double.NaN;
        public double slopeDist = Double.NaN;
        public double horzDist = Double.NaN;
        /** ParamF10 */
        public double prismDistOffset;
        /** ParamF11 */
        public double ppm;
        /** ParamF12 */
        public double instrTemp;
        /** ParamF13 */
        public double prismHeightOffset;
        /** ParamF15 and ParamF16 (the horizontal and vertical residuals of an observation). */
        public double remark = Double.NaN;
        public double attributes = Double.NaN;
        /** InfoFlags */
        public int flags;
    }
}
