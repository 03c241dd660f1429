package com.bratania.dxflibjava.parser;

/** A DXF file that cannot be read: a bad group code or value. */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
