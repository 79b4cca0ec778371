/*
 * Stand-in for the crash-report kit's native-crash kit (CrashlyticsNdk): only a Kit to hand to
 * Fabric.with. Nothing is sent anywhere.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
    public CrashlyticsNdk() {
    }
}
