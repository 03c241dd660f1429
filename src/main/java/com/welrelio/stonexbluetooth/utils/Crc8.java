package com.welrelio.stonexbluetooth.utils;

import crc.CrcCalculator;

/**
 * The CRC-8 of the receiver's "@" sentences: polynomial 0x07, initial value 0xFF, reflected,
 * no final XOR (CRC-8/ROHC).
 */
public final class Crc8 {
    public static final CrcCalculator.Parameters Params = new CrcCalculator.Parameters(8, 0x07, 0xFF, true, true, 0x00);

    private Crc8() {
    }
}
