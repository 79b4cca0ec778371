/*
 * Hook that FMPPermissionUtil forwards permission requests and their results to whenever one is
 * set.
 */
package com.ea.game.fmp;

import android.app.Activity;

interface IFMPPermissionImpl {
	void requestPermission(Activity act, int code, String permission);
	void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults);
}
