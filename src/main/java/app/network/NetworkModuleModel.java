package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.info.model, kept in the parser's extras.
 */
public class NetworkModuleModel extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkModuleModel();
    }
}
