package com.ea.nimble.friends;

/**
 * How a friends refresh ended. The friends service hands it to its callbacks, and the bridge
 * passes it on to native code as it is.
 */
public class NimbleFriendsRefreshResult {
}
