/*
 * Holds a class id and description pair and converts it to and from JSON under the keys classid
 * and classdesc.
 */
package com.welrelio.ar.JsonMessenger;

import androidx.annotation.Keep;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonBase;

@Keep
public class ClassDef extends JsonBase {
    public String classid;
    public String classdesc;
    public ClassDef(String classid,String classdesc){
        this.classid=classid;
        this.classdesc=classdesc;
    }

    /**
     * Builds one object per entry, in list order; an empty list gives an empty array, and a null
     * list throws NullPointerException from the loop.
     */
    public static JSONArray getJson(List <ClassDef> classDef) throws JSONException {
        JSONArray arrObject=new JSONArray();
        for (ClassDef cd : classDef) {
            JSONObject object = new JSONObject();
            object.put("classid", cd.classid);
            object.put("classdesc", cd.classdesc);
            arrObject.put(object);
        }
        return arrObject;
    }

    /**
     * Both keys are read through the base class getString, which decides what a missing key
     * yields.
     */
    public ClassDef(JSONObject object) {
        this.classid=getString(object,"classid");
        this.classdesc=getString(object,"classdesc");

    }
}
