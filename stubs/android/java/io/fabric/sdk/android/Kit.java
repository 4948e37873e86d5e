// Stand-in for Fabric's Kit (crash reporting, not served): a kit handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
