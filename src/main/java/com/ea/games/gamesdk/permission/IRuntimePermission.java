package com.ea.games.gamesdk.permission;

import android.app.Activity;

/**
 * Asks the user for Android runtime permissions on behalf of the game SDK and answers a
 * RuntimePermissionCallback when the activity gets the result.
 */
public interface IRuntimePermission {

	/**
	 * Hands the activity's permission result to the callback of the request with that code.
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

	/**
	 * Shows rationaleMsg first, when there is one, then asks for the permissions.
	 */
	public void requestPermissions(Activity activity, String[] permissions, int requestCode, String rationaleMsg, RuntimePermissionCallback callback);

	public void requestPermissionsWithoutExplanation(Activity activity, String[] permissions, int requestCode, RuntimePermissionCallback callback);
}
