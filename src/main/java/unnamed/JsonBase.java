package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the AR messages read from JSON: lenient readers that give "" or 0 for a missing or
 * mistyped key instead of throwing.
 */
public class JsonBase {

    protected static String getString(JSONObject object, String key) {
        return object.optString(key, "");
    }

    protected static double getDouble(JSONObject object, String key) {
        return object.optDouble(key, 0.0);
    }

    /** The objects of the array under key, in order; non-object entries are skipped. */
    protected static List<JSONObject> getJsonArray(JSONObject object, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = object.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) list.add(item);
            }
        }
        return list;
    }
}
