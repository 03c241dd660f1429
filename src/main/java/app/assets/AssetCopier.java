/*
 * Copies files out of the application's APK assets into the data directory that CubeApplication
 * reports. Copy targets come from a DefaultAssetIndex built in the constructor. createFolderAsync
 * posts work to the main looper and returns at once. That work resolves a path to a list of asset
 * entries, creates the top output folder, and hands each entry to copyAsset. Both methods lock on
 * the same instance, so a folder copy and a direct file copy never run at the same time. Errors
 * are printed and never reach the caller.
 */
package app.assets;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Handler;

import com.bratania.cube.CubeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Classe para interface de cópia de assets
 */
public abstract class AssetCopier
  {
   /**
    * Supplies the main looper for posting and the AssetManager that asset streams are opened from.
    */
   protected Application application;
   /**
    * Resolves a path to one exact asset or to every asset under that folder.
    */
   protected DefaultAssetIndex index;

// inicializa este agente
   public AssetCopier(Application application)
     {
      this.application = application;
      this.index = new DefaultAssetIndex(application);
     }

/**
 * Copia uma pasta do nível de assets
 *
 * @param path          - caminho completo no assets/resource, se não for resolvido como diretório, vai fazer correspondência flexível.
 * @param forceLowercase - força nomes dos arquivos em minúsculo.
 */
   public synchronized void createFolderAsync(final String path, final boolean forceLowercase)
     {
      // The posted Runnable runs later on the main thread, so this synchronized method only holds
      // the lock while posting.
      Handler handler = new Handler(application.getMainLooper());
      handler.post(new Runnable()
        {
         @Override
         public void run()
           {
            // Takes the same lock as copyAsset, so the copy does not interleave with another copy
            // on this instance.
            synchronized(AssetCopier.this)
              {
// remove a barra final do caminho
               String copyPath = path;
               // Keeps a lone "/" intact; for example, "fonts/" becomes "fonts" while "/" stays
               // "/".
               if (copyPath.length() > 1 && copyPath.endsWith("/"))
                  copyPath = copyPath.substring(0, copyPath.length() - 1);

               List<AssetIndex.AssetEntry> assetPaths = index.findEntries(copyPath);


               try
                 {
                  CubeApplication cubeApplication = CubeApplication.getInstance();

                  // The asset path is appended directly to the data directory string, so the
                  // directory string supplies any separator between them.
                  String dataPath = cubeApplication.getDataDirectory() + copyPath;

                  File outputFolder = new File(dataPath);
                  // mkdir creates only the last level; copyAsset creates any deeper parents for
                  // each file.
                  if(!outputFolder.exists())
                    outputFolder.mkdir();

// copia todos os itens
                  for(AssetIndex.AssetEntry assetEntry : assetPaths)
                    copyAsset(assetEntry.path, forceLowercase);
                 }
               catch(Exception ex)
                 {
                  ex.printStackTrace(); // log
                 }
              }
           }
        });
     }

/**
 * Copia um arquivo sem perguntar
 */
   public synchronized void copyAsset(String path, boolean forceLowercase)
     {
      AssetManager assetManager = application.getAssets();
      if(assetManager!=null)
        {
         try
           {
            InputStream assetStream = assetManager.open(path);
            try
              {

            CubeApplication cubeApplication = CubeApplication.getInstance();
            // When forceLowercase is set, the whole relative path is lowercased, folders included,
            // so "Img/A.PNG" lands at "img/a.png".
            String baseName = cubeApplication.getDataDirectory() + (forceLowercase ? path.toLowerCase() : path);

            File outputFile = new File(baseName);

// force creation...
            File parent = outputFile.getParentFile();
            // Creates every missing parent folder so that FileOutputStream can open the target.
            parent.mkdirs();

            OutputStream outputStream = new FileOutputStream(outputFile);
            try
              {

            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1, which marks the end of the asset
            // stream.
            while ((len = assetStream.read(buf)) != -1)
               {
                outputStream.write(buf, 0, len);
               }

            outputStream.flush();
              }
            finally
              {
               // The inner finally closes the output before the outer one closes the asset stream,
               // so both close even when the write fails.
               outputStream.close();
              }
              }
            finally
              {
               assetStream.close();
              }
           }
         catch(Exception ex)
           {
            ex.printStackTrace();
           }
        }
     }
  }
