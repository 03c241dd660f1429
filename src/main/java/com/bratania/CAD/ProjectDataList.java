/*
 * ArrayList of SurveyPoint whose varargs constructor adds the given points in order. Calling it
 * with no arguments leaves the list empty.
 */
package com.bratania.CAD;

import com.bratania.project.data.SurveyPoint;

import java.util.ArrayList;
import java.util.Collections;

public class ProjectDataList extends ArrayList<SurveyPoint> {
    public ProjectDataList(SurveyPoint... elems) {
        super();
        if (elems.length > 0)
            Collections.addAll(this, elems);
    }
}
