package linetype;

import android.content.Context;

import com.bratania.cube.v5.R;

/** Names of the CAD line types, by id: 0 continuous, 1 hidden, 2 dot, 3 dash-dot, 4 divide. */
public final class LineTypes {

    private LineTypes() {
    }

    public static String getLineTypeName(Context context, int lineTypeId) {
        String[] names = context.getResources().getStringArray(R.array.cad_linetype_names);
        if (lineTypeId >= 0 && lineTypeId < names.length) return names[lineTypeId];
        return String.valueOf(lineTypeId);
    }
}
