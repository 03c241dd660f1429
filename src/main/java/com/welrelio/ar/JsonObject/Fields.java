/*
 * Holds a title/value string pair, writes lists of pairs as a JSON array and reads single JSON
 * objects back into pairs, all under the keys title and value.
 */
package com.welrelio.ar.JsonObject;

import androidx.annotation.Keep;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonBase;

@Keep
public class Fields  extends JsonBase {
    public String title;
    public String value;
    public Fields(String title,String value){
        this.title=title;
        this.value=value;
    }

    /**
     * Produces one object per entry in list order; an empty list gives an empty array, while a
     * null list throws from the loop.
     */
    public static JSONArray getJsonField(List <Fields> fields) throws JSONException {
        JSONArray arrObject=new JSONArray();
        for (Fields f : fields) {
            JSONObject object = new JSONObject();
            object.put("title", f.title);
            object.put("value", f.value);
            arrObject.put(object);
        }
        return arrObject;
    }
    public Fields(JSONObject object) {
        this.title=getString(object,"title");
        this.value=getString(object,"value");

    }
}
