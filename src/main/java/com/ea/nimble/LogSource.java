package com.ea.nimble;

/**
 * Implemented by objects that name themselves in log lines written through Log.Helper.
 */
public interface LogSource {
	public String getLogSourceTitle();
}
