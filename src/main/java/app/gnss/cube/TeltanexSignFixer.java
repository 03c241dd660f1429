/*
 * Negates offset fields in place according to per-road-mode boolean tweaks read from the owning
 * TweakStore, and returns the same object it received.
 */
package app.gnss.cube;

public class TeltanexSignFixer {

    final TweakStore owner;

    public TeltanexSignFixer(TweakStore owner) {
        this.owner = owner;
    }

    public LateralOffset applyLateralSign(RoadDataHolder road, LateralOffset o) {
        // A missing group leaves the offset unchanged; the lateral and longitudinal flags are
        // checked independently of each other.
        TweakGroup grp = owner.entries.get("CubeSP_TeltanexData1");
        if (grp != null) {
            // The road mode name is the key prefix, so rdAB with a true lateral flag turns a
            // lateral of 1.5 into -1.5.
            final String code = road.mode.getName();
            TweakValue tw = grp.find(code, "lateralDistFromNearestRow-signChange");
            if (tw != null) {
                if (tw.asBoolean()) {
                    o.lateral *= -1.0;
                }
            }
            tw = grp.find(code, "longitudinalDistFromNearestPt-signChange");
            if (tw != null) {
                if (tw.asBoolean()) {
                    o.longitudinal *= -1.0;
                }
            }
        }
        return o;
    }

    public ZOffset applyZSign(RoadDataHolder road, ZOffset z) {
        TweakGroup grp = owner.entries.get("CubeSP_TeltanexData2");
        if (grp != null) {
            final String code = road.mode.getName();
            // Only z can be negated; count, quality, DOP figures and fix type are left as they
            // were.
            TweakValue tw = grp.find(code, "zAdjust-signChange");
            if (tw != null) {
                if (tw.asBoolean()) {
                    z.z *= -1.0;
                }
            }
        }
        return z;
    }
}
