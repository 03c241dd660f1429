package com.bratania.project;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import app.activity.ExtendedTaskCallbacks;
import app.activity.License;

import app.files.FileShare;
import app.files.FileUtils;
import app.files.SqliteHelper;
import app.project.MainController;
import app.settings.UnitsConfig;
import app.survey.db.CoordinateAverager;
import app.survey.db.PointQueries;
import app.survey2.ObservationStyle;
import app.survey2.ServiceSettings;
import app.survey2.SurveyConfig;
import app.survey2.SurveySettings;
import com.bratania.base.LongOpDialog;
import com.bratania.base.ProjectReferences;
import com.bratania.cube.CoordinatePointConverter;
import com.bratania.cube.config.AdminConfig;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.ArtkConfig;
import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.cube.config.CoordinateConvertConfig;
import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.ElectricConfig;
import com.bratania.cube.config.ExtAntennaManager;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.LaicaCorrectConfig;
import com.bratania.cube.config.MapConvertConfig;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.config.TeltanexLineConfig;
import com.bratania.cube.config.TeltanexPointConfig;
import com.bratania.cube.config.TeltanexRangeList;
import com.bratania.cube.config.TeltanexRoadConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.config.TsConfig;
import com.bratania.cube.config.WmsConfig;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.cubesp.sfs.DefaultProfile;
import com.bratania.setting.NmeaConfig;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.teltanex.ExistingLineTeltanex;
import com.bratania.survey.teltanex.GeologyLineTeltanex;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.wms.WmsServerStore;
import gnss.receiver.DeviceManager;
import paths.PathKey;
import paths.PathManager;
import survey.teltanex.StakeSlopeRecordStore;
import text.StringFormat;
import unnamed.AntennaCodes;
import numbers.NumberParser;
import app.util2.ThreadUtils;
import xml.XmlWriter;

public class ProjectManager extends ProjectFile
{
    /**
     * The instance is created lazily by getInstance. peekInstance reads it without creating it.
     */
    static private ProjectManager instance = null;
    private boolean opened = false;
    //classe contenente impostazioni per il rilievo
    protected SurveyConfig surveyConfig = null;
    //classe contenente impostazioni per il rilievo TRANSITO
    protected SurveySettings teltanexConfig = null;
    //descrittore di un progetto trovato nella cartella progetti
    public static class ProjectEntry {
        //cartella del progetto
        public String folderPath = "";
        //NomeProgetto (es. DATA 1)
        public String name = "";
        //Data ultima modifica
        public long lastModified = 0;
        //Numero dei punti
        public int pointCount = 0;
    };

    private ProjectManager()
    {
        //creo/recupero la struttura base delle cartelle dell'applicazione
        AppFolderSetup.registerAppFolders();
        //creo/carico il gestore delle informazioni sulla licenza
        License.isTrial();
    }

