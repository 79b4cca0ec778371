package com.ea.nimble;

import android.content.Context;

import com.ea.games.marketingsdk.MarketingSdkInterface;

/**
 * The marketing component: wraps the MarketingSdkInterface named in MarketingSDK.properties.
 * Registered in Base as "com.ea.nimble.marketingsdk".
 */
public interface INimbleMarketingSdk {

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

	public MarketingSdkInterface getSdk();

	public String getName();

	public State getState();

	public void initApp(Context context, boolean isDebugMode);

	public void setUserID(String userID);

	public void setUserLevel(int level);

	public void setUserCohort(int category, String display);

	public void trackPurchase(String productId, String currencyCode, double price);

	public void trackEvent(String category, String eventID, String eventValue1, String eventValue2, String key1Value, long value1, String key2Value, long value2, String key3Value, long value3);
}
