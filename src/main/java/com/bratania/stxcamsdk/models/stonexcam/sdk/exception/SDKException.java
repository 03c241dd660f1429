/*
 * Declares a checked exception with no members beyond those of Exception.
 */
package com.bratania.stxcamsdk.models.stonexcam.sdk.exception;

public class SDKException extends Exception {
}
