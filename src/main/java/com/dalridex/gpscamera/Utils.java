/*
 * Checks for a connected network, opens the system location settings under a request code the
 * caller matches in its result handler, and keeps one shared loading dialog that showLoading
 * replaces and hideLoading dismisses.
 */
package com.dalridex.gpscamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/* Utils
 *    Description :
 *      - Network check, the location settings request and the loading dialog shared by the screens
 */
public class Utils {

	// MainActivity.onActivityResult reads the location settings result under this code.
	static final int REQUEST_LOCATION_SETTINGS = 199;

	/**
	 * Static, so at most one dialog exists across all screens; showLoading hides any earlier one
	 * first, so repeated calls never stack dialogs.
	 */
	private static ProgressDialog loadingDialog;

	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, so that case and a
		// network that is present but not connected both count as unavailable.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static void enableLocation(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
	}

	public static void showLoading(Context context) {
		hideLoading();
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	public static void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
}
