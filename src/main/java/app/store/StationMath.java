/*
 * Derives the corrected distances and the target's coordinates from the raw angles and slope
 * distance held in a DataStore. updateDerivedValues writes the corrected slope distance and the
 * horizontal distances, then calls updateCorrectedPosition. That method reads those values back
 * together with the station point to place the target. Both methods lock the DataStore, and the
 * same thread re-enters the nested lock.
 */
package app.store;

import app.files.Point3D;

public class StationMath {

    /**
     * One shared point. Each update gives its DataStore a target point of its own rather than this
     * one.
     */
    protected static final Point3D scratch = new Point3D();

    public static void updateDerivedValues(DataStore data) {
        synchronized (data) {
            double fVa = data.getDouble("dbl.va", Math.PI / 2);
            double dstOrgDist = data.getDouble("dbl.sd.org", Double.NaN);
            double fPsmDistOffset = data.getDouble("dbl.psm.dstofs", 0);

            double dstCorDist = Double.NaN;
            double dstCorHD = Double.NaN;
            double dstSclHD = Double.NaN;

            // A missing or sub-0.001 distance leaves all three outputs NaN. Example: raw 100.0,
            // offset 30, vertical π/2 and scale 0.9996 give 100.03 corrected and about 99.99
            // scaled horizontal.
            if (!Double.isNaN(fVa) && !Double.isNaN(dstOrgDist) && !(dstOrgDist < 0.001)) {
                dstCorDist = dstOrgDist + (fPsmDistOffset / 1000);
                dstCorHD = dstCorDist * Math.abs(Math.sin(fVa));
                dstSclHD = dstCorHD * data.getDouble("dbl.gnd2grdsf", 1.0);
            }

            data.putDouble("dbl.sd.cor", dstCorDist);
            data.putDouble("dbl.hd.org", dstCorHD);
            data.putDouble("dbl.hd.scl", dstSclHD);

            StationMath.updateCorrectedPosition(data);
        }
    }

    protected static void updateCorrectedPosition(DataStore data) {
        synchronized (data) {
            Point3D corrTgtPt = null;
            Point3D stnPt = data.getStation(null);
            if (stnPt.isFiniteCoords()) {
                double fHa = data.getDouble("dbl.ha", Double.NaN);
                double fVa = data.getDouble("dbl.va", Double.NaN);
                double dstOrgDist = data.getDouble("dbl.sd.org", 0);
                double dstCorDist = data.getDouble("dbl.sd.cor", 0);
                double dstSclHD = data.getDouble("dbl.hd.scl", 0);
                double fPsmHgtOffset = data.getDouble("dbl.psm.hgtofs", 0);

                if (!Double.isNaN(fHa) && !Double.isNaN(fVa)) {
                    double dstUseXY = dstSclHD;
                    double dstUseZ = dstCorDist;

                    // Without a usable distance, project the target at 10 m
                    if (Double.isNaN(dstOrgDist) || dstOrgDist < 0.001) {
                        dstUseZ = 10;
                        // Even in this fallback the horizontal part is scaled by the ground
                        // factor.
                        dstUseXY = Math.abs(Math.sin(fVa)) * 10 * data.getDouble("dbl.gnd2grdsf", 1);
                    }

                    // Second face: mirror the vertical angle and turn the horizontal one
                    if (fVa > Math.PI) {
                        // Example: vertical 4.0 becomes about 2.283, and horizontal 5.0 becomes
                        // 8.142, then about 1.858 after 2π is subtracted.
                        fVa = 2 * Math.PI - fVa;
                        fHa += Math.PI;
                        if (fHa > 2 * Math.PI)
                            fHa -= 2 * Math.PI;
                    }

                    double fAzmCor = data.getDouble("dbl.stn.azmcorr", 0);
                    if (!Double.isNaN(fAzmCor)) fHa += fAzmCor;

                    // Horizontal angles run clockwise from north: an angle of π/2 moves the target
                    // east along X only.
                    double dX = stnPt.xCoord + dstUseXY * Math.sin(fHa);
                    double dY = stnPt.yCoord + dstUseXY * Math.cos(fHa);

                    double dInstHgt = data.getDouble("dbl.instrheight", 0);
                    double dTgtHgt = data.getDouble("dbl.tgthgt", 0);
                    // Example: station elevation 50, instrument height 1.5, target height 2.0, no
                    // offset and a level sight give 49.5.
                    double dZ = dInstHgt - (dTgtHgt + (fPsmHgtOffset / 1000)) + stnPt.zCoord + (dstUseZ * Math.cos(fVa));

                    corrTgtPt = new Point3D();
                    corrTgtPt.setCoords3D(dX, dY, dZ);
                }
            }

            // The target is set to null when the station coordinates are not finite or either
            // angle is NaN.
            data.setTarget(corrTgtPt);
        }
    }

    /**
     * Storing the factor and recomputing straight away keeps hd.scl and the target consistent with
     * the new factor.
     */
    public static void setGroundScale(DataStore data, double scaleFactor) {
        data.putDouble("dbl.gnd2grdsf", scaleFactor);
        StationMath.updateDerivedValues(data);
    }
}
