package app.graphics;

/**
 * Holds the palette index of the selection color.
 */
public final class ColorSelection {
    /**
     * 7 is also the index argbToIndex falls back to.
     */
    public short index = 7;
    
    
    public int getColor(  ) { return ColorPalette.indexToArgb( this.index ); }
    
}
