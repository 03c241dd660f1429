package com.welrelio.ar.JsonObject;

import androidx.annotation.Keep;

import java.util.List;

import unnamed.JsonBase;

/**
 * One object shown in the AR view: its id and two descriptions, its geometry as WKT text (a Point
 * becomes a marker, a LineString a run of line targets), its styling (DrawObject, the line colour
 * and the SVG icon resource) and the title/value rows the info card lists.
 */
@Keep
public class ArObject extends JsonBase {
    public int id;
    public String desc1;
    public String desc2;
    public String geometry;
    public String colorLine;
    public int iconSVG;
    public DrawObject drawobject;
    public List<Fields> fields;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public String getGeometry() {
        return geometry;
    }

    public String getColorLine() {
        return colorLine;
    }

    public int getIconSVG() {
        return iconSVG;
    }

    public DrawObject getDrawobject() {
        return drawobject;
    }

    public void setDrawobject(DrawObject drawobject) {
        this.drawobject = drawobject;
    }

    public List<Fields> getFields() {
        return fields;
    }
}
