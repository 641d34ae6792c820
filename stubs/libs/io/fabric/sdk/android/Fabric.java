package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric crash-reporting SDK, which is not served: with() only logs the kits it
 * is started with. Nothing is sent anywhere.
 */
public class Fabric
{
    private Fabric()
    {
    }

    public static Fabric with(Context context, Object... kits)
    {
        Log.i("Fabric", "stand-in started for " + context.getPackageName() + " with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
