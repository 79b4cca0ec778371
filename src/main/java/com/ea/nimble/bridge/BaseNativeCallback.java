package com.ea.nimble.bridge;

/**
 * The way back from the bridge's callback objects to native code (libNimbleCppBridge, loaded by
 * the host activity). Native code creates each callback object with the id(s) it listens on.
 */
public class BaseNativeCallback {

	/**
	 * Delivers a result to the native listener with this id. The number of arguments counts:
	 * several callbacks share one id and differ only in how many arguments they send.
	 */
	public static native void sendNativeCallback(int id, Object... args);

	/**
	 * The callback object holding this id is gone: native code may release its listener.
	 */
	public static native void nativeFinalize(int id);
}
