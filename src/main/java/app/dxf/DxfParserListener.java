package app.dxf;

import com.bratania.dxflibjava.parser.ParseException;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;

/**
 * Receives each parsed entity with its line number. It may throw ParseException.
 */
public interface DxfParserListener {
	void onEntity(
			int line,
			DxfValue value,
			DxfAttributes attributes) throws ParseException;
}
