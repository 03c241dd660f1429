/*
 * Holder of export options, defaulting to an empty label, a comma separator, DMS angles and input
 * points.
 */
package com.bratania.project.dataexport;

import angle.AngleConverter.AngleFormat;
import com.bratania.project.data.PointType;

public class ExportSettings {
    public String label = "";
    public String separator = ",";
    public AngleFormat angleFormat = AngleFormat.DMS;
    public PointType pointType = PointType.POINT_TYPE_INPUT;
}
