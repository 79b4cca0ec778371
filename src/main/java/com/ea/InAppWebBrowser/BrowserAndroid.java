/*
 * Wraps an Android WebView for native callers: the WebView is created and driven on the UI thread
 * while calls arrive from another thread. Startup stores the activity used for every UI hop and
 * runs the native startup hook. init then builds and configures the WebView and hands it, with its
 * position and size, to NativeCreateViewCallback. Most operations post a Runnable through
 * runOnUiThreadAndWait and block until that Runnable calls notifyUiThreadOperationCompleted on
 * mLock, while EvaluateJavaScript and destroy post without waiting. Script results return through
 * a JavascriptInterfaceX built around the same InAppWebBrowserWebViewClient that is given each
 * request UUID.
 */
package com.ea.InAppWebBrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

public class BrowserAndroid {
	/**
	 * This is static, so every instance posts its UI work to the activity from the latest Startup;
	 * it must be set before any instance method runs.
	 */
	public static Activity mActivity = null;

	public static void Startup(
			Activity activity,
			final ViewGroup relativeLayout) {
		mActivity = activity;
		StartupNativeImpl();
	}

	public static void Shutdown() {
		ShutdownNativeImpl();
	}

	private native static void StartupNativeImpl();
	private native static void ShutdownNativeImpl();
	/**
	 * Hands the created WebView and its requested bounds back to native code, identified by the
	 * int handle that was passed to init.
	 */
	private native static void NativeCreateViewCallback(int a_NativeBrowserAndroid, Object a_JavaWebView, int a_X, int a_Y, int a_Width, int a_Height);

	private static final boolean DEBUG_LOG_ENABLED = false;

	public BrowserAndroid() {
		// Each instance gets its own monitor, so a wait in one browser is woken only by
		// notifications from that browser's own UI work.
		BrowserAndroid.this.mLock = new Object();
	}

	public void BrowserAndroid() {
	}

	private void Log(String msg) {
		if(DEBUG_LOG_ENABLED) {
			Log.d("BrowserAndroid", msg);
		}
	}

	private Object mLock;
	/**
	 * Each waiting Runnable calls this as its last step, and notifyAll wakes the caller blocked in
	 * runOnUiThreadAndWait. Because this needs mLock, the Runnable cannot notify until that caller
	 * has entered wait() and released the lock.
	 */
	public void notifyUiThreadOperationCompleted() {
		synchronized(mLock) {
			Log("notify: " + Thread.currentThread().toString());
			mLock.notifyAll();
		}
	}

