package com.bratania.project;

import miveno.ChoiceCallback;
import miveno.FloatChoice;

class WorkMode extends ChoiceCallback
{
    final ProjectImportRasterImageActivity activity;

    WorkMode(ProjectImportRasterImageActivity a)
    {
        this.activity = a;
    }

    @Override
    public void onResult(FloatChoice choice, boolean confirm, int index)
    {
        // index selects tImportGeoRef by ordinal, so the choice list must follow the enum's
        // declaration order. Cancelled choices and -1 are ignored.
        if (confirm && index != -1)
        {
            ProjectImportRasterImageActivity.tImportGeoRef importGeoRef = ProjectImportRasterImageActivity.tImportGeoRef.values()[index];
            activity.runImportAction(importGeoRef);
        }

    }
}
