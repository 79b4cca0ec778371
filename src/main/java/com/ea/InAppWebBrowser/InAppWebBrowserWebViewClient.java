package com.ea.InAppWebBrowser;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/*
 * Web view client of one BrowserAndroid: reports the page events of browser mInstanceID to native
 * code, and keeps the UUIDs of the JavaScript evaluations still waiting for their result.
 */
public class InAppWebBrowserWebViewClient extends WebViewClient {
	public int mInstanceID = 0;

	private final Set<UUID> mPendingUUIDs = new HashSet<UUID>();

	/**
	 * @return false when the UUID is already pending (the caller picks another one)
	 */
	public boolean addUUID(UUID uuid) {
		synchronized(mPendingUUIDs) {
			return mPendingUUIDs.add(uuid);
		}
	}

	/**
	 * Takes a pending UUID off the list. JavascriptInterfaceX calls it from the web view's
	 * JavaScript thread.
	 *
	 * @return false when the text is no UUID or the UUID was not pending
	 */
	public boolean removeUUID(String uuid) {
		try {
			UUID key = UUID.fromString(uuid);
			synchronized(mPendingUUIDs) {
				return mPendingUUIDs.remove(key);
			}
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		NativeOnPageStarted(mInstanceID, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		NativeOnPageFinished(mInstanceID, url);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		NativeOnReceivedError(mInstanceID, errorCode, description, failingUrl);
	}

	/**
	 * The native side decides whether it handles the URL itself (true) or the web view loads it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return NativeShouldOverrideUrlLoading(mInstanceID, url);
	}

	private native static void NativeOnPageStarted(int a_InstanceID, String a_Url);
	private native static void NativeOnPageFinished(int a_InstanceID, String a_Url);
	private native static void NativeOnReceivedError(int a_InstanceID, int a_ErrorCode, String a_Description, String a_FailingUrl);
	private native static boolean NativeShouldOverrideUrlLoading(int a_InstanceID, String a_Url);
}
