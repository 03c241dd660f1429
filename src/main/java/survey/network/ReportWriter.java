/*
 * Writes plain-text adjustment report tables through one shared static BufferedWriter. Each writer
 * method returns at once when no writer is set. writeLine is the single output path: it swallows
 * exceptions and prints their stack traces. The tables cover backsight corrections in grads,
 * matrices and vectors whose row i is labelled with observation i, and the coordinates of points
 * that are not fully fixed. close closes the writer, passes header to AppHelper.copyDatabase and
 * clears the writer so that later writes do nothing.
 */
package survey.network;

import app.activity.AppHelper;
import app.files.GeoMath;

import java.io.BufferedWriter;
import java.util.Locale;

import linalg.Matrix;

import org.apache.commons.math3.linear.ArrayRealVector;

import text.StringFormat;

public class ReportWriter {

    /**
     * Passed to AppHelper.copyDatabase when the report is closed.
     */
    public static String header = "";

    /**
     * Opened outside this class; null means no report is being written.
     */
    public static BufferedWriter writer;

    /**
     * Clears the writer even when closing or copying throws, so isOpen reports false afterwards.
     */
    public static void close() {
        if (writer != null) {
            try {
                writer.close();
                AppHelper.copyDatabase(header);
            } catch (Exception e) {
                e.printStackTrace();
            }
            writer = null;
        }
    }

    public static boolean isOpen() {
        return writer != null;
    }

