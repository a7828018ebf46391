/*
 * Stand-in for the Fabric SDK's Kit (io.fabric.sdk.android): not the real library. A kit is one
 * service handed to Fabric.with(); here it only names itself for Fabric's log.
 */
package io.fabric.sdk.android;

/**
 * One service that Fabric starts.
 */
public abstract class Kit {

	/**
	 * Name of the kit, as Fabric logs it.
	 */
	public abstract String getIdentifier();
}
