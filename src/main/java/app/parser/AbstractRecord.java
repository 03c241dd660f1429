package app.parser;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Classe astratta base per tutti i record della mappa.
*/
public abstract class AbstractRecord {
	
    /**
     * Riferimento debole al contenitore
     */
	protected WeakReference<MapParser> owner;

    /**
     * Identificativo numerico del record.
    */
    protected int typeId;

	/**
	 * Costruttore.
	 * 
	 * @param w proprietario del record da cui recuperare informazioni di contesto
	 * durante il parsing
	 */
	public AbstractRecord(MapParser w, int c) {
		// Held weakly so records do not keep the parser alive; owner.get() returns null once the
		// parser has been collected.
		this.owner=new WeakReference<MapParser>(w);
        // Fixed at construction; each subclass passes its own constant, e.g. 40 for
        // ReferencePointRecord.
        this.typeId=c;
    }

    /**
     * ritorna l'identificativo del record.
     */
    public int getTypeId() {
        return typeId;
    }

    /**
     * Parse dei campi di un record.
     * 
     * @param s    Riga di dati così come letta dal file
	 * @param a    Elenco dei campi del record così come determinati dal parser
     * @return true se successo, false se fallito
     */
	abstract public boolean parse(String s, List<String> a);

	/**
	 * Recupera il valore di un campo del record
	 * @param n indice del campo nella sequenza di definizione del record
	 */
	abstract public java.lang.String getValue(int n);

	/**
	 * Imposta il valore di un campo del record
	 * @param n indice del campo nella sequenza di definizione del record
	 */
	abstract public void setValue(int n, java.lang.String v);

	/**
	 * Numero di campi presenti nel record
	 */
	abstract public int getFieldCount();
    
}
