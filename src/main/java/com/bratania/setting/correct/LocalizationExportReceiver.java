/*
 * Exports the localisation point list to the path an activity returns in its "RootPath" extra. It
 * picks a format code from the path, 2 when the lowercased path contains ".loc" and 1 otherwise.
 * AntennaCodes.toFormat then decides between calling the point source's exportPoints and writing
 * the carlson_xml document here. The point source is activity.calculator when set and
 * activity.legacyCalculator otherwise, and the two branches differ only in that source. A failed
 * inline write shows a toast; a successful one passes the file to AppHelper.copyDatabase.
 */
package com.bratania.setting.correct;

import android.content.Intent;
import android.util.Xml;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.ControlPointParams;
import com.bratania.cube.ControlPointParams;
import com.bratania.cube.AbstractPointConverter;
import com.bratania.cube.v5.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import text.StringFormat;
import unnamed.AntennaCodes;

class LocalizationExportReceiver extends ActivityResultHandler {

    final GPSLocalizationActivity activity;

    LocalizationExportReceiver(GPSLocalizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkResult(Intent data) {
        Object result;
        // A missing Intent or RootPath extra ends the handler with nothing written and no message.
        if (data == null || (result = data.getStringExtra("RootPath")) == null) {
            return;
        }

        String rootPath = result.toString();
        // It is a substring test, e.g. "/sd/Job.LOC" gives 2 and "/sd/job.xml" gives 1, and a
        // folder named "a.locations" also gives 2.
        int format = rootPath.toLowerCase().contains(".loc") ? 2 : 1;

        // calculator takes precedence; legacyCalculator is used only when calculator is null.
        if(activity.calculator != null){
            CoordinateLibraryManager calculator = activity.calculator;
            // Any result but 1 from toFormat hands the export to exportPoints; only 1 takes the
            // inline writer below.
            if (AntennaCodes.toFormat(format) != 1) {
                calculator.exportPoints(rootPath);
            }else{
                File file = new File(rootPath);
                // The old file is removed and an empty one created before the writer opens it.
                if(file.exists()){
                    file.delete();
                }
                File parentDir = file.getParentFile();
                // Missing parent directories are created so that createNewFile and FileWriter can
                // open the path.
                if(parentDir != null && !parentDir.exists()){
                    parentDir.mkdirs();
                }

                try {
                    file.createNewFile();
                    XmlSerializer serializer = Xml.newSerializer();
                    // The indent-output feature makes the serializer emit line breaks and
                    // indentation, which exportPoints does not request.
                    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    FileWriter writer = new FileWriter(file);
                    serializer.setOutput(writer);
                    serializer.startDocument("UTF-8",null);
                    serializer.startTag("", "carlson_xml");
                    serializer.attribute("", "version","1.0");
                    serializer.startTag("", "table");
                    // This outer record wraps every point record and the closing Units value, the
                    // nesting importXml counts on.
                    serializer.startTag("", "record");
                    serializer.attribute("", "id", "Localization Points");
                    // One ControlPointParams is reused and filled by getPoint for each index.
                    ControlPointParams pt = new ControlPointParams();
                    for(int i = 0; i < calculator.getPointCount(); ++i){
                        calculator.getPoint(i,pt);
                        serializer.startTag("", "record");
                        // Record ids count from 1, so the first point is "Point 1".
                        serializer.attribute("", "id", "Point " + (i + 1));
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Lat");
                        // Locale.ENGLISH keeps a dot as the decimal separator in every device
                        // locale; latitude, longitude and ellipsoid height keep 13 decimals.
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.13f", pt.getDSourceB()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Lon");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.13f", pt.getDSourceL()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Ellipsoid_Elv");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.13f", pt.getDSourceH()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        // Local_X carries known y and Local_Y known x, the pairing importXml reads
                        // back into the same fields.
                        serializer.attribute("", "name", "Local_X");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f", pt.getDKnowny()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Local_Y");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f", pt.getDKnownx()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Local_Z");
                        // Local_Z and both residuals use 5 decimals, e.g. 12.3456789 is written as
                        // "12.34568".
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.5f", pt.getDKnownh()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "HRMS");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.5f", pt.getDResidualPlane()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "VRMS");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.5f", pt.getDResidualHeight()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Use_Horizontal");
                        // Flags are written as "Yes" or "No"; importXml treats only "Yes" as true.
                        serializer.attribute("", "value", pt.getBUsePlane() ? "Yes" : "No");
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Use_Vertical");
                        serializer.attribute("", "value", pt.getBUseHeight() ? "Yes" : "No");
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Description");
                        serializer.attribute("", "value", pt.getStrKnownName());
                        serializer.endTag("", "value");
                        serializer.endTag("", "record");
                    }
                    serializer.startTag("", "value");
                    serializer.attribute("", "name", "Units");
                    // The Units text is fixed, so importXml reads the angles as decimal degrees
                    // and the lengths as metres.
                    serializer.attribute("", "value", "WGS84, Decimal Degrees, Metric");
                    serializer.endTag("", "value");
                    serializer.endTag("", "record");
                    serializer.endTag("", "table");
                    serializer.endTag("", "carlson_xml");
                    serializer.endDocument();
                    // The serializer is flushed before the writer is closed, so no buffered output
                    // is left behind.
                    serializer.flush();
                    writer.close();
                } catch (IOException e) {
                    // An IOException from creating, opening or writing the file lands here and
                    // returns before copyDatabase.
                    activity.showToastResource(R.string.toast_export_failed, 0, false);
                    return;
                }
                // This runs only when the write above succeeded.
                AppHelper.copyDatabase(file.getAbsolutePath());
            }
        }else {
            // The XML layout and its columns match the branch above.
            AbstractPointConverter calculator = activity.legacyCalculator;
            // Same dispatch as in the first branch: exportPoints on the legacy converter unless
            // toFormat returns 1.
            if (AntennaCodes.toFormat(format) != 1) {
                calculator.exportPoints(rootPath);
            }else{
                File file = new File(rootPath);
                if(file.exists()){
                    file.delete();
                }
                File parentDir = file.getParentFile();
                if(parentDir != null && !parentDir.exists()){
                    parentDir.mkdirs();
                }

                try {
                    file.createNewFile();
                    XmlSerializer serializer = Xml.newSerializer();
                    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    FileWriter writer = new FileWriter(file);
                    serializer.setOutput(writer);
                    serializer.startDocument("UTF-8",null);
                    serializer.startTag("", "carlson_xml");
                    serializer.attribute("", "version","1.0");
                    serializer.startTag("", "table");
                    serializer.startTag("", "record");
                    serializer.attribute("", "id", "Localization Points");
                    ControlPointParams pt = new ControlPointParams();
                    for(int i = 0; i < calculator.getPointCount(); ++i){
                        // Here getPoint refills the reused pt from the legacy converter's points.
                        calculator.getPoint(i,pt);
                        serializer.startTag("", "record");
                        serializer.attribute("", "id", "Point " + (i + 1));
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Lat");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.13f", pt.getDSourceB()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Lon");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.13f", pt.getDSourceL()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Ellipsoid_Elv");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.13f", pt.getDSourceH()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Local_X");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f", pt.getDKnowny()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Local_Y");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f", pt.getDKnownx()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Local_Z");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.5f", pt.getDKnownh()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "HRMS");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.5f", pt.getDResidualPlane()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "VRMS");
                        serializer.attribute("", "value", StringFormat.formatWithLocale(Locale.ENGLISH,"%.5f", pt.getDResidualHeight()));
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Use_Horizontal");
                        serializer.attribute("", "value", pt.getBUsePlane() ? "Yes" : "No");
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Use_Vertical");
                        serializer.attribute("", "value", pt.getBUseHeight() ? "Yes" : "No");
                        serializer.endTag("", "value");
                        serializer.startTag("", "value");
                        serializer.attribute("", "name", "Description");
                        serializer.attribute("", "value", pt.getStrKnownName());
                        serializer.endTag("", "value");
                        serializer.endTag("", "record");
                    }
                    serializer.startTag("", "value");
                    serializer.attribute("", "name", "Units");
                    serializer.attribute("", "value", "WGS84, Decimal Degrees, Metric");
                    serializer.endTag("", "value");
                    serializer.endTag("", "record");
                    serializer.endTag("", "table");
                    serializer.endTag("", "carlson_xml");
                    serializer.endDocument();
                    serializer.flush();
                    writer.close();
                } catch (IOException e) {
                    activity.showToastResource(R.string.toast_export_failed, 0, false);
                    return;
                }
                // Reached only after writer.close(), so copyDatabase gets the finished file.
                AppHelper.copyDatabase(file.getAbsolutePath());
            }
        }
    }
}
