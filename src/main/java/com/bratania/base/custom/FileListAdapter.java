/*
 * ArrayAdapter of strings using the given row layout; the activity argument is not kept.
 */
package com.bratania.base.custom;

import android.content.Context;
import android.widget.ArrayAdapter;

class FileListAdapter extends ArrayAdapter<String> {
    FileListAdapter(BrowseForFileActivity activity, Context context, int resource, String[] data)
    {
        super(context, resource, data);
    }
}
