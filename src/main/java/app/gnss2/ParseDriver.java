/*
 * A thin wrapper over a native-backed CDataParseManage: it feeds the parser raw bytes and forwards
 * settings and listener registration. The parser is freed by release or, failing that, by
 * finalize. After release, any method other than release and finalize dereferences null, so all
 * other calls must come before release.
 */
package app.gnss2;

import com.geo.parse.CDataParseManage;
import com.geo.parse.GnssParseType;

public class ParseDriver
{
    /**
     * Kept here as well as in the parser's own registration; unregisterListener does not clear
     * this field.
     */
    protected GnssCallbackListener listener;
    private CDataParseManage parser;
    
    public ParseDriver() {
        super();
        this.parser = new CDataParseManage();
    }
    
    public String getGgaSentence() {
        return this.parser.GetGnssDataGGA();
    }
    
    public void initialize() {
        this.parser.Initialize();
    }
    
    public boolean processData(final byte[] array, final int n) {
        return this.parser.ProcessParse(array, n);
    }
    
    public void setArithmeticType(final int n) {
        this.parser.setArithmeticType(n);
    }
    
    public void setListener(final GnssCallbackListener gnssCallbackListener) {
        this.listener = gnssCallbackListener;
        this.parser.RegGnssOutputListener(gnssCallbackListener);
    }
    
    public void setParseType(final GnssParseType parseTpye) {
        this.parser.SetParseTpye(parseTpye);
    }
    
    public void unregisterListener() {
        this.parser.UnRegGnssOutputListener();
    }
    
    protected void finalize() throws Throwable {
        if (this.parser != null) {
            this.parser.delete();
            this.parser = null;
        }
        super.finalize();
    }

    public void release() {
        if (this.parser != null) {
            this.parser.delete();
            this.parser = null;
        }
    }
}
