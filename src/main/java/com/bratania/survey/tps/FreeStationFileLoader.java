/*
 * Handles an OK result that carries a file path under "RootPath". It parses that file as JSON into
 * a FreeStationConfig, then replaces the activity's free station and refreshes its pages; when
 * nothing could be read it shows an input-failure toast instead.
 */
package com.bratania.survey.tps;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;

import java.io.FileReader;

/**
 * Loads the free station configuration from the JSON file at the returned path.
 * If it's valid just refresh the fragments.
 */
class FreeStationFileLoader extends ActivityResultHandler
{
    final TPSFreeStationActivity activity;

    FreeStationFileLoader(final TPSFreeStationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onOkResult(final Intent resultData)
    {
        String rootPath = resultData.getStringExtra("RootPath");

        // A missing or empty path does nothing, not even a toast.
        if (rootPath != null && !rootPath.isEmpty())
        {
            FreeStationConfig freeStnData = null;

            try (FileReader reader = new FileReader(rootPath))
            {
                GsonBuilder jsonBuilder = new GsonBuilder();
                // Only @Expose fields are read, and the in-memory-only fields keep their
                // constructor defaults.
                jsonBuilder.excludeFieldsWithoutExposeAnnotation();
                Gson gson = jsonBuilder.create();
                freeStnData = gson.fromJson(reader, FreeStationConfig.class);
            }
            catch (final Exception e)
            {
                // Any failure to open, read or parse leaves freeStnData null, which leads to the
                // toast below.
                e.printStackTrace();
            }

            if (freeStnData != null)
            {
                activity.freeStation = freeStnData;
                TPSFreeStationActivity.refreshPages(activity, true);
            }
            else
            {
                activity.showToastResource(R.string.toast_input_file_failed, 0, false);
            }
        }
    }
}
