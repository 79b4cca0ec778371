package com.ea.games.measuresdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * A measurement (attribution) backend, named by ClassName in MeasureSDK.properties.
 */
public interface MeasureSdkInterface {

	/**
	 * Must be called before initApp, which reports its outcome here. Returns this.
	 */
	public MeasureSdkInterface registerInitCallback(SdkCallback<VoidParam> callback);

	public String getName();

	public void initApp(Context context, boolean shouldLog);

	// The activity the backend works with has been created.
	public void startWork(Activity activity, Bundle savedInstanceState);

	public void pause();

	public void resume();

	public void destory();

	public void trackEvent(MeasureEvent event);
}
