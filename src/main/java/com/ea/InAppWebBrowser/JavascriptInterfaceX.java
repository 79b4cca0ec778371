package com.ea.InAppWebBrowser;

import android.webkit.JavascriptInterface;

/*
 * JavaScript interface of a BrowserAndroid web view, named EAAndroidJavascriptCallback. The script
 * that BrowserAndroid.EvaluateJavaScript injects calls ReceiveResult with the script's result.
 */
public class JavascriptInterfaceX {
	private final InAppWebBrowserWebViewClient mWebViewClient;

	public JavascriptInterfaceX(InAppWebBrowserWebViewClient a_WebViewClient) {
		mWebViewClient = a_WebViewClient;
	}

	/**
	 * Passes the result of one evaluation to native code. Only a pending UUID is accepted, and only
	 * once; the request tag and id are the integers BrowserAndroid wrote into the script.
	 */
	@JavascriptInterface
	public void ReceiveResult(String result, String uuid, String requestTag, String uniqueRequestId) {
		if (!mWebViewClient.removeUUID(uuid)) {
			return;
		}
		int tag;
		int id;
		try {
			tag = Integer.parseInt(requestTag);
			id = Integer.parseInt(uniqueRequestId);
		} catch (NumberFormatException e) {
			return;
		}
		NativeReceiveResult(mWebViewClient.mInstanceID, result, tag, id);
	}

	private native static void NativeReceiveResult(int a_InstanceID, String a_Result, int a_RequestTag, int a_UniqueRequestId);
}
