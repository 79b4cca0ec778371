package com.ea.games.gamesdk;

/**
 * Like SdkCallback, for calls that name their kind: type is the notify type, e.g.
 * "NotifySdkRequestPermission".
 */
public interface SdkCallbackWithType<T> {
	public void OnSucceed(String type, T obj);

	public void OnFailed(String type, String message);

	public void OnError(String type, String message);
}
