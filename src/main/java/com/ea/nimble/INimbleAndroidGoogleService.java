package com.ea.nimble;

import java.util.Map;

/**
 * The Google services component. Only its request callback is known here: the native bridge
 * (GoogleServiceRequestCallback) implements it.
 */
public interface INimbleAndroidGoogleService {

	public interface RequestCallback {
		/**
		 * data holds the request's answer; error is null unless the request failed.
		 */
		public void callback(Map<String, Object> data, Error error);
	}
}
