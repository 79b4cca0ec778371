/*
 * Stand-in for the crash-report kit set's Fabric: with() keeps the context and kits and logs them.
 * Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric sInstance;

    private final Context mContext;
    private final List<Kit> mKits;

    private Fabric(Context context, Kit... kits) {
        mContext = context;
        mKits = Arrays.asList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        sInstance = new Fabric(context, kits);
        StringBuilder names = new StringBuilder();
        for (Kit kit : kits) {
            names.append(names.length() == 0 ? "" : ", ").append(kit.getClass().getSimpleName());
        }
        Log.i(TAG, "with(" + context.getClass().getName() + ", [" + names + "])");
        return sInstance;
    }
}
