/*
 * Appends string1, the activity's string resource resourceId and string3 to sb, in that order.
 */
package com.bratania.CAD;

public final class StringBuilderHelper {
    public static void appendString(StringBuilder sb, String string1, ActivityNewCAD activity, int resourceId, String string3) {
        sb.append(string1);
        sb.append(activity.getString(resourceId));
        sb.append(string3);
    }
}
