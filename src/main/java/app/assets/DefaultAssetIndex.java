package app.assets;

import android.app.Application;

// índice padrão dos arquivos de assets da aplicação
public class DefaultAssetIndex extends AssetIndex
  {
   /**
    * Adds nothing to AssetIndex; constructing one fills the shared asset list if it is still
    * empty.
    */
   public DefaultAssetIndex(Application application)
     {
      super(application);
     }
  }
