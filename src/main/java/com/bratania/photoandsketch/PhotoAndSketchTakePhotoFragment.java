/*
 * Fragment that takes a photo with the system camera app on behalf of a SketchDocument.
 * launchCamera first checks the camera permission. Without it, it shows a dialog leading to the
 * app's settings, shows a rationale dialog, or requests the permission, and returns without
 * starting the camera. With the permission it creates a temporary JPEG in the external cache and
 * starts the capture intent with request code 100. onActivityResult decodes that file, rotates it
 * by its EXIF orientation, deletes it and passes the bitmap to the listener, or reports a cancel.
 * The host activity must implement PhotoCaptureListener, as checked in onAttach, and the target
 * set in launchCamera is passed back in every callback.
 */
package com.bratania.photoandsketch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.bitmap.BitmapLoader;

import com.bratania.cube.v5.R;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import text.StringFormat;

import unnamed.BitmapRotator;

public class PhotoAndSketchTakePhotoFragment extends Fragment {

	
	private Uri outputUri = null; // Uri handed to the camera app
	/**
	 * Always a file Uri of the same temporary file; onActivityResult uses it to get a filesystem
	 * path.
	 */
	private Uri fileUri = null;
	/**
	 * Set in onAttach and cleared in onDetach.
	 */
	private PhotoCaptureListener listener;
	private SketchDocument target = null;
	
