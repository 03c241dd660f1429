/*
 * Routes incoming receiver bytes by mode: NMEA-style text goes to a ParseDriver, streams go to a
 * GpsParserAdapter, and nothing is parsed when disconnected. switchMode tears down the old parser
 * before building the new one. Each public call then forwards to the parser the current mode owns,
 * and does nothing when that parser is null. All entry points are synchronized, so a mode switch
 * cannot run while parse is using a parser. In NMEA mode, parse also rewrites or drops some text
 * before handing it on.
 */
package app.gnss2;

import android.util.Log;

import app.text.NativeString;

import com.geo.parse.GnssParseType;

public class ParseRouter
    implements Receiver {

    private static final int MODE_NMEA = 0;
    private static final int MODE_STREAM = 1;
    private static final int MODE_DISCONNECTED = -1;

    private int mode;
    private String initString;
    private ParseDriver nmeaParser;
    private Receiver streamParser;
    /**
     * Scratch text for the NMEA checks; between calls it holds a fixed marker string, and parse
     * restores that marker after each use.
     */
    private final NativeString nmeaBuffer;

    public ParseRouter(int mode, String initString, GnssCallbackListener listener) {
        this.mode = -1;
        this.initString = "";
        this.nmeaParser = null;
        this.streamParser = null;
        NativeString buffer = new NativeString();
        buffer.set("ProcessParseNMEAInitString");
        this.nmeaBuffer = buffer;

        // The field values set above make the mode read as disconnected, so the first switch has
        // no previous parser to tear down.
        this.switchMode(mode, initString, listener);
    }

    /**
     * Switching to the current mode with a null or equal init string changes nothing, including
     * the listener. A different mode or init string disconnects first and then builds a fresh
     * parser.
     */
    private synchronized void switchMode(int mode, String initString, GnssCallbackListener listener) {
        switch (mode) {
        case MODE_DISCONNECTED:
            // reset runs while the old mode is still set, so it unregisters the NMEA listener or
            // resets the stream parser before that parser is dropped.
            this.reset();
            switch (this.mode) {
            case MODE_STREAM:
                if(this.streamParser != null) {
                    this.streamParser = null;
                }
                break;
            case MODE_NMEA:
                if(this.nmeaParser != null) {
                    this.nmeaParser.release();
                    this.nmeaParser = null;
                }
                break;
            }
            this.mode = MODE_DISCONNECTED;
            break;
        case MODE_NMEA:
            if(this.mode != mode || (initString != null && !initString.equals(this.initString))) {
                if(this.mode != -1) {
                    // Calling this with mode −1 releases the native NMEA parser or drops the
                    // stream parser before the new one replaces it.
                    this.switchMode(-1, null, null);
                }
                this.mode = mode;
                if(initString == null) {
                    initString = "";
                }
                this.initString = initString;
                this.nmeaParser = new ParseDriver();
                if(listener != null) {
                    this.setListener(listener);
                }
                break;
            }
            break;
        case MODE_STREAM:
            if(this.mode != mode || (initString != null && !initString.equals(this.initString))) {
                if(this.mode != -1) {
                    this.switchMode(-1, null, null);
                }
                this.mode = mode;
                this.initString = initString != null ? initString : "";
                try {
                	// If the adapter constructor throws, the mode stays stream with no parser, so
                	// parse returns false and other calls do nothing until the next switch.
                	this.streamParser = new GpsParserAdapter(initString);
                    if(listener != null) {
                        this.setListener(listener);
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            break;
        }
    }

    @Override
	public synchronized boolean parse(byte[] data, int length) {
    	Receiver streamCopy;
        ParseDriver nmea0183;
        boolean processed = false;
        switch (this.mode) {
        case MODE_NMEA:
           
            if((nmea0183 = this.nmeaParser) != null) {
                // A buffer that no longer holds the marker on entry is only logged; parsing still
                // goes ahead.
                if(!nmeaBuffer.contentEquals("ProcessParseNMEAInitString")) {
                    Log.d("CNewDataParseManageJava", "Use of private nmea string detected!");
                }
                try {
                	nmeaBuffer.setBytes(data, 0, length);
                	
                	// Data containing "GGA:50*" is replaced by a fixed log list reply
                	boolean isValid = true;
                	if(nmeaBuffer.contains("GGA:50*")) {
                		nmeaBuffer.clear();
                		nmeaBuffer.appendNullable("@GNSS,GET,DEVICE.LOGLIST,OK,GGA:1000|GSA:1000|GSV:5000|ZDA:1000|GST:1000|GLL:0|RMC:0|VTG:1000|GEDOP:0|GEREF:5000|GESNR:5000|GEVCV:1000*3A");
                		// From here on, data and length describe the replacement reply, not the
                		// bytes received.
                		data = nmeaBuffer.toBytes();
                		length = data.length;
                	} else if(nmeaBuffer.startsWith("@GNSS,GET,DEVICE.WIFI.SCANLIST,")) {
	                    // Wi-Fi scan lists are not parsed
	                    isValid = false;
                	}
                	
			        if(isValid) {
			        	// GEPOSE/SENSOR sentences are only passed on when the data starts with them
			        	boolean startsWithPose = nmeaBuffer.startsWith("@GEPOSE") || nmeaBuffer.startsWith("$SENSOR");
			        	// For example, "@GEPOSE..." on its own passes, while "$GPGGA...$SENSOR..."
			        	// is dropped whole, GGA included.
			        	if(!startsWithPose && (nmeaBuffer.contains("@GEPOSE") || nmeaBuffer.contains("$SENSOR"))) {
			        		isValid = false;
			        		Log.d(ParseRouter.class.getSimpleName(), "Dropped GEPOSE/SENSOR sentence");
			        	}
			        }

		        	if(isValid) 
	                    processed = nmea0183.processData(data, length);
                } 
                catch (Exception e) {
			        e.printStackTrace();
		        }
                // The marker is restored even when parsing throws, because the catch above
                // swallows the exception.
                nmeaBuffer.set("ProcessParseNMEAInitString");
            }
            return processed;    
        case MODE_STREAM:
            if((streamCopy = this.streamParser) != null) {
                processed = streamCopy.parse(data, length);
            }
        }
        return processed;
    }

    @Override
    public synchronized String getDescription() {
        String description = "";
        switch (this.mode) {
        case MODE_STREAM:
            if(this.streamParser != null) {
                description = this.streamParser.getDescription();
            }
            break;
        case MODE_NMEA:
            if(this.nmeaParser != null) {
                // In NMEA mode the description is the parser's current GGA sentence.
                description = this.nmeaParser.getGgaSentence();
            }
            break;
        }
        return description;
    }

    public synchronized String getInitString() {
        return this.initString;
    }

    /**
     * Follows the same rules as construction: an identical mode and init string leave the current
     * parser and listener untouched.
     */
    public synchronized void reset(int mode, String initString, GnssCallbackListener listener) {
        this.switchMode(mode, initString, listener);
    }

    @Override
	public synchronized void reset() {
        switch (this.mode) {
        case MODE_NMEA:
            if(this.nmeaParser != null) {
                this.nmeaParser.unregisterListener();
            }
            return;
        case MODE_STREAM:
            if(this.streamParser != null) {
                this.streamParser.reset();
            }
            return;
        }
    }

    @Override
	public synchronized void setListener(MessageVisitor listener) {
        switch (this.mode) {
        case MODE_NMEA:
            if(this.nmeaParser != null) {
                // The cast means a listener used in NMEA mode must be a GnssCallbackListener, or a
                // ClassCastException is thrown.
                this.nmeaParser.setListener((GnssCallbackListener)listener);
            }
            return;
        case MODE_STREAM:
            if(this.streamParser != null) {
                this.streamParser.setListener(listener);
            }
            return;
        }
    }

    @Override
	public synchronized void setTimeout(int timeout) {
        switch (this.mode) {
        case MODE_NMEA:
            if(this.nmeaParser != null) {
                // In NMEA mode the value is passed to setArithmeticType.
                this.nmeaParser.setArithmeticType(timeout);
            }
            return;
        case MODE_STREAM:
            if(this.streamParser != null) {
                this.streamParser.setTimeout(timeout);
            }
            return;
        }
    }

    @Override
	public synchronized void setParseType(GnssParseType parseType) {
        switch (this.mode) {
        case MODE_NMEA:
            if(this.nmeaParser != null) {
                this.nmeaParser.setParseType(parseType);
            }
            return;
        case MODE_STREAM:
            if(this.streamParser != null) {
                this.streamParser.setParseType(parseType);
            }
            return;
        }
    }

    @Override
	public synchronized void disconnect() {
        switch (this.mode) {
        case MODE_NMEA:
            if(this.nmeaParser != null) {
                // In NMEA mode, disconnect re-initializes the parser instead of freeing it, and
                // the mode is unchanged.
                this.nmeaParser.initialize();
            }
            return;
        case MODE_STREAM:
            if(this.streamParser != null) {
                this.streamParser.disconnect();
            }
            return;
        }
    }

    @Override
	protected void finalize() throws Throwable {
        // Releases the native NMEA parser when the object is collected without an explicit switch
        // to disconnected.
        this.switchMode(-1, null, null);
        super.finalize();
    }
}
