package hub;

import com.bratania.rtklib.BaseInfo;
import com.bratania.rtklib.RtcmDecoder;
import com.bratania.rtklib.RtcmMessageType;
import com.bratania.rtklib.TransformMessage;

import java.util.ArrayList;
import java.util.List;

import app.ntrip.NtripClient;
import app.ntrip.StreamDataReceiver;
import gnss.receiver.DeviceManager;

/**
 * Where the correction sources (NTRIP client, Bluetooth radio) meet: a source that connects is
 * added and from then on forwards its data to the connected receiver; the data it publishes is
 * decoded (RTCM3), and what the reference station tells (its position, the transformation
 * messages 1021-1023) goes to the sources' listeners.
 */
public class DataHub {
    /** Told what the decoded corrections carry. */
    public interface DataHubListener {
        void forwardRtkEvent(TransformMessage message);

        void forwardRtkAlarm(TransformMessage message);

        void forwardRtkStatus(TransformMessage message);

        void postPosition(BaseInfo baseInfo);
    }

    private static DataHub instance = null;

    private final List<StreamDataReceiver> receivers = new ArrayList<>();
    private RtcmDecoder decoder = null;
    private volatile boolean busy = false;
    private StreamDataReceiver lastChanged = null;

    public static synchronized DataHub getInstance() {
        if (instance == null) {
            instance = new DataHub();
        }
        return instance;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** The source whose connection state changed last. */
    public synchronized void notifyStateChanged(StreamDataReceiver source) {
        lastChanged = source;
    }

    public synchronized StreamDataReceiver getLastChanged() {
        return lastChanged;
    }

    /** A connected source forwards its data to the receiver that is connected now. */
    public synchronized void addReceiver(StreamDataReceiver source) {
        source.setListener(DeviceManager.getInstance().getTextDevice());
        if (!receivers.contains(source)) {
            receivers.add(source);
        }
    }

    public synchronized void removeReceiver(StreamDataReceiver source) {
        receivers.remove(source);
        source.setListener(null);
    }

    /** The receiver's latest position (GGA) goes to the casters that ask for it. */
    public void setGga(String sentence) {
        List<StreamDataReceiver> list;
        synchronized (this) {
            list = new ArrayList<>(receivers);
        }
        for (StreamDataReceiver r : list) {
            if (r instanceof NtripClient) {
                ((NtripClient) r).setGga(sentence);
            }
        }
    }

    /** Decodes a chunk of corrections and tells the listeners what changed. */
    public void publish(int count, byte[] data) {
        List<StreamDataReceiver> listeners;
        RtcmDecoder d;
        synchronized (this) {
            if (decoder == null) {
                decoder = new RtcmDecoder();
            }
            d = decoder;
            listeners = new ArrayList<>(receivers);
        }
        synchronized (d) {
            if (!d.parse(data, count)) {
                return;
            }
            if (d.hasChangeIn(RtcmMessageType.StationInfo)) {
                BaseInfo info = d.getBaseInfo();
                for (DataHubListener l : listeners) {
                    l.postPosition(info);
                }
            }
            if (d.hasChangeIn(RtcmMessageType.RTCM1021)) {
                TransformMessage m = d.getRtcm1021();
                for (DataHubListener l : listeners) {
                    l.forwardRtkEvent(m);
                }
            }
            if (d.hasChangeIn(RtcmMessageType.RTCM1022)) {
                TransformMessage m = d.getRtcm1022();
                for (DataHubListener l : listeners) {
                    l.forwardRtkAlarm(m);
                }
            }
            if (d.hasChangeIn(RtcmMessageType.RTCM1023)) {
                TransformMessage m = d.getRtcm1023();
                for (DataHubListener l : listeners) {
                    l.forwardRtkStatus(m);
                }
            }
            d.resetTopicChangeFlags();
        }
    }
}
