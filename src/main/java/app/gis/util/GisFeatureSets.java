/*
 * Helpers for a project's GIS data directory. loadFeatureSets scans the directory for .gfs.xml,
 * .dbf and .gis files and turns each one into a FeatureSetRepository. It keeps the resulting list
 * in a static cache, which later calls reuse unless a refresh is forced. A .dbf or .gis file that
 * has no sibling .gfs.xml is loaded once and saved as that .gfs.xml. loadFeatureSetsAsync posts
 * the same load to the main looper and hands the list to a LoadCallback. The remaining methods
 * hold no state: name lookups, neighbour-index stepping, new .gfs.xml path creation, and mappings
 * from shape type or entity type code to numeric or ShapeType values.
 */
package app.gis.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.imp.ShapefileFeatureLoader;
import com.bratania.project.ProjectManager;

import cad.model.Entity;
import gis.table.GisTableLoader;
import text.StringFormat;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 常用的 gis 功能函数
 */
public class GisFeatureSets
{
    // 缓存的某项目所有的数据表
    private static List<FeatureSetRepository> cachedFeatureSets;

    /**
     * Returns the first entry whose feature set name matches ignoring case, found through
     * indexOfItemByName, or null when no entry matches.
     */
    public static FeatureSetRepository.FeatureSetEntry findByName(
            List<FeatureSetRepository.FeatureSetEntry> list, String name)
    {
        int i = indexOfItemByName(list, name);
        if (i < 0) return null;
        else return list.get(i);
    }

    /**
     * Scans in order and returns the position of the first repository whose name equals name
     * ignoring case; an empty list or no match gives -1.
     */
    public static int indexOfName(List<FeatureSetRepository> sets, String name)
    {
        int counter = 0;
        for (FeatureSetRepository item: sets)
        {
            if (item.getName().equalsIgnoreCase(name))
                return counter;
            counter += 1;
        }
        return -1;
    }

    /**
     * 根据 shapetype 填充 vocation 和 climaxy
     * @param s                     ShapType 对象
     * @param vocationOutput        返回 vocation
     * @param climaxOutput          返回 climax
     * @return                      成功返回 true
     */
    public static boolean fillShapeType(ShapeType s, int[] vocationOutput, int[] climaxOutput)
    {
        // Results depend on the declaration order of ShapeType, so reordering the enum changes
        // them. Ordinals 2 and 3 share vocation 2 and differ only in climax. Ordinal 0 and any
        // ordinal above 5 return false and leave both arrays untouched. Each array must have at
        // least one element.
        switch (s.ordinal())
        {
            case 1:
                vocationOutput[0] = 1;
                climaxOutput[0] = 0;
                return true;

            case 2:
                vocationOutput[0] = 2;
                climaxOutput[0] = 0;
                return true;

            case 3:
                vocationOutput[0] = 2;
                climaxOutput[0] = 1;
                return true;

            case 4:
                vocationOutput[0] = 4;
                climaxOutput[0] = 0;
                return true;

            case 5:
                vocationOutput[0] = 3;
                climaxOutput[0] = 0;
                return true;

            default:
                return false;
        }
    }

