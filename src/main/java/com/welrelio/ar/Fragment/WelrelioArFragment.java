/*
 * Shows a landscape AR camera view that overlays geo-referenced points and polylines. Their
 * placement comes either from the phone's own trackers (OrientationTracker, LocationManager2) or
 * from an external Bluetooth receiver reached through BrataniaService. updatepoints turns each
 * object's WKT geometry into icon points and segment lists, and these are shared by the
 * ProjectionManager, radar, HUD and AR views. Each ARCore scene update derives a camera attitude
 * from the pose and passes it to ProjectionManager.updateOrientation, while accepted receiver
 * packets go to updateMeasurement. Because onResume stops early until permissions are granted,
 * onRequestPermissionsResult repeats the sensor, service-binding and AR session setup. Only
 * enterArMode and enterExternalGpsMode switch between phone and receiver mode, and each rebuilds
 * the geometry because heights depend on the mode.
 */
package com.welrelio.ar.Fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.SinTermSum;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import geodesy.Ellipsoid;

import com.welrelio.ar.WelrelioLine.Lines;
import com.welrelio.ar.JsonObject.ArObject;
import com.welrelio.ar.JsonObject.DrawObject;
import com.welrelio.ar.point.Point;
import com.welrelio.ar.ui.ARView;
import com.welrelio.ar.ui.CustomCenterTextView;
import com.welrelio.ar.ui.HudView;
import com.welrelio.ar.ui.RadarView;
import com.welrelio.ar.utility.LogAr;
import com.welrelio.ar.utility.Utility;
import com.welrelio.stonexbluetooth.client.GpsData;
import com.welrelio.stonexbluetooth.components.activities.BrataniaSearchDevice;
import com.welrelio.stonexbluetooth.components.services.BrataniaService;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.ar.core.Camera;
import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.CameraIntrinsics;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.math.Quaternion;
import com.bratania.cube.v5.R;
import com.bratania.survey.record.Point3f;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callbacks.ArFragmentRef;

import unnamed.ProjectionManager;
import unnamed.LineObject;
import unnamed.ArTarget;
import unnamed.GeoMath;
import unnamed.AtlasLoader;
import unnamed.OrientationTracker;
import com.vividsolutions.jts.io.WKTReader;
import unnamed.LocationManager2;

import geo.LocationFactory;

public class WelrelioArFragment extends Fragment {

