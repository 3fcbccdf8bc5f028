// Stand-in for Fabric's Kit (Fabric SDK is not served by any registry): base type of the kits passed to Fabric.
package io.fabric.sdk.android;

public abstract class Kit {
}
