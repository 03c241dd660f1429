/*
 * Holds one position row's text views and delete button so PositionAdapter looks them up only
 * once.
 */
package com.bratania.project.cubesp.drg;

import android.widget.Button;
import android.widget.TextView;

final class PositionViewHolder {
	TextView positionIdView;
	TextView sinceView, forView;
	TextView latView;
	TextView lonView;
	TextView angleView;
	Button deleteButton;

}