    // 查找 key 在 list 中第几项，未找到返回 -1
    public static int indexOfItemByName(List<FeatureSetRepository.FeatureSetEntry> list, String name)
    {
        // The size is read once, the name comparison ignores case, and the first hit wins.
        for (int i=0, s=list.size(); i<s; i++)
        {
            if (list.get(i).featureSet.getName().equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }

    /**
     * 刷新时可以调用该函数来刷新
     * @param context               应用的 context，用以读取字符串资源
     * @param refresh_when_exists   当缓存存在时，是否强制刷新
     * @return                      所有数据表组成的列表
     */
    public static List<FeatureSetRepository> loadFeatureSets(final Context context, boolean refresh_when_exists)
    {
        // The cache is reused only when refresh is not forced and the cache holds at least one
        // repository; a null or empty cache always leads to a full rescan.
        if (refresh_when_exists == false)
            if (cachedFeatureSets != null)
                if (cachedFeatureSets.size() > 0)
                    return cachedFeatureSets;

        ArrayList<FeatureSetRepository> result = new ArrayList<>(4);

        // 遍历
        String path = ProjectManager.getInstance().getGisPath();
        File gisDataDirectory = new File(path);
        // Only regular files are kept, so subdirectories are skipped. The suffix test runs on the
        // lowercased name, so a file such as DATA.DBF also qualifies.
        File[] children = gisDataDirectory.listFiles(new FileFilter()
        {
            public boolean accept(File file)
            {
                return file.isFile() &&
                        (
                                file.getName().toLowerCase().endsWith(".gfs.xml")
                                        || file.getName().toLowerCase().endsWith(".dbf")
                                        || file.getName().toLowerCase().endsWith(".gis")
                        );
            }
        });

        // listFiles returns null when the path is missing or is not a directory; that gives zero
        // iterations and an empty result.
        int count = children == null ? 0 : children.length;
        for (int i=0; i<count; i++)
        {
            // Each file is handled in its own try block, so an exception from one file is only
            // logged and the scan moves on to the next file.
            try
            {
                FeatureSetRepository current = null;
                String physicalPath = children[i].getAbsolutePath();
                String name = children[i].getName();
                // The three suffix branches are exclusive and .gfs.xml is tested first. A .gfs.xml
                // file that fails loadFromXml is not added to the result.
                if (current == null && physicalPath.toLowerCase().endsWith(".gfs.xml"))
                {
                    current = new FeatureSetRepository();
                    if (!current.loadFromXml(physicalPath))
                        current = null;
                }
                else if (current == null && physicalPath.toLowerCase().endsWith(".dbf"))
                {
                    // GUESS, as for a .gis below: a repository is made once, into the sibling .gfs.xml,
                    // which later scans load on their own.
                    if (!new File(physicalPath.substring(0, physicalPath.toLowerCase().lastIndexOf(".dbf")) + ".gfs.xml").exists())
                    {
                        GISDataFeatureCollection dataSet = new GISDataFeatureCollection();
                        ShapefileFeatureLoader fileLoader = new ShapefileFeatureLoader();
                        fileLoader.setDataSet(dataSet);
                        boolean b = fileLoader.loadShapefile(physicalPath);
                        if (b)
                        {
                            // Two resource templates are filled with the file name: the first
                            // describes the feature collection, the second describes the
                            // repository.
                            String description = StringFormat.format(context.getResources().getString(R.string.gisfeatset_autocreatedfrom), name);
                            String gfsDescription = StringFormat.format(context.getResources().getString(R.string.gisrepo_autocreatedfrom), name);
                            dataSet.setName(name);
                            dataSet.setDescription(description);
                            // The loaded collection becomes a single entry of the new repository,
                            // paired with the list of drawable shape types.
                            List<ShapeType> types = ShapeType.drawableShapes();
                            current = new FeatureSetRepository();
                            current.setName(name);
                            current.setDescription(gfsDescription);
                            current.addEntry(dataSet, types);
                            // The suffix position is found on the lowercased path but cut from the
                            // original path, so Roads.DBF becomes Roads.gfs.xml.
                            String gfsPath = physicalPath.substring(0, physicalPath.toLowerCase().lastIndexOf(".dbf")) + ".gfs.xml";
                            current.saveToXml(gfsPath);
                        }
                        else
                            current = null;
                    }
                }
                else if (current == null && physicalPath.toLowerCase().endsWith(".gis"))
                {
                    // Same derivation as for .dbf: Area.GIS becomes Area.gfs.xml in the same
                    // directory.
                    String gfsPath = physicalPath.substring(0, physicalPath.toLowerCase().lastIndexOf(".gis")) + ".gfs.xml";
                    if (!new File(gfsPath).exists())
                    {
                        String featureName = context.getResources().getString(R.string.gisfeatset_autocreatedfrom);
                        // The loader is given the gisfeatset_autocreatedfrom template without
                        // formatting, and it fills current through setLayer. The .gfs.xml is
                        // written only when loadFile reports success.
                        GisTableLoader loader = new GisTableLoader(context, featureName);
                        String description = StringFormat.format(context.getResources().getString(R.string.gisrepo_autocreatedfrom), name);
                        current = new FeatureSetRepository();
                        current.setName(name);
                        current.setDescription(description);
                        loader.setLayer(current);
                        if (loader.loadFile(physicalPath))
                            current.saveToXml(gfsPath);
                    }
                    else
                    {
                        // When the sibling .gfs.xml already exists, the .gis file adds nothing,
                        // because that XML file is picked up in its own iteration.
                        current = null;
                    }
                }
                if (current != null)
                    result.add(current);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The cache is replaced even when the new list is empty, so the next unforced call scans
        // again.
        cachedFeatureSets = result;
        return result;
    }

    /**
     * 在主线程中刷新 GFS 并回调
     * @param context               应用的 context，用以读取字符串资源
     * @param refresh_when_exists   当缓存存在时，是否强制刷新
     * @param callback              刷新完成后会回调
     */
    public static void loadFeatureSetsAsync(
            final Context context,
            final boolean refresh_when_exists,
            final LoadCallback callback)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                List<FeatureSetRepository> result = loadFeatureSets(context, refresh_when_exists);
                if (callback != null)
                {
                    try
                    {
                        // An exception thrown by the callback is logged here instead of
                        // propagating into the main looper.
                        callback.onLoaded(result);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The task is posted to the main looper, so the load itself and the callback both run
        // later on the UI thread. A null callback just performs the load and refreshes the cache.
        new Handler(Looper.getMainLooper()).post(task);
    }

    // 计算相邻项的索引，loopNext 为 true 时首尾循环，无相邻项返回 -1
    public static int nextIndex(
            List<FeatureSetRepository.FeatureSetEntry> entries,
            int curIndex,
            boolean reverseOrder,
            boolean loopNext)
    {
        int counter = entries.size();

        // An empty list has no neighbour in either mode, whatever curIndex is.
        if (counter==0) return -1;

        // Without looping, stepping past either end gives -1. With 5 entries, forward from 4 gives
        // -1 and backward from 0 gives -1.
        if (loopNext == false)
        {
            if (reverseOrder == false)
            {
                if (curIndex + 1 >= counter)
                    return -1;
                else
                    return curIndex + 1;
            }
            else
            {
                if (curIndex <= 0)
                    return -1;
                else
                    return curIndex - 1;
            }
        }
        else
        {
            // With looping, the ends wrap around. With 5 entries, forward from 4 gives 0 and
            // backward from 0 gives 4; any negative curIndex going backward also gives 4.
            if (reverseOrder == false)
            {
                if (curIndex + 1 >= counter)
                    return 0;
                else
                    return curIndex + 1;
            }
            else
            {
                if (curIndex <= 0)
                    return counter - 1;
                else
                    return curIndex - 1;
            }
        }
    }

    /**
     * 创建一个新的 gfs.xml 文件
     * @param repo      优先以 repo 的名字作为文件名，已存在时按日期和序号生成文件名
     * @return          gfs.xml 路径，失败返回空字符串
     */
    public static String createGfsFilePath(FeatureSetRepository repo)
    {
        String path = ProjectManager.getInstance().getGisPath();
        // The first choice is the repository's own name inside the project GIS directory. The file
        // is created empty here so that the name is reserved.
        String gfsPath = path + File.separator + repo.getName() + ".gfs.xml";
        File newGfsFile = new File(gfsPath);
        if (newGfsFile.exists() == false)
        {
            try
            {
                // createNewFile returns false when the file appeared in the meantime; in that
                // case, or on an exception, the date-based names are tried next.
                if (newGfsFile.createNewFile())
                    return gfsPath;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        {
            Calendar calendar = Calendar.getInstance();
            int y, M, d, i, c;
            c = 0; i = 1;
            y = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, hence the +1.
            M = calendar.get(Calendar.MONTH) + 1;
            d = calendar.get(Calendar.DAY_OF_MONTH);
            while (true)
            {
                // At most 100 names are tried, using sequence numbers 001 through 100 for the
                // current date. If every attempt fails, the method returns an empty string.
                if (c >= 100) break;
                // Locale.ENGLISH keeps the digits ASCII on any device locale. Each name is
                // year-month-day-sequence, padded to 4, 2, 2 and 3 digits.
                String dateformer = StringFormat.formatWithLocale(Locale.ENGLISH, "%04d-%02d-%02d-%03d", y,M,d,i);
                gfsPath = path + File.separator + dateformer + ".gfs.xml";
                newGfsFile = new File(gfsPath);
                if (newGfsFile.exists() == false)
                {
                    try
                    {
                        if (newGfsFile.createNewFile())
                            return gfsPath;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                c = c + 1;
                i = i + 1;
            }
        }
        return "";
    }

    public static ShapeType geometryTypeFromCode(final int type_code, final boolean closed)
    {
        // Code 2 is the only code split by the closed flag; any code outside 1 to 4 maps to
        // ShapeType.Invalid.
        switch (type_code)
        {
            case 1: return ShapeType.Point;
            case 2: return closed ? ShapeType.Polygon : ShapeType.Polyline;
            case 3: return ShapeType.Circle;
            case 4: return ShapeType.Arc;
            default: return ShapeType.Invalid;
        }
    }

    public static ShapeType geometryTypeOf(final Entity entity)
    {
        // Converts the entity's type code and closed flag through geometryTypeFromCode.
        return geometryTypeFromCode(entity.getType(), entity.isClosed());
    }


    /**
     * Receives the list built by loadFeatureSets; when used through loadFeatureSetsAsync, it is
     * called on the main thread.
     */
    public interface LoadCallback
    {
        void onLoaded(List<FeatureSetRepository> list);
    }
}
