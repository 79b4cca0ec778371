/*
 * Implements GameSdkExtendInterface with empty bodies, so a caller can forward every activity
 * event to it unconditionally: no state is kept, and no call order is required.
 */
package com.ea.games.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands in for the extended events when the SDK does not implement GameSdkExtendInterface: every
 * event is ignored.
 */
public class GameSdkExtendFake implements GameSdkExtendInterface {

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	/**
	 * The data intent is never read, so a null intent is accepted.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void attachBaseContext(Context context) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	/**
	 * The grant results are dropped, and no permission callback is answered from here.
	 */
	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
	}
}
