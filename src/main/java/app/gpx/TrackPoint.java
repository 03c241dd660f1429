/*
 * Builds one trkpt element as text. The constructor writes latitude and longitude to eight
 * decimals in the English locale, and child elements are then appended unescaped. The owning
 * TrackSegment adds </trkpt> and writes it out.
 */
package app.gpx;

import java.util.Locale;

import text.StringFormat;

public class TrackPoint {
	protected String xml = "<trkpt lat=\"";

	public TrackPoint(double _Lat, double _Lon) {
		this.xml = this.xml + StringFormat.formatWithLocale(Locale.ENGLISH, "%.8f", _Lat);
		this.xml = this.xml + "\" lon=\"";
		this.xml = this.xml + StringFormat.formatWithLocale(Locale.ENGLISH, "%.8f", _Lon);
		this.xml = this.xml + "\">";
	}

	public void addElevation(double _Alt) {
		// An elevation of exactly -777 produces no ele element. Any other value is written with
		// seven decimals.
		if (-777.0D != _Alt) {
			this.addElement("ele", StringFormat.formatWithLocale(Locale.ENGLISH, "%.7f", _Alt));
		}
	}

	public void addElement(String _Tag, String _Value) {
		this.xml = this.xml + "<" + _Tag + ">";
		this.xml = this.xml + _Value;
		this.xml = this.xml + "</" + _Tag + ">";
	}
}