    //salva il nome del progetto corrente e la cartella progetti in forProject.dat
    private void saveProjectIndex()
    {
        String indexFname = PathManager.getInstance().resolveFile(PathKey.Folder_Config, "forProject.dat");
        File indexFile = new File(indexFname);
        String parProjectsFolder = PathManager.getInstance().getFolder(PathKey.Folder_Projects);
        // The index holds two CRLF-terminated lines: the project name, then the projects folder.
        // For example "DATA 1\r\n/sd/Projects/\r\n" is split by readCurrentProjectName into ["DATA
        // 1", "/sd/Projects/"]. Both lines must be present for the name to be read back.
        String entry = StringFormat.formatWithLocale(Locale.ENGLISH, "%s\r\n%s\r\n", getName(), parProjectsFolder);
        // The old index is deleted first, so the file is always rewritten from scratch.
        if(indexFile.exists())indexFile.delete();
        BufferedWriter bfw;
        try
        {
            indexFile.createNewFile();
            bfw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(indexFile)));
            bfw.write(entry);
            bfw.flush();
            bfw.close();
            AppHelper.copyDatabase(indexFile.getAbsolutePath());
        }
        catch (IOException e)
        {
        }
    }

    public static synchronized ProjectManager getInstance()
    {
        if(instance == null)instance = new ProjectManager();
        return instance;
    }

    public static synchronized ProjectManager peekInstance() {
        //recupero il riferimento senza crearlo
        return instance;
    }

    private synchronized void loadConfigurations()
    {
        SystemConfig.getInstance().load(true);//carico la configurazione dell'applicazione
        UnitsConfig.getInstance().load(true);//carico la configurazione delle unita' di misura
        DisplayConfig.getInstance().load();//carico la configurazione di visualizzazione
        LaicaCorrectConfig.getInstance().load();//carico la correzione sul ricevitore Laica
        GpsConfigManager.getInstance().loadGpsConfig();//carico la configurazione GPS generica
        boolean b1 = TsConfig.getInstance().loadDefault();//carico la configurazione TOTALE STATION

        CoordinateConvertConfig.getInstance().load();//carico la configurazione per la conversione
        RecordConfig.getInstance().loadFromFile();//carico la configurazione di registrazione
        // When the project has no antenna configuration, the operator-level file that closeProject
        // saves is used instead. The external antenna and total station configurations below
        // follow the same rule.
        if(!AntennaConfig.getInstance().load())
        {
            //carico l'ultima configurazione utilizzata a livello di operatore
            String fileName = PathManager.getInstance().getFile(PathKey.File_DefAntennaConfig);
            AntennaConfig.getInstance().loadFromFile(fileName);
        }
        //carico il database delle antenne
        ExtAntennaManager.loadAntennaDatabase();
        //carico la configurazione delle antenne esterne
        if(!ExtAntennaManager.getInstance().loadConfig())
        {
            String fileName = PathManager.getInstance().getFile(PathKey.File_DefExtAntennaConfig);
            ExtAntennaManager.getInstance().loadConfigFile(fileName);
        }
        // b1 holds the result of TsConfig.loadDefault from above. The fallback to the
        // operator-level file is applied only at this point, after the antenna configurations.
        if(!b1)
        {
            String fileName = PathManager.getInstance().getFile(PathKey.File_DefTSConfig);
            TsConfig.getInstance().load(fileName);
        }

        NmeaConfig.getInstance().load(false,true);//carico la configurazione dei comandi NMEA

        MapConvertConfig.getInstance().load();//carico la configurazione per la conversione mappa
        TeltanexPointConfig.getInstance().load();//carico la configurazione per il picchettamento punto
        TeltanexLineConfig.getInstance().load();//carico la configurazione per il picchettamento linea
        TeltanexRoadConfig.getInstance().load();//carico la configurazione per il picchettamento asse
        ArtkConfig.getInstance().load();//carico la configurazione ARTK
        //carico la configurazione amministratore
        AdminConfig.getInstance().load();
        //inizializzo i riferimenti agli server WMS
        WmsServerStore.getInstance();
        //carico la configurazione WMS
        WmsConfig.getInstance().load();
        //load code library settings
        CodeLibraryManager.getInstance().loadConfig();
        NtripConfig.getInstance().loadConfig();//carico il setup NTRIP
        //carico le tolleranze progetto per il rilievo
        TeltanexRangeList.getInstance().loadFromFile(getInstance().getConfigPath()+"SurveyRange.dat");
        CoordinatePointConverter.getInstance().loadConvertFile();//carico il file dei punti da convertire
        //carico la libreria delle linee geologiche
        GeologyLineTeltanex.getInstance().loadSlFile(getInstance().getDataPath()+"/GeologyLineLibrary.SL");
        //carico la libreria delle linee
        LineTeltanex.getInstance().loadSlFile(getInstance().getDataPath()+"/LineLibrary.SL");
        //carico la libreria delle linee esistenti
        ExistingLineTeltanex.getInstance().loadSlFile(getInstance().getDataPath()+"/ExistingLineLibrary.SL");
        //carico la libreria della rete di triangoli
        StakeSlopeRecordStore.getInstance().load(getInstance().getDataPath()+"/TriangleNetLibrary.TIN");
        ElectricConfig.getInstance().load();
        //se necessario carico i parametri del file di rilievo
        if(License.isExpired())loadSurveyConfigFile();
    }
    //apre un progetto gia' esistente, eventualmente riattribuendogli le impostazioni progetto di default
    public void openProject(Context context, boolean encrypt, boolean setupDef)
    {
        // The encrypt flag is stored first, because it picks the ".EP" or ".SP" file loaded below.
        setCoordinateSystemParEncrypt(encrypt);
        //se richiesto salvo il file di progetto
        if(setupDef)initProjectFiles();
        //recupero l'estensione in funzione del tipo di file
        String fileExtension = encrypt ? ".EP" : ".SP";
        //carico i parametri del sistema di coordinate
        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        //recupero il percorso del file .SP
        String fileName = getProjectPath() + getName() + fileExtension;
        // The csm lock is shared with setProjectName, createProject and switchProject, so
        // coordinate settings change under a single lock.
        synchronized(csm)
        {
            //imposto il nome file alla classe
            csm.store.setFileName(fileName);
            //creo la classe per il caricamento parametri
            com.bratania.cube.CoordinateSystemManager store = new com.bratania.cube.CoordinateSystemManager();
            store.setPassword("");
            store.setAdvancedPassword("");
            //lo setto di modo che si carichi il file .SP del progetto
            store.setFileName(fileName);
            //se il file e' valido ricarico i parametri
            if(!store.isFileValid())
            {
                csm.resetToWgs84(true);
            }
            else
            {
                csm.loadSettings(context, store.buildCoordinateSystem());
                //aggiorno il setup del sistema di coordinate
                DeviceManager.getInstance().notifyCoordinateSystemChanged(true);
            }
        }
    }

    public boolean copyProject(Context context, final String oldName, final String newName) {
        // The copy needs an existing source and a free target name. Either failure returns false
        // before anything is touched.
        if(!projectExists(oldName))return false;
        if(projectExists(newName))return false;
        String source = PathManager.getInstance().resolveFolder(PathKey.Folder_Projects, oldName);
        String target = PathManager.getInstance().resolveFolder(PathKey.Folder_Projects, newName);
        if(!FileUtils.createFile(context, target, null, true)) {
            return false;//stop here and report failure
        }
        //top level files named <oldName>.* get the new name while copying
        FileUtils.PathMapper mapper = new FileUtils.PathMapper() {
            @Override
            public File map(boolean tree, File src, int level) {
                if(!tree && level == 0) {
                    String str = src.getName();
                    if(!str.startsWith(oldName + "."))return src; //do nothing
                    String ext = str.substring(oldName.length());
                    str = src.getParent() + File.separator + newName + ext;
                    src = new File(str);
                }
                return src; //map possibly modified
            }
        };
        return FileUtils.copyRecursive(new File(source), new File(target), mapper);
    }

    public boolean importProject(String sourceName, ExtendedTaskCallbacks callbacks, String pref)
    {
        // This needs an open project. The name check against the Data folder ignores case, so
        // "A.x" and "a.X" count as duplicates.
        if(!opened)return false;
        //costruisco il nome di destinazione
        String fileName = sourceName+AppHelper.getPdName(true);
        //ottengo la lista dei file presenti
        List<String> list = getInstance().listDataFileNames();
        //controllo di evitare duplicati
        for(int i = 0; i<list.size(); i++)
        {if(list.get(i).equalsIgnoreCase(fileName))return false;}
        //rilascio il database se aperto
        if(MainController.getInstance().isDatabaseOpen())MainController.getInstance().closeProject();
        //salvo il nuovo nome di file
        setDataFileName(fileName);
        //carico il nuovo progetto
        String newName = getDataPath()+getDataFileName();
        //carico il progetto nel MainController
        MainController.getInstance().openOrCreateProject(newName, null, 0, 0);
        //applico le impostazioni indicate
        ProjectHelper.applyPointSettings(pref);
        //ricarico la mappa da zero
        PointLayer.getInstance().reloadPoints(null, 0, 100);
        //forzo la rilettura dei punti di riferimento
        ProjectReferences.clearAll();
        //salvo il file di progetto
        initProjectFiles();
        return true;
    }

    protected void ensureFolders()
    {
        // Each getter already creates its folder, so these calls make sure all five exist
        // together.
        app.activity.FileUtils.isCubeAFolder(getDataPath());
        app.activity.FileUtils.isCubeAFolder(getConfigPath());
        app.activity.FileUtils.isCubeAFolder(getLogPath());
        app.activity.FileUtils.isCubeAFolder(getRawDataPath());
        app.activity.FileUtils.isCubeAFolder(getPhotosPath());
    }

    public SurveySettings getTeltanexConfig(boolean deep)
    {
        if(teltanexConfig == null)
        {teltanexConfig = new SurveySettings();}
        // With deep set, the caller gets a copy, so edits to it do not reach the shared instance.
        return deep ? teltanexConfig.copy():teltanexConfig;
    }

    //il gestore delle conversioni di coordinate del progetto aperto
    public static CoordinateSystemManager getCurrentProject()
    {
        return CoordinateSystemManager.getInstance();
    }

    //il file del sistema di coordinate (.SP) del progetto aperto
    public com.bratania.cube.CoordinateSystemManager getCoordinateSystemManager()
    {
        return CoordinateSystemManager.getInstance().store;
    }

    //carica la configurazione del rilievo dal file di progetto
    public void loadSurveyConfigFile()
    {
        SurveyConfig config = getSurveyConfig(false);
        String configPath = getConfigPath();
        // The cast holds because getSurveyConfig only ever stores an ObservationStyle or a
        // DefaultProfile, which is assigned to an ObservationStyle variable, and setSurveyConfig
        // copies into the existing instance.
        ObservationStyle style = (ObservationStyle) config;
        String fileName = ThreadUtils.joinPath(configPath, "Cube-sp.CUBESP", false);
        File file = new File(fileName);
        boolean loaded = false;
        if(file.exists())
        {
            XmlPullParser parser = null;
            InputStream stream = null;
            try
            {
                parser = Xml.newPullParser();
                stream = new FileInputStream(file);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            if(stream != null)
            {
                boolean parsed = false;
                try
                {
                    parser.setInput(stream, "UTF-8");
                    int eventType = parser.getEventType();
                    //percorso dei tag aperti, ultimo tag aggiunto al percorso, tag corrente
                    String tagPath = "";
                    String lastTag = "";
                    String currentTag = "";
                    parse:
                    {
                        while(eventType != XmlPullParser.END_DOCUMENT)
                        {
                            if(eventType == XmlPullParser.START_DOCUMENT)
                            {
                                // START_DOCUMENT is the first event after setInput, so every load
                                // starts from defaults. Tags missing from the file leave those
                                // defaults in place.
                                style.resetDefaults();
                            }
                            else if(eventType == XmlPullParser.START_TAG)
                            {
                                currentTag = parser.getName();
                                // The root CUBESP tag enters the path without a dot and every
                                // child with one. For example <CUBESP><StartLat> gives
                                // "CUBESP.StartLat", and the END_TAG branch removes ".StartLat"
                                // again. Values are picked by currentTag alone, so the path only
                                // has to stay consistent, not be read.
                                if(!currentTag.equals("CUBESP"))lastTag = "." + currentTag;
                                else lastTag = currentTag;
                                tagPath = tagPath + lastTag;
                            }
                            else if(eventType == XmlPullParser.END_TAG)
                            {
                                String name = parser.getName();
                                if(!name.equals("CUBESP"))name = "." + name;
                                tagPath = tagPath.replace(name, "");
                                lastTag = "";
                                currentTag = "";
                            }
                            else if(eventType == XmlPullParser.TEXT)
                            {
                                String text = parser.getText();
                                // Text containing a newline is the indentation between elements,
                                // so it is emptied. Since END_TAG clears currentTag, whitespace
                                // after a closing tag matches no branch.
                                if(text.contains("\n"))text = "";
                                String parentPath = tagPath.replace(lastTag, "");
                                if(currentTag.equals("CustCode"))
                                {
                                    //file di un'altra personalizzazione: ripristino i valori di default
                                    if(!CustomizationManager.getInstance().matchesCode(text.trim()))
                                    {
                                        style.resetDefaults();
                                        // A file written for another customization code is
                                        // rejected. The break skips parsed = true, so loaded stays
                                        // false and the defaults are reset again below. This only
                                        // works because saveSurveyConfig writes CustCode as the
                                        // first element, before any value is applied.
                                        break parse;
                                    }
                                }
                                else if(currentTag.equals("StartLat"))
                                    style.startPoint.latitude = NumberParser.parse(text, Double.NaN);
                                else if(currentTag.equals("StartLon"))
                                    style.startPoint.longitude = NumberParser.parse(text, Double.NaN);
                                else if(currentTag.equals("EndLat"))
                                    style.endPoint.latitude = NumberParser.parse(text, Double.NaN);
                                else if(currentTag.equals("EndLon"))
                                    style.endPoint.longitude = NumberParser.parse(text, Double.NaN);
                                else if(currentTag.equals("StartYawDeg"))
                                    style.offsetX = NumberParser.parse(text, style.offsetX);
                                else if(currentTag.equals("EndYawDeg"))
                                    style.offsetY = NumberParser.parse(text, style.offsetY);
                                else if(currentTag.equals("RowSpacing"))
                                    style.radiusX = NumberParser.parse(text, style.radiusX);
                                else if(currentTag.equals("ItemSpacing"))
                                    style.radiusY = NumberParser.parse(text, style.radiusY);
                                else if(currentTag.equals("RowOffset"))
                                    style.shiftX = NumberParser.parse(text, style.shiftX);
                                else if(currentTag.equals("ItemOffset"))
                                    style.shiftY = NumberParser.parse(text, style.shiftY);
                                else if(currentTag.equals("AutoMoveMaxDist"))
                                    style.symbolSizeX = NumberParser.parse(text, style.symbolSizeX);
                                else if(currentTag.equals("StkTolleranceXY"))
                                    style.symbolSizeY = NumberParser.parse(text, style.symbolSizeY);
                                else if(currentTag.equals("StkTolleranceZ"))
                                    style.tickSizeX = NumberParser.parse(text, style.tickSizeX);
                                else if(currentTag.equals("StkDirToleranceDeg"))
                                    style.tickSizeY = NumberParser.parse(text, style.tickSizeY);
                                tagPath = parentPath + lastTag;
                            }
                            eventType = parser.next();
                        }
                        parsed = true;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        stream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A failing close turns an otherwise complete parse into a failed load, so
                        // the defaults are restored below.
                        parsed = false;
                    }
                }
                loaded = parsed;
            }
        }
        //se il caricamento non e' riuscito ripristino i valori di default
        if(!loaded)config.resetDefaults();
        //carica i parametri di default per il transito
        SurveySettings teltanexConfig = getTeltanexConfig(false);
        // The teltanex settings are loaded from their own "Cube-sp-stk" file and reset on their
        // own, whatever happened to the survey file.
        if(!teltanexConfig.load(getConfigPath(), "Cube-sp-stk", false))
            teltanexConfig.resetDefaults();
    }

    //salva la configurazione del rilievo al path di progetto con il nome standard associato
    public boolean saveSurveyConfig()
    {
        //salvo i parametri servizio
        ServiceSettings.getInstance().save();
        SurveyConfig config = getSurveyConfig(false);
        String configPath = getConfigPath();
        ObservationStyle style = (ObservationStyle) config;
        String fileName = ThreadUtils.joinPath(configPath, "Cube-sp.CUBESP", false);
        File file = new File(fileName);
        if(file.exists())
        {
            try
            {
                file.delete();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        boolean saved = false;
        try
        {
            file.createNewFile();
            XmlSerializer serializer = Xml.newSerializer();
            XmlWriter xmlWriter = new XmlWriter(serializer);
            FileWriter writer = new FileWriter(file);
            serializer.setOutput(writer);
            xmlWriter.writeHeader("UTF-8");
            xmlWriter.writeStart("CUBESP");
            // CustCode must stay the first element written, because the loader rejects a foreign
            // file on this tag before it reads any other value.
            xmlWriter.writeElement("CustCode", CustomizationManager.getInstance().getCode());
            xmlWriter.writeElement("StartLat", String.valueOf(style.startPoint.latitude));
            xmlWriter.writeElement("StartLon", String.valueOf(style.startPoint.longitude));
            xmlWriter.writeElement("EndLat", String.valueOf(style.endPoint.latitude));
            xmlWriter.writeElement("EndLon", String.valueOf(style.endPoint.longitude));
            xmlWriter.writeElement("StartYawDeg", String.valueOf(style.offsetX));
            xmlWriter.writeElement("EndYawDeg", String.valueOf(style.offsetY));
            xmlWriter.writeElement("RowSpacing", String.valueOf(style.radiusX));
            xmlWriter.writeElement("ItemSpacing", String.valueOf(style.radiusY));
            xmlWriter.writeElement("RowOffset", String.valueOf(style.shiftX));
            xmlWriter.writeElement("ItemOffset", String.valueOf(style.shiftY));
            xmlWriter.writeElement("AutoMoveMaxDist", String.valueOf(style.symbolSizeX));
            xmlWriter.writeElement("StkTolleranceXY", String.valueOf(style.symbolSizeY));
            xmlWriter.writeElement("StkTolleranceZ", String.valueOf(style.tickSizeX));
            xmlWriter.writeElement("StkDirToleranceDeg", String.valueOf(style.tickSizeY));
            xmlWriter.writeEnd("CUBESP");
            serializer.endDocument();
            serializer.flush();
            writer.close();
            AppHelper.copyDatabase(file.getAbsolutePath());
            saved = true;
        }
        catch (IOException e)
        {
        }
        //salvo i parametri di default per il transito al path di progetto con il nome standard associato
        SurveySettings teltanexConfig = getTeltanexConfig(false);
        // The non-short-circuit &= always saves the teltanex settings, even when the XML write
        // failed. The result is true only if both succeeded.
        saved &= teltanexConfig.save(getConfigPath(), "Cube-sp-stk");
        return saved;
    }

    public boolean deleteDataFile(String fileName)
    {
        // This needs an open project. fileName is relative to the project's Data folder.
        if(!opened)return false;
        //recupero il percorso del file
        String filePath =  getDataPath()+fileName;
        File f = new File(filePath);
        if(f.exists())
        {
            //elimino il file in questione
            f.delete();
            return true;
        }
        return false;
    }

    /*funzione per ottenere informazioni progetto
     * VALORI VALIDI PER ATTR:
     * 1 restituisce la data di ultima modifica
     * 2 restituisce il numero punti
     */
    public boolean updateEntryInfo(Context context, ProjectEntry entry, int attributes)
    {
        try
        {
            long dataChanged = 0;
            //recupero una lista di file presenti nella cartella di progetto
            File folder = new File(entry.folderPath);
            File pdSubFolder = new File(folder, "Data");
            // Only regular files directly inside the project's Data folder are looked at, and the
            // point count is read only from files with the data extension.
            if(pdSubFolder.exists() && pdSubFolder.isDirectory())
            {
                //recupero i dati della sottocartella
                File[] subFiles = pdSubFolder.listFiles();
                if(subFiles!=null)
                {
                    //recupero l'estensione dei file dati
                    String pdName = AppHelper.getPdName(true);
                    SqliteHelper db = new SqliteHelper();
                    for(File subFile : subFiles)
                    {
                        if(subFile.isDirectory())continue;
                        //se richiesta la data ultima modifica:
                        if((attributes&1)!=0)
                        {dataChanged = Math.max(dataChanged, subFile.lastModified());}
                        //se richiesto il numero punti:
                        if((attributes&2)==0)continue;
                        //recupero l'estensione del file
                        String ext = FileUtils.getFileExtension(subFile.getName(), true);
                        //se il file e' del tipo atteso:
                        if(ext.equalsIgnoreCase(pdName))
                        {
                            //recupero le informazioni sul file in modo da ripristinarle
                            SqliteHelper.FileStamps fs = new SqliteHelper.FileStamps(subFile.getAbsolutePath());
                            // The file's timestamps are captured before opening the database and
                            // restored after closing it, so counting points does not change the
                            // lastModified values that this listing and getLastModified report.
                            SqliteHelper.readTimestamps(fs);
                            //apro il database
                            if(db.openDatabase(context, subFile.getAbsolutePath(), true) == 1)
                            {
                                //recupero il numero di punti nel database
                                entry.pointCount+=PointQueries.countPointsByType(db, PointType.POINT_TYPE_ALL);
                                //chiudo il database aperto in precedenza
                                db.close();
                            }
                            SqliteHelper.restoreTimestamps(fs);
                        }
                    }
                }
            }
            //salvo la data ultima modifica
            entry.lastModified = (attributes&1)==0 ? 0 : dataChanged;
            //se ho chiesto la data di ultima modifica e ho 0 come risultato forzo a data folder
            if((attributes&1)!=0 && entry.lastModified==0)
            {
                //imposto la data in base alla cartella radice
                entry.lastModified = folder.lastModified();
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    //get the survey parameters
    public SurveyConfig getSurveyConfig(boolean deep)
    {
        //se e' la prima chiamata, creo il modello dati
        if(surveyConfig==null)
        {
            // The instance is built once, from the customization code current at the first call.
            // Later code changes do not replace it.
            String code = CustomizationManager.getInstance().getCode();
            ObservationStyle config;
            switch(code)
            {
                case "STD-BYPTS":
                case "STD-BYPTS-NOAB":
                case "STD-BYROWS":
                case "STD-POSINCAZMCHK":
                    config = new ObservationStyle();
                    break;
                case "STD-ROOFTROLLEY":
                    config = new DefaultProfile();
                    break;
                default:
                    // An unknown customization code is only logged and falls back to
                    // ObservationStyle.
                    Log.d("ph.c", "Unhandled customization code :" + code);
                    config = new ObservationStyle();
                    break;
            }
            surveyConfig = config;
        }//endif(surveyConfig==null)
        //già soddisfatto?
        if(!deep)return surveyConfig;
        //devo eseguire una copia profonda
        ObservationStyle cso = (ObservationStyle)surveyConfig;
        // The deep copy is always a new ObservationStyle filled through copyFrom, even when the
        // held instance is a DefaultProfile.
        ObservationStyle cso2 = new ObservationStyle();
        cso2.copyFrom(cso);
        return cso2;
    }

    /**
     * Ends a read of the survey parameters begun by getSurveyConfig(deep). The shared instance
     * (deep false) stays held and a deep copy belongs to the caller, so nothing is freed.
     */
    public void releaseSurveyConfig(boolean deep)
    {
    }

    // generate an array with the list of files having a certain suffix (i.e. extension)
    public File[] listFilesWithSuffix(final String suffix) {
        String path = getProjectPath();
        File dir = new File(path);
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File file, String name) {
                // The suffix comparison ignores case. Only the top level of the project folder is
                // listed, and listFiles returns null when the folder cannot be read.
                return name.toLowerCase().endsWith(suffix.toLowerCase());
            }
        };
        return dir.listFiles(filter);
    }

    //function to obtain the LastModified of <project>/Data/ files.
    public long getLastModified(String projectPath)
    {
        try
        {
            long dataChanged = 0;
            //recupero una lista di file presenti nella cartella di progetto
            File folder = new File(projectPath);
            File pdSubFolder = new File(folder, "Data");
            if(pdSubFolder.exists() && pdSubFolder.isDirectory())
            {
                //recupero i dati della sottocartella
                File[] subFiles = pdSubFolder.listFiles();
                if(subFiles!=null)
                {
                    // Unlike updateEntryInfo, subfolders of Data also count toward the newest
                    // time.
                    for(File subFile : subFiles)
                    {
                        dataChanged = Math.max(dataChanged, subFile.lastModified());
                    }
                }
            }
            //salvo la data ultima modifica
            if(dataChanged==0)
            {dataChanged = folder.lastModified();}
            return dataChanged;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // 0 is returned only when an exception occurred.
        return 0;
    }

    //imposto il nome progetto da utilizzare
    public boolean setProjectName(Context context, String projectName)
    {
        //recupero il riferimento al gestore del sistema di coordinate
        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        synchronized(csm)
        {
            //creo la classe per il caricamento parametri
            com.bratania.cube.CoordinateSystemManager store = new com.bratania.cube.CoordinateSystemManager();
            // projectName is used as both store passwords when reopening the current coordinate
            // file.
            store.setPassword(projectName);
            store.setAdvancedPassword(projectName);
            //lo setto di modo che si carichi il file .SP del progetto
            store.setFileName(csm.store.getFileName());
            //carico il file
            boolean validName = store.isFileValid();
            // Settings from the store are loaded whether or not the file was valid. The file is
            // resaved, with an empty advanced password, only on success.
            csm.loadSettings(context, store.buildCoordinateSystem());
            //se il caricamento e' andato a buon fine
            if(validName)
            {
                DeviceManager.getInstance().notifyCoordinateSystemChanged(true);
                //imposto la password nel file corrente (sempre vuota)
                store.setAdvancedPassword("");
                //salvo il risultato
                store.saveFile();
            }
            return validName;
        }
    }

    /*controlla se esiste la cartella del progetto indicato
     * restituisce vero se il progetto esiste altrimenti falso
     */
    public boolean projectExists(String projectName)
    {
        String projectDName = PathManager.getInstance().resolveFolder(PathKey.Folder_Projects, projectName);
        return ch.qos.logback.core.rolling.PathCheck.exists(projectDName);
    }

    /*importa dati da un data file
     * ritorna vero se l'importazione e' andata a buon fine altrimento falso
     * @fileName: nome del data file da importare
     */
    public boolean importDataFile(String fileName, ExtendedTaskCallbacks callbacks, int startProg, int endProg)
    {
        //operazione eseguibile solo se il database e' aperto
        if(!opened)return false;
        //svuoto il layer punti
        PointLayer.getInstance().clearPoints2();
        //recupero il riferimento al gestore dei dati
        MainController mController = MainController.getInstance();
        //recupero il riferimento al contesto applicazione
        Context context = AppHelper.getAppContext();
        //chiudo il database precedentemente aperto
        mController.closeProject();
        //aggiorno la media library
        MediaScannerConnection.scanFile(context, new String[] { getDataPath()+getDataFileName() }, null, null);
        //aggiorno il nome di file
        setDataFileName(fileName);
        //apro il nuovo file
        mController.openProject(getDataPath()+getDataFileName(), callbacks, startProg, endProg);
        //forzo il layer punti a ricaricare il set da file
        PointLayer.getInstance().reloadPoints(callbacks, startProg, endProg);
        //forzo la rilettura dei punti di riferimento
        ProjectReferences.clearAll();
        //salvo il file di progetto
        initProjectFiles();
        return true;
    }

    /*salva il file di progetto
     * restituisce vero se il salvataggio e' riuscito con successo altrimento falso
     */
    public boolean initProjectFiles()
    {
        // saveProject writes the project file for the current name into the current project
        // folder.
        if(!saveProject(getProjectPath(), getName()))
            return false;
        return true;
    }

    //imposta i parametri correnti per il rilievo
    public void setSurveyConfig(SurveyConfig config, boolean save) {
        //eseguo i soliti controlli
        if (surveyConfig == null)
            surveyConfig = new ObservationStyle();
        //salvo con una copia parziale
        if (surveyConfig != config)
            surveyConfig.copyFrom(config);
        //salvo se richiesto dall'utente
        if (save)
            saveSurveyConfig();
    }

    //chiudo il progetto corrente
    public void closeProject() {
        if (opened) {
            //recupero il riferimento al gestore dei dati
            MainController mController = MainController.getInstance();
            //recupero il riferimento dal MainController
            SqliteHelper db = mController.getDatabase();
            //se il database e' aperto lo chiudo
            if (db != null) {
                //recupero il percorso database
                String dbPath = db.getPath();
                //chiudo il database
                mController.closeProject();
                //elimino il database
                FileShare.deleteDatabase(AppHelper.getAppContext(), dbPath, null);
            }
        }
        // se il progetto e' gia' stato aperto salvo l'ultima antenna utilizzata
        // in questo modo e' automaticamente disponibile per il prossimo progetto
        if (!getName().isEmpty()) {
            //salvo l'antenna interna selezionata per il progetto attuale a livello operatore
            String fileName = PathManager.getInstance().getFile(PathKey.File_DefAntennaConfig);
            try {
                AntennaConfig.getInstance().saveToFile(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // se il progetto e' gia' stato aperto salvo l'ultima antenna esterna configurata
        // in questo modo e' automaticamente disponibile per il prossimo progetto
        if (!getName().isEmpty()) {
            //salvo l'antenna esterna selezionata per il progetto attuale a livello operatore
            String fileName = PathManager.getInstance().getFile(PathKey.File_DefExtAntennaConfig);
            try {
                ExtAntennaManager.getInstance().saveConfigFile(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // se il progetto e' gia' stato aperto salvo l'ultima total station
        // utilizzata in questo modo e' automaticamente disponibile per il prossimo progetto
        if (!getName().isEmpty()) {
            String fileName = PathManager.getInstance().getFile(PathKey.File_DefTSConfig);//salvo a livello di operatore
            try {
                TsConfig.getInstance().save(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        opened = false;
        setName("");
        setOperator("");
        setInstrument("");
        setRemark("");
        setCreateDateTime("");
        setDataFileName("");
        //svuoto il layer punti
        PointLayer ptl = PointLayer.peekInstance();
        if (ptl != null) ptl.clearPoints2();
        //forzo la rilettura dei punti di riferimento
        ProjectReferences.clearAll();
    }

    /*crea un nuovo progetto e lo apre
     * restituisce falso se il progetto esiste gia' o se la creazione fallisce
     */
    public boolean createProject(String projectName, CoordinateConversionType cst, String operator, String instrument, String remark, String createDateTime)
    {
        try
        {
            //altero il nome progetto (evitando parametri non accettabili nel nome della cartella
            projectName = projectName.replace("/", "_");
            projectName = projectName.replace("\\", "_");
            projectName = projectName.replace("*", "_");
            projectName = projectName.replace("?", "_");
            projectName = projectName.replace("|", "_");
            projectName = projectName.replace(":", "_");
            projectName = projectName.replace("<", "_");
            projectName = projectName.replace(">", "_");
            String projectFolder = PathManager.getInstance().resolveFolder(PathKey.Folder_Projects, projectName);
            //controllo l'esistenza del progetto (non possono essere duplicati)
            if(new File(projectFolder).exists())return false;
            //assicura l'esistenza della cartella del progetto
            app.activity.FileUtils.isCubeAFolder(projectFolder);
            //una volta verificato tutto e' ok, chiudo il progetto precedente
            closeProject();
            //recupero il riferimento al gestore dei dati
            MainController.getInstance();
            //salvo i parametri stringa in variabili di classe
            setName(projectName);
            setOperator(operator);
            setInstrument(instrument);
            setRemark(remark);
            setCreateDateTime(createDateTime);
            //costruisco il nome del file dati e lo salvo
            setDataFileName(projectName+AppHelper.getPdName(true));
            //assicuro le cartelle di progetto
            ensureFolders();
            //costruisco il file progetto e lo salvo sul dispositivo
            setCoordSystemType(cst);
            // The parameters are not encrypted, which matches the fixed ".SP" extension used for
            // fileCoord below and by openProject when encrypt is false.
            setCoordinateSystemParEncrypt(false);
            //salvo il nuovo progetto
            initProjectFiles();
            //carico il database
            String dbPath = getDataPath()+getDataFileName();
            //carico il database
            MainController.getInstance().openOrCreateProject(dbPath, null,
                    0, 100);
            //recupero il riferimento al gestore del sistema di coordinate
            CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
            String fileCoord = getProjectPath()+projectName+".SP";
            synchronized(csm)
            {
                //costruisco il riferimento al file .SP
                csm.store.setFileName(fileCoord);
                // the new project's conversion type, as opening a project hands it on
                csm.coordSystemType = cst;
            }
            csm.loadParameters();
            //recupero il riferimento al gestore del file delle impostazioni GPS e lo reinizializzo
            GpsConfigManager dgcm = GpsConfigManager.getInstance();
            // The reset to defaults must come before loadConfigurations. The reload then applies
            // project files where present and otherwise the operator-level files saved by
            // closeProject.
            dgcm.resetToDefaults();
            CoordinateConvertConfig.getInstance().resetDefaults();
            AntennaConfig.getInstance().resetToDefaults();//reimposto la configurazione della antenna
            DisplayConfig.getInstance().reset();
            RecordConfig.getInstance().resetDefaults();
            SystemConfig.getInstance().resetDefaults();

            CoordinatePointConverter.getInstance().clearPoints();
            TeltanexPointConfig.getInstance().reset();
            TeltanexLineConfig.getInstance().reset();
            TeltanexRoadConfig.getInstance();

            //carico le configurazioni applicazione per i nuovi progetti
            loadConfigurations();
            //reimposto e salvo la configurazione del cambio base
            BaseChangeConfig.getInstance().resetCorrectParams();
            BaseChangeConfig.getInstance().save();
            //salvo il nome del progetto corrente in forProject.dat
            saveProjectIndex();
            // opened is set only at the very end, after the database, coordinate system and index
            // are in place.
            opened = true;
            return true;
        }
        catch(Exception ex)
        {
            opened = false;
            ex.printStackTrace();
            return false;
        }
    }

    /*funzione per ottenere il percorso della cartella di configurazione dell'applicazione
     * la cartella viene creata se non esiste
     */
    public String getAppConfigPath() {
        String path;
        //recupero il path al file
        path = PathManager.getInstance().getFolder(PathKey.Folder_Config);
        //se la cartella non esiste:
        try {
            if (!new File(path).exists()) {
                //creo la cartella
                app.activity.FileUtils.isCubeAFolder(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /*funzione per ottenere la lista dei file dati presenti nella cartella Data del progetto
     * se il progetto non e' aperto viene restituita una lista vuota
     */
    public List<String> listDataFileNames()
    {
        //se il database e' aperto:
        if(opened)
        {
            //recupero l'estensione progetto
            String ext = AppHelper.getPdName(true);
            //recupero il percorso dei dati di progetto
            String pdPath = getDataPath();
            ArrayList<String> pdFiles = new ArrayList<>();
            //se esiste l'estensione per i dati di progetto:
            if(!ext.isEmpty())
            {
                //costruisco un file per il percorso dati
                File pdFolder = new File(pdPath);
                //recupero una lista di file presenti nella cartella di progetto
                File[] projectFiles = pdFolder.listFiles();
                if(projectFiles!=null)
                {
                    for(int i = 0; i<projectFiles.length; i++)
                    {
                        //recupero il file in questione
                        File f = projectFiles[i];
                        //salto cartelle e file non leggibili
                        if(!f.isFile() || !f.canRead())continue;
                        //recupero il nome file
                        String fileName = f.getName();
                        //recupero l'estensione del file in questione
                        String fileExtension = FileUtils.getFileExtension(fileName, true);
                        //se l'estensione del file corrisponde a quella dei dati lo aggiungo
                        if(fileExtension.equalsIgnoreCase(ext))
                        {pdFiles.add(fileName);}
                    }
                }
            }
            return pdFiles;
        }
        return new ArrayList<>();//progetto chiuso
    }

    /*funzione per ottenere la lista ordinata dei file dati del progetto corrente
     */
    public List listPointFiles(Context context, int opt) {
        //se il database e' aperto:
        if (opened) {
            //rileggo la lista completa dei file dati del progetto:
            return app.activity.FileUtils.listSortedFiles(context, getDataPath(), AppHelper.getPdName(true),
                    getDataFileName(), opt);
        }
        return new ArrayList<>();//progetto chiuso
    }

    /*funzione utilizzata per leggere il nome dell'ultimo progetto da forProject.dat
     * restituisce vuoto se non riesce a caricare il file o se la cartella progetti non e' valida,
     * altrimenti restituisce il nome progetto.
     */
    public String readCurrentProjectName() {
        //recupero il percorso al file
        String fileFrProject = PathManager.getInstance().resolveFile(PathKey.Folder_Config, "forProject.dat");
        File file1 = new File(fileFrProject);
        // A missing index is moved from the AppData folder first. An existing but empty index is
        // deleted, so the legacy lookup below gets a chance.
        if (!file1.exists()) {
            //se non esiste lo recupero dalla vecchia posizione
            String oldPath = PathManager.getInstance().resolveFile(PathKey.Folder_AppData, "forProject.dat");
            app.activity.FileUtils.moveFile(oldPath, fileFrProject);
        } else if (file1.exists() && file1.length() == 0) {
            //se esiste ma e' vuoto lo elimino
            file1.delete();
        }
        //se ho fallito:
        if (!ch.qos.logback.core.rolling.PathCheck.exists(fileFrProject)) {
            String oldFolPath = "";
            //recupero il riferimento alla cartella dell'applicazione
            try {
                // Before Android 10 the legacy index is looked for at the root of external
                // storage, and from Android 10 on in the app's external files folder.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    //for phones below Android 10
                    oldFolPath = Environment.getExternalStorageDirectory().getPath() + "/";
                }
                else {//for phones with Android >=10
                    File f = AppHelper.getAppContext().getExternalFilesDir(null);
                    if(f!=null)oldFolPath = f.getPath() + "/";
                }
            } catch (Exception ex) {ex.printStackTrace();}
            //ho recuperato il percorso base
            if (!oldFolPath.isEmpty()) {
                //recupero il nome del file
                String fileName = "forProject.dat";
                //costruisco il vecchio percorso file
                String oldBPath = oldFolPath + fileName;
                //copio il file
                app.activity.FileUtils.moveFile(oldBPath, fileFrProject);
            }
        }
        //ricreo un riferimento al file
        File aFile = new File(fileFrProject);
        //se il file non esiste
        if (!aFile.exists()) return "";
        String projectName = "";
        String newProjectPath = "";
        try {
            FileInputStream iS = new FileInputStream(aFile);
            byte[] buf = new byte[1024];
            ByteArrayOutputStream oS = new ByteArrayOutputStream();
            int read;
            while ((read = iS.read(buf)) != -1) {
                oS.write(buf, 0, read);
            }
            iS.close();
            oS.close();
            String result = new String(oS.toByteArray());
            // split drops the trailing empty string after the last CRLF. Fewer than two lines
            // leave both values empty, so "" is returned.
            String[] x = result.split("\r\n");
            if (x.length >= 2) {
                newProjectPath = x[1];
                projectName = x[0];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
        try {
            String validName = "";
            File aPPathFile = new File(newProjectPath);
            //la cartella progetti deve esistere ed essere accessibile in lettura e scrittura
            if (aPPathFile.exists() && aPPathFile.isDirectory() && aPPathFile.canRead() && aPPathFile.canWrite()) {
                PathManager.getInstance().setOverride(PathKey.Folder_Projects,
                        PathKey.Invalid, newProjectPath);
                validName = projectName;
            }
            projectName = validName;
        } catch (Exception ex) {ex.printStackTrace();}
        //restituisco il nome progetto
        return projectName;
    }

    //funzioni per recuperare i vari percorsi:
    //--Base
    public String getCoordinatePath() {
        return PathManager.getInstance().resolveFolder(PathKey.Folder_AppData, "Coordinate");
    }

    public String getExportPath() {
        return PathManager.getInstance().resolveFolder(PathKey.Folder_AppData, "Export");
    }

    public String getGisPath() {
        return PathManager.getInstance().resolveFolder(PathKey.Folder_AppData, "GISFeatureSets");
    }

    public String getInputPath() {
        return PathManager.getInstance().resolveFolder(PathKey.Folder_AppData, "Input");
    }
    //--Progetto

    public String getConfigPath() {
        // Every path getter creates its folder on first use. The returned path ends with a slash,
        // so callers append file names directly.
        String path = getProjectPath();
        path = path + "Config/";
        try {
            //se la cartella non esiste:
            if (!new File(path).exists())
                app.activity.FileUtils.isCubeAFolder(path);//la creo
        } catch (Exception e) {e.printStackTrace();}
        return path;
    }

    public String getDataPath() {
        String path = getProjectPath();
        path = path + "Data/";//aggiungo lo slash
        try {
            //se la cartella non esiste:
            if (!new File(path).exists())
                app.activity.FileUtils.isCubeAFolder(path);//la creo
        } catch (Exception e) {e.printStackTrace();}
        return path;
    }

    /** The project file (<name>.GSW) in the project folder. */
    public String getProjectFile() {
        return getProjectPath() + getName() + ".GSW";
    }

    public String getProjectPath() {
        //costruisco il path al progetto
        String path = PathManager.getInstance().resolveFolder(PathKey.Folder_Projects, getName());
        try {
            //se la cartella non esiste
            if (!new File(path).exists())
                app.activity.FileUtils.isCubeAFolder(path);
        } catch (Exception e) {e.printStackTrace();}
        return path;
    }

    public String getLogPath() {
        String path;
        // Trial licenses log into the shared AppData folder and other licenses into the project's
        // own Log folder.
        if (License.isTrial()) {
            path = PathManager.getInstance().resolveFolder(PathKey.Folder_AppData, "Log");
        } else {
            path = getProjectPath();
            path = path + "Log/";
        }
        try {
            //se la cartella non esiste:
            if (!new File(path).exists())
                app.activity.FileUtils.isCubeAFolder(path);//la creo
        } catch (Exception e) {e.printStackTrace();}
        return path;
    }

    //get a list of project entries (names)
    public ArrayList listProjectNames(String projectsPath, int opt, int opt2)
    {
        //get an array list of project descriptors
        final ArrayList<ProjectEntry> projects = scanProjects(projectsPath, false, opt, "", opt2, null);
        //convert the list
        final ArrayList<String> list = new ArrayList(projects.size());
        // The list holds only project names, from a scan without deleted projects, without a
        // filter and without progress reporting.
        for(ProjectEntry e : projects)list.add(e.name);
        return list;
    }

    /**
     * Function to get a list of projects. It scans the list from projects path set
     * @param projectsPath:project's path to search for projects
     * @param deleted flag, true if deleted ones must be included
     * @param sort option, 1=no sorting
     * @param filter: list only those projects which have this string in the name (can be empty)
     * @param attributes: flags applied to read the info, see updateEntryInfo(...)
     */
    protected ArrayList<ProjectEntry> scanProjects(String projectsPath, boolean deleted, int sort, String filter, int attributes, ExtendedTaskCallbacks callbacks)
    {
        ArrayList<ProjectEntry> list = new ArrayList<>();
        try
        {
            //percentuale di progresso raggiunta al termine della scansione cartelle
            int scanEndPerc = (deleted && filter.isEmpty()) ? 100:50;
            File projectsDir = new File(projectsPath);
            //se la cartella non esiste:
            if(!projectsDir.exists() || projectsDir.isFile())
            {
                return list;
            }
            //get a list of project folders
            File[] projectsDirs = projectsDir.listFiles();
            int prevPerc = 0;
            if(projectsDirs!=null)//got it
            {
                //check all the directories
                for(int i = 0; i<projectsDirs.length; i++)
                {
                    //get the i-th entry
                    final File dir = projectsDirs[i];
                    if(dir.canWrite() && dir.isDirectory())
                    {
                        //get its subfiles
                        File[] subFiles = dir.listFiles();
                        if(subFiles!=null)
                        {
                            for(int j = 0; j<subFiles.length; j++)
                            {
                                //get a file and check: we want only gsw files
                                File file = subFiles[j];
                                String fileName = file.getName();
                                // A folder counts as a project only if it is writable and holds at
                                // least one regular file ending in .gsw, in any case. The entry
                                // name comes from the first such file without its extension, so it
                                // can differ from the folder name.
                                if(!file.isFile() || !fileName.toLowerCase().endsWith(".gsw"))continue;
                                //ok, add project descriptor
                                ProjectEntry entry = new ProjectEntry();
                                entry.folderPath = dir.getAbsolutePath();
                                int f = fileName.lastIndexOf(".");
                                if(f>=0){fileName = fileName.substring(0, f);}
                                entry.name = fileName;
                                list.add(entry);
                                break;//jump to next project
                            }//endfor(files in project dir)
                        }
                    }
                    //computo il progresso se necessario
                    if(callbacks!=null)
                    {
                        //determino il progresso base
                        int perc = (int)Math.floor(i/((double)projectsDirs.length)*scanEndPerc);
                        //provo ad emettere un evento solo se necessario
                        if(perc!=prevPerc)
                        {
                            ((LongOpDialog.ProgressCallback)callbacks).reportProgress(perc);
                            prevPerc = perc;
                        }
                    }
                }//endfor(projectsDirs)

                //now loop the list to remove those not matching:
                //'deleted' condition and filter
                if(!deleted || !filter.isEmpty())
                {
                    int j = 0;
                    while(j<list.size())
                    {
                        ProjectEntry entry = list.get(j);
                        //descriptor is valid, get its project name
                        String projectName = FileUtils.getFileName(entry.folderPath).toLowerCase();
                        //if condition is satisfied, remove from list
                        boolean remove = !deleted && FileUtils.getFileExtension(projectName,
                                true).startsWith(".del");
                        if(!remove && !filter.isEmpty())
                        {remove = !projectName.contains(filter);}
                        //check if it must be deleted (same index then points to the next element)
                        if(remove)
                        {list.remove(j);}
                        else
                        {j++;}
                        //changing the list dynamic size
                        if(callbacks!=null && list.size()>0)
                        {
                            //le dimensioni della lista sono state modificate, calcolo il nuovo progresso
                            int perc = (int)Math.floor(j/((double)list.size())*(100-scanEndPerc))+scanEndPerc;
                            //provo ad emettere un evento solo se necessario
                            if(perc!=prevPerc)
                            {
                                ((LongOpDialog.ProgressCallback)callbacks).reportProgress(perc);
                                prevPerc = perc;
                            }
                        }
                    }
                }
            }//endif(projectsDirs!=null)
            if(list.size()>0)
            {
                //recupero il riferimento al contesto
                Context context = AppHelper.getAppContext();
                //recupero le informazioni per ogni progetto
                for(ProjectEntry e : list)
                {
                    //eseguo l'aggiornamento informazioni
                    updateEntryInfo(context, e, attributes);
                }
                //se dobbiamo ordinare secondo un particolare criterio
                if(sort!=1)
                {
                    //ordino la lista di progetti
                    Collections.sort(list, new Comparator()
                    {
                        public int compare(Object o1, Object o2)
                        {
                            ProjectEntry x1 = (ProjectEntry) o1;
                            ProjectEntry x2 = (ProjectEntry) o2;
                            //eseguo un controllo su sort
                            switch(AntennaCodes.toSortIndex(sort))
                            {
                                case 1:
                                    //sort ascending
                                    return x1.name.compareToIgnoreCase(x2.name);
                                case 2://change the sort expression to guarantee reversed order and obtain descending order
                                    return x2.name.compareToIgnoreCase(x1.name);
                                case 3:
                                case 4:
                                    // The direction is decided by the raw sort argument, not the
                                    // mapped index. A value of 4 puts the oldest first and any
                                    // other value puts the newest first.
                                    int factor = sort == 4 ? 1:-1;//sort==4 ordine crescente, altrimenti decrescente
                                    long l1 = x1.lastModified;
                                    long l2 = x2.lastModified;
                                    return l1<l2 ? -1*factor : (l1==l2 ? 0:1*factor);
                                default:
                                    break;
                            }
                            return 0;
                        }//endmethod
                    });
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

    public String getPhotosPath() {
        String path = getProjectPath();
        path = path+"Photos/";
        try {
            //se la cartella non esiste:
            if (!new File(path).exists()) {
                app.activity.FileUtils.isCubeAFolder(path);//la creo ora
            }
        } catch (Exception e) {e.printStackTrace();}
        return path;
    }

    public String getRawDataPath() {
        String path = getProjectPath();
        path = path+"RawData/";
        try {
            //se la cartella non esiste:
            if (!new File(path).exists()) {
                app.activity.FileUtils.isCubeAFolder(path);//la creo
            }
        } catch (Exception e) {e.printStackTrace();}
        return path;
    }

    public boolean isOpened() { return opened;}

    /*
    apre il progetto indicato
    restituisce 1 se riuscito, altrimenti un codice di errore
    */
    public int switchProject(Context pCtx, String newProjectName, ExtendedTaskCallbacks callbacks) {
        //recupero il nome file per il progetto
        String projFileName = PathManager.getInstance().resolveFile(PathKey.Folder_Projects,
                newProjectName + "/" + newProjectName + ".GSW");
        //controllo che il file sia presente altrimento devo uscire
        if (!ch.qos.logback.core.rolling.PathCheck.exists(projFileName)) {
            //costruisco il percorso alla nuova cartella
            if (!newProjectName.toLowerCase().startsWith("project"))
                return 2;//errore generico: Progetto richiesto non trovato
            //se il nome inizia con "project" provo senza il prefisso
            String strippedName = newProjectName.substring(7);
            //se la controparte stripped esiste
            projFileName = PathManager.getInstance().resolveFile(PathKey.Folder_Projects,
                    newProjectName + "/" + strippedName + ".GSW");
            File fGSW = new File(projFileName);
            if (!fGSW.exists()) return 2;//errore generico: Progetto richiesto non trovato
            //--cartella del progetto richiesto
            File existFile = fGSW.getParentFile();
            if (existFile == null) return 2;//errore generico: Progetto richiesto non trovato
            //tento di spostare (rinominare la cartella)
            if (!existFile.renameTo(new File(PathManager.getInstance().resolveFile(PathKey.Folder_Projects, strippedName))))
                return 2;//errore generico: Progetto richiesto non trovato
            //entrambe le operazioni sono andate a buon fine
            //aggiorno il nome progetto
            newProjectName = strippedName;
        }
        String lastProjPath = PathManager.getInstance().resolveFile(PathKey.Folder_Projects, newProjectName);
        //verifico che il file di progetto sia leggibile
        if (!loadProject(lastProjPath, newProjectName, true))
            return 4;
        //chiudo il progetto
        closeProject();
        //ricarico il file GSW
        if (!loadProject(lastProjPath, newProjectName, false))
            return 5;
        //salvo il nuovo nome progetto
        setName(newProjectName);
        //se il nome dati e' vuoto significa che e' un progetto vecchio:
        if (this.getDataFileName().isEmpty()) {
            //costruisco il valore base per il data name e lo salvo con l'estensione usuale (default)
            setDataFileName(newProjectName + AppHelper.getPdName(true));
        }
        //costruisco il nome del file dati
        app.activity.FileUtils.isCubeAFolder(getDataPath());
        String dbPath = getDataPath() + getDataFileName();
        //carico il progetto nel MainController
        int result = MainController.getInstance().openProject(dbPath, callbacks,
                0, 70);
        if (result != 1) return result;//ritorno il codice errore richiesto
        //se non esiste, la creo:
        ensureFolders();
        // setupDef is false, so switching does not rewrite the project file that was just loaded.
        openProject(pCtx, getCoordinateSystemParEncrypt(), false);
        //ora carico le impostazioni applicazione
        loadConfigurations();
        // The base change configuration is loaded after the general configurations and before the
        // coordinate parameters are applied.
        BaseChangeConfig.getInstance().load();
        //recupero il riferimento al gestore sistema di coordinate
        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        //recupero il tipo di conversione gestita per il progetto
        CoordinateConversionType cst = getCoordSystemType();
        //imposto il tipo di conversione:
        synchronized (csm) {
            // Java monitors are reentrant, so taking the csm lock again inside itself cannot
            // deadlock.
            synchronized (csm) {
                //imposto le modifiche
                CoordinateConversionType prev = csm.coordSystemType;
                csm.coordSystemType = cst;
                //invalido il convertitore salvo che entrambi i tipi siano RTCM
                if (cst != CoordinateConversionType.RTCMCoordinateConversion ||
                        prev != CoordinateConversionType.RTCMCoordinateConversion)
                    csm.converter.invalidate();
            }
            //aggiorno il setup del sistema di coordinate
            DeviceManager.getInstance().notifyCoordinateSystemChanged(true);
        }
        CoordinateSystemManager.getInstance().loadParameters();
        //calcolo la media per tutti i punti dopo il caricamento del progetto
        CoordinateAverager.average(true, callbacks, 70, 100);
        //salvo il nome progetto nel forProject.dat
        saveProjectIndex();
        //se sono arrivato fin qui la procedura ha avuto successo
        opened = true;
        return result;
    }

}//endclass
