package com.ea.games.marketingsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * A marketing backend (user attributes, purchase and event tracking), named by ClassName in
 * MarketingSDK.properties.
 */
public interface MarketingSdkInterface {

	/**
	 * Must be called before initApp, which reports its outcome here. Returns this.
	 */
	public MarketingSdkInterface registerInitCallback(SdkCallback<VoidParam> callback);

	public String getName();

	public void initApp(Context context, boolean isDebugMode);

	public void setUserID(String userID);

	public void setUserLevel(int level);

	public void setUserCohort(int category, String display);

	/**
	 * price is in the currency's units, e.g. 0.99 for "USD".
	 */
	public void trackPurchase(String productId, String currencyCode, double price);

	/**
	 * An event of a category with two values and up to three keyed counts.
	 */
	public void trackEvent(String category, String eventID, String eventValue1, String eventValue2, String key1Value, long value1, String key2Value, long value2, String key3Value, long value3);

	// The activity the backend works with has been created.
	public void startWork(Activity activity, Bundle savedInstanceState);

	public void start(Activity activity);

	public void stop(Activity activity);

	public void resume(Activity activity);

	public void pause(Activity activity);

	public void destory(Activity activity);
}
