/*
 * Makes sure the Nadcon5 and Vertcon3 grid data exist under the session data folder, and fetches
 * the data when it is missing. ensureDataAvailable checks both folders and either runs the given
 * action at once or asks a yes/no question. A yes leads to DataDownloadStarter; a no runs the
 * action directly. Each instance scans its package list once when built. downloadAll fetches every
 * entry and unzips archives in place, and cleanUpFiles removes what the entries point to. The
 * static downloading flag is true only while downloadAll runs.
 */
package com.bratania.setting.coordsystem;

import android.app.AlertDialog;
import android.content.Context;

import app.activity.ExtendedTaskCallbacks;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.v5.R;
import download.DownloadRequestFactory;
import app.files.FileUtils;
import app.geoid.DataPackageScanner;
import app.geoid.FileDownloader;
import app.session.SessionState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GridDataInstaller
{
    /**
     * Set on entry to downloadAll and reset in its finally block, including on early returns and
     * exceptions.
     */
    public static boolean downloading = false;

    /**
     * Held weakly so the installer does not keep the Context alive; downloadAll returns false once
     * the context has been collected.
     */
    private final WeakReference<Context> contextRef;
    private final String dataDir;
    private final List<DataPackageScanner.DataPackageEntry> files;

    public GridDataInstaller(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.dataDir = SessionState.getSessionId();
        DataPackageScanner scanner = new DataPackageScanner(this.contextRef.get(), this.dataDir);
        // Scanned once here; the instance keeps the entry list the scanner returns for its whole
        // lifetime.
        scanner.scan();
        this.files = scanner.getEntries();
    }

    /**
     * Checks if 'Nadcon' and 'Vertcon' directories exists and contains files.
     * If data is needed a dialog will ask to download.
     */
    public static void ensureDataAvailable(final GeoBaseActivity activity, final Runnable whenDataAvailable)
    {
        final GridDataInstaller installer = new GridDataInstaller(activity.getApplicationContext());

        // check current dirs from session state
        boolean dataOk = false;

        try {
            // If the context was already collected, dataOk stays false and the user is asked to
            // download.
            if (installer.contextRef.get() != null) {
                File baseFolder = new File(installer.dataDir);
                File nadconFolder = new File(baseFolder, "ngslib/data/Nadcon5");
                File vertconFolder = new File(baseFolder, "ngslib/data/Vertcon3");
                dataOk = nadconFolder.exists() && nadconFolder.isDirectory();
                dataOk &= vertconFolder.exists() && vertconFolder.isDirectory();
                // check if they have content
                if (dataOk) {
                    // File.list returns null on an I/O error, which counts as missing data just
                    // like an empty folder.
                    String[] nadconList = nadconFolder.list();
                    String[] vertconList = vertconFolder.list();
                    boolean nadconExist = nadconList != null && nadconList.length > 0;
                    boolean vertconExist = vertconList != null && vertconList.length > 0;
                    dataOk = nadconExist & vertconExist;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dataOk = false;
        }

        // Ask user to download only if some data is missing
        final boolean[] pending = new boolean[] {!dataOk};

        // With the data present, the action runs at once without any dialog.
        if (!pending[0]) {
            ((CoordModelActivateRunner) whenDataAvailable).run();
        } else {
            // One-element arrays let the anonymous runnables and DataDownloadStarter share and
            // replace these values after they are created.
            final Runnable[] runnables = new Runnable[1];
            final AlertDialog[] dialogs = new AlertDialog[1];

            // Cancel - notify
            final Runnable postAction = new Runnable()
            {
                @Override
                public void run() {
                    // Answering no clears pending and still runs the action, without the data.
                    pending[0] = false;
                    whenDataAvailable.run();
                }
            };
            // OK - download
            final Runnable downloadAction = new DataDownloadStarter(activity, pending, installer, whenDataAvailable, runnables);

            final Runnable query = new Runnable()
            {
                @Override
                public void run() {
                    // A dialog from an earlier round is dismissed first, and any failure to
                    // dismiss it is swallowed.
                    if (dialogs[0] != null) {
                        try {
                            dialogs[0].dismiss();
                        } catch (Exception e) {}
                    }
                    dialogs[0] = DialogHelper.askYesNo(activity, R.string.ncatlib_assets_missing_usanad27, downloadAction, postAction);
                }
            };
            // Stored so DataDownloadTask can ask the question again after a failed or offline
            // attempt.
            runnables[0] = query;
            query.run();
        }
    }

    /**
     * This is a strict unzip. It re-creates folders structure in each zip
     * instead of just extracting files. The returned boolean indicates if all
     * files were successfully unpacked.
     *
     * @param zipFile source
     * @param targetDir unzip target
     * @param callback report progress
     * @param startProgressPercent starting value
     * @param endProgressPercent end target value
     * @return true if all files were successfully unpacked
     */
    protected static boolean unzip(final File zipFile, final File targetDir,
                                   final ExtendedTaskCallbacks callback,
                                   final int startProgressPercent, final int endProgressPercent)
    {
        FileInputStream in = null;
        ZipInputStream zin = null;
        byte[] buffer = null;
        int fileSize, bytesRead;
        boolean allFilesUnpacked = false;
        int prevProgress = startProgressPercent;
        int calcProgress;
        try
        {
            in = new FileInputStream(zipFile);
            // Progress is estimated from how many bytes of the raw file stream remain, as reported
            // by available(), so it advances in steps as the buffered stream reads ahead.
            fileSize = in.available();
            zin = new ZipInputStream(new BufferedInputStream(in));
            buffer = new byte[32768];
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null)
            {
                bytesRead = in.available();
                // Example: with range 12 to 25, fileSize 1000 and 600 bytes still available, the
                // result is 12 + floor(400 * 13 / 1000) = 17.
                calcProgress = startProgressPercent + (int) Math.floor((double) (fileSize - bytesRead) * (endProgressPercent - startProgressPercent) / fileSize);
                // Reports only when the integer percentage changes, so many small entries do not
                // flood the callback.
                if (calcProgress != prevProgress) {
                    prevProgress = calcProgress;
                    ((LongOpDialog.ProgressCallback) callback).reportProgress(prevProgress);
                }
                File file = new File(targetDir, ze.getName());
                // reject entries that would be written outside the target directory
                String targetPath = targetDir.getCanonicalPath();
                String entryPath = file.getCanonicalPath();
                // Canonical paths resolve "..", so an entry like "../x" fails the whole unzip; the
                // added separator keeps a sibling such as /a/bc from passing as inside /a/b.
                if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator))
                    throw new IOException("Zip entry outside target directory: " + ze.getName());
                // A directory entry creates itself and a file entry creates its parent, so
                // archives without explicit folder entries still unpack.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (dir == null)
                    throw new FileNotFoundException("Failed to ensure directory!");
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                // Each entry's output stream is closed in its own finally, even when writing fails
                // and the failure ends the loop.
                FileOutputStream out = new FileOutputStream(file);
                try
                {
                    while ((bytesRead = zin.read(buffer)) != -1)
                        out.write(buffer, 0, bytesRead);
                } finally
                {
                    out.close();
                }
            }
            // Reached only when every entry was written; any exception returns false and leaves
            // the files already extracted in place.
            allFilesUnpacked = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(zin);
            FileUtils.closeQuietly(in);
        }
        return allFilesUnpacked;
    }

    public void cleanUpFiles()
    {
        for (int i = 0, size = files.size(); i < size; i++) {
            DataPackageScanner.DataPackageEntry entry = files.get(i);
            // Same path rule as downloadAll: localFolder is appended to dataDir as text, and a
            // non-empty localFileName replaces fileName.
            String destDir = dataDir + entry.localFolder;
            if (!destDir.endsWith(File.separator)) destDir += File.separator;
            String filePath = entry.localFileName.isEmpty() ? destDir + entry.fileName : destDir + entry.localFileName;
            File target = new File(filePath);
            target.delete();
            File parentDir = target.getParentFile();
            // Besides the file itself, its parent folder is handed to FileUtils.clearDirectory,
            // since downloadAll unzips archives into that same folder.
            if (parentDir != null)
                FileUtils.clearDirectory(parentDir.getPath());
        }
    }

    public boolean downloadAll(FileDownloader.DownloadCallback callback)
    {
        downloading = true;

        int size;
        try {
            if (contextRef.get() == null)
                return false;

            boolean isZip;

            DownloadRequestFactory.DownloadRequest baseRequest = DownloadRequestFactory.create(4);

            size = files.size();

            boolean success = true;

            for (int i = 0; i < size; ++i) {
                DataPackageScanner.DataPackageEntry entry = files.get(i);
                DownloadRequestFactory.DownloadRequest req = new DownloadRequestFactory.DownloadRequest();
                // The URL always uses fileName, even when localFileName renames the saved copy.
                req.url = baseRequest.url + entry.remoteFolder + "/" + entry.fileName;
                String destDir = dataDir + entry.localFolder;
                if (!destDir.endsWith(File.separator)) destDir += File.separator;
                String filePath = entry.localFileName.isEmpty() ? destDir + entry.fileName : destDir + entry.localFileName;

                String ext = FileUtils.getFileExtension(filePath, false);

                isZip = ext.endsWith("zip");

                // Each entry gets an equal integer share of 0 to 100, and archives spend half on
                // download and half on unzip. Example: 3 entries give a step of 33, so a zip at
                // index 2 downloads over 66 to 82 and unzips over 82 to 99.
                int progressStep = 100 / size;
                int startProgress = i * progressStep;
                int endProgress = isZip ? (startProgress + progressStep / 2) : (startProgress + progressStep);

                new FileDownloader(contextRef.get(), req, filePath, callback, startProgress, endProgress).start();

                // DataDownloadTask answers true here once its showStart flag has been cleared,
                // which stops the loop before the later entries.
                if (callback.isCancelled2()) {
                    success = false;
                    break;
                } else if (isZip) {
                    final File zipFile = new File(filePath);
                    File unzipFolder = zipFile.getParentFile();
                    if (unzipFolder != null)
                        success &= unzip(zipFile, unzipFolder, callback, startProgress + progressStep / 2, startProgress + progressStep);
                    else
                        callback.reportProgress(startProgress + progressStep);
                }
            }

            // On failure the files of every entry are removed, including those fetched before the
            // failing one.
            if (!success)
                cleanUpFiles();

            return success;

        } catch (Exception e) {
            // An exception returns false without running cleanUpFiles.
            e.printStackTrace();
        } finally {
            downloading = false;
        }

        return false;
    }

}
