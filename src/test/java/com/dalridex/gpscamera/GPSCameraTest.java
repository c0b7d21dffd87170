/*
 * Robolectric tests drive the camera screen from sign-in to saved photo and read back the camera,
 * map, views, started intents, toasts and files on external storage. open() signs in through the
 * launcher screen, starts the intent that sign-in fires, and calls the preview surface's
 * callbacks, which Robolectric does not do on its own. AddressBook replaces geocoding with a
 * static list gated by a latch, so a test can hold an address look-up on its worker thread while
 * checking what the main thread has already done. Static fields outlive a single test, so
 * setUpDevice resets them and registers a back and a front camera before every test.
 */
package com.dalridex.gpscamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Address;
import android.media.AudioManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Registering AddressBook as a shadow makes each Geocoder that the screen creates answer from the
 * static list below instead of a real service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPSCameraTest.AddressBook.class)
public class GPSCameraTest {

    /**
     * The geocoding service: answers every look-up with {@link #addresses}, once {@link #network}
     * lets it through, and records the thread that asked.
     */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Read from the look-up thread; a test fills it after open() and before the fix whose
         * address it wants answered.
         */
        static List<Address> addresses = new ArrayList<>();
        /**
         * A count of zero lets look-ups return at once; a test swaps in a latch of one to hold a
         * look-up until it calls countDown.
         */
        static CountDownLatch network = new CountDownLatch(0);
        /**
         * deliver polls this queue to get the thread running the look-up, so that the test can
         * join it.
         */
        static BlockingQueue<Thread> lookups = new LinkedBlockingQueue<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
            lookups.add(Thread.currentThread());
            // The two-second timeout means a latch that is never counted down slows a test down
            // rather than hanging it.
            network.await(2, TimeUnit.SECONDS);
            return addresses;
        }
    }

    @Before
    public void setUpDevice() {
        // Both sensors report 90 degrees, so a display orientation of 270 can only come from the
        // front camera's mirroring and 90 only from the back camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 90;
        // Ids 0 and 1 equal CAMERA_FACING_BACK and CAMERA_FACING_FRONT, so getLastOpenedCameraId
        // can be compared directly with the facing constants.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        AddressBook.addresses = new ArrayList<>();
        AddressBook.network = new CountDownLatch(0);
        AddressBook.lookups.clear();
    }

    /** Signs in on MainActivity, opens the screen it starts, and lets the system create the preview surface. */
    static GPSCamera open() throws Exception {
        Activity main = MainActivityTest.launch();
        MainActivityTest.submit(main, "Asha", "98765");
        // Reusing the intent that MainActivity started, rather than a bare one, hands GPSCamera
        // whatever MainActivity put on it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        shadowOf(main).clearNextStartedActivities();
        GPSCamera activity = Robolectric.buildActivity(GPSCamera.class, intent).setup().get();
        // The preview SurfaceView is the first child of the surfaceView container.
        SurfaceView preview = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.surfaceView)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Each callback gets surfaceCreated and then surfaceChanged, in the order a device
        // delivers them, so the screen can attach the camera preview to the holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
        }
        // Runs the main-thread work posted during start-up, such as the map's getMapAsync answer.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Camera camera(GPSCamera activity) {
        // Reads the private field by name, so renaming it in GPSCamera breaks these tests only
        // when they run, not when they compile.
        return ReflectionHelpers.getField(activity, "camera");
    }

    static GoogleMap map(GPSCamera activity) {
        // A one-element array lets the lambda hand the map out of the callback.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync posts its answer to the main looper, so without this idle map[0] would still
        // be null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void opensWithTheBackCameraPreviewingAndTheMapReady() throws Exception {
        // Granted before open(), because the next test shows that without this permission the
        // my-location layer stays off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        GPSCamera activity = open();

        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera camera = shadowOf(camera(activity));
        assertTrue(camera.isPreviewing());
        assertNotNull(camera.getPreviewDisplay());
        assertEquals(90, camera.getDisplayOrientation());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera(activity).getParameters().getFocusMode());
        assertTrue(map(activity).isMyLocationEnabled());

        String shown = ((TextView) activity.findViewById(R.id.date_time)).getText().toString();
        // Parses the shown text with the same pattern, in the default locale, and allows five
        // seconds between opening the screen and reading the clock.
        long opened = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss").parse(shown).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - opened) < 5000);
        // With no image in the folder yet, the thumbnail row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.folderRow).getVisibility());
    }

    @Test
    public void withoutLocationPermissionTheMyLocationLayerStaysOff() throws Exception {
        assertFalse(map(open()).isMyLocationEnabled());
    }

    @Test
    public void thumbnailShowsTheLastImageInTheFolder() throws Exception {
        // The folder name must match the one the screen reads its last image from.
        File folder = new File(Environment.getExternalStorageDirectory(), "EasyGPSCamera");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "1.jpg"))) {
            // A 40 by 30 image, so the width of 40 checked below proves that the thumbnail was
            // decoded from this file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        GPSCamera activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.folderRow).getVisibility());
        Drawable thumbnail = ((ImageView) activity.findViewById(R.id.folderView)).getDrawable();
        assertEquals(40, ((BitmapDrawable) thumbnail).getBitmap().getWidth());
    }

    @Test
    public void startAndFocusCheckNetworkThenGps() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        GPSCamera activity = open();
        // GPS is switched off only after open(), so it is the focus change that must ask for the
        // location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.onWindowFocusChanged(true);
        // 199 is Utils.REQUEST_LOCATION_SETTINGS.
        assertEquals(199, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Utils.isNetWorkAvailable returns false, and a fresh screen that
        // has only been created and started already shows the network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(GPSCamera.class).create().start();
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFixMovesTheMapAndShowsTheAddress() throws Exception {
        GPSCamera activity = open();
        AddressBook.addresses.add(address("12 Hill Road", "Pune"));
        // A latch of one holds the address look-up until the test has checked the map.
        AddressBook.network = new CountDownLatch(1);
        Thread lookup = deliver(activity, 18.5, 73.75);

        // The map moves at once; the address follows when the slow network answers.
        GoogleMap map = map(activity);
        // One marker at the fix, the camera centred on it and zoom 15, all set before any address
        // is known.
        assertEquals(1, map.getMarkers().size());
        assertEquals(18.5, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(73.75, map.getCameraTarget().longitude, 0);
        assertEquals(15, map.getZoom(), 0);
        TextView text = activity.findViewById(R.id.location);
        assertEquals("", text.getText().toString());
        // Releasing the latch, joining the look-up and idling the main looper lets the result
        // posted back to the main thread reach the text view.
        AddressBook.network.countDown();
        lookup.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The text is built as "Latitude: 18.5, Longitude: 73.75, Address: " followed by each
        // address line and a newline after every line.
        String expected = "Latitude: 18.5, Longitude: 73.75, Address: 12 Hill Road\nPune\n";
        assertEquals(expected, text.getText().toString());

        // A fix with no address moves the map but leaves the text as it was.
        AddressBook.addresses.clear();
        // The latch is already at zero, so this look-up returns the empty list at once.
        fix(activity, 19.0, 72.8);
        // Still one marker, not two, so the old marker is removed before the new one is added.
        assertEquals(1, map.getMarkers().size());
        assertEquals(19.0, map.getCameraTarget().latitude, 0);
        assertEquals(expected, text.getText().toString());
    }

    static Address address(String... lines) {
        Address address = new Address(Locale.getDefault());
        // Lines go in at indices 0, 1 and so on, in the order given.
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        return address;
    }

    /** Delivers a fix and waits until the screen has shown its address. */
    static void fix(GPSCamera activity, double latitude, double longitude) throws InterruptedException {
        // Joining the look-up thread and then idling ensures that the address posted back to the
        // main thread has been shown before this returns.
        deliver(activity, latitude, longitude).join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a fix and returns the thread that looks up its address. */
    static Thread deliver(GPSCamera activity, double latitude, double longitude) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A fix comes at most once a minute, as the screen asks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Both time stamps are taken after the clock has moved on, so the fix is as recent as the
        // clock now reads.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        // If no look-up starts within five seconds this returns null, and fix() then fails with a
        // NullPointerException on join.
        return AddressBook.lookups.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void aClosedScreenStopsAskingForFixes() throws Exception {
        // Built without open(), so no sign-in intent is involved; setup runs create through
        // resume, which registers exactly one GPS request.
        ActivityController<GPSCamera> screen = Robolectric.buildActivity(GPSCamera.class).setup();
        LocationManager lm = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void rotateSwitchesBetweenFrontAndBackCamera() throws Exception {
        GPSCamera activity = open();
        View rotate = activity.findViewById(R.id.camera_rotate);
        rotate.performClick();
        // The first click opens the front camera and restarts the preview on it.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        // The front preview is mirrored: its sensor at 90 degrees shows at 270.
        assertEquals(270, shadowOf(camera(activity)).getDisplayOrientation());

        // A second click returns to the back camera and its 90-degree orientation.
        rotate.performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, shadowOf(camera(activity)).getDisplayOrientation());
    }

    @Test
    public void thumbnailOpensTheGalleryPicker() throws Exception {
        GPSCamera activity = open();
        activity.findViewById(R.id.folderView).performClick();
        // The thumbnail starts a pick over external images for a result rather than a plain
        // activity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void advertiserRowOpensTheAdvertiserSite() throws Exception {
        GPSCamera activity = open();
        activity.findViewById(R.id.advRow).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.advertiser.example", started.getDataString());
    }

    static File[] savedImages() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "EasyGPSCamera").listFiles();
        // listFiles gives null when the folder does not exist, so that case becomes an empty
        // array.
        return files == null ? new File[0] : files;
    }

    @Test
    public void captureSavesOneStampedSquareJpeg() throws Exception {
        GPSCamera activity = open();
        fix(activity, 18.5, 73.75);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        boolean[] mutedAtShutter = new boolean[1];
        // Replacing the screen's shutterCallback lets the test sample the mute state at the
        // shutter and stop the preview as a device would.
        activity.shutterCallback = () -> {
            mutedAtShutter[0] = audio.isStreamMute(AudioManager.STREAM_SYSTEM);
            camera(activity).stopPreview(); // as a device's camera does once the picture is taken
        };
        activity.findViewById(R.id.capture_image).performClick();
        // The dialog is still showing right after the click, because saving only finishes when the
        // main looper is idled.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The system stream is muted during the shutter and unmuted again by the time the click
        // returns.
        assertTrue(mutedAtShutter[0]);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = savedImages();
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // Whatever the sizes of the preview and map, the saved image is a square 1000 pixels on
        // each side.
        assertEquals(1000, image.getWidth());
        assertEquals(1000, image.getHeight());
        assertEquals("File Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
        // The preview is running again even though the shutter callback stopped it.
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.folderRow).getVisibility());
        // The media scanner is told about this one path and no other.
        assertEquals(Set.of(saved[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void aCaptureThatCannotBeSavedClosesTheDialogAndResumesThePreview() throws Exception {
        GPSCamera activity = open();
        activity.shutterCallback = () -> camera(activity).stopPreview();
        // The folder was removed while the screen was open, so the photo cannot be written.
        new File(Environment.getExternalStorageDirectory(), "EasyGPSCamera").delete();
        activity.findViewById(R.id.capture_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Even when the save fails, the loading dialog is closed and the preview restarted.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void shareOffersTheImageToTheListedAppsOnly() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        // Two packages resolve for ACTION_SEND of images, but only the first is one the screen
        // offers.
        shadowOf(pm).addResolveInfoForIntent(send, shareTarget("com.whatsapp"));
        shadowOf(pm).addResolveInfoForIntent(send, shareTarget("com.example.notes"));
        GPSCamera activity = open();
        AddressBook.addresses.add(address("12 Hill Road"));
        fix(activity, 18.5, 73.75);
        // Sharing saves a new image first, which is why exactly one file exists afterwards.
        activity.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = savedImages();
        assertEquals(1, saved.length);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", target.getPackage());
        // No extra initial intents are added, so the chooser can show only the one target.
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        assertEquals(Uri.fromFile(saved[0]), target.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared text puts the stored username and mobile number before the same location and
        // address text that the screen shows.
        assertEquals("Username: Asha, Mobile Number: 98765, Latitude: 18.5, Longitude: 73.75, Address: 12 Hill Road\n",
                target.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithNoListedAppStartsNoChooser() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Only an unlisted package resolves, so the image is still saved but no chooser is
        // started.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), shareTarget("com.example.notes"));
        GPSCamera activity = open();
        activity.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, savedImages().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static ResolveInfo shareTarget(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The class name is built from the package name so that every target gets its own
        // component.
        info.activityInfo.name = packageName + ".Share";
        return info;
    }
}
