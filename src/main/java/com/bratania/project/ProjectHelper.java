/*
 * Static helpers for creating projects: validating a folder name under the project root, proposing
 * a free date-based name, and creating the project through ProjectManager. Creation stores the
 * root path in PathManager, creates the project, applies the license-dependent scale factor and
 * point settings, then initializes the project files. Point settings copy the symbol library
 * choice and layer display attributes from a configuration set, found by GUID, onto the layers of
 * the current CAD session.
 */
package com.bratania.project;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.PointSymbolData;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import app.activity.License;
import app.crashreport.CrashlyticsHelper;
import app.project.BaseSurveyController;
import app.project.MainController;
import cad.model.CadDocument;
import cad.model.Layer;
import cad.model.LayerManager;
import com.bratania.cube.config.CodeGroup;
import com.bratania.cube.config.ConfigSetManager;
import com.bratania.project.data.CoordinateConversionType;
import app.files.Point2D;
import paths.PathKey;
import paths.PathManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ProjectHelper {
	
	/**
	 * English-locale yyyyMMdd pattern gives an eight-digit year, month and day with no separators.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	
	/**
	 * Returns ProjectManager.createProject's result; the follow-up steps and the success toast run
	 * only when it is true. rootPath is stored in PathManager before creation, even if creation
	 * then fails.
	 */
	public static boolean createProject(GeoBaseActivity activity, String rootPath, String name, String description, String author, String company, String remarks, CoordinateConversionType conversionType, double scaleFactor, boolean isGis, String projectGuid) {
		ProjectManager manager = ProjectManager.getInstance();
		PathManager.getInstance().setFolderPath(PathKey.Folder_Projects, PathKey.Invalid, rootPath);
		boolean result = manager.createProject(name, conversionType, description, author, company, remarks);
		if (result) {
			// The ground-to-grid scale factor is applied only for offline licenses; otherwise
			// scaleFactor has no effect.
			if (License.isOffline()) {
				manager.setTsGroundToGridSf(scaleFactor);
			}
			manager.setGisProject(isGis);
			// The boolean result of applyPointSettings is ignored here.
			if (License.isAtLeastVersion(License.versionTwo) || License.isExpired()) {
				applyPointSettings(projectGuid);
			}
			manager.initProjectFiles();
			activity.showToastResource(R.string.toast_project_already_create, 0, false);
			
			CrashlyticsHelper.setJobKeys(activity.getApplicationContext());
		}
		return result;
	}
	
	/**
	 * With a license of version one or later, checks today's date and then date-1 through date-98
	 * silently, returning the first accepted name. If all 99 are taken the loop exits at j = 99
	 * and returns date-99 without checking it. Without that license the bare date is returned
	 * unchecked.
	 */
	public static String findFreeProjectName(GeoBaseActivity activity, String projectRootPath) {
		String dateString = dateFormat.format(Calendar.getInstance().getTime());
		if (License.isAtLeastVersion(License.versionOne)) {
			int j = 0;
			String fileName = dateString;
			// Try the date, then date-1, date-2, ... until a free name is found
			while ((++j) != 100) {
				if (checkProjectName(activity, true, projectRootPath, fileName)) {
					dateString = fileName;
					break;
				} else {
					fileName = dateString + "-" + j;
				}
				if (j >= 99) {
					dateString = fileName;
					break;
				}
			}
		}
		return dateString;
	}
	
	/**
	 * Returns true only when the root is non-empty, listable and writable, and the trimmed name is
	 * non-empty, contains no separators, wildcards, colon, angle brackets, pipe or "..", and
	 * matches no existing entry. R.string.empty_string marks "no error"; unless silent, each
	 * failure is shown as a toast.
	 */
	public static boolean checkProjectName(GeoBaseActivity activity, boolean silent, String rootPath, String name) {
		int messageId = R.string.toast_project_exist;
		String exceptionMessage = "";
		if (rootPath.isEmpty())
			messageId = R.string.toast_project_Path_null;
		else {
			// Trimming affects only this check; the caller's string is left as it was.
			name = name.trim();
			if (name.equals(""))
				messageId = R.string.toast_project_name_null;
			else if (name.contains("/") || name.contains("\\") || name.contains(":") || name.contains("*") || name.contains("?") || name.contains("<") || name.contains(">") || name.contains("..") || name.contains("|"))
				messageId = R.string.toast_project_name_error;
			else {
				File possibleExistingDir = new File(rootPath, name);
				if (possibleExistingDir.exists()) {
					//do nothing here. The generated messageId will be returned
				} else {
					File rootDir = new File(rootPath);
					try {
						// listFiles returns null when the root is not a readable directory, which
						// is reported as a missing path.
						File[] existingDirs = rootDir.listFiles();
						if (existingDirs == null)
							messageId = R.string.toast_project_Path_null;
						else if (!rootDir.canWrite())
							messageId = R.string.toast_filesystemisreadonly;
						else {
							messageId = R.string.empty_string;
							for (File dir : existingDirs) {
								// The case-insensitive match also rejects names that differ only
								// in case, which exists() alone does not catch on case-sensitive
								// storage.
								if (dir.getName().equalsIgnoreCase(name)) {
									messageId = R.string.toast_project_exist;
									break;
								}
							}
						}
					} catch (SecurityException e) {
						e.printStackTrace();
						exceptionMessage = e.getMessage();
						messageId = R.string.empty_string;
					} catch (Exception e) {
						e.printStackTrace();
						exceptionMessage = e.getMessage();
						messageId = R.string.empty_string;
					}
				}
			}
		}
		
		if (messageId != R.string.empty_string) {
			if (!silent) {
				activity.showToastResourceAutoLength(messageId, 0, false, false);
			}
			return false;
		}
		
		// A null message from an exception without text also fails, with a generic toast.
		if (exceptionMessage == null || !exceptionMessage.isEmpty()) {
			if (!silent) {
				if (exceptionMessage == null) {
					activity.showToastString("Unexpected exception detected", 0, true, true);
				} else {
					activity.showToastString(exceptionMessage, 0, true, true);
				}
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns false when the GUID is null or empty or no configuration set matches it; otherwise
	 * returns true, even when no CAD session is open.
	 */
	protected static boolean applyPointSettings(String projectGuid) {
		if (projectGuid != null && !projectGuid.isEmpty()) {
			ConfigSetManager pcsmgr = ConfigSetManager.getInstance();
			CodeGroup model = pcsmgr.findConfigSetByUid(projectGuid);
			if (model != null) {
				
				// Symbols
				String activeSymbolsName = model.fallbackTarget;
				// This marker value defers to the globally active symbol library name.
				if (activeSymbolsName.equalsIgnoreCase("*fallbacktoglobal*")) {
					activeSymbolsName = pcsmgr.getActiveSymbolLibraryName();
				}
				SymbolListManager symbolManager = SymbolListManager.getInstance();
				// If the named library cannot be selected (null result), the library named
				// "Standard" is selected instead.
				if (symbolManager.selectListByName(activeSymbolsName) == null) {
					final String DefaultSymbolName = "Standard";
					symbolManager.selectListByName(DefaultSymbolName);
				}
				
				// Layers
				BaseSurveyController controller = MainController.getInstance();
				// Layer edits run while holding the controller's monitor, so other code that
				// synchronizes on it does not see a half-updated layer set.
				synchronized (controller) {
					CadDocument doc = controller.getSession();
					if (doc != null) {
						LayerManager layers = doc.getRootLookup();
						for (Layer source : model.codes) {
							Layer target;
							// The default entry maps to the manager's last layer; other entries
							// are looked up by using the source name as a UUID.
							if (source.isDefault()) {
								target = layers.getLast();
							} else {
								target = layers.findByUuid(source.name);
							}
							// Source entries with no matching layer in the session are skipped.
							if (target == null)
								continue;
							target.visible = source.visible;
							target.frozen = source.frozen;
							target.color = source.color;
							target.lineWeight = source.lineWeight;
							if (source.symbol != null) {
								int id = source.symbol.getSymbolId();
								// A symbol id of -1 leaves the target's existing symbol in place.
								if (id != -1) {
									PointSymbolData sd = new PointSymbolData(false);
									sd.scale = source.symbol.getScale(false);
									sd.angle = source.symbol.getAngle(false);
									Point2D pts = source.symbol.getPoint(false);
									sd.point.set(pts);
									target.symbol = new PointSymbol(3, id, sd);
								}
							}
							target.plotColor = source.plotColor;
							// Each updated layer is passed back to the manager's add.
							layers.add(target);
						}
					}
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
}