	public void launchCamera(SketchDocument _target)
	{
		target = _target;
		if (ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// The "ALLOWED" flag is written as true only in onRequestPermissionsResult, after a
			// denial when no rationale is to be shown. So true here means further requests are not
			// expected to prompt, and the dialog points to settings instead.
			SharedPreferences permissionStatus = getContext().getSharedPreferences("camera_pref", Context.MODE_PRIVATE);
			boolean isFirstTime = permissionStatus.getBoolean("ALLOWED",false);
			if(isFirstTime){
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				AlertDialog alertDialog = alert.create();
				alertDialog.setTitle("Alert");
				alertDialog.setMessage("App needs to access the Camera.");
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"DONT ALLOW", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"SETTINGS", new OpenSettingsClickListener(this));
				alertDialog.show();
			}else if (ContextCompat.checkSelfPermission(getContext(),
					Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				// Request code 1 matches the case handled in onRequestPermissionsResult. Nothing
				// in this class relaunches the camera after a grant, so launchCamera must be
				// called again.
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
						Manifest.permission.CAMERA)) {
					showPermissionRationale();
				} else {
					ActivityCompat.requestPermissions(getActivity(),
							new String[]{Manifest.permission.CAMERA},
							1);
				}
			}
		} else {
			// Check to make sure there is an SD card inserted
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File file;
				try {
					String nextName = null;
					nextName = listener.getPhotoName(target);
					// File.createTempFile rejects prefixes shorter than 3 characters, so short or
					// null names become "ph" plus a random int, which may be negative, e.g.
					// "ph-42". createTempFile also appends characters of its own, so the final
					// name differs from nextName.
					if(nextName == null || nextName.length() < 3)
					{//format ph+random+'.jpg'
						Random rand = new Random();
						nextName = StringFormat.format("ph%d", rand.nextInt());
					}
					// Create a file to save the image
					file       = File.createTempFile(nextName, ".jpg", getContext().getExternalCacheDir());
				} catch (IOException e) {
					e.printStackTrace();
					// When the file cannot be created, the method returns without calling the
					// listener.
					return;
				}

				file.getAbsolutePath();

				try {
					// Before Android M the camera gets the plain file Uri. From M on it gets a
					// FileProvider content Uri under the authority package name + ".provider".
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
						fileUri = Uri.fromFile(file);
						outputUri = fileUri;
					}
					else{
						// Set the URI as an FileProvider
						Context context = getContext();
						fileUri = Uri.fromFile(file);
						outputUri = FileProvider.getUriForFile(context,
								context.getApplicationContext()
										.getPackageName() + ".provider", file);
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}

				try {
					// Open camera app
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
					// Lets the camera app write into the content Uri it receives.
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// Request code 100 is the one checked in onActivityResult.
					startActivityForResult(intent, 100 /* CAPTURE_IMAGE */);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than OK reports a cancel, whatever the request code.
		if ( resultCode == Activity.RESULT_OK) {
			if (requestCode == 100 /* CAPTURE_IMAGE */) {

				try {
					// Load the bitmap
					String path = fileUri.getPath();
					Bitmap bitmap = null;

					bitmap = BitmapLoader.loadBitmapOrTiff(getContext(), path);


					// Rotate according to EXIF data
					ExifInterface exif;
					exif = new ExifInterface(path);
					// Only the 90, 180 and 270 orientations are rotated; any other value,
					// including mirrored ones, leaves the bitmap as decoded.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					Bitmap newBitmap;
					switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							newBitmap = BitmapRotator.rotate(bitmap, 90);
							// The original is recycled only when the rotator returned a different
							// object; recycling the same instance would destroy the result.
							if(newBitmap != bitmap)
							{
								bitmap.recycle();
								bitmap = newBitmap;
							}
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							newBitmap = BitmapRotator.rotate(bitmap, 180);
							if(newBitmap != bitmap)
							{
								bitmap.recycle();
								bitmap = newBitmap;
							}
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							newBitmap = BitmapRotator.rotate(bitmap, 270);
							if(newBitmap != bitmap)
							{
								bitmap.recycle();
								bitmap = newBitmap;
							}
							break;
					}

					// Delete temporary file

						File file   = new File(path);
						// Deleted after decoding and reading EXIF. An exception before this point
						// deletes the file in the catch below and reports a cancel.
						file.delete();

					listener.onPhotoCaptured(target, bitmap);
				}
				catch (Exception e){
					// Any failure while decoding, reading EXIF or rotating deletes the temporary
					// file and reports a cancel instead of a photo.
					e.printStackTrace();
					if (fileUri != null) {
						new File(fileUri.getPath()).delete();
					}
					listener.onCaptureCancelled(target);
				}
			}

		}
		else
		{
			listener.onCaptureCancelled(target);
		}
		return;
	}


	public interface PhotoCaptureListener
	{
		String getPhotoName(SketchDocument target);
		void onPhotoCaptured(SketchDocument target, Bitmap bmp);
		void onCaptureCancelled(SketchDocument target);
	}
	public final static int DEFAULT_FLAG = 0;

    public PhotoAndSketchTakePhotoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
		super.onAttach(context);
        if (context instanceof PhotoCaptureListener) {
            // Attaching to a host that does not implement PhotoCaptureListener throws a
            // RuntimeException.
            listener = (PhotoCaptureListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view =  inflater.inflate(com.bratania.cube.v5.R.layout.fragment_photo_and_sketch_take_photo, container, false);

		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
	    listener = null;
    }

	/**
	 * The ALLOW button repeats the permission request with code 1; DONT ALLOW only closes the
	 * dialog.
	 */
	private void showPermissionRationale() {
		final Activity activity = getActivity();
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),R.style.Theme_AppCompat_Light_Dialog_Alert);
		AlertDialog alertDialog = alert.create();
		alertDialog.setTitle("Alert");
		alertDialog.setMessage("App needs to access the Camera.");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"DONT ALLOW", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"ALLOW", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},1);
			}
		});
		alertDialog.show();

	}

	@Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
            {
                // Granted entries are ignored. For each denied one, the rationale dialog is shown
                // again if Android still allows it; otherwise the "ALLOWED" flag is stored so the
                // next launchCamera shows the settings dialog.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
                        if (showRationale) {
							showPermissionRationale();
                        } else {
                            if (!showRationale) {
                                // user also checked "never ask again"
								try {
									Activity activity = getActivity();
									SharedPreferences permissionStatus = activity.getSharedPreferences("camera_pref", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = permissionStatus.edit();
									editor.putBoolean("ALLOWED", true);
									editor.apply();
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}

                            }
                        }
                    }
                }
            }
        }
    }
}
