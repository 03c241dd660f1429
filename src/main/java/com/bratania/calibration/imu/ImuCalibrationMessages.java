/*
 * Maps numeric calibration status codes to display text and publishes calibration results and
 * notices on the default EventBus. getErrorText returns fixed messages for code 6 and codes 700
 * and 720 to 727, and builds a generic message from the number for anything else. postResult wraps
 * an id, text and a GpsPosData in a RecordEntry, while postNotice wraps a DataStore in a
 * LabelEntry. Both post synchronously from the calling thread to subscribers registered on the
 * default bus.
 */
package com.bratania.calibration.imu;

import com.bratania.survey.record.GpsPosData;

import app.store.DataStore;

import events2.LabelEntry;
import events2.RecordEntry;

import org.greenrobot.eventbus.EventBus;

import text.StringFormat;

public class ImuCalibrationMessages {
    public static String getErrorText(int error) {
        String errorStr;
        // Each code is compared in turn, so a code matches at most one branch and the first match
        // wins.
        if (error == 6) {
            errorStr = "COMMAND HAS FAILED";
        } else if (error == 700) {
            errorStr = "NO ERROR";
        } else if (error == 720) {
            errorStr = "CALIBRATION SUCCESSFULL";
        } else if (error == 721) {
            errorStr = "CALIBRATION UNSUCCESSFULL - INVALID POLE LENGTH";
        } else if (error == 722) {
            errorStr = "CALIBRATION UNSUCCESSFULL - INSUFFICIENT NUMBER OF SAMPLES";
        } else if (error == 723) {
            errorStr = "CALIBRATION UNSUCCESSFULL - TOO MANY SAMPLES";
        } else if (error == 724) {
            errorStr = "CALIBRATION UNSUCCESSFULL - HRMS ABOVE THE THRESHOLD";
        } else if (error == 725) {
            errorStr = "CALIBRATION UNSUCCESSFULL - INTERNAL ERROR";
        } else if (error == 726) {
            errorStr = "CALIBRATION UNSUCCESSFULL - INTERNAL FACTORY INSTALL ANGLE";
        } else if (error == 727) {
            errorStr = "TRYING TO STOP A CALIBRATION BUT IT HAD NOT STARTED";
        } else {
            // Any code not listed above, for example 730, goes through the "%d" pattern so the raw
            // number is still shown to the user.
            errorStr = StringFormat.format("ERROR NUMBER %d", error);
        }
        return errorStr;
    }

    public static void postResult(int id, String text, GpsPosData value) {
        RecordEntry event = new RecordEntry(id, text, value);
        // The default bus is process-wide, so every subscriber registered for RecordEntry on it
        // receives this event.
        EventBus.getDefault().post(event);
    }

    public static void postNotice(int id, String text, DataStore value) {
        LabelEntry event = new LabelEntry(id, text, value);
        // Same delivery as postResult, but subscribers must listen for LabelEntry rather than
        // RecordEntry.
        EventBus.getDefault().post(event);
    }
}
