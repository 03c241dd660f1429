/*
 * Supported device kinds, each carrying the integer code that getValue returns; dbInvalid (-1)
 * means none.
 */
package com.bratania.survey.disto;

import app.files.CodedEnum;

public enum DistoType implements CodedEnum
 {
    dbInvalid(-1),
    dbMileseey(0),
    dbLeica(1);
    private final int value;

    DistoType(int i)
     {
        this.value = i;
    }

    @Override
    public int getValue()
     {
        return this.value;
    }
}
