/*
 * Imports a localization point file chosen in another activity and reloads the rows of the GPS
 * localization screen. The chosen path comes from the result's "RootPath" extra, and its extension
 * selects the importer. The activity's `calculator` is used when it is non-null; otherwise
 * `legacyCalculator` is used. For a `.loc` file handled by the legacy calculator, the XML is read
 * here in two passes: the first finds the angle and length units, and the second builds one
 * `ControlPointParams` per inner record using those units. Text and CSV imports finish in a
 * callback, which clears the busy flag, reloads the rows and may post a toast.
 */
package com.bratania.setting.correct;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.UnitUtils;
import com.bratania.cube.AbstractPointConverter;
import com.bratania.cube.ControlPointParams;
import com.bratania.cube.v5.R;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import angle.LengthUnit;
import angle.UnitConverter;
import app.files.FileUtils;
import app.activity.ParseStringList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles the OK result for the activity it was given.
 */
class Hit extends ActivityResultHandler {
	final GPSLocalizationActivity activity;
	
	Hit(GPSLocalizationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOkResult(Intent resultData) {
		// With no result data or no path, nothing is imported and the rows are not reloaded.
		if (resultData == null) return;
		String filePath = resultData.getStringExtra("RootPath");
		if (filePath == null) return;
		// The extension is compared with case-sensitive, dot-prefixed literals, so an extension
		// that matches none of them is ignored.
		String extension = FileUtils.getFileExtension(filePath, true);
		if (extension.equals(".cot")) {
			// The busy flag is cleared before the import call on these paths, because the import
			// runs synchronously here.
			activity.localizationState.isBusy = false;
			if (activity.calculator != null) activity.calculator.importXml(filePath, false);
			else activity.legacyCalculator.openFile(filePath, false);
			activity.reloadRows();
		} else if (extension.equals(".loc")) {
			activity.localizationState.isBusy = false;
			if (activity.calculator != null) activity.calculator.importXml(filePath, false);
			else {
				AbstractPointConverter calc = activity.legacyCalculator;
		        String filename = filePath.trim();
		        if (!filename.isEmpty()) {
		            // The legacy calculator is closed before the file is checked, so it is also
		            // closed when the file does not exist.
		            calc.close();
		            File file = new File(filename);
		            if (file.exists()) {
		                FileInputStream in = null;
		                try {
		                    XmlPullParser parser = Xml.newPullParser();
		                    in = new FileInputStream(file);
		                    parser.setInput(in, "UTF-8");
		                    //parse units
		                    int eventType = parser.getEventType();
		                    // These are the defaults, used unless a "Units" value element sets
		                    // otherwise.
		                    AngleFormat angleFormat = AngleFormat.DMS;
		                    LengthUnit lengthUnit = LengthUnit.Meter;
		                    while (eventType != XmlPullParser.END_DOCUMENT) {
		                        if (eventType == XmlPullParser.START_TAG) {
		                            String tagName = parser.getName();
		                            // Only a `value` element with exactly two attributes, the
		                            // first equal to "Units", is read. Items 1 and 2 of its
		                            // comma-separated second attribute give the angle and length
		                            // descriptions.
		                            if (tagName.equalsIgnoreCase("value") &&
		                                    parser.getAttributeCount() == 2 &&
		                                    parser.getAttributeValue(0).equalsIgnoreCase("Units")) {
		                                ParseStringList psl = new ParseStringList(parser.getAttributeValue(1), ',');
		                                String str = psl.getParseString(1, false).asString().trim();
		                                String str2 = psl.getParseString(2, false).asString().trim();
		                                if (str.equalsIgnoreCase("Decimal Degrees")) angleFormat = AngleFormat.DEG;
		                                if (str2.equalsIgnoreCase("Metric")) lengthUnit = LengthUnit.Meter;
		                                psl.reset();
		                            }
		                        }
		                        eventType = parser.next();
		                    }
		                    // The unit pass must finish first, because the point pass converts
		                    // every value with the units found here. The stream is then reopened
		                    // for a fresh parser.
		                    in.close();
		                    //parse points data
		                    parser = Xml.newPullParser();
		                    in = new FileInputStream(file);
		                    parser.setInput(in, "UTF-8");
		                    eventType = parser.getEventType();
		                    // `recLvl` is 0 outside records, 1 inside the outer record and 2
		                    // inside a point record. Only a record opened at level 1 creates a
		                    // point.
		                    int recLvl = 0;
		                    ControlPointParams parsPtr = null;
		                    while (eventType != XmlPullParser.END_DOCUMENT) {
		                        // `getName` is read for every event, but it is used only for start
		                        // and end tags.
		                        String tagName = parser.getName();
		                        if (eventType == XmlPullParser.START_TAG) {
		                        	//start record tag
		                            if (tagName.equalsIgnoreCase("record") && recLvl == 0) {
		                                ++recLvl;
		                            } else if (tagName.equalsIgnoreCase("record") && recLvl == 1) {
		                                ++recLvl;
		                                //create params
		                                parsPtr = new ControlPointParams();
		                                // The first attribute of the record is the starting name.
		                                // A non-blank "Description" value replaces it.
		                                parsPtr.setStrKnownName(parser.getAttributeValue(0));
		                                parsPtr.setStrSourceName(parser.getAttributeValue(0));
		                            } else if (tagName.equalsIgnoreCase("value") &&
		                                    parser.getAttributeCount() == 2 &&
		                                    parsPtr != null) {
		                                // "Local_X" fills the known y and "Local_Y" fills the
		                                // known x. Lengths are converted from the file's unit to
		                                // meters, and Lat/Lon are parsed with the detected angle
		                                // format. HRMS and VRMS are parsed with no unit
		                                // conversion. The use flags are true only for "Yes",
		                                // ignoring case.
		                                String k = parser.getAttributeValue(0);
		                                String v = parser.getAttributeValue(1);
		                                if (k.equalsIgnoreCase("Description")) {
		                                	if (!v.trim().isEmpty()) {
		                                		parsPtr.setStrKnownName(v);
		                                		parsPtr.setStrSourceName(v);
		                                	}
		                                } else if (k.equalsIgnoreCase("Local_X")) parsPtr.setDKnowny(UnitConverter.parseAndConvert(v, lengthUnit, LengthUnit.Meter));
		                                else if (k.equalsIgnoreCase("Local_Y")) parsPtr.setDKnownx(UnitConverter.parseAndConvert(v, lengthUnit, LengthUnit.Meter));
		                                else if (k.equalsIgnoreCase("Local_Z")) parsPtr.setDKnownh(UnitConverter.parseAndConvert(v, lengthUnit, LengthUnit.Meter));
		                                else if (k.equalsIgnoreCase("Lat")) parsPtr.setDSourceB(AngleConverter.parseAngle(v, angleFormat));
		                                else if (k.equalsIgnoreCase("Lon")) parsPtr.setDSourceL(AngleConverter.parseAngle(v, angleFormat));
		                                else if (k.equalsIgnoreCase("Ellipsoid_Elv")) parsPtr.setDSourceH(UnitConverter.parseAndConvert(v, lengthUnit, LengthUnit.Meter));
		                                else if (k.equalsIgnoreCase("HRMS")) parsPtr.setDResidualPlane(UnitUtils.parseDouble(v));
		                                else if (k.equalsIgnoreCase("VRMS")) parsPtr.setDResidualHeight(UnitUtils.parseDouble(v));
		                                else if (k.equalsIgnoreCase("Use_Horizontal")) parsPtr.setBUsePlane(v.equalsIgnoreCase("Yes"));
		                                else if (k.equalsIgnoreCase("Use_Vertical")) parsPtr.setBUseHeight(v.equalsIgnoreCase("Yes"));
		                            }
		                            //end record tag
		                        } else if (eventType == XmlPullParser.END_TAG) {
		                            // Closing a point record returns to level 1. The point is
		                            // added only if |B|+|L| is at least 1e-4. For example, Lat 0
		                            // and Lon 0.00005 sum to 0.00005, so that point is dropped.
		                            if (tagName.equalsIgnoreCase("record") && recLvl == 2) {
		                                --recLvl;
		                                //adding local point
		                                if (parsPtr != null) {
		                                	if (Math.abs(parsPtr.getDSourceB()) + Math.abs(parsPtr.getDSourceL()) < 1e-4) parsPtr = null;
		                                	else calc.addPoint(parsPtr);
		                                }
		                            }
		                        }
		                        eventType = parser.next();
		                    }
		                }
		                catch (FileNotFoundException exc) { exc.printStackTrace(); }
		                catch (XmlPullParserException exc) { exc.printStackTrace(); }
		                catch (IOException exc) { exc.printStackTrace(); }
		                finally {
		                    // Closes whichever stream is open at exit, including after a parse
		                    // error. A parse error is printed and swallowed, so points added
		                    // before it remain.
		                    FileUtils.closeQuietly(in);
		                }
		            }
		        }
			}
			// Rows are reloaded after every `.loc` import, including a failed or partial one.
			activity.reloadRows();
		} else if (extension.equals(".jxl")) {
			activity.localizationState.isBusy = false;
			if (activity.calculator != null) activity.calculator.importJxlFile(activity, filePath);
			else activity.legacyCalculator.importFile(activity, filePath);
			activity.reloadRows();
		} else if (extension.equals(".txt") || extension.equals(".csv")) {
			// For text and CSV files the busy flag stays set until the import calls back.
			if (activity.calculator != null) activity.calculator.importTextFile(activity, filePath, new Runnable() {
				@Override
				public void run() {
					activity.localizationState.isBusy = false;
					activity.reloadRows();
					// A difference between the used count and the total means some imported points
					// are disabled. The toast is posted to the main looper so it is shown on the
					// UI thread.
					if (activity.calculator.countUsedPoints(true, false) != activity.calculator.getPointCount()) {
						//display toast
			            Handler handler = new Handler(Looper.getMainLooper());
			            handler.post(new Runnable() {
							@Override
							public void run() {
								activity.showToastResourceAutoLength(R.string.loc_someptsdisabled_remembertoenablethem, 0, true, false);
							}
			            });
					}
				}
			}); else activity.legacyCalculator.startImport(activity, filePath, new Runnable() {
				@Override
				public void run() {
					// Does the same as the other callback, using the legacy calculator's counters.
					activity.localizationState.isBusy = false;
					activity.reloadRows();
					if (activity.legacyCalculator.countPoints(true, false) != activity.legacyCalculator.getPointCount()) {
						//display toast
			            Handler handler = new Handler(Looper.getMainLooper());
			            handler.post(new Runnable() {
							@Override
							public void run() {
								activity.showToastResourceAutoLength(R.string.loc_someptsdisabled_remembertoenablethem, 0, true, false);
							}
			            });
					}
				}
			});
		}
	}
}
