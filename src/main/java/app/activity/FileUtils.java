/*
 * Lists the project files with a given extension in one directory and sorts them. For each file it
 * reads the modification time and counts its points through SqliteHelper and PointQueries. The
 * class also copies a file and then deletes the source, and walks a folder tree that passes each
 * subfolder to isCubeAFolder and each file to a media scan.
 */
package app.activity;

import android.content.Context;

import com.bratania.project.data.PointType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.survey.db.PointQueries;
import app.files.SqliteHelper;
import app.files.SqliteHelper.FileStamps;
import unnamed.AntennaCodes;

public class FileUtils
{
    /**
     * One listed file: its full name, its name without extension, its point count and its
     * last-modified time; toString returns the full file name.
     */
    public static final class FileEntry
    {
        public String fileName = "";
        public String displayName = "";
        public int pointCount = 0;
        public long lastModified = 0;

        @Override
        public String toString()
        {
            return fileName;
        }
    }
    
    /**
     * Returns whatever app.files.FileUtils.createFile reports for the name .cubeafolder inside this
     * directory.
     */
    public static boolean isCubeAFolder(String directoryPath)
    {
    	return app.files.FileUtils.createFile(AppHelper.getAppContext(), directoryPath, ".cubeafolder", false);
    }
    
    /**
     * Returns an empty list when ext is empty or the directory cannot be listed; listFiles gives
     * null for a non-directory or an I/O error. Only readable regular files are included, and only
     * those whose extension matches ext and whose name differs from excludeFile, both compared
     * ignoring case. A sortType of 1 keeps the listing order; any other value goes through the
     * comparator below.
     */
    public static List<FileEntry> listSortedFiles(Context context, String path, String ext,
            String excludeFile, int sortType
            ) {
        List<FileEntry> fileEntryList = new ArrayList<FileEntry>();

        if (!ext.isEmpty()) {
            // method to find the files in the same directory and
            // with the given extension
            File fileDirectory = new File(path);
            File[] pathList = fileDirectory.listFiles();
            if (pathList != null)
            {
                for (File pathFile : pathList) {
                    if (pathFile.isFile() && pathFile.canRead()) {
                        // get the name of file
                        String fileName = pathFile.getName();
                        // check if the file has the given extension
                        if (app.files.FileUtils.getFileExtension(fileName, true).equalsIgnoreCase(ext)) {
                            if (fileName.equalsIgnoreCase(excludeFile) == false) {
                                // fill in the information
                                FileEntry entry = new FileEntry();
                                entry.fileName = fileName;
                                // remove the extension from the file name
                                entry.displayName = app.files.FileUtils.changeExtension(fileName,"");

                                try
                                {
                                	// lastModified is read before any database work, so it is kept
                                	// even when opening the file or counting its points fails.
                                	File f = new File(path, entry.fileName);
                                	entry.lastModified = f.lastModified();
                                    
                                	// open the project file to retrieve the
                                    // amount of saved points
                                    SqliteHelper sqlite = new SqliteHelper();
                                    // Timestamps are read before the database opens and restored
                                    // after it closes. Keep the open and close between these two
                                    // calls. The restore also runs after an exception.
                                    FileStamps stamps = new FileStamps(f.getAbsolutePath());
                                    SqliteHelper.readTimestamps(stamps);
                                    try
                                    {
                                    
                                    int r = sqlite.openDatabase(context, f.getAbsolutePath(),
                                            true);
                                    // Points are counted only when openDatabase returns 1; for any
                                    // other result pointCount stays 0, but the entry is still
                                    // added.
                                    if (r == 1)
                                    {
                                        try
                                        {
                                            entry.pointCount += PointQueries.countPointsByType(sqlite, PointType.POINT_TYPE_ALL);
                                        }
                                        finally
                                        {
                                            sqlite.close();
                                        }
                                    }
                                    
                                    }
                                    finally
                                    {
                                        SqliteHelper.restoreTimestamps(stamps);
                                    }
                                }
                                catch (Exception ex) {
                                    // Exceptions are only printed, so a file that fails here still
                                    // appears in the list with whatever fields were set before the
                                    // failure.
                                    ex.printStackTrace();
                                }

                                // add to the list of file entries
                                fileEntryList.add(entry);
                            }
                        }
                    }
                }

                // sort the list of file entries
                if ((fileEntryList.size() > 0) && (sortType != 1)) {
                    // use the comparator to compare two file entries
                    Collections.sort(fileEntryList, new Comparator()
                    {
                        @Override
                        public int compare(Object o1, Object o2)
                        {
                            int result = 0;
                            FileEntry entry1 = (FileEntry) o1;
                            FileEntry entry2 = (FileEntry) o2;
                            switch (AntennaCodes.mapCode(sortType))
                            {
                            case 4:
                            case 3:
                            	// Cases 3 and 4 share this date comparison, but its direction
                            	// tests the raw sortType. With sortType 4 and modified times 100
                            	// and 200, v1=100 and v2=200 give -1, so older files come first.
                            	// Any other sortType swaps the two values, so newer files come
                            	// first.
                            	long v1 = (sortType == 4) ? entry1.lastModified : entry2.lastModified;
                            	long v2 = (sortType == 4) ? entry2.lastModified : entry1.lastModified;
                            	result = (v1 < v2) ? -1 : ((v1 == v2) ? 0 : 1);
                            	break;
                            case 2:
                                // sort in descending order
                                result = entry2.displayName.compareToIgnoreCase(entry1.displayName);
                                break;
                            case 1:
                                // sort in ascending order
                                result = entry1.displayName.compareToIgnoreCase(entry2.displayName);
                                break;
                            // Any other mapped code gives 0 for every pair, and Collections.sort
                            // is stable, so the directory listing order is kept.
                            default:
                                break;
                            }
                            return result;
                        }
                    });
                }
            }
        }
        return fileEntryList;
    }

