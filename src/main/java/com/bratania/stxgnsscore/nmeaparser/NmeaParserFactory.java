/*
 * Builds the parser for a device name. Every parserType, whatever AntennaCodes.indexOf returns for
 * it, yields a GnssParser.
 */
package com.bratania.stxgnsscore.nmeaparser;

import unnamed.AntennaCodes;

public class NmeaParserFactory {

    public static NmeaParserCallbacks create(int parserType, String deviceName) {
        switch (AntennaCodes.indexOf(parserType)) {
            case 0:
                return new GnssParser(deviceName);
            default:
        }
        return new GnssParser(deviceName);
    }
}
