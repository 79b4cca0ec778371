package com.ea.nimble;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared helpers of the Nimble components.
 */
public class Utility {

	private static final Gson s_gson = new GsonBuilder().disableHtmlEscaping().create();

	/**
	 * Writes an object, map or list as JSON text, e.g. a map of "channelUid" to "123" gives
	 * {"channelUid":"123"}. Null gives "null".
	 */
	public static String convertObjectToJSONString(Object object) {
		return s_gson.toJson(object);
	}
}
