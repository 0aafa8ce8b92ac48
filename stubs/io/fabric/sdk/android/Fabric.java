// Stand-in for the Fabric SDK: with() only records the kits to the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        if (kits != null) {
            for (Kit kit : kits) {
                Log.d(TAG, "kit " + kit.getIdentifier());
            }
        }
        return instance;
    }
}
