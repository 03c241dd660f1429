/*
 * Maps a projection type to a display name. getNameById turns a numeric code into a ProjectionType
 * and delegates to getName, which switches on the enum's ordinal. Most handled ordinals below 160
 * return localized string resources. Ordinals 160 to 199 return fixed English text, and any
 * unmatched ordinal returns the empty_string resource.
 */
package com.bratania.setting.coordsystem;

import android.content.Context;

import com.bratania.cube.v5.R;

import coordsystem.type.ProjectionType;

/**
 * Holds no state. A result depends only on the type and on the resources of the given Context.
 */
public class CoordSystemNames {

    // 静态方法：根据枚举 ID 获取名称
    public static String getNameById(Context context, int id) {
        // id is treated as a code for fromCode. The lookup below never compares id itself, only
        // the resulting enum's ordinal.
        ProjectionType type = ProjectionType.fromCode(id);
        // 带上下文转换
        return getName(context, type);
    }

    /**
     * type must be non-null, because ordinal() is called on it directly.
     */
    public static String getName(Context context, ProjectionType type) {
        // Cases are the enum ordinals of ProjectionType
        switch (type.ordinal()) {
            // These cases depend on declaration order. Adding or reordering ProjectionType
            // constants shifts ordinals and silently changes which name each case returns, so the
            // numbers must be kept in step with the enum.
            case 0:
                return context.getResources().getString(R.string.rsname_none);
            case 1:
                return context.getResources().getString(R.string.rsname_gauss);
            case 2:
                return context.getResources().getString(R.string.rsname_utm);
            case 3:
                return context.getResources().getString(R.string.rsname_tm);
            case 4:
                return context.getResources().getString(R.string.rsname_stereo);
            case 5:
                return context.getResources().getString(R.string.rsname_stereoa);
            case 6:
                return context.getResources().getString(R.string.rsname_mercator);
            case 7:
                return context.getResources().getString(R.string.rsname_lambert1sp);
            case 8:
                return context.getResources().getString(R.string.rsname_lambert2sp);
            case 9:
                return context.getResources().getString(R.string.rsname_romania30);
            case 10:
                return context.getResources().getString(R.string.rsname_romania70);
            // Some projections read spinner_item_ resources rather than rsname_ ones, so their
            // wording follows the spinner labels.
            case 24:
                return context.getResources().getString(R.string.spinner_item_projection_type_cassini_soldner);
            case 63:
                return context.getResources().getString(R.string.spinner_item_projection_type_krovak_oblique_conic_conformal);
            // Several ordinals share a name: 7 and 73 both give rsname_lambert1sp, 8 and 74 give
            // rsname_lambert2sp, 3 and 133 give rsname_tm, and 2 and 140 give rsname_utm.
            case 73:
                return context.getResources().getString(R.string.rsname_lambert1sp);
            case 74:
                return context.getResources().getString(R.string.rsname_lambert2sp);
            case 76:
                return context.getResources().getString(R.string.rsname_lamberteqarea);
            case 103:
                return context.getResources().getString(R.string.spinner_item_projection_type_hotine_oblique_mercator);
            case 125:
                return context.getResources().getString(R.string.spinner_item_projection_type_oblique_mercator);
            case 127:
                return context.getResources().getString(R.string.spinner_item_projection_type_stereoa);
            case 133:
                return context.getResources().getString(R.string.rsname_tm);
            case 134:
                // The south variants at 134 and 141 have their own resources, unlike the plain TM
                // and UTM duplicates.
                return context.getResources().getString(R.string.rsname_tm_south);
            case 140:
                return context.getResources().getString(R.string.rsname_utm);
            case 141:
                return context.getResources().getString(R.string.rsname_utm_south);
            // From here to 199, names are literal strings rather than resources. They show the
            // same text in every locale and are edited in this file, not in the string tables.
            case 160:
                return "Romania/Stereo 1970";
            case 161:
                return "Romania/Stereo 1930";
            case 162:
                return "Netherlands/RD 2008";
            case 163:
                return "Italy/ETRF89-Gauss Boaga Fuso Est";
            case 164:
                return "Italy/ETRF89-Gauss Boaga Fuso Ovest";
            case 165:
                return "Italy/ETRF2000-Gauss Boaga Fuso Est";
            case 166:
                return "Italy/ETRF2000-Gauss Boaga Fuso Ovest";
            case 167:
                return "Italy/ETRF89-UTM-ED50 Fuso 32";
            case 168:
                return "Italy/ETRF89-UTM-ED50 Fuso 33";
            case 169:
                return "Italy/ETRF89-UTM-ED50 Fuso 34";
            case 170:
                return "Italy/ETRF2000-UTM-ED50 Fuso 32";
            case 171:
                return "Italy/ETRF2000-UTM-ED50 Fuso 33";
            case 172:
                return "Italy/ETRF2000-UTM-ED50 Fuso 34";
            case 173:
                return "Italy/ETRF89-UTM Fuso 32";
            case 174:
                return "Italy/ETRF89-UTM Fuso 33";
            case 175:
                return "Italy/ETRF89-UTM Fuso 34";
            case 176:
                return "Italy/ETRF2000-RDN-UTM Fuso 32";
            case 177:
                return "Italy/ETRF2000-RDN-UTM Fuso 33";
            case 178:
                return "Italy/ETRF2000-RDN-UTM Fuso 34";
            case 179:
                return "BELGE 1972/Belgian Lambert 72 - xyGridLb72";
            case 180:
                return "Hungary/EOV 2009";
            case 181:
                return "Hungary/EOV 2014";
            case 182:
                return "Czech Republic/ETRF2000-S-JTSK Krovak Modified (SO) V1005";
            case 183:
                return "Czech Republic/ETRF2000-S-JTSK Krovak Modified (NO) V1005";
            case 184:
                return "Czech Republic/ETRF2000-S-JTSK Krovak Modified (SO) V1202";
            case 185:
                return "Czech Republic/ETRF2000-S-JTSK Krovak Modified (NO) V1202";
            case 186:
                return "Czech Republic/ETRF2000-S-JTSK Krovak Modified (SO) V1710";
            case 187:
                return "Czech Republic/ETRF2000-S-JTSK Krovak Modified (NO) V1710";
            case 188:
                return "Slovakia/ETRF-2000-S-JTSK - SO (grid)";
            case 189:
                return "Slovakia/ETRF-2000-S-JTSK - NO (grid)";
            case 190:
                return "Greece/HEPOS - GGRS87/TM87 (grid)";
            case 191:
                return "Lebanon/Stereographic (Alternative)";
            case 192:
                return "Lebanon/Oblique Stereographic (Double)";
            case 193:
                return "Great Britain/ETRS89-OSGB36 - TN15 (grid)";
            case 194:
                return "Netherlands/RD 2018";
            case 195:
                return "USA/NAD27-NADCOM - TM (NGS grid)";
            case 196:
                return "USA/NAD27-NADCOM - OM (NGS grid)";
            case 197:
                return "USA/NAD27-NADCOM - LC (NGS grid)";
            case 198:
                return "USA/NAD27-NADCOM - AE (NGS grid)";
            case 199:
                return "USA/NAD27-NADCOM - LCS (NGS grid)";
            // Unlisted ordinals, for example 11 to 23 or anything above 199, get a resource string
            // instead of null, so callers can display the result without a null check.
            default:
                return context.getResources().getString(R.string.empty_string);
        }
    }
}
