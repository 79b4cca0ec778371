/*
 * Loads a game SDK implementation whose class name comes from the GameSDK.properties asset, keeps
 * it in a process-wide singleton component, and connects it to the app's callbacks. setup() runs
 * createSdk, and restore() subscribes to ApplicationLifecycle so that Activity events reach the
 * loaded SDK. init() must follow: it registers one SdkCallback per SDK event, then starts the SDK.
 * Each callback turns OnSucceed, OnFailed or OnError into a Result with code SUCCEED, FAILED or
 * ERROR and hands it to whichever listener is currently registered. Login and logout successes
 * also log identity events to the tracking component when one is registered.
 */
package com.ea.nimble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ea.games.gamesdk.AccountInfo;
import com.ea.games.gamesdk.AuthenticationInfo;
import com.ea.games.gamesdk.GameSdkExtendFake;
import com.ea.games.gamesdk.GameSdkExtendInterface;
import com.ea.games.gamesdk.GameSdkInterface;
import com.ea.games.gamesdk.PushOption;
import com.ea.games.gamesdk.SdkCallback;
import com.ea.games.gamesdk.SdkCallbackWithType;
import com.ea.games.gamesdk.VoidParam;
import com.ea.nimble.tracking.ITracking;
import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Component that loads a GameSdkInterface by reflection, forwards Activity lifecycle events to it,
 * and turns its SdkCallback results into Result objects for the registered callbacks. mState moves
 * NONE -> INITING -> INITED (back to NONE if init fails), and later to DESTROYED.
 */
