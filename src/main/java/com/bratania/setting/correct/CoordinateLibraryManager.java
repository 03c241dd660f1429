/*
 * Manages a control-point library held by a CoordinateCalculateWrapper and moves its points
 * between the wrapper and point files. Importers clear the library, parse a comma-separated text
 * file, a localisation XML file or a JobXML file into ControlPointParams, and add the points one
 * at a time. Each point holds known grid x, y and h, source B, L and H, plane and height
 * residuals, and use flags. exportPoints writes the XML layout that importXml reads back. The
 * calculate, get and set methods forward straight to the wrapper, and getCalculateSystem copies
 * the wrapper's calculated coordinate system into ProjectSettings.
 */
package com.bratania.setting.correct;

import android.app.Activity;
import android.util.Xml;

import com.geo.coordconvert.CCoordinateConvert;
import com.geo.coordconvert.ControlCoordinateLibraryData;
import com.geo.coordconvert.CoordinateSystem_ConvertCalculateParameter;
import com.geo.coordconvert.CoordinateSystem_Parameter;
import com.bratania.base.UnitUtils;
import com.bratania.cube.ControlPointParams;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.ProjectSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import encoding.Charsets;
import app.activity.ParseStringList;
import angle.AngleConverter;
import angle.LengthUnit;
import angle.UnitConverter;

public class CoordinateLibraryManager {

    /**
     * This wrapper is the manager's only field; the points and parameters all live inside it, and
     * every method here reads or changes it.
     */
    protected CoordinateCalculateWrapper calculator = new CoordinateCalculateWrapper();

    /**
     * Each calculate method returns the wrapper's own success flag; this class adds no checks or
     * state around the call.
     */
    public boolean calculateHAndV(boolean verbose) {
        return calculator.Calculate_HAndVPar(verbose);
    }

    public boolean calculatePrecision() {
        return calculator.Calculate_Precision();
    }

    public boolean calculateSevernPar() {
        return calculator.Calculate_SevernPar();
    }

    public CoordinateSystem_Parameter getCalculateCoordinateSystem() {
        return calculator.GetCalculateCoordinateSystem();
    }

    /** The calculated coordinate system as project settings, every parameter block copied. */
    public ProjectSettings getCalculateSystem() {
        CoordinateSystem_Parameter p = getCalculateCoordinateSystem();
        ProjectSettings settings = new ProjectSettings(0);
        settings.setStrName2(p.getStrName());
        settings.setEllipsoidPar2(p.getEllipsoidPar());
        // The seven-parameter block is the only one converted through a DatumTransformSettings via
        // readFrom; the other blocks go to their setters as the wrapper returns them.
        DatumTransformSettings seven = new DatumTransformSettings();
        seven.readFrom(p.getSevenPar());
        settings.setSevenParHolder(seven);
        settings.setProjectPar(p.getProjectPar());
        settings.setFourPar2(p.getFourPar());
        settings.setHeightFittingPar2(p.getHeightFittingPar());
        settings.setVerticalBalancingPar(p.getVerPar());
        settings.setCorrectPar2(p.getCorrectPar());
        settings.setGeoidPar2(p.getGeoidPar());
        settings.setITRFPar2(p.getITRFPar());
        return settings;
    }

