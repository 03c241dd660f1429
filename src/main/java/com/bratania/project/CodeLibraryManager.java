/*
 * Keeps the app-wide list of code libraries and which one is in use, and persists them to an XML
 * config file in the config folder. loadConfig rebuilds the list from that file, scanLibraryFiles
 * adds .fcl or .txt files from the Codes subfolder that are not yet listed, and
 * createDefaultLibrary writes a starter library when nothing was found. readCodeItems parses one
 * library file into CodeItems. saveConfig writes names, paths and the selection back, and
 * selectLibrary changes the selection and posts a RefreshEvent. Public instance methods are
 * synchronized, so the list and selection change under one lock.
 */
package com.bratania.project;

import android.content.res.AssetManager;
import android.util.Xml;

import app.activity.AppHelper;
import app.activity.ParseStringList;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.FileUtils;
import org.greenrobot.eventbus.EventBus;
import encoding.Charsets;
import events.RefreshEvent;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;
import xml.XmlWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class CodeLibraryManager
{
	/**
	 * Kept in load order; usedIndex points into this list, so reordering or removing entries must
	 * also update usedIndex.
	 */
	protected ArrayList<CodeLibrary> libraries = new ArrayList<CodeLibrary>();
	/**
	 * saveConfig stores the index recomputed from this name, so the name is what carries the
	 * selection.
	 */
	protected String usedLibraryName;
	/**
	 * Becomes -1 when selectLibrary gets an unknown name, and getCurrentLibrary then returns null.
	 */
	protected int usedIndex;
	private static CodeLibraryManager instance;
	
	
	/**
	 * Creates the shared manager on first use; the class-level lock stops two threads from both
	 * creating it.
	 */
	public static synchronized CodeLibraryManager getInstance()
	{
		if (instance == null)
		{
			instance = new CodeLibraryManager();
		}
		return instance;
	}
	
	
	public CodeLibraryManager()
	{
		usedLibraryName = "default";
		usedIndex = 0;
	}
	
	
	/**
	 * Returns true when at least one library is known after loading and scanning; false means a
	 * default library was just created and saved. The list is cleared first, so calling this again
	 * reloads from disk without duplicating entries.
	 */
	public synchronized boolean loadConfig()
	{
		libraries.clear();
		
		String fileName = PathManager.getInstance().getFilePath(PathKey.Folder_Config, "CodeManageConfig.cfg");
		File file = new File(fileName);
		if (file.exists())
		{
			FileInputStream istream = null;
			try 
			{
				XmlPullParser xpp = Xml.newPullParser();
				istream = new FileInputStream(file);
				xpp.setInput(istream, "UTF-8");
				int eventType = xpp.getEventType();
				// Text of the latest TEXT event, which the next END_TAG reads as that element's
				// value. Text containing a newline, such as indentation between tags, is blanked
				// so a parent's end tag does not pick it up.
				String valueText = "";
				// Replaced at each LibraryItemArray start tag; name and path fill it until the
				// matching end tag appends it.
				CodeLibrary library = new CodeLibrary();
				while(eventType!=XmlPullParser.END_DOCUMENT)
				{
				    switch(eventType)
				    {
				    case XmlPullParser.TEXT:
				        valueText = xpp.getText();
				        if(valueText.contains("\n"))
				        {
				        	valueText = "";
				        }
				        break;
				    case XmlPullParser.START_TAG:
				    	String tagName = xpp.getName();
				    	if(tagName.equals("LibraryItemArray"))
				    	{
				    		library = new CodeLibrary();
				        }
				        break;
				    case XmlPullParser.END_TAG:
				    	tagName = xpp.getName();
				    	if(tagName.equals("UsedLibraryName"))
				    	{
				    		usedLibraryName = valueText;
				        }
				    	if(tagName.equals("IndexUsedLibrary"))
				    	{
				    		usedIndex = UnitUtils.parseInt(valueText);
				        }
				    	else if(tagName.equals("LibraryItemArray"))
				    	{
				    		libraries.add(library);
				    	}
				    	else if(tagName.equals("ValueName"))
				    	{
				    		library.name = valueText;
				        }
				    	else if(tagName.equals("ValuePath"))
				    	{
				    		library.path = valueText;
				    		// Items are read as soon as the path is known. A missing file leaves
				    		// the item list empty, but the library is still added at its end tag.
				    		readCodeItems(library.path, library.items);
				        }
				        break;
				    }
				    eventType = xpp.next();
				}
				istream.close();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (istream != null)
				{
					try
					{
						istream.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		
		// Runs even when no config file exists, so library files in the Codes folder are still
		// found.
		scanLibraryFiles();
		
		if (libraries.size() == 0)
		{
			createDefaultLibrary();
			return false;
		}
		return true;
	}
	
	
	/**
	 * Adds each .fcl or .txt file in the Codes subfolder whose absolute path does not match an
	 * existing library path (ignoring case), named after the file without its extension. A file is
	 * added only if readCodeItems succeeds. If the folder is missing, listFiles returns null and
	 * nothing is added.
	 */
	public synchronized void scanLibraryFiles()
	{
		try 
		{
			// get all the files in the Configs Folder 
			String fileName = PathManager.getInstance().getSubFolderPath(PathKey.Folder_Config, "Codes");
			File fileFolder = new File(fileName);
			FilenameFilter nameFilter = new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					return (name.toLowerCase().endsWith(".fcl") || name.toLowerCase().endsWith(".txt"));
				}
			};
			File[] contents = fileFolder.listFiles(nameFilter);
			if (contents != null)
			{
				for (File f : contents)
				{
					String folderName = f.getAbsolutePath();
					boolean existing = false;
					for (CodeLibrary library : libraries)
					{
						if (library.path.equalsIgnoreCase(folderName))
						{
							existing = true;
							break;
						}
					}
					if (existing == false)
					{
						CodeLibrary library = new CodeLibrary();
						library.path = folderName;
						library.name = FileUtils.getFileNameWithoutExtension(f.getName());
						if (readCodeItems(library.path, library.items))
						{
							libraries.add(library);
						}
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Appends to the caller's list rather than replacing it. Returns false for a blank or missing
	 * path or a read failure, and true otherwise, even when no line parses. The whole file is
	 * buffered before decoding, and the charset is chosen from the byte-order mark seen in the
	 * first read.
	 */
	public synchronized boolean readCodeItems(String fileName, ArrayList<CodeItem> items)
	{
		String filePath = fileName.trim();
		if(filePath.isEmpty())
		{
			return false;
		}
		File f = new File(filePath);
		if (f.exists() == false)
		{
			return false;
		}
		FileInputStream stream = null;
		try 
		{
			// get the file type (UTF-8 and Unicode and ANSI)
			stream = new FileInputStream(filePath);  
			byte[] bom = new byte[1024];
			int n = 0;
			// read 2 bytes in order to know the file type
			int fileTypeFlag = 0;
			boolean firstBlock = true;
			ByteArrayOutputStream byteArrWriter = new ByteArrayOutputStream();
			while ((n = stream.read(bom)) != -1)
			{
				byteArrWriter.write(bom, 0, n);
				if (firstBlock)
				{
					// The mark is checked once, in the first read that returns at least two bytes.
					// FF FE or FE FF selects a 16-bit case, and anything else keeps the default
					// charset.
					if (n >= 2)
					{
						if (((bom[0] & 0xFF) == 0xEF))
						{
							if (((bom[1] & 0xFF) == 0xBB))
							{
								fileTypeFlag = 0;// UTF-8
							}
							else
							{
								fileTypeFlag = 0;
							}
						}
						else if ((bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE)
						{
							fileTypeFlag = 1;// Unicode
						}
						else if ((bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF)
						{
							fileTypeFlag = 2;// Unicode
						}
						else
						{
							fileTypeFlag = 0;// ANSI?
						}
						firstBlock = false;
					}
				}
			}
			stream.close();
			byteArrWriter.close();
			String content = "";
			switch(fileTypeFlag)
			{
			case 0:
				content = new String(byteArrWriter.toByteArray(), Charsets.DEFAULT);
				// A leading U+FEFF left by decoding is dropped so the first code name does not
				// begin with it.
				if (content.startsWith("\uFEFF"))
				{
					content = content.substring(1);
				}
				break;
			case 1:
				content = new String(byteArrWriter.toByteArray(), "UNICODE");// Unicode
				break;
			case 2:
				content = new String(byteArrWriter.toByteArray(), "UNICODE");// Unicode
				break;
			case 3:
				content = new String(byteArrWriter.toByteArray(), "Cp1252");// ANSI
				break;
			}
			
			// Lines are split on CRLF. A line needs at least two comma fields: name, id and an
			// optional layer that defaults to "0". For example "Tree, T1" gives name "Tree", id
			// "T1" and layer "0", while a line reading "Note" is skipped.
			String[] lines = content.split("\r\n");
			int count = 0;
			try 
			{
				for (String line : lines)
				{
					String[] aaa = line.split(",");
					if (aaa.length < 2)
					{
						continue;
					}
					CodeItem item = new CodeItem();
					item.codeName = aaa[0].trim();
					item.codeId = aaa[1].trim();
					// Counts only accepted lines, so it equals the item's list position only when
					// the list was empty on entry.
					item.itemIndex = count;
					if(aaa.length >= 3)
					{
						item.layerName = aaa[2].trim();
					}
					else
					{
						item.layerName = "0";
					}
					items.add(item);
					count++;
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Rewrites the config from scratch with the used name, that name's index (-1 if absent) and
	 * each library's name and path. Item lists are not stored here because they live in the
	 * library files. Write errors are ignored, and the file is then passed to
	 * AppHelper.copyDatabase.
	 */
	public synchronized void saveConfig()
	{
		String fileName = PathManager.getInstance().getFilePath(PathKey.Folder_Config, "CodeManageConfig.cfg");
		File file = new File(fileName);
		if (file.exists())
		{
			file.delete();
		}
		File directory = file.getParentFile();
		if (directory != null && !directory.exists())
		{
			directory.mkdirs();
		}
		FileWriter writer = null;
		try
		{
			file.createNewFile();

			XmlSerializer log = Xml.newSerializer();
			XmlWriter xml = new XmlWriter(log);
			writer = new FileWriter(file);
			log.setOutput(writer);
			xml.writeHeader("UTF-8");
			xml.writeStart("HEAD");
			xml.writeStart("CodeLibrary");
			xml.writeElement("Ver", "1.0.1.1");
			xml.writeElement("UsedLibraryName", usedLibraryName);
			xml.writeElement("IndexUsedLibrary", String.valueOf(indexOfLibrary(usedLibraryName)));
			for (int i = 0; i < libraries.size(); i++)
			{
				CodeLibrary library = libraries.get(i);
				xml.writeStart("LibraryItemArray");
				xml.writeElement("ValueName", library.name);
				xml.writeElement("ValuePath", library.path);
				xml.writeEnd("LibraryItemArray");
			}
			xml.writeEnd("CodeLibrary");
			xml.writeEnd("HEAD");
			log.endDocument();
			log.flush();
			writer.close();
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		AppHelper.copyDatabase(file.getAbsolutePath());
	}
	
	
	/**
	 * Replaces all libraries with a single starter library, saves the config, then writes the
	 * items to a new .fcl file in the config folder. With automatic language, items come from the
	 * cass.csv asset, one name,id,layer entry per line; otherwise two fixed entries are used.
	 */
	private void createDefaultLibrary()
	{
		libraries.clear();

		CodeLibrary library = new CodeLibrary();
		
		if (AppHelper.isLanguageAuto())
		{
			usedLibraryName = "cass";
			ArrayList<CodeItem> items = new ArrayList<CodeItem>();
			String filePath = StringFormat.format("cass.csv");
			try
			{
				AssetManager am = AppHelper.getAppContext().getResources().getAssets();
				InputStream fin = am.open(filePath);
				InputStreamReader reader = new InputStreamReader(fin);
				BufferedReader br = new BufferedReader(reader);
				String line = null;
				ParseStringList psl = new ParseStringList();
				while ((line = br.readLine()) != null)
				{
					psl.split2(line, ',');
					CodeItem item = new CodeItem();
					item.codeName = psl.getParseString(0, false).getText();
					item.codeId = psl.getParseString(1, false).getText();
					item.layerName = psl.getParseString(2, false).getText();
					// An empty layer becomes "0", as in readCodeItems.
					if (item.layerName.isEmpty())
					{
						item.layerName = "0";
					}
					items.add(item);
				}
				psl.reset();
				br.close();
				reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			library.items = items;
		}
		else
		{
			usedLibraryName = "default";
			CodeItem item1 = new CodeItem();
			item1.codeName = "default1";
			item1.codeId = "A1";
			item1.layerName = "0";
			library.items.add(item1);
			CodeItem item2 = new CodeItem();
			item2.codeName = "default2";
			item2.codeId = "A2";
			item2.layerName = "0";
			library.items.add(item2);
		}
		
		usedIndex = 0;
		library.name = usedLibraryName;
		library.path = PathManager.getInstance().getFilePath(PathKey.Folder_Config, usedLibraryName + ".fcl");
		libraries.add(library);
		
		// The config is saved before the library file is written, so it lists the new path even if
		// the write below fails.
		saveConfig();
		
		String fileName = library.path;
		File frame = new File(fileName);
		if (frame.exists())
		{
			frame.delete();
		}
		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(fileName);
			// UTF-8 format header
			byte[] bom = new byte[3];
			bom[0] = (byte) 0xEF;
			bom[1] = (byte) 0xBB;
			bom[2] = (byte) 0xBF;
			stream.write(bom);
			// usedIndex is 0 and the list holds only the new library, so this is the library built
			// above.
			CodeLibrary library2 = libraries.get(usedIndex);
			for (int i = 0; i < library2.items.size(); i++)
			{
				CodeItem item = library2.items.get(i);

				String lineSeparatorDOS = "\r\n";
				// Each item is written as name,id,layer ending in CRLF, which is the line format
				// readCodeItems splits on.
				String s = StringFormat.formatWithLocale(Locale.ENGLISH, "%s,%s,%s" + lineSeparatorDOS, item.codeName, item.codeId, item.layerName);
				stream.write(s.getBytes(Charsets.DEFAULT));
			}

			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		AppHelper.copyDatabase(frame.getAbsolutePath());
	}
	
	
	/**
	 * Returns null for an out-of-range index, such as -1 after selecting an unknown name, or for
	 * an empty name. Otherwise it returns the library at usedIndex without checking it against the
	 * name.
	 */
	public synchronized CodeLibrary getCurrentLibrary()
	{
		if((usedIndex<0) || (usedIndex >= libraries.size()) || (usedLibraryName.isEmpty()))
		{
			return null;
		}
		return libraries.get(usedIndex);
	}
	
	
	public synchronized String[] getLibraryNames()
	{
		String[] names = new String[libraries.size()];
		for (int i = 0; i < libraries.size(); i++)
		{
			CodeLibrary library = libraries.get(i);
			names[i] = library.name;
		}
		return names;
	}
	
	
	public synchronized int indexOfLibrary(String name)
	{
		for (int i = 0; i < libraries.size(); i++)
		{
			CodeLibrary library = libraries.get(i);
			if (library.name.equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * The name is stored even if no library matches, which leaves usedIndex at -1. The config is
	 * still saved and the event still posted.
	 */
	public synchronized void selectLibrary(String name)
	{
		usedLibraryName = name;
		usedIndex = indexOfLibrary(usedLibraryName);
		saveConfig();
		
		RefreshEvent event = new RefreshEvent();
		EventBus.getDefault().post(event);
	}
}
