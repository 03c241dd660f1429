/*
 * Supplies the export format list as a lazily built singleton. The first getInstance call fills
 * the inherited formats list with eleven built-in formats, a comma-separated point CSV first and
 * then fixed-layout formats such as CASS .dat, coordinate CSVs, DXF, KML, GPX and a DOL CSV. Only
 * after that does it read the config file. saveToDefaultFile writes to the same config path, so
 * what it saves is what the next first getInstance call reads back. getDefaultFields builds the
 * ordered field catalogue. That catalogue feeds both the built-in CSV's columns and the custom
 * format editor, and its contents depend on the license version and on whether the current project
 * is a GIS project.
 */
package com.bratania.project.dataexport;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import angle.AngleConverter.AngleFormat;
import app.activity.AppHelper;
import app.activity.License;
import paths.PathKey;
import paths.PathManager;
import project.store.ExportFormat;

import java.util.ArrayList;

public class ExportFormatManager extends ExportFormatList {

    /**
     * Returns the shared manager and builds it only on the first call. Because the instance is
     * then cached, the CSV format's field list keeps the license and project state seen at that
     * first call.
     */
    public static ExportFormatManager getInstance() {
        if (instance == null) {
            instance = new ExportFormatManager();
            // Clears the inherited list so that it holds only the entries added below, in this
            // order, before the config file is read.
            instance.formats.clear();


            // CSV
            ArrayList<ExportFormatField> defaultFormatFields = instance.getDefaultFields();
            // Joins the default fields' values with commas and no trailing separator; fields with
            // values A, B and C give "A,B,C". This string becomes the CSV format's column
            // definition.
            StringBuilder defineValuesString = new StringBuilder();
            for (int i = 0; i < defaultFormatFields.size(); ++i) {
                if (i != 0) {
                    defineValuesString.append(",");
                }
                defineValuesString.append(defaultFormatFields.get(i).getValue());
            }
            String defineValues = defineValuesString.toString();

            // This is the only built-in that sets writeHead and angleFormat and uses a non-empty
            // separator. The others below keep whatever the ExportFormat constructor gives for
            // those two.
            ExportFormat csvFormat = new ExportFormat(ExportFormatType.FormatType_SURVEY_POINT_CSV.getFormatName());
            csvFormat.tableName = AppHelper.getString(R.string.label_format_export_name_csv);
            csvFormat.defineFormat = defineValues;
            csvFormat.listSeparator = ",";
            csvFormat.extension = "csv";
            csvFormat.writeHead = true;
            csvFormat.angleFormat = AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS;
            instance.formats.add(csvFormat);

            // .dat
            ExportFormat datFormat = new ExportFormat(ExportFormatType.FormatType_CASS.getFormatName());
            datFormat.tableName = AppHelper.getString(R.string.label_format_export_name_cass);
            datFormat.defineFormat =AppHelper.getString(R.string. label_format_export_description_cass);
            datFormat.listSeparator = "";
            datFormat.extension = "dat";
            instance.formats.add(datFormat);

            // .csv(x,y,h)
            ExportFormat coordinate1Format = new ExportFormat(ExportFormatType.FormatType_SURVEY_NEH.getFormatName());
            coordinate1Format.tableName = AppHelper.getString(R.string.label_format_export_name_xyh);
            coordinate1Format.defineFormat =AppHelper.getString(R.string. label_format_export_description_xyh);
            coordinate1Format.listSeparator = "";
            coordinate1Format.extension = "csv";
            instance.formats.add(coordinate1Format);

            // .csv(BLH)
            ExportFormat coordinateBLHFormat = new ExportFormat(ExportFormatType.FormatType_SURVEY_BLH.getFormatName());
            coordinateBLHFormat.tableName = AppHelper.getString(R.string.label_format_export_name_blh);
            coordinateBLHFormat.defineFormat =AppHelper.getString(R.string. label_format_export_description_blh);
            coordinateBLHFormat.listSeparator = "";
            coordinateBLHFormat.extension = "csv";
            instance.formats.add(coordinateBLHFormat);

            // .dat（里程格式）
            ExportFormat mileageFormat = new ExportFormat(ExportFormatType.FormatType_SURVEY_NEH_MILEAGE.getFormatName());
            mileageFormat.tableName = AppHelper.getString(R.string.label_format_export_name_xyh_mileage);
            mileageFormat.defineFormat =AppHelper.getString(R.string. label_format_export_description_xyh_mileage);
            mileageFormat.listSeparator = "";
            mileageFormat.extension = "dat";
            instance.formats.add(mileageFormat);

            // .dxf（无高程）
            ExportFormat cadFormat1 = new ExportFormat(ExportFormatType.FormatType_DXF.getFormatName());
            cadFormat1.tableName = AppHelper.getString(R.string.label_format_export_name_cad);
            cadFormat1.defineFormat = AppHelper.getString(R.string.label_format_export_description_cad);
            cadFormat1.listSeparator = "";
            cadFormat1.extension = "dxf";
            instance.formats.add(cadFormat1);

            // .dxf（有高程）
            ExportFormat cadFormat2 = new ExportFormat(ExportFormatType.FormatType_DXF_HEIGHT.getFormatName());
            cadFormat2.tableName = AppHelper.getString(R.string.label_format_export_name_cad_height);
            cadFormat2.defineFormat = AppHelper.getString(R.string.label_format_export_description_cad_height);
            cadFormat2.listSeparator = "";
            cadFormat2.extension = "dxf";
            instance.formats.add(cadFormat2);

            // .dxf（高程与点名）
            ExportFormat cadFormat3 = new ExportFormat(ExportFormatType.FormatType_DXF_HEIGHT2.getFormatName());
            cadFormat3.tableName = AppHelper.getString(R.string.label_format_export_name_cad_name);
            cadFormat3.defineFormat = AppHelper.getString(R.string.label_format_export_description_cad_name);
            cadFormat3.listSeparator = "";
            cadFormat3.extension = "dxf";
            instance.formats.add(cadFormat3);

            // .kml
            ExportFormat kmlFormat = new ExportFormat(ExportFormatType.FormatType_KML.getFormatName());
            kmlFormat.tableName = AppHelper.getString(R.string.label_format_export_name_kml);
            kmlFormat.defineFormat =AppHelper.getString(R.string.label_format_export_description_kml);
            kmlFormat.listSeparator = "";
            kmlFormat.extension = "kml";
            instance.formats.add(kmlFormat);

            // .gpx
            ExportFormat gpxFormat = new ExportFormat(ExportFormatType.FormatType_GPX.getFormatName());
            gpxFormat.tableName = AppHelper.getString(R.string.label_format_export_name_gpx);
            gpxFormat.defineFormat =AppHelper.getString(R.string.label_format_export_description_gpx);
            gpxFormat.listSeparator = "";
            gpxFormat.extension = "gpx";
            instance.formats.add(gpxFormat);

            // .csv(dol)
            ExportFormat dolCSVFormat = new ExportFormat(ExportFormatType.FormatType_DOL_CSV.getFormatName());
            dolCSVFormat.tableName = AppHelper.getString(R.string.label_format_export_name_dol_csv);
            dolCSVFormat.defineFormat = AppHelper.getString(R.string.label_format_export_description_dol_csv);
            dolCSVFormat.listSeparator = "";
            dolCSVFormat.extension = "csv";
            instance.formats.add(dolCSVFormat);

            // The read runs after the built-ins are in the list. The path, Folder_Config plus
            // "ExportFormatConfig.ded", must match the one in saveToDefaultFile.
            instance.loadFromFile(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "ExportFormatConfig.ded"));
        }
        return instance;
    }

    @Override
    public void saveToDefaultFile() {
        // Uses the same config path that getInstance loads from, so the two paths must change
        // together.
        saveToFile(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "ExportFormatConfig.ded"));
    }

    /**
     * Builds a fresh list on every call, and the order matters: it sets the CSV column order and
     * the order in which the editor offers fields. Counting entries, a GIS project with
     * isVersionAtLeast(5) gets 40 fields and a non-GIS one gets 39. When isVersionBelow(5) holds
     * without the GIS condition, the three obsolete covariance terms raise 39 to 42.
     */
    public ArrayList<ExportFormatField> getDefaultFields() {
        ArrayList<ExportFormatField> result = new ArrayList<ExportFormatField>();

        result.add(ExportFormatField.FORMAT_FIELD_NAME);
        result.add(ExportFormatField.FORMAT_FIELD_CODE);
        result.add(ExportFormatField.FORMAT_FIELD_LATITUDE);
        result.add(ExportFormatField.FORMAT_FIELD_LONGITUDE);
        result.add(ExportFormatField.FORMAT_FIELD_ALTITUDE);
        result.add(ExportFormatField.FORMAT_FIELD_ECEF_X);
        result.add(ExportFormatField.FORMAT_FIELD_ECEF_Y);
        result.add(ExportFormatField.FORMAT_FIELD_ECEF_Z);
        result.add(ExportFormatField.FORMAT_FIELD_NORTH);
        result.add(ExportFormatField.FORMAT_FIELD_EAST);
        result.add(ExportFormatField.FORMAT_FIELD_ELEVATION);
        result.add(ExportFormatField.FORMAT_FIELD_SOLUTION_NUM);
        result.add(ExportFormatField.FORMAT_FIELD_TRACKED_SATE_NUM);
        result.add(ExportFormatField.FORMAT_FIELD_HRMS);
        result.add(ExportFormatField.FORMAT_FIELD_VRMS);
        result.add(ExportFormatField.FORMAT_FIELD_PDOP);
        result.add(ExportFormatField.FORMAT_FIELD_HDOP);
        result.add(ExportFormatField.FORMAT_FIELD_VDOP);
        result.add(ExportFormatField.FORMAT_FIELD_TDOP);
        result.add(ExportFormatField.FORMAT_FIELD_GDOP);
        result.add(ExportFormatField.FORMAT_FIELD_SOLUTION_STATE);
        result.add(ExportFormatField.FORMAT_FIELD_DIFF_DELAY);
        result.add(ExportFormatField.FORMAT_FIELD_LOCAL_DATE);
        result.add(ExportFormatField.FORMAT_FIELD_LOCAL_TIME);
        result.add(ExportFormatField.FORMAT_FIELD_ANTENNA_HEIGHT);
        result.add(ExportFormatField.FORMAT_FIELD_REF_DISTANCE);
        result.add(ExportFormatField.FORMAT_FIELD_SPEED);
        // The GIS attributes field needs both a license of version 5 or later and a GIS project.
        // The editor then requires it to be the last selected field.
        if (License.isVersionAtLeast(5) && ProjectManager.getInstance().isGisProject()) {
            result.add(ExportFormatField.FORMAT_FIELD_GISATTRIBUTES);
        }
        result.add(ExportFormatField.FORMAT_FIELD_INCLINATION_CORRECTION);
        result.add(ExportFormatField.FORMAT_FIELD_INCLINED_ANGLE);
        result.add(ExportFormatField.FORMAT_FIELD_PROJECTED_ANGLE);

        result.add(ExportFormatField.FORMAT_FIELD_CORRECTION_X);
        result.add(ExportFormatField.FORMAT_FIELD_CORRECTION_Y);
        result.add(ExportFormatField.FORMAT_FIELD_CORRECTION_H);
        result.add(ExportFormatField.FORMAT_FIELD_COVARIANCE_CXX);
        result.add(ExportFormatField.FORMAT_FIELD_COVARIANCE_CXY);
        result.add(ExportFormatField.FORMAT_FIELD_COVARIANCE_CXZ);

        // Below version 5 the full 3x3 covariance set is listed, including CYX, CZX and CZY.
        // Otherwise only CXX, CXY, CXZ, CYY, CYZ and CZZ remain.
        if (License.isVersionBelow(5))
            result.add(ExportFormatField.obsolete_FORMAT_FIELD_COVARIANCE_CYX);
        result.add(ExportFormatField.FORMAT_FIELD_COVARIANCE_CYY);
        result.add(ExportFormatField.FORMAT_FIELD_COVARIANCE_CYZ);

        if (License.isVersionBelow(5)) {
            result.add(ExportFormatField.obsolete_FORMAT_FIELD_COVARIANCE_CZX);
            result.add(ExportFormatField.obsolete_FORMAT_FIELD_COVARIANCE_CZY);
        }
        result.add(ExportFormatField.FORMAT_FIELD_COVARIANCE_CZZ);
        
        return result;
    }

    /**
     * Null until the first getInstance call; it is never reset here.
     */
    private static ExportFormatManager instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private ExportFormatManager() {
    }
}
