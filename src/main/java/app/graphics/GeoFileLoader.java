/*
 * Reads six numeric coefficients into the shared GeoTransform, either from a text file of six
 * numbers or from an INQUADRAMENTO record. Both loaders reset the transform first. A failed or
 * interrupted load therefore leaves it invalid, and the final isValid check reports contentError
 * rather than keeping earlier data.
 */
package app.graphics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import util.NumberParser;

public class GeoFileLoader {
	protected GeoTransform transform = new GeoTransform(  );
	
	public final GeoTransform getTransform() { return this.transform; }
	
	
	/**
	 * Returns notFound for a missing file, incompleteContentsData when there are fewer than six
	 * non-blank lines, and contentError when any of the six trimmed lines fails to parse; lines
	 * after the sixth non-blank one are never read.
	 */
	public LoadStatus loadWorldFile( File file )
	{
		LoadStatus status = LoadStatus.contentError;
		this.transform.reset(  );
		if (file.exists()) {
			try {
				InputStream fis = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader reader = new BufferedReader(isr);
				String[] values = new String[6];
				int count = 0;
				try {
					String line;
					while (count < 6 && (line = reader.readLine()) != null) {
						String value = line.trim();
						if (!value.isEmpty()) {
							values[count++] = value;
							if (count == 6)
								break;
						}
					}
				} catch (Throwable exx) {
					fis.close();
					throw exx;
				}
				fis.close();
				if (count < 6)
					return LoadStatus.incompleteContentsData;
				double[] array = new double[6];
				int ii;
				for (ii = 0; ii < 6; ++ii) {
					array[ii] = NumberParser.parseDouble(values[ii], Double.NaN);
					if (Double.isNaN(array[ii]))
						break;
				}
				// ii below 6 means the loop stopped on a NaN, so status is still contentError.
				if (ii < 6)
					return status;
				this.transform.reset();
				this.transform.order = 0;
				this.transform.count = 6;
				this.transform.coefficients = Arrays.copyOfRange(array, 0, 6);
			} catch (Exception exx) {
				exx.printStackTrace();
			}
			status = this.transform.isValid() ? LoadStatus.successful : LoadStatus.contentError;
		} else {
			status = LoadStatus.notFound;
		}
		
		return status;
	}
	
	/**
	 * The record's first three numbers a, b and c become coefficients {c, 0, 0, -c, b, a}, so
	 * 6|INQUADRAMENTO|100|200|0.5|... gives {0.5, 0, 0, -0.5, 200, 100}; the remaining three
	 * fields only have to parse as numbers.
	 */
	public LoadStatus loadInquadramento( File file )
	{
		// Reads fields 2..7 of the first record starting with "6|INQUADRAMENTO|".
		LoadStatus status = LoadStatus.incompleteContentsData;
		this.transform.reset(  );
		if (file.exists()) {
			try {
				InputStream fis = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader reader = new BufferedReader(isr);
				String line = "";
				try {
					String token = "6|INQUADRAMENTO|";
					String text;
					while ((text = reader.readLine()) != null) {
						text = text.trim().toUpperCase();
						if (text.startsWith(token)) {
							line = text;
							break;
						}
					}
				} finally {
					fis.close();
				}
				if (line.isEmpty())
					return status;
				// String.split drops trailing empty fields, so a record ending in empty fields can
				// fall below eight tokens and return incompleteContentsData.
				String[] tokens = line.split("\\|");
				if (tokens == null || tokens.length < 8)
					return status;
				double[] array = new double[6];
				for (int ii = 2; ii <= 7; ++ii) {
					array[ii - 2] = NumberParser.parseDouble(tokens[ii], Double.NaN);
					if (Double.isNaN(array[ii - 2])) {
						status = LoadStatus.contentError;
						return status;
					}
				}
				double a_ = array[0];
				double b_ = array[1];
				double c_ = array[2];
				double d_ = 0.0;
				double e_ = 0.0;
				double f_ = -array[2];
				
				double[] coefficients = new double[] { c_, d_, e_, f_, b_, a_ };
				this.transform.reset(  );
				this.transform.order = 0;
				this.transform.count = 6;
				this.transform.coefficients = Arrays.copyOfRange(coefficients, 0, 6);
			} catch (Exception exx) {
				exx.printStackTrace();
			}
			status = this.transform.isValid() ? LoadStatus.successful : LoadStatus.contentError;
		} else {
			status = LoadStatus.notFound;
		}
		
		return status;
	}
	
}
