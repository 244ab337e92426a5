// Stand-in for Fabric's kit base class (crash reporting is not served): it does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
