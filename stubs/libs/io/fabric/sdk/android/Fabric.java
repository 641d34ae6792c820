package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric crash-reporting SDK, which is not served: with() only records and logs
 * the kits it is started with. Nothing is sent anywhere.
 */
public class Fabric
{
    private static Fabric singleton;
    private final Object[] kits;

    private Fabric(Object[] kits)
    {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits)
    {
        singleton = new Fabric(kits);
        Log.i("Fabric", "stand-in started for " + context.getPackageName() + " with " + kits.length + " kit(s)");
        return singleton;
    }
}
