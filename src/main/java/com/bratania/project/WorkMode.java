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
        // index is the choice's position and runImportAction takes its 1-based option, so the
        // choice list must follow the options' order. Cancelled choices and -1 are ignored.
        if (confirm && index != -1)
        {
            activity.runImportAction(index + 1);
        }

    }
}
