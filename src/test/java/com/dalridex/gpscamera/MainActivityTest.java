/*
 * Robolectric tests for the sign-in screen, started from the launcher entry in the manifest.
 * launch() resolves and builds that activity and submit() fills in the form and clicks its button;
 * GPSCameraTest reuses both to reach the camera screen. The tests check the permission request,
 * the validation toasts, the stored preferences, the round trip through the location settings and
 * the partner link.
 */
package com.dalridex.gpscamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * All seven permissions in the order the request must list them, since assertArrayEquals
     * compares the order too.
     */
    private static final String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /** Starts the manifest's launcher activity, as the launcher does. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The class comes from the manifest's launcher entry, so these tests follow whichever
        // activity the manifest marks as the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so the permission request and the form are in place
        // when this returns.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Fills the form and presses "Capture Picture". */
    static void submit(Activity activity, String name, String mobileNo) {
        ((TextView) activity.findViewById(R.id.username)).setText(name);
        ((TextView) activity.findViewById(R.id.mobile_no)).setText(mobileNo);
        activity.findViewById(R.id.capture_picture).performClick();
    }

    @Test
    public void opensFromTheManifestAndRequestsAllPermissionsUnlessGranted() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof MainActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission request uses request code 1.
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // One permission missing asks for all seven again; none missing asks for nothing.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        Activity oneMissing = launch();
        assertArrayEquals(PERMISSIONS, shadowOf(oneMissing).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // With all seven granted, a new launch requests nothing, so the last request is null.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void formRejectsAMissingFieldOrNetwork() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity activity = launch();
        // An empty name or an empty mobile number each gets its own toast.
        submit(activity, "", "98765");
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        submit(activity, "Asha", "");
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both fields filled but no active network, the form shows the network toast, starts
        // nothing and keeps the screen open.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(activity, "Asha", "98765");
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formSavesTrimmedValuesAndOpensTheCamera() throws Exception {
        Activity activity = launch();
        // Surrounding spaces are trimmed before the values are stored.
        submit(activity, "  Asha ", " 98765 ");

        // The values go to the private preferences file "ICMGPSCamera" under the keys "username"
        // and "mobileNo".
        SharedPreferences prefs = activity.getSharedPreferences("ICMGPSCamera", Context.MODE_PRIVATE);
        assertEquals("Asha", prefs.getString("username", null));
        assertEquals("98765", prefs.getString("mobileNo", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GPSCamera.class.getName(), started.getComponent().getClassName());
        // After starting the camera screen, the sign-in screen finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpsOffAsksForLocationSettingsAndTheResultAsksToPressAgain() throws Exception {
        Activity activity = launch();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, a valid submit opens the location settings for a result instead of the
        // camera screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        submit(activity, "Asha", "98765");

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        // 199 is Utils.REQUEST_LOCATION_SETTINGS, and the screen stays open to receive the result.
        assertEquals(199, request.requestCode);
        assertFalse(activity.isFinishing());

        // Whatever the user did in settings, the returned result only shows a toast asking for
        // another press, and nothing else is started.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("Please click on capture picture button again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerRowOpensThePartnerSite() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.advRow).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.partner-site.example", started.getDataString());
    }
}
