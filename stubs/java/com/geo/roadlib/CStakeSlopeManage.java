// Replacement for the road library's slope stake-out (the library is not available): holds design
// triangles or one datum plane and gives the design height and the height difference (design minus
// measured, negative means cut) at a position. Written from its callers in survey.teltanex.
package com.geo.roadlib;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CStakeSlopeManage {
    private final List<tagTriangleItem> triangles = new ArrayList<tagTriangleItem>();
    private tagDatumPalne datum = null;

    public void clearTriangle() {
        triangles.clear();
        datum = null;
    }

    public void addTriangleItem(tagTriangleItem item) {
        tagTriangleItem t = new tagTriangleItem();
        item.copyTo(t);
        triangles.add(t);
    }

    public int getTriangleCount() {
        return triangles.size();
    }

    public boolean getTriangleItem(int index, tagTriangleItem item) {
        if (index < 0 || index >= triangles.size()) {
            return false;
        }
        triangles.get(index).copyTo(item);
        return true;
    }

    public void setDatumPalne(tagDatumPalne plane) {
        datum = plane;
    }

    /** Reads a text file of triangles: each line holding at least nine numbers (north, east, height of three corners) adds one. */
    public void loadTriangleFile(String fileName) {
        clearTriangle();
        try (BufferedReader r = new BufferedReader(new FileReader(fileName))) {
            String line;
            while ((line = r.readLine()) != null) {
                List<Double> v = new ArrayList<Double>();
                for (String s : line.trim().split("[,;\\s]+")) {
                    try {
                        v.add(Double.parseDouble(s));
                    } catch (NumberFormatException e) {
                        // names and empty fields are skipped
                    }
                }
                if (v.size() < 9) {
                    continue;
                }
                int b = v.size() - 9;
                tagTriangleItem t = new tagTriangleItem();
                t.setPt1North(v.get(b)); t.setPt1East(v.get(b + 1)); t.setPt1Height(v.get(b + 2));
                t.setPt2North(v.get(b + 3)); t.setPt2East(v.get(b + 4)); t.setPt2Height(v.get(b + 5));
                t.setPt3North(v.get(b + 6)); t.setPt3East(v.get(b + 7)); t.setPt3Height(v.get(b + 8));
                triangles.add(t);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Fills result for the position; false when no plane is set and no triangle holds the position. */
    public boolean StakeCalculate(double north, double east, double height, tagStakeResult result) {
        double design;
        int target = -1;
        if (datum != null && triangles.isEmpty()) {
            double a = Math.toRadians(datum.getAzimuth());
            double dn = north - datum.getDatumNorth();
            double de = east - datum.getDatumEast();
            double along = dn * Math.cos(a) + de * Math.sin(a);
            double across = -dn * Math.sin(a) + de * Math.cos(a);
            design = datum.getDatumHeight() + datum.getSlope() * along + datum.getVerticalSlope() * across;
            result.setDistance(Math.hypot(dn, de));
        } else {
            for (int i = 0; i < triangles.size() && target < 0; i++) {
                if (contains(triangles.get(i), north, east)) {
                    target = i;
                }
            }
            if (target < 0) {
                return false;
            }
            design = heightOn(triangles.get(target), north, east);
            result.setDistance(0);
            result.setName(String.valueOf(target + 1));
        }
        result.setTargetIndex(target);
        result.setDesignHgt(design);
        result.setDetalH(design - height);
        return true;
    }

    private static double cross(double n1, double e1, double n2, double e2, double n, double e) {
        return (n2 - n1) * (e - e1) - (e2 - e1) * (n - n1);
    }

    private static boolean contains(tagTriangleItem t, double n, double e) {
        double c1 = cross(t.getPt1North(), t.getPt1East(), t.getPt2North(), t.getPt2East(), n, e);
        double c2 = cross(t.getPt2North(), t.getPt2East(), t.getPt3North(), t.getPt3East(), n, e);
        double c3 = cross(t.getPt3North(), t.getPt3East(), t.getPt1North(), t.getPt1East(), n, e);
        return (c1 >= 0 && c2 >= 0 && c3 >= 0) || (c1 <= 0 && c2 <= 0 && c3 <= 0);
    }

    private static double heightOn(tagTriangleItem t, double n, double e) {
        double n1 = t.getPt1North(), e1 = t.getPt1East(), h1 = t.getPt1Height();
        double un = t.getPt2North() - n1, ue = t.getPt2East() - e1, uh = t.getPt2Height() - h1;
        double vn = t.getPt3North() - n1, ve = t.getPt3East() - e1, vh = t.getPt3Height() - h1;
        double det = un * ve - ue * vn;
        if (det == 0) {
            return h1;
        }
        double s = ((n - n1) * ve - (e - e1) * vn) / det;
        double r = (un * (e - e1) - ue * (n - n1)) / det;
        return h1 + s * uh + r * vh;
    }
}
