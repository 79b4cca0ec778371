/*
 * Builds a launcher intent for the first installed package in a fixed candidate list, and falls
 * back to this app's own package if none resolves. getLaunchIntent checks candidates in list order
 * through resolveLauncherIntent, so the list order sets the priority.
 */
package com.callalin.fcom

import android.content.Context
import android.content.Intent
import android.util.Log

object FCWidgetLaunchIntentHelper {
    private const val TAG = "FCWidgetLaunchIntent"

    // 추가 후보 패키지명
    private val knownTargetPackages = listOf(
        "com.easports.fcom.dev",
        "com.ea.fo4m.dev"
    )

    /**
     * Returns null when the package manager has no launch intent for the package, for example when
     * it is not installed. Flags are added only to a non-null intent, and NEW_TASK lets it be
     * started from a non-activity context.
     */
    private fun resolveLauncherIntent(context: Context, packageName: String): Intent? {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        intent?.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        )
        return intent
    }

    @JvmStatic
    fun getLaunchIntent(context: Context): Intent? {
        val fallbackPackageName = context.packageName
        // FO4M 패키지명 우선 시도
        val candidates = buildList {
            add("com.callalin.fo4m")  // FO4M 패키지명
            addAll(knownTargetPackages)
        }.distinct()

        for (packageName in candidates) {
            val intent = resolveLauncherIntent(context, packageName)
            if (intent != null) {
                Log.w(TAG, "Using target package: $packageName")
                return intent
            }
        }

        // Reached only when no candidate resolved, and the result may still be null, so callers
        // must handle a missing intent.
        val fallbackIntent = resolveLauncherIntent(context, fallbackPackageName)
        if (fallbackIntent != null) {
            Log.w(
                TAG,
                "No target package found (${candidates.joinToString()}), fallback to: $fallbackPackageName"
            )
        } else {
            Log.e(
                TAG,
                "No launch intent found. candidates=${candidates.joinToString()} fallback=$fallbackPackageName"
            )
        }
        return fallbackIntent
    }
}
