/*
 * Loads the Pregeo_Prosigle.bin asset as comma-separated text lines and answers two queries on it.
 * lookup maps a value in the second column to the first column, and getNames lists all
 * second-column values in sorted order. Both load on first use, and the static loaded flag makes
 * later calls skip reading.
 */
package com.bratania.importexport.pregeo;

import android.content.Context;
import android.widget.Toast;

import app.activity.AppHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public final class PregeoProsigleCache {

	static PregeoProsigleCache instance;
	static boolean loaded;
	private ArrayList<String> entries = null;

	private PregeoProsigleCache(Context appContext) {
		
	}
	
	public static void init( Context appContext ) {
		instance = new PregeoProsigleCache( appContext );
	}

	/**
	 * Only an IOException is caught. It shows a toast and leaves loaded false, so the next call
	 * tries again.
	 */
	private void load( Context aContext ) {
		if( loaded ) {
			return;
		}
		entries = new ArrayList<>();
		String ex = "";
		try {
			InputStream is = aContext.getAssets().open("Pregeo_Prosigle.bin");
			// Decoded as Cp1252 (Windows-1252).
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "Cp1252") );
			String line;

			while( (line = br.readLine()) != null ) {
				String[] parts = line.split(",");
				// Only lines with exactly two fields are kept, stored reversed, so "A1,North"
				// becomes "North|A1". split drops trailing empty strings, so "A1," yields one
				// field and is skipped.
				if( parts.length == 2 ) {
					entries.add( parts[1] + "|" + parts[0] );
				}
			}
			br.close();
			// Sorting the reversed strings orders entries by the second column, which is the order
			// getNames returns.
			Collections.sort( entries );

		} catch( IOException e ) {
			ex = e.toString();
		}

		if( !ex.isEmpty() ) {
			Toast.makeText( aContext, "Could not load Pregeo_Prosigle.bin\r\n" + ex, Toast.LENGTH_SHORT ).show();
			return;
		}
		loaded = true;
	}

	public static PregeoProsigleCache getInstance() {
		if( instance == null ) {
			Context ctx = AppHelper.getAppContext();
			instance = new PregeoProsigleCache( ctx );
		}
		return instance;
	}

	/**
	 * A linear, case-insensitive scan on the second column that returns the first column of the
	 * earliest match, so "north" gives "A1". It returns an empty string when nothing matches or
	 * loading fails.
	 */
	public String lookup( Context aContext, String aProsigle )  {
		if( !loaded ) {
			load( aContext );
			if( !loaded ) {
				return "";
			}
		}

		// split takes a regular expression, and a bare "|" would match the empty string, so the
		// bar is quoted.
		String separator = Pattern.quote("|");
		for( String entry : entries ) {
			String[] parts = entry.split( separator );
			if( parts.length == 2 && parts[0].compareToIgnoreCase( aProsigle ) == 0 ) {
				return  parts[1];
			}
		}

		return "";
	}

	public ArrayList<String> getNames( Context aContext ) {
		ArrayList<String> result = new ArrayList<>();
		if( !loaded ) {
			load( aContext );
			if( !loaded ) {
				return result;
			}
		}

		String separator = Pattern.quote("|");
		for( String entry : entries ) {
			String[] parts = entry.split( separator );
			if( parts.length == 2 ) {
				result.add( parts[0] );
			}
		}

		return result;
	}
}
