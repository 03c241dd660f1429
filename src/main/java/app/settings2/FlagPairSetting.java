/*
 * Keeps two independent boolean flags, enabled and selected, both false after construction and
 * after reset; copy and copyFrom transfer both flags together.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class FlagPairSetting implements Cursor2 {
    /**
     * Calling reset sets the same false values Java already gives these fields, so construction
     * and reset agree.
     */
    public FlagPairSetting() {
        reset();
    }

    @Override
    public void reset() {
        enabled = false;
        selected = false;
    }

    @Override
    public Cursor2 copy() {
        FlagPairSetting c = new FlagPairSetting();
        c.enabled = enabled;
        c.selected = selected;
        return c;
    }

    @Override
    public boolean copyFrom(Cursor2 o) {
        FlagPairSetting f = (FlagPairSetting)o;
        enabled = f.enabled;
        selected = f.selected;
        return true;
    }

    @Override
    public boolean isValid() { return true; }

    public boolean enabled;
    public boolean selected;
}
