/*
 * Checked exception that carries an optional message and no other state.
 */
package com.bratania.ncatlib.transform;

public class CTException extends Exception {
    public CTException()
    {
    }

    public CTException(String message)
    {
        super(message);
    }
}
