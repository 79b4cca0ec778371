package com.ea.nimble.tracking;

import java.util.Map;

/**
 * The tracking component, registered under "com.ea.nimble.tracking" when the build has one.
 * Callers look it up in Base and skip tracking when it is absent.
 */
public interface ITracking {

	/**
	 * Logs one event, e.g. "NIMBLESTANDARD::IDENTITY_LOGIN", with its string parameters.
	 */
	public void logEvent(String name, Map<String, String> params);
}
