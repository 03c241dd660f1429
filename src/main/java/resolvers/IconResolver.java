/*
 * Maps each total station setting to a drawable id. Target type and measure mode use switch
 * statements whose default shares the Prism or SingleFine icon. The two level types choose only
 * between an off icon and an on icon.
 */
package resolvers;

import com.bratania.cube.v5.R;

import app.instrument.GuideLightLevel;
import app.instrument.LaserPlummetLevel;
import app.instrument.MeasureMode;
import app.instrument.TargetType;

/**
 * The drawable that shows a total station setting in the control panel (TSControlPanelActivity),
 * beside the label that TextResolver gives. Light levels share the on icon; their label tells them apart.
 */
public final class IconResolver {
    private IconResolver() {
    }

    public static int forTargetType(TargetType type) {
        // A null type makes the switch throw NullPointerException before any case is checked, so
        // callers must pass a value.
        switch (type) {
            case NoPrism: return R.drawable.ts_tgttype_noprism;
            case Reflector: return R.drawable.ts_tgttype_reflector;
            case RemotePrism: return R.drawable.ts_tgttype_remoteprism;
            case Prism:
            default: return R.drawable.ts_tgttype_prism;
        }
    }

    public static int forMeasureMode(MeasureMode mode) {
        switch (mode) {
            case SingleCoarse: return R.drawable.ts_measmode_singlecoarse;
            case LoopCoarse: return R.drawable.ts_measmode_loopcoarse;
            case LoopFine: return R.drawable.ts_measmode_loopfine;
            case AverageFine: return R.drawable.ts_measmode_averagefine;
            case LoopCoarseButFineShot: return R.drawable.ts_measmode_loopcoarsefineshot;
            case SingleFine:
            default: return R.drawable.ts_measmode_singlefine;
        }
    }

    public static int forGuideLightLevel(GuideLightLevel level) {
        // Any level other than Off, null included, gives the on icon, because the test is a plain
        // == comparison and needs no dereference.
        return level == GuideLightLevel.Off ? R.drawable.ts_eglight_off : R.drawable.ts_eglight_on;
    }

    public static int forLaserPlummetLevel(LaserPlummetLevel level) {
        return level == LaserPlummetLevel.Off ? R.drawable.ts_laserplummet_off : R.drawable.ts_laserplummet_on;
    }
}
