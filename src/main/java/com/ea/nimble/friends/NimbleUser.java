package com.ea.nimble.friends;

/**
 * A user the friends service found. The friends service hands it to its callbacks, and the bridge
 * passes it on to native code as it is.
 */
public class NimbleUser {
}
