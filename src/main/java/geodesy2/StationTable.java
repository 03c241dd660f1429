/*
 * Holds a fixed list of 30 stations, each pairing a display name with a code of the form
 * SYSTEM.ICSP.<place>. The same codes appear in the string checks of SessionRegistry.openSession.
 * The two Monte Mario entries share a place and differ only in the suffix of their names and the
 * prefix of their codes.
 */
package geodesy2;

/**
 * Archivio locale delle stazioni.
 */
public class StationTable {

    /**
     * A name and code pair with public, non-final fields, so either can be reassigned after
     * construction.
     */
    public final static class Station {
        /**
         * Codes are upper case with no spaces, such as SYSTEM.ICSP.LECCE, while display names end
         * in a parenthesised suffix such as (GE), (CF) or (MM).
         */
        public String code;
        public String name;
        /**
         * Takes the name first and the code second, the reverse of the field order; every entry in
         * the list passes them in this order.
         */
        public Station(String n, String c) {
            name = n;
            code = c;
        }
    }

    /**
     * Stazioni disponibili: nome visualizzato e codice.
     */
    public static final Station[] stations = new Station[] {
        new Station("Sardegna - Punto ideale (GE)", "SYSTEM.ICSP.SARDEGNAIDEALPT"),
        new Station("Piemonte, Alessandria (GE)", "SYSTEM.ICSP.ALESSANDRIA"),
        new Station("Piemonte, Vericelli P.I. (GE)", "SYSTEM.ICSP.VERCELLIPI"),
        new Station("Campania, Cancello (CF)", "SYSTEM.ICSP.CANCELLO"),
        new Station("Sicilia, Monte Castelluccio (CF)", "SYSTEM.ICSP.MONTECASTELLUCCIO"),
        new Station("Liguria, Forte Diamante (GE)", "SYSTEM.ICSP.FORTEDIAMANTE"),
        new Station("Campania, Francolise (CF)", "SYSTEM.ICSP.FRANCOLISE"),
        new Station("Puglia, Lecce (CF)", "SYSTEM.ICSP.LECCE"),
        new Station("Lombardia, Lodi (GE)", "SYSTEM.ICSP.LODI"),
        new Station("Campania, Marigliano (CF)", "SYSTEM.ICSP.MARIGLIANO"),
        new Station("Sicilia, Mineo (CF)", "SYSTEM.ICSP.MINEO"),
        new Station("Liguria, Monte Bignone (GE)", "SYSTEM.ICSP.MONTEBIGNONE"),
        new Station("Lombardia, Monte Bronzone (GE)", "SYSTEM.ICSP.MONTEBRONZONE"),
        new Station("Calabria, Monte Brutto (CF)", "SYSTEM.ICSP.MONTEBRUTTO"),
        new Station("Lazio, Monte Cairo (CF)", "SYSTEM.ICSP.MONTECAIRO"),
        new Station("Sicilia, Monte Etna (P. Lucia) (CF)", "SYSTEM.ICSP.MONTEETNA"),
        new Station("Abruzzo, Monte Ocre (MM)", "SYSTEM.ICSP.MONTEOCRE"),
        new Station("Abruzzo, Monte Palombo (CF)", "SYSTEM.ICSP.MONTEPALOMBO"),
        new Station("Marche/Umbria, Monte Pennino (GE)", "SYSTEM.ICSP.MONTEPENNINO"),
        new Station("Lazio, Monte Petrella (GE)", "SYSTEM.ICSP.MONTEPETRELLA"),
        new Station("Campania, Monte Terminio (CF)", "SYSTEM.ICSP.MONTETERMINIO"),
        new Station("San Marino, Monte Titone (MM)", "SYSTEM.ICSP.MONTETITONE"),
        new Station("Friuli-Venezia Giulia, Pordenone (GE)", "SYSTEM.ICSP.PORDENONE"),
        new Station("Marche, Portonovo (GE)", "SYSTEM.ICSP.PORTONOVO"),
        new Station("Toscana, Siena (Torre del Mangia) (GE)", "SYSTEM.ICSP.SIENA"),
        new Station("Puglia, Taranto (CF)", "SYSTEM.ICSP.TARANTO"),
        new Station("Marche, Urbino (GE)", "SYSTEM.ICSP.URBINO"),
        new Station("Lazio, Monte Mario (GE)", "SYSTEM.ICSP.GE-MONTEMARIO"),
        new Station("Lazio, Monte Mario (CF)", "SYSTEM.ICSP.CF-MONTEMARIO"),
        new Station("Campania, Monte Alburno (CF)", "SYSTEM.ICSP.MONTEALBURNO")
    };
}
