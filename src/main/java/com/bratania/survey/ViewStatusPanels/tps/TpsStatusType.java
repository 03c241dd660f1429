/*
 * Lists the kinds of instrument status panels; TPSStatusPanel.drawContent switches on these
 * constants, and kinds with no branch there, such as ctEmpty or ctInstrInfo, draw nothing.
 */
package com.bratania.survey.ViewStatusPanels.tps;

public enum TpsStatusType {
    ctUndefined          (0),
    ctEmpty              (1),
    ctBackBtn            (2),
    ctFaceInfo           (13),
    ctMeasInfo           (14),
    ctControlPanelBtn    (15),
    ctBatteryInfo        (16),
    ctInstrInfo          (17),
    ctLockStatus         (18),
    ctActiveStn          (19),
    ctCoordsENZ          (20),
    ctCoordsUTM          (21),
    ctSwitchToGPS        (100);

    TpsStatusType(int code) {}
}
