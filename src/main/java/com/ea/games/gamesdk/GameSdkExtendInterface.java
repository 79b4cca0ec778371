/*
 * Extra Activity hooks not in GameSdkInterface: start, stop, restart, saved state, new intents,
 * activity and permission results, and attaching the base Context. Each hook passes the Activity
 * or Context the event concerns, together with the framework's own arguments.
 */
package com.ea.games.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The Interface GameSdkExtendInterface.
 */
public interface GameSdkExtendInterface{
		
	public void onStart(Activity activity);

	public void onStop(Activity activity);	

	public void onSaveInstanceState(Activity activity, Bundle outState);

	public void onNewIntent(Activity activity, Intent intent);

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public void attachBaseContext(Context context);
	
	public void onRestart(Activity activity);
	
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
	
}
