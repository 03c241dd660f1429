/*
 * Carries the drawing attributes of an object as six strings: icon XML path, icon path, icon name,
 * icon colour, line colour and line type. It converts them to and from a flat JSON object.
 */
package com.welrelio.ar.JsonObject;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonBase;

@Keep
public class DrawObject extends JsonBase{
    public String pathXmlIcon,pathIcon,nameIcon,colorIcon,colorLine,typeLine;
    public DrawObject(String pathXmlIcon,String pathIcon,String nameIcon,String colorIcon,String colorLine,String typeLine){
        this.pathXmlIcon=pathXmlIcon;
        this.pathIcon=pathIcon;
        this.nameIcon=nameIcon;
        this.colorIcon=colorIcon;
        this.colorLine=colorLine;
        this.typeLine=typeLine;

    }
    /**
     * Keys are written all in lower case, so pathXmlIcon becomes pathxmlicon and colorLine becomes
     * colorline. The JSON constructor reads back exactly these six keys.
     */
    public static JSONObject getJsonDrawObject(DrawObject d) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("pathxmlicon", d.pathXmlIcon);
        object.put("pathicon", d.pathIcon);
        object.put("nameicon", d.nameIcon);
        object.put("coloricon", d.colorIcon);
        object.put("colorline", d.colorLine);
        object.put("typeline", d.typeLine);
        return object;
    }

    public DrawObject(JSONObject object){
        this.pathXmlIcon=getString(object,"pathxmlicon");
        this.pathIcon=getString(object,"pathicon");
        this.nameIcon=getString(object,"nameicon");
        this.colorIcon=getString(object,"coloricon");
        this.colorLine=getString(object,"colorline");
        this.typeLine=getString(object,"typeline");
    }
}
