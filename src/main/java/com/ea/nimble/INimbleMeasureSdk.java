package com.ea.nimble;

import android.content.Context;

import com.ea.games.measuresdk.MeasureEvent;
import com.ea.games.measuresdk.MeasureSdkInterface;

/**
 * The measurement component: wraps the MeasureSdkInterface named in MeasureSDK.properties.
 */
public interface INimbleMeasureSdk {

	/**
	 * NONE until initApp, INITING until the SDK reports success, then INITED; DESTROYING once the
	 * activity that started it is destroyed.
	 */
	public enum State {
		NONE,
		INITING,
		INITED,
		DESTROYING
	}

	public MeasureSdkInterface getSdk();

	public String getName();

	public State getState();

	public void initApp(Context context, boolean isSandbox);

	public void trackEvent(MeasureEvent event);
}
