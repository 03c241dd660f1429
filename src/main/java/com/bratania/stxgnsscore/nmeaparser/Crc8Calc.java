/*
 * Fixes CRCCalc to an 8-bit CRC: polynomial 7, reflected input and output, initial 0xFF, no final
 * XOR.
 */
package com.bratania.stxgnsscore.nmeaparser;

public class Crc8Calc extends CRCCalc {
    public Crc8Calc() {
        super(8, 7, true, true, 0xFF, 0);
    }
}
