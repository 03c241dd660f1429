/*
 * Reads the road settings file in one pass through an Android XmlPullParser. It tracks the current
 * element name and converts the text of five known elements with UnitUtils. The shared instance is
 * created by getInstance() on first use. load() returns false only when the file is missing or
 * cannot be opened. Parse and read errors are printed, and it still returns true.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.bratania.base.UnitUtils;
import com.bratania.cube.ConvertPointFiles;

/**
 * Holds no settings fields; load() only walks Teltanex_Road.cfg.
 */
public class TeltanexRoadConfig {
    private static TeltanexRoadConfig instance;

    public static TeltanexRoadConfig getInstance() {
        if (instance == null) {
            instance = new TeltanexRoadConfig();
        }
        return instance;
    }

    public boolean load() {
        String path = ConvertPointFiles.buildProjectPath(new StringBuilder(), "Teltanex_Road.cfg");
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        XmlPullParser newPullParser = Xml.newPullParser();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A FileNotFoundException leaves inputStream null, for example when the file vanishes
        // after the exists() check, and load() then returns false.
        if (inputStream == null) {
            return false;
        }
        try {
            newPullParser.setInput(inputStream, "UTF-8");
            int eventType = newPullParser.getEventType();
            String tagName = "";
            // The numbers are the XmlPullParser constants: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG
            // and 4 TEXT. The first START_DOCUMENT event only advances.
            while (eventType != 1) {
                if (eventType != 2) {
                    if (eventType != 3) {
                        if (eventType == 4) {
                            String text;
                            // Text that contains a newline, such as indentation between elements,
                            // is treated as empty, so only single-line values are converted.
                            if (!newPullParser.getText().contains("\n")) {
                                text = newPullParser.getText();
                            } else {
                                text = "";
                            }
                            if (!tagName.isEmpty()) {
                                if (tagName.equals("PromptRange")) {
                                    UnitUtils.parseDouble(text);
                                } else if (tagName.equals("ShowTrack")) {
                                    UnitUtils.parseInt(text);
                                } else if (tagName.equals("ShowInfo")) {
                                    UnitUtils.parseInt(text);
                                } else if (tagName.equals("MileagePromptStep")) {
                                    UnitUtils.parseInt(text);
                                } else if (tagName.equals("MileagePromptRang")) {
                                    UnitUtils.parseDouble(text);
                                }
                            }
                        }
                    } else {
                        // tagName is set on START_TAG and cleared on END_TAG. Text that follows a
                        // closing tag is therefore not matched to any element.
                        tagName = "";
                    }
                } else {
                    tagName = newPullParser.getName();
                }
                eventType = newPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stream is closed after the loop even when parsing threw, because both catches fall
        // through to here.
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
}
