/*
 * Maps between small palette indices and Android ARGB colors. Each palette entry packs red in its
 * lowest byte, green in the next and blue in the third, so both methods unpack entries with the
 * masks 0xff, 0xff00 and 0xff0000 instead of Color.red and its siblings. indexToArgb reads one
 * entry, while argbToIndex searches the table for the nearest entry and otherwise falls back to
 * index 7.
 */
package app.graphics;

import android.graphics.Color;

public final class ColorPalette {
    public static final int[] palette = {
        0, 255, 65535, 65280, 16776960, 16711680, 16711935, 16777215, 8421504, 12632256, 255,
        8355839, 204, 6710988, 152, 5000344, 127, 4145023, 76, 2500172, 16383, 8364031, 13260, 6717388, 9880,
        5005208, 8063, 4149119, 4940, 2502476, 32767, 8372223, 26316, 6724044, 19608, 5010072, 16255, 4153215, 9804,
        2505036, 49151, 8380415, 39372, 6730444, 29336, 5014936, 24447, 4157311, 14668, 2507340, 65535, 8388607,
        52428, 6737100, 39064, 5019800, 32639, 4161407, 19532, 2509900, 65471, 8388575, 52377, 6737074, 39026,
        5019781, 32607, 4161391, 19513, 2509890, 65407, 8388543, 52326, 6737049, 38988, 5019762, 32575, 4161375,
        19494, 2509881, 65343, 8388511, 52275, 6737023, 38950, 5019743, 32543, 4161359, 19475, 2509871, 65280,
        8388479, 52224, 6736998, 38912, 5019724, 32512, 4161343, 19456, 2509862, 4194048, 10485631, 3394560,
        8375398, 2529280, 6264908, 2064128, 5209919, 1264640, 3100454, 8388352, 12582783, 6736896, 10079334,
        5019648, 7510092, 4161280, 6258495, 2509824, 3755046, 12582656, 14679935, 10079232, 11717734, 7510016,
        8755276, 6258432, 7307071, 3755008, 4344870, 16776960, 16777087, 13421568, 13421670, 10000384, 10000460,
        8355584, 8355647, 5000192, 5000230, 16760576, 16768895, 13408512, 13415014, 9990656, 9995596, 8347392,
        8351551, 4995328, 4997670, 16744192, 16760703, 13395456, 13408614, 9980928, 9990732, 8339200, 8347455,
        4990464, 4995366, 16727808, 16752511, 13382400, 13401958, 9971200, 9985868, 8331008, 8343359, 4985600,
        4992806, 16711680, 16744319, 13369344, 13395558, 9961472, 9981004, 8323072, 8339263, 4980736, 4990502,
        16711743, 16744351, 13369395, 13395583, 9961510, 9981023, 8323103, 8339279, 4980755, 4990511, 16711807,
        16744383, 13369446, 13395609, 9961548, 9981042, 8323135, 8339295, 4980774, 4990521, 16711871, 16744415,
        13369497, 13395634, 9961586, 9981061, 8323167, 8339311, 4980793, 4990530, 16711935, 16744447, 13372620,
        13395660, 9961624, 9981080, 8323199, 8339327, 4980812, 4990540, 12517631, 14647295, 10027212, 11691724,
        7471256, 8735896, 6226047, 7290751, 3735628, 4335180, 8323327, 12550143, 6684876, 10053324, 4980888,
        7490712, 4128895, 6242175, 2490444, 3745356, 4129023, 10452991, 3342540, 8349388, 2490520, 6245528, 2031743,
        5193599, 1245260, 3089996, 3355443, 5987163, 8684676, 11382189, 14079702, 16777215, 0
    };
    
    /**
     * argbToIndex compares this against the input's 0xRRGGBB value so that an exact match returns
     * index 7 at once.
     */
    static int defaultColor = palette[7];
    
    /**
     * Only indices 1 through palette.length-2 are looked up; anything else, including index 0 and
     * the last entry, yields the fixed value 0xffff0000, and every looked-up result has alpha 255.
     */
    public static int indexToArgb( int index ) {
        if (index < 1 || index >= palette.length-1)
            return 0xffff0000;
        int color = palette[index];
        return Color.argb(255, color&0xff, (color&0xff00)>>8, (color&0xff0000)>>16);
    }
    
    public static short argbToIndex( int argb ) {
        int cndx;
        int red = Color.red(argb);
        int green = Color.green(argb);
        int blue = Color.blue(argb);
        int clor = Color.rgb(red, green, blue) & 0xffffff;
        if (clor == defaultColor)
            return 7;
        // Pure white and pure black skip the search and map to index 7.
        if (clor == 0xffffff || clor == 0x000000)
            return 7;
        // The start value 3*256² = 196608 is above the largest possible distance 3*255² = 195075,
        // so the first scanned entry always replaces it.
        int minDistance = (int)Math.pow(256.0, 2.0)*3;
        int lastNum = palette.length-1;
        cndx = 7;
        // Only every third entry is a candidate (indices 1, 4, 7, ...), and a tie keeps the
        // earlier index because the test is strict. Example: red 255, green 0, blue 0 against
        // palette[1] = 255 unpacks to the same channels, giving distance 0, so the loop stops and
        // returns 1.
        for (int ii = 1; ii < lastNum; ii += 3) {
            int color = palette[ii];
            int tRed = red-(color&0xff);
            int tGreen = green-((color&0xff00)>>8);
            int tBlue = blue-((color&0xff0000)>>16);
            int distance = tRed*tRed+tGreen*tGreen+tBlue*tBlue;
            if (distance < minDistance) {
                cndx = ii;
                minDistance = distance;
                if (distance == 0)
                    break;
            }
        }
        return (short)cndx;
    }
    
}
