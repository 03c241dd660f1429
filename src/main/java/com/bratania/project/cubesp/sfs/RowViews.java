package com.bratania.project.cubesp.sfs;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for one row's title and icon views, with no behavior.
 */
final class RowViews
{
    TextView titleView;
    ImageView iconView;
}
