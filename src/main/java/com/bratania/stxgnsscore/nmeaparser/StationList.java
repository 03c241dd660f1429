/*
 * An ItemList subtype with no members of its own; ParserState clears it on reset.
 */
package com.bratania.stxgnsscore.nmeaparser;

public class StationList extends ItemList {
}
