/*
 * Normalizes, groups and validates 18-character serial codes. Each code is a three-character
 * prefix, twelve decimal digits and a three-digit hex checksum over the first 15 characters. A
 * code is valid only when the checksum matches and the prefix is one allowed for the given edit
 * box.
 */
package app.serial2;

import util.StringUtils;

import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public final class SerialCodes 
{
	public static String groupCode(String code, boolean groupingEnabled, int groupDigits)
	{
		if (code == null || code.isEmpty()) code = "";
		
		// Null becomes empty, and spaces are removed and letters uppercased before grouping, so
		// "ab cd12" with 2 digits gives "AB CD 12".
		code = code.trim().replace(" ", "").toUpperCase();
		
		if (groupingEnabled && groupDigits > 1)
		{
			String s = "";
			
			final ArrayList<String> groups = new ArrayList<String>();
			
			int p0 = 0;
			
			while (p0 < code.length())
			{
				// The last group is shorter when the length is not a multiple of groupDigits.
				groups.add(code.substring(p0, Math.min(p0 + groupDigits, code.length())));
				
				p0 += groupDigits;
			}
			
			for (String g : groups)
			{
				if (!s.isEmpty()) s = StringUtils.append(s, " ");
				
				s = StringUtils.append(s, g);
			}
			
			code = s;
		}
		
		return code;
	}
	
	public static String codePrefix(int editBoxIndex, int choiceIndex)
	{
		// Boxes below 5 use STX. From 5 up the index is appended, so box 7 gives U07 for choice 1
		// or A07 for choice 0.
		switch (choiceIndex)
		{
		case 1: return editBoxIndex < 5 ? "STX" : StringFormat.formatWithLocale(Locale.ENGLISH, "U%02d", editBoxIndex);
		case 0: return editBoxIndex < 5 ? "STX" : StringFormat.formatWithLocale(Locale.ENGLISH, "A%02d", editBoxIndex);
		}
		
		return "???";
	}
	
	public static boolean isValidCode(int editBoxIndex, String code)
	{
		String prefix[] = new String[1];
		long serial[] = new long[] {0};
		int crc[] = new int[] {0};
		
		//check checksum only, ignore the serial code
		if (parseCode(code, prefix, serial, crc, false))
		{
			// Boxes below 5 test only choice 0, which yields STX.
			final int maxSoftwareOptions = editBoxIndex < 5 ? 1 : 2;
			
			for (int i = 0; i < maxSoftwareOptions; i++)
			{
				String testPrefix = codePrefix(editBoxIndex, i);
				
				if (prefix[0].equalsIgnoreCase(testPrefix))
					return true;
			}
		}
		
		return false;
	}
	
	public static boolean parseCode(String code, String prefix[], long serial[], int crc[], boolean decryptCode)
	{
		prefix[0] = "???";
		serial[0] = 0;
		crc[0] = 0;
		
		if (code == null) return false;
		
		//the code contains the prefix, 12 digits and a 3-digit hex checksum
		code = code.trim().replace(" ", "");
		
		if (code.length() != 15 + 3) return false;
		
				
		prefix[0] = code.substring(0, 3);
		
		String crcStr = code.substring(15, 15 + 3);
		// A value of -1 marks an unparsed checksum and stays when the hex text is invalid.
		crc[0] = -1;
		
		if (crcStr != null && crcStr.length() == 3)
		{
			try
			{
				int val = Integer.parseInt(crcStr, 16);
				
				if (val >= 0 && val <= 0xFFF) crc[0] = val;
			}
			catch (Exception err) { }
		}
		
		
		if (crc[0] < 0) return false;
		
		String serialNumberStr = code.substring(3, 3 + 12);
		
		final String crcSourceStr = code.substring(0, 15);
		
		// Uppercasing lets lowercase input match, and only the low 12 bits are compared.
		int calculatedCrc = Checksum.checksum(crcSourceStr.toUpperCase(Locale.ENGLISH)) & 0xFFF;
		
		if (crc[0] != calculatedCrc) return false;
		
		try
		{
			serial[0] = Long.parseLong(serialNumberStr);
		}
		catch (Exception err) { return false; }
		
		
		if (serial[0] < 111111111111L) return false;
		
		// Example: 111111111234 decodes to 123, and the offset is removed only when decryptCode is
		// set.
		if (decryptCode) serial[0] = serial[0] - 111111111111L;
		
		return true;
	}
}
