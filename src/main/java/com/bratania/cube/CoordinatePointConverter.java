package com.bratania.cube;

import java.io.File;

import com.bratania.setting.correct.CoordinateLibraryManager;

/**
 * The application's control-point library (the points of the localization), one instance shared by the
 * localization screens, the data import and the project loader.
 */
public class CoordinatePointConverter extends CoordinateLibraryManager {

    private static CoordinatePointConverter instance;

    public static synchronized CoordinatePointConverter getInstance() {
        if (instance == null) {
            instance = new CoordinatePointConverter();
        }
        return instance;
    }

    /** Loads the open project's control points (Config/CoordConvert.cot); without that file the library is empty. */
    public void loadConvertFile() {
        String path = ConvertPointFiles.buildProjectPath(new StringBuilder(), "CoordConvert.cot");
        if (new File(path).isFile()) {
            importXml(path, false);
        } else {
            clearPoints();
        }
    }
}
