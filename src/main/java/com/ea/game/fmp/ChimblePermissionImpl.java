/*
 * Permission handler that FMPPermissionUtil.Initialize installs. Requests go to the Nimble game
 * SDK as a NotifySdkRequestPermission notification instead of to ActivityCompat. A result in which
 * every permission was granted restarts the app through its launch intent, and nothing is passed
 * to JniCallback.
 */
package com.ea.game.fmp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ea.nimble.GameSdk;
import com.ea.nimble.INimbleGameSdk;

class ChimblePermissionImpl implements IFMPPermissionImpl {
	@Override
	public void requestPermission(Activity act, int code, String permission) {
        INimbleGameSdk sdkComponent = GameSdk.getComponent();
		// Payload example: code 2 with WRITE_EXTERNAL_STORAGE gives requestCode 2 and a one-entry
		// permissions array, and noExplanation is always true.
		sdkComponent.notifySdk("NotifySdkRequestPermission", String.format("{ \"requestCode\" = %d, \"permissions\" = [ \"%s\" ], \"noExplanation\" = true }", code, permission));

	}

	@Override
	public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
		Log.d(FMPPermissionUtil.TAG, "ChimblePermissionImpl.onRequestPermissionsResult");

		// Stays true for an empty grantResults array, so that case also relaunches the app.
		boolean freshStart = true;
		for (int res : grantResults)
		{
			Log.d(FMPPermissionUtil.TAG, String.format("%d", res));

			if (res != PackageManager.PERMISSION_GRANTED) {
				freshStart = false;
				break;
			}
		}

		// all permissions granted: relaunch the app
		if (freshStart) {
			Intent mStartActivity = act.getBaseContext().getPackageManager().getLaunchIntentForPackage(act.getBaseContext().getPackageName());
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			act.finish();
			act.startActivity(mStartActivity);
		}
	}
}
