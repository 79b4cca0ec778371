/*
 * Contract for one platform game SDK. It covers setup, the account flow (login, auth, logout,
 * exit), free-form notifications, payment, catalog and restore, extra info and the Activity
 * lifecycle. Callbacks are set by the register methods, each of which returns the SDK so that
 * calls chain. GameSdkBase stores these callbacks and answers requestCatalogItems at once.
 */
package com.ea.games.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * The Interface GameSdkInterface.
 */
public interface GameSdkInterface {

	// Initialization callbacks
	public void init(Activity activity, Context contex, Bundle config);
	
	public GameSdkInterface registerInitCallback(SdkCallback<VoidParam> callback); 

	// destroy
	public GameSdkInterface registerDestoryCallback(SdkCallback<VoidParam> callback);  
	
	// Login
	public GameSdkInterface registerLoginCallback(SdkCallback<AccountInfo> callback);  
	public void login(Activity activity);

	public GameSdkInterface registerAuthCallback(SdkCallback<VoidParam> callback);  
	public void auth(Activity activity, AuthenticationInfo authInfo);

	// Logout
	public GameSdkInterface registerLogoutCallback(SdkCallback<AccountInfo> callback);  
	public void logout(Activity activity);

	public boolean hasLogout();
	
	// Exit
	public GameSdkInterface registerExitCallback(SdkCallback<VoidParam> callback);  
	public void exit(Activity activity);

	public void exitApp(Activity activity);

	public boolean hasExit();
	
	// notify
	public GameSdkInterface registerNotifyCallback(SdkCallbackWithType<String> callback);
	/**
	 * type selects the request, such as the SdkConst.CommonNotifyType strings, and data carries
	 * its argument text.
	 */
	public void notifySdk(Activity activity, String type, String data);
	
	// Platform
	public String getName();
	
	// Pay
	public GameSdkInterface registerPayCallback(SdkCallback<PayInfo> callback);
	public void pay(Activity activity, UserInfo userInfo, OrderInfo orderInfo, String mExtraContext);

	//catalog
	public GameSdkInterface requestCatalogItems(List<CatalogInfo> productIds, SdkCallback<List<CatalogInfo>> callback);
	/**
	 * In GameSdkBase this only stores the callback.
	 */
	public GameSdkInterface requestRestoreItems(SdkCallback<List<TransactionInfo>> callback);
	
	//restore
	public void restore(Activity activity);
	
	// GetLoginAccount
    public AccountInfo getLoginAccount();
    
    /**
     * GameSdkBase's version ignores both arguments.
     */
    public void addAdditionalInfo(String key, String value);
    
    // GetAdditionalInfo
    public Map<String, String> getAdditionalInfo();
    
    // Life Cycle
    public void onCreate(Activity activity);
	public void onDestory(Activity activity);
	public void onResume(Activity activity);
	public void onPause(Activity activity);
	
	// App context
	public void initApp(Context activity);
	
	// RegisterPushOptionCallback
	public GameSdkInterface registerPushOptionCallback(SdkCallback<PushOption> callback);
	
}
