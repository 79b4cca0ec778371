package com.ea.nimble.friends;

/**
 * A user's friends list, as the friends service refreshed it. The friends service hands it to its callbacks, and the bridge
 * passes it on to native code as it is.
 */
public class NimbleFriendsList {
}
