package com.ea.games.gamesdk;

/**
 * Outcome of one SDK call: success with its value, a failure the user or the platform reported,
 * or an error.
 */
public interface SdkCallback<T> {
	public void OnSucceed(T obj);

	public void OnFailed(String message);

	public void OnError(String message);
}
