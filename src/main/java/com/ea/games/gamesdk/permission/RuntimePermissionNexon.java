package com.ea.games.gamesdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions for the Nexon platform: request codes must lie between 1 and 100. The
 * request goes through Activity.requestPermissions and is kept until the activity forwards the
 * result with the same code.
 */
public abstract class RuntimePermissionNexon implements IRuntimePermission {
	private static final String LOG_TAG = RuntimePermissionNexon.class.getSimpleName();

	public static final int MIN_REQUEST_CODE = 1;
	public static final int MAX_REQUEST_CODE = 100;

	// Requests waiting for the activity's result, by request code. A newer request with the same
	// code replaces the older one.
	private final Map<Integer, RuntimePermissionCallback> mPendingRequests = new HashMap<Integer, RuntimePermissionCallback>();

	/**
	 * The platform SDK object the permissions are requested for.
	 */
	public abstract Object get3rdPartyInstance();

	@Override
	public void requestPermissions(final Activity activity, final String[] permissions, final int requestCode, String rationaleMsg, final RuntimePermissionCallback callback) {
		if (rationaleMsg == null || rationaleMsg.isEmpty()) {
			requestPermissionsWithoutExplanation(activity, permissions, requestCode, callback);
			return;
		}
		if (!isValidRequestCode(requestCode)) {
			answerDenied(permissions, requestCode, callback);
			return;
		}

		// The permissions are asked for once the user has read the rationale.
		new AlertDialog.Builder(activity)
				.setMessage(rationaleMsg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						request(activity, permissions, requestCode, callback);
					}
				})
				.show();
	}

	@Override
	public void requestPermissionsWithoutExplanation(Activity activity, String[] permissions, int requestCode, RuntimePermissionCallback callback) {
		if (!isValidRequestCode(requestCode)) {
			answerDenied(permissions, requestCode, callback);
			return;
		}
		request(activity, permissions, requestCode, callback);
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		RuntimePermissionCallback callback;
		synchronized (mPendingRequests) {
			callback = mPendingRequests.remove(requestCode);
		}
		// Results of requests made elsewhere are not ours to answer.
		if (callback == null) {
			Log.d(LOG_TAG, "No pending request for code " + requestCode);
			return;
		}
		callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void request(Activity activity, String[] permissions, int requestCode, RuntimePermissionCallback callback) {
		Log.d(LOG_TAG, "Requesting " + Arrays.toString(permissions) + " with code " + requestCode);

		// Before Android 6 permissions are granted at install time, so the answer is known now.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			int[] grantResults = new int[permissions.length];
			for (int i = 0; i < permissions.length; i++) {
				grantResults[i] = activity.getPackageManager().checkPermission(permissions[i], activity.getPackageName());
			}
			callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		synchronized (mPendingRequests) {
			mPendingRequests.put(requestCode, callback);
		}
		activity.requestPermissions(permissions, requestCode);
	}

	private boolean isValidRequestCode(int requestCode) {
		if (requestCode < MIN_REQUEST_CODE || requestCode > MAX_REQUEST_CODE) {
			Log.e(LOG_TAG, "Request code " + requestCode + " is outside " + MIN_REQUEST_CODE + ".." + MAX_REQUEST_CODE);
			return false;
		}
		return true;
	}

	// A request that cannot be made is answered as denied, so the caller is not left waiting.
	private void answerDenied(String[] permissions, int requestCode, RuntimePermissionCallback callback) {
		int[] grantResults = new int[permissions.length];
		Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);
		callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
