/*
 * Keeps a LabelBlock reference that subclasses and package classes read directly.
 */
package com.bratania.cube;

import app.survey.LabelBlock;

public class CoordinateHolder {
    protected LabelBlock source;

    protected CoordinateHolder(LabelBlock source) {
        this.source = source;
    }
}
