/*
 * Array adapter of strings for the geoid file list; it hands the context, row layout id and items
 * to ArrayAdapter and does not keep the activity.
 */
package com.bratania.setting.coordsystem;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * list adapter for the Geoid file activity
 */
class GeoidFileAdapter extends ArrayAdapter<String>
{
   GeoidFileAdapter(GeoidFileActivity activity,
                    Context context,
                    int resourceId,
                    List<String> items)
   {
      super(context, resourceId, items);
   }
}
