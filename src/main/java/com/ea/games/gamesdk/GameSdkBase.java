/*
 * Base for platform SDK adapters. Each register method keeps the given callback in a protected
 * field for subclasses and returns this, so registrations chain, as in
 * sdk.registerLoginCallback(a).registerPayCallback(b). Registering again replaces the earlier
 * callback. Login, pay, the lifecycle methods and the other actions stay abstract.
 */
package com.ea.games.gamesdk;

import java.util.List;

public abstract class GameSdkBase implements GameSdkInterface{

	@Override
	public GameSdkInterface registerInitCallback(
			SdkCallback<VoidParam> callback) {
		mInitCB = callback;
		return this;
	}
	
	@Override
	public GameSdkInterface registerDestoryCallback(
			SdkCallback<VoidParam> callback) {
		mDestoryCB = callback;
		return this;
	}

	@Override
	public GameSdkInterface registerLoginCallback(
			SdkCallback<AccountInfo> callback) {
		mLoginCB = callback;
		return this;
	}

	@Override
	public GameSdkInterface registerAuthCallback(
			SdkCallback<VoidParam> callback) {
		mAuthCB = callback;
		return this;
	}

	@Override
	public GameSdkInterface registerLogoutCallback(
			SdkCallback<AccountInfo> callback) {
		mLogoutCB = callback;
		return this;
	}

	@Override
	public GameSdkInterface registerExitCallback(
			SdkCallback<VoidParam> callback) {
		mExitCB = callback;
		return this;
	}

	@Override
	public GameSdkInterface registerNotifyCallback(
			SdkCallbackWithType<String> callback) {
		mNotifyCB = callback;
	    return this;
	}

	@Override
	public GameSdkInterface registerPayCallback(
			SdkCallback<PayInfo> callback) {
		mPayCB = callback;
		return this;
	}

	@Override
	public GameSdkInterface registerPushOptionCallback(
			SdkCallback<PushOption> callback) {
		mPushOptionCB = callback;
	    return this;
	}
	
	@Override
	public GameSdkInterface requestCatalogItems(
			List<CatalogInfo> productIds,
			SdkCallback<List<CatalogInfo>> callback) {
        // The product list is handed straight back to OnSucceed, unchanged, before this method
        // returns; nothing here fetches catalog data.
        mRequestCatalogCB = callback;
		mRequestCatalogCB.OnSucceed(productIds);
		return this;
	}
	
	@Override
	public GameSdkInterface requestRestoreItems(
			SdkCallback<List<TransactionInfo>> callback) {
		// Only stored; nothing in this class invokes the restore callback.
		mRequestRestoreCB = callback;
		return this;
	}
	
	/**
	 * Ignores its arguments, so the key and value are dropped unless a subclass overrides this
	 * method.
	 */
	public void addAdditionalInfo(String key, String value) {
		return;
	}	
	
	//callbacks
	protected    SdkCallback<VoidParam>		        mInitCB;  
	/**
	 * Each callback field is null until its register method has been called.
	 */
	protected	 SdkCallback<VoidParam> 		    mDestoryCB;
	protected    SdkCallback<AccountInfo>      mLoginCB;  
	protected    SdkCallback<VoidParam>  			mAuthCB;   
	protected    SdkCallback<AccountInfo> 	    mLogoutCB;  
	protected    SdkCallback<VoidParam>  			mExitCB;  
	protected    SdkCallbackWithType<String>  mNotifyCB;  
	protected    SdkCallback<PayInfo>         mPayCB;
	protected    SdkCallback<PushOption>      mPushOptionCB;
	protected    SdkCallback<List<CatalogInfo>> mRequestCatalogCB;
	protected    SdkCallback<List<TransactionInfo>> mRequestRestoreCB;
	
}
