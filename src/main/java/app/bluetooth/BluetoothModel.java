package app.bluetooth;

import app.text.NativeString;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Last reply of the receiver for gnss.bluetooth.model (the model of its Bluetooth module), kept in
 * the parser's extras.
 */
public class BluetoothModel implements ParserState.Cursor2 {
    public final NativeString sentence = new NativeString();

    @Override
    public void reset() {
        sentence.clear();
    }

    @Override
    public ParserState.Cursor2 copy() {
        BluetoothModel c = new BluetoothModel();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        sentence.assign(((BluetoothModel) other).sentence);
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
