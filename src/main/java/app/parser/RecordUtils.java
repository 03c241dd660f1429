package app.parser;

import java.util.List;

/**
 * Classe di utilità per i record.
 */
public final class RecordUtils {
	
    public final static String codes[]={"3SPC ","M31FU","51FTP"};
	
	/**
	 * Utility: verifica e suddivisione in blocchi record dati una stringa e una pipe per il separatore di campi
	 */
	public static boolean splitFields(String ss, List<String> s) {
		if(ss!=null) {
			// Cleared only for non-null input; null returns false and leaves the list untouched.
			s.clear();
			if(ss.isEmpty()) {
				return false;
			}
        	
    		// split drops trailing empty fields but keeps leading ones: "|A|1||" gives "", "A",
    		// "1".
    		String[] a=ss.split("\\|");
    		if(a!=null) {
			   	int len=a.length;
			   	for(int i=0;i<len;i++) {
			   		s.add(a[i]);
			   	}
    		}
			return true;
		}
		return false;
	}
    
    /**
     * Utility: verifica se una stringa è uno dei codici noti al sistema
     */
    public static boolean isKnownCode(java.lang.String ss) {
        for(java.lang.String s : codes) {
			// Exact comparison, whitespace included; a null argument throws.
			if(ss.equals(s)) {
    			return true;
    		}
        }
		return false;
    }

    /**
     * La stringa contiene effettivamente dati numerici?
     */
	public static boolean isNumeric(java.lang.String s) {
		try {
            // Accepts whatever Double.valueOf takes, such as "NaN" or "1e3"; null yields false.
            java.lang.Double.valueOf(s.trim());
		}
		catch(java.lang.Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Testa un codice a due caratteri e ne restituisce le due parti in a e b.
	 */
	public static boolean parseCodePair(java.lang.String s, char[] a, char[] b) {
        // Defaults are written first; "RT" gives R and T, while "RX" returns false with R and C.
        a[0]='N';
        b[0]='C';
		if(s.length()!=2)
			return false;

		char c=s.charAt(0);
		if( (c=='N') || (c=='R') || (c=='V') ) {
            a[0]=c;
		}
		else {
			return false;
		}

		c=s.charAt(1);
		if( (c=='C') || (c=='P') || (c=='T') ) {
            b[0]=c;
		}
		else {
			return false;
		}
		return true;
	}
}
