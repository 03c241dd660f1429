/*
 * Turns a unit index and a multiplier into one cached factor that scale and sameScale read. Every
 * setter and copy calls recalculate, so the factor always equals the index's base factor times the
 * multiplier.
 */
package app.dxf.enums;

public class ScaleUnit {
    protected int unitIndex;
    protected double multiplier = 1.0;
    protected double factor;

    public ScaleUnit copy() {
        final ScaleUnit scale = new ScaleUnit();
        scale.unitIndex = unitIndex;
        scale.multiplier = multiplier;
        scale.recalculate();
        return scale;
    }

    public boolean sameScale(final ScaleUnit aUnit) {
        // Compares the cached factors with an absolute tolerance of 1e-11, so different settings
        // can still match. For example, index 1 with multiplier 2 matches index 7 with multiplier
        // 2, because 7 falls to the default base factor of 1.0.
        return (Math.abs(factor - aUnit.factor) < 0.00000000001);
    }

    public double getMultiplier() {
        return multiplier;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    /**
     * Index 1 has base factor 1.0, so a new unit returns values unchanged.
     */
    public ScaleUnit() {
        unitIndex = 1;
        recalculate();
    }

    protected void recalculate() {
        switch (unitIndex) {
            case 0:
                factor = 0.30479999999999996;
                break;
            case 1:
                factor = 1.0;
                break;
            case 2:
                factor = 0.30480060960131666;
                break;
            default:
                factor = 1.0;
                break;
        }
        factor *= multiplier;
    }

    public void setMultiplier(final double aMultiplier) {
        multiplier = aMultiplier;
        recalculate();
    }

    public void setUnitIndex(final int aUnitIndex) {
        unitIndex = aUnitIndex;
        recalculate();
    }

    public double scale(final double aValue) {
        return aValue * factor;
    }
}
