/*
 * Stores one image record, with its file location and a fitted transform, in the CADGeoRefImage
 * table. createTable must succeed before insertImage adds a row. updateTransform later writes six
 * affine coefficients into F01 to F06 of the first row found, and getFirstFileName reads back that
 * first row's file name. Errors are printed and reported as -1, false or an empty string rather
 * than thrown.
 */
package app.cad.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.files.SqliteHelper;
import app.rotation.TransformFitter;
import app.transform.AffineMap;

import java.io.File;

public class GeoRefImageTable {

    protected final SqliteHelper database;

    public GeoRefImageTable(SqliteHelper database) {
        this.database = database;
    }

    /**
     * Returns the new row ID, or -1 when the file does not exist on disk or the insert throws; the
     * file name and its parent directory go into separate columns.
     */
    public long insertImage(String sourceFilePath)
    {
        long imageId = -1;

        File srcFile = new File(sourceFilePath);
        if (srcFile.exists()){
            String fileName = srcFile.getName();
            String dirPath = srcFile.getParent();

            try {
                ContentValues dbField = new ContentValues();

                dbField.put("FileName", fileName);
                dbField.put("PathName", dirPath);

                imageId = database.insertRow("CADGeoRefImage", null, dbField);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return imageId;
    }

    public boolean createTable()
    {
        boolean result = false;
        // When checkState2 reports false, the method returns false without touching the schema; a
        // table that already exists counts as success, so calling this twice does no harm.
        if (SqliteHelper.checkState2(this.database, 3)) {
            try {
                if (!this.database.tableExists("CADGeoRefImage")) {
                    this.database.execute("CREATE TABLE CADGeoRefImage (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, FileName CHAR NOT NULL DEFAULT '', PathName CHAR NOT NULL DEFAULT '', Method INTEGER NOT NULL DEFAULT -1, Count INTEGER NOT NULL DEFAULT 0, F01 DOUBLE DEFAULT 0, F02 DOUBLE DEFAULT 0, F03 DOUBLE DEFAULT 0, F04 DOUBLE DEFAULT 0, F05 DOUBLE DEFAULT 0, F06 DOUBLE DEFAULT 0, F07 DOUBLE DEFAULT 0, F08 DOUBLE DEFAULT 0, F09 DOUBLE DEFAULT 0, F10 DOUBLE DEFAULT 0, F11 DOUBLE DEFAULT 0, F12 DOUBLE DEFAULT 0, F13 DOUBLE DEFAULT 0, F14 DOUBLE DEFAULT 0, F15 DOUBLE DEFAULT 0, F16 DOUBLE DEFAULT 0);");
                }

                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public String getFirstFileName()
    {
        String fileName = "";

        try
        {
            Cursor cursor = database.rawQuery("SELECT FileName FROM CADGeoRefImage;", null);
            if (cursor != null)
            {
                // Only the first row is read, so with several images the rest are ignored; an
                // empty table leaves the name empty.
                if (cursor.moveToFirst())
                {
                    // The query selects FileName only, so fileNameIndex resolves to 0 and the
                    // other indexes stay -1.
                    GeoRefImageColumns pointColumns = new GeoRefImageColumns(cursor);
                    fileName = cursor.getString(pointColumns.fileNameIndex);
                }

                cursor.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return fileName;
    }

    public boolean updateTransform(TransformFitter transformFitter)
    {
        // The fitter result data is cast to AffineMap, so any other result type fails here with a
        // ClassCastException before the database is touched.
        AffineMap affineTr = (AffineMap) transformFitter.getResult().data;

        ContentValues values = new ContentValues();
        // The coefficients go into F01 to F06 in this order: scaleX, skewX, offsetX, skewY,
        // scaleY, offsetY; F07 to F16 are left unchanged.
        values.put("F01", affineTr.scaleX);
        values.put("F02", affineTr.skewX);
        values.put("F03", affineTr.offsetX);
        values.put("F04", affineTr.skewY);
        values.put("F05", affineTr.scaleY);
        values.put("F06", affineTr.offsetY);

        StringBuilder whereSql = new StringBuilder("ID=");

        // Stays -1 if the table is empty or the lookup fails; the method then returns false.
        long imageId = -1;

        try
        {
            Cursor cursor = database.rawQuery("SELECT * FROM CADGeoRefImage;", null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    GeoRefImageColumns pointColumns = new GeoRefImageColumns(cursor);
                    // Only the first row's ID is used, so the transform is written to that row.
                    imageId = cursor.getLong(pointColumns.idIndex);
                }

                cursor.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (imageId == -1)
        {
            return false;
        }

        whereSql.append(imageId);

        // The result of the update is not checked; once an ID was found, the method returns true.
        database.updateRows("CADGeoRefImage", values, whereSql.toString(), null);
        return true;
    }
}
