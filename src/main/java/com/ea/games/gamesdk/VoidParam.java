package com.ea.games.gamesdk;

/**
 * Value type of the callbacks that carry no value; they are given null.
 */
public class VoidParam {
}
