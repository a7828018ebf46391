/*
 * Stand-in for the Fabric SDK's Kit (io.fabric.sdk.android): not the real library. A kit is one
 * service handed to Fabric.with(), which keeps it for Fabric.getKit().
 */
package io.fabric.sdk.android;

/**
 * One service that Fabric starts.
 */
public abstract class Kit {
}
