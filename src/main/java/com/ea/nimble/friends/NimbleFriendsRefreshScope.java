package com.ea.nimble.friends;

/**
 * What a friends refresh covered. The friends service hands it to its callbacks, and the bridge
 * passes it on to native code as it is.
 */
public class NimbleFriendsRefreshScope {
}
