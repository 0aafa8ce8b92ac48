// Stand-in for the Fabric SDK: the base of the kits passed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {

    public String getIdentifier() {
        return getClass().getName();
    }
}
