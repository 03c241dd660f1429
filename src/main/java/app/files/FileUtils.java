package app.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.strings.StringConcat;
import app.text.BomCharsets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Utility class for file operations
 */
public final class FileUtils
{
	public interface PathMapper
	{
		/**
		 * Returns the destination path to use, or null to skip the entry and, for a directory,
		 * everything under it.
		 */
		File map(boolean isDirectory, File originalPath, int level);
	}

	public interface LineVisitor
	{
		/**
		 * Receives each kept line with its zero-based position in the source.
		 */
		boolean visit(int index, String line, Object extra);
	}

	/**
	 * Returns the lowercased extension of a file path
	 *
	 * @param  filePath The file path to get the extension from
	 * @param  dot Whether the period, "." should be included
	 * @return The file extension, or empty string if failed
	 */
	public static String getFileExtension(String filePath, boolean dot)
	{
		int i;
		int j;
		
		if (filePath.isEmpty()) return "";

		i = filePath.lastIndexOf('.');
		j = filePath.lastIndexOf(File.separator);

		// The dot must come after the last separator, so "dir.v2/file" has no extension. A
		// leading-dot name such as ".bashrc" returns the whole name, lowercased.
		if (i >= 0 && i > j)
		{
			if (!dot)
			{
				i += 1;
			}

			// Trailing whitespace is trimmed after the cut, so "x.TXT " gives ".txt", or "txt"
			// without the dot.
			return filePath.substring(i).trim().toLowerCase();
		}

		return "";
	}

	/**
	 * Helper function for creating legal file names
	 *
	 * @param  name File name to sanitize
	 * @return A sanitized file name
	 */
	public static String sanitizeFileName(String name)
	{
		String str = name;
		
		for(char ch : name.toCharArray())
		{
			if (isInvalidFileNameChar(ch))
			{
				// Every occurrence of the character is replaced at once, so "a:b?c" becomes
				// "a_b_c"; repeats of a character already replaced find nothing left to change.
				str = str.replace(String.valueOf(ch), "_");
			}
		}
		return str;
	}

