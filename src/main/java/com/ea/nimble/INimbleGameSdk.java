package com.ea.nimble;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ea.games.gamesdk.AccountInfo;
import com.ea.games.gamesdk.GameSdkExtendInterface;
import com.ea.games.gamesdk.GameSdkInterface;

import java.util.Map;

/**
 * The game SDK component: wraps the GameSdkInterface named in GameSDK.properties and reports its
 * outcomes as Result objects to the registered callbacks.
 */
public interface INimbleGameSdk {

	/**
	 * NONE until init, and again after a failed init; INITING until the SDK reports success, then
	 * INITED; DESTROYED once the SDK reports a successful destroy.
	 */
	public enum State {
		NONE,
		INITING,
		INITED,
		DESTROYED
	}

	/**
	 * Outcome of one SDK call: a code and an optional message (an error text, or data such as a
	 * notify answer).
	 */
	public class Result {

		public enum Code {
			SUCCEED,
			FAILED,
			ERROR
		}

		private final Code mCode;
		private final String mMessage;

		public Result(Code code) {
			this(code, null);
		}

		public Result(Code code, String message) {
			mCode = code;
			mMessage = message;
		}

		public Code getCode() {
			return mCode;
		}

		public String getMessage() {
			return mMessage;
		}

		/**
		 * E.g. "SUCCEED" or "FAILED: not paid".
		 */
		@Override
		public String toString() {
			return mMessage == null ? mCode.name() : mCode + ": " + mMessage;
		}
	}

	public interface ILifecycleCallback {
		public void handleInit(Result result);

		public void handleDestory(Result result);
	}

	public interface IAccountCallback {
		/**
		 * accountInfo is null unless the login succeeded.
		 */
		public void handleLogin(Result result, AccountInfo accountInfo);

		public void handleAuth(Result result);

		public void handleLogout(Result result);
	}

	public interface IExitCallback {
		public void handleExit(Result result);
	}

	public interface INotifyCallback {
		/**
		 * notifyType is the type given to notifySdk, e.g. "NotifySdkRequestPermission".
		 */
		public void handleNotify(Result result, String notifyType);
	}

	public GameSdkInterface getSdk();

	public GameSdkExtendInterface getSdkExtend();

	public String getName();

	public State getState();

	public void initApp(Context context);

	public void exitApp();

	/**
	 * Each register call replaces the previous callback of its kind (null restores the default,
	 * which only logs) and returns this, so calls can be chained.
	 */
	public INimbleGameSdk registerLifecycleCallback(ILifecycleCallback callback);

	public INimbleGameSdk registerAccountCallback(IAccountCallback callback);

	public INimbleGameSdk registerExitCallback(IExitCallback callback);

	public INimbleGameSdk registerNotifyCallback(INotifyCallback callback);

	public void init(Activity activity, Context context, Bundle savedInstanceState);

	public void login();

	/**
	 * args is the AuthenticationInfo as JSON.
	 */
	public void auth(String args);

	public void logout();

	public void exit();

	/**
	 * type is a SdkConst.CommonNotifyType value and param its JSON payload.
	 */
	public void notifySdk(String type, String param);

	public AccountInfo getLoginAccount();

	public Map<String, String> getAdditionalInfo();

	public void addAdditionalInfo(String key, String value);

	public boolean hasLogout();

	public boolean hasExit();
}