    /**
     * Permissions checked in onCreateView before Bluetooth discovery. Missing ones are requested
     * with REQUEST_PERMISSIONS, and discovery starts only after the result reports all of them
     * granted. They are separate from the camera, fine-location and storage set that onResume
     * requests under PERMISSION_REQ_CODE.
     */
    public static final String[] requiredPermissions = { //permessi bluetooth
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Phone attitude source whose updates go to an ArFragmentRef wrapping this fragment.
     * onCreateView registers it, and onResume and the permission result register it again only
     * while externalMode is false. onPause and enterExternalGpsMode unregister it by hand and
     * clear its registered flag.
     */
    public OrientationTracker rotationSensor = null;
    /**
     * Feeds an ArLocationListener and an ArFragmentRef as orientation listener. It follows the
     * same start and stop rules as rotationSensor: it is started while the phone is the position
     * source and stopped in onPause and when external GPS mode begins.
     */
    public LocationManager2 orientationSensor;
    /**
     * Last list handed to updatepoints. Mode switches pass it to updatepoints again, because point
     * and line heights depend on externalMode.
     */
    public ArrayList<ArObject> arObjects = null;
    /**
     * Receives the points and line groups built by updatepoints, the camera attitude on every AR
     * frame and each accepted receiver measurement. It is created in onCreateView with the radius
     * converted to metres, so it is null before the view exists.
     */
    public ProjectionManager overlayManager;
    @Keep
    public WelrelioArFragment.OnLocationChangeListener onLocationChangeListener;
    @Keep
    public WelrelioArFragment.OnBrataniaDataChangeListener onBrataniaDataChangeListener;
    public ARView arView;
    public RadarView radarView;
    public HudView hudView;
    public CardView cardView;
    public RecyclerView recyclerView;
    public CustomCenterTextView radarLegend;
    public AtlasLoader iconLoader;
    /**
     * Icons loaded by AtlasLoader, keyed by icon name. updatepoints looks up each point's nameIcon
     * here when raster icons are in use.
     */
    public Map<String, Drawable> iconDrawables;

    /**
     * Persisted under "Raggio". Every view and the ProjectionManager receive it multiplied by
     * 1000, so the default 0.5 becomes a 500 m range.
     */
    public float radius = 0.5f; // Radius in kilometers
    public boolean viewMode = false;
    /** While true, OrientationTracker drops the device orientation updates for arView. */
    public boolean orientationLocked = false;
    /**
     * Passed to LineObject.createSession. When no session can be created it is replaced with the
     * return value of LineObject.requestInstall, so the next onResume or permission result retries
     * with the updated value.
     */
    public boolean installRequested;
    public ArSceneView arSceneView;
    public CheckBox useArcoreCheckBox, logCheckBox, useGpsCheckBox, useFilterCheckBox;
    /**
     * Current position from the external receiver, updated in place by accepted packets. A packet
     * whose latitude or longitude is exactly 0 is ignored, and so is one that repeats this
     * position with the same yaw.
     */
    public Location location = null;
    public BluetoothDevice selectedDevice;
    public ExtendedFloatingActionButton gpsFab;
    public AlertDialog gpsParamDialog, connectionDialog;
    public EditText poleHeightEdit, phoneHeightEdit;
    public float fps = 0f;
    /**
     * frameCount and lastFrameTime drive the fps estimate in onSceneUpdate, which is recomputed on
     * every tenth scene update.
     */
    public int frameCount = 1;
    public Double lastFrameTime = 0.0;
    /**
     * Last receiver position as a Location with provider "EXT_GPS". It is set only when an
     * OnLocationChangeListener is attached, and onSceneUpdate builds its diagnostic text only
     * while it is non-null.
     */
    public Location externalLocation;
    /**
     * Fix quality of the latest receiver packet, stored even when the packet is rejected.
     */
    public float fixQuality = 0.f;
    public ArrayList<Point> points;
    public ArrayList<Lines> lines;
    /**
     * Yaw values of accepted live receiver packets, trimmed to the two most recent.
     */
    public ArrayList<Float> yawHistory;
    public BluetoothAdapter bluetoothAdapter;
    public SharedPreferences prefs = null;
    public Set<BluetoothDevice> discoveredDevices = new HashSet<>();
    public TextView cameraIntrinsicsView = null;
    public boolean sceneUpdateAdded = false;

    /**
     * True while the external receiver is the position source. Only enterExternalGpsMode sets it
     * and only enterArMode clears it. It selects sensor handling, the alert timeout, the
     * diagnostics text and the object heights used in updatepoints.
     */
    public boolean externalMode = false;
    /**
     * Set by an accepted receiver packet and cleared by enterArMode. It is passed to
     * ProjectionManager.updateOrientation, and writeSimulationLog writes nothing while it is
     * false.
     */
    public boolean dataReceived = false;


    public LogAr logger = new LogAr("ArActivity");

    public File simulationFile = null;
    /**
     * Gates both creation of the simulation file and writeSimulationLog; onCreateView clears it
     * before either can run.
     */
    public boolean simulationEnabled = true;
    /**
     * When false, onSceneUpdate still computes the camera attitude but no longer passes it to the
     * ProjectionManager.
     */
    public boolean arOverlayEnabled = true;
    /**
     * When false, receiver packets still arrive but none is accepted: position, attitude,
     * lastDataTime and the listener calls stay unchanged.
     */
    public boolean brataniaDataEnabled = true;
    /** Phone GPS fixes reach the overlay and the location listener only while this is set (ArLocationListener). */
    public boolean locationUpdatesEnabled = true;
    /**
     * Passed unchanged to ProjectionManager.updateMeasurement with every accepted receiver packet.
     */
    public boolean useFilter = true;
    /**
     * Pole and phone heights in metres; the defaults match the "Palinaalt" and "Smartphonealt"
     * preference defaults. Their difference (1.86 − 1.5 = 0.36 with the defaults) and phoneHeight
     * itself go to the ProjectionManager. phoneHeight also sets the external-mode object heights
     * in updatepoints.
     */
    public float poleHeight = 1.86f;
    public float phoneHeight = 1.5f;


    /**
     * Registers the layout with the Fragment base class. onCreateView still inflates the same
     * layout itself and returns that view, so its inflation decides the view used.
     */
    public WelrelioArFragment() {
        super(R.layout.ar_activity_layout);
    }

    /**
     * Forces user-rotatable landscape before any view exists. The host context becomes the
     * location listener and the receiver-data listener when it implements those interfaces;
     * otherwise both stay null and the calls to them are skipped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        if (context instanceof WelrelioArFragment.OnLocationChangeListener) {
            onLocationChangeListener = (WelrelioArFragment.OnLocationChangeListener) context;
        }
        if (context instanceof WelrelioArFragment.OnBrataniaDataChangeListener) {
            onBrataniaDataChangeListener = (WelrelioArFragment.OnBrataniaDataChangeListener) context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public  View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState)
    {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

        View view = inflater.inflate(R.layout.ar_activity_layout, container, false);
        // Fullscreen and keep-screen-on are set on the host activity's window, and nothing in this
        // class clears them when the fragment goes away.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//fullscreen
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//Screen always on

        cardView = view.findViewById(R.id.cardView);
        // The card starts in front of its siblings but hidden, and it is handed to the
        // ProjectionManager below.
        cardView.bringToFront();
        cardView.setVisibility(View.GONE);

        arView = view.findViewById(R.id.arView);
        radarView = view.findViewById(R.id.radarView);
        hudView = view.findViewById(R.id.hudView);

        radarLegend = view.findViewById(R.id.radarLegend);

        gpsAlertIcon =view.findViewById(R.id.alertGPSicon);
        useArcoreCheckBox =view.findViewById(R.id.useARcore);
        useGpsCheckBox =view.findViewById(R.id.useGPS);
        useFilterCheckBox =view.findViewById(R.id.useFilterBratania);
        logCheckBox =view.findViewById(R.id.logActivation);
        cameraIntrinsicsView=view.findViewById(R.id.camera_intrinsics_view);
        gpsFab =view.findViewById(R.id.fabext);

        recyclerView =view.findViewById(R.id.rec_view1);

        // The dialogs and toasts built later through Utility.mCtx depend on this initialisation
        // with the host activity.
        Utility.init(getActivity());

        // Created here before any packet can arrive, because the receiver callbacks both compare
        // against this object and write into it.
        location = new Location("");
        location.setLatitude(0.0);
        location.setLongitude(0.0);
        yawHistory = new ArrayList<>();

        // Debug mode
        useArcoreCheckBox.setVisibility(View.GONE);
        logCheckBox.setVisibility(View.GONE);


        useGpsCheckBox.setVisibility(View.GONE);
        useFilterCheckBox.setVisibility(View.GONE);
        // Clearing simulationEnabled here makes the simulation-file block below and every
        // writeSimulationLog call skip their work, unless the flag is set true again later.
        simulationEnabled = false;


        // prefs is created lazily here, in the height dialog and in upDateRadius, so each of them
        // works whichever runs first.
        if(prefs==null) {
            prefs=getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        }
        String alreadyclass = prefs.getString("Oggetti","31,32,55-Nodo MT-36-Tronco MT-33,52-Nodo BT-37-Ramo BT");
        // Falls back to 0.5 km when upDateRadius has never saved a value.
        radius = prefs.getFloat("Raggio",0.5f);
        // Flow of the external GPS button: show the height dialog, save the heights, then open the
        // device search activity. Its result arrives in onActivityResult under
        // REQUEST_BT_DEVICE_SCAN.
        gpsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show dialog to get poleHeight and phoneHeight
                RelativeLayout dialogLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_gps_param, null);
                poleHeightEdit = dialogLayout.findViewById(R.id.editText_altezza_palina);
                phoneHeightEdit = dialogLayout.findViewById(R.id.editText_altezza_smartphone);
                // The saved heights are reloaded each time, so the dialog shows the last committed
                // values rather than unsaved ones.
                poleHeight=prefs.getFloat("Palinaalt",1.86f);
                phoneHeight=prefs.getFloat("Smartphonealt",1.5f);
                poleHeightEdit.setText(Float.toString(poleHeight));
                phoneHeightEdit.setText(Float.toString(phoneHeight));
                AlertDialog.Builder builder = new AlertDialog.Builder(Utility.mCtx);
                builder.setTitle(getString(R.string.title_dialog_paramextgps));
                builder.setCancelable(false);
                builder.setView(dialogLayout).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Parsing is sequential. If the pole height parses but the
                                    // phone height does not, poleHeight already holds the new
                                    // value while nothing is saved, and a toast reports the error.
                                    poleHeight = Float.parseFloat(String.valueOf(poleHeightEdit.getText()));
                                    phoneHeight = Float.parseFloat(String.valueOf(phoneHeightEdit.getText()));
                                    if (prefs == null) {
                                        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                    }
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putFloat("Palinaalt", poleHeight);
                                    editor.putFloat("Smartphonealt", phoneHeight);
                                    // commit writes the preferences synchronously, before the
                                    // device search starts.
                                    editor.commit();
                                } catch (Exception e) {
                                    logger.logError("Errore richiesta altezze:" + e.toString());
                                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.gps_error_value_entry),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Runs after the try block, so the device search opens even when
                                // the entered heights were rejected.
                                gpsFab.setVisibility(View.INVISIBLE);
                                Intent serverIntent = new Intent(getActivity(), BrataniaSearchDevice.class);
                                startActivityForResult(serverIntent, REQUEST_BT_DEVICE_SCAN);
                            }
                        });

                gpsParamDialog = builder.create();
                gpsParamDialog.show();
            }
        });



        // Applies a setEnableGPSExt(false) call made before the view existed.
        if (!gpsButtonEnabled) {
            gpsFab.setVisibility(View.INVISIBLE);
        }
        // The receiver callbacks keep this rule: connectionDialog is non-null only while the
        // interrupted-connection dialog is showing, which stops a second copy from opening.
        connectionDialog = null;

        // Bluetooth mode
        final BluetoothManager bluetoothManager;
        // BluetoothManager is available from API 18; older releases use the default adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Check if bluetooth is available and enabled
        if (bluetoothAdapter == null) { // Devce does not support Bluetooth
            // Without a Bluetooth adapter the host activity is finished, but the rest of
            // onCreateView still runs and builds the view.
            Toast.makeText(getActivity(),getString(R.string.bluetooth_not_supported),
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else { // Device supports Bluetooth
            // If Android Marshmallow, request for required permission(s)
            if (Build.VERSION.SDK_INT > 22) {
                // Collects only the permissions not yet granted. With none missing, Bluetooth is
                // enabled or discovery starts straight away.
                List<String> missingPermissions = new ArrayList<>();
                for (String permission : requiredPermissions) {
                    if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(permission);
                    }
                }
                if (!missingPermissions.isEmpty()) {
                    String[] permissionsArray = new String[missingPermissions.size()];
                    missingPermissions.toArray(permissionsArray);
                    // Discovery waits for onRequestPermissionsResult, which calls
                    // ensureBluetoothEnabled only if every requested permission was granted.
                    requestPermissions(permissionsArray, REQUEST_PERMISSIONS);
                } else {
                    // Make sure Bluetooth is enabled
                    ensureBluetoothEnabled();
                }
            } else {// Make sure Bluetooth is enabled
                ensureBluetoothEnabled();
            }
        }



        // Creates the log directory under external storage and writes an empty file, so
        // writeSimulationLog later appends to an empty file. A write failure is only logged.
        if(simulationFile == null && simulationEnabled) {
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + "/DataSimulationAcme/");
            dir.mkdir();
            simulationFile = new File(dir, "AcmeSPSim.txt");
            try {
                FileOutputStream f = new FileOutputStream(simulationFile);
                String text="";
                f.write(text.getBytes());
                f.close();
            } catch (IOException e) {
                logger.logError("Errore:" + e.toString());
                e.printStackTrace();
            }
        }

        // The points and lines may already exist, because updatepoints can run before the view
        // does; in that case the lists are handed over just below.
        overlayManager = new ProjectionManager(getActivity(), view,recyclerView,gpsAlertIcon,radarView, hudView, arView, radarLegend, cardView, viewMode, radius * 1000f);

        if(points!= null){
            overlayManager.points=points;
        }

        if(lines!=null){
            overlayManager.lineGroups=lines;
        }

        // Range limits in metres; with radius 0.5 each view receives 500.
        arView.maxDistance=radius*1000;//update viewAR
        arView.invalidate();//update viewAR

        hudView.maxDistance=radius*1000;
        hudView.invalidate();

        radarView.maxRange=radius*1000;//radar view
        radarView.invalidate();
        // The radar and AR views get the same list objects as the ProjectionManager. Each later
        // updatepoints call replaces all of them together.
        radarView.points=points;
        radarView.invalidate();
        radarView.lines=lines;
        arView.points=points;
        arView.lineGroups=lines;

        arSceneView = view.findViewById(R.id.arSceneView);

        // The axis fields are set to 1 and 3 before the tracker is registered immediately.
        // onResume registers it again while the phone is the position source.
        rotationSensor = new OrientationTracker(getActivity());
        rotationSensor.axisX = 1;
        rotationSensor.axisY = 3;
        rotationSensor.listener = new ArFragmentRef(this);
        rotationSensor.registerSensors(getActivity());

        // Set up GPS location manager
        orientationSensor = new LocationManager2(getActivity());
        // Position fixes go to an ArLocationListener, and orientation goes to the same
        // ArFragmentRef type used by the rotation sensor.
        orientationSensor.locationListener = new ArLocationListener(this);
        orientationSensor.orientationListener = new ArFragmentRef(this);
        orientationSensor.start();

        return view;
    }
    /**
     * Unregisters the discovery receiver only if startBluetoothDiscovery registered it, and
     * cancels discovery in the same step.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bluetoothReceiverRegistered) {
            getActivity().unregisterReceiver(bluetoothReceiver);
            bluetoothReceiverRegistered = false;
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Hands orientation control back to the system and releases the AR scene view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        if (arSceneView != null) {
            arSceneView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // In external mode enterExternalGpsMode has already stopped the phone trackers, so only
        // phone mode stops them here.
        if(!externalMode) {
            // Unregister the rotation sensor listener
            if (rotationSensor != null && rotationSensor.registered) {
                rotationSensor.sensorManager.unregisterListener(rotationSensor);
                rotationSensor.registered = false;
            }
            if (orientationSensor != null) {
                orientationSensor.stop();
            }
        }
        // Unbinding and clearing the reference makes onResume bind again. The service callbacks
        // are then registered anew in onServiceConnected.
        if (brataniaService != null) {
            getActivity().unbindService(brataniaConnection);
            brataniaService = null;
        }

        if (arSceneView != null) {
            arSceneView.pause();
        }
    }

    /**
     * Continues the work that onResume skipped while permissions were missing. PERMISSION_REQ_CODE
     * marks the camera, fine-location and storage request; REQUEST_PERMISSIONS marks the Bluetooth
     * request from onCreateView. An empty result array, as delivered when the request is
     * interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults );
        if (grantResults.length > 0) {
            logger.logInfo("onRequestPermissionsResult grantresult length > 0");
            if (requestCode == PERMISSION_REQ_CODE) {
                logger.logInfo("onRequestPermissionsResult entrata nella code request");
                // Indices 0 to 2 match the three permissions onResume requests, in the order
                // camera, fine location, storage, and all three must be granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    // From here the steps repeat onResume after its permission check: sensors,
                    // service binding, ARCore session and scene listener.
                    if(!externalMode) {
                        if (rotationSensor != null) {
                            rotationSensor.registerSensors(getActivity());
                        }
                        if (orientationSensor != null) {
                            orientationSensor.start();
                        }
                    }
                    if (brataniaService == null) {
                        Intent brataniaServiceIntent = new Intent(getActivity(), BrataniaService.class);
                        getActivity().bindService(brataniaServiceIntent, brataniaConnection, Context.BIND_AUTO_CREATE);
                    }
                    if (arSceneView == null) {
                        return;
                    }
                    //arset
                    if (arSceneView.getSession() == null) {
                        Session session = null;
                        try {
                            // An UnavailableException is logged and leaves session null, which
                            // leads to the requestInstall call below.
                            session = LineObject.createSession(getActivity(), installRequested);
                        } catch (UnavailableException ie) {
                            logger.logError("Errore ie:"+ie.toString());
                            ie.printStackTrace();
                        }

                        if (session != null) {
                            // Plane finding and light estimation are switched off.
                            // LATEST_CAMERA_IMAGE makes each session update return immediately
                            // with the newest camera image instead of blocking for a new one.
                            Config config = new Config(session);
                            config.setPlaneFindingMode(Config.PlaneFindingMode.DISABLED);
                            config.setLightEstimationMode(Config.LightEstimationMode.DISABLED);
                            config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);

                            CameraConfigFilter cameraConfigFilter = new CameraConfigFilter(session);
                            // Only 30 fps camera configurations are offered to chooseCameraConfig,
                            // which takes the narrowest of the first three.
                            cameraConfigFilter.setTargetFps(EnumSet.of(
                                    CameraConfig.TargetFps.TARGET_FPS_30));
                            List<CameraConfig> cameraConfigs = session.getSupportedCameraConfigs(
                                    cameraConfigFilter);

                            CameraConfig cameraConfig = chooseCameraConfig(cameraConfigs, CameraResolution.LOW_RESOLUTION);
                            config.setFocusMode(Config.FocusMode.AUTO);
                            session.configure(config);
                            // The camera configuration is applied to the session before
                            // setupSession hands the session to the scene view.
                            session.setCameraConfig(cameraConfig);
                        }

                        // A null session means ARCore could not be created. The requestInstall
                        // result is kept in installRequested, and setup stops until the next
                        // attempt.
                        if (session == null) {
                            installRequested = LineObject.requestInstall(getActivity());
                            return;
                        } else {
                            arSceneView.setupSession(session);
                        }
                    }
                    try {
                        arSceneView.resume();
                        // sceneUpdateAdded is set when the listener is added, so it is added
                        // only once.
                        if (!sceneUpdateAdded) {
                            arSceneView.getScene().addOnUpdateListener(frameTime -> onSceneUpdate(this, frameTime));
                            sceneUpdateAdded = true;
                        }
                    } catch (CameraNotAvailableException ie) {
                        logger.logError("Errore ie:"+ie.toString());
                        ie.printStackTrace();
                    }
                }else{
                    // Permessi non concessi : Alert Dialog
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.ar_title_permission))
                            .setMessage(getString(R.string.permissions_neglected))
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining any of the three permissions ends the host
                                    // activity once this non-cancellable dialog is confirmed.
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if (requestCode == REQUEST_PERMISSIONS) {
                // Every Bluetooth-related permission must be granted before Bluetooth is enabled
                // and discovery begins; otherwise nothing further happens.
                boolean allGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    ensureBluetoothEnabled();
                }
            }else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults );
            }
        }
    }

    /*
     * Per-frame update of the AR scene: camera attitude, overlay orientation,
     * GPS alert icon and frame rate.
     */
    public static void onSceneUpdate(WelrelioArFragment fragment, FrameTime frameTime) {
        fragment.sceneUpdateAdded = true;
        // When the scene view has no AR frame yet, the whole update does nothing.
        Frame frame = fragment.arSceneView.getArFrame();

        if (frame != null) {
            // arCamera and arCameraFrame hold the same frame's camera: the first is read for pose
            // values in the logs, the second is handed to the ProjectionManager.
            fragment.arCamera = frame.getCamera();
            fragment.arCameraFrame = frame.getCamera();

            long curTime = System.nanoTime();
            // Timeout in nanoseconds for the GPS alert icon: 1 s of receiver silence in external
            // mode, 6 s otherwise. If the last accepted packet came 2 s ago, the icon shows in
            // external mode and stays hidden in phone mode.
            double timeLimit = fragment.externalMode?1000000000:6000000000.0;
            if(Math.abs(curTime - fragment.lastDataTime) < timeLimit){
                fragment.gpsAlertIcon.setVisibility(View.INVISIBLE);
            }else{
                fragment.gpsAlertIcon.setVisibility(View.VISIBLE);
            }
            // Ottenere l'oggetto intrinseche della telecamera

            CameraIntrinsics intrinsics = frame.getCamera().getImageIntrinsics();

            // Ottenere la lunghezza focale dalla telecamera
            float[] focalLength = intrinsics.getFocalLength(); // [fx, fy]

            // Ottenere il punto principale dalla telecamera
            float[] principalPoint = intrinsics.getPrincipalPoint(); // [cx, cy]

            // Ottenere le dimensioni dell'immagine
            int[] imageDimensions = intrinsics.getImageDimensions(); // [width, height]

            // Calcolare metà dell'apertura focale (FOV) in radianti
            float fovXRadians = (float) Math.atan2(imageDimensions[0], 2 * focalLength[0]);
            // Each angle is half the field of view, atan(size / (2 × focal length)). For example,
            // a width of 640 px with fx 500 px gives atan(0.64) ≈ 0.57 rad ≈ 32.6°, so the full
            // horizontal view is about 65°.
            float fovYRadians = (float) Math.atan2(imageDimensions[1], 2 * focalLength[1]);

            // Calcola l'orientamento della camera dal quaternione della posa
            Quaternion q = new Quaternion(fragment.arCamera.getPose().qx(), fragment.arCamera.getPose().qy(), fragment.arCamera.getPose().qz(), fragment.arCamera.getPose().qw());
            // Euler angles from the pose quaternion (x, y, z, w), each negated; the third also has
            // π/2 added before the negation. For the identity quaternion (0, 0, 0, 1) the result
            // is north 0, height 0 and east −π/2 (−90°).
            Point3f updatedCameraAttitude = new Point3f(
                    -(float) Math.atan2(2 * q.x * q.w - 2 * q.y * q.z, 1 - 2.0 * (q.x * q.x) - 2.0 * (q.z * q.z)),
                    -(float) Math.atan2(2 * q.y * q.w - 2 * q.x * q.z, 1 - 2.0 * (q.y * q.y) - 2.0 * (q.z * q.z)),
                    -((float) Math.asin(2 * q.x * q.y + 2 * q.z * q.w)+(float)Math.PI/2));
            fragment.cameraAttitude = updatedCameraAttitude;

            // The orientation and the pole-to-phone offset (0.36 m with the default heights) reach
            // the overlay once per frame. After enterArMode, dataReceived is false here.
            if (fragment.arOverlayEnabled) {
                int rotation = OrientationTracker.getDisplayRotation(fragment.getActivity());
                fragment.overlayManager.updateOrientation(fragment.cameraAttitude, rotation, fragment.externalMode, fragment.dataReceived, fragment.arCameraFrame, fragment.poleHeight - fragment.phoneHeight, fragment.phoneHeight);
            }

            // Per-frame AR pose and filter-correction entry. writeSimulationLog drops it unless
            // simulation is on and receiver data has been accepted.
            if(fragment.externalMode) {
                fragment.writeSimulationLog("SPdata_"+
                        "Rx_" + Math.toDegrees(fragment.cameraAttitude.north) + "_Ry_" + Math.toDegrees(fragment.cameraAttitude.height) + "_Rz_" + Math.toDegrees(fragment.cameraAttitude.east) +
                        "_x_" + fragment.arCamera.getPose().tx() + "_y_" + fragment.arCamera.getPose().ty() + "_z_" + fragment.arCamera.getPose().tz() +
                        "_deltadispl_x_" + fragment.overlayManager.cameraCorrection.northing + "_y_" + fragment.overlayManager.cameraCorrection.easting + "_z_" + fragment.overlayManager.cameraCorrection.height);
            }

            if(fragment.externalMode){
                if (fragment.externalLocation != null) {
                    // Haversine distance (m) between the external location and a fixed reference point
                    float latitude = (float) fragment.externalLocation.getLatitude();
                    float longitude = (float) fragment.externalLocation.getLongitude();
                    Ellipsoid ellipsoid = GeoMath.projection;
                    // Differences in radians between a fixed reference latitude and longitude and
                    // the external position. latTerm is sin² of half the latitude difference, and
                    // cosProduct is the product of the two latitude cosines.
                    double deltaLat = Math.toRadians(45.99165F - latitude);
                    double deltaLon = Math.toRadians(11.265289F - longitude);
                    double halfDeltaLat = deltaLat / 2.0;
                    double sinHalfDeltaLat = Math.sin(halfDeltaLat);
                    double latTerm = Math.sin(halfDeltaLat) * sinHalfDeltaLat;
                    double cosLat = Math.cos(Math.toRadians(latitude));
                    double cosProduct = Math.cos(Math.toRadians(45.99165F)) * cosLat;
                    double halfDeltaLon = deltaLon / 2.0;
                    double haversine = SinTermSum.sinTimesPlus(halfDeltaLon, Math.sin(halfDeltaLon) * cosProduct, latTerm);
                    // The great-circle angle 2·atan2(√h, √(1−h)) times an earth radius of 6,371 km
                    // gives metres. The value passes through float before it enters the text.
                    double distance = (double) (float) (Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0 - haversine)) * 2.0 * 6.371E06);
                    String logString = String.format(fragment.gpsLogFormat,
                            "CPU",
                            "Texture",
                            distance,
                            (float) fragment.overlayManager.getTotalLineCount(),
                            fragment.overlayManager.getAngleDebugValues()[3], fragment.overlayManager.getAngleDebugValues()[4],
                            fragment.fixQuality,
                            "CPU",           /* cpu or gpu */
                            fragment.overlayManager.getAngleDebugValues()[0], fragment.overlayManager.getAngleDebugValues()[1], fragment.overlayManager.getAngleDebugValues()[2],
                            fragment.arCamera.getPose().tx(), fragment.arCamera.getPose().ty(), fragment.arCamera.getPose().tz(),
                            Math.toDegrees(updatedCameraAttitude.north), Math.toDegrees(updatedCameraAttitude.height), Math.toDegrees(updatedCameraAttitude.east), /* in deegrees */
                            fragment.overlayManager.cameraCorrection.northing, fragment.overlayManager.cameraCorrection.easting, fragment.overlayManager.cameraCorrection.height,
                            fragment.lastYaw, fragment.fps
                    );
                }
            }else {
                // getVerticalAccuracyMeters and getBearingAccuracyDegrees exist from API 26, hence
                // the version check. In phone mode this text still needs externalLocation, which
                // only receiver packets set.
                if (fragment.externalLocation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    float accuracy = fragment.externalLocation.getAccuracy();
                    float verticalAccuracy = fragment.externalLocation.getVerticalAccuracyMeters();
                    fragment.externalLocation.getBearingAccuracyDegrees();
                    float bearing = fragment.externalLocation.getBearing();
                    String logString = String.format(fragment.sensorLogFormat,
                            "CPU",
                            "Texture",
                            focalLength[0], focalLength[1],
                            verticalAccuracy, accuracy,
                            "CPU",
                            (float) fragment.overlayManager.getTotalLineCount(),
                            bearing,    /*heading gps */
                            fragment.arCamera.getPose().tx(), fragment.arCamera.getPose().ty(), fragment.arCamera.getPose().tz(),
                            Math.toDegrees(updatedCameraAttitude.north), Math.toDegrees(updatedCameraAttitude.height), Math.toDegrees(updatedCameraAttitude.east), /* in deegrees */
                            fragment.overlayManager.cameraCorrection.northing, fragment.overlayManager.cameraCorrection.easting, fragment.overlayManager.cameraCorrection.height, /* metri  */
                            fragment.overlayManager.referenceOrientation.height, fragment.fps
                    );
                }
            }

            // Every tenth update the fps becomes ten frames divided by the elapsed milliseconds;
            // for example, 10 frames in 333 ms give 10000 / 333 ≈ 30.0. Because lastFrameTime
            // starts at 0, the first value, on the tenth update, divides by the whole wall-clock
            // time and is close to zero.
            if (fragment.frameCount % 10 == 0) {
                double currentTime = System.currentTimeMillis();
                fragment.fps = (float) (10000.0 / (currentTime - fragment.lastFrameTime));
                fragment.lastFrameTime = (double) System.currentTimeMillis();
            }
            fragment.frameCount++;
            // The intrinsics view receives an empty string on every frame.
            String intrinsicsText = "";

            fragment.cameraIntrinsicsView.setText(intrinsicsText);

        }
    }

    /**
     * On API 23 and later, requests camera, fine location and storage and returns until they are
     * granted. onRequestPermissionsResult then performs the rest of the setup.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean permissionsGranted;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//verifica se la versione è tra le ultime
            if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)||
                    (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)||
                    (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){//permessi camera gps archiviazione
                permissionsGranted = false;

                // When the system advises a rationale for any of the three permissions, a
                // non-cancellable dialog explains it first. OK repeats the request, and Cancel
                // finishes the host activity.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) ||
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)||
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))  {
                    // Mostra AlertDialog che spiega l'importanza dei permessi
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.ar_title_permission))
                            .setMessage(getString(R.string.ar_testo_permission))
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {//premuto ok richiede permessi rimasti
                                public void onClick(DialogInterface dialog, int which) {
                                    String[] permissions= new String[]{ Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    requestPermissions(permissions, PERMISSION_REQ_CODE);
                                }
                            })
                            .setCancelable(false)
                            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                                }
                            })
                            .show();
                } else {
                    String[] permissions= new String[]{ Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestPermissions(permissions, PERMISSION_REQ_CODE);
                    logger.logInfo("checkpermission permessi non validi aspetto risposta utente");
                }
            } else {
                logger.logInfo("checkpermission permessi validi");
                // Permessi già concessi
                permissionsGranted = true;
            }
        } else
        {
            logger.logInfo("checkpermission permessi validi");
            permissionsGranted = true;
        }
        if (!permissionsGranted) {
            return;
        }

        // The phone trackers run only in phone mode; in external mode the receiver supplies
        // position and attitude.
        if(!externalMode) {
            if (rotationSensor != null) {
                rotationSensor.registerSensors(getActivity());
            }
            if (orientationSensor != null) {
                orientationSensor.start();
            }
        }
        // Binding is skipped while a connection is held. onPause clears brataniaService, so each
        // resume binds once, and BIND_AUTO_CREATE starts the service if needed.
        if (brataniaService == null) {
            Intent brataniaServiceIntent = new Intent(getActivity(), BrataniaService.class);
            getActivity().bindService(brataniaServiceIntent, brataniaConnection, Context.BIND_AUTO_CREATE);
        }
        // Permissions ok, we can now continue preparing the tracking

        // Arset
        if (arSceneView == null) {
            return;
        }
        // A session is created only once; later resumes reuse the one already attached to the
        // scene view.
        if (arSceneView.getSession() == null) {
            Session session = null;
            try {
                session = LineObject.createSession(getActivity(), installRequested);
            } catch (UnavailableException ie) {
                logger.logError("Errore ie:"+ie.toString());
                ie.printStackTrace();
            }
            if (session != null) {
                Config config = new Config(session);
                config.setPlaneFindingMode(Config.PlaneFindingMode.DISABLED);
                config.setLightEstimationMode(Config.LightEstimationMode.DISABLED);
                config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);

                CameraConfigFilter cameraConfigFilter = new CameraConfigFilter(session);
                cameraConfigFilter.setTargetFps(EnumSet.of(
                        CameraConfig.TargetFps.TARGET_FPS_30));
                List<CameraConfig> cameraConfigs = session.getSupportedCameraConfigs(
                        cameraConfigFilter);

                CameraConfig cameraConfig = chooseCameraConfig(cameraConfigs, CameraResolution.LOW_RESOLUTION);
                config.setFocusMode(Config.FocusMode.AUTO);
                session.configure(config);
                session.setCameraConfig(cameraConfig);
            }
            if (session == null) {
                installRequested = LineObject.requestInstall(getActivity());
                return;
            }
            arSceneView.setupSession(session);
        }
        try {
            arSceneView.resume();
            if (!sceneUpdateAdded) {
                arSceneView.getScene().addOnUpdateListener(frameTime -> onSceneUpdate(this, frameTime));
                sceneUpdateAdded = true;
            }
        } catch (CameraNotAvailableException ie) {
            logger.logError("Errore ie:"+ie.toString());
            ie.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.logInfo("Onstop");
        Log.d("LOGIN","onstop");
    }

    /**
     * Whether the external GPS button may show in phone mode. It is set through setEnableGPSExt
     * and applied when the view is created.
     */
    public boolean gpsButtonEnabled = true;

    /**
     * Picks an index in chooseCameraConfig's width-sorted list: LOW takes 0, MEDIUM 1 and HIGH 2.
     */
    public enum CameraResolution {
        LOW_RESOLUTION,
        MEDIUM_RESOLUTION,
        HIGH_RESOLUTION,
    }

    /**
     * Request code for the camera, location and storage permissions; REQUEST_PERMISSIONS marks the
     * Bluetooth ones.
     */
    private final static int PERMISSION_REQ_CODE=1;

    /**
     * Tracks whether bluetoothReceiver is registered, so it is registered at most once and
     * unregistered only when registered.
     */
    private boolean bluetoothReceiverRegistered = false;

    /**
     * With Bluetooth off, the user is asked to turn it on, and discovery starts from
     * onActivityResult on RESULT_OK. With Bluetooth on, discovery starts now.
     */
    private void ensureBluetoothEnabled() {
        if (!bluetoothAdapter.isEnabled()) {
            Intent requestBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(requestBluetooth, REQUEST_ENABLE_BT);
        } else {
            startBluetoothDiscovery();
        }
    }

    private void startBluetoothDiscovery() {
        final IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        if (!bluetoothReceiverRegistered) {
            getActivity().registerReceiver(bluetoothReceiver, intentFilter);
            bluetoothReceiverRegistered = true;
        }
        // Drops devices from an earlier discovery before a new one starts.
        if (!discoveredDevices.isEmpty()) {
            discoveredDevices.clear();
        }
        // Results arrive as ACTION_FOUND broadcasts in bluetoothReceiver.
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Switches position and attitude to the external receiver. The GPS button is hidden and the
     * phone's attitude and location trackers are stopped.
     */
    private void enterExternalGpsMode() {
        externalMode = true;
        gpsFab.setVisibility(View.INVISIBLE);
        // Unregister the rotation sensor listener
        if (rotationSensor != null && rotationSensor.registered) {
            rotationSensor.sensorManager.unregisterListener(rotationSensor);
            rotationSensor.registered = false;
        }
        if (orientationSensor != null) {
            orientationSensor.stop();
        }
        // Rebuilds all points and lines because their heights depend on externalMode. For example,
        // a point moves from −0.6 m to −phoneHeight, which is −1.5 m with the defaults.
        if(arObjects!=null){
            updatepoints(arObjects, 0);
        }
    }

    /**
     * Returns to the phone trackers after the receiver fails or none is chosen. Clearing
     * dataReceived also stops simulation logging until receiver data is accepted again.
     */
    private void enterArMode() {
        dataReceived=false;
        externalMode = false;
        gpsFab.setVisibility(View.VISIBLE);
        // Location tracking restarts only if fine-location permission is granted, while the
        // rotation tracker is registered without a check.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Start GPS location tracking
            orientationSensor.start();
        }
        if (rotationSensor != null) {
            rotationSensor.registerSensors(getActivity());
        }
        if(arObjects!=null){
            updatepoints(arObjects, 0);
        }
    }

    // BroadcastReceiver for ACTION_FOUND and ACTION_PAIRING_REQUEST
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        // Handles the two actions that startBluetoothDiscovery registers.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction())){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName = device.getName();
                String deviceHardwareAddress = device.getAddress(); // MAC address

                // A found device becomes selectedDevice when its name contains one of four fixed
                // identifiers; with several matches, the last one found wins. Devices without a
                // name are ignored.
                if (deviceName != null && (deviceName.contains("STNS8639") || deviceName.contains("S500321")
                        || deviceName.contains("S10A3570") || deviceName.contains("S940111"))) {
                    Toast.makeText(Utility.mCtx, getString(R.string.device) + deviceName,
                            Toast.LENGTH_SHORT).show();
                    selectedDevice = device;
                }
            } else if(intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST))
            {
                try {
                    BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Pairing requests for any device other than selectedDevice are left
                    // untouched.
                    if (mDevice == null || selectedDevice == null
                            || !selectedDevice.getAddress().equals(mDevice.getAddress())) {
                        return;
                    }
                    byte[] pinBytes;
                    // A fixed PIN is converted through BluetoothDevice's hidden convertPinToBytes
                    // method, reached by reflection, then set on the device, and the pairing is
                    // confirmed. Any exception ends the handler without a message.
                    pinBytes = (byte[]) BluetoothDevice.class.getMethod("convertPinToBytes", String.class).invoke(BluetoothDevice.class, "1234");
                    mDevice.setPin(pinBytes);
                    mDevice.setPairingConfirmation(true);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Activity request codes for enabling Bluetooth, for the Bluetooth permission request and for
     * the device search activity. onActivityResult and onRequestPermissionsResult branch on them.
     */
    private static final int REQUEST_ENABLE_BT = 700;
    private static final int REQUEST_PERMISSIONS = 701;
    private static final int REQUEST_BT_DEVICE_SCAN = 123;

    /**
     * Set in onServiceConnected and cleared in onPause and onServiceDisconnected; a non-null value
     * means onResume does not bind again.
     */
    public BrataniaService brataniaService = null;


    /**
     * On connection the current status is handled once, callbacks for later status changes and
     * data are registered, and the latest stored packet is applied.
     */
    public ServiceConnection brataniaConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            BrataniaService.BrataniaServiceBinder binder = (BrataniaService.BrataniaServiceBinder) service;
            brataniaService = binder.getService();
            // Status codes as this code handles them: 1 connected, 0 disconnected, −1 error. Any
            // other value leads straight to the callback registration below.
            int currentBrataniaStatus = brataniaService.getCurrentBrataniaStatus();
            Log.d("CheckFLowService", "onServiceConnected()");

            logger.logInfo("onServiceConnected");
            if (currentBrataniaStatus == 1) {
                Log.d("CheckFLowService", "BrataniaService.CONNECT");
                logger.logInfo("BrataniaService.CONNECT");
                writeSimulationLog("BrataniaService.CONNECT");
                if (connectionDialog != null) {
                    connectionDialog.dismiss();
                    connectionDialog = null;
                }
            } else if (currentBrataniaStatus == 0) {
                logger.logInfo("BrataniaService.DISCONNECT");
                Log.d("CheckFLowService", "BrataniaService.DISCONNECT");
                writeSimulationLog("BrataniaService.DISCONNECT");
            } else if (currentBrataniaStatus == -1) {
                Log.d("CheckFLowService", "BrataniaService.ERROR");

                logger.logError("BrataniaService.ERROR");
                writeSimulationLog("BrataniaService.ERROR");

                Toast.makeText(Utility.mCtx, getString(R.string.disconnected),
                        Toast.LENGTH_SHORT).show();
                // An error falls back to phone mode and stops the service. The user is then
                // offered a reconnect to the same selectedDevice.
                enterArMode();
                BrataniaService.stopBrataniaService(getActivity());

                // The null check keeps at most one interrupted-connection dialog, and both of its
                // buttons dismiss it and clear the field.
                if (connectionDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Utility.mCtx);
                    builder.setTitle(getString(R.string.warning));
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.interrupted_external_connection)).
                            setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        // Reconnecting re-enters external mode and restarts the
                                        // service with the previously selected device.
                                        enterExternalGpsMode();
                                        BrataniaService.startBrataniaService(getActivity(), selectedDevice, 0.0, true);
                                    connectionDialog.dismiss();
                                    connectionDialog = null;
                                }
                            }).
                            setNegativeButton(getString(R.string.chiudi), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    connectionDialog.dismiss();
                                    connectionDialog = null;
                                }
                            });
                    connectionDialog = builder.create();
                    connectionDialog.show();
                }
            }
            // Registered on every connection, so each rebind after onPause installs fresh
            // callbacks tied to this fragment.
            brataniaService.setChangeBrataniaStatusCallback(new BrataniaService.OnChangeBrataniaStatusCallback() {

                @Override
                public void onBrataniaConnected() {
                    Log.d("CheckFLowService", "onBrataniaConnected()");

                    logger.logInfo("onBrataniaConnected()");
                    writeSimulationLog("onBrataniaConnected()");
                    Toast.makeText(Utility.mCtx, getString(R.string.connected),
                            Toast.LENGTH_SHORT).show();

                        // A reported connection switches to external mode and closes any open
                        // reconnect dialog.
                        enterExternalGpsMode();

                    if (connectionDialog != null) {
                        connectionDialog.dismiss();
                        connectionDialog = null;
                    }
                    Toast.makeText(Utility.mCtx, getString(R.string.connected),
                            Toast.LENGTH_SHORT).show();
                }

                // A disconnection only shows a toast: unlike onBrataniaError, the mode stays
                // external and no dialog opens.
                @Override
                public void onBrataniaDisconnected() {
                    Log.d("CheckFLowService", "onBrataniaDisconnected()");

                    logger.logInfo("onBrataniaDisconnected()");
                    writeSimulationLog("onBrataniaDisconnected()");
                    Toast.makeText(Utility.mCtx, getString(R.string.disconnected),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onBrataniaError(String errorMessage) {
                    writeSimulationLog("onBrataniaError()" + errorMessage);

                    logger.logError("onBrataniaError():" + errorMessage);
                        // Same recovery as status −1, except that on OK the service is started
                        // before enterExternalGpsMode runs.
                        enterArMode();
                        BrataniaService.stopBrataniaService(getActivity());

                        if (connectionDialog == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Utility.mCtx);
                            builder.setTitle(getString(R.string.warning));
                            builder.setCancelable(false);
                            builder.setMessage(getString(R.string.interrupted_external_connection)).
                                    setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            BrataniaService.startBrataniaService(getActivity(), selectedDevice, 0.0, true);
                                                    enterExternalGpsMode();
                                                    connectionDialog.dismiss();
                                                    connectionDialog = null;
                                        }
                                    }).
                                    setNegativeButton(R.string.chiudi, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            connectionDialog.dismiss();
                                            connectionDialog = null;
                                        }
                                    });
                            connectionDialog = builder.create();
                            connectionDialog.show();
                        }

                    Toast.makeText(Utility.mCtx, errorMessage, Toast.LENGTH_SHORT).show();
                }

            });
            // Applies the packet the service already holds, so the overlay can update without
            // waiting for the next one. Unlike onDataAvailable, it runs in either mode and leaves
            // fixQuality, yawHistory and externalLocation unchanged.
            GpsData data = brataniaService.getLastGpsData();
            if (data != null) {
                double latitude = data.getLatitude();
                double longitude = data.getLongitude();
                            gpsFab.setVisibility(View.INVISIBLE);
                            // A packet counts as a duplicate when latitude, longitude and yaw all
                            // equal the last accepted values.
                            final boolean isEqualToLast = latitude == location.getLatitude()
                    && longitude == location.getLongitude()
                    && lastYaw == (float) data.getYaw();
                            // Acceptance needs a fix quality above 3, getGeinsUsage returning
                            // true, non-zero coordinates and a non-duplicate reading.
                            if (data.getFixQuality() > 3 && data.getGeinsUsage()
                    && latitude != 0 && longitude != 0 && !isEqualToLast) {

                if (brataniaDataEnabled) {
                    if(onBrataniaDataChangeListener!=null){
                        onBrataniaDataChangeListener.onChangeBrataniaData(data);
                    }
                    lastDataTime=System.nanoTime();
                    dataReceived = true;
                    lastYaw = (float) data.getYaw();
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);

                    // Receiver attitude puts roll in north, yaw in height and pitch in east, the
                    // same slots cameraAttitude fills from the AR pose.
                    Point3f updatedBrataniaAttitude = new Point3f(1);
                    updatedBrataniaAttitude.north = (float) data.getRoll();
                    updatedBrataniaAttitude.height = lastYaw;
                    updatedBrataniaAttitude.east = (float) data.getPitch();
                    brataniaAttitude = updatedBrataniaAttitude;
                    // These arguments are built before writeSimulationLog checks its flags, so
                    // the entry is skipped until an AR frame has set cameraAttitude and arCamera.
                    if (externalMode && cameraAttitude != null && arCamera != null) {
                        writeSimulationLog("AcmeData_x_" + updatedBrataniaAttitude.north + "_y_" + updatedBrataniaAttitude.height + "_z_" + updatedBrataniaAttitude.east + "_state_" + data.getFixQuality() + "_stateGein_" + data.getFixQualityGeins() +
                                "SPdata_" +
                                "Rx_" + Math.toDegrees(cameraAttitude.north) + "_Ry_" + Math.toDegrees(cameraAttitude.height) + "_Rz_" + Math.toDegrees(cameraAttitude.east) +
                                "_x_" + arCamera.getPose().tx() + "_y_" + arCamera.getPose().ty() + "_z_" + arCamera.getPose().tz() + "_Lat_" + latitude + "_Lon_" + longitude);
                    }
                    int rotation = OrientationTracker.getDisplayRotation(getActivity());
                    double altitude = data.getAltitude();
                    data.getL1mm();
                    // Hands the receiver position, both attitudes and the pole-to-phone offset to
                    // the ProjectionManager. cameraAttitude and arCameraFrame are still null if no
                    // AR frame has arrived.
                    overlayManager.updateMeasurement(location, brataniaAttitude,
                            rotation,
                            cameraAttitude,
                            arCameraFrame, useFilter, poleHeight - phoneHeight, phoneHeight, altitude, data.getFixQualityGeins());

                }
            }
            }
            // Live packets are accepted only in external mode, under the same rules as the stored
            // packet plus brataniaDataEnabled.
            brataniaService.setOnAvailableBrataniaDataCallback(new BrataniaService.OnAvailableBrataniaDataCallback() {

                @Override
                public void onDataAvailable(GpsData gpsData) {
                    if (externalMode) {
                        double latitude = gpsData.getLatitude();
                        double longitude = gpsData.getLongitude();
                        Log.d("ArnetLog","dataavailable:");
                        gpsFab.setVisibility(View.INVISIBLE);
                        final boolean isEqualToLast = latitude == location.getLatitude()
                                && longitude == location.getLongitude()
                                && lastYaw == (float) gpsData.getYaw();
                        // Stored before the acceptance test, so the diagnostics also show the
                        // quality of rejected packets.
                        fixQuality= (float) gpsData.getFixQuality();
                        if (gpsData.getFixQuality()>3 && gpsData.getGeinsUsage()
                                    && latitude != 0 && longitude != 0 && brataniaDataEnabled && !isEqualToLast) {
                                Log.d("ArnetLog","dataavailable:");
                                if(onBrataniaDataChangeListener!=null){
                                    onBrataniaDataChangeListener.onChangeBrataniaData(gpsData);
                                }
                                lastDataTime=System.nanoTime();
                                dataReceived = true;
                                Log.d("ArnetLog","dataavailable:");


                                Point3f updatedBrataniaAttitude = new Point3f(1);
                                lastYaw = (float) gpsData.getYaw();
                                updatedBrataniaAttitude.north = (float) gpsData.getRoll();
                                updatedBrataniaAttitude.height = lastYaw;
                                updatedBrataniaAttitude.east = (float) gpsData.getPitch();

                                location.setLatitude(latitude);
                                location.setLongitude(longitude);
                                // Keeps at most two yaws: after 10, 20 and 30 the list holds 20
                                // and 30.
                                yawHistory.add((float) gpsData.getYaw());
                                if (yawHistory.size() > 2)
                                    yawHistory.remove(0);
                                // The listener gets a fresh Location carrying only latitude and
                                // longitude. externalLocation is updated only when a listener
                                // exists.
                                if(onLocationChangeListener!=null){
                                    Location locationExt = new Location("EXT_GPS");
                                    locationExt.setLatitude(location.getLatitude());
                                    locationExt.setLongitude(location.getLongitude());
                                    onLocationChangeListener.onChangeLocationClass(locationExt); //aggiornamento location Class
                                    externalLocation=locationExt;
                                }

                                brataniaAttitude = updatedBrataniaAttitude;
                                if (externalMode && cameraAttitude != null && arCamera != null) {
                                    writeSimulationLog("AcmeData_x_" + updatedBrataniaAttitude.north + "_y_" + updatedBrataniaAttitude.height + "_z_" + updatedBrataniaAttitude.east + "_state_" + gpsData.getFixQuality() + "_stateGein_" + gpsData.getFixQualityGeins() +
                                            "SPdata_" +
                                            "Rx_" + Math.toDegrees(cameraAttitude.north) + "_Ry_" + Math.toDegrees(cameraAttitude.height) + "_Rz_" + Math.toDegrees(cameraAttitude.east) +
                                            "_x_" + arCamera.getPose().tx() + "_y_" + arCamera.getPose().ty() + "_z_" + arCamera.getPose().tz() + "_Lat_" + latitude + "_Lon_" + longitude);
                                }
                                int rotation = OrientationTracker.getDisplayRotation(getActivity());
                                double altitude = gpsData.getAltitude();
                                gpsData.getL1mm();
                                overlayManager.updateMeasurement(location, brataniaAttitude,
                                        rotation,
                                        cameraAttitude, arCameraFrame, useFilter, poleHeight-phoneHeight, phoneHeight, altitude, gpsData.getFixQualityGeins());
                        }
                    }
                }
            });
        }

        // Clearing the reference makes the next onResume bind again.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            logger.logInfo("onServiceDisconnected()");
            writeSimulationLog("onServiceDisconnected()");
            brataniaService = null;
        }

    };


    public ImageView gpsAlertIcon;
    /**
     * Camera of the latest AR frame. It stays null until onSceneUpdate sees a frame, which the
     * receiver callbacks check before logging.
     */
    public Camera arCamera;
    public Camera arCameraFrame;//per calcolare le linee
    /**
     * System.nanoTime of the last accepted receiver packet. onSceneUpdate compares it with the
     * current time to decide whether the GPS alert icon shows.
     */
    public float lastDataTime = 0f;
    /**
     * Yaw of the last accepted packet, used in the duplicate test and in the external-mode
     * diagnostics.
     */
    public float lastYaw = 0f;
    public float lastRoll = 0f;

    /**
     * Attitude derived from the AR camera pose on each frame; null until the first frame.
     */
    public Point3f cameraAttitude;
    /**
     * Attitude built from the last accepted receiver packet.
     */
    public Point3f brataniaAttitude;
    /**
     * Template filled in onSceneUpdate in external mode. The arguments there must follow the
     * placeholders in order and type, or String.format throws or mislabels values.
     */
    public String gpsLogFormat = "%s %s SPEXTGPSARCORE Numerilinee / distanza punto : (%.2f, %.2f)\n" +
            "\tPrevious azimutth ARc/Ston/quality packet: (%.2f, %.2f, %.2f)\n" +
            "\t%s displacementfilter: (%.3f, %.3f, %.3f)\n" +
            "\tPosition enviroment: (%.3f, %.3f, %.3f)\n" +
            "\tRotation enviroment: (%.3f, %.3f, %.3f)\n" +
            "\tDisplacemnt: (%.3f, %.3f, %.3f)\n" +
            "\tAcmeazimuth: ( %.3f)\n" +
            "\tFramerate: ( %.3f)";
    /**
     * Phone-mode counterpart, filled when externalLocation is set and the device runs API 26 or
     * later.
     */
    public String sensorLogFormat = "%s %s SPSENSOR Foc len: (%.2f, %.2f)\n" +
            "\tPrec Loc vert e orizz: (%.2f, %.2f)\n" +
            "\t%s Prec Azi Loc/ Numerilinee: (%.3f, %.3f)\n" +
            "\tPosition enviroment: (%.3f, %.3f, %.3f)\n" +
            "\tRotation enviroment: (%.3f, %.3f, %.3f)\n" +
            "\tDisplacemnt from lastGps: (%.3f, %.3f, %.3f)\n" +
            "\tSPazimuth: ( %.3f)\n" +
            "\tFramerate: ( %.3f)";

    /**
     * Appends one entry by reading the whole file and writing it back. Each line read gets a
     * newline, while the new entry is written without one; the next call reads it back as a last
     * line and adds the newline. So entries end up one per line, each suffixed with an underscore
     * and the current time in milliseconds.
     */
    private void writeSimulationLog(String data){
        if(simulationEnabled && dataReceived) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(simulationFile));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();

            } catch (IOException e) {
                // If reading fails the entry is still written, so the file then holds only the new
                // entry.
                logger.logError("Errore:" + e.toString());
            }
            String time = Long.valueOf(System.currentTimeMillis()).toString();

            try {
                FileOutputStream f = new FileOutputStream(simulationFile);
                f.write((text.toString() + data + "_" + time).getBytes());
                f.close();
            } catch (IOException e) {
                logger.logError("Errore:" + e.toString());
                e.printStackTrace();
            }

        }
    }

    /*
     * Chooses the camera configuration according to the passed resolution,
     * among the first three supported configurations sorted by image width.
     */
    public static CameraConfig chooseCameraConfig(
            List<CameraConfig> cameraConfigs, CameraResolution resolution) {
        Comparator<CameraConfig> widthComparator =
                (config1, config2) ->
                        ((Integer) (config1.getImageSize().getWidth())).compareTo(config2.getImageSize().getWidth());

        // Only the first three configurations in ARCore's order are considered, copied so the sort
        // leaves the caller's list unchanged. With widths 1920, 640 and 1280, LOW gives 640,
        // MEDIUM 1280 and HIGH 1920. LOW needs at least one entry, MEDIUM two and HIGH three.
        int configSize = Math.min(cameraConfigs.size(), 3);
        List<CameraConfig> resolutionList =
                new ArrayList<>(cameraConfigs.subList(0, configSize));

        Collections.sort(resolutionList, widthComparator);
        CameraConfig desiredConfig = resolutionList.get(0);
        switch (resolution) {
            case LOW_RESOLUTION:
                desiredConfig = resolutionList.get(0);
                break;
            case MEDIUM_RESOLUTION:
                desiredConfig = resolutionList.get(1);
                break;
            case HIGH_RESOLUTION:
                desiredConfig = resolutionList.get(2);
                break;
        }
        return desiredConfig;
    }


    /**
     * Handles the device search result and the Bluetooth enable request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_BT_DEVICE_SCAN){
            if (resultCode == getActivity().RESULT_OK) {
                // A device under the "BT_DEVICE" extra switches to external mode and starts the
                // receiver service for it. A missing device or a cancelled search returns to phone
                // mode with a toast.
                selectedDevice = data.getParcelableExtra("BT_DEVICE");
                if (selectedDevice != null) {
                    Log.d("CheckFLowService", "REQUEST_BT_DEVICE");
                    logger.logInfo("REQUEST_ENABLE_BT");
                    enterExternalGpsMode();
                    BrataniaService.startBrataniaService(getActivity(),selectedDevice,0.0, true);
                }else {
                    enterArMode();
                    Toast.makeText(getActivity(),getString(R.string.bluetooth_not_supported),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                enterArMode();
                Toast.makeText(getActivity(),getString(R.string.result_scan_device),
                        Toast.LENGTH_SHORT).show();
            }

        }else if (requestCode == REQUEST_ENABLE_BT) {
            // Discovery starts only if the user turned Bluetooth on; a refusal only shows a toast.
            Log.d("CheckFLowService", "REQUEST_ENABLE_BT");
            logger.logInfo("REQUEST_ENABLE_BT");
            if (resultCode == getActivity().RESULT_OK) {
                startBluetoothDiscovery();
            } else {
                Toast.makeText(getActivity(), getString(R.string.bluetooth_not_enabled),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Keep
    public interface OnLocationChangeListener {
        @Keep
        void onChangeLocationClass(Location locationClass);
    }
    /**
     * Receives each accepted receiver packet before the fragment applies it.
     */
    @Keep
    public interface OnBrataniaDataChangeListener {
        @Keep
        void onChangeBrataniaData(GpsData gpsData);
    }

    @Keep
    public void setEnableGPSExt(boolean result) {
        // Has no effect in external mode. Before the view exists only the flag is set, and
        // onCreateView hides the button from it.
        if (!externalMode) {
            if (gpsFab != null) {
                gpsFab.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
                gpsButtonEnabled = result;
            } else {
                gpsButtonEnabled = result;
            }
        }
    }

    /**
     * viewMode is read only when onCreateView builds the ProjectionManager, so calling this after
     * the view exists changes nothing there.
     */
    @Keep
    public void setViewMode(boolean mode) {
        viewMode = mode;
    }

    /**
     * Takes the radius in kilometres, and the views and ProjectionManager get metres, for example
     * 1.2 becomes 1200. Before the view exists only the field and the saved preference change, and
     * onCreateView later reads that saved value.
     */
    @Keep
    public void upDateRadius(float r) {

        if(hudView!=null&& arView!=null && radarView!=null && overlayManager!=null){
        hudView.maxDistance=r*1000;
        hudView.invalidate();

        arView.maxDistance=r*1000;//update viewAR
        arView.invalidate();//update viewAR

        radarView.maxRange=r*1000;//radar view
        radarView.invalidate();

        overlayManager.maxDistance = r*1000;
        }

        radius = r;
        if(prefs==null) {
            prefs=getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("Raggio",radius);
        editor.commit();
    }

    /**
     * Rebuilds points and lines from scratch. A first pass picks the icon atlas paths and collects
     * icon names. A second pass parses each object's WKT geometry into a Point or a Lines group,
     * then raster points are finalised and the new lists handed to the views.
     */
    @Keep
    public void updatepoints(ArrayList<ArObject> arObject, int loaderMode) {
                arObjects=arObject;
        points = new ArrayList<>();
                lines = new ArrayList<>();
                //Icone
                HashSet<String> uniqueNames = new HashSet<>();

                String pathIcon = "";
                String pathXmlIcon = "";
                // The last object whose two paths are both longer than one character sets the
                // atlas. Every draw object adds its icon name, and duplicates collapse in the set.
                for (int i = 0; i < arObject.size(); i++) {
                    DrawObject drawobject = arObject.get(i).getDrawobject();
                    if (drawobject != null) {
                    if (drawobject.pathXmlIcon.length() > 1 && drawobject.pathIcon.length() > 1) {
                        pathIcon = drawobject.pathIcon;
                        pathXmlIcon = drawobject.pathXmlIcon;
                    }
                        uniqueNames.add(drawobject.nameIcon);
                    }
                }
                boolean bitmapAvailable=false;
                String iconType="";
                // With no atlas paths, neither the loader nor the icon map is rebuilt, and every
                // point takes the SVG branch.
                if (pathIcon.length() > 1 && pathXmlIcon.length() > 1) {
                        try {
                            FragmentActivity context = getActivity();
                            iconLoader = new AtlasLoader(context, pathXmlIcon, pathIcon, uniqueNames, loaderMode);
                        } catch (IOException e) {
                            Log.d("ArLog",e.toString());
                            iconLoader = null;
                        }
                        // The icon type is the text after the last dot of pathIcon, so
                        // "icons/atlas.png" gives "png". A path without a dot yields the whole
                        // path, which selects the SVG branch.
                        String[] array = pathIcon.split("\\."); // Divide stringa in base
                        // all'estensione del file
                        iconType=array[array.length - 1]; // Ultimo elemento array = estensione

                iconDrawables=new HashMap<>();
                // Raster types load drawables keyed by icon name. If the loader failed, the map
                // stays empty and each point gets the green placeholder.
                if(iconType.equals("png")|| iconType.equals("jpg")||iconType.equals("img")) {
                    if (iconLoader != null) {
                        iconDrawables = iconLoader.load(); //caricare drawable
                    }
                    bitmapAvailable = true;
                    logger.logInfo("Icone immagini png,jpg,img");
                }else{
                    logger.logInfo("Caso Svg");
                }
            }

                logger.logInfo("Numero elementi:"+Integer.toString(arObject.size()));
                // A geometry that fails to parse is logged and skipped, so the output lists can be
                // shorter than the input.
                for (int i=0;i<arObject.size();i++)
                {
                    GeometryFactory geoFactory = new GeometryFactory();
                    WKTReader wktReader = new WKTReader(geoFactory);
                    Geometry geometry=null;
            try {
                String wkt = arObject.get(i).getGeometry();
                StringReader reader = new StringReader(wkt);
                try {
                    geometry = wktReader.read(reader);
                } finally {
                    reader.close();
                }
            }catch (Exception e){
                e.printStackTrace();
                logger.logInfo("Geometria non valida");
                Log.d("NimbusFragment","Geometria non valida");
            }
            if (geometry != null) {
                String geometryType=geometry.getGeometryType();
                ArObject arObj = arObject.get(i);
                boolean originValueTemp = false;
                String nameIcon = "";
                String colorIcon = "";
                DrawObject drawobject = arObj.getDrawobject();
                if (drawobject != null) {
                    nameIcon = drawobject.nameIcon;
                    colorIcon = drawobject.colorIcon;
                }
                if(geometryType.equals("Point")){
                    // WKT keeps longitude in x and latitude in y.
                    double lat=geometry.getCoordinate().y;
                    double lon=geometry.getCoordinate().x;
                    // The first input object marks its point as origin; if that object is not a
                    // Point, no point carries the flag.
                    if(i==0){
                        originValueTemp=true;
                    }
                    float vertOffset;
                            // Point height: −phoneHeight in external mode (−1.5 m by default),
                            // −0.9 for the one object id tested here, and −0.6 in phone mode.
                            if(externalMode){
                                vertOffset = -phoneHeight;
                                if(arObject.get(i).getId()==1565234570){
                                    vertOffset=-0.9f;
                                }
                            }else {
                                vertOffset = -0.6f; }// ARcore mode

                        // SVG branch: the icon is read from pathIcon/nameIcon. If that fails, the
                        // object's SVG resource is used, and after that the bundled testast.svg
                        // asset. Each of these is sized to 70 × 70 before rendering.
                        if(!bitmapAvailable){//icona svg
                            Location pointLocation = LocationFactory.createLocation(lat, lon, vertOffset);
                            String fileName = pathIcon +"/"+ nameIcon;
                            Bitmap bitmap=null;
                            int defaultResource=arObject.get(i).getIconSVG();
                            SVG svg=null;
                            try {
                                InputStream is = new FileInputStream(fileName);
                                try {
                                    svg = SVG.getFromInputStream(new BufferedInputStream(is));
                                } finally {
                                    is.close();
                                }
                            } catch (SVGParseException speix) {
                                speix.printStackTrace();
                                logger.logError("Bitmap from Svg error: ${e.message}");
                            } catch (FileNotFoundException fnf) {
                                fnf.printStackTrace();
                                logger.logError("Bitmap from Svg error: ${e.message}");
                            } catch (IOException ieoe) {
                                ieoe.printStackTrace();
                                logger.logError("Bitmap from Svg error: ${e.message}");
                            }

                            if (svg==null)
                            {
                                try {
                                    getContext().getResources().getResourceName(defaultResource);
                                    svg = SVG.getFromResource(getContext().getResources(),defaultResource);
                                    svg.setDocumentWidth((float) 70);
                                    svg.setDocumentHeight((float) 70);
                                } catch (Exception resourceError) {
                                    // Fall back to the default SVG from the assets
                                    try {
                                        svg = SVG.getFromAsset(getContext().getAssets(), "testast.svg");
                                    } catch (SVGParseException svgPe) {
                                        svgPe.printStackTrace();
                                        logger.logInfo("errore caricmante SVG di default:" + resourceError.toString());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    svg.setDocumentWidth((float) 70);
                                    svg.setDocumentHeight((float) 70);
                                    resourceError.printStackTrace();
                                    logger.logInfo("errore caricmante SVG da risorse:" + resourceError.toString());
                                }
                            }else {
                                svg.setDocumentWidth((float) 70);
                                svg.setDocumentHeight((float) 70);
                            }

                            // The SVG is rendered to a Picture and drawn onto an ARGB bitmap of
                            // the picture's intrinsic size.
                            Picture picture = svg.renderToPicture(null);

                            PictureDrawable drawable = new PictureDrawable(picture);

                            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);

                            RectF viewBox = new RectF(0.f, 0.f, drawable.getIntrinsicWidth() ,drawable.getIntrinsicHeight() );
                            canvas.drawPicture(picture, viewBox);

                               // Tinting redraws the bitmap onto itself through a SRC_IN filter,
                               // so each opaque pixel takes colorIcon and transparency is kept. An
                               // unparseable colour is logged and the untinted bitmap is used.
                               if(colorIcon!=null) {//se presente colore anche bitmap
                                try {
                                    Paint paint = new Paint();
                                    paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(colorIcon), PorterDuff.Mode.SRC_IN));
                                    canvas.drawBitmap(bitmap, 0, 0, paint);
                                }catch (Exception e){
                                    logger.logError( "getBitmapfromSVG - " + e.getMessage());
                                }
                            }
                            points.add(new Point(pointLocation, bitmap, originValueTemp,arObj));
                        }else {
                            // Raster branch: the bitmap comes from iconDrawables by icon name.
                            // With an empty map, a 20 × 20 green square stands in.
                            if (iconDrawables != null&&!iconDrawables.isEmpty()) {
                                points.add(new Point(LocationFactory.createLocation(lat, lon, vertOffset), ((BitmapDrawable) iconDrawables.get(nameIcon)).getBitmap(), originValueTemp, arObj));
                            } else {
                                Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
                                bitmap.eraseColor(Color.GREEN);
                                points.add(new Point(LocationFactory.createLocation(lat, lon, vertOffset), bitmap, originValueTemp, arObj));
                                logger.logError("Problemi con le icone");
                            }
                        }

                } else if(geometryType.equals("LineString")){
                    // A LineString becomes one Lines group holding vertical and horizontal
                    // ArTarget segments.
                    ArrayList<ArTarget> listToAdd = new ArrayList<>();
                    ArObject arObjControl = arObject.get(i);
                    DrawObject lineDrawObject = arObjControl.getDrawobject();
                    //prima valutare oggetto se null crearne uno di default
                    if(lineDrawObject==null) {
                        // With no draw object, one is made from getColorLine when that colour
                        // parses; otherwise a red solid default is kept only in the local
                        // variable.
                        try {
                            Color.parseColor(arObjControl.getColorLine());//Controllo se esiste una color line settata per la linea
                            String colorId = arObjControl.getColorLine();
                            lineDrawObject = new DrawObject("", "", "", "", colorId, "linea_continua");//ho colore ma nn tipo default continua
                            arObjControl.setDrawobject(lineDrawObject);
                        } catch (Exception e) {//setto se null
                            lineDrawObject = new DrawObject("", "", "", "", "#FF0000", "linea_continua");
                        }
                    }
                    // Final colour check: an object still without a draw object, or with an
                    // unparseable colour, gets the red solid default stored on it. So both the
                    // object and lineDrawObject end with a parseable colour.
                    try {
                        Color.parseColor(arObjControl.getDrawobject().colorLine);
                    } catch (Exception e) {
                        //colore non valido: assegno all'oggetto un disegno rosso di default
                        lineDrawObject = new DrawObject("", "", "", "", "#FF0000", "linea_continua");
                        arObjControl.setDrawobject(lineDrawObject);
                    }
                    arObjControl.getFields();
                    Coordinate[] coords = geometry.getCoordinates();
                    // offset: altitude of the segments; baseOffset: altitude of the first and last vertical segment
                    float offset = -phoneHeight;
                    float baseOffset = -0.1f;
                   // Heights by line type. Solid lines sit at +3 m in phone mode with the base at
                   // −0.1, and dashed lines at −3.6 with the base at −1.1. In external mode both
                   // use −phoneHeight with base 0, and any other type is rewritten to solid.
                   if (lineDrawObject.typeLine.toLowerCase().equals("linea_continua")) {
                        if(!externalMode){
                            offset=+3f;
                        } else {
                            baseOffset = 0f;
                        }
                    } else if (lineDrawObject.typeLine.toLowerCase().equals("linea_tratteggiata")) {
                        if(!externalMode) {
                            offset = -3.6f;
                            baseOffset = -1.1f;
                        } else {
                            baseOffset = 0f;
                        }
                    }  else {
                       lineDrawObject.typeLine="linea_continua";
                       if(!externalMode){
                           offset=+3f;
                       } else {
                           baseOffset = 0f;
                       }
                       logger.logWarn("Caso Default utilizzato");
                   }
                    Coordinate start = null;
                    // For coordinates A, B and C the segments are: id 1 rising at A from
                    // baseOffset to offset, id 2 joining A to B and id 3 joining B to C. The
                    // closing target added below, also id 3, drops at C back to baseOffset.
                    for (int j = 0; j < coords.length; j++) {
                        if (j == 0) {
                            start = coords[0];
                            listToAdd.add(new ArTarget(1, LocationFactory.createLocation(start.y, start.x, baseOffset), LocationFactory.createLocation(start.y, start.x, offset), "", lineDrawObject.colorLine, lineDrawObject.typeLine.toLowerCase(), null));
                        } else {
                            listToAdd.add(new ArTarget(j + 1, LocationFactory.createLocation(start.y, start.x, offset), LocationFactory.createLocation(coords[j].y, coords[j].x, offset), "", lineDrawObject.colorLine, lineDrawObject.typeLine.toLowerCase(), null));
                            start = coords[j];
                        }
                    }
                    Log.d("ArLog", "numlinetip:" + lineDrawObject.colorLine + "-" + lineDrawObject.typeLine);
                    Coordinate lastLinePlace;
                    int totSegment;
                    String place;
                    // The closing vertical takes coords.length as its id, the same id as the last
                    // horizontal segment.
                    lastLinePlace = coords[coords.length - 1];
                    totSegment = coords.length;
                    place = "Vobis Trento Nord-media world";
                    Location locationStart=LocationFactory.createLocation(lastLinePlace.y, lastLinePlace.x, offset);
                    Location locationEnd=LocationFactory.createLocation(lastLinePlace.y, lastLinePlace.x, baseOffset);
                    listToAdd.add(new ArTarget(totSegment, locationStart, locationEnd, place, lineDrawObject.colorLine, lineDrawObject.typeLine.toLowerCase(), null));
                    lines.add(new Lines(listToAdd, arObjControl));
                }
            }
            }
                // Raster points build their display bitmaps only after every point has been
                // created.
                if(bitmapAvailable){
                    for (Point point : points){
                       point.createPointBitmap(getActivity());
                    }
                }
            // Before the view exists only the fields are set, and onCreateView later hands them to
            // the views and the ProjectionManager.
            if (overlayManager != null) {
                overlayManager.points = points;
                overlayManager.lineGroups = lines;
                radarView.points=points;
                radarView.invalidate();
                arView.points=points;
                radarView.lines=lines;
                arView.lineGroups=lines;
            }

    }
}
