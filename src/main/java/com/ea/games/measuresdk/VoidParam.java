package com.ea.games.measuresdk;

/**
 * Value type of the callbacks that carry no value.
 */
public class VoidParam {
	public VoidParam() {
	}
}
