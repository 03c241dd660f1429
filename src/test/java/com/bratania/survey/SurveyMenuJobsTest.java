package com.bratania.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


/** Survey-tab jobs of the survey part that end outside a stake-out screen (Google Earth, compass). */
@RunWith(RobolectricTestRunner.class)
public class SurveyMenuJobsTest {

    /** The project's points as KML, handed to a viewer (the licence gates the menu item: started as the gate would). */
    @Test
    public void viewInGoogleEarthWritesTheProjectAsKml() throws Exception {
        ProgramStart.createProject("Kml");
        MainNavigationActivityCube main = ProgramStart.main;
        for (int i = 1; i <= 2; i++) {
            SurveyPoint point = new SurveyPoint();
            point.setPointName("K" + i);
            point.setEasting(500000.0 + 100 * i);
            point.setCoordEastingValue(4983000.0);
            point.setCoordElevation(12.5);
            PointLayer.getInstance().addPoint(point, false, true);
        }

        main.findViewById(com.bratania.cube.v5.R.id.measure).performClick();
        ProgramStart.idle();
        main.getMenuController().onAction(MenuItemType.MENU_TYPE_SURVEY_VIEWINGOOGLEEARTH, -1);
        ProgramStart.idle();

        File kml = new File(ProjectManager.getInstance().getExportPath() + "SendToGoogleEarth.kml");
        assertTrue("no KML written", kml.isFile());
        String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<Placemark>\r\n\t<name>K1</name>") && text.contains("<Placemark>\r\n\t<name>K2</name>"));
        assertTrue(text, text.contains("<coordinates>"));
    }

    /** The KML view with a point named with '&': the KML still reads back, with that name. */
    @Test
    public void viewInGoogleEarthKeepsAPointNameWithAnAmpersand() throws Exception {
        ProgramStart.createProject("KmlAmp");
        MainNavigationActivityCube main = ProgramStart.main;
        SurveyPoint point = new SurveyPoint();
        point.setPointName("Well & pump");
        point.setEasting(500100.0);
        point.setCoordEastingValue(4983000.0);
        point.setCoordElevation(12.5);
        PointLayer.getInstance().addPoint(point, false, true);

        main.findViewById(com.bratania.cube.v5.R.id.measure).performClick();
        ProgramStart.idle();
        main.getMenuController().onAction(MenuItemType.MENU_TYPE_SURVEY_VIEWINGOOGLEEARTH, -1);
        ProgramStart.idle();

        File kml = new File(ProjectManager.getInstance().getExportPath() + "SendToGoogleEarth.kml");
        String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
        org.w3c.dom.NodeList names = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(kml).getElementsByTagName("name");
        boolean found = false;
        for (int i = 0; i < names.getLength(); i++)
            found |= "Well & pump".equals(names.item(i).getTextContent());
        assertTrue(text, found);
    }

    /** The compass screen (opened by the point survey screen's compass button) turns its dial by the phone's heading. */
    @Test
    public void compassDialFollowsThePhoneHeading() {
        ProgramStart.createProject("Compass");
        MainSurveyActivity survey = ProgramStart.start(com.bratania.survey.teltanex.StakeoutJobsTest.openSurveyItem(
                ProgramStart.main, MenuItemType.MENU_TYPE_SURVEY_POINT_SURVEY));
        survey.findViewById(com.bratania.cube.v5.R.id.simplecompass).performClick();
        com.bratania.survey.compass.CompassActivity screen = ProgramStart.start(
                ProgramStart.nextTo(survey, com.bratania.survey.compass.CompassActivity.class));
        com.bratania.survey.compass.CompassSensor compass = com.bratania.cube.CubeApplication.getInstance().getCompassManager();
        // Phone flat, its top pointing east: gravity along +z, magnetic north to its left (-x).
        for (int i = 0; i < 300; i++) {
            compass.onSensorChanged(event(android.hardware.Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f));
            compass.onSensorChanged(event(android.hardware.Sensor.TYPE_MAGNETIC_FIELD, -20f, 0f, -40f));
        }
        // The dial turns the other way: heading 90 degrees shows as a 270-degree turn.
        assertEquals(270.0, Math.toDegrees(compass.getAzimuthRadians()), 0.5);
        assertTrue(screen.findViewById(com.bratania.cube.v5.R.id.main_image_dial).getAnimation() instanceof android.view.animation.RotateAnimation);
    }

    private static android.hardware.SensorEvent event(int type, float x, float y, float z) {
        android.hardware.SensorEvent e = org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(org.robolectric.shadows.ShadowSensor.newInstance(type)).setValues(new float[] {x, y, z}).build();
        return e;
    }
}
