/*
 * Receiver kinds, each given a number that the constructor discards.
 */
package gnss.receiver;

public enum ReceiverType {
    Invalid(-1),
    Geo(0),
    South_SIC_v2(2),
    FOIF(7),
    Ublox(100),
    GenericNMEA(999);
    ReceiverType(int src) {

    }
}
