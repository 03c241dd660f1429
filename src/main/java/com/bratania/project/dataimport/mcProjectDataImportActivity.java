/*
 * Lets the user pick an import format and a file, previews the file, and loads its contents either
 * into the project point table or into the control point library returned by
 * CoordinatePointConverter. onCreate fills the spinners from handed-over ImportParams or saved
 * settings, the open button browses for a file, and loadPreview shows its first lines. The OK
 * button dispatches on the key string registered for the selected format: CSV formats go through
 * startImport, which parses inside a LongOpDialog task and then calls importPoints or merges
 * control points, while other formats go to their own importers or activities. The static format,
 * separator, skip-row and encoding fields are shared by these steps and persist between instances
 * in the same process.
 */
package com.bratania.project.dataimport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.ScrollToTopRunnable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.CoordinatePointConverter;
import com.bratania.cube.ControlPointParams;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.gis.imp.GISImportActivity;
import com.bratania.importexport.dxf.ActivityDXFImportParams;
import com.bratania.importexport.pregeo.PregeoImporter;
import com.bratania.project.ProjectManager;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.setting.correct.CoordinateLibraryManager;
import com.bratania.survey.record.LocationSource;

import app.activity.CoordHolder;
import app.activity.ExtendedTaskCallbacks;
import app.activity.License;
import app.project.MainController;
import app.csv.CsvParser;
import app.dataio.ImportContext;
import app.dataio.PointFileParser;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import app.survey.db.PointImport;
import app.files.FileUtils;
import app.files.SqliteHelper;
import geodesy2.SettingsStore;
import app.kml.KmlImporter;
import util.CoordOriginWriter;
import app.refs.GlobalObjRefsMgr;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class mcProjectDataImportActivity extends GeoBaseActivity implements GeoDropDownSpinner.SimpleSelectionListener {

    /**
     * Handed to onCreate through GlobalObjRefsMgr under the key
     * "mcProjectDataImportActivityParams"; each field seeds the matching activity or static field,
     * and the defaults equal the initial values of those fields.
     */
    public static final class ImportParams {
        /**
         * startImport branches on AntennaCodes.modeIndex of this value, while onCreate and
         * OnBtnOkClicked compare it with 1 directly to decide which formats and saved settings
         * apply.
         */
        public int launchMode = 1;
        public String filePath = "";
        public int formatId = ImportFormats.FORMAT_GRID_IENZC;
        public int separatorIndex = 0;
        public int skipRowCount = 0;
        public String encodingName = "";
    }

    /**
     * Each id is whatever KeyRegistry.addIfAbsent returns for its key string; OnBtnOkClicked
     * dispatches on these same strings through getOrEmpty, so a key here and the matching literal
     * there must change together.
     */
    public static final int PREGEO_FORMAT_ID = KeyRegistry.getInstance().addIfAbsent("DATIN:PREGEO");
    public static final int NETCAD_FORMAT_ID = KeyRegistry.getInstance().addIfAbsent("NCNIN:NETCAD");
    public static final int KML_FORMAT_ID = KeyRegistry.getInstance().addIfAbsent("KMLIN:GOOGLEKML");
    public static final int SHAPEFILE_FORMAT_ID = KeyRegistry.getInstance().addIfAbsent("GISIN:ESRISHP");
    public static final int DXF_FORMAT_ID = KeyRegistry.getInstance().addIfAbsent("CADIN:DXF");
    public static final int CONFIG_ZIP_FORMAT_ID = KeyRegistry.getInstance().addIfAbsent("CONFIG:ZIP");

    /**
     * Static, so the last chosen format, separator, skip count and encoding carry over to the next
     * instance of the activity; onCreate overwrites them from ImportParams or SystemConfig before
     * the spinners select them.
     */
    static int selectedFormat = ImportFormats.FORMAT_GRID_IENZC;
    static int separatorIndex = 0;
    static int skipRowCount = 0;
    static String encodingName = "";

    static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
    private int launchMode;
    /**
     * Path of the file to import; the empty string means no file and is tested by onCreate and
     * OnBtnOkClicked, and loadPreview sets it back to empty when a configuration zip holds no
     * Contents.id entry.
     */
    String filePath = "";

    @BindView(R.id.spinner_FileFormat)
    GeoDropDownSpinner mSpinnerFormat;
    @BindView(R.id.spinner_Separator)
    GeoDropDownSpinner mSepSpinner;
    @BindView(R.id.spinner_SkipRows)
    GeoDropDownSpinner mSkipRowsSpinner;
    @BindView(R.id.editTextPreview)
    EditText mEditPreview;
    /**
     * Holds the separator, skip-row and encoding controls, shown only while the selected format's
     * key starts with "CSVIN:".
     */
    @BindView(R.id.linearLayout_ImportOptions)
    LinearLayout mCSVOptionsLL;
    @BindView(R.id.spinner_Encoding)
    GeoDropDownSpinner mEncodingSpinner;

    /**
     * Extracts the entries whose path contains nameFilter into destinationRoot, skipping any path
     * containing "Contents.id". Each entry is resolved with getCanonicalPath and rejected with
     * IOException when it lands outside the root; the prefix ends in a separator so a root /data/x
     * does not accept /data/xy. Directory entries are created, file entries get their parent
     * directory made and then receive the bytes of that entry. Throws FileNotFoundException when a
     * needed directory cannot be made.
     */
    protected static void extractZipEntries(File zipFile, File destinationRoot, String nameFilter) throws IOException {
        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            String rootPath = destinationRoot.getCanonicalPath();
            String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;

            while (true) {
                ZipEntry entry = zipStream.getNextEntry();
                if (entry == null) {
                    break;
                }

                File outputFile = new File(destinationRoot, entry.getName());

                // Both tests run on the path joined with destinationRoot, not on the bare entry
                // name, so text in the root path itself also counts as a match.
                if (outputFile.getPath().contains("Contents.id") || !outputFile.getPath().contains(nameFilter)) {
                    continue;
                }

                String outputPath = outputFile.getCanonicalPath();
                // Example: root /data/x with entry ../y/a.txt resolves to /data/y/a.txt, which
                // neither equals the root nor starts with /data/x/, so extraction stops with an
                // exception and entries already written stay on disk.
                if (!outputPath.equals(rootPath) && !outputPath.startsWith(rootPrefix)) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }

                File directory = entry.isDirectory() ? outputFile : outputFile.getParentFile();

                // isDirectory is tested first because mkdirs returns false for a directory that
                // already exists.
                if (directory == null || (!directory.isDirectory() && !directory.mkdirs())) {
                    if (directory != null) {
                        throw new FileNotFoundException("Failed to ensure directory: " + directory.getAbsolutePath());
                    }
                    throw new FileNotFoundException("Failed to ensure directory!");
                }

                if (!entry.isDirectory()) {
                    FileOutputStream outputStream = new FileOutputStream(outputFile);

                    try {
                        int bytesRead;
                        // ZipInputStream.read returns -1 at the end of the current entry rather
                        // than of the archive, so this loop copies one entry; the same buffer is
                        // reused for every entry.
                        while ((bytesRead = zipStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        outputStream.close();
                    }
                }
            }
        } finally {
            zipStream.close();
        }
    }

	/**
	 * Copies the current spinner codes into the static fields that startImport reads; separator
	 * and skip codes are the integers added in onCreate, the encoding code is a charset name or
	 * empty for auto-detect.
	 */
	private void readSpinnerValues() {
		separatorIndex = mSepSpinner.getSelectedCodeInt();
		skipRowCount = mSkipRowsSpinner.getSelectedCodeInt();
		encodingName = mEncodingSpinner.getSelectedCode();
	}

	/**
	 * Builds a CsvParser for the selected CSV format, then parses and imports inside a
	 * LongOpDialog task; with finishOnDone the activity closes with RESULT_OK after the result
	 * toast, whether or not the import succeeded. It reads the static separatorIndex,
	 * skipRowCount, encodingName and selectedFormat, so readSpinnerValues must run first when the
	 * spinners hold newer values.
	 */
	final void startImport(boolean finishOnDone) {
        char separator;
		// Codes 0 to 4 match the separator spinner items added in onCreate; any other value falls
		// back to a comma.
		switch (separatorIndex) {
			case 1: separator = ';'; break;
			case 2: separator = '|'; break;
			case 3: separator = '\t'; break;
			case 4: separator = ' '; break;
			default: case 0: separator = ','; break;
		}

		CsvParser parser = new CsvParser();
		parser.setSeparator(separator);

		// Column layout of each CSV format
		if (selectedFormat == ImportFormats.FORMAT_GRID_IENZC || selectedFormat == ImportFormats.FORMAT_GRID_INEZC) {
			// Each addColumn call appends one field in row order; the two grid variants differ
			// only in whether code 10 or 11 comes first, and the column-first variants below move
			// the (4, 2) column from last to second.
			parser.addColumn(4, 1);

			if (selectedFormat == ImportFormats.FORMAT_GRID_IENZC)
			{
				parser.addColumn(2, 10);
				parser.addColumn(2, 11);
			}
			else
			{
				parser.addColumn(2, 11);
				parser.addColumn(2, 10);
			}

			parser.addColumn(2, 12);
			parser.addColumn(4, 2);
		} else if (selectedFormat == ImportFormats.FORMAT_GRID_ICENZ || selectedFormat == ImportFormats.FORMAT_GRID_ICNEZ) {
			parser.addColumn(4, 1);
			parser.addColumn(4, 2);

			if (selectedFormat == ImportFormats.FORMAT_GRID_ICENZ)
			{
				parser.addColumn(2, 10);
				parser.addColumn(2, 11);
			}
			else
			{
				parser.addColumn(2, 11);
				parser.addColumn(2, 10);
			}

			parser.addColumn(2, 12);
		} else if (selectedFormat == ImportFormats.FORMAT_GEOG_DEG_IBLHC || selectedFormat == ImportFormats.FORMAT_GEOG_DMS_IBLHC) {
			// DEG and DMS variants get the same column layout; the format id itself is passed on
			// to PointRowParser in the task below.
			parser.addColumn(4, 1);
			parser.addColumn(5, 20);
			parser.addColumn(5, 21);
			parser.addColumn(2, 22);
			parser.addColumn(4, 2);
		} else if (selectedFormat == ImportFormats.FORMAT_GEOG_DEG_ICBLH || selectedFormat == ImportFormats.FORMAT_GEOG_DMS_ICBLH) {
			parser.addColumn(4, 1);
			parser.addColumn(4, 2);
			parser.addColumn(5, 20);
			parser.addColumn(5, 21);
			parser.addColumn(2, 22);
		} else if (selectedFormat == ImportFormats.FORMAT_ECEF_IXYZC) {
			parser.addColumn(4, 1);
			parser.addColumn(2, 30);
			parser.addColumn(2, 31);
			parser.addColumn(2, 32);
			parser.addColumn(4, 2);
		} else if (selectedFormat == ImportFormats.FORMAT_ECEF_ICXYZ) {
			parser.addColumn(4, 1);
			parser.addColumn(4, 2);
			parser.addColumn(2, 30);
			parser.addColumn(2, 31);
			parser.addColumn(2, 32);
		} else {
			// Any id outside the ten CSV constants, such as the NETCAD or KML id, leaves no parser
			// and ends with an error toast.
			parser = null;
		}

		if (parser == null) {
			showToastText("Internal error: unknown file format id", true);
			return;
		}

		int fieldCount = parser.getColumnCount();
		if (fieldCount == 0) {
			showToastText("Internal error: field count is zero", true);
			return;
		}

		// An empty encoding name comes from the auto item of the encoding spinner, and the charset
		// is then detected from the file; a non-empty name goes to Charset.forName, which throws
		// for an unsupported name before any dialog is shown.
		Charset charset = (!encodingName.isEmpty())
                ? Charset.forName(encodingName)
                : FileUtils.detectFileCharset(new File(filePath), null);
		ImportFormats.ImportOptions options = new ImportFormats.ImportOptions();
		options.filePath = filePath;
		options.format = selectedFormat;
		options.skipRows = skipRowCount;
		options.parser = parser;
		options.charset = charset;

		LongOpDialog.ProgressCallback callback = new LongOpDialog.ProgressCallback() {
			// Shared between the callback methods: onStart sets it to 3, run replaces it with the
			// parse result (4 when parsing throws), and onComplete picks its toast from it.
			int status;

			@Override
			public void run() {
				// The callback itself is passed to parseFile as the target, and options.maxRows is
				// set to 25 just before the call; the rows read end up in options.points for the
				// step below.
				options.target = this;
				options.maxRows = 25;

				PointRowParser rowParser = new PointRowParser(options.format);
				options.parser.setSkipLines(options.skipRows);

				int runStatus;
                try {
                    Object[] args = new Object[] { options };
                    runStatus = options.parser.parseFile(options.filePath, options.charset, rowParser, options.target, 0, options.maxRows, args);
                } catch (Exception e) {
                    e.printStackTrace();
                    runStatus = 4;
                }

				status = runStatus;

                // Only a status of 1 counts as success; for any other value nothing is written and
                // onComplete shows an error.
                if (status == 1) {
                    switch (AntennaCodes.modeIndex(launchMode)) {
                        case 0: {
                            // Writes the points with progress from 25 to 80, then reloads the
                            // point layer for the remaining 80 to 100.
                            importPoints(options.filePath, options.format, options.points, this, 25, 80);
                            PointLayer.getInstance().reloadPoints(this, 80, 100);
                            break;
                        }
                        // Merges each point into the control point library by name: a
                        // case-insensitive match on an entry's known name or source name updates
                        // that entry, otherwise a new entry is added.
                        case 1: {
                            CoordinateLibraryManager library = CoordinatePointConverter.getInstance();
                            String clientName;
                            String knownName;
                            String sourceName;
                            int existingIndex = -1;
                            int count = 1;

                            for (ImportFormats.ParsedPoint point : options.points) {
                                // Points with neither grid nor geographic coordinates are skipped
                                // and do not advance count.
                                boolean hasCoordinate = point.hasGridCoords() || point.hasGeographicCoords();
                                if (!hasCoordinate) {
                                    continue;
                                }

                                // Empty names become the running count of points with coordinates
                                // and spaces become underscores, so "Pt 7" turns into "Pt_7"; the
                                // name search below uses the changed name.
                                if (point.pointName == null || point.pointName.isEmpty()) {
                                    point.pointName = String.valueOf(count);
                                } else {
                                    point.pointName = point.pointName.replaceAll(" ", "_");
                                }

                                ControlPointParams pointParams = new ControlPointParams();
                                clientName = point.pointName;

								// The search loop loads each library entry into pointParams in
								// turn, so on a match pointParams holds that entry's current
								// values and only the fields set below change.
								existingIndex = -1;
								int existingCount = library.getPointCount();

								for(int i = 0; i < existingCount; i++) {
									library.getPoint(i, pointParams);
									knownName = pointParams.getStrKnownName();
									if(!knownName.isEmpty() && knownName.equalsIgnoreCase(clientName)) {
										existingIndex = i;
										break;
									}
									sourceName = pointParams.getStrSourceName();
									if(!sourceName.isEmpty() && sourceName.equalsIgnoreCase(clientName)) {
										existingIndex = i;
										break;
									}
								}

                                // Without a match pointParams still holds the last entry read, so
                                // resetDefaults clears it before the new entry is built.
                                if (existingIndex == -1) {
                                    pointParams.resetDefaults();
                                    pointParams.setBUsePlane(true);
                                    pointParams.setBUseHeight(true);
                                }

                                // Grid coordinates fill the known side and geographic ones the
                                // source side; a point having both is treated as grid here.
                                // Easting goes to Knowny and northing to Knownx.
                                if (point.hasGridCoords()) {
                                    pointParams.setStrKnownName(point.pointName);
                                    pointParams.setDKnowny(point.easting);
                                    pointParams.setDKnownx(point.northing);
                                    pointParams.setDKnownh(point.elevation);
                                } else {
                                    pointParams.setStrSourceName(point.pointName);
                                    pointParams.setDSourceB(point.latitude);
                                    pointParams.setDSourceL(point.longitude);
                                    pointParams.setDSourceH(point.height);
                                }

                                int format = options.format;
                                // For the four grid formats a point without geographic coordinates
                                // gets plane and height use switched off, even when it updates an
                                // existing entry.
                                if ((format == ImportFormats.FORMAT_GRID_IENZC || format == ImportFormats.FORMAT_GRID_INEZC || format == ImportFormats.FORMAT_GRID_ICENZ
                                        || format == ImportFormats.FORMAT_GRID_ICNEZ) && !point.hasGeographicCoords()) {
                                    pointParams.setBUsePlane(false);
                                    pointParams.setBUseHeight(false);
                                }

                                // A negative index means no name matched, so the entry is
                                // appended; otherwise the matched slot is overwritten in place.
                                if (existingIndex < 0) {
                                    library.addPoint(pointParams);
                                } else {
                                    library.setPoint(existingIndex, pointParams);
                                }

                                count++;
                            }
                            break;
                        }
                    }
                }
			}

			@Override
			public void onComplete() {
				// The count shown is the size of options.points, which also includes points
				// skipped for lacking coordinates.
				if (status == 1) {
					int importedCount = options.points.size();
					showToastString(getString(R.string.toast_npoints_imported, importedCount), 0, true, false);
				} else {
					String errorMessage;
					// AntennaCodes.normalize is expected to map the status to 1, 2 or 3 for the
					// I/O, data and aborted messages; any other result shows "Internal error".
					switch (AntennaCodes.normalize(status)) {
						case 1:
							errorMessage = getString(R.string.dataimport_err_ioerror);
							break;
						case 2:
							errorMessage = getString(R.string.dataimport_err_dataerror);
							break;
						case 3:
							errorMessage = getString(R.string.dataimport_err_aborted);
							break;
						default:
							errorMessage = "Internal error";
							break;
					}
					showToastString(errorMessage, 0, true, false);
				}
                // Runs after both the success and the error toast.
                if (finishOnDone) {
                    Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
			}

			@Override
			public void onStart() {
                status = 3;
            }

            @Override
            public void onError() {
			}
        };

        LongOpDialog.showMessage(this, getString(R.string.string_loading_data), callback, false, true);
	}

	/**
	 * Imports the file with KmlImporter; it is called only from the KML branch of OnBtnOkClicked.
	 * When License.isVersionAtLeast(5) the import runs inside a LongOpDialog and the result toast
	 * and optional finish come from onComplete; otherwise it runs on the calling thread, reports
	 * only a failure and leaves the activity open.
	 */
	private void importDataFile(boolean finishOnSuccess) {
        KmlImporter.ImportSettings importSettings = new KmlImporter.ImportSettings();
        importSettings.filePath = filePath;
        importSettings.progressListener = null;

        if (License.isVersionAtLeast(5)) {
            LongOpDialog.ProgressCallback callback = new LongOpDialog.ProgressCallback() {
                boolean imported;
                KmlImporter importer;

                @Override
                public void run() {
                    imported = importer.importFile();
                }

                @Override
                public void onComplete() {
                    if (!imported) {
                        showToastResource(R.string.toast_input_file_failed, 0, false);
                    } else {
                        showToastResource(R.string.toast_data_imported, 0, false);
                    }
                    if (finishOnSuccess) {
                        Intent resultIntent = new Intent();
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }

                @Override
                public void onStart() {
                    // The importer is created here rather than in run so that its settings carry
                    // this callback as progress listener; run relies on onStart having run first.
                    importSettings.progressListener = this;
                    importer = new KmlImporter(importSettings);
                }

                @Override
                public void onError() {
                }
            };
            LongOpDialog.showMessage(this, getString(R.string.string_loading_data), callback, false, true);
        } else {
            KmlImporter importer = new KmlImporter(importSettings);
            if (!importer.importFile()) {
                showToastText("Error: could not import the file", false);
            }
        }
    }

    /**
     * Fills the preview for the selected format and returns true in every case. Text formats show
     * up to 100 lines, a configuration zip shows its Contents.id entry, and the shapefile and DXF
     * formats leave the preview as it was.
     */
    final boolean loadPreview() {
        // invalidFormat stays true for every format not in the list below, and exactly those
        // formats get the text preview.
        boolean invalidFormat = true;
        int[] invalidFormats = new int[] {
                SHAPEFILE_FORMAT_ID,
                DXF_FORMAT_ID,
                CONFIG_ZIP_FORMAT_ID
        };

        for (int i = 0; i < 3; i++) {
            if (invalidFormats[i] == selectedFormat) {
                invalidFormat = false;
                break;
            }
        }
        if (invalidFormat) {
            String encoding = mEncodingSpinner.getSelectedCode();

            try {
                String previewText = readPreviewLines(filePath, 100, encoding);
                int newlineIndex = previewText.indexOf("\n");
                int crIndex = previewText.indexOf("\r");

                // A first line longer than 1200 characters, or a preview with no line break at all
                // such as an empty file, is replaced by a warning string; OnBtnOkClicked compares
                // the preview with that same string before a CSV import.
                if (newlineIndex > 1200 || crIndex > 1200 || newlineIndex < 0 && crIndex < 0) {
                    previewText = getString(R.string.warn_possibly_unreadable_text);
                }

                mEditPreview.setText(previewText);
            } catch (Exception e) {
                mEditPreview.setText("");
                e.printStackTrace();
            }
            return true;
        } else if (selectedFormat == CONFIG_ZIP_FORMAT_ID) {
            // Copies every line of the first entry whose name contains Contents.id into the
            // preview, then stops searching.
            boolean foundConfig = false;
            try {
                ZipFile zipFile = new ZipFile(filePath);
                try {
                Enumeration entries = zipFile.entries();

                TextView textView = (TextView)findViewById(R.id.editTextPreview);
                textView.setText("");
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry)entries.nextElement();
                    if (!entry.getName().contains("Contents.id")) {
                        continue;
                    }
                    InputStream inputStream = zipFile.getInputStream(entry);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    try {
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                    textView.append(line);
                    textView.append("\n");
                    }
                    } finally {
                    reader.close();
                    inputStream.close();
                    }
                    foundConfig = true;
                    break;
                }
                } finally {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // With no such entry, or a zip that could not be opened, the chosen path is cleared
            // once the user confirms, so OK then reports that no file is selected.
            if (!foundConfig) {
                new android.app.AlertDialog.Builder(this)
                        .setIcon(R.drawable.ko_1)
                        .setTitle(R.string.dialog_title_attention)
                        .setCancelable(false)
                        .setMessage(R.string.dialog_message_ko_configuration_file)
                        .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                filePath = "";
                                setTextOrButtonText(R.id.textView_FilePath, filePath);
                            }
                        }).show();
            }

            return true;
        }

        return true;
    }

    /**
     * Returns up to lineLimit lines, each ended with "\n" whatever terminator the file used, or
     * the empty string when PathCheck.exists reports no file. A read error keeps the lines read so
     * far.
     */
    private String readPreviewLines(String filePath, int lineLimit, String encoding) {
        String resultText = "";

        if (ch.qos.logback.core.rolling.PathCheck.exists(filePath)) {
            final StringBuffer buffer = new StringBuffer();
            BufferedReader reader = null;

            try {
                Charset charset;
                if (encoding.isEmpty()) {
                    charset = FileUtils.detectFileCharset(new File(filePath), null);
                } else {
                    charset = Charset.forName(encoding);
                }

                reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), charset));
                // The counter is compared before it is incremented, so the body runs at most
                // lineLimit times: 100 for the preview.
                for(int lineCount = 0; lineCount++ < lineLimit; ) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }

                    buffer.append(line).append("\n");
                }
            } catch (Exception e) {
                // ignored, the preview keeps what was read so far
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    // ignored
                }
            }

            resultText = buffer.toString();
        }
        return resultText;
    }

    /**
     * Writes parsed points into the project database as input points and returns true once every
     * point has been visited, or false when there is no database. A non-null callbacks must be a
     * LongOpDialog.ProgressCallback, since progress is reported through a cast. Names of existing
     * points are loaded first and handed to insertUniquePoint with each new point.
     */
    private boolean importPoints(String filePath, int format, LinkedList<ImportFormats.ParsedPoint> pointList, ExtendedTaskCallbacks callbacks, int startProgress, int endProgress) {
        SqliteHelper database = MainController.getInstance().getDatabase();
        if (database == null) {
            return false;
        }

        PointLayer pointLayer = PointLayer.getInstance();
        HashSet<String> existingPoints = new HashSet<>(197);

        boolean succeeded = false;
        Cursor cursor = null;
        try {
            // Only rows with DeleteSign 0 are read, and names are lowercased so the set holds them
            // in one case.
            cursor = database.rawQuery("Select ID, NAME From Point where DeleteSign=0;", null);
            if (cursor != null) {
                CursorColumns cursorColumns = CursorCache.getPositionCursor(cursor);

                while (cursor.moveToNext()) {
                    existingPoints.add(cursor.getString(cursorColumns.nameColumn).toLowerCase());
                }
            }
        } catch (Exception e) {
            // A query failure is only logged; the set stays empty or partly filled and the import
            // continues.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        boolean gridFormat = false;
        boolean geoFormat = false;

        // The four grid CSV formats and NETCAD take the grid branch; the geographic, ECEF and KML
        // formats take the geographic branch. Any other id writes nothing.
        if (format == ImportFormats.FORMAT_GRID_IENZC
            || format == ImportFormats.FORMAT_GRID_INEZC
            || format == ImportFormats.FORMAT_GRID_ICENZ
            || format == ImportFormats.FORMAT_GRID_ICNEZ
            || format == NETCAD_FORMAT_ID) {
            gridFormat = true;
        }

        if (format == ImportFormats.FORMAT_GEOG_DEG_IBLHC
            || format == ImportFormats.FORMAT_GEOG_DMS_IBLHC
            || format == ImportFormats.FORMAT_GEOG_DEG_ICBLH
            || format == ImportFormats.FORMAT_GEOG_DMS_ICBLH
            || format == ImportFormats.FORMAT_ECEF_IXYZC
            || format == ImportFormats.FORMAT_ECEF_ICXYZ
            || format == KML_FORMAT_ID) {
            geoFormat = true;
        }

        int pointCount = pointList.size();
        int progressRange = endProgress - startProgress;
        SettingsStore settings = new SettingsStore();
        int lastProgress = startProgress;

        int importedCount = 0;
        int importIndex = 1;
        while (true) {
            if (importedCount >= pointCount) {
                succeeded = true;
                break;
            }

            ImportFormats.ParsedPoint point = pointList.get(importedCount);

            if (callbacks != null) {
                // Example: with progress 25 to 80 and 10 points, the fifth point (index 4) gives
                // 25 + 55 * 4 / 10 = 47. Multiplying before dividing keeps integer steps, and a
                // report is sent only when the value changes. An empty list ends the loop before
                // this division.
                int currentProgress = startProgress + progressRange * importedCount / pointCount;

                if (currentProgress != lastProgress) {
                    ((LongOpDialog.ProgressCallback)callbacks).reportProgress(currentProgress);
                    lastProgress = currentProgress;
                }
            }

            boolean valid = true;
            boolean hasGridData;

            // Points lacking the coordinates their format needs are skipped without using up a
            // name number.
            if (gridFormat) {
                hasGridData = point.hasGridCoords();
            } else {
                hasGridData = geoFormat && point.hasGeographicCoords();
            }

            if (hasGridData) {
                String pointName = point.pointName;
                // Empty names take importIndex, which counts inserted points only. Example: for an
                // unnamed, a named and an unnamed point in that order, the names become 1, the
                // given name and 3.
                if (pointName == null || pointName.isEmpty()) {
                    pointName = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", importIndex);
                    point.pointName = pointName;
                }

                // The new point starts as an input point with zeroed measurement fields and the
                // local conversion type.
                SurveyPoint surveyPoint = new SurveyPoint();
                surveyPoint.setPointType(PointType.POINT_TYPE_INPUT);
                surveyPoint.setLastModified(0);
                surveyPoint.setPlaneScale(0.0D);
                surveyPoint.setPdop(0.0D);
                surveyPoint.setAntennaHeight(0.0D);
                surveyPoint.setMeasuredHeight(0.0D);
                surveyPoint.setScale(0.0D);
                surveyPoint.setSlopeDistance(0.0D);
                surveyPoint.setConversionType(CoordinateConversionType.LocalCoordinateConversion);

                if (gridFormat) {
                    surveyPoint.setRecordSource(LocationSource.Local);

                    // A NaN elevation is stored as 0.
                    if (Double.isNaN(point.elevation)) {
                        point.elevation = 0.0D;
                    }

                    surveyPoint.setEasting(point.easting);
                    surveyPoint.setCoordEastingValue(point.northing);
                    surveyPoint.setCoordElevation(point.elevation);
                } else if (geoFormat) {
                    surveyPoint.setRecordSource(LocationSource.GPS);

                    // A NaN height is stored as 0.
                    if (Double.isNaN(point.height)) {
                        point.height = 0.0D;
                    }

                    // The raw latitude, longitude and height go into the three accuracy fields,
                    // while the grid values come from CoordinateSystemManager.blhToXyhResult.
                    surveyPoint.setAccuracyE(point.latitude);
                    surveyPoint.setAccuracyN(point.longitude);
                    surveyPoint.setAccuracyU(point.height);

                    // One SettingsStore is reused for all points and cleared before each
                    // conversion.
                    settings.clear();
                    CoordHolder coordHolder = CoordinateSystemManager.getInstance().blhToXyhResult(point.latitude, point.longitude, point.height, settings);
                    surveyPoint.setCoordEastingValue(coordHolder.getX());
                    surveyPoint.setEasting(coordHolder.getY());
                    surveyPoint.setCoordElevation(coordHolder.getH());
                } else {
                    valid = false;
                }

                if (!valid) {
                    return true;
                }

                surveyPoint.setFeatureCode("");
                surveyPoint.setPointName(pointName);
                surveyPoint.setComment(point.pointDescription);
                surveyPoint.setDescription("");

                // The point is inserted against the set of existing names, then station records
                // and the coordinate origin are written using its new row id.
                pointLayer.insertUniquePoint(existingPoints, database, surveyPoint, false, true);
                long stationId = PointImport.addStationRecords(database, filePath, !gridFormat, gridFormat, surveyPoint);

                // Grid points are written with origin type 10 and all others with 0.
                int originType = gridFormat ? 10 : 0;
                CoordOriginWriter.write(database, originType, surveyPoint.getRowId(), stationId);
                importIndex++;
            }

            importedCount++;
        }
        return succeeded;
    }

    @Optional
    @OnClick
    void OnBtnBackClicked() {
        // Leaves without importing and with RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Optional
    @OnClick
    void OnBtnOkClicked() {
        // Dispatches on the key string of the selected format. When License.isVersionAtLeast(5)
        // and launch mode is 1, the format, and for CSV formats the separator, skip count and
        // encoding, are saved to SystemConfig first, even if the file checks below fail.
        KeyRegistry keyRegistry = KeyRegistry.getInstance();
        String keyValue = keyRegistry.getOrEmpty(selectedFormat);
        boolean runImportTask;

        if (License.isVersionAtLeast(5) && launchMode == 1) {
            SystemConfig config = SystemConfig.getInstance();
            config.setImportFmtId(keyRegistry.getOrEmpty(selectedFormat));
            boolean isCsv = keyValue.startsWith("CSVIN:");

            if (isCsv) {
                readSpinnerValues();
                config.setImportCsvSepId(separatorIndex);
                config.setImportCsvSkipRowsId(skipRowCount);
                config.setImportCsvTextEncoding(encodingName);
            }
            config.save(true);
        }

        // An empty path, a missing file, a directory and an unreadable file each end with their
        // own toast and nothing is imported.
        if (filePath.isEmpty()) {
            showToastResource(R.string.dataimport_err_nofileselected, 0, false);
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                showToastResource(R.string.dataimport_err_filenotfound, 0, false);
            } else if (file.isDirectory() || !file.canRead()) {
                showToastResource(R.string.dataimport_err_fileaccessdenied, 0, false);
            } else {
                if (keyValue.startsWith("CSVIN:")) {
                    readSpinnerValues();

                    Editable editable = mEditPreview.getText();
                    // When loadPreview replaced the preview with the unreadable-text warning, the
                    // import only starts after the user confirms in a dialog.
                    if (editable != null && editable.toString().equals(getString(R.string.warn_possibly_unreadable_text))) {
                        new android.app.AlertDialog.Builder(this)
                                .setIcon(R.drawable.ko_1)
                                .setTitle(R.string.dialog_title_attention)
                                .setCancelable(true)
                                .setMessage(R.string.warn_possibly_dangerous_import)
                                .setPositiveButton(getString(R.string.button_ok), new OverwriteDialogListener(this, true))
                                .setNegativeButton(getString(R.string.button_no), new IgnoreDialogListener(this)).show();
                    } else {
                        startImport(true);
                    }
                    // startImport shows its own task dialog and toasts, so ImportTask is not run
                    // for CSV.
                    runImportTask = false;
                } else if (keyValue.equals("DATIN:PREGEO")) {
                    PregeoImporter importer = new PregeoImporter();
                    // The PREGEO importer runs on the calling thread; ImportTask is shown after
                    // it.
                    showToastText(importer.importFile(this, 2, filePath)
                            ? getString(R.string.dataimport_noerr_completed)
                            : getString(R.string.dataimport_err_dataerror), false);
                    runImportTask = true;
                } else if (keyValue.equals("NCNIN:NETCAD")) {
                    ImportContext ctx = new ImportContext();
                    ctx.activity = this;
                    ctx.title = filePath;

                    PointFileParser pointFileParser = new PointFileParser(ctx);
                    int parseResult = pointFileParser.parse();
                    // Any result other than 1 is an error, and a result that normalizes to 1 is
                    // reported as an empty file.
                    if (parseResult != 1) {
                        String errorMessage = "Internal error";
                        if (AntennaCodes.normalize(parseResult) == 1) {
                            errorMessage = getString(R.string.dataimport_err_fileisempty);
                        }
                        showToastText(errorMessage, false);
                    } else {
                        LinkedList<ImportFormats.ParsedPoint> parsedPoints = pointFileParser.points;
                        // Called with null callbacks, so no progress is reported and the cast in
                        // importPoints is not reached. The toast counts every parsed point,
                        // including skipped ones.
                        importPoints(filePath, NETCAD_FORMAT_ID, parsedPoints, null, 0, 100);

                        int importedCount = parsedPoints.size();
                        String message = StringFormat.format(getString(R.string.toast_npoints_imported), importedCount);
                        showToastString(message, 0, true, false);
                    }
                    runImportTask = true;
                } else if (keyValue.equals("KMLIN:GOOGLEKML")) {
                    // When License.isVersionAtLeast(5) the KML import runs in its own dialog, so
                    // ImportTask is skipped.
                    if (License.isVersionAtLeast(5)) {
                        importDataFile(true);
                        runImportTask = false;
                    } else {
                        importDataFile(false);
                        runImportTask = true;
                    }
                } else if (keyValue.equals("GISIN:ESRISHP")) {
                    // Shapefile and DXF imports continue in separate activities started with
                    // request code 2, whose receivers handle the result.
                    Intent intent = new Intent(this, GISImportActivity.class);
                    intent.putExtra("FilePath", filePath);
                    startTrackedActivity(intent, 2, new FinishResultReceiver(this));
                    runImportTask = false;
                } else if (keyValue.equals("CADIN:DXF")) {
                    Intent intent = new Intent(this, ActivityDXFImportParams.class);
                    intent.putExtra("FilePath", filePath);
                    startTrackedActivity(intent, 2, new CloseResultReceiver(this));
                    runImportTask = false;
                } else if (keyValue.equals("CONFIG:ZIP")) {
                    // A configuration zip is only imported after confirmation;
                    // BackupAndRestartListener handles OK and DismissDialogListener handles
                    // cancel.
                    new android.app.AlertDialog.Builder(this)
                            .setIcon(R.drawable.ko_1)
                            .setTitle(R.string.dialog_title_attention)
                            .setCancelable(false)
                            .setMessage(R.string.dialog_message_configuration_import)
                            .setPositiveButton(getString(R.string.button_ok), new BackupAndRestartListener(this))
                            .setNegativeButton(getString(R.string.button_cancel), new DismissDialogListener(this)).show();
                    runImportTask = false;
                } else {
                    // Reached for a format id with no known key, including the empty result of
                    // getOrEmpty.
                    showToastText("Internal error: unhandled file format.", true);
                    return;
                }

                if (runImportTask) {
                    ImportTask task = new ImportTask(this);
                    LongOpDialog.showMessage(this, getString(R.string.string_loading_data), task, false, true);
                }
            }
        }
    }

    /**
     * Opens the file browser at the project input path, limited to the file masks of the selected
     * format; an unknown format, or an empty mask string, falls back to *.*.
     */
    @Optional
    @OnClick
    void OnBtnOpenClicked() {
        HashMap<Integer, Integer> formatMap = new HashMap<>(32);
        formatMap.put(ImportFormats.FORMAT_GRID_IENZC, R.string.dataimport_fmt_csv_gridpts_1_mask);
        formatMap.put(ImportFormats.FORMAT_GRID_INEZC, R.string.dataimport_fmt_csv_gridpts_2_mask);

        // The column-first CSV variants get masks only when the license is expired or at least
        // versionOne; otherwise they fall back to *.*.
        if (License.isExpired() || License.isAtLeastVersion(License.versionOne)) {
            formatMap.put(ImportFormats.FORMAT_GRID_ICENZ, R.string.dataimport_fmt_csv_gridpts_3_mask);
            formatMap.put(ImportFormats.FORMAT_GRID_ICNEZ, R.string.dataimport_fmt_csv_gridpts_4_mask);
        }

        formatMap.put(ImportFormats.FORMAT_GEOG_DEG_IBLHC, R.string.dataimport_fmt_csv_geogpts_1_mask);
        formatMap.put(ImportFormats.FORMAT_ECEF_IXYZC, R.string.dataimport_fmt_csv_geogpts_2_mask);
        formatMap.put(ImportFormats.FORMAT_GEOG_DMS_IBLHC, R.string.dataimport_fmt_csv_geogpts_3_mask);

        if (License.isExpired() || License.isAtLeastVersion(License.versionOne)) {
            formatMap.put(ImportFormats.FORMAT_GEOG_DEG_ICBLH, R.string.dataimport_fmt_csv_geogpts_4_mask);
            formatMap.put(ImportFormats.FORMAT_ECEF_ICXYZ, R.string.dataimport_fmt_csv_geogpts_5_mask);
            formatMap.put(ImportFormats.FORMAT_GEOG_DMS_ICBLH, R.string.dataimport_fmt_csv_geogpts_6_mask);
        }

        formatMap.put(PREGEO_FORMAT_ID, R.string.dataimport_fmt_dat_pregeo_mask);
        formatMap.put(NETCAD_FORMAT_ID, R.string.dataimport_fmt_ncn_netcad_mask);
        formatMap.put(KML_FORMAT_ID, R.string.dataimport_fmt_kml_google_mask);
        formatMap.put(SHAPEFILE_FORMAT_ID, R.string.dataimport_fmt_gisdata_shapefile_mask);
        formatMap.put(DXF_FORMAT_ID, R.string.dataimport_fmt_caddata_dxffile_mask);
        formatMap.put(CONFIG_ZIP_FORMAT_ID, R.string.dataimport_fmt_config_zipfile_mask);

        String mask = "";
        Integer resId = formatMap.get(selectedFormat);
        if (resId != null) {
            mask = getString(resId);
        }
        if (mask.isEmpty()) {
            mask = "*.*";
        }
        // Example: a mask "*.csv;*.txt" becomes the two entries "*.csv" and "*.txt".
        String[] masks = mask.split(";");

        ArrayList<String> formatList = new ArrayList<>(Arrays.asList(masks));
        Intent intent = new Intent(this, BrowseForFileActivity.class);
        intent.putExtra("RootPath", ProjectManager.getInstance().getInputPath());
        intent.putStringArrayListExtra("FileFormatList", formatList);
        // The chosen path comes back through FilePathReceiver under request code 1.
        startTrackedActivity(intent, 1, new FilePathReceiver(this));
    }

    @OnClick
    @Optional
    void OnSpinnerFormatClicked() {
        // Updates the shared format from the spinner and shows the CSV options only for keys
        // starting with "CSVIN:".
        int newFormat = mSpinnerFormat.getSelectedCodeInt();
        if (newFormat != selectedFormat) {
            selectedFormat = newFormat;
        }

        String formatKey = KeyRegistry.getInstance().getOrEmpty(selectedFormat);
        mCSVOptionsLL.setVisibility(formatKey.startsWith("CSVIN:") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemSelected2(View view, String displayText, String selectedValue) {
        if (view.getId() == R.id.spinner_FileFormat) {
            int newFormat = Integer.parseInt(selectedValue);
            if (newFormat != selectedFormat) {
                selectedFormat = newFormat;
            }

            String formatKey = KeyRegistry.getInstance().getOrEmpty(selectedFormat);
            mCSVOptionsLL.setVisibility(formatKey.startsWith("CSVIN:") ? View.VISIBLE : View.GONE);
        } else if (view.getId() == R.id.spinner_Encoding && FileUtils.isExistingFile(filePath)) {
            loadPreview();
            showToastResource(R.string.preview_updated, 0, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mc_activity_project_data_import);
        ButterKnife.bind(this, getWindow().getDecorView());
        launchMode = 1;

        GlobalObjRefsMgr refsManager = GlobalObjRefsMgr.requireInstance();
        // Parameters handed over under this key replace the current values; without them the
        // static values from earlier use remain.
        ImportParams params = (ImportParams) refsManager.take("mcProjectDataImportActivityParams");
        if (params != null) {
            launchMode = params.launchMode;
            filePath = params.filePath;
            selectedFormat = params.formatId;
            separatorIndex = params.separatorIndex;
            skipRowCount = params.skipRowCount;
            encodingName = params.encodingName;
        }

        // In this mode the SystemConfig values are applied after the handed-over parameters and so
        // win over them; indexOfIgnoreCase turns the saved key back into a format id.
        if (License.isVersionAtLeast(5) && launchMode == 1) {
            SystemConfig config = SystemConfig.getInstance();
            KeyRegistry keyRegistry = KeyRegistry.getInstance();

            selectedFormat = keyRegistry.indexOfIgnoreCase(config.getImportFmtId());
            separatorIndex = config.getImportCsvSepId();
            skipRowCount = config.getImportCsvSkipRowsId();
            encodingName = config.getImportCsvTextEncoding();
        }

        // The column-first variants need versionOne; the NETCAD and KML formats appear only in
        // launch mode 1, and the shapefile, DXF and configuration zip formats additionally need
        // their own license checks.
        mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_csv_gridpts_1_desc), String.valueOf(ImportFormats.FORMAT_GRID_IENZC));
        mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_csv_gridpts_2_desc), String.valueOf(ImportFormats.FORMAT_GRID_INEZC));

        if (License.isAtLeastVersion(License.versionOne)) {
            mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_csv_gridpts_3_desc), String.valueOf(ImportFormats.FORMAT_GRID_ICENZ));
            mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_csv_gridpts_4_desc), String.valueOf(ImportFormats.FORMAT_GRID_ICNEZ));
        }

        mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_csv_geogpts_1_desc), String.valueOf(ImportFormats.FORMAT_GEOG_DEG_IBLHC));
        mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_csv_geogpts_3_desc), String.valueOf(ImportFormats.FORMAT_GEOG_DMS_IBLHC));
        mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_csv_geogpts_2_desc), String.valueOf(ImportFormats.FORMAT_ECEF_IXYZC));

        if (License.isAtLeastVersion(License.versionOne)) {
            mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_csv_geogpts_4_desc), String.valueOf(ImportFormats.FORMAT_GEOG_DEG_ICBLH));
            mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_csv_geogpts_6_desc), String.valueOf(ImportFormats.FORMAT_GEOG_DMS_ICBLH));
            mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_csv_geogpts_5_desc), String.valueOf(ImportFormats.FORMAT_ECEF_ICXYZ));
        }

        if (launchMode == 1) {
            mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_ncn_netcad_desc), String.valueOf(NETCAD_FORMAT_ID));
            mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_kml_google_desc), String.valueOf(KML_FORMAT_ID));

            if (License.isProLicense()) {
                mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_gisdata_shapefile_desc), String.valueOf(SHAPEFILE_FORMAT_ID));
            }

            if (License.isVersionAtLeast(5) || License.isExpired()) {
                mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_caddata_dxffile_desc), String.valueOf(DXF_FORMAT_ID));
            }

            if (License.isExpired()) {
                mSpinnerFormat.addItemWithCode(getString(R.string.dataimport_fmt_config_zipfile_desc), String.valueOf(CONFIG_ZIP_FORMAT_ID));
            }
        }

        // Selection is made only after all items have been added.
        mSpinnerFormat.selectByCode(String.valueOf(selectedFormat));
        mSpinnerFormat.setListener(this);
        // Codes 0 to 4 must stay in step with the separator switch in startImport.
        mSepSpinner.addItemWithCode(",", "0");
        mSepSpinner.addItemWithCode(";", "1");
        mSepSpinner.addItemWithCode("|", "2");
        mSepSpinner.addItemWithCode("(tab)", "3");
        mSepSpinner.addItemWithCode("(spc)", "4");
        mSepSpinner.selectByCode(String.valueOf(separatorIndex));

        mSkipRowsSpinner.addItemWithCode("0", "0");
        mSkipRowsSpinner.addItemWithCode("1", "1");
        mSkipRowsSpinner.addItemWithCode("2", "2");
        mSkipRowsSpinner.addItemWithCode("3", "3");
        mSkipRowsSpinner.addItemWithCode("4", "4");
        mSkipRowsSpinner.addItemWithCode("5", "5");
        mSkipRowsSpinner.selectByCode(String.valueOf(skipRowCount));

        // The auto item has the empty code, which startImport and readPreviewLines treat as
        // auto-detect; the other codes are passed to Charset.forName.
        mEncodingSpinner.addItemWithCode(getString(R.string.encoding_auto), "");
        mEncodingSpinner.addItemWithCode("ASCII", "ASCII");
        mEncodingSpinner.addItemWithCode("UTF-8", "UTF-8");
        mEncodingSpinner.addItemWithCode("Win-1252", "Windows-1252");
        mEncodingSpinner.addItemWithCode("UNICODE", "UNICODE");
        mEncodingSpinner.addItemWithCode("GB18030", "GB18030");

        mEncodingSpinner.selectByCode(encodingName);
        mEncodingSpinner.setListener(this);

        // A null key listener makes the preview read-only while the movement method still lets it
        // scroll.
        mEditPreview.setKeyListener(null);
        mEditPreview.setHorizontallyScrolling(false);
        mEditPreview.setMovementMethod(new ScrollingMovementMethod());

        View scrollView = findViewById(R.id.scrollView);
        if (scrollView != null) {
            // Posted so the scroll to the top runs after layout has finished.
            scrollView.post(new ScrollToTopRunnable((ScrollView)scrollView));
        }

        // Only a path already given at launch gets a preview here; later choices arrive through
        // FilePathReceiver.
        if (!filePath.isEmpty()) {
            setTextOrButtonText(R.id.textView_FilePath, filePath);
            loadPreview();
        }
    }
}
