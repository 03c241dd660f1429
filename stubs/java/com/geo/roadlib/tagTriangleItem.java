// Replacement for the road library's triangle item (the library is not available): three corners
// (north, east, height) of a design surface triangle.
package com.geo.roadlib;

public class tagTriangleItem {
    private double pt1North, pt1East, pt1Height;
    private double pt2North, pt2East, pt2Height;
    private double pt3North, pt3East, pt3Height;

    public double getPt1North() { return pt1North; }
    public void setPt1North(double value) { pt1North = value; }
    public double getPt1East() { return pt1East; }
    public void setPt1East(double value) { pt1East = value; }
    public double getPt1Height() { return pt1Height; }
    public void setPt1Height(double value) { pt1Height = value; }
    public double getPt2North() { return pt2North; }
    public void setPt2North(double value) { pt2North = value; }
    public double getPt2East() { return pt2East; }
    public void setPt2East(double value) { pt2East = value; }
    public double getPt2Height() { return pt2Height; }
    public void setPt2Height(double value) { pt2Height = value; }
    public double getPt3North() { return pt3North; }
    public void setPt3North(double value) { pt3North = value; }
    public double getPt3East() { return pt3East; }
    public void setPt3East(double value) { pt3East = value; }
    public double getPt3Height() { return pt3Height; }
    public void setPt3Height(double value) { pt3Height = value; }

    void copyTo(tagTriangleItem t) {
        t.pt1North = pt1North; t.pt1East = pt1East; t.pt1Height = pt1Height;
        t.pt2North = pt2North; t.pt2East = pt2East; t.pt2Height = pt2Height;
        t.pt3North = pt3North; t.pt3East = pt3East; t.pt3Height = pt3Height;
    }
}
