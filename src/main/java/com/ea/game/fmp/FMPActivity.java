/*
 * Hosts the game: loads the native libraries, starts helper modules, passes most Android lifecycle
 * callbacks to ApplicationLifecycle, and exposes static helpers and native-bound methods the game
 * side can call. onCreate sets the static myActivity that the static helpers dereference, runs
 * initJNI, then StartApp starts billing, the file system, the browser and a connectivity receiver
 * that keeps activeInternetConnection current. asyncDownload starts one DoAsyncDownloadTask at a
 * time; it fetches a JSON-listed set of files into a temp folder with resume, MD5 checks and
 * retries, and reports each stage through asyncDownloadEvent as an "@"-joined string. onDestroy
 * shuts the modules down and unregisters the receiver that StartApp registered.
 */
package com.ea.game.fmp;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ea.Fabric.Fabric2;
import com.ea.InAppBilling.InAppBilling2;
import com.ea.InAppWebBrowser.BrowserAndroid;
import com.ea.Sentry.Sentry2;
import com.ea.blast.MainActivity;
import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.GameSdk;
import com.ea.nimble.INimbleGameSdk;
import com.ea.nimble.INimbleMeasureSdk;
import com.ea.nimble.MeasureSdk;
import com.ea.rwfilesystem.rwfilesystem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission-result and audio-focus callbacks itself, so it can pass permission
 * results on to FMPPermissionUtil and register itself with AudioManager as the focus listener.
 */
public class FMPActivity extends MainActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback, AudioManager.OnAudioFocusChangeListener {
	public static final boolean GCLOUD_ENABLED = false;

	public static final boolean CHIMBLE_ENABLED = true;

	public static final boolean NIMBLE_ENABLED = false;

	private Fabric2 fabric;
	private InAppBilling2 inAppBilling;
	private static final float SMOOTHING_FACTOR = 0.005f;
	private Sentry2 sentry;

	private static final String LOG_TAG = "LVLDownloader";

	/**
	 * Assigned in onCreate. Static helpers such as getMetadata, showToast and LaunchMarket
	 * dereference it, so they must not run before onCreate has run.
	 */
	protected static FMPActivity myActivity;
	static String version;
	static int versionCode;
	/**
	 * Set in onCreate and cleared in onDestroy. While it is null, getMacAddress returns null.
	 */
	private static WifiManager wifiManager = null;

	static {
		// Runs once when the class loads, before any native method such as initJNI can be called.
		// A library that cannot be found throws UnsatisfiedLinkError here.
		System.loadLibrary("NimbleCppBridge");
		System.loadLibrary("FMP");
	}

	/**
	 * Returns a new random (version 4) UUID on each call. Nothing is stored, so two calls never
	 * share a value.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns "metadata_error" only when the lookup throws, for example when metaData is null and
	 * getString raises NullPointerException. A key that is missing from an existing bundle yields
	 * null instead.
	 */
	public static String getMetadata(String key) {
		String ret = "metadata_error";
		try {
			ApplicationInfo appInfo = myActivity.getPackageManager()
					.getApplicationInfo(myActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			ret = bundle.getString(key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the Base64 (no line breaks) SHA-1 digest of the first signing certificate, because
	 * the loop returns on its first pass. An empty signature list or any exception gives "".
	 */
	public String getSignInfo() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			}
		} catch (Exception e) {
			System.out.println("My key exception " + e.toString());
		}
		return "";
	}

	/**
	 * -1 means there is no connected network. Any other value is a ConnectivityManager type
	 * constant such as TYPE_WIFI. The download task compares it against mActiveInternetConnection.
	 */
	public static int activeInternetConnection = -1;

	/**
	 * Called once from StartApp and again on every connectivity broadcast. A network that exists
	 * but is not connected counts as -1.
	 */
	public void updateInternetConnectionType(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			activeInternetConnection = activeNetwork.getType();
		} else {
			activeInternetConnection = -1;
		}
	}

	public static int GetInternetConnectionType() {
		return activeInternetConnection;
	}

	/**
	 * Registered in StartApp and unregistered in onDestroy. Both calls must pair up, because
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
	 */
	private ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();

