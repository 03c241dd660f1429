package app.imaging;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.photoandsketch.SketchActivity;
import com.bratania.project.ProjectManager;

import app.activity.License;
import app.files.FileUtils;

import java.io.File;

public class SketchLauncher {
	public final static class SketchParams {
		// parent Activity instance
		public GeoBaseActivity activity;

		// code of the survey point
		public String pointName;

		// eastward coordinate of the point
		public double pointEast;

		// northward coordinate of the point
		public double pointNorth;

		// elevation of the point
		public double pointElevation;

		// photo number
		public int pointCode;

		// photo file name, also used as point name
		public String photoFileName;

		// if positive value is used and a callback is set, the intent is started with this request code and callback
		// otherwise it is started without them
		public int requestCode;
		public ActivityResultHandler resultCallback;
	}

	/**
	 * Returns true once the sketch activity has been started. Returns false when the license check
	 * fails or the photos folder can't be created, and then nothing is launched.
	 */
	public static boolean launchSketch(SketchLauncher.SketchParams sketchParams) {
		if (License.isVersionBelow(4)) {
			return false;
		}

		// ensure that photoandsketch photos directory exists
		final String photosFolder = ProjectManager.getInstance().getPhotosPath();
		File newFolder = new File(photosFolder);
		// The exists check runs first, so an existing folder never reaches mkdirs. A failed mkdirs
		// shows a toast instead of launching.
		if (!newFolder.exists() && !newFolder.mkdirs()) {
			Toast.makeText(sketchParams.activity, R.string.toast_photos_folder_create_failed,
				Toast.LENGTH_SHORT).show();
			return false;
		}

		PhotoInfo photoInfo = new PhotoInfo();
		sketchParams.activity.getResources().getString(R.string.btn_photoandsketch);
		photoInfo.photoFolder = newFolder.getAbsolutePath();
		// Only the file name is sanitized; the point name keeps the raw text.
		photoInfo.photoFileName = FileUtils.sanitizeFileName(sketchParams.photoFileName);
		photoInfo.pointName = sketchParams.photoFileName;
		photoInfo.pointEast = sketchParams.pointNorth;
		photoInfo.pointNorth = sketchParams.pointEast;	// east and north are swapped
		photoInfo.pointElevation = sketchParams.pointElevation;
		photoInfo.pointCode = sketchParams.pointName;
		photoInfo.xmlAppMarker = "bratania-cube";
		photoInfo.photoNumber = sketchParams.pointCode;

		// append path separator if it is missing
		if (!photoInfo.photoFolder.endsWith(File.separator))
			photoInfo.photoFolder += File.separator;

		// got parameters, run PhotoSketch activity
		Intent intent = new Intent(sketchParams.activity.getBaseContext(), SketchActivity.class);
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		gsonBuilder.serializeNulls();
		gsonBuilder.setPrettyPrinting();
		// The PhotoInfo is handed to the activity under the "photosketch_params" extra.
		intent.putExtra("photosketch_params", gsonBuilder.create().toJson(photoInfo));
		if (sketchParams.requestCode > 0 && sketchParams.resultCallback != null)
			sketchParams.activity.startTrackedActivity(intent, sketchParams.requestCode, sketchParams.resultCallback);
		else
			sketchParams.activity.startActivity(intent);
		return true;
	}
}
