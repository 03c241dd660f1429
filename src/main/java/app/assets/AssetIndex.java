package app.assets;

import android.app.Application;
import android.content.res.AssetManager;
import android.util.Log;

import app.files.FileUtils;

import app.util2.ThreadUtils;

import paths.AppEnvironment;
import paths.PathKey;
import paths.PathManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Índice de todos os arquivos de assets da aplicação
 */
public class AssetIndex
  {
   private final Application application;

// classe de entrada
   public static final class AssetEntry
     {
      public String path;   // caminho completo do arquivo, relativo na pasta do APK.
      public String lowerPath; // caminho em minúscular (para comparação)
     }

   /**
    * Static and shared by every instance. Only the first constructor fills it, so later instances
    * reuse it whatever Application they receive.
    */
   private static List<AssetEntry> entries;   // entradas de assets

   public AssetIndex(Application application)
     {
      this.application = application;

// compila todos os arquivos uma única vez
      if(entries==null)
        {
         // Paths are collected into a local list and assigned to entries only after the scan ends.
         ArrayList<AssetEntry> elements = new ArrayList<>();
         try
           {
            Log.d("Assets", "Retrieving all application assets...");

            AssetManager assetManager = application.getAssets();
            if(assetManager!=null)
              {
               // An empty path lists the top level of the APK assets folder.
               String[] files = assetManager.list("");
               if(files!=null)
                 {
                  for (final String file : files)
                    collectAssetPaths(elements, file);
                 }
              }


            Log.d("Assets", "Finished retrieving all application assets...");
           }
         catch(Exception ex)
           {
            ex.printStackTrace();
           }


         // This runs even after an exception, so a partial list is kept. Since it is no longer
         // null, it is never rebuilt.
         entries = elements;
        }
     }


// coleta recursivamente os arquivos de assets, entrando nas pastas
   private void collectAssetPaths(List<AssetEntry> assets, String path)
     {
      // A path whose listing is empty is recorded as a file, so an empty folder also becomes an
      // entry. Children are joined with "/": "fonts" and "a.ttf" give "fonts/a.ttf". A failure
      // here drops only this branch, and the caller's loop goes on with the next sibling.
      try
        {
         AssetManager assetManager = application.getAssets();
         if(assetManager!=null)
           {
            String[] list = assetManager.list(path);
            if (list == null || list.length == 0)
              {
// este é um arquivo, lança ele
               AssetEntry entry = new AssetEntry();
               entry.path = path;
               entry.lowerPath = path.toLowerCase();

               assets.add(entry);
              }
            else
              {
// isto é uma pasta, enumera os nós
               for (final String node : list)
                 collectAssetPaths(assets, path + "/" + node);
              }
           }
        }
      catch(Exception ex)
        {
         ex.printStackTrace();
        }
     }

   /**
    * isRoot is true when the extension text starts with ".db", or equals the value of
    * getStoragePath(true) ignoring case. Failures are only printed.
    */
   public void installAsset(String path)
     {
// vamos testar se é um DB de projeto, dado ou arquivo de configuração
      try
        {
         String extension = FileUtils.getFileExtension(path, true);
         AppEnvironment appEnvironment = AppEnvironment.getInstance();
         String ddl = appEnvironment.getStoragePath(true);

         boolean isRoot = extension.startsWith(".db") || extension.equalsIgnoreCase(ddl);
         FileUtils.scanPath(application, path, isRoot);
        }
      catch(Exception ex)
        {
         ex.printStackTrace();
        }
     }


/**
 * Procura o arquivo exato; se não existir, todos os arquivos dentro da pasta indicada.
 */
   public List<AssetEntry> findEntries(String path)
     {
      // An exact case-insensitive match wins and only the first hit is kept. Otherwise every entry
      // under the folder is returned. The result is empty when nothing matches or the list was
      // never built.
      ArrayList<AssetEntry> output = new ArrayList<>();

      List<AssetEntry> assets = entries;
      if(assets!=null)
        {
         for(AssetEntry entry : assets)
           {
// precisamos achar o caminho exato primeiro
            if(entry.lowerPath.equalsIgnoreCase(path))
              {
               output.add(entry);   // achamos o arquivo
               break;
              }
           }

         if(output.isEmpty())
           {
// nada encontrado como arquivo individual, então vamos procurar todos que começam com este prefixo
            String lowerPath = path.toLowerCase();
            // "data" becomes "data/", which matches "data/a.txt" but not "database.db". An empty
            // path becomes "/", which no collected entry starts with.
            if(!lowerPath.endsWith("/"))
              lowerPath = lowerPath + "/";

            for(AssetEntry entry : entries)
              {
               if(entry.lowerPath.startsWith(lowerPath))
                 output.add(entry);
              }
           }
        }

      return output;
     }


/**
 * Source is a directory
 * @param dirName - destination directory name
 * @param path - source path
 * @param overwrite - overwrite existing files
 * @param forceLowercase - make lowercase names
 */
   public synchronized void copyFolder(String dirName, String path, boolean overwrite, boolean forceLowercase)
     {
// remove the trailing separator from the source path
      if(path.endsWith(File.separator))
        path = path.substring(0, path.length() - 1);

// get the base path
      PathManager pathManager = PathManager.getInstance();

      String outputPath = pathManager.getFolderPath(PathKey.Folder_AppData);
      outputPath = ThreadUtils.joinPath(outputPath, dirName, true);

      File sourceFile = new File(outputPath);
      if(!sourceFile.exists())
        sourceFile.mkdirs();

      // Matches are copied flat into dirName by base name only. "a/x.txt" and "b/x.txt" land on
      // the same target, and with overwrite false the second is skipped.
      List<AssetIndex.AssetEntry> children = findEntries(path);


      try
        {
         for(AssetIndex.AssetEntry entry : children)
           {
            // Each entry path is exact, so copyFile's own lookup returns exactly this one entry.
            copyFile(false, dirName, entry.path, overwrite, forceLowercase);
           }
        }
      catch(Exception ex)
        {
         ex.printStackTrace();
        }
     }


/**
 * Source is a file
 * @param relativePath - se falso, o destino é resolvido na pasta de dados da aplicação
 * @param outputName - pasta de destino
 * @param path - arquivo de origem
 * @param overwrite - sobrescreve o arquivo existente
 * @param forceLowercase - força nomes em minúsculo
 */
   public synchronized void copyFile(boolean relativePath, String outputName, String path, boolean overwrite, boolean forceLowercase)
     {
      // findEntries always returns an ArrayList, so the cast holds. Nothing is copied unless
      // exactly one entry matches. A folder holding a single file also counts, and that file is
      // copied.
      ArrayList<AssetIndex.AssetEntry> children = (ArrayList<AssetIndex.AssetEntry>)findEntries(path);
      if(children.size()==1)
        {
// ok, aqui encontramos o arquivo, vamos obter os dados dele
         path = children.get(0).path;

         AssetManager assetManager = application.getAssets();
         if(assetManager!=null)
           {
            try(InputStream inputStream = assetManager.open(path))
              {

               File sourceFile = new File(path);
               String baseName = sourceFile.getName();
               if(forceLowercase)
                 baseName = baseName.toLowerCase();

               if(!outputName.endsWith(File.separator))
                 outputName = outputName + File.separator;

               String targetPath = outputName + baseName;
               // With relativePath true, targetPath is used as built, without resolving.
               if(!relativePath)
                 {
                  PathManager pathManager = PathManager.getInstance();
                  targetPath = pathManager.resolvePath(PathKey.Folder_AppData, targetPath);
                 }

               File targetFile = new File(targetPath);
               // An existing target is left untouched unless overwrite is set. In that case it is
               // deleted and recreated.
               if( (!targetFile.exists()) || (overwrite) )
                 {
                  if(targetFile.exists())
                    targetFile.delete();

                  targetFile.createNewFile();

                  try(OutputStream outputStream = new FileOutputStream(targetFile.getAbsoluteFile()))
                    {

// Transfer bytes from in to out
                  byte[] buf = new byte[1024 * 4];
                  int len;
                  while((len = inputStream.read(buf)) != -1)
                    {
                     outputStream.write(buf, 0, len);
                    }
                  inputStream.close();
                  outputStream.flush();
                  outputStream.close();
                    }

                  // Reached only after the copy is flushed and closed, and is passed the canonical
                  // path.
                  installAsset(targetFile.getCanonicalPath());
                 }
              }
            catch(FileNotFoundException ex)
              {
               ex.printStackTrace();  // arquivo dos assets não achado
              }
            catch(Exception ex)
              {
               ex.printStackTrace();
              }
           }
        }
     }
  }