    /**
     * Expects one point per line with at least 11 comma-separated fields: name, known x, y, h,
     * source B, L, H, plane residual, height residual, and the plane and height use flags (Y in
     * any case means true). Lines with fewer fields, blank lines included, are skipped, and fields
     * past the eleventh are ignored.
     */
    public boolean importCsv(String strSrcFilePath, boolean bWithZeroCoordPoint) {
        // The library is emptied before the path is checked, so a blank or missing path returns
        // false and leaves no points.
        clearPoints();

        String strSrcPath = strSrcFilePath.trim();
        if(strSrcPath.isEmpty()) return false;
        if(!ch.qos.logback.core.rolling.PathCheck.exists(strSrcPath)) return false;

        try {
            FileInputStream inputStream = new FileInputStream(strSrcPath);
            // The whole file is collected in 1024-byte chunks and decoded as UTF-8 in one go, so a
            // multi-byte character split across two chunks still decodes correctly.
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            inputStream.close();
            outputStream.close();
            String content = new String(outputStream.toByteArray(), Charsets.UTF_8);
            // Both CRLF and bare LF line ends split lines.
            String[] lines = content.split("\r?\n");
            for (int i = 0; i < lines.length; ++i) {
                // Fields are split on every comma with no quoting, so a comma inside a name shifts
                // all later columns.
                String[] strParams = lines[i].split(",");
                if (strParams.length >= 11) {
                    ControlPointParams ccld = new ControlPointParams();
                    // The single name field fills both the known and the source name.
                    ccld.setStrKnownName(strParams[0]);
                    ccld.setStrSourceName(strParams[0]);
                    ccld.setDKnownx(com.bratania.base.UnitUtils.parseUnitInput(strParams[1]));
                    ccld.setDKnowny(com.bratania.base.UnitUtils.parseUnitInput(strParams[2]));
                    ccld.setDKnownh(com.bratania.base.UnitUtils.parseUnitInput(strParams[3]));
                    // Only the latitude field is tested: a degree sign or a 'd' there selects
                    // FORMAT_ANGLE_DU_STANDARD_DMS for both latitude and longitude, otherwise both
                    // use DMS.
                    if (strParams[4].contains("°") || strParams[4].contains("d")) {
                        ccld.setDSourceB(
                                AngleConverter.parseAngleOr(strParams[4], AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 0));
                        ccld.setDSourceL(
                                AngleConverter.parseAngleOr(strParams[5], AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 0));
                    } else {
                        ccld.setDSourceB(
                                AngleConverter.parseAngleOr(strParams[4], AngleConverter.AngleFormat.DMS, 0));
                        ccld.setDSourceL(
                                AngleConverter.parseAngleOr(strParams[5], AngleConverter.AngleFormat.DMS, 0));
                    }
                    ccld.setDSourceH(com.bratania.base.UnitUtils.parseUnitInput(strParams[6]));
                    ccld.setDResidualPlane(com.bratania.base.UnitUtils.parseDouble(strParams[7]));
                    ccld.setDResidualHeight(com.bratania.base.UnitUtils.parseDouble(strParams[8]));
                    ccld.setBUsePlane(strParams[9].equalsIgnoreCase("Y"));
                    ccld.setBUseHeight(strParams[10].equalsIgnoreCase("Y"));

                    // A point is added when zero points are allowed or |B| + |L| is at least
                    // 1.0E-4; e.g. B = 0.00003 and L = 0.00005 sum to 0.00008, so the point is
                    // dropped unless bWithZeroCoordPoint is true.
                    if (bWithZeroCoordPoint || !(Math.abs(ccld.getDSourceB())
                            + Math.abs(ccld.getDSourceL()) < 1.0E-4)) {
                        calculator.ControlCoordinateLibrary_Add(ccld);
                        getPointCount();
                    }
                }
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Reads the file in two passes. The first scans value elements with exactly two attributes for
     * the one named Units and takes the angle and length units from parts 1 and 2 of its
     * comma-separated value. The second pass reads the points using those units. Two passes are
     * needed because exportPoints writes Units after all point records.
     */
    public boolean importXml(String xmlPath, boolean bWithZeroCoordPoint) {
        String strPath = xmlPath.trim();
        // A blank path returns false before the library is cleared, so existing points remain; a
        // missing file returns false after clearing.
        if (strPath.isEmpty()) {
            return false;
        } else {
            this.clearPoints();
            File xmlFile = new File(strPath);
            if (!xmlFile.exists()) {
                return false;
            } else {
                // Both streams are opened up front on the same file, one for each parsing pass,
                // and try-with-resources closes them on every exit.
                try (FileInputStream inputStream = new FileInputStream(xmlFile);
                     FileInputStream secondStream = new FileInputStream(xmlFile)) {
                    XmlPullParser xmlPullParsers = Xml.newPullParser();
                    xmlPullParsers.setInput(inputStream, "UTF-8");
                    int eventType = xmlPullParsers.getEventType();
                    // Defaults when no Units value is found are DMS angles and metres; only
                    // "Decimal Degrees" (any case) changes the angle unit, so any other angle text
                    // keeps DMS.
                    AngleConverter.AngleFormat angleUnit = AngleConverter.AngleFormat.DMS;
                    LengthUnit lengthUnit = LengthUnit.Meter;

                    while(eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            String tagName = xmlPullParsers.getName();
                            // Attribute 0 is read as the entry name and attribute 1 as its value,
                            // so the order of the two attributes matters.
                            if (tagName.equalsIgnoreCase("value")
                                    && xmlPullParsers.getAttributeCount() == 2) {
                                String names = xmlPullParsers.getAttributeValue(0);
                                if (names.equalsIgnoreCase("Units")) {
                                    String values = xmlPullParsers.getAttributeValue(1);
                                    ParseStringList parseStrList = new ParseStringList(values, ',');
                                    String strAngleUnit = parseStrList.getParseString(1,
                                            false).asString().trim();
                                    String strLengthUnit = parseStrList.getParseString(2,
                                            false).asString().trim();
                                    if (strAngleUnit.equalsIgnoreCase("Decimal Degrees"))
                                        angleUnit = AngleConverter.AngleFormat.DEG;
                                    if (strLengthUnit.equalsIgnoreCase("Metric"))
                                        lengthUnit = LengthUnit.Meter;
                                    parseStrList.reset();
                                }
                            }
                        }

                        eventType = xmlPullParsers.next();
                    }

                    inputStream.close();
                    // A fresh parser on the second stream starts again at the document start, now
                    // with the units settled.
                    xmlPullParsers =  Xml.newPullParser();
                    xmlPullParsers.setInput(secondStream, "UTF-8");
                    eventType = xmlPullParsers.getEventType();
                    // nRecordCount follows record nesting as exportPoints writes it: 0 outside, 1
                    // inside the outer container record, 2 inside a point record.
                    int nRecordCount = 0;
                    ControlPointParams ccld = null;

                    // The loop exits only through return true, once END_DOCUMENT is reached.
                    while(true) {
                        if(eventType != XmlPullParser.END_DOCUMENT) {
                            String names;
                            switch(eventType) {
                                case XmlPullParser.END_TAG:
                                    names = xmlPullParsers.getName();
                                    // At the end of a point record, ccld is committed if it passes
                                    // the same zero-position test as importCsv.
                                    if (names.equalsIgnoreCase("record") && nRecordCount == 2 && ccld != null) {
                                        if (!bWithZeroCoordPoint && Math.abs(ccld.getDSourceB())
                                                + Math.abs(ccld.getDSourceL()) < 1.0E-4) {
                                            ccld = null;
                                        } else {
                                            calculator.ControlCoordinateLibrary_Add(ccld);
                                            getPointCount();
                                        }
                                        // Stepping back to depth 1 lets the next record start a
                                        // new point.
                                        --nRecordCount;
                                    }
                                    break;
                                case XmlPullParser.START_TAG:
                                    names = xmlPullParsers.getName();
                                    // A record at depth 0 is the container; a record at depth 1 is
                                    // a point named from its first attribute, e.g. the id "Point
                                    // 1", until a non-blank Description replaces that name.
                                    if (names.equalsIgnoreCase("record") && nRecordCount == 0) {
                                        ++nRecordCount;
                                    } else if (names.equalsIgnoreCase("record") && nRecordCount == 1) {
                                        ++nRecordCount;
                                        ccld = new ControlPointParams();
                                        ccld.setStrKnownName(xmlPullParsers.getAttributeValue(0));
                                        ccld.setStrSourceName(xmlPullParsers.getAttributeValue(0));
                                    } else if (names.equalsIgnoreCase("value")
                                            && xmlPullParsers.getAttributeCount() == 2 && ccld != null) {
                                        // Value entries are read only while ccld is set, i.e.
                                        // after a point record has been opened.
                                        names = xmlPullParsers.getAttributeValue(0);
                                        String tagValue = xmlPullParsers.getAttributeValue(1);
                                        if (names.equalsIgnoreCase("Description")) {
                                            if (!tagValue.trim().isEmpty()) {
                                                ccld.setStrKnownName(tagValue);
                                                ccld.setStrSourceName(tagValue);
                                            }
                                        } else if (names.equalsIgnoreCase("Local_X")) {
                                            // Local_X fills known y and Local_Y fills known x, the
                                            // pairing exportPoints writes, so an export followed
                                            // by an import keeps x and y in their fields.
                                            ccld.setDKnowny(UnitConverter.parseAndConvert(tagValue,
                                                    lengthUnit, LengthUnit.Meter));
                                        } else if (names.equalsIgnoreCase("Local_Y")) {
                                            ccld.setDKnownx(UnitConverter.parseAndConvert(tagValue,
                                                    lengthUnit, LengthUnit.Meter));
                                        } else if (names.equalsIgnoreCase("Local_Z")) {
                                            ccld.setDKnownh(UnitConverter.parseAndConvert(tagValue,
                                                    lengthUnit, LengthUnit.Meter));
                                        } else if (names.equalsIgnoreCase("Lat")) {
                                            // Lat and Lon use the angle unit found in the first
                                            // pass, while the length entries are converted from
                                            // the file's length unit to metres.
                                            ccld.setDSourceB(AngleConverter.parseAngle(tagValue, angleUnit));
                                        } else if (names.equalsIgnoreCase("Lon")) {
                                            ccld.setDSourceL(AngleConverter.parseAngle(tagValue, angleUnit));
                                        } else if (names.equalsIgnoreCase("Ellipsoid_Elv")) {
                                            ccld.setDSourceH(UnitConverter.parseAndConvert(tagValue,
                                                    lengthUnit, LengthUnit.Meter));
                                        } else if (names.equalsIgnoreCase("HRMS")) {
                                            ccld.setDResidualPlane(UnitUtils.parseDouble(tagValue));
                                        } else if (names.equalsIgnoreCase("VRMS")) {
                                            ccld.setDResidualHeight(UnitUtils.parseDouble(tagValue));
                                        } else if (names.equalsIgnoreCase("Use_Horizontal")) {
                                            // Only "Yes" (any case) sets a use flag here, whereas
                                            // importCsv accepts "Y".
                                            ccld.setBUsePlane(tagValue.equalsIgnoreCase("Yes"));
                                        } else if (names.equalsIgnoreCase("Use_Vertical")) {
                                            ccld.setBUseHeight(tagValue.equalsIgnoreCase("Yes"));
                                        }
                                    }
                            }

                            eventType = xmlPullParsers.next();
                            continue;
                        }

                        return true;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return true;
            }
        }
    }

    /**
     * Reads the control points of a JobXML (.jxl) job: each Reductions/Point that holds both a Grid
     * position (North = x, East = y, Elevation = h) and a WGS84 position (Latitude, Longitude in
     * decimal degrees, Height) becomes a point pair used for plane and height. The library is
     * cleared first; points at latitude and longitude 0 are dropped as importXml does. False when
     * the file can't be read.
     */
    public boolean importJxlFile(Activity activity, String filePath) {
        clearPoints();
        File file = new File(filePath.trim());
        if (!file.exists()) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser xpp = Xml.newPullParser();
            // With a null encoding, the XmlPullParser API has the parser determine the encoding
            // itself, e.g. from the XML declaration.
            xpp.setInput(in, null);
            boolean inReductions = false;
            String section = null;
            String tag = null;
            ControlPointParams point = null;
            boolean hasGrid = false, hasWgs = false;
            // tag is the element whose text is being read and is cleared at every end tag, so
            // whitespace after a child closes is not credited to it; section is "Grid", "WGS84" or
            // null.
            for (int ev = xpp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xpp.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = xpp.getName();
                    if (tag.equals("Reductions")) {
                        inReductions = true;
                    } else if (inReductions && tag.equals("Point")) {
                        point = new ControlPointParams();
                        point.setBUsePlane(true);
                        point.setBUseHeight(true);
                        // Reset for every point, so positions seen in an earlier point cannot
                        // qualify this one.
                        hasGrid = hasWgs = false;
                    } else if (point != null && (tag.equals("Grid") || tag.equals("WGS84"))) {
                        section = tag;
                    }
                } else if (ev == XmlPullParser.TEXT && point != null && tag != null) {
                    String text = xpp.getText().trim();
                    // Whitespace-only text is skipped; continue still runs the loop's ev =
                    // xpp.next() step.
                    if (text.isEmpty()) {
                        continue;
                    }
                    if (section == null) {
                        if (tag.equals("Name")) {
                            point.setStrKnownName(text);
                            point.setStrSourceName(text);
                        }
                    } else if (section.equals("Grid")) {
                        // hasGrid is set by North alone and hasWgs by Latitude alone, so East,
                        // Elevation, Longitude and Height are not needed for a point to be kept;
                        // any that are missing stay as the new ControlPointParams held them.
                        if (tag.equals("North")) { point.setDKnownx(Double.parseDouble(text)); hasGrid = true; }
                        else if (tag.equals("East")) point.setDKnowny(Double.parseDouble(text));
                        else if (tag.equals("Elevation")) point.setDKnownh(Double.parseDouble(text));
                    } else {
                        if (tag.equals("Latitude")) { point.setDSourceB(Double.parseDouble(text)); hasWgs = true; }
                        else if (tag.equals("Longitude")) point.setDSourceL(Double.parseDouble(text));
                        else if (tag.equals("Height")) point.setDSourceH(Double.parseDouble(text));
                    }
                } else if (ev == XmlPullParser.END_TAG) {
                    String name = xpp.getName();
                    tag = null;
                    if (name.equals("Grid") || name.equals("WGS84")) {
                        section = null;
                    } else if (name.equals("Point") && point != null) {
                        if (hasGrid && hasWgs && Math.abs(point.getDSourceB()) + Math.abs(point.getDSourceL()) >= 1.0E-4) {
                            calculator.ControlCoordinateLibrary_Add(point);
                        }
                        // The point is dropped from reach either way, so any text until the next
                        // Point opens is ignored.
                        point = null;
                    } else if (name.equals("Reductions")) {
                        inReductions = false;
                    }
                }
            }
            return true;
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            // A non-numeric coordinate ends the import with false, leaving the points added before
            // it in the library.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Imports a text (.txt/.csv) point file as importCsv reads it, off the calling thread; onDone
     * runs on that worker thread once the library holds the points.
     */
    public void importTextFile(Activity activity, final String filePath, final Runnable onDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // bWithZeroCoordPoint is false here, so points whose |B| + |L| is below 1.0E-4 are
                // not imported.
                importCsv(filePath, false);
                if (onDone != null) {
                    onDone.run();
                }
            }
        }, "LocalizationImport").start();
    }

    /**
     * Writes the points as the localisation XML that importXml reads back (the ".loc" files Hit
     * imports): one nested record per point with Lat, Lon, Ellipsoid_Elv, Local_X (= y), Local_Y
     * (= x), Local_Z, HRMS, VRMS, Use_Horizontal, Use_Vertical and Description, then Units.
     */
    public void exportPoints(String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Missing parent directories are created; a bare file name has a null parent and needs
        // none.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // endDocument closes any open tags and flushes the serializer, and the try-with-resources
        // then closes the writer.
        try (FileWriter writer = new FileWriter(file)) {
            org.xmlpull.v1.XmlSerializer out = Xml.newSerializer();
            out.setOutput(writer);
            out.startDocument("UTF-8", null);
            // The nesting is carlson_xml, table, one outer record, then one record per point, with
            // the Units value last inside the outer record; importXml counts exactly this depth.
            out.startTag("", "carlson_xml").attribute("", "version", "1.0").startTag("", "table");
            out.startTag("", "record").attribute("", "id", "Localization Points");
            // One ControlPointParams is reused and filled by getPoint for each index.
            ControlPointParams pt = new ControlPointParams();
            for (int i = 0; i < getPointCount(); ++i) {
                getPoint(i, pt);
                // Ids count from 1, so the third point is written as "Point 3".
                out.startTag("", "record").attribute("", "id", "Point " + (i + 1));
                // Name/value pairs; Locale.ENGLISH keeps a dot as the decimal separator, e.g. 1.5
                // with %.6f is "1.500000" in every device locale. Angles and ellipsoid height get
                // 13 decimals, grid x and y get 6, and Local_Z and the residuals get 5.
                String[] values = {"Lat", String.format(Locale.ENGLISH, "%.13f", pt.getDSourceB()),
                        "Lon", String.format(Locale.ENGLISH, "%.13f", pt.getDSourceL()),
                        "Ellipsoid_Elv", String.format(Locale.ENGLISH, "%.13f", pt.getDSourceH()),
                        "Local_X", String.format(Locale.ENGLISH, "%.6f", pt.getDKnowny()),
                        "Local_Y", String.format(Locale.ENGLISH, "%.6f", pt.getDKnownx()),
                        "Local_Z", String.format(Locale.ENGLISH, "%.5f", pt.getDKnownh()),
                        "HRMS", String.format(Locale.ENGLISH, "%.5f", pt.getDResidualPlane()),
                        "VRMS", String.format(Locale.ENGLISH, "%.5f", pt.getDResidualHeight()),
                        "Use_Horizontal", pt.getBUsePlane() ? "Yes" : "No",
                        "Use_Vertical", pt.getBUseHeight() ? "Yes" : "No",
                        "Description", pt.getStrKnownName()};
                // Steps by 2 over the name/value pairs, so the array must keep an even length.
                for (int v = 0; v < values.length; v += 2) {
                    out.startTag("", "value").attribute("", "name", values[v]).attribute("", "value", values[v + 1]).endTag("", "value");
                }
                out.endTag("", "record");
            }
            // This fixed Units value makes importXml parse Lat and Lon with DEG and lengths as
            // metres when the file is read back.
            out.startTag("", "value").attribute("", "name", "Units").attribute("", "value", "WGS84, Decimal Degrees, Metric").endTag("", "value");
            out.endTag("", "record").endTag("", "table").endTag("", "carlson_xml");
            out.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setCoordinateSystem(CoordinateSystem_Parameter cspCoordinateSystem) {
        calculator.SetCoordinateSystem(cspCoordinateSystem);
    }

    /**
     * Returns the new point's index as size minus one, e.g. 3 when the library held 3 points
     * before the add, provided the add appends at the end.
     */
    public int addPoint(ControlCoordinateLibraryData ccldPoint) {
        calculator.ControlCoordinateLibrary_Add(ccldPoint);
        return getPointCount() - 1;
    }

    public CoordinateCalculateWrapper getCalculator() {
        return calculator;
    }

    /**
     * Fills ccldPoint in place and returns the wrapper's success flag for that index.
     */
    public boolean getPoint(int index, ControlCoordinateLibraryData ccldPoint) {
        return calculator.ControlCoordinateLibrary_GetAt(index, ccldPoint);
    }

    public int getPointCount() {
        return calculator.ControlCoordinateLibrary_GetSize();
    }

    /**
     * A point counts when it has every requested flag; e.g. with (plane, height) flags (T,F),
     * (T,T) and (F,T), (true,false) gives 2, (true,true) gives 1 and (false,false) gives 3.
     */
    public int countUsedPoints(boolean usePlane, boolean useHeight) {
        int totalPoints = getPointCount();
        int usedCount = 0;
        // One data object is reused for every index.
        final ControlCoordinateLibraryData ccld = new ControlCoordinateLibraryData();

        for (int i = 0; i < totalPoints; ++i) {
            getPoint(i, ccld);
            if ((!usePlane || ccld.getBUsePlane()) && (!useHeight || ccld.getBUseHeight())) {
                usedCount++;
            }
        }

        return usedCount;
    }

    public void clearPoints() {
        calculator.ControlCoordinateLibrary_RemoveAll();
    }

    /**
     * Writes the points over the open project's convert file (Config/CoordConvert.cot), the file
     * CoordinatePointConverter.loadConvertFile reads back when the project opens.
     */
    public void resetConvertFile() {
        // The file is rewritten in exportPoints' XML form, so afterwards it holds only the points
        // currently in the library.
        exportPoints(com.bratania.cube.ConvertPointFiles.buildProjectPath(new StringBuilder(), "CoordConvert.cot"));
    }

    public void setConvertParameter(CoordinateSystem_ConvertCalculateParameter parameter) {
        calculator.SetConvertCalculatePar(parameter);
    }

    public void setCoordinateConvert(CCoordinateConvert convert) {
        calculator.setCoordinateConvert(convert);
    }

    public boolean setPoint(int index, ControlCoordinateLibraryData point) {
        return calculator.ControlCoordinateLibrary_SetAt(index, point);
    }
}
