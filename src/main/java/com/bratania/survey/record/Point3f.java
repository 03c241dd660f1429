/*
 * Mutable holder for a survey point's north, east and height as public floats; the three-float
 * constructor stores its second argument as height and its third as east.
 */
package com.bratania.survey.record;

/**
 * 三维坐标点类
 */
public class Point3f {
    public float north;  // N坐标
    public float east;   // E坐标
    public float height; // 高程值

    /**
     * 构造函数，初始化三维点对象
     *
     * @param xCoord N坐标
     * @param yCoord 高程
     * @param zCoord E坐标
     */
    public Point3f(float xCoord, float yCoord, float zCoord) {
        north = 0.0f;
        east = 0.0f;
        height = 0.0f;

        north = xCoord;
        height = yCoord;
        east = zCoord;
    }

    /**
     * Both branches zero all three fields, so any value of param gives the origin point.
     */
    public Point3f(int param) {
        if (param == 1) {
            north = 0.0f;
            east = 0.0f;
            height = 0.0f;
            north = 0.0f;
            height = 0.0f;
            east = 0.0f;
        } else {
            north = 0.0f;
            east = 0.0f;
            height = 0.0f;

        }
    }
}
