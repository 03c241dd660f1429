/*
 * Reads the DBF field descriptors of a shapefile and turns each valid one into a GISDataFeature
 * added to a collection. setDataSet must be called first: it installs the collection, creating an
 * empty one for null, and loadShapefile returns false while dataSet is still null. The descriptor
 * type's position in DbfFieldType decides whether a field becomes decimal, integer or string.
 */
package com.bratania.gis.imp;

import com.bratania.cubedata.gis.datastruct.FieldType;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.cubedata.gis.datastruct.ValueType;
import com.bratania.shpfileio.DbfField;
import com.bratania.shpfileio.DbfFieldType;
import com.bratania.shpfileio.ShapefileHandle;

public class ShapefileFeatureLoader {

    private GISDataFeatureCollection dataSet = null;

    /**
     * Returns false only when no collection is set or the path is null or empty; otherwise it
     * returns true.
     */
    public boolean loadShapefile(String shapefilePath) {

        if (dataSet == null) {
            return false;
        }

        if (shapefilePath == null || shapefilePath.isEmpty()) {
            return false;
        }

        ShapefileHandle shphandle = new ShapefileHandle(0);
        if (shphandle.open(shapefilePath, true)) {

            int arraySize = shphandle.getFieldCount();
            String field;
            DbfFieldType nType;
            int fieldWidth, decimals;

            // Null descriptors and Invalid types are skipped, so fewer features than getFieldCount
            // can be added.
            for (int i = 0; i < arraySize; i++) {
                DbfField fieldDesc = shphandle.getFieldDescriptor(i);
                if (fieldDesc != null) {
                    nType = fieldDesc.getType();
                    field = fieldDesc.getName();
                    fieldWidth = fieldDesc.getWidth();
                    decimals = fieldDesc.getDecimals();

                    if (nType != DbfFieldType.Invalid) {
                        GISDataFeature feature = new GISDataFeature();
                        feature.setName(field);
                        // The DBF column name serves as both name and description, and the text
                        // starts empty.
                        feature.setDescription(field);
                        feature.setText("");
                        // field kind by position in DbfFieldType: 3 decimal, 2 integer, others text
                        switch (nType.ordinal()) {
                            case 3:
                                feature.setType(ValueType.Decimal, FieldType.Generic, fieldWidth, decimals);
                                break;
                            case 2:
                                // Integer fields keep the DBF width but are forced to 0 decimals.
                                feature.setType(ValueType.Integer, FieldType.Generic, fieldWidth, 0);
                                break;
                            default:
                                feature.setType(ValueType.String, FieldType.Generic, fieldWidth, 0);
                                break;
                        }

                        // Features are appended in DBF column order, and repeated loads keep
                        // adding to the same collection.
                        dataSet.addFeature(feature, false);
                    }
                }
            }
            // The DBF is closed only on the branch where open succeeded.
            shphandle.closeDbf();
        }

        return true;
    }

    public GISDataFeatureCollection getDataSet() {
        return dataSet;
    }

    public void setDataSet(GISDataFeatureCollection dataSet) {
        this.dataSet = dataSet;
        // After this call dataSet is never null, which is the precondition loadShapefile checks.
        if (this.dataSet == null)
            this.dataSet = new GISDataFeatureCollection();
    }
}
