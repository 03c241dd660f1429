/*
 * The nested SentenceHandler interface declares the hooks a sentence listener implements. These
 * cover accepting or rejecting a sentence by delimiter, tag, data and sequence, plus start, field,
 * change, error and finish notices.
 */
package com.bratania.stxgnsscore.nmeaparser;

import app.text.NativeString;

public interface NmeaParserCallbacks {
    interface SentenceHandler {
        boolean acceptSentence(NmeaParser parser, char delimiter, int customIndex, NativeString tag, NativeString data, int sequence, boolean valid);

        void onStart(ParserState state);

        boolean rejectSentence(NmeaParser parser, char delimiter, int customIndex, NativeString tag, NativeString data, int sequence, int checksum);

        void onError(ParserState state, String message);

        void onFinish(ParserState state);

        void onField(NativeString tag, NativeString data);

        void onChange(ParserState oldState, ParserState newState);
    }
}
