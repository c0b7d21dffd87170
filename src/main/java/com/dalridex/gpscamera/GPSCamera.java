/*
 * Shows a live camera preview next to a map of the current position, and on capture saves a
 * composite photo with the camera image on top and, below it, a strip made of a map snapshot and
 * the on-screen info layout. Location fixes flow into onLocationChanged, which moves the map
 * marker and starts a background reverse-geocode that fills the address text and locationAddress.
 * A capture runs a fixed chain: takePicture, then the JPEG callback writes the rotated photo to
 * filePath, then _captureScreen joins a map snapshot with the layout's drawing cache into a second
 * file, then setFullView merges both into one 1000x1000 JPEG, deletes the two intermediate files
 * and may open a share chooser. The camera is opened and released by the inner ArDisplayView's
 * surface callbacks and is null while no surface exists.
 */
package com.dalridex.gpscamera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One instance receives view clicks, location fixes and the map handle, because it is registered
 * as the listener for all three.
 */
@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GPSCamera extends AppCompatActivity implements View.OnClickListener, LocationListener, OnMapReadyCallback {

    /**
     * Minimum movement in meters between updates, passed to both provider registrations in
     * _getLocation.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * Minimum interval in milliseconds between updates, so 60000 is one minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 60000;
    private Camera camera;
    private FrameLayout surfaceView;
    private Location location;
    /**
     * Latitude and longitude stay 0 until a fix reaches onLocationChanged while the map is ready,
     * so the share text can report 0.0 before then.
     */
    private double latitude = 0;
    private double longitude = 0;
    private GoogleMap googleMap;
    private SurfaceHolder mHolder;
    /**
     * Path of the rotated camera JPEG; the JPEG callback writes it, and setFullView reads it and
     * then deletes the file.
     */
    private String filePath = "";
    private Camera.PictureCallback jpegCallback;
    private String username = "";
    private String mobileNo = "";
    private File folderPath = null;
    /**
     * Set by the capture and share clicks and read only at the end of setFullView, to decide
     * whether to open the chooser.
     */
    private boolean isShare = false;
    private LinearLayout layout = null;
    /**
     * Newline-joined address lines from the last successful geocode, set on the UI thread; empty
     * until then.
     */
    private String locationAddress = "";
    private LayoutInflater layoutInflater = null;
    private ActionBar.LayoutParams layoutParamsControl = null;

    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_camera);
        // Preferences and the folder are set up first because _setFolderImage and every save build
        // paths from folderPath.
        _getSharedPreferenceValues();
        _setFolderPath();
        LinearLayout layoutClick = findViewById(R.id.advRow);
        layoutClick.setOnClickListener(this);

        // Alpha runs 0 to 1 in 500 ms and then reverses forever, so the row fades in and out once
        // per second.
        Animation blinkAnimation = new AlphaAnimation(0,1);
        blinkAnimation.setDuration(500);
        blinkAnimation.setStartOffset(20);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        layoutClick.startAnimation(blinkAnimation);

        surfaceView = findViewById(R.id.surfaceView);
        // Constructing the view registers its surface callbacks and builds jpegCallback; the
        // camera opens only once this view is attached and its surface is created.
        ArDisplayView arDisplay = new ArDisplayView(this, this);

        layoutInflater = LayoutInflater.from(getBaseContext());
        layoutParamsControl = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        // Inflated with no parent, then added through addContentView so the buttons overlay the
        // main layout at full size.
        cameraViewControl = layoutInflater.inflate(R.layout.gps_camera_button, null);

        layout = findViewById(R.id.layout);
        // The drawing cache must be on, or getDrawingCache in _captureScreen has no bitmap of this
        // layout to join with the map.
        layout.setDrawingCacheEnabled(true);

        ImageView cameraRotate = cameraViewControl
                .findViewById(R.id.camera_rotate);
        cameraRotate.setOnClickListener(this);

        ImageView captureImage = cameraViewControl
                .findViewById(R.id.capture_image);
        captureImage.setOnClickListener(this);

        ImageView shareImage = cameraViewControl
                .findViewById(R.id.share);
        shareImage.setOnClickListener(this);

        ImageView folderImage = cameraViewControl
                .findViewById(R.id.folderView);
        folderImage.setOnClickListener(this);

        this.addContentView(cameraViewControl, layoutParamsControl);
        surfaceView.addView(arDisplay);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then onLocationChanged drops fixes, and the
        // next _getLocation call from onWindowFocusChanged delivers the last known fix again.
        mapFragment.getMapAsync(this);
        _getLocation();
        _setFolderImage();
        // Formatted once with the default locale, so the shown time is the moment the activity was
        // created and does not advance.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        TextView dateText = findViewById(R.id.date_time);
        dateText.setText(currentDateandTime);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs each time the window regains focus, e.g. after coming back from location settings,
        // so the checks and the location read repeat then.
        if (hasFocus) {
            if (!Utils.isNetWorkAvailable(GPSCamera.this))
                Toast.makeText(GPSCamera.this, "Please check your network connection", Toast.LENGTH_LONG).show();
            else {
                if (!isGPSEnabled()) {
                    Utils.enableLocation(this);
                }
            }
            _getLocation();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Registers this activity with each enabled provider and delivers the provider's last known
     * fix at once. GPS is registered only while no fix is held; when the network provider is
     * enabled its last fix takes the place of the GPS one.
     */
    private void _getLocation() {
        LocationManager locationManager = (LocationManager) getSystemService (LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnabled) {
            if (location == null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                if (locationManager != null) {
                    location = locationManager .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        }

        if (isNetworkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            if (locationManager != null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        if (location != null) {
            onLocationChanged(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if(googleMap != null) {
            final TextView tvLocation = findViewById(R.id.location);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            LatLng latLng = new LatLng(latitude, longitude);
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(latLng));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

            final Geocoder gcd = new Geocoder(GPSCamera.this, Locale.getDefault());
            // Copies keep the coordinates of this fix for the thread, even if a later fix changes
            // the fields before the lookup returns.
            final double lat = latitude, lng = longitude;
            // The lookup waits on the network, so it runs off the UI thread and posts its text
            // back. On IOException the earlier address text and locationAddress stay as they were.
            new Thread(new Runnable() {
                public void run() {
                    List<Address> addresses;
                    try {
                        addresses = gcd.getFromLocation(lat, lng, 1);
                        if (addresses != null && addresses.size() > 0) {
                            Address address = addresses.get(0);
                            final StringBuilder sb = new StringBuilder();
                            // getMaxAddressLineIndex is the last valid index, so the loop uses <=;
                            // an address with index 0 gives exactly one line.
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                sb.append(address.getAddressLine(i)).append("\n");
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    locationAddress = sb.toString();
                                    tvLocation.setText("Latitude: " + lat + ", Longitude: " + lng + ", Address: " + sb.toString());
                                }
                            });
                        }
                    } catch (IOException e) {

                    }
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    private void _getSharedPreferenceValues() {
        // Read once at creation; both values appear only in the share message.
        SharedPreferences prefs = getSharedPreferences("ICMGPSCamera", MODE_PRIVATE);
        username = prefs.getString("username", "");
        mobileNo = prefs.getString("mobileNo", "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!Utils.isNetWorkAvailable(GPSCamera.this))
            Toast.makeText(GPSCamera.this, "Please check your network connection", Toast.LENGTH_LONG).show();
        else {
            if (!isGPSEnabled()) {
                Utils.enableLocation(this);
            }
        }
    }

    private void _setFolderPath() {
        // Every photo and intermediate file is written into this folder on external storage, which
        // is created when missing.
        folderPath = new File(Environment.getExternalStorageDirectory() + "/EasyGPSCamera");
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
    }

    /**
     * Hides the thumbnail row when the folder is empty; otherwise decodes, at full size, the last
     * name returned by list() into the thumbnail.
     */
    private void _setFolderImage() {
        if (folderPath.exists()) {
            String[] imageList  = folderPath.list();
            if(imageList.length == 0){
                LinearLayout folderRow = cameraViewControl
                        .findViewById(R.id.folderRow);
                folderRow.setVisibility(View.GONE);
            } else{
                LinearLayout folderRow = cameraViewControl
                        .findViewById(R.id.folderRow);
                folderRow.setVisibility(View.VISIBLE);
                Bitmap myBitmap = BitmapFactory.decodeFile(folderPath + "/" + imageList[imageList.length - 1]);
                ImageView myImage = cameraViewControl.findViewById(R.id.folderView);
                myImage.setImageBitmap(myBitmap);
            }
        }
    }

    private boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap != null) {
            // With neither location permission granted it returns before turning on the
            // my-location layer and toolbar setting.
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Capture and share run the same steps and differ only in isShare, which setFullView reads
        // at the end of the chain.
        if(v.getId() == R.id.capture_image){
            isShare = false;
            Utils.showLoading(GPSCamera.this);
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Mutes the system stream around takePicture so the shutter sound on that stream is
            // silenced. The JPEG callback unmutes it.
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            camera.takePicture(shutterCallback, null, jpegCallback);
        } else if(v.getId() == R.id.advRow){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.advertiser.example"));
            startActivity(intent);
        } else if(v.getId() == R.id.share){
            isShare = true;
            Utils.showLoading(GPSCamera.this);
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            camera.takePicture(shutterCallback, null, jpegCallback);
        } else if(v.getId() == R.id.folderView){
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 0);
        } else {
            // The rotate button, and any other view with this listener, switches between front and
            // back camera.
            setCameraView();
        }
    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    /**
     * Works out the preview rotation from the sensor's mount angle and the current display
     * rotation, then attaches the preview to the holder.
     */
    private void _setCameraDisplay() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(isCameraFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK, info);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // The display rotation constant maps to 0, 90, 180 or 270 degrees.
        switch (wm.getDefaultDisplay().getOrientation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera preview is mirrored
            result = (info.orientation + degrees);
            result %= 360;
            // Example: front sensor at 270 with display at 0 gives 270, then (360-270)%360 = 90;
            // with display at 90 it gives 0, then 0.
            result = (360 - result) % 360;
        } else {
            // Example: back sensor at 90 with display at 0 gives (360+90)%360 = 90; with display
            // at 90 it gives 0.
            result = ((360 - degrees) + info.orientation);
            result %= 360;
            result = (360 + result) % 360;
        }

        try {
            camera.setDisplayOrientation(result);
            // An IOException here leaves the preview unattached with no message.
            camera.setPreviewDisplay(mHolder);
        } catch (IOException e) {

        }
    }

    /**
     * True while the front camera is open; surfaceCreated resets it to false, and both the
     * rotation code and the JPEG callback read it.
     */
    private boolean isCameraFront = false;
    @SuppressLint("InlinedApi")
    private void setCameraView() {

        int cameraId;
        if (!isCameraFront) {
            isCameraFront = true;
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            isCameraFront = false;
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        if (camera != null) {
            // The old camera is released before opening the new one, because a camera can be held
            // by only one client at a time.
            camera.release();
            camera = null;
            camera = Camera.open(cameraId);

            _setCameraDisplay();
            Camera.Parameters params = camera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

            // The focus, scene and white-balance settings are applied only to the back camera; the
            // front camera keeps its defaults.
            if (!isCameraFront) {
                camera.setParameters(params);
            }
            camera.startPreview();
        }
    }

    private View cameraViewControl = null;

    /**
     * Surface whose callbacks own the camera: opened in surfaceCreated, configured and previewed
     * in surfaceChanged, released in surfaceDestroyed.
     */
    public class ArDisplayView extends SurfaceView implements SurfaceHolder.Callback {
        public ArDisplayView(Context context, Activity activity) {
            super(context);

            mHolder = getHolder();
            // The push-buffer type is deprecated and ignored from API 11 on, where the platform
            // sets it by itself.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mHolder.addCallback(this);
            jpegCallback = new Camera.PictureCallback() {
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The shutter has sounded by now, so the system stream is unmuted again.
                    ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    try {
                        // Named by the current time in milliseconds, so each capture gets a new
                        // file name.
                        filePath = folderPath + "/" + System.currentTimeMillis() + ".jpg";

                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        int rotationAngle = 0;
                        // Only portrait gets 90 degrees; landscape leaves the angle at 0.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                            rotationAngle = 90;

                        Bitmap myBitmap;
                        Matrix matrix = new Matrix();

                        // Back camera in portrait is turned 90 degrees clockwise; the front camera
                        // is always turned -90, whatever the orientation; back camera in landscape
                        // falls to a same-size copy.
                        if (rotationAngle != 0 && !isCameraFront) {
                            matrix.postRotate(rotationAngle);
                            myBitmap = Bitmap
                                    .createBitmap(bmp, 0, 0, bmp.getWidth(),
                                            bmp.getHeight(), matrix, true);
                        } else if (isCameraFront) {
                            matrix.postRotate(-90);
                            myBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                        } else {
                            myBitmap = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
                        }

                        FileOutputStream out = new FileOutputStream(filePath);
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        // The map snapshot step comes next, and it calls setFullView in turn, so
                        // the whole chain finishes before the preview restarts.
                        _captureScreen();

                    } catch (Exception e) {
                        e.printStackTrace();
                        _saveFailed();
                    }
                }
            };
        }

        @SuppressLint("InlinedApi")
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new surface always starts with the back camera, whichever was open before.
            isCameraFront = false;
            if (camera != null) {
                camera.release();
                camera = null;
            }
            // Only opening happens here; the preview starts in surfaceChanged, which follows
            // surface creation.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            _setCameraDisplay();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stops and releases the camera so it is free while the surface is gone; camera
            // becomes null until the next surfaceCreated.
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            _setCameraDisplay();
            // Applies continuous-picture focus, auto scene and auto white balance to whichever
            // camera is open, then starts the preview.
            Camera.Parameters params = camera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            camera.setParameters(params);
            camera.startPreview();
        }
    }

    // Google Map Screenshot
    private void _captureScreen() {
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                try {
                    Bitmap screenBitmap = layout.getDrawingCache();
                    // Width is the sum of both widths and height is the layout's, e.g. a 400x300
                    // snapshot and a 600x200 layout give 1000x200, with the map on the left and
                    // the layout to its right.
                    Bitmap overlayBitmap = Bitmap.createBitmap(bitmap.getWidth() + screenBitmap.getWidth(), screenBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Bitmap convertedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    Bitmap newscreenBitmap = Bitmap.createScaledBitmap(screenBitmap, screenBitmap.getWidth(), screenBitmap.getHeight(), true);

                    Canvas canvas = new Canvas(overlayBitmap);
                    canvas.drawBitmap(convertedBitmap, 0, 0, null);
                    canvas.drawBitmap(newscreenBitmap, convertedBitmap.getWidth(), 0, null);

                    String sdCardMapImage = folderPath + "/" + System.currentTimeMillis() + ".jpg";
                    FileOutputStream fout = new FileOutputStream(sdCardMapImage);
                    try {
                        overlayBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                        fout.flush();
                        fout.close();
                        setFullView(sdCardMapImage);
                    } catch (IOException e) {
                        _saveFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    _saveFailed();
                }
            }
        };
        // The callback runs later, once the map has rendered the snapshot.
        googleMap.snapshot(callback);
    }

    private void setFullView(String mapViewPath) {
        try {
            Bitmap cameraBitmap = BitmapFactory.decodeFile(filePath);
            Bitmap convertedMapViewBitmap = BitmapFactory.decodeFile(mapViewPath);

            // The final image is always 1000x1000 pixels whatever the sizes of its two inputs.
            int w = 1000, h = 1000;
            Bitmap overlayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlayBitmap);

            // The camera photo fills the height the map strip leaves free, e.g. a strip 200 high
            // gives a 1000x800 photo above it. A strip 1000 or more high leaves a height of 0 or
            // less, which makes createScaledBitmap throw, so the save ends in _saveFailed.
            int cameraBitmapHeight = canvas.getHeight() - convertedMapViewBitmap.getHeight();
            cameraBitmap = Bitmap.createScaledBitmap(cameraBitmap, w, cameraBitmapHeight, true);
            convertedMapViewBitmap = Bitmap.createScaledBitmap(convertedMapViewBitmap, w, convertedMapViewBitmap.getHeight(), true);

            canvas.drawBitmap(cameraBitmap, 0, 0, null);
            // The strip, stretched to 1000 wide but kept at its own height, is drawn flush with
            // the bottom edge.
            int mapViewTop = canvas.getHeight() - convertedMapViewBitmap.getHeight();
            canvas.drawBitmap(convertedMapViewBitmap, 0, mapViewTop, null);

            String sdCardMapImage = folderPath + "/" + System.currentTimeMillis() + ".jpg";
            FileOutputStream fout = new FileOutputStream(sdCardMapImage);
            try {
                overlayBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();

                File cameraFile = new File(filePath);
                // The two intermediate files are deleted only after the merged file has been
                // written and closed.
                cameraFile.delete();
                File mapViewFile = new File(mapViewPath);
                mapViewFile.delete();
                Toast.makeText(getApplicationContext(), "File Saved Successfully", Toast.LENGTH_LONG).show();
                Utils.hideLoading();
                // takePicture stops the preview, so it must be restarted here for the next shot.
                camera.startPreview();
                LinearLayout folderRow = cameraViewControl.findViewById(R.id.folderRow);
                folderRow.setVisibility(View.VISIBLE);
                ImageView folderImage = cameraViewControl
                        .findViewById(R.id.folderView);
                folderImage.setImageBitmap(overlayBitmap);
                // Scanning adds the new file to the media store, so the gallery picker opened from
                // the thumbnail can list it.
                MediaScannerConnection.scanFile(GPSCamera.this, new String[]{sdCardMapImage}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                if(isShare){
                    Share(getShareApplication(), sdCardMapImage);
                }

            } catch (IOException e) {
                _saveFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            _saveFailed();
        }
    }

    // A failed save still closes the dialog and resumes the preview. The camera is null when the
    // surface went away meanwhile; a new surface restarts it.
    private void _saveFailed() {
        Utils.hideLoading();
        if (camera != null) camera.startPreview();
    }

    /**
     * Package names of the only apps the share chooser offers.
     */
    private List<String> getShareApplication() {
        List<String> apps = new ArrayList<String>();
        apps.add("com.whatsapp");
        apps.add("com.google.android.gm");
        return apps;
    }

    private void Share(List<String> selectedAppList, String imagePath) {
        try {
            Utils.hideLoading();
            Uri uri = Uri.parse(imagePath);
            File file = new File(imagePath);
            // Made readable by every app, because the receiving app reads the file directly from
            // this path.
            file.setReadable(true, false);
            final Uri fileuri= Uri.fromFile(file);

            List<Intent> targetedShareIntents = new ArrayList<>();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            // Text sent with the image: stored user name and mobile number, the last coordinates,
            // and the last geocoded address.
            String shareMessage = "Username: " + username + ", Mobile Number: " + mobileNo + ", Latitude: " + latitude + ", Longitude: " + longitude + ", Address: " + locationAddress;
            List<ResolveInfo> resInfo = getPackageManager()	.queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(Intent.ACTION_SEND);
                    targetedShare.setType("image/*");
                    // Keeps only resolved activities whose lowercased package is in the list,
                    // giving each its own intent pinned to that package.
                    if (selectedAppList.contains(info.activityInfo.packageName.toLowerCase())) {
                        if (selectedAppList.contains("com.google.android.gm")) {
                            targetedShare.putExtra(Intent.EXTRA_STREAM, fileuri);
                        } else {
                            targetedShare.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        targetedShare.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        targetedShare.setPackage(info.activityInfo.packageName.toLowerCase());
                        targetedShareIntents.add(targetedShare);
                    }
                }
                // The first targeted intent becomes the chooser's main choice and the rest are
                // passed as extra initial choices.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                startActivity(chooserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
