/*
 * Board brands; FoifReceiver passes the first two to DeviceHandler.
 */
package gnss.receiver;

public enum GnssBrand {
    _Novatel_0,
    _Trimble_1,
    _Beidou_2,
    XXX_3,
    XXX_4,
    XXX_5,
    XXX_6,
    XXX_7,
    Ublox_8,
    UbloxRTK_9,
}
