package com.ea.games.gamesdk.permission;

/**
 * Answer to one permission request: grantResults holds PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED for each permission, and is empty when the request was interrupted.
 */
public interface RuntimePermissionCallback {
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