	/**
	 * Renames a file by appending a ".del???" extension, so it can be purged later
	 *
	 * @param  filePath The file path to rename
	 * @return The trailing ".del???" extension, or null if failed
	 */
	public static String renameAsDeleted(String filePath)
	{
		File f;
		String name, ext;
		int idx;
		
		if (filePath.isEmpty()) return null;

		f = new File(filePath);

		try
		{
		    if(f.exists())
		    {
		    	name = f.getName();
		    	ext = getFileExtension(name, true);
		    	// A file whose extension already contains ".del" is not renamed again, and the
		    	// method returns null.
		    	if (!ext.contains(".del"))
		    	{
		    		idx = 0;
	    			
			        do
			        {
			        	// Suffixes count up from .del000 and widen past three digits after 999.
			        	// For example, "a.txt" becomes "a.txt.del000", or "a.txt.del001" if that
			        	// name is taken.
			        	ext = String.format(Locale.ENGLISH, ".del%03d", idx++);
			        	
			        	String newName = String.format(Locale.ENGLISH, "%s%s", name, ext);
			        	File f2 = new File(f.getParent(), newName);
			        	
			        	if (f2.exists())
			        	{
			        		// Get next extension
			        		continue;
			        	}
			        	
			            // The loop continues only past names that already exist; the first rename
			            // that fails ends it with null.
			            if(f.renameTo(f2))
			            {
			                return ext;
			            }
			            // Could not rename, so give up
			            break;
			        }
			        while(true);
		    	}
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Helper method to remove the extension from a file path
	 *
	 * @param  filePath The file path to remove the extension
	 * @return The file path stripped from its extension
	 */
	public static String removeExtension(String filePath)
	{
		int i;
		int j;
		
		if (filePath.isEmpty()) return filePath;

		i = filePath.lastIndexOf('.');
		j = filePath.lastIndexOf(File.separator);

		if(i >= 0 && i > j)
		{
			filePath = filePath.substring(0, i);
		}
		return filePath;
	}

	/**
	 * Tests if a path is writable by creating and deleting a file there
	 *
	 * @param  filePath The file path to test for
	 * @return true if it is, false otherwise
	 */
	public static boolean isPathWritable(String filePath)
	{
		File f;
		boolean rc = true;
		String name;

		try
		{
			f = new File(filePath);

			name = f.getName();
			// Only the last path segment is checked for characters that cannot appear in a file
			// name.
			for(int i = 0; i < name.length(); i += 1)
			{
				if (isInvalidFileNameChar(name.charAt(i)))
				{
					rc = false;
					break;
				}
			}

			if (rc)
			{
				// A path that already exists reports false, because this probe must never delete a
				// file it did not create.
				rc = !f.exists();
				if (rc)
				{
					rc = f.createNewFile();
				}
				if (rc)
				{
					rc = f.delete();
				}
			}

			return rc;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Notifies the media scanner about a file
	 *
	 * @param  context The context to use
	 * @param  filePath The file path to scan
	 * @param  db true to also scan the database's "-shm" and "-wal" files, or false for a single file
	 */
	public static void scanPath(Context context, String filePath, boolean db)
	{
		if (filePath.contains("//"))
		{
			filePath = filePath.replace("//", "/");
		}

		try
		{
			// The scanner receives the canonical path, so "." and ".." segments are resolved
			// before notification.
			String realPath = new File(filePath).getCanonicalPath();

			if (db)
			{
				scanDatabaseFiles(context, realPath, getFileExtension(realPath, true));
			}
			else
			{
				notifyMediaScanner(context, realPath, false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Causes the media scanner to scan the given file
	 *
	 * @param context The context to use
	 * @param filePath The filePath to scan
	 * @param onlyMedia Passed negated to the scan helper on API 19 and above
	 */
	public static void notifyMediaScanner(Context context, String filePath, boolean onlyMedia)
	{
		try
		{
			File f = new File(filePath);

			filePath = f.getCanonicalPath();

			// Below API 19 the scan is requested by broadcast; from API 19 on the helper is used.
			if (Build.VERSION.SDK_INT < 19)
			{
				Uri filepathUri = Uri.fromFile(f);

				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(filepathUri);
				context.sendBroadcast(mediaScanIntent);
			}
			else
			{
				FileShare.scanFile(context, filePath, "application/octet-stream", onlyMedia == false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Notifies the media scanner about a database file and its "-shm" and "-wal" companion files
	 *
	 * @param context The context
	 * @param filePath The path and/or file name to scan
	 * @param ext The database file extension
	 */
	public static void scanDatabaseFiles(Context context, String filePath, String ext)
	{
		try
		{
			if (filePath.contains("//"))
			{
				filePath = filePath.replace("//", "/");
			}

			File f = new File(filePath);
			filePath = f.getCanonicalPath();

			notifyMediaScanner(context, filePath, false);

			// ext keeps its leading dot, so "d/app.db" with ".db" gives "d/app.db-shm" and
			// "d/app.db-wal".
			String fileShm = changeExtension(filePath, ext + "-shm");
			String fileWal = changeExtension(filePath, ext + "-wal");

			// The companion files are announced only if they exist, while the main file is always
			// announced.
			f = new File(fileShm);
			if (f.exists())
			{
				notifyMediaScanner(context, fileShm, false);
			}

			f = new File(fileWal);
			if (f.exists())
			{
				notifyMediaScanner(context, fileWal, false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Recursively copy a directory
	 *
	 * @param src The source directory
	 * @param dst The destination directory
	 * @param mapper Optional mapper for each target path; a null result skips that entry
	 * @return false if copying the top entry failed, true otherwise
	 */
	public static boolean copyRecursive(File src, File dst, final PathMapper mapper)
	{
		return copyRecursiveInternal(src, dst, mapper, -1);
	}

	/**
	 * Helper method for copying files and directories recursively
	 *
	 * @param src The source directory
	 * @param dst The destination directory
	 * @param mapper Optional mapper for each target path; a null result skips that entry
	 * @param level The current depth, -1 for the top call
	 * @return false if copying this entry failed, true otherwise
	 */
	private static boolean copyRecursiveInternal(File src, File dst, final PathMapper mapper, int level)
	{
		File mappedDst = dst;
		
		try
		{
			if (src.isDirectory())
			{
				// The top call starts at -1, so the root source directory is mapped at level 0 and
				// its direct children at level 1.
				level += 1;
				
				if (mapper != null)
				{
					mappedDst = mapper.map(true, dst, level);
				}
				
				// A null mapping skips this directory and its whole subtree.
				if (mappedDst != null)
				{
					if (!mappedDst.exists())
		            {
						mappedDst.mkdir();
		            }

					String[] children = src.list();
					
					if (children != null)
					{
						for (int i = 0; i < children.length; i += 1)
						{
							// Child destinations are built from the unmapped dst, and the mapper
							// is consulted again for each child. The child's boolean result is
							// discarded, so only a failure of the top entry reaches the caller.
							copyRecursiveInternal(new File(src, children[i]), new File(dst, children[i]), mapper, level);
						}
					}
				}
	        }
			else
			{
				// A file passed directly to the top call is reported to the mapper at level 0, not
				// at -1.
				if (level < 0) level = 0;
		        InputStream in = null;
		        OutputStream out = null;

		        if (mapper != null)
		        {
		        	mappedDst = mapper.map(false, dst, level);
		        }

		        if (mappedDst != null)
		        {
			        try
			        {
			        in = new FileInputStream(src);
			        out = new FileOutputStream(mappedDst);
		
			        byte[] buf = new byte[2048];
			        int len;
			        
			        while ((len = in.read(buf)) > 0)
			        {
			        	out.write(buf, 0, len);
			        }
	
			        in.close();
		
			        out.close();
			        return true;
			        }
			        finally
			        {
			        	closeQuietly(in);
			        	closeQuietly(out);
			        }
		        }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Helper method to create an empty file
	 *
	 * @param context The context for scanning for media files
	 * @param filePath The file path to use
	 * @param fileName The file name of the file to create
	 * @param scan Passed to the media scanner notification
	 * @return true if the directory exists or was created, or false otherwise
	 */
	public static boolean createFile(Context context, String filePath, String fileName, boolean scan)
	{
		try
		{
			File fileObj = null;
			File d = new File(filePath);
			
			if (!d.exists())
			{
				if (!d.mkdirs())
				{
					return false;
				}
			}

			if (d.isDirectory())
			{
			    // A null or empty name only ensures the directory exists.
			    if (fileName != null && fileName.isEmpty() == false)
			    {
					try
					{
						File newFile = new File(d.getAbsolutePath() + File.separator + fileName);
						if (newFile.exists())
						{
							// An existing file is replaced, so the result is always an empty file.
							newFile.delete();
						}
						newFile.createNewFile();
						fileObj = newFile;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
			    }

			    if (fileObj != null && fileObj.exists())
			    {
			    	notifyMediaScanner(context, fileObj.getAbsolutePath(), scan);
			    }
			    // This returns true once the directory exists, even if no file name was given or
			    // creating the file failed.
			    return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Detects the file charset reading the BOM markers
	 *
	 * @param fileObj The file to check
	 * @param defCharset The charset to return if BOM can not be detected
	 * @return The stream charset detected, or the specified default charset
	 */
	public static Charset detectFileCharset(File fileObj, Charset defCharset)
	{
		if (defCharset == null)
		{
			// A null default falls back to UTF-8.
			defCharset = BomCharsets.UTF_8;
		}

		try
		{
			FileInputStream input = new FileInputStream(fileObj);
			int length = Math.min(4, input.available());
			
			if (length > 1)
			{
				byte[] bom = new byte[length];
				if (input.read(bom) == length)
				{
					defCharset = detectBomCharset(bom, defCharset);
				}
			}
			input.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return defCharset;
	}

	/**
	 * Detects the charset from a BOM at the start of the stream, then resets the stream
	 *
	 * @param input The stream to check; it is only read if it supports mark
	 * @return The detected charset, or UTF-8
	 */
	public static Charset detectStreamCharset(InputStream input)
	{
		Charset defCharset = BomCharsets.UTF_8;
		
		try
		{
			// Streams without mark support are not read at all and always yield UTF-8, because
			// consuming bytes here could not be undone.
			if (input.markSupported())
			{
				// The mark limit of 4 matches the longest BOM read below, so reset() can return to
				// the first byte and the caller's reader still sees the whole stream.
				input.mark(4);
				
				// available() may report fewer than 4 bytes, so only that many are read; a 3-byte
				// file can still be detected as UTF-8 with a BOM.
				int length = Math.min(4, input.available());
				if (length > 1)
				{
					byte[] bom = new byte[length];
					if (input.read(bom) == length)
					{
						defCharset = detectBomCharset(bom, defCharset);
					}
				}
				// This runs whether or not a BOM matched, so the stream position never moves for a
				// caller that supports mark.
				input.reset();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return defCharset;
	}

	public static Charset detectBomCharset(byte[] bom, Charset defCharset)
	{
		// Every mark checked here is at least two bytes long, so a shorter array always returns
		// the default.
		if (bom.length > 1)
		{
			// FF FE 00 00 is also the start of the UTF-32LE mark, so this branch accepts FF FE
			// only when fewer than four bytes were read or the next two bytes are not both zero.
			// For example, FF FE 41 00 gives UTF-16LE, FF FE 00 00 gives UTF-32LE, and FF FE alone
			// gives UTF-16LE.
			if ((bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE && (bom.length < 4 || bom[2] != 0x0 || bom[3] != 0x0))
			{
				defCharset = BomCharsets.UTF_16LE;
			}
			else if ((bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF)
			{
				defCharset = BomCharsets.UTF_16BE;
			}
			else if (bom.length > 2 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF)
			{
				defCharset = BomCharsets.UTF_8;
			}
			else if (bom.length > 3 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE && bom[2] == 0x0 && bom[3] == 0x0)
			{
				defCharset = BomCharsets.UTF_32LE;
			}
		}
		return defCharset;
	}

	/**
	 * Returns the file name of a given path
	 *
	 * @param path The full file path
	 * @return The filename without path
	 */
	public static String getFileName(String path)
	{
		// A null path is treated as empty and returns "".
		if (path == null)
		{
			path = "";
		}
		if (!path.isEmpty())
		{
			int idx = path.lastIndexOf(File.separator);
			if (idx >= 0)
			{
				path = path.substring(idx + 1);
			}
		}
		return path;
	}

	/**
	 * Reads all/valid lines from a file
	 *
	 * @param context The context
	 * @param filePath The file path to read from
	 * @param comment The optional comment char to skip/remove
	 * @param charsetName The character set name to use for decoding
	 * @return A LineReader instance having the lines read, or null if failed
	 */
	public static LineReader readLines(Context context, String filePath, char comment, String charsetName)
	{
		boolean assetFile = new File(filePath).getPath().toLowerCase().startsWith("file:/android_asset");
		File f = new File(filePath);
		boolean exists = assetFile ? assetExists(context, filePath): f.exists();

		if (exists)
		{
			InputStream in = null;

			try
			{
				if (assetFile)
				{
					// Asset streams are opened by a path relative to the asset root, so the URL
					// prefix is stripped first; only the triple-slash form is removed here.
					filePath = filePath.replace("file:///android_asset/", "");

					in = context.getAssets().open(filePath);
				}
				else
				{
					in = new FileInputStream(f);
				}

				return readLinesFromStream(in, comment, charsetName);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				closeQuietly(in);
			}
		}
		return null;
	}

	public static LineReader readLinesFromStream(InputStream in, char comment, String charsetName)
	{
		LineReader reader = null;

		try
		{
			// Charset detection happens only when no charset name is given.
			if (charsetName == null || charsetName.isEmpty())
			{
				charsetName = detectStreamCharset(in).name();
			}

			InputStreamReader iReader = new InputStreamReader(in, charsetName);
			BufferedReader bReader = new BufferedReader(iReader);
			String line;

			reader = new LineReader(64);

			while ((line = bReader.readLine()) != null)
			{
				// The decoder keeps the byte order mark as the first character; it is not text.
				if (reader.isEmpty() && line.startsWith("\uFEFF"))
				{
					line = line.substring(1);
				}
				// With a comment character set, empty lines are dropped too; '\0' keeps every
				// line, including empty ones.
				if (comment == '\0' || (line.length() > 0 && line.charAt(0) != comment))
				{
					reader.add(line);
				}
			}
			bReader.close();
			iReader.close();
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			closeQuietly(in);
		}

		// If reading fails partway, the lines collected so far are returned; null comes back only
		// if the failure happened before the list was created.
		return reader;
	}


	/**
	 * Reads all/valid lines from a stream and passes them to a LineVisitor implementation
	 *
	 * @param in The previously opened InputStream
	 * @param comment The optional comment char to skip/remove
	 * @param charsetName Unused; the charset is detected from the stream
	 * @param visitor The visitor implementation to deal with the lines
	 * @param extra Unused; the visitor receives null
	 * @return true if the stream was read completely, false otherwise
	 */
	public static boolean visitLines(InputStream in, char comment, String charsetName, LineVisitor visitor, Object extra)
	{
		boolean res = false;

		try
		{
			charsetName = detectStreamCharset(in).name();
	
			InputStreamReader iReader = new InputStreamReader(in, charsetName);
			BufferedReader bReader = new BufferedReader(iReader);
			String line;
			int index = 0;
	
			while ((line = bReader.readLine()) != null)
			{
				// With a comment character set, empty lines are dropped as well as comment lines.
				// '\0' keeps every line.
				if (comment == '\0' || (line.length() > 0 && line.charAt(0) != comment))
				{
					visitor.visit(index, line, null);
				}
				// The index counts every line read, including skipped ones, so the visitor gets
				// the zero-based position in the stream.
				index += 1;
			}
			bReader.close();
			iReader.close();
			in.close();
			res = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			closeQuietly(in);
		}
		return res;
	}

	/**
	 * Writes the given list items to the specified file path
	 *
	 * @param context The context
	 * @param listItems The list of items/lines to write
	 * @param filePath The file path to write to
	 * @param charsetName Unused; the lines are always written as UTF-8
	 * @return true for success, or false otherwise
	 */
	public static boolean writeLines(Context context, List<String> listItems, String filePath, String charsetName)
	{
		File f = new File(filePath);
		boolean result = !f.isDirectory();
		
		if (result && f.exists())
		{
			// An existing file is removed first so createNewFile below can succeed; a directory at
			// this path makes the method return false.
			f.delete();
			result = !f.exists();
		}
		if (result)
		{
			try
			{
				result = f.createNewFile();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result = false;
			}

			if (result)
			{
				FileOutputStream out = null;

				try
				{
					out = new FileOutputStream(f);
					OutputStreamWriter oWriter = new OutputStreamWriter(out, "UTF-8");
					BufferedWriter bWriter = new BufferedWriter(oWriter);
					
					if (listItems.size() > 0)
					{
						for(String item : listItems)
						{
							bWriter.write(item);
							// Every line, including the last, ends in CRLF; an empty list produces
							// an empty file.
							bWriter.write("\r\n");
						}
					}
					bWriter.close();
					oWriter.close();
					out.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (out != null)
					{
						try	{ out.close(); } catch(Exception ex) { ex.printStackTrace(); }
					}
					result = false;
				}

				if (result && f.exists())
				{
					notifyMediaScanner(context, filePath, false);
				}
			}
		}
		return result;
	}

	public static boolean assetExists(Context context, String fullName)
	{
		try
		{
			File f = new File(fullName);
			String path = f.getParent();

			if (path == null)
			{
				path = "";
			}
			else
			{
				if (new File(path).getPath().toLowerCase().startsWith("file:/android_asset"))
				{
					if (path.toLowerCase().startsWith("file:/android_asset"))
					{
						path = path.substring(19);
					}
					else if (path.toLowerCase().startsWith("file:///android_asset"))
					{
						path = path.substring(21);
					}
					else
					{
						path = "";
					}
					// Asset listing expects a relative path, so "/sub" becomes "sub"; a bare asset
					// root becomes "" and lists the top level.
					if (path.startsWith("/"))
					{
						path = path.substring(1);
					}
				}
			}

			String name = f.getName();
			String[] list = context.getAssets().list(path);

			if (list != null)
			{
				if (list.length > 0)
				{
			        for (String file : list)
			        {
			            // Asset names are compared without regard to case.
			            if (name.equalsIgnoreCase(file))
			            {
			                return true;
			            }
			        }
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static String changeExtension(String path, String newExt)
	{
		int i;
		int j;
		
		if (path.isEmpty()) return path;

		i = path.lastIndexOf('.');
		j = path.lastIndexOf(File.separator);

		// The old extension is stripped first; a null or empty newExt leaves the path with no
		// extension. For example, "a/b.txt" with "csv" gives "a/b.csv".
		if (i >= 0 && i > j) path = path.substring(0, i);

		if (newExt != null && !newExt.isEmpty())
		{
			if (!newExt.startsWith("."))
			{
				path = StringConcat.concat(path, ".");
			}
			path = StringConcat.concat(path, newExt);
		}

		return path;
	}

	/**
	 * Closes a stream safely
	 *
	 * @param stream The stream to close
	 */
	public static void closeQuietly(Closeable stream)
	{
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies a source file to a destination new/file overwriting existing files
	 *
	 * @param context The context to use
	 * @param srcPath The source file to copy from
	 * @param dstPath The destination file to copy to
	 * @param removeMediaExtensions Passed to scanPath as its database flag
	 * @return true on success, false otherwise
	 */
	public static boolean copyFile(Context context, String srcPath, String dstPath, boolean removeMediaExtensions)
	{
		File srcFile = new File(srcPath);
		File dstFile = new File(dstPath);
		FileInputStream from = null;
		FileOutputStream to = null;
		boolean res = false;

		try
		{
			if (!dstFile.exists())
			{
				dstFile.createNewFile();
			}

			from = new FileInputStream(srcFile);
			// FileOutputStream truncates an existing destination, so a longer old file leaves no
			// trailing bytes.
			to = new FileOutputStream(dstFile);

			try
			{
				copyStream(from, to);
				res = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				closeQuietly(from);
				closeQuietly(to);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			closeQuietly(from);
		}

		if (res)
		{
			scanPath(context, dstPath, removeMediaExtensions);
		}
		return res;
	}

	public static void copyStream(InputStream from, OutputStream to) throws IOException
	{
		byte b[] = new byte[2048];
		int len;
		
		// The loop ends when read returns 0 or -1; neither stream is closed here, because the
		// caller owns both.
		while ((len = from.read(b, 0, b.length)) > 0)
		{
			to.write(b, 0, len);
		}
	}

	/**
	 * Recursively clears (empties) a directory without deleting the target directory itself.
	 * @param dir the target directory
	 * @return true on success or if it does not exist, false if it is no directory or clearing failed
	 */
	public static boolean clearDirectory(String dir)
	{
		File dirFile = new File(dir);
		boolean success = true;
		
		if (!dirFile.exists())
		{
			success = true;
		}
		else if (dirFile.isDirectory())
		{
			File[] dirFiles = dirFile.listFiles();
			// A null listing means the directory could not be read, and that counts as a failure.
			if (dirFiles != null)
			{
				for (int i = 0, max = dirFiles.length; i < max; i += 1)
				{
					if (dirFiles[i].isFile())
					{
						// Non-short-circuit & keeps the running result, and the loop stops at the
						// first entry that cannot be removed.
						success = success & dirFiles[i].delete();
					}
					else
					{
						success = success & clearDirectory(dirFiles[i].getAbsolutePath());
						// A subdirectory is emptied and then removed, so only the target directory
						// itself remains.
						success = success & deleteDirectory(dirFiles[i].getAbsolutePath());
					}
					if (success == false)
					{
						break;
					}
				}
			}
			else
			{
				success = false;
			}
		}
		else
		{
			success = false;
		}

		return success;
	}

	/**
	 * Deletes a file from the file system
	 * @param filePath The file path to delete
	 * @return true on success, false otherwise
	 */
	public static boolean deleteFile(String filePath)
	{
		File file = new File(filePath);
		if (file.exists())
		{
			return file.delete();
		}
		// A missing file reports false, not success.
		return false;
	}

	/**
	 * Deletes the specified directory together with its contents.
	 * @param dir the target directory
	 * @return true on success, false otherwise
	 */
	public static boolean deleteDirectory(String dir)
	{
		try
		{
			boolean success = clearDirectory(dir);
			if (success)
			{
				success = new File(dir).delete();
			}
			return success;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Checks if a regular file exists
	 * @param fullName The full file path to check
	 * @return true if the file exists, false otherwise
	 */
	public static boolean isExistingFile(String fullName)
	{
		try
		{
			boolean status = !fullName.isEmpty();

			if (status)
			{
				File f = new File(fullName);
				status = f.exists() && f.isFile();
			}

			return status;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Checks if a directory exists
	 * @param dir The directory path to check
	 * @return true if the directory exists, false otherwise
	 */
	public static boolean isExistingDirectory(String dir)
	{
		try
		{
			boolean status = !dir.isEmpty();

			if (status)
			{
				File f = new File(dir);
				status = f.exists() && f.isDirectory();
			}

			return status;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Retrieves the list of files in a directory, optionally including children directories
	 * @param dir The directory to start with
	 * @param withSubDirs Whether to include child directories
	 * @return The list of files found; it is only sorted by name if listing failed
	 */
	public static List<File> listFilesFlat(File dir, boolean withSubDirs)
	{
		ArrayList<File> fileTree = new ArrayList<>();
		
        try
        {
            File[] files = dir.listFiles();

            if(files != null)
            {
                LinkedList<File> queue = new LinkedList<>(Arrays.asList(files));

                while(queue.isEmpty() == false)
                {
                    // Entries are taken in breadth-first order, and directories are never added to
                    // the result themselves.
                    dir = queue.remove();
                    if(dir.isDirectory())
                    {
                    	if (withSubDirs)
                    	{
	                        files = dir.listFiles();
	                        if(files != null)
	                        {
	                            queue.addAll(Arrays.asList(files));
	                        }
                    	}
                        continue;
                    }
                    fileTree.add(dir);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

    		if(Build.VERSION.SDK_INT >= 24)
    		{
    			fileTree.sort(new Comparator<File>()
                {
                    @Override
					public int compare(File lhs, File rhs)
                    {
                        return (lhs.getName().compareToIgnoreCase(rhs.getName()));
                    }

                });
    		}
    		else
    		{
    			Collections.sort(fileTree, new Comparator<File>()
                {
                    @Override
					public int compare(File lhs, File rhs)
                    {
                        return (lhs.getName().compareToIgnoreCase(rhs.getName()));
                    }

                });
    		}

            return fileTree;
        }

        return fileTree;
	}

	/**
	 * Retrieves the list of files in a directory, optionally including children directories
	 * @param dir The directory to start with
	 * @param extensions The file extensions to search for
	 * @param withSubDirs Whether to include child directories
	 * @return The list of files found sorted by name, or empty list if failed or no files found
	 */
	public static List<File> listFilesByExtensions(File dir, List<String> extensions, boolean withSubDirs)
	{
		ArrayList<File> fileTree = new ArrayList<>();
		
        try
        {
            File[] files = dir.listFiles();

            if(files != null)
            {
                LinkedList<File> queue = new LinkedList<>(Arrays.asList(files));

                while(queue.isEmpty() == false)
                {
                    dir = queue.remove();
                    if(dir.isDirectory())
                    {
                    	if (withSubDirs)
                    	{
	                        files = dir.listFiles();
	                        if(files != null)
	                        {
	                            queue.addAll(Arrays.asList(files));
	                        }
                    	}
                        continue;
                    }
                    // getFileExtension returns the lowercased extension including the dot, so
                    // entries in extensions must have the form ".txt" to match.
                    if (extensions.contains(getFileExtension(dir.getName(), true)))
                    {
                    	fileTree.add(dir);
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

		if(Build.VERSION.SDK_INT >= 24)
		{
			fileTree.sort(new Comparator<File>()
            {
                @Override
                public int compare(File lhs, File rhs)
                {
                    return (lhs.getName().compareToIgnoreCase(rhs.getName()));
                }

            });
		}
		else
		{
			Collections.sort(fileTree, new Comparator<File>()
            {
                @Override
                public int compare(File lhs, File rhs)
                {
                    return (lhs.getName().compareToIgnoreCase(rhs.getName()));
                }

            });
		}
		
		return fileTree;
	}

    private static boolean isInvalidFileNameChar(char ch)
    {
		switch(ch)
		{
		case '"':
		case '*':
		case '/':
		case ':':
		case '<':
		case '>':
		case '?':
		case '\\':
		case '|':
		case (char)0x7f:
	        return true;
		default:
			// Control characters below space are rejected, along with DEL and the reserved
			// punctuation above.
			return ch < ' ';
        }
	}
}
