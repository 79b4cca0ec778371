package com.ea.games.marketingsdk;

/**
 * Outcome of one marketing SDK call: success with its value, a failure, or an error.
 */
public interface SdkCallback<T> {
	public void OnSucceed(T obj);

	public void OnFailed(String message);

	public void OnError(String message);
}
