/*
 * Describes a request around a lat/lon point with a raggio value and a list of class definitions,
 * and converts it to and from JSON. The list is written under the key classdef rather than
 * classid, and the JSON constructor reads it back from that same key.
 */
package com.welrelio.ar.JsonMessenger;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonBase;

@Keep
public class MessJsonRequest extends JsonBase {
    public double lat,lon,raggio;

    public List <ClassDef> classid;

    public MessJsonRequest(double lat, double lon, double raggio,List <ClassDef> classid) {
        this.lat=lat;
        this.lon=lon;
        this.raggio=raggio;
        this.classid=classid;

    }
    public static JSONObject getJsonArNetObject(MessJsonRequest msr) throws JSONException {
        JSONArray arrObject=new JSONArray();
        JSONObject object = new JSONObject();
        object.put("lat", msr.lat);
        object.put("lon", msr.lon);
        object.put("raggio", msr.raggio);
        // The nested array comes from ClassDef.getJson, so a null classid list throws here.
        object.put("classdef", ClassDef.getJson(msr.classid));


        arrObject.put(object);
        return object;
    }

    public MessJsonRequest(JSONObject object) {
        this.lat=getDouble(object,"lat");
        this.lon=getDouble(object,"lon");
        this.raggio=getDouble(object,"raggio");


        // Without a classdef key the list stays null rather than empty, and passing such a request
        // to getJsonArNetObject would then throw at the classdef step.
        if (object.has("classdef")) {
            List<JSONObject> _jo=getJsonArray(object,"classdef");
            this.classid=new ArrayList<>();
            for(JSONObject j:_jo){
                classid.add(new ClassDef(j));
            }
        }

    }
}
