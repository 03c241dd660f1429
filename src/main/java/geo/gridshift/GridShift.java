/*
 * Abstract base for the grid shifts, with a factory that picks a concrete shift by name. Two
 * property tables are loaded once, when the class is first loaded, and are shared by all instances
 * and subclasses. Subclasses report file names, grid dimensions, grid values, units, names and
 * per-key values.
 */
package geo.gridshift;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Properties;

/**
 *  Base class of the NADCON and VERTCON grid shifts.
 */
public abstract class GridShift {
		
	protected static Properties nadconProperties;
	protected static Properties vertconProperties;
	/**
	 * A weak reference does not keep the Context alive, so contextRef.get() may return null once
	 * the Context is released.
	 */
	protected WeakReference<Context> contextRef;
		
	static {
		nadconProperties = new Properties();
		// On IOException the error is only logged, so the table stays empty and class loading
		// still succeeds.
		try (InputStream in = GridShift.class.getResourceAsStream("/nadconDef.properties")) {
			nadconProperties.load(in);
		} catch (IOException e) {
			Log.e("GrdMgr", "Unable to load NADCON property file", e);			
		}		

		vertconProperties = new Properties();
		try (InputStream in = GridShift.class.getResourceAsStream("/vertconDef.properties")) {
			vertconProperties.load(in);
		} catch (IOException e) {
			Log.e("GrdMgr", "Unable to load VERTCON property file", e);
		}		
	}
	
	public GridShift(Context context) {
		this.contextRef = new WeakReference<Context>(context);		
	}
	
	
	public static GridShift create(Context context, String name) {
		// The name is compared case-insensitively, so "NADCON" gives variant 0 and "vertcon" gives
		// variant 1; any other name returns null, and a null name throws.
		return name.equalsIgnoreCase("nadcon") ? new VariantGridShift(context, 0) 
				 : name.equalsIgnoreCase("vertcon") ? new VariantGridShift(context, 1) 
				 : null;
	}
	
	abstract public String getFileName();
	abstract public String[] getFileNames();

	abstract public int getRowCount();
	abstract public int getColumnCount();
	
	abstract public double[] getGridValues();
	
	abstract public String[] getUnits();
	abstract public String[] getNames();
	abstract public String[] getValuesFor(String key);

}
