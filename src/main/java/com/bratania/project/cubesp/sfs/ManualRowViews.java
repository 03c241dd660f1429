/*
 * Holds the title, subtitle and icon views of one manual list row.
 */
package com.bratania.project.cubesp.sfs;

import android.widget.ImageView;
import android.widget.TextView;

final class ManualRowViews
{
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
}
