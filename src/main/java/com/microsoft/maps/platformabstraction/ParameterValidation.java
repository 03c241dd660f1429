/*
 * Rejects a null argument with IllegalArgumentException, for example "url cannot be null".
 */
package com.microsoft.maps.platformabstraction;

public class ParameterValidation {
    public static void notNull(Object object, String argumentName) {
        if (object == null) {
            throw new IllegalArgumentException(argumentName + " cannot be null");
        }
    }
}
