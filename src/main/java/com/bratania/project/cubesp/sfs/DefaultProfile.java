/*
 * Observation style that sets symbol size X to 0.05 on construction, and sets it again after the
 * base class restores its defaults.
 */
package com.bratania.project.cubesp.sfs;

import app.survey2.ObservationStyle;

public class DefaultProfile extends ObservationStyle
{
    public DefaultProfile() {
        symbolSizeX = 0.05;
    }

    @Override
    public void resetDefaults()
    {
        super.resetDefaults();

        this.symbolSizeX = 0.05;
    }
}
