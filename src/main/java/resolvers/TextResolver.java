/*
 * Maps each total station setting to the string resource id of its control-panel label, with one
 * switch per enum type. Target type and measure mode share their default case with Prism and
 * SingleFine, and any light or plummet level not named gets the off label.
 */
package resolvers;

import com.bratania.cube.v5.R;

import app.instrument.GuideLightLevel;
import app.instrument.LaserPlummetLevel;
import app.instrument.MeasureMode;
import app.instrument.TargetType;

/**
 * The string resource that names a total station setting in the control panel
 * (TSControlPanelActivity). An unknown value gets the label of the default the panel shows for it.
 */
public final class TextResolver {
    private TextResolver() {
    }

    public static int forTargetType(TargetType type) {
        switch (type) {
            case NoPrism: return R.string.ts_tgttype_noprism;
            case Reflector: return R.string.ts_tgttype_reflector;
            case RemotePrism: return R.string.ts_tgttype_remoteprism;
            case Prism:
            default: return R.string.ts_tgttype_prism;
        }
    }

    public static int forMeasureMode(MeasureMode mode) {
        switch (mode) {
            case SingleCoarse: return R.string.ts_measmode_singlecoarse;
            case LoopCoarse: return R.string.ts_measmode_loopcoarse;
            case LoopFine: return R.string.ts_measmode_loopfine;
            case AverageFine: return R.string.ts_measmode_averagefine;
            case LoopCoarseButFineShot: return R.string.ts_measmode_loopcoarsefineshot;
            case SingleFine:
            default: return R.string.ts_measmode_singlefine;
        }
    }

    public static int forGuideLightLevel(GuideLightLevel level) {
        // Unlike IconResolver.forGuideLightLevel, a null level throws NullPointerException here,
        // since a switch must read the enum value.
        switch (level) {
            case Level1: return R.string.ts_eglight_level1;
            case Level2: return R.string.ts_eglight_level2;
            case Level3: return R.string.ts_eglight_level3;
            // Off and any level not named above get the off label.
            default: return R.string.ts_eglight_off;
        }
    }

    public static int forLaserPlummetLevel(LaserPlummetLevel level) {
        switch (level) {
            case Level1: return R.string.ts_laserplummet_level1;
            case Level2: return R.string.ts_laserplummet_level2;
            case Level3: return R.string.ts_laserplummet_level3;
            // Every level other than Level1 to Level3 reads as off, the same as the Off constant.
            default: return R.string.ts_laserplummet_off;
        }
    }
}
