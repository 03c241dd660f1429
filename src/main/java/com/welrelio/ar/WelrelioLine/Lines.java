/*
 * Groups a list of ArTarget items with the ArObject they belong to. The constructor, getters and
 * setters store and return the given references without copying them, so changes made through a
 * returned list show up in this Lines.
 */
package com.welrelio.ar.WelrelioLine;

import androidx.annotation.Keep;

import com.welrelio.ar.JsonObject.ArObject;

import java.util.List;

import unnamed.ArTarget;

@Keep
public class Lines {
    public List <ArTarget> lines;
    public ArObject arObject;

    public Lines(List <ArTarget> lines, ArObject arObject){
        this.lines=lines;
        this.arObject=arObject;
    }



    public ArObject getArObject() {
        return arObject;
    }

    public List <ArTarget> getLines() {
        return lines;
    }



    public void setArObject(ArObject arObject) {
        this.arObject = arObject;
    }

    public void setLines(List <ArTarget> lines) {
        this.lines = lines;
    }
}