    /**
     * Returns false when the source does not exist or the copy fails.
     */
    public static boolean moveFile(String sourcePath, String targetPath)
    {
        File file = new File(sourcePath);
        
    	if(!file.exists())
        {
            return false;
        }
        
        file = new File(sourcePath);
    	File to = new File(targetPath);
    	if (file.exists() && file.isFile())
    	{
    	    if(!to.exists())
    	    {
    	        FileInputStream istream = null;
    	        FileOutputStream ostream = null;
    	        try 
    	        {
    	            istream = new FileInputStream(file);
    	            ostream = new FileOutputStream(to);
    	            byte[] buffer = new byte[1024];
    	            int length;
    	            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
    	            while ((length = istream.read(buffer)) != -1)
    	            {
    	                ostream.write(buffer, 0, length);
    	            }
    	            istream.close();
    	            ostream.close();
    	        } 
    	        catch (Exception e) 
    	        {
    	            // A failed copy returns before the delete below, so the source file is kept.
    	            return false;
    	        }
    	        finally
    	        {
    	            // These closes cover the exception path; after a successful copy the streams
    	            // are already closed and closing them again has no effect.
    	            try { if (istream != null) istream.close(); } catch (Exception ex) {}
    	            try { if (ostream != null) ostream.close(); } catch (Exception ex) {}
    	        }
    	    }
    	}
        file.delete();
        return true;
    }
    
    /**
     * Walks folderPath depth-first. Each directory, the top one included, is passed to
     * isCubeAFolder, and each file is passed to app.files.FileUtils.scanPath with scanAuxFiles.
     * Nothing happens when the path is not an existing directory.
     */
    public static void deleteRecursively(Context context, String folderPath, boolean scanAuxFiles)
    {
        File folder = new File(folderPath);
        if ((folder.exists() && folder.isDirectory()))
        {
            FileUtils.isCubeAFolder(folder.getAbsolutePath());
        	try
            {
                File[] myFilesArray = folder.listFiles();
                if (myFilesArray != null)
                {
                    for(File obj : myFilesArray)
                    {
                        if (obj.isDirectory())
                        {
                    		FileUtils.isCubeAFolder(obj.getAbsolutePath());
                            deleteRecursively(context, obj.getAbsolutePath(), scanAuxFiles);
                        }
                        else
                        {
                            app.files.FileUtils.scanPath(context, obj.getAbsolutePath(), scanAuxFiles);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // An exception stops the walk over this folder's remaining entries, but the
                // folders above it keep going, because each recursive call catches its own
                // exceptions.
                e.printStackTrace();

            }
        }    
    }    
}
