/*
 * Holds five constant arrays of integer ids, one per named group, which callers read by position.
 * Positions follow the order of entries, so inserting or reordering an entry shifts the index of
 * every entry after it. The same id may appear in more than one group, as the first entry of
 * layoutAttrs and imageAttrs shows. final fixes only the array references, not their elements.
 */
package unnamed;

public final class StyleableIds {
    public static final int[] layoutAttrs = new int[]{
            16843173,
            16843551,
            16844359,
            2130968626,
            2130969119
    };
    public static final int[] indicatorAttrs = new int[]{
            2130969022,
            2130969023,
            2130969024,
            2130969025,
            2130969026,
            2130969027,
            2130969028,
    };
    public static final int[] progressAttrs = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969020,
            2130969029,
            2130969030,
            2130969031,
            2130969672,
    };
    public static final int[] paddingAttrs = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    public static final int[] imageAttrs = new int[]{
            16843173,
            16844052
    };
}