    /**
     * Null or empty text writes nothing, but newLine is still honoured, so writeLine("", true)
     * just ends the current row.
     */
    public static void writeLine(String line, boolean newLine) {
        if (writer != null) {
            try {
                final String lineWithLoc;
                if (line != null && !line.isEmpty()) {
                    lineWithLoc = line;
                    writer.write(lineWithLoc);
                }
                if (newLine) {
                    writer.newLine();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints one row per backsight line, with the names of its from and to points and its
     * residual. Each line must have both points set, because their names are read without a null
     * check.
     */
    public static void writeNetwork(NetworkAdjuster network) {
        if (writer == null) {
            return;
        }

        double azm;
        BacksightAngle angle;

        writeLine(StringFormat.formatWithLocale(Locale.ENGLISH,
                "%10s | %10s | %15s |", "StnID", "PointID", "AzmCorr"), true);

        for ( int i = 0, cnt = network.lines.size; i < cnt; i++) {
            angle = network.getLine(i);

            writeLine(
                    StringFormat.formatWithLocale(Locale.ENGLISH, " %10s | %10s |",
                            angle.fromPoint.getName(),
                            angle.toPoint.getName()
                    ), false);

            // normalize the correction to [0, 2*PI]
            azm = angle.residual;
            while( azm < 0 ) azm += 2 * Math.PI;
            while( azm > 2 * Math.PI) azm -= 2 * Math.PI;

            // The residual was wrapped into the range 0 to 2π above, so -0.1 becomes about 6.18319
            // before this conversion to grads.
            azm = GeoMath.radiansToGrads(azm);

            writeLine(
                    StringFormat.formatWithLocale(Locale.ENGLISH, " %15.5f |", azm),
                    true
            );

        }
    }

    /**
     * matrix.data must hold a linalg.Matrix. The output is a header row of column indices followed
     * by one row per matrix row; when a network is given, each row ends with a description of
     * observation i.
     */
    public static void writeMatrix(MatrixHolder matrix, NetworkAdjuster network) {
        if (writer == null) {
            return;
        }

        Matrix A = ( Matrix )matrix.data;
        int i, j, m = A.getRowCount(), n = A.getColumnCount();

        writeLine( "     |", false );
        for( j = 0; j < n; j++ ) {
            writeLine(StringFormat.formatWithLocale(Locale.ENGLISH, "     %7d     |", j), false );
        }
        writeLine("", true);

        for( i = 0; i < m; i++ ) {
            writeLine(StringFormat.formatWithLocale(Locale.ENGLISH, "%4d |", i), false );

            for( j = 0; j < n; j++ ) {

                double value = A.getEntry(i,j);
                String str;

                // Nonzero values below 0.00001 in size get twelve decimals, so 0.000003 prints in
                // full instead of rounding to 0.00000. An exact zero prints as "0", and everything
                // else gets five decimals.
                if( java.lang.Math.abs(value) < 0.00001 && value != 0.0) {
                    str = StringFormat.formatWithLocale(Locale.ENGLISH, " %15.12f |", value);
                } else
                {

                    if (value == 0.0) {
                        str = StringFormat.format(" %15s |", "0" );
                    } else {
                        str = StringFormat.format(" %15.5f |", value);
                    }
                }

                writeLine( str, false );
            }
            // Matches matrix row i to observation i of the network; rows without an observation
            // get no description.
            if( network != null ) {
                Observation obs = network.getObservation(i);
                if( obs != null ) {
                    writeLine(StringFormat.format(" %s", describe(obs)), false );
                }
            }

            writeLine("", true);
        }

    }

    /**
     * vector.data must hold an ArrayRealVector. Each entry is printed with five decimals and, when
     * a network is given, followed by a description of observation i.
     */
    public static void writeVector(MatrixHolder vector, NetworkAdjuster network) {
        if (writer == null) {
            return;
        }

        ArrayRealVector v = (ArrayRealVector) vector.data;
        double val;
        String str;
        int i, n;

        n = v.getDimension();

        for( i = 0; i < n; i++ ) {
            writeLine(StringFormat.formatWithLocale(Locale.ENGLISH, "%4d | ", i), false );
            val = v.getEntry(i);
            str = StringFormat.format( "%15.5f |", val);
            writeLine(str, false);


            if( network != null ) {
                Observation obs = network.getObservation(i);
                if( obs != null ) {
                    writeLine(StringFormat.formatWithLocale(Locale.ENGLISH, " %s", describe(obs)), false );
                }
            }

            writeLine("", true);
        }

    }

    /**
     * Combines a readable type name with the observation's label. For example, a RightAngle at
     * points A, B and C gives "Angle to the right (A-B-C)".
     */
    public static String describe(Observation corr) {

        String typeStr = "";

        switch(corr.getType()) {
            case LSNA_EID_ROOT:
                typeStr = "Root";
                break;
            case LSNA_EID_ELEMENT:
                typeStr = "Element";
                break;
            case LSNA_EID_POINT:
                typeStr = "Point";
                break;
            case LSNA_EID_DISTANCE:
                typeStr = "Distance";
                break;
            case LSNA_EID_QUASIDISTANCE:
                typeStr = "QuasiDistance";
                break;
            case LSNA_EID_NORTHHORZANGLE:
                typeStr = "Azimuth (north)";
                break;
            case LSNA_EID_HORZRIGHTANGLE:
                typeStr = "Angle to the right";
                break;
            case LSNA_EID_BACKSIGHTHORZANGLE:
                typeStr = "Backsight/Azm correction";
                break;
            case LSNA_EID_HEIGHTDIFF:
                typeStr = "Height difference";
                break;
            case LSNA_EID_LEVELLING:
                typeStr = "Levelling";
                break;
            case LSNA_EID_MAIN:
                typeStr = "Main";
                break;
        }

        // A type with no case, such as LSNA_EID_INVALID, leaves typeStr empty, so the result
        // starts with " (".
        return typeStr + " (" + corr.getLabel() + ")";
    }

    /**
     * Prints name, X, Y and Z for each network point. Points fixed in both XY and Z are skipped
     * completely.
     */
    public static void writePoints(NetworkAdjuster network) {
        if (writer == null) {
            return;
        }

        Point2 pt;
        Point3 ptc;
        String str;
        int i;
        int cnt;

        writeLine(StringFormat.formatWithLocale(Locale.ENGLISH,
                "%10s | %15s | %15s | %15s |", "Code", "X", "Y", "Z"), true);

        for (i = 0, cnt = network.points.size; i < cnt; i++) {
            pt = network.getPoint(i);
            ptc = pt.getCoords();

            // Only points with both parts fixed are skipped; a point fixed in one part still gets
            // a row.
            if (ptc.xyFixed && ptc.zFixed) continue;

            writeLine(StringFormat.formatWithLocale(Locale.ENGLISH, "%10s |", pt.getName()), false);

            if (!ptc.xyFixed) {
                if (ptc.xyValid) {
                    str = (StringFormat.formatWithLocale(Locale.ENGLISH, " %15.5f | %15.5f |", ptc.coords.xCoord, ptc.coords.yCoord));
                } else {
                    str = (StringFormat.formatWithLocale(Locale.ENGLISH, " %15s | %15s |", "?.???", "?.???"));
                }
            } else {
                // Fixed XY values are printed with an "F" in front of each number. Non-fixed
                // coordinates that are not valid print as "?.???".
                str = (StringFormat.formatWithLocale(Locale.ENGLISH, "F%15.5f |F%15.5f |", ptc.coords.xCoord, ptc.coords.yCoord));
            }
            writeLine(str, false);

            if (!ptc.zFixed) {
                if (ptc.zValid) {
                    str = (StringFormat.formatWithLocale(Locale.ENGLISH, " %15.5f |", ptc.coords.zCoord));
                } else {
                    str = (StringFormat.formatWithLocale(Locale.ENGLISH, " %15s |", "?.???"));
                }
            } else {
                // A fixed height prints the word "fixed" instead of a number, unlike the XY
                // columns.
                str = (StringFormat.formatWithLocale(Locale.ENGLISH, " %15s |", "fixed"));
            }
            writeLine(str, true);

        }

    }
}
