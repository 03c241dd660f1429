/*
 * Writes the current coordinate system settings of the manager as one text record: GEOCOORDSYSTEM,
 * the name, the ellipsoid, then the projection, datum, four-parameter, height fitting, vertical
 * balancing, geoid, correction and ITRF sections, each followed by ';'. Values inside a section
 * are joined by '|' in the order and count that CoordSystemParser reads them. Each section helper
 * fetches its parameters from getSettings() and returns an empty string when the use flag is off.
 * Numbers pass through formatDouble, which fixes the decimals per field and then trims trailing
 * zeros.
 */
package com.bratania.project;

import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ITRFParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.EllipsoidParameterWrapper;
import com.bratania.device.rtk_setting.FormatHelper;

import java.util.Locale;

import app.activity.AppHelper;
import text.StringFormat;

public class CoordSystemSerializer {
    /**
     * Source of every value written; each helper asks getSettings() again rather than this class
     * holding a copy.
     */
    private final CoordinateSystemManager coordSystemManager;

    public CoordSystemSerializer(CoordinateSystemManager coordSystemManager) {
        this.coordSystemManager = coordSystemManager;
    }

    /**
     * Three values, Ddx, Ddy and Ddh, each with up to six decimals.
     */
    private String correctToString() {
        CoordinateSystem_CorrectParameter ccp
                = coordSystemManager.getSettings().getCorrectPar2();
        if (!ccp.getBUse()) {
            return "";
        }

        return StringFormat.format("%s|%s|%s",
                formatDouble(ccp.getDdx(), 6),
                formatDouble(ccp.getDdy(), 6),
                formatDouble(ccp.getDdh(), 6));
    }

    /**
     * Six values; Ca gets up to 12 decimals and Ck up to 18, the others 6.
     */
    private String fourParameterToString() {
        CoordinateSystem_FourParameter cfp
                = coordSystemManager.getSettings().getFourPar2();
        if (!cfp.getBUse()) {
            return "";
        }
        return StringFormat.format("%s|%s|%s|%s|%s|%s",
                formatDouble(cfp.getDCx(), 6),
                formatDouble(cfp.getDCy(), 6),
                formatDouble(cfp.getDCa(), 12),
                formatDouble(cfp.getDCk(), 18),
                formatDouble(cfp.getDOrgx(), 6),
                formatDouble(cfp.getDOrgy(), 6));
    }

    /**
     * Type as a plain integer, then epoch, the velocity flag as 1 or 0 (the form the parser tests
     * with == 1) and three velocities.
     */
    private String itrfToString() {
        int mode = AppHelper.mode;
        CoordinateSystem_ITRFParameter cip
                = coordSystemManager.getSettings().getITRFPar2();

        if (!cip.getBUse()) {
            return "";
        }

        return StringFormat.format("%d|%s|%s|%s|%s|%s",
                cip.getNType(),
                formatDouble(cip.getDSrcEph(), 6),
                cip.getBInputVelocity() ? "1" : "0",
                formatDouble(cip.getDVelocityX(), 6),
                formatDouble(cip.getDVelocityY(), 6),
                formatDouble(cip.getDVelocityZ(), 6));
    }

    /**
     * A0 gets 6 decimals, A1 and A2 get 10, A3 to A5 get 15, and the origin X0 and Y0 get 6.
     */
    private String heightFittingToString() {

        CoordinateSystem_HeightFittingParameter chp
                = coordSystemManager.getSettings().getHeightFittingPar2();
        if (!chp.getBUse()) {
            return "";
        }
        return StringFormat.format("%s|%s|%s|%s|%s|%s|%s|%s",
                formatDouble(chp.getA0(), 6),
                formatDouble(chp.getA1(), 10),
                formatDouble(chp.getA2(), 10),
                formatDouble(chp.getA3(), 15),
                formatDouble(chp.getA4(), 15),
                formatDouble(chp.getA5(), 15),
                formatDouble(chp.getX0(), 6),
                formatDouble(chp.getY0(), 6));
    }

    /**
     * Always written, since the projection has no use flag; eleven values starting with the
     * integer type.
     */
    private String projectToString() {
        CoordinateSystem_ProjectParameter cpp
                = coordSystemManager.getSettings().getProjectPar2();
        return StringFormat.format("%d|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s",
                cpp.getNType(),
                formatDouble(cpp.getDCentralMeridian(), 10),
                formatDouble(cpp.getDTx(), 4),
                formatDouble(cpp.getDTy(), 4),
                formatDouble(cpp.getDTK(), 10),
                formatDouble(cpp.getDProjectionHeight(), 4),
                formatDouble(cpp.getDReferenceLatitude(), 9),
                formatDouble(cpp.getDParallel1(), 10),
                formatDouble(cpp.getDParallel2(), 10),
                formatDouble(cpp.getDAzimuth(), 6),
                formatDouble(cpp.getDGridAngle(), 6));
    }

