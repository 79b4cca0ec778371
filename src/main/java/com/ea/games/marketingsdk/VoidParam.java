package com.ea.games.marketingsdk;

/**
 * Value type of the callbacks that carry no value.
 */
public class VoidParam {
	public VoidParam() {
	}
}
