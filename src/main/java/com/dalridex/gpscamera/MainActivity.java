package com.dalridex.gpscamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/* Main Activity
 *    Description :
 *      - Collects the user's name and mobile number
 *      - Starts the GPS camera once network and GPS are available
 */
public class MainActivity extends Activity implements View.OnClickListener {

	// Runtime Permissions
	private static final int REQUEST_PERMISSIONS_CODE = 1;
	/**
	 * The fully qualified android.Manifest is needed because this package declares its own
	 * Manifest class. Keep this list in step with the checks in verifyPermissions.
	 */
	private static String[] REQUEST_PERMISSIONS = {
		android.Manifest.permission.CAMERA,
		android.Manifest.permission.INTERNET,
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.ACCESS_NETWORK_STATE,
		android.Manifest.permission.ACCESS_COARSE_LOCATION,
		android.Manifest.permission.READ_EXTERNAL_STORAGE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set Content View
		setContentView(R.layout.activity_main);

		// Set advt text
		LinearLayout adView = findViewById(R.id.advRow);
		adView.setOnClickListener(this);
		// Fades from 0 to 1 in 500 ms and then reverses, so one full blink takes 1000 ms and
		// repeats forever.
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500); //You can manage the blinking time with this parameter
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		adView.startAnimation(anim);

		// Set onClick Listener
		findViewById(R.id.capture_picture).setOnClickListener(this);


		// Verify Permissions
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Runtime permissions only exist from M on; earlier versions grant them at install.
			verifyPermissions(MainActivity.this);
		}
	}

	/**
	 * Checks if the app has all the permissions it needs
	 * If any is missing then the user will be prompted to grant permissions
	 * @param activity the activity requesting the permissions
	 */
	@SuppressLint("InlinedApi")
	public static void verifyPermissions(Activity activity) {
		// Check each required permission
		int camera = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
		int internet = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.INTERNET);
		int writeStorage = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int accFineLocation = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
		int accNetworkState = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_NETWORK_STATE);
		int accCoarseLocation = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		int readStorage = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);

		// If any one permission is missing, the whole list is requested again under the same
		// request code.
		if (camera != PackageManager.PERMISSION_GRANTED ||
			internet != PackageManager.PERMISSION_GRANTED ||
			writeStorage != PackageManager.PERMISSION_GRANTED ||
			accFineLocation != PackageManager.PERMISSION_GRANTED ||
			accNetworkState != PackageManager.PERMISSION_GRANTED ||
			accCoarseLocation != PackageManager.PERMISSION_GRANTED ||
			readStorage != PackageManager.PERMISSION_GRANTED) {

				// We don't have permission so prompt the user
				ActivityCompat.requestPermissions(activity, REQUEST_PERMISSIONS, REQUEST_PERMISSIONS_CODE);
		}
	}

	@Override
	public void onClick(View v) {

		// The ad row shares this listener, so it is handled first and returns before the form
		// checks.
		if(v.getId()==R.id.advRow) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.partner-site.example"));
			startActivity(browserIntent);
			return;
		}
		TextView username = findViewById(R.id.username);
		TextView mobileNo = findViewById(R.id.mobile_no);
		// Only an empty field is rejected. A value of only spaces passes here and is saved as an
		// empty string after trim.
		if(username.getText().toString().equalsIgnoreCase("")) {
			_showToastMsg("Please enter your name");
			return;
		} else if (mobileNo.getText().toString().equalsIgnoreCase("")) {
			_showToastMsg("Please enter mobile number");
			return;
		}
		_hideKeyboard();

		// The network is checked before GPS. Values are saved only when both are available.
		if (!Utils.isNetWorkAvailable(MainActivity.this)) {
			Toast.makeText(MainActivity.this, "Please check your network connection",Toast.LENGTH_LONG).show();
		} else if (!isGPSEnabled()) {
			Utils.enableLocation(MainActivity.this);
		} else {

			SharedPreferences myPrefs = getSharedPreferences("ICMGPSCamera", MODE_PRIVATE);
			SharedPreferences.Editor editor = myPrefs.edit();
			editor.putString("username",username.getText().toString().trim());
			editor.putString("mobileNo",mobileNo.getText().toString().trim());
			// commit writes synchronously, so the values are stored before the camera activity
			// starts.
			editor.commit();

			// Call Custom Camera Activity
			Intent intent = new Intent(MainActivity.this, GPSCamera.class);
			startActivity(intent);
			// Finishing removes this screen, so Back from the camera does not return here.
			finish();
		}

	}

	private boolean isGPSEnabled() {
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private void _showToastMsg(String msg) {
		Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
	}


	private void _hideKeyboard() {
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		// getCurrentFocus is null when no view has focus, and then there is no window token to
		// hide.
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
				.getWindowToken(),
				0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 199: result of the location settings request
		switch (requestCode) {
			// Only RESULT_OK gives feedback; the user must press capture again, since nothing was
			// saved yet.
			case Utils.REQUEST_LOCATION_SETTINGS:
				switch (resultCode) {
				case RESULT_OK:
					_showToastMsg("Please click on capture picture button again");
					break;
				}
				break;
		}
	}
}
