/*
 * Writes tile bitmaps as PNG files under a directory tree built from the store configuration,
 * source id, zoom, tile size, column and row. saveTile gets the final path from buildTilePath,
 * which relies on getBasePath. It writes the image to a .tmp file beside that path, renames it
 * into place and reports success as a boolean. PngScanFilter is a listing filter that tallies PNG
 * files and gathers subdirectories while rejecting every entry.
 */
package app.tiles;

import android.content.Context;
import android.graphics.Bitmap;

import com.bratania.cube.LocalizedFormat;

import app.files.FileUtils;
import strings.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stores tiles on local file system
 */
public class TileStore
{
    /**
     * context is used for media scanner notification; rootDir and fileSuffix are joined with a
     * separator between them.
     */
    public static final class StoreConfig
    {
        public Context context;
        public String rootDir;
        public String fileSuffix;
    }

    protected StoreConfig config;

    public TileStore(StoreConfig config)
    {
        this.config = config;
    }

    public boolean saveTile(String sourceId, int zoom,
                            int col, int row, int width, int height, final Bitmap image)
    {
        // Every failure path ends as false; nothing is thrown to the caller since all exceptions
        // are caught.
        boolean result = true;


        try
        {
            final String filePath = buildTilePath(sourceId, zoom, col, row, width, height);
            // Writing to a .tmp sibling and renaming afterwards keeps a partly written PNG from
            // appearing at the final path.
            final String fileName = FileUtils.changeExtension(filePath, ".tmp");
            final File file = new File(fileName);

            final File dir = file.getParentFile();
            if (null != dir)
            {
                // Missing directories are created; if creation fails, the write is skipped and
                // false returned.
                if (!dir.isDirectory() && (!dir.mkdirs()))
                {
                    result = false;
                }
            }

            if (result)
            {
                FileOutputStream out = null;
                boolean success = true;
                
                try
                {
                    out = new FileOutputStream(fileName);
                    // PNG is lossless, so the quality argument 100 does not change the pixels.
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    success = false;
                }
                finally
                {
                    FileUtils.closeQuietly(out);
                }

                result = success;
                if (success)
                {
                    // Only a successful rename announces the file to the media scanner; otherwise
                    // the temporary file is deleted and false returned.
                    if (file.renameTo(new File(filePath)))
                    {
                        FileUtils.notifyMediaScanner(config.context, filePath, false);
                    }
                    else
                    {
                        file.delete();
                        result = false;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Builds a local tile file path
     */
    public String buildTilePath(String sourceId, int zoom,
                                int column, int row, int width, int height)
    {
        final String dirPath = getBasePath(sourceId);

        StringBuilder sb = new StringBuilder(dirPath);
        // Example: base /r/s/osm/, zoom 3, size 256 x 256, column 4, row 5 give
        // /r/s/osm/3/256_256/4/y5.png.
        return LocalizedFormat.appendFormatted(
                Locale.ENGLISH, "%d/%d_%d/%d/y%d.png",
                new Object[] { zoom, width, height, column, row }, sb);
    }

    /**
     * Returns the directory holding the tiles of a source.
     */
    public String getBasePath(String sourceId)
    {
        String rootPath = config.rootDir;
        // A separator is added only when neither side supplies one, e.g. root /data with suffix
        // tiles becomes /data/tiles, and /data/ with tiles also becomes /data/tiles.
        if (!rootPath.endsWith(File.separator) && !config.fileSuffix.startsWith(File.separator))
        {
            rootPath = StringUtils.ensureSuffix(rootPath, File.separator);
        }

        rootPath += config.fileSuffix;
        // The suffix may lack a trailing separator, so one is ensured before the source id is
        // appended.
        if (!rootPath.endsWith(File.separator))
        {
            rootPath = StringUtils.ensureSuffix(rootPath, File.separator);
        }

        // The source id goes through sanitizeFileName before becoming a directory name.
        rootPath += FileUtils.sanitizeFileName(sourceId);
        return StringUtils.ensureSuffix(rootPath, File.separator);
    }

    /**
     * Counts PNG files and collects subdirectories; accepts nothing.
     */
    protected static final class PngScanFilter implements FilenameFilter
    {
        public int pngCount = 0;
        public List<File> subDirectories = new ArrayList<>(32);

        public PngScanFilter()
        {
        }

        @Override
        public boolean accept(File dir, String filePath)
        {
            if (FileUtils.getFileExtension(filePath, true).equals(".png"))
            {
                pngCount++;
            } else
            {
                File file = new File(dir, filePath);
                if (file.isDirectory())
                {
                    subDirectories.add(file);
                }
            }
            // Returning false keeps every entry out of the listing result; the output is pngCount
            // and subDirectories.
            return false;
        }
    }

}
