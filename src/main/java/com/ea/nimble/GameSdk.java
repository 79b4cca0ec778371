package com.ea.nimble;

/**
 * Static access to the game SDK component, NimbleGameSdk, which Base registers under
 * NimbleGameSdk.COMPONENT_ID when it starts.
 */
public class GameSdk {

	/**
	 * Null until Base has started, i.e. before the first activity creation reached
	 * ApplicationLifecycle.
	 */
	public static INimbleGameSdk getComponent() {
		return (INimbleGameSdk) Base.getComponent(NimbleGameSdk.COMPONENT_ID);
	}
}