	// checks connection changes on the device
	public class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent i) {
			updateInternetConnectionType(c);
		}
	}

	public static void CreateBoostSquadImage(final String filename) {
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public static void loginWithPublishPermissions() {
	}

	boolean expansionFilesDelivered() {
		return true;
	}

	/**
	 * jni calls.
	 */
	public native int getMusicOptions();

	public native void shutdownJNI();

	public native void initJNI();

	/**
	 * Starting the home screen in a new task before killing the process means the user lands on
	 * the launcher rather than on a half-torn-down activity.
	 */
	public void exitFMPApp() {

		Intent i = new Intent(Intent.ACTION_MAIN);

		i.addCategory(Intent.CATEGORY_HOME);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(i);

		android.os.Process.killProcess(android.os.Process.myPid());

		System.exit(0);
	}

	@Override
	protected void onDestroy() {

		// Cleared first so getMacAddress stops using the system service once teardown begins.
		wifiManager = null;

		if (fabric != null)
			Fabric2.Shutdown();

		if (sentry != null)
			Sentry2.Shutdown();

		if (inAppBilling != null) {
			InAppBilling2.Shutdown();
			inAppBilling = null;
		}
		rwfilesystem.Shutdown();
		FMPPermissionUtil.Release();

		BrowserAndroid.Shutdown();

		ApplicationLifecycle.onActivityDestroy(this);
		unregisterReceiver(mConnectivityReceiver);

		mCancelValidation = true;

		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ApplicationLifecycle.onActivityNewIntent(intent, this);
	}

	@Override
	public void onPause() {
		// Focus is abandoned on every pause, so RequestAudioFocus has to be called again after
		// resume to get it back.
		ApplicationLifecycle.onActivityPause(this);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.abandonAudioFocus(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		ApplicationLifecycle.onActivityResume(this);

		// onNewIntent never calls setIntent, so this reads the original launch intent on every
		// resume. After the first deletion, the exists check turns repeats into no-ops.
		Bundle bundle = this.getIntent() == null ? null : this.getIntent().getExtras();
		if (null != bundle) {
			String strDeleteFileNotification = bundle
					.getString("FILE_NAME_TO_BE_DELETED");
			deleteNotificationFile(strDeleteFileNotification);
		}
	}

	/**
	 * The name is resolved against the external storage root. The file is deleted only when its
	 * canonical path stays inside that root, so a name such as "../x" is skipped.
	 */
	private void deleteNotificationFile(String fileName) {

		if (null != fileName) {

			File extSD = Environment.getExternalStorageDirectory();
			if (null != extSD) {
				File file = new File(extSD, fileName);
				if (null != file && isInsideFolder(extSD, file)) {
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * A separator is appended before the prefix test, so a sibling folder does not count as
	 * inside. For example, base "/sdcard" gives prefix "/sdcard/", which rejects "/sdcard2/a". The
	 * folder itself also returns false, and an IOException from path resolution returns false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// //////////////////////////////////////
	// Music helper class
	// //////////////////////////////////////
	public void RequestAudioFocus() {
		// Registers this activity as the listener for music-stream focus, and the result is not
		// checked. onPause abandons the focus again.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}

	public static final int LAUNCH_TYPE_NORMAL = 0;
	public static final int LAUNCH_TYPE_FROM_C2DM = 1;

	/**
	 * Static, so the value survives activity instances. onCreate overwrites it only when the
	 * launch intent carries extras.
	 */
	private static int mLaunchType = LAUNCH_TYPE_NORMAL;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The call order below matters. myActivity and wifiManager are assigned before initJNI, so
		// any static helper reached during or after native setup finds them set. StartApp runs
		// last, after FMPPermissionUtil has its activity.
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Hides the navigation bar at startup. Android clears this flag on user
				// interaction, which is why onWindowFocusChanged reapplies a fuller immersive set
				// whenever focus returns.
				getWindow()
						.getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			} catch (Exception ex) {
			}
		}
		sentry = new Sentry2();
		if (sentry != null)
			Sentry2.Startup(this, mFrameLayout);

		ApplicationLifecycle.onActivityCreate(savedInstanceState, this);

		INimbleGameSdk iNimbleGameSdk = GameSdk.getComponent();
		iNimbleGameSdk.init(this, this.getApplicationContext(),
				savedInstanceState);
		INimbleMeasureSdk iNimbleMeasureSdk = MeasureSdk.getComponent();
		iNimbleMeasureSdk.initApp(this.getApplication(), false);

		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			try {
				// A missing key gives LAUNCH_TYPE_NORMAL. A value of 1 marks a launch from a push
				// notification, as read back by getLaunchType.
				mLaunchType = bundle.getInt("APP_LAUNCH_TYPE_TAG",
						LAUNCH_TYPE_NORMAL);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		myActivity = this;
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		initJNI();
		FMPPermissionUtil.Initialize(myActivity);
		StartApp();
	}

	// [in] focusChange - The type of focus change, one of
	// AUDIOFOCUS_GAIN, AUDIOFOCUS_LOSS, AUDIOFOCUS_LOSS_TRANSIENT and
	// AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK.
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only a permanent loss acts: it abandons focus so this listener is unregistered. Gain and
		// transient losses are ignored here.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			break;

		case AudioManager.AUDIOFOCUS_LOSS:
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.abandonAudioFocus(this);
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			break;
		}
	}

	private ImageView mImgView = null;

	/**
	 * If two PopImgView runnables are queued, the second finds mImgView already null. Its
	 * NullPointerException is caught and printed here.
	 */
	private void PopImgViewImpl() {
		try {
			mRelativeLayout.removeView(mImgView);
			mImgView.setVisibility(View.GONE);
			mImgView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The null check runs on the calling thread, but the removal is posted to the UI thread
	 * because views may only be changed there. The 500 ms sleep also runs on the UI thread, so the
	 * image stays on screen for half a second first.
	 */
	public void PopImgView() {
		if (mImgView != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
						PopImgViewImpl();
					} catch (Exception ex) {
					}
				}
			});
		}
	}

	public native void screenShotEvent(int type, String path);

	/**
	 * Reads the store.ini asset and takes the first line whose key is "dataPath". "." does not
	 * match newlines, so each match covers one line, and the greedy first group splits at the last
	 * '=' on it. For "dataPath = game/" the PNG goes to external storage +
	 * "game/temp/fmp_screen.png". The value must end with '/', and the path is then passed to
	 * native code.
	 */
	public void ScreenshotImpl(int type) {
		try {
			String fname = "fmp_screen.png";
			String dataPath = "";
			InputStream is = getAssets().open("store.ini");
			int size = is.available();
			byte[] buf = new byte[size];
			is.read(buf);
			is.close();
			String storeIni = new String(buf);
			Pattern keyValuePattern = Pattern.compile("(.*)=(.*)");
			Matcher m = keyValuePattern.matcher(storeIni);
			while (m.find()) {
				String key = m.group(1).trim();
				String value = m.group(2).trim();
				if (key.equals("dataPath")) {
					dataPath = value;
					break;
				}
			}
			File sdCard = Environment.getExternalStorageDirectory();
			{
				File pngFile = new File(sdCard, dataPath + "temp/" + fname);
				mGLView.Capture(pngFile);
				screenShotEvent(type, pngFile.getAbsolutePath());
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "@@@@@@@ ScreenshotImpl exception");
			e.printStackTrace();
		}
	}

	/**
	 * The capture is posted to the UI thread. Nothing is captured when mGLView is null.
	 */
	public void Screenshot(final int type) {
		if (mGLView != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						ScreenshotImpl(type);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Passed to PublicApkUpdate again when a result with one of the two request codes below
	 * arrives.
	 */
	public static String apkDowndload_filepath = "";
	private static final int GET_UNKNOWN_APP_SOURCES = 17;
	private static final int INSTALL_PACKAGES_REQUESTCODE = 18;

	public void PublicApkUpdate(String appPath) {
	}

	public void ApkUpdate(String appPath) {
		Log.e("ApkUpdate", "appPath: " + appPath);
	}

	/**
	 * Logs the Base64 SHA-1 hash of every signing certificate. DEFAULT encoding ends each hash
	 * with a newline. The modules then start against mFrameLayout, and onDestroy shuts the same
	 * modules down.
	 */
	void StartApp() {
		System.out.println("Package: " + this.getPackageName());
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					this.getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");

				md.update(signature.toByteArray());
				Log.e("MY KEY HASH" + "row:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			System.out.println("My key exception " + e.toString());
		}
		fabric = new Fabric2();
		if (fabric != null)
			Fabric2.Startup(this, mFrameLayout);

		inAppBilling = new InAppBilling2();
		if (inAppBilling != null)
			InAppBilling2.Startup(this, mFrameLayout);

		rwfilesystem.Startup(this);

		BrowserAndroid.Startup(this, mFrameLayout);

		{
			// register connectivity monitor
			updateInternetConnectionType(this);
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mConnectivityReceiver, filter);
		}
	}

	// appends the message to xgpush.log inside the dataPath given in store.ini
	private void writeXGPushLog(String message) {
		// The FileOutputStream is opened without the append flag, so each call replaces the file's
		// content with one timestamp-prefixed line that has no trailing newline. The timestamp
		// uses local time with no zone.
		File sdCard = Environment.getExternalStorageDirectory();
		if (null != sdCard) {
			Date currentDate = new Date();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String fullMessage = "[" + df.format(currentDate) + "] - " + message;
			try {
				InputStream is = getApplicationContext().getAssets().open("store.ini");
				int size = is.available();
				byte[] buf = new byte[size];
				is.read(buf);
				is.close();
				String storeIni = new String(buf);
				Pattern keyValuePattern = Pattern.compile("(.*)=(.*)");
				Matcher m = keyValuePattern.matcher(storeIni);
				while (m.find()) {
					String key = m.group(1).trim();
					String value = m.group(2).trim();
					if (key.equals("dataPath")) {
						String logFilePath = sdCard.getAbsolutePath() + "/"
								+ value + "/xgpush.log";
						FileOutputStream output = new FileOutputStream(logFilePath);
						output.write(fullMessage.getBytes());
						output.close();
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first argument is true for in-progress events and false for terminal ones (see
	 * onProgressUpdate). The second is "STATUS@done@total@remaining" or a bare status.
	 */
	public native void asyncDownloadEvent(boolean ret, String error);

	// ///////////////////////////////////////
	// AsyncDownload Task
	// ///////////////////////////////////////
	private AsyncTask mAsyncDownloadTask = null;
	/**
	 * The connection type captured when the download starts. The task aborts as soon as the live
	 * activeInternetConnection differs from it.
	 */
	private int mActiveInternetConnection;
	private boolean mCancelValidation;
	public static String boostImage = null;

	/**
	 * Takes three strings: a base address, a destination folder, and JSON of the form
	 * {"files":[{"url","size","checksum"}]}. Progress is sent as four strings: status, bytes done,
	 * bytes total and remaining time.
	 */
	private class DoAsyncDownloadTask extends AsyncTask<String, String, Long> {

		public DoAsyncDownloadTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			Log.e(LOG_TAG, "@@@@@@@@@@@@@@@ onPreExecute");
			super.onPreExecute();
		}

		/** here is where we do the hard work, download and verify files */
		@Override
		protected Long doInBackground(String... strData) {
			Log.e(LOG_TAG, "@@@@@@@@@@@@@@@ doInBackground");

			// The sum of all the "size" values. For example, sizes 1000 and 500 give 1500, which
			// is checked against free space and reported as the total.
			int totalSize = 0; // the total size of files to be
			// download.
			int currentSize = 0; // the downloaded size.
			String address = strData[0]; // web address of the file
			String dest = strData[1]; // download destination
			String filesData = strData[2]; // files will be download(file list)
			// The pause before retrying a file whose download failed.
			int downloadTime = 4000; // 4 Seconds
			File fullFile; // full file object
			String remainStr = "--:--";

			try {
				Thread.sleep(1);

				JSONArray files = new JSONObject(filesData)
						.getJSONArray("files");
				// A missing "files" key already throws JSONException in getJSONArray. Either way
				// an empty or missing list ends with PATCH_ERROR5.
				if (!(files != null && files.length() > 0)) {
					throw new Exception("invalid filesData");
				}

				for (int i = 0; files.length() > i; i++) {
					JSONObject sFile = files.getJSONObject(i);
					totalSize += sFile.getInt("size");
				}

				File tempDestFile = new File(dest);
				StatFs stat = new StatFs(tempDestFile.getPath());
				// The cast to long comes before the multiply. 4096 bytes × 1,000,000 blocks is
				// 4,096,000,000, which would overflow an int.
				long free = (long) stat.getBlockSize() * stat.getAvailableBlocks();
				Log.e(LOG_TAG, "@@@@@@@@@@@@@@@ free: " + free);
				if (free < totalSize) {
					// insufficient storage space
					publishProgress("PATCH_ERROR7", Integer.toString(currentSize),
							Integer.toString(totalSize), "--:--");
					return (long) 0;
				}

				// get next file.
				for (int i = 0; files.length() > i;) {

					// skip the remaining files once cancelled
					if (isCancelled()) {
						// After cancellation the remaining files are stepped over without
						// downloading, so the loop ends and PATCH_COMPLETED is not sent.
						i++;
						continue;
					}

					// check connection
					if (activeInternetConnection != mActiveInternetConnection) {
						// A download that started on Wi-Fi reports PATCH_ERROR6 when the type
						// changes, including to -1. One that started on any other type reports
						// PATCH_ERROR8.
						if (mActiveInternetConnection == ConnectivityManager.TYPE_WIFI) {
							publishProgress("PATCH_ERROR6", Integer.toString(currentSize),
									Integer.toString(totalSize), "--:--");
						} else {
							publishProgress("PATCH_ERROR8", Integer.toString(currentSize),
									Integer.toString(totalSize), "--:--");
						}
						return (long) 0;
					}

					JSONObject file = files.getJSONObject(i);

					publishProgress("PATCH_CHECK_DOWNLOAD", Integer.toString(currentSize),
							Integer.toString(totalSize), remainStr);

					Log.e(LOG_TAG, "file" + i + ": " + file.getString("url") + ", " + file.getInt("size") + ", " +file.getString("checksum") );

					// The address and dest are concatenated directly, so both must end with '/'.
					String fullAdress = address + file.getString("url");
					String fileUrl = file.getString("url");

					// The final file is flattened to the last URL segment, while the temp copy
					// keeps the subfolders. With dest "/x/" and url "pack/a.dat", the final file
					// is "/x/a.dat" and the temp file is "/x/temp/pack/a.dat".
					String fullDest = dest;
					int posFile = fileUrl.lastIndexOf('/');
					if (posFile >= 0) {
						String fileName = fileUrl.substring(posFile + 1,
								fileUrl.length());
						fullDest += fileName;
						Log.e(LOG_TAG, "fullDest" + fullDest);
					}else{
						fullDest += file.getString("url");// file Path in
						// Activity Folder
						Log.e(LOG_TAG, "urlfullDest" + fullDest);
					}

					String fullTempDest = dest + "temp/"
							+ file.getString("url");// Temp file Path in
					// Activity Folder

					int size = file.getInt("size");
					String checksum = file.getString("checksum")
							.toLowerCase();

					boolean continueDownload = false;
					long fileSize = 0;

					// make the parent folders
					int slashIndex = fullTempDest.lastIndexOf('/');
					if (slashIndex >= 0) {
						String folderPath = fullTempDest.substring(0,
								slashIndex);
						File folder = new File(folderPath);
						folder.mkdirs();
					}

					slashIndex = fullDest.lastIndexOf('/');
					if (slashIndex >= 0) {
						String folderPath = fullDest.substring(0,
								slashIndex);
						File folder = new File(folderPath);
						folder.mkdirs();
					}

					// check the file is ready or continue?
					fullFile = new File(fullTempDest);
					{
						if (fullFile.exists()) {
							fileSize = fullFile.length();

							if (fileSize >= size) {
								// delete file.
								fullFile.delete();
							} else {
								// continue download
								continueDownload = true;
							}

							fullFile = new File(fullDest);
							if (fullFile.exists()) {
								fullFile.delete();
							}
						}

					}

					// recive the file
					OutputStream output = null;
					InputStream input = null;
					try {
						boolean integrityFailed = false;
						DefaultHttpClient httpclient = new DefaultHttpClient();

						// Connect and read timeouts are 15 seconds each. A stalled transfer
						// throws, which leads to PATCH_DOWNLOAD_FAILED and a retry.
						httpclient.getParams().setParameter(
								"http.connection.timeout", 15000);
						httpclient.getParams().setParameter(
								"http.socket.timeout", 15000);

						HttpGet httpget = new HttpGet(fullAdress);
						Log.d(LOG_TAG, "fullAdress: " + fullAdress);

						if (continueDownload) {
							httpget.addHeader("Range", "bytes=" + fileSize
									+ "-");
							Log.e(LOG_TAG, "loading....Continue: bytes="
									+ fileSize + "-");
						}

						HttpResponse response = httpclient
								.execute(httpget);
						HttpEntity entity = response.getEntity();

						// getting file length
						long lenghtOfFile = entity.getContentLength();

						Log.d(LOG_TAG, "Lenght of file: " + lenghtOfFile);

						MessageDigest mdEnc = MessageDigest
								.getInstance("MD5");

						byte data[] = new byte[4096];
						int count = 0;
						int total = 0;

						// When resuming, the bytes already on disk are hashed first, so the MD5
						// covers the whole file. total starts at their length so the size check
						// counts them.
						if (continueDownload) {
							count = 0;
							// recheck the exist temp file.
							InputStream ipStream = new FileInputStream(
									fullTempDest);

							while ((count = ipStream.read(data)) != -1) {
								mdEnc.update(data, 0, count);
							}
							ipStream.close();

							total += fileSize;
						}

						input = new BufferedInputStream(
								entity.getContent());

						// new file
						output = new FileOutputStream(fullTempDest,
								continueDownload);

						// The speed estimate updates at most once per second. On the first window,
						// dividing by 0.0f gives NaN, which casts to 0, so the raw value is used.
						// The second window's divisor of 1 replaces it. From there it is a running
						// mean. For example, windows of 300, 600 and 900 B/s give averages 300,
						// 600 and then 750.
						long tpsCurrentTime = System.currentTimeMillis();
						long tpsNextTime = tpsCurrentTime + 1000;
						int tpsAccum = 0;
						int tpsAvgValue = 0;
						int tpsAvgCount = 1;

						while ((count = input.read(data)) != -1) {
							total += count;
							output.write(data, 0, count);
							mdEnc.update(data, 0, count);

							long currTime = System.currentTimeMillis();
							tpsAccum += count;
							if (tpsNextTime <= currTime) {
								long diffTime = currTime - tpsCurrentTime;
								int tpsValue = (int) (((long) tpsAccum * 1000) / diffTime);
								tpsAccum = 0;
								tpsCurrentTime = currTime;
								tpsNextTime = currTime + 1000;
								int tpsAvg = (int) (tpsValue / (tpsAvgCount - 1.0f)
										+ tpsAvgValue * (1.0f - 1.0f / (tpsAvgCount - 1.0f)));
								if (tpsAvg <= 0) {
									tpsAvg = tpsValue;
								}
								tpsAvgValue = tpsAvg;
								tpsAvgCount++;

								// Remaining bytes over bytes per second, formatted as
								// minutes:seconds. For example, 1,200,000 bytes left at 20,000 B/s
								// is 60 s, shown as "1:00".
								int remainingTime = (totalSize - (currentSize + total))
										/ tpsAvg;
								int remainingMinutes = remainingTime / 60;
								int remainingSeconds = remainingTime % 60;
								remainStr = String.format(
										"%d:%02d", remainingMinutes, remainingSeconds);
							}

							// publishing the progress....
							publishProgress("PATCH_DOWNLOADING",
									Integer.toString(currentSize + total),
									Integer.toString(totalSize), remainStr);

							// Check Cancel
							if (isCancelled())
								break;
						}

						// Release connection
						httpget.abort();

						// flushing output
						output.flush();

						// closing streams
						output.close();
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (!isCancelled()) {
							publishProgress(
									"PATCH_CHECK_DOWNLOADED_DATA",
									Integer.toString(currentSize + total),
									Integer.toString(totalSize), remainStr);

							byte[] mdbytes = mdEnc.digest();
							// convert the byte to hex format method 1

							StringBuffer sb = new StringBuffer();
							// Adding 0x100 forces three hex digits, and dropping the first keeps
							// two zero-padded ones. For example, byte 0x0a becomes "10a" and then
							// "0a".
							for (int lop = 0; lop < mdbytes.length; lop++) {
								sb.append(Integer
										.toString(
												(mdbytes[lop] & 0xff) + 0x100,
												16).substring(1));
							}

							fullFile = new File(fullTempDest);

							// The temp file is accepted only when the bytes counted, its length on
							// disk and the MD5 all match. It is then renamed to its final path and
							// added to currentSize.
							if (total == size
									&& fullFile.length() == size
									&& checksum.equals(sb.toString()
											.toLowerCase())) {

								// to destination
								fullFile = new File(fullTempDest);
								File destFile = new File(fullDest);
								fullFile.renameTo(destFile);

								// increase the current size
								currentSize += size;

							} else {
								Log.d(LOG_TAG, "file integrity failed!!!: "
										+ sb.toString().toLowerCase()
										+ ", " + checksum + ", "
										+ fullFile.length() + ", " + size
										+ ", " + total);

								// retry the download
								integrityFailed = true;
							}
						}

						// Also reached when cancelled, with integrityFailed false, so the index
						// advances and the cancel check above skips the rest. Exceptions skip this
						// step, fall to PATCH_DOWNLOAD_FAILED and retry the same index.
						if (!integrityFailed) {
							// next file
							i++;
							continue;
						}
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (output != null) {
							try {
								output.close();
							} catch (IOException e) {
							}
						}
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
							}
						}
					}

					publishProgress("PATCH_DOWNLOAD_FAILED",
							Integer.toString(currentSize),
							Integer.toString(totalSize), remainStr);

					Thread.sleep(downloadTime);
				}

				// Exceptions, including InterruptedException when cancel(true) interrupts a sleep,
				// end in PATCH_ERROR5 below. AsyncTask drops progress published after
				// cancellation, so in that case only onCancelled reports.
				if (!isCancelled()) {
					publishProgress("PATCH_COMPLETED",
							Integer.toString(currentSize),
							Integer.toString(totalSize), "--:--");
				}
				return (long) 0;

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			publishProgress("PATCH_ERROR5",
					Integer.toString(currentSize),
					Integer.toString(totalSize), "--:--");

			return (long) 0;
		} /* end of doInBackground() */

		/**
		 * This method receives data from doInBackground and is used to update
		 * progress within the user interface while the download is executing.
		 */
		@Override
		protected void onProgressUpdate(String... progress) {
			// Download is either in progress or in pre-exection
			// So ignore event for this method
			boolean ignore_event = true;

			// Download has either stopped due to some error or it has
			// sucessfully completed
			// Update of event is compulsory in this case
			if (progress[0].equals("PATCH_COMPLETED") || progress[0].equals("PATCH_CANCELLED")
					|| progress[0].equals("PATCH_ERROR5") || progress[0].equals("PATCH_ERROR6")
					|| progress[0].equals("PATCH_ERROR8") || progress[0].equals("PATCH_ERROR7"))
				ignore_event = false;

			// Completion, cancellation and errors 5–8 pass false. Everything else passes true. A
			// typical string is "PATCH_DOWNLOADING@4096@1500@0:42".
			asyncDownloadEvent(ignore_event, progress[0]+"@"+progress[1]+"@"+progress[2]+"@"+progress[3]);

		} /* end onProgressUpdate */

		/**
		 * This method receives the return value from doInBackground and is used
		 * to update the user regarding the success or failure of the tasks.
		 */
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Long result) {

			Log.e(LOG_TAG, "@@@@@@@@@@@@@@@ onPostExecute");

			// Sends a bare status with no "@" fields. AsyncTask calls this only when the task was
			// not cancelled.
			asyncDownloadEvent(false, "PATCH_POSTEXECUTE");

			mAsyncDownloadTask = null;
		} /* end onPostExecute() */

		@Override
		protected void onCancelled() {
			Log.e(LOG_TAG, "@@@@@@@@@@@@@@@ onCancelled");
			// Clearing the field lets asyncDownload start a new task. The counts are fixed zeros
			// because the real progress is not known here.
			mAsyncDownloadTask = null;

			asyncDownloadEvent(false, "PATCH_CANCELLED@0@0@--:--");

			super.onCancelled();
		}
	}

	/**
	 * Safe to call from any thread, because the toast is created on the UI thread.
	 */
	public static void showToast(final String text, final int duration) {
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(myActivity, text, duration);
				toast.show();
			}
		});
	}

	/**
	 * Also caches the value in the static versionCode, with 1 as the fallback when the package
	 * lookup fails.
	 */
	public static int GetTheVersionCode() {
		try {
			String appid = myActivity.getPackageName();
			PackageInfo myVersion = myActivity.getPackageManager()
					.getPackageInfo(appid, 0);
			versionCode = myVersion.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 1;
		}
		return versionCode;
	}

	/**
	 * Also caches the value in the static version, with "" as the fallback.
	 */
	public static String GetTheVersion() {
		try {
			String appid = myActivity.getPackageName();
			PackageInfo myVersion = myActivity.getPackageManager()
					.getPackageInfo(appid, 0);
			version = myVersion.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		return version;
	}

	public static String GetThePackage() {
		String str = null;
		try {
			// Returns null if myActivity is not set yet, since the NullPointerException is caught.
			str = myActivity.getPackageName();
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Removes the colons, so six colon-separated hex pairs become twelve characters. Returns null
	 * when wifiManager is null or there is no connection info.
	 */
	public static String getMacAddress() {
		String str = null;
		if (wifiManager != null) {
			WifiInfo wInfo = wifiManager.getConnectionInfo();

			if (wInfo != null) {
				str = wInfo.getMacAddress().replaceAll(":", "");
			}
		}
		return str;
	}

	public static void LaunchMarket() {
		try {
			// Opens the store listing for this package. If no activity can handle that URI, the
			// second URI is tried instead.
			myActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ FMPActivity.GetThePackage())));
		} catch (ActivityNotFoundException anfe) {
			myActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://store-redirect.example/?rId=36186")));
		}
	}

	/**
	 * Fire and forget: the task's result and the response body are discarded.
	 */
	public void androidAsyncPost(String address, String sessionid, String data) {
		DoAsyncPostTask postTask = new DoAsyncPostTask();
		postTask.execute(address, sessionid, data);
	}

	private class DoAsyncPostTask extends AsyncTask<String, Integer, Long> {

		public DoAsyncPostTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/** here is where we do the hard work, post the data to the server */
		@Override
		protected Long doInBackground(String... strData) {

			String address = strData[0];
			String sessionid = strData[1];
			String data = strData[2];
			try {
				URL Url = new URL(address);
				{
					HttpURLConnection conn = (HttpURLConnection) Url
							.openConnection();
					// The session id travels as a connect.sid cookie, and the body is sent as
					// JSON.
					conn.setRequestProperty(
							"Cookie",
							"connect.sid=" + sessionid);
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.connect();
					OutputStreamWriter wr = new OutputStreamWriter(
							conn.getOutputStream());
					wr.write(data);
					wr.flush();
					wr.close();
					// getInputStream throws on HTTP error statuses. That exception, like any
					// network failure, is only printed.
					InputStreamReader reader = new InputStreamReader(
							conn.getInputStream());
					BufferedReader bufReader = new BufferedReader(reader);
					StringBuilder strBuilder = new StringBuilder();
					String line = null;
					while ((line = bufReader.readLine()) != null) {
						strBuilder.append(line);
					}
					bufReader.close();
					strBuilder.toString();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return (long) 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Ignored while a task is active. AsyncTask requires execute to be called on the main thread.
	 */
	public void asyncDownload(String address, String dest, String filesData) {

		Log.e(LOG_TAG, "@@@@@@@@@@@@@@@ asyncDownload " + address + ", " + dest
				+ ", " + filesData);

		if (mAsyncDownloadTask != null) {
			Log.e(LOG_TAG, "mAsyncDownloadTask is not null");
			return;
		}
		Log.d(LOG_TAG, "mAsyncDownloadTask address[" + address + "]");

		// Snapshot of the connection type, which the task compares against on each file.
		mActiveInternetConnection = activeInternetConnection;

		mAsyncDownloadTask = new DoAsyncDownloadTask().execute(address, dest,
				filesData);
	}

	public void cancelAsyncDownload() {
		Log.e(LOG_TAG, "@@@@@@@@@@@@@@@ cancelAsyncDownload");

		if (mAsyncDownloadTask == null) {
			Log.e(LOG_TAG, "mAsyncDownloadTask is null");
			return;
		}

		// Interrupts the worker. The task then stops at its next isCancelled check, and
		// onCancelled clears mAsyncDownloadTask.
		mAsyncDownloadTask.cancel(true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ApplicationLifecycle.onActivityResult(requestCode, resultCode, data,
				this);
		// Retries the APK update whatever resultCode the settings screen returned.
		if (requestCode == GET_UNKNOWN_APP_SOURCES) {
			PublicApkUpdate(apkDowndload_filepath);
		}

		// Billing sees the result after ApplicationLifecycle has.
		if (inAppBilling != null)
			inAppBilling.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.e("ApkUpdate", "onRequestPermissionsResult: ");
		ApplicationLifecycle.onRequestPermissionsResult(requestCode,
				permissions, grantResults, this);
		// Retries the APK update for the install request code whatever was granted.
		// FMPPermissionUtil then receives every result.
		if (INSTALL_PACKAGES_REQUESTCODE == requestCode) {
			PublicApkUpdate(apkDowndload_filepath);
		}
		FMPPermissionUtil.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ApplicationLifecycle.onActivityRestart(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ApplicationLifecycle.onActivityStart(this);
	}

	@Override
	public void onStop() {

		ApplicationLifecycle.onActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ApplicationLifecycle.onActivitySaveInstanceState(outState, this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		ApplicationLifecycle.onActivityRestoreInstanceState(savedInstanceState,
				this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On each focus gain, reapplies the immersive flags, which the system clears when bars are
		// shown. STICKY lets the bars reappear briefly on a swipe and hide again.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				getWindow()
						.getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_FULLSCREEN
										| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			} catch (Exception ex) {
			}
		}
		ApplicationLifecycle.onActivityWindowFocusChanged(hasFocus, this);
	}

	public static native void sendStory(String imgFile);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// The system back behaviour, which can finish the activity, runs only when
		// ApplicationLifecycle returns true.
		if (ApplicationLifecycle.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Describes one expected expansion file: whether it is the main file, the app version it
	 * matches, and its byte length.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	private static final XAPKFile[] xAPKS = { new XAPKFile(true, // true
																// signifies a
																// main file
			128, // the version of the APK that the file was uploaded against
			1385282032L // the length of the file in bytes
	) };

	/**
	 * Returns LAUNCH_TYPE_FROM_C2DM only when a launch intent carried APP_LAUNCH_TYPE_TAG = 1.
	 */
	public static int getLaunchType() {
		return mLaunchType;
	}

	@Override
	@Deprecated
	public Object onRetainNonConfigurationInstance() {
		ApplicationLifecycle.onActivityRetainNonConfigurationInstance();
		return null;
	}
}
