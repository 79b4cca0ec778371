/*
 * Stand-in for the crash-report kit set's Kit: the base type of the kits handed to Fabric.with.
 * Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