public class NimbleGameSdk extends Component implements
		INimbleGameSdk, 
		LogSource, 
		IApplicationLifecycle.ExtendedActivityLifecycleCallbacks, 
		IApplicationLifecycle.ActivityEventCallbacks {
	
	/**
	 * Used both to register the singleton with Base and as the value returned by getComponentId().
	 */
	public static final String COMPONENT_ID = "com.ea.nimble.gamesdk.default";
	
	private static final String LOG_TAG = NimbleGameSdk.class.getSimpleName();
	
	/**
	 * The default listeners only log a warning. They fill any slot the app has not set, or has
	 * cleared by passing null, so SDK results are dropped instead of causing a
	 * NullPointerException.
	 */
	private static final ILifecycleCallback mDefaultLifecycleCallback = new ILifecycleCallback() {
		
		@Override
		public void handleInit(Result result) {
			Log.w(LOG_TAG, "use default handleInit.");
		}
		
		@Override
		public void handleDestory(Result result) {
			Log.w(LOG_TAG, "use default handleDestory.");
		}
	};
	
	private static final IAccountCallback mDefaultAccountCallback = new IAccountCallback() {
		
		@Override
		public void handleLogin(Result result, AccountInfo accountInfo) {
			Log.w(LOG_TAG, "use default handleLogin.");
		}
		
		@Override
		public void handleAuth(Result result) {
			Log.w(LOG_TAG, "use default handleAuth.");
		}

		@Override
		public void handleLogout(Result result) {
			Log.w(LOG_TAG, "use default handleLogout.");
		}
	};

	private static final IExitCallback mDefaultExitCallback = new IExitCallback() {
		
		@Override
		public void handleExit(Result result) {
			Log.w(LOG_TAG, "use default handleExit.");
		}
	};
	
	private static final INotifyCallback mDefaultNotifyCallback = new INotifyCallback() {
		
		@Override
		public void handleNotify(Result result, String notifyType) {
			Log.w(LOG_TAG, "use default handleNotify.");
		}
	};
	
	/**********************************************/
	// 单例
	private static NimbleGameSdk instance = null;
	/**
	 * Registers the singleton with Base under COMPONENT_ID, which makes it reachable through
	 * Base's component lookup.
	 */
	private static void initialize() {
		Base.registerComponent(NimbleGameSdk.getInstance(), COMPONENT_ID);
	}
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static NimbleGameSdk getInstance() {
		if (instance == null) {
			instance = new NimbleGameSdk();
		}
		return instance;
	}
	/**********************************************/

	// LogSource impl
	@Override
	public String getLogSourceTitle() {
		return LOG_TAG;
	}
	
	// Component impl
	@Override
	public String getComponentId() {
		return COMPONENT_ID;
	}

	@Override
	protected void setup() {
		// Uses the application context rather than an Activity, because createSdk only needs it to
		// open the asset file.
		Context context = ApplicationEnvironment.getComponent().getApplicationContext();
		createSdk(context);		
	}
	
	@Override
	protected void restore() {
		// Both registrations are needed: the lifecycle callbacks deliver pause, resume, stop and
		// similar events, and the event callbacks deliver new intents, activity results and
		// permission results. cleanup() removes them in reverse order.
		ApplicationLifecycle.getComponent().registerActivityEventCallbacks(this);
		ApplicationLifecycle.getComponent().registerActivityLifecycleCallbacks(this);
	}

	@Override
	protected void cleanup() {
		ApplicationLifecycle.getComponent().unregisterActivityLifecycleCallbacks(this);
		ApplicationLifecycle.getComponent().unregisterActivityEventCallbacks(this);
	}
	
	@Override
	public GameSdkInterface getSdk() {
		return mSdk;
	}

	@Override
	public GameSdkExtendInterface getSdkExtend() {
		return mSdkExtend;
	}

	// INimbleGameSdk impl
	@Override
	public String getName() {
		// "NULLSDK" is returned while mSdk is null, that is before createSdk runs or after it
		// failed, so the log messages built with getName() still work.
		return (mSdk != null) ? mSdk.getName() : "NULLSDK";
	}

	@Override
	public State getState() {
		return mState;
	}
	
	@Override
	public void initApp(Context context) {
		// No null or state check is made here, so a failed createSdk makes this throw a
		// NullPointerException.
		getSdk().initApp(context);
	}
	
	@Override
	public void exitApp() {
		// Unlike exit(), this skips the INITED check and forwards straight to the SDK.
		mSdk.exitApp(ApplicationEnvironment.getCurrentActivity());
	}

	@Override
	public INimbleGameSdk registerLifecycleCallback(
			ILifecycleCallback callback) {
		// A null argument restores the default, so the listener fields are never null. Returning
		// this lets several register calls be chained.
		if (callback != null) {
			mLifecycleCallback = callback;
		} else {
			mLifecycleCallback = mDefaultLifecycleCallback;
		}
		
		return this;
	}

	@Override
	public INimbleGameSdk registerAccountCallback(
			IAccountCallback callback) {
		if (callback != null) {
			mAccountCallback = callback;
		} else {
			mAccountCallback = mDefaultAccountCallback;
		}
		
		return this;
	}

	@Override
	public INimbleGameSdk registerExitCallback(
			IExitCallback callback) {
		if (callback != null) {
			mExitCallback = callback;
		} else {
			mExitCallback = mDefaultExitCallback;
		}

		return this;
	}

	@Override
	public INimbleGameSdk registerNotifyCallback(
			INotifyCallback callback) {
		if (callback != null) {
			mNotifyCallback = callback;
		} else {
			mNotifyCallback = mDefaultNotifyCallback;
		}

		return this;
	}
	
	@Override
	public void init(Activity activity, Context context,
			Bundle savedInstanceState) {
		// Only a NONE state may init, so a destroyed SDK cannot be initialised again through this
		// method. A failed init returns to NONE and may be retried.
		if (mState != State.NONE) {
			Log.w(LOG_TAG, "SDK is already inited.");
			return;
		}
		
		mState = State.INITING;
		
		// Every register call returns an object that supports the next register call, and the
		// whole chain runs before getSdk().init. Results the SDK reports during init therefore
		// already find their listeners.
		getSdk().registerInitCallback(new SdkCallback<VoidParam>() {
			
			@Override
			public void OnSucceed(VoidParam obj) {
				// Only success reaches INITED. Failure and error return the state to NONE, so init
				// can be called again.
				mState = State.INITED;

				Log.i(LOG_TAG, "init sdk ok, name :" + getName());

				mLifecycleCallback.handleInit(
						new Result(Result.Code.SUCCEED));
			}

			@Override
			public void OnFailed(String message) {
				Log.w(LOG_TAG, "init sdk failed, name :" + getName() + ", msg :" + message);
				mState = State.NONE;
				
				mLifecycleCallback.handleInit(
						new Result(Result.Code.FAILED, message));
			}
			
			@Override
			public void OnError(String message) {
				Log.e(LOG_TAG, "init sdk error, name :" + getName() + ", msg :" + message);
				mState = State.NONE;
				
				mLifecycleCallback.handleInit(
						new Result(Result.Code.ERROR, message));
			}
		})
		.registerDestoryCallback(new SdkCallback<VoidParam>() {
			
			@Override
			public void OnSucceed(VoidParam obj) {
				// Only a successful destroy changes the state. A failed or erroring destroy leaves
				// mState as it was.
				mState = State.DESTROYED;

				Log.i(LOG_TAG, "destory sdk ok, name :" + getName());

				mLifecycleCallback.handleDestory(
						new Result(Result.Code.SUCCEED));
			}

			@Override
			public void OnFailed(String message) {
				Log.w(LOG_TAG, "destory sdk failed, name :" + getName() + ", msg :" + message);
				
				mLifecycleCallback.handleDestory(
						new Result(Result.Code.FAILED, message));
			}
			
			@Override
			public void OnError(String message) {
				Log.e(LOG_TAG, "destory sdk error, name :" + getName() + ", msg :" + message);
				
				mLifecycleCallback.handleDestory(
						new Result(Result.Code.ERROR, message));
			}
		})
		.registerLoginCallback(new SdkCallback<AccountInfo>() {
			
			@Override
			public void OnSucceed(AccountInfo obj) {
				// A login success sets INITED whatever the state was before, including logins the
				// SDK reports on its own.
				mState = State.INITED;
				
				Log.i(LOG_TAG, "login succeed, name :" + getName());
				
				// Tracking is optional. If no component is registered under this id, the event is
				// skipped and the login listener is still notified.
				Component trackingComponent = Base.getComponent("com.ea.nimble.tracking");
				if (trackingComponent != null) {
					ITracking tracking = (ITracking) trackingComponent;
					Map<String, String> map = new HashMap<String, String>();
					
					
					Map<String, String> pidMap = new HashMap<String, String>();
					// The channel uid is stored under the key channelUid, and the map is turned
					// into a string by Utility.convertObjectToJSONString before it goes into the
					// event.
					pidMap.put("channelUid", obj.getUid());
					map.put("NIMBLESTANDARD::KEY_IDENTITY_PIDMAP_LOGIN", Utility.convertObjectToJSONString(pidMap));
					
					Map<String, String> emptyMap = new HashMap<String, String>();
					// The identity target entry is always built from an empty map.
					map.put("NIMBLESTANDARD::KEY_IDENTITY_TARGET", Utility.convertObjectToJSONString(emptyMap));
					
					tracking.logEvent("NIMBLESTANDARD::IDENTITY_LOGIN", map);
				}						
				
				mAccountCallback.handleLogin(
						new Result(Result.Code.SUCCEED), obj);
			}

			@Override
			public void OnFailed(String message) {
				Log.w(LOG_TAG, "login failed, name :" + getName() + ", msg :" + message);
				
				// Failed and erroring logins pass a null AccountInfo, so IAccountCallback
				// implementations must accept null.
				mAccountCallback.handleLogin(
						new Result(Result.Code.FAILED, message), null);
			}
			
			@Override
			public void OnError(String message) {
				Log.e(LOG_TAG, "login error, name :" + getName() + ", msg :" + message);
				
				mAccountCallback.handleLogin(
						new Result(Result.Code.ERROR, message), null);
			}
		})
		.registerLogoutCallback(new SdkCallback<AccountInfo>() {
			
			@Override
			public void OnSucceed(AccountInfo obj) {
				Log.i(LOG_TAG, "logout succeed, name :" + getName());
				
				Component trackingComponent = Base.getComponent("com.ea.nimble.tracking");
				if (trackingComponent != null) {
					ITracking tracking = (ITracking) trackingComponent;
					Map<String, String> map = new HashMap<String, String>();
					
					
					// The logout event stores the SDK name under this key, not a user id.
					map.put("NIMBLESTANDARD::KEY_IDENTITY_PIDMAP_LOGOUT", getName());
					
					Map<String, String> emptyMap = new HashMap<String, String>();
					map.put("NIMBLESTANDARD::KEY_IDENTITY_SOURCE", Utility.convertObjectToJSONString(emptyMap));
					
					tracking.logEvent("NIMBLESTANDARD::IDENTITY_LOGOUT", map);
				}
				
				// A non-null AccountInfo yields "Switch" and null yields "Logout". This string is
				// carried as the message of the SUCCEED Result, because handleLogout takes no
				// account argument.
				String notifyType = "";
				if (obj != null) {
					notifyType = "Switch";
				} else {
					notifyType = "Logout";
				}
				
				mAccountCallback.handleLogout(
						new Result(Result.Code.SUCCEED, notifyType));
			}

			@Override
			public void OnFailed(String message) {
				Log.w(LOG_TAG, "logout failed, name :" + getName() + ", msg :" + message);
				
				mAccountCallback.handleLogout(
						new Result(Result.Code.FAILED, message));
			}
			
			@Override
			public void OnError(String message) {
				Log.e(LOG_TAG, "logout error, name :" + getName() + ", msg :" + message);
				
				mAccountCallback.handleLogout(
						new Result(Result.Code.ERROR, message));
			}
		})
		.registerAuthCallback(new SdkCallback<VoidParam>() {
			
			@Override
			public void OnSucceed(VoidParam obj) {
				Log.i(LOG_TAG, "auth succeed, name :" + getName());
				mAccountCallback.handleAuth(
						new Result(Result.Code.SUCCEED));
			}

			@Override
			public void OnFailed(String message) {
				Log.w(LOG_TAG, "auth failed, name :" + getName() + ", msg :" + message);
				
				mAccountCallback.handleAuth(
						new Result(Result.Code.FAILED, message));
			}
			
			@Override
			public void OnError(String message) {
				Log.e(LOG_TAG, "auth error, name :" + getName() + ", msg :" + message);
				
				mAccountCallback.handleAuth(
						new Result(Result.Code.ERROR, message));
			}
		})
		.registerExitCallback(new SdkCallback<VoidParam>() {
			
			@Override
			public void OnSucceed(VoidParam obj) {
				Log.i(LOG_TAG, "exit succeed, name :" + getName());
				mExitCallback.handleExit(
						new Result(Result.Code.SUCCEED));
			}

			@Override
			public void OnFailed(String message) {
				Log.w(LOG_TAG, "exit failed, name :" + getName() + ", msg :" + message);
				
				mExitCallback.handleExit(
						new Result(Result.Code.FAILED, message));
			}
			
			@Override
			public void OnError(String message) {
				Log.e(LOG_TAG, "exit error, name :" + getName() + ", msg :" + message);
				
				mExitCallback.handleExit(
						new Result(Result.Code.ERROR, message));
			}
		})
		.registerNotifyCallback(new SdkCallbackWithType<String>() {
			
			@Override
			public void OnSucceed(String notifyType, String param) {
				Log.i(LOG_TAG, "notify succeed, name :" + getName());
				// On success the SDK's param travels as the Result message, and notifyType is
				// passed separately so the listener can tell notifications apart.
				mNotifyCallback.handleNotify(
						new Result(Result.Code.SUCCEED, param), notifyType);
			}
			
			@Override
			public void OnFailed(String notifyType, String message) {
				Log.w(LOG_TAG, "notify failed, name :" + getName() + ", msg :" + message);
				
				mNotifyCallback.handleNotify(
						new Result(Result.Code.FAILED, message), notifyType);
			}
			
			@Override
			public void OnError(String notifyType, String message) {
				Log.e(LOG_TAG, "notify error, name :" + getName() + ", msg :" + message);
				
				mNotifyCallback.handleNotify(
						new Result(Result.Code.ERROR, message), notifyType);
			}
		})
		.registerPushOptionCallback(new SdkCallback<PushOption>() {
			
			// Push option results are only logged and are not forwarded to any listener.
			@Override
			public void OnSucceed(PushOption obj) {
				Log.i(LOG_TAG, "agree push succeed, name :" + getName());
			}
			
			@Override
			public void OnFailed(String message) {
				Log.w(LOG_TAG, "agree push failed, name :" + getName() + ", msg :" + message);
			}
			
			@Override
			public void OnError(String message) {
				Log.e(LOG_TAG, "agree push error, name :" + getName() + ", msg :" + message);
			}

		});
		
		// The SDK is started only after every callback above is in place.
		getSdk().init(activity, context, savedInstanceState);
	}

	@Override
	public void login() {
		// A call made before INITED does not throw. The same listener receives an ERROR Result at
		// once, during this call.
		if (mState != State.INITED) {
			Log.w(LOG_TAG, "SDK has not been inited.");
			
			mAccountCallback.handleLogin(
					new Result(Result.Code.ERROR, "SDK has not been inited."),
					null);
			
			return;
		}
		
		mSdk.login(ApplicationEnvironment.getCurrentActivity());
	}

	@Override
	public void auth(String args) {
		if (mState != State.INITED) {
			Log.w(LOG_TAG, "SDK has not been inited.");
			
			mAccountCallback.handleAuth(
					new Result(Result.Code.ERROR, "SDK has not been inited."));
			
			return;
		}
		
		// Gson parses the JSON text in args into AuthenticationInfo. Null args give a null
		// AuthenticationInfo, and malformed JSON throws JsonSyntaxException out of this method,
		// since nothing here catches it.
		Gson gson = new Gson();
		AuthenticationInfo authInfo = gson.fromJson(args, AuthenticationInfo.class);
		mSdk.auth(ApplicationEnvironment.getCurrentActivity(), authInfo);
	}

	@Override
	public void logout() {
		if (mState != State.INITED) {
			Log.w(LOG_TAG, "SDK has not been inited.");
			
			mAccountCallback.handleLogout(
					new Result(Result.Code.ERROR, "SDK has not been inited."));
			
			return;
		}
		
		mSdk.logout(ApplicationEnvironment.getCurrentActivity());
	}

	@Override
	public void exit() {
		if (mState != State.INITED) {
			Log.w(LOG_TAG, "SDK has not been inited.");
			
			mExitCallback.handleExit(
					new Result(Result.Code.ERROR, "SDK has not been inited."));
			
			return;
		}
		
		mSdk.exit(ApplicationEnvironment.getCurrentActivity());
	}

	@Override
	public void notifySdk(String type, String param) {
		if (mState != State.INITED) {
			Log.w(LOG_TAG, "SDK has not been inited.");
			
			// The requested type is passed back with the error so the listener can match the
			// failure to its request.
			mNotifyCallback.handleNotify(
					new Result(Result.Code.ERROR, "SDK has not been inited."), type);
			
			return;
		}

		mSdk.notifySdk(ApplicationEnvironment.getCurrentActivity(), type, param);
	}

	@Override
	public AccountInfo getLoginAccount() {
		// This method and the ones down to hasExit forward without state or null checks, so each
		// needs createSdk to have succeeded.
		return mSdk.getLoginAccount();
	}

	@Override
	public Map<String, String> getAdditionalInfo() {
		return mSdk.getAdditionalInfo();
	}

	@Override
	public void addAdditionalInfo(String key, String value) {
		mSdk.addAdditionalInfo(key, value);
	}

	@Override
	public boolean hasLogout() {
		return mSdk.hasLogout();
	}

	@Override
	public boolean hasExit() {
		return mSdk.hasExit();
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		// After a successful createSdk, mSdkExtend is never null. The check only matters when
		// creation failed.
		if (mSdkExtend != null) {
			mSdkExtend.onNewIntent(activity, intent);
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent intent) {
		if (mSdkExtend != null) {
			mSdkExtend.onActivityResult(activity, requestCode, resultCode, intent);
		}
	}
	
	// ---------------------------------------------------------------------
	// 暂不处理
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}
	
	// ---------------------------------------------------------------------
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}
	
	@Override
	public void onActivityDestroyed(Activity activity) {
		// Unlike pause and resume, destroy is forwarded whatever the state, and without a null
		// check on mSdk.
		mSdk.onDestory(activity);
	}
	
	@Override
	public void onActivityPaused(Activity activity) {
		// Pause and resume reach the SDK only in the INITED state. Before init completes, or after
		// destroy, they are logged and dropped.
		if (mState != State.INITED) {
			Log.w(LOG_TAG, "SDK has not been inited.");
			return;
		}
		
		mSdk.onPause(activity);
	}
	
	@Override
	public void onActivityResumed(Activity activity) {
		if (mState != State.INITED) {
			Log.w(LOG_TAG, "SDK has not been inited.");
			return;
		}
		
		mSdk.onResume(activity);
	}
	
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		if (mSdkExtend != null) {
			mSdkExtend.onSaveInstanceState(activity, outState);
		}
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
	}
	
	@Override
	public void onActivityStopped(Activity activity) {
		if (mSdkExtend != null) {
			mSdkExtend.onStop(activity);
		}
	}

	// ---------------------------------------------------------------------

	@Override
	public void onRawActivityCreated(Activity activity,
			Bundle savedInstanceState) {
		// onCreate is forwarded whenever an SDK exists, regardless of mState, so it can run before
		// init().
		if (mSdk != null) {
			mSdk.onCreate(activity);
		}
	}

	@Override
	public void onRawActivityStarted(Activity activity) {
		if (mSdkExtend != null) {
			mSdkExtend.onStart(activity);
		}
	}

	@Override
	public void onRawActivityRestart(Activity activity) {
		if (mSdkExtend != null) {
			mSdkExtend.onRestart(activity);
		}
	}

	@Override
	public void onRequestPermissionsResult(Activity activity,
			int requestCode, String[] permissions, int[] grantResults) {
		if (mSdkExtend != null) {
			mSdkExtend.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		}
	}
	
	// ---------------------------------------------------------------------

	private GameSdkInterface mSdk = null;
	/**
	 * Either the SDK object itself when it implements the extended interface, or a
	 * GameSdkExtendFake, as set by createSdk.
	 */
	private GameSdkExtendInterface mSdkExtend = null;
	/**
	 * Each listener starts as its logging default until the app registers its own.
	 */
	private ILifecycleCallback mLifecycleCallback = mDefaultLifecycleCallback;
	private IAccountCallback mAccountCallback = mDefaultAccountCallback;
	private IExitCallback mExitCallback = mDefaultExitCallback;
	private INotifyCallback mNotifyCallback = mDefaultNotifyCallback;
	/**
	 * Written by init() and by the init, destroy and login callbacks. Every public call except
	 * exitApp and the plain getters and forwarders checks it.
	 */
	private State mState = State.NONE;
	
	public void createSdk(Context context) {
		try {
			Properties properties = new Properties();
			// The stream is closed in the finally block even if load fails. Any exception, such as
			// a missing asset, a read error or a reflection failure inside createSdk(Properties),
			// is logged and swallowed, which leaves mSdk null.
			InputStream in = context.getAssets().open("GameSDK.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			createSdk(properties);
		} catch (Exception e) {
			Log.e(LOG_TAG, "create GameSDK failed, reason: " + Log.getStackTraceString(e));
		}
	}
	
	public void createSdk(Properties properties) {
		// Only the first successful creation takes effect. Later calls, from either overload, are
		// ignored.
		if (mSdk != null || mSdkExtend != null) {
			Log.i(LOG_TAG, "GameSdk has been created.");
			return;
		}
		
		try {
			String className = properties.getProperty("ClassName");
			
			// Use the class's getInstance() if it declares one, otherwise create it with newInstance().
			boolean hasGetInstance = false;
			// getDeclaredMethods sees only methods declared by that class itself, of any
			// visibility, and with any parameters. If the matching getInstance is not public or
			// takes arguments, the getMethod call below throws NoSuchMethodException, which is
			// caught and logged. A missing ClassName property makes Class.forName throw, which is
			// caught the same way.
			Method[] methods = Class.forName(className).getDeclaredMethods();
			for(int i = 0;i < methods.length;i ++)
			{
				if (methods[i].getName().equals("getInstance")) {
					hasGetInstance = true;
				}
			}
			
			Object obj;
			if (hasGetInstance) {
				// The null receiver and null argument array call getInstance as a static method
				// with no arguments.
				obj = Class.forName(className).getMethod("getInstance").invoke(null, (Object[])null);
			} else {
				// newInstance needs a no-argument constructor that is accessible from here.
				// Otherwise it throws, and the error is caught below.
				obj = Class.forName(className).newInstance();
			}
			
			// mSdk is assigned only if the cast succeeds. A class that does not implement
			// GameSdkInterface throws ClassCastException, and mSdk stays null.
			mSdk = (GameSdkInterface) obj;
			
			if (mSdk instanceof GameSdkExtendInterface) {
				mSdkExtend = (GameSdkExtendInterface) mSdk;
			} else {
				// Using a GameSdkExtendFake instance here keeps mSdkExtend non-null whenever mSdk
				// is set.
				mSdkExtend = new GameSdkExtendFake();
			}
			
			Log.i(LOG_TAG, "create GameSDK success, sdk name: " + mSdk.getName());
		} catch (Exception e) {
			Log.e(LOG_TAG, "create GameSDK failed, reason: " + Log.getStackTraceString(e));
		}
	}

}
