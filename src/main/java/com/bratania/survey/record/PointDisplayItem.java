package com.bratania.survey.record;

/**
 * Display entry: title and summary start empty, and X and Y start at zero.
 */
public class PointDisplayItem {

    public String title;//标题
    public String summary;//简介
    public double x;//X 坐标值
    public double y;//Y 坐标值

    public PointDisplayItem() {
        title = "";
        summary = "";
        x = 0;
        y = 0;
    }
}