	/**
	 * Posting while holding mLock means the Runnable's notify cannot come before the wait, and
	 * wait() releases the lock so the UI thread can notify. On the main thread runOnUiThread runs
	 * the Runnable at once and the wait is skipped, because waiting there would block the thread
	 * that must notify. The Runnable must call notifyUiThreadOperationCompleted, or a background
	 * caller stays blocked.
	 */
	public void runOnUiThreadAndWait(Runnable _Runnable) {
		synchronized(mLock) {
			mActivity.runOnUiThread(_Runnable);
			try {
				if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
					Log("wait: " + Thread.currentThread().toString() + "...");
					mLock.wait();
					Log("...wait: " + Thread.currentThread().toString());
				}
			} catch (Exception e) { }
		}
	}

	//-----------------------------------------------------------------------------
	// STATE consts
	//-----------------------------------------------------------------------------
	public final int SCROLLBAR_VISIBLE            = 0;
	/**
	 * init shows both scroll bars only when the value equals 0, so any nonzero value hides them.
	 */
	public final int SCROLLBAR_INVISIBLE          = 1;

	public final int JAVASCRIPT_DISABLE           = 0;
	/**
	 * JavaScript is enabled only for exactly 1, and 0 or any other value disables it; the
	 * SAVEFORMDATA pair works the same way for both form data and passwords.
	 */
	public final int JAVASCRIPT_ENABLE            = 1;

	public final int SAVEFORMDATA_DISABLE         = 0;
	public final int SAVEFORMDATA_ENABLE          = 1;

	/**
	 * These are codes for a_State_ScrollBarStyle in init; DEFAULT and any unlisted value leave the
	 * WebView's own style untouched.
	 */
	public final int SCROLLBARSTYLE_DEFAULT          = 0;
	public final int SCROLLBARSTYLE_INSIDE_OVERLAY   = 1;
	public final int SCROLLBARSTYLE_INSIDE_INSET     = 2;
	public final int SCROLLBARSTYLE_OUTSIDE_OVERLAY  = 3;
	public final int SCROLLBARSTYLE_OUTSIDE_INSET    = 4;

	public final String EAMIO_REPORTED_DATA_DIRECTORY = "appbundle:/";
	public final String WEBVIEW_COMPATIBLE_DATA_DIRECTORY = "file:///android_asset/";

	//-----------------------------------------------------------------------------
	// JAVASCRIPT consts
	//-----------------------------------------------------------------------------
	public final String JAVASCRIPT_CALLBACK = "EAAndroidJavascriptCallback";

	//-----------------------------------------------------------------------------
	// INTERNAL state
	//-----------------------------------------------------------------------------
	public static int gInstanceCount = 0;
	/**
	 * init takes this from gInstanceCount, so the first init in the process gets 0 and the next
	 * gets 1; it is then copied onto the web view client.
	 */
	public int mInstanceID = 0;
	public InAppWebBrowserWebViewClient mWebViewClient;
	public	WebView mWebView;

	//-----------------------------------------------------------------------------
	// interface
	//-----------------------------------------------------------------------------
	public void init(final int                    a_NativeBrowserAndroid,
					 final int                    a_X,
					 final int                    a_Y,
					 final int                    a_Width,
					 final int                    a_Height,
					 final int                    a_State_JavaScriptEnabled,
					 final int                    a_State_SavePasswords,
					 final int                    a_State_ScrollBar,
					 final int                    a_State_ScrollBarStyle,
					 final boolean                a_State_OverScrollModeEnabled,
					 final boolean                a_State_TransparentBackgroundEnabled,
					 final int                    a_ZOrder) {
		Log("Init - App Thread: " + Thread.currentThread().toString() + "...");
		mInstanceID = gInstanceCount++;

		Runnable uiThreadRunnable = new Runnable() {
			@SuppressWarnings({"deprecation", "unchecked"})
			@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
			public void run() {
				Log("Init - UI Thread: " + Thread.currentThread().toString() + "...");

				// Everything in this Runnable runs on the UI thread, where the WebView is created
				// and configured, while the app thread stays blocked until the notify at the end.
				mWebView = new WebView(mActivity);

				mWebViewClient = new InAppWebBrowserWebViewClient();
				mWebViewClient.mInstanceID = mInstanceID;
				mWebView.setWebViewClient(mWebViewClient);

				// Transparent webviews get a software layer, looked up by reflection.
				if (a_State_TransparentBackgroundEnabled) {
					mWebView.setBackgroundColor(0); // make transparent so background shows through

					Class c = mWebView.getClass();
					try {
						// If the method or the field cannot be found or invoked, the exception is
						// swallowed and the view keeps its default layer type.
						Method method = c.getMethod("setLayerType", new Class[] {int.class, Paint.class});
						Field field = c.getField("LAYER_TYPE_SOFTWARE");
						int layerValue = (Integer) field.get(mWebView);
						method.invoke(mWebView, new Object[]{new Integer(layerValue), null});
					} catch (Exception e) {
					}
				}

				if(!a_State_OverScrollModeEnabled) {
					// Disable Over Scrolling
					Class c = mWebView.getClass();
					try {
						// This uses the same reflective pattern for OVER_SCROLL_NEVER; any failure
						// leaves the default overscroll mode in place.
						Method method = c.getMethod("setOverScrollMode", new Class[] {int.class});
						Field field = c.getField("OVER_SCROLL_NEVER");
						int layerValue = (Integer) field.get(mWebView);
						method.invoke(mWebView, new Object[]{new Integer(layerValue)});
					} catch (Exception e) {
					}
				}

				//--- HACK START ---
				mWebView.requestFocus(View.FOCUS_DOWN);
				// On press and release the view takes focus if it lacks it, and returning false
				// lets the WebView still handle the touch itself.
				mWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_UP:
								if (!v.hasFocus()) {
									v.requestFocus();
								}
								break;
						}
						return false;
					}
				});
				//--- HACK END ---

				mWebView.getSettings().setJavaScriptEnabled(a_State_JavaScriptEnabled == JAVASCRIPT_ENABLE);
				mWebView.getSettings().setSaveFormData(a_State_SavePasswords == SAVEFORMDATA_ENABLE);
				mWebView.getSettings().setSavePassword(a_State_SavePasswords == SAVEFORMDATA_ENABLE);
				mWebView.setVerticalScrollBarEnabled(a_State_ScrollBar == SCROLLBAR_VISIBLE);
				mWebView.setHorizontalScrollBarEnabled(a_State_ScrollBar == SCROLLBAR_VISIBLE);
				// This exposes a bridge object to page scripts under JAVASCRIPT_CALLBACK, and
				// EvaluateJavaScript builds calls to its ReceiveResult.
				mWebView.addJavascriptInterface(new JavascriptInterfaceX(mWebViewClient), JAVASCRIPT_CALLBACK);

				// set the scrollbar style
				switch(a_State_ScrollBarStyle) {
				case SCROLLBARSTYLE_DEFAULT:
					// do nothing
					break;
				case SCROLLBARSTYLE_INSIDE_OVERLAY:
					mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					break;
				case SCROLLBARSTYLE_INSIDE_INSET:
					mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
					break;
				case SCROLLBARSTYLE_OUTSIDE_OVERLAY:
					mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					break;
				case SCROLLBARSTYLE_OUTSIDE_INSET:
					mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
					break;
				}

				Log("...Init - UI Thread: " + Thread.currentThread().toString());
				// This must be the last step, since it releases the app thread waiting in
				// runOnUiThreadAndWait.
				notifyUiThreadOperationCompleted();
			}
		};

		runOnUiThreadAndWait(uiThreadRunnable);

		Log("Native Create View Callback - App Thread: " + Thread.currentThread().toString() + "...");
		// This runs on the calling thread after the wait, so mWebView is already assigned when it
		// is passed to native code.
		NativeCreateViewCallback(a_NativeBrowserAndroid, mWebView, a_X, a_Y, a_Width, a_Height);
		Log("...Native Create View Callback - App Thread: " + Thread.currentThread().toString());

		Log("...Init - App Thread: " + Thread.currentThread().toString());
	}

	/**
	 * This returns null before init and after the Runnable posted by destroy has run.
	 */
	public Object GetWebView() {
		return mWebView;
	}

	public void LoadFromFile (final String filename) {
		Log("Load From File - App Thread: " + Thread.currentThread().toString() + "...");
		Runnable uiThreadRunnable = new Runnable() {
			public void run() {
				Log("Load From File - UI Thread: " + Thread.currentThread().toString() + "...");
				mWebView.loadUrl(filename);
				Log("...Load From File - UI Thread: " + Thread.currentThread().toString());

				notifyUiThreadOperationCompleted();
			}
		};
		runOnUiThreadAndWait(uiThreadRunnable);
		Log("...Load From File - App Thread: " + Thread.currentThread().toString());
	}

	public void	OpenUrl(final String url) {
		Log("Open URL - App Thread: " + Thread.currentThread().toString() + "...");
		Runnable uiThreadRunnable = new Runnable() {
			public void run() {
				Log("Open URL - UI Thread: " + Thread.currentThread().toString() + "..." + url);
				mWebView.loadUrl(url);
				Log("...Open URL - UI Thread: " + Thread.currentThread().toString());

				notifyUiThreadOperationCompleted();
			}
		};
		runOnUiThreadAndWait(uiThreadRunnable);
		Log("...Open URL - App Thread: " + Thread.currentThread().toString());
	}

	public void	LoadHTML(final String htmlContent, final String baseURL) {
		Log("Load HTML - App Thread: " + Thread.currentThread().toString() + "...");
		Runnable uiThreadRunnable = new Runnable() {
			public void run() {
				Log("Load HTML - UI Thread: " + Thread.currentThread().toString() + "...");

				// With no base URL the HTML goes to loadData with a null encoding.
				if(baseURL == null) {
					mWebView.loadData(htmlContent, "text/html", null);
				} else {
					String baseUrlHacked = baseURL;
					if(baseUrlHacked.startsWith(EAMIO_REPORTED_DATA_DIRECTORY)) {
						baseUrlHacked = WEBVIEW_COMPATIBLE_DATA_DIRECTORY + baseUrlHacked.substring(EAMIO_REPORTED_DATA_DIRECTORY.length());
					} else if(baseUrlHacked.startsWith("file:///" + EAMIO_REPORTED_DATA_DIRECTORY)) {
						baseUrlHacked = WEBVIEW_COMPATIBLE_DATA_DIRECTORY + baseUrlHacked.substring(("file:///" + EAMIO_REPORTED_DATA_DIRECTORY).length());
					}

					mWebView.loadDataWithBaseURL(baseUrlHacked, htmlContent, "text/html", null, null);
				}

				Log("...Load HTML - UI Thread: " + Thread.currentThread().toString());

				notifyUiThreadOperationCompleted();
			}
		};
		runOnUiThreadAndWait(uiThreadRunnable);
		Log("...Load HTML - App Thread: " + Thread.currentThread().toString());
	}

	public void	StopLoading() {
		Log("Stop Loading - App Thread: " + Thread.currentThread().toString() + "...");
		Runnable uiThreadRunnable = new Runnable() {
			public void run() {
				Log("Stop Loading - UI Thread: " + Thread.currentThread().toString() + "...");
				mWebView.stopLoading();
				Log("...Stop Loading - UI Thread: " + Thread.currentThread().toString());

				notifyUiThreadOperationCompleted();
			}
		};
		runOnUiThreadAndWait(uiThreadRunnable);
		Log("...Stop Loading - App Thread: " + Thread.currentThread().toString());
	}

	public void	EvaluateJavaScript(final String a_Script, final int a_RequestTag, final int a_UniqueRequestId) {
		Log("Evaluate Javascript - App Thread: " + Thread.currentThread().toString() + "...");
		Runnable uiThreadRunnable = new Runnable() {
			public void run() {
				Log("Evaluate Javascript - UI Thread: " + Thread.currentThread().toString() + "...");
				UUID uuid;
				// This retries with a fresh random UUID until mWebViewClient.addUUID returns true,
				// so each request carries a UUID the client accepted.
				do{
					uuid = UUID.randomUUID();
				}while (!mWebViewClient.addUUID(uuid));

				// For script 1+1, tag 3 and id 7 this yields javascript: var scriptResult = 1+1;
				// followed by the callback's ReceiveResult(scriptResult, '<uuid>', '3', '7'), so
				// the tag and id reach the page as quoted strings. a_Script is spliced in as an
				// expression and must be valid in that position.
				String urlStr = "javascript: "
						+ "var scriptResult = " + a_Script + "; "
						+ JAVASCRIPT_CALLBACK + ".ReceiveResult(scriptResult, '"
						+ uuid.toString() + "', '"
						+ a_RequestTag + "', '"
						+ a_UniqueRequestId + "');";
				mWebView.loadUrl(urlStr);

				Log("...Evaluate Javascript - UI Thread: " + Thread.currentThread().toString());
			}
		};
		// This is posted without waiting, and the Runnable never notifies, so the method returns
		// before the script runs; results arrive only through the JavaScript bridge.
		mActivity.runOnUiThread(uiThreadRunnable);
		Log("...Evaluate Javascript - App Thread: " + Thread.currentThread().toString());
	}

	public void destroy() {
		Log("Destroy - App Thread: " + Thread.currentThread().toString() + "...");
		Runnable uiThreadRunnable = new Runnable() {
			@Override
			public void run() {
				Log("Destroy - UI Thread: " + Thread.currentThread().toString() + "...");
				// A second destroy, or one called before init, only logs here.
				if (mWebView == null) {
					Log("destroy(): webview already destroyed or never been initialized.");
				}
				else {
					mWebView.stopLoading();
					// This detaches and drops the client and then clears mWebView, so GetWebView
					// returns null afterwards.
					mWebView.setWebViewClient(null);
					mWebViewClient = null;

					mWebView = null;

					// setSystemUiVisibility exists only from HONEYCOMB on, hence the version
					// check, and any exception it throws is ignored.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						try {
							// immersive sticky full-screen flags
							mActivity.getWindow().getDecorView().setSystemUiVisibility(5894);
						}catch(Exception e){}
					}

					Log("...Destroy - UI Thread: " + Thread.currentThread().toString());
				}
			}
		};
		// This is posted without waiting, so destroy returns before the teardown has run.
		mActivity.runOnUiThread(uiThreadRunnable);
		Log("...Destroy - App Thread: " + Thread.currentThread().toString());
	}
}
