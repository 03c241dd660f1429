package beltabex;

import app.gnss.cube.Flag;
import app.gnss.cube.LateralOffset;
import app.gnss.cube.SensorState;
import app.gnss.cube.StatusFlags;
import app.text.CircularBuffer;
import survey.network.MatrixHolder;

/**
 * The CAN message set of a machine bridge (app.can.CanMessages): the frames sent to the machine,
 * the replies read back from the packets received, and the splitting of the received byte stream
 * into frames.
 */
public interface CommandSet {
    CanPacket buildLocationPacket(LateralOffset reading);

    CanPacket buildModePacket(MatrixHolder modeItem);

    boolean queryStatusA(StatusFlags status, int bus);

    boolean queryStatusB(StatusFlags status, int bus);

    boolean queryStatusC(StatusFlags status, int bus);

    boolean queryStatusD(StatusFlags status, int bus);

    boolean queryStatusE(StatusFlags status, int bus);

    boolean readPosition(boolean formatPacked, boolean dual, SensorState location, int maxTimestampAge);

    boolean readFlags(Flag data, int maxTimestampAge);

    PacketHolder parseFrame(int offset, int availableLength, CircularBuffer buffer);
}