    /**
     * The mode is written as its numeric code; shifts get 10 decimals, rotations and scale 18.
     */
    private String datumToString() {
        DatumTransformSettings dth
                = coordSystemManager.getSettings().getSevenParHolder();

        if (!dth.getUse()) {
            return "";
        }

        return StringFormat.format("%d|%s|%s|%s|%s|%s|%s|%s",
                dth.getMode().getCode(),
                formatDouble(dth.getDX(), 10),
                formatDouble(dth.getDY(), 10),
                formatDouble(dth.getDZ(), 10),
                formatDouble(dth.getRX(), 18),
                formatDouble(dth.getRY(), 18),
                formatDouble(dth.getRZ(), 18),
                formatDouble(dth.getScale(), 18));
    }

    /**
     * Five values with six decimals each.
     */
    private String verticalBalancingToString() {

        CoordinateSystem_VerticalBalancingParameter cvp
                = coordSystemManager.getSettings().getVerticalBalancingPar();

        if (!cvp.getBUse()) {
            return "";
        }
        return StringFormat.format("%s|%s|%s|%s|%s",
                formatDouble(cvp.getDdH(), 6),
                formatDouble(cvp.getDNorthSlope(), 6),
                formatDouble(cvp.getDEastSlope(), 6),
                formatDouble(cvp.getDOrgx(), 6),
                formatDouble(cvp.getDOrgy(), 6));
    }

    // Formats with the given number of decimals, then strips trailing zeros and a trailing dot.
    private static String formatDouble(final double d, final int precision) {
        // The builder starts with '%.' and appendFormatted adds the precision and the 'f' suffix,
        // giving a pattern such as '%.6f' for precision 6.
        StringBuilder builder = new StringBuilder("%.");
        String format = FormatHelper.appendFormatted(Locale.ENGLISH, "%d",
                new Object[]{Integer.valueOf(precision)}, builder, "f")
                .toString();
        // Locale.ENGLISH makes '.' the decimal separator, which the trimming below searches for.
        String res = StringFormat.formatWithLocale(Locale.ENGLISH, format, d);
        // Trimming runs only when a '.' appears after the first character, so whole numbers such
        // as '100' from precision 0 keep their zeros. Example: 1.5 at precision 6 gives '1.500000'
        // and the loop drops five zeros to '1.5'; 2.0 gives '2.000000', then '2.', and the dot
        // check leaves '2'.
        if (res.indexOf('.') > 0) {
            int l = res.length();
            while (l > 0 && res.charAt(l - 1) == '0') {
                l--;
            }
            if (res.charAt(l - 1) == '.') {
                l--;
            }
            res = res.substring(0, l);
        }
        return res;
    }

    /**
     * Disabled sections add nothing between their semicolons, so every later section stays at its
     * fixed index, and the record ends with a ';' after the ITRF section. Synchronized on this
     * serializer, so two calls on it run one after the other.
     */
    public synchronized String serialize() {
        String ss = "GEOCOORDSYSTEM;" +
                coordSystemManager.getSettings().getParameterName() + ";";

        EllipsoidParameterWrapper ellipsoidParameter =
                coordSystemManager.getSettings().getEllipsoidHolder();

        // The ellipsoid has no use flag and is always written: name, then Da with 4 decimals and
        // Df with 9.
        ss = ss + StringFormat.format("%s|%s|%s",
                ellipsoidParameter.getStrName(),
                formatDouble(ellipsoidParameter.getDa(), 4),
                formatDouble(ellipsoidParameter.getDf(), 9));

        ss = ss + ";";
        ss = ss + projectToString() + ";";
        ss = ss + datumToString() + ";";
        ss = ss + fourParameterToString() + ";";
        ss = ss + heightFittingToString() + ";";
        ss = ss + verticalBalancingToString() + ";";

        CoordinateSystem_GeoidPar pgp =
                coordSystemManager.getSettings().getGeoidPar2();
        // The geoid is written inline as its mode integer and the file name unchanged, or left
        // empty when unused.
        String geoidGranduleName = "";
        if (pgp.getBUse()) {
            geoidGranduleName = StringFormat.format("%d|%s",
                    pgp.getNGeoidMode(),
                    pgp.getSzGeoidFile());
        }
        ss = ss + geoidGranduleName + ";";
        ss = ss + correctToString() + ";";
        ss = ss + itrfToString() + ";";
        return ss;
    }
}
