package com.ea.games.gamesdk;

/**
 * Extra authentication data the game passes as JSON to INimbleGameSdk.auth, read with Gson. The
 * SDKs in this build take no fields from it.
 */
public class AuthenticationInfo {
}
