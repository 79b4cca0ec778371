/*
 * Writes forum log lines under one shared tag, and frames error messages between two rows of '#'
 * so they stand out in the log.
 */
package io.lorralor.sdk.forum

internal object Log {
    private const val TAG = "[MTK_FORUM]"

    @JvmStatic
    fun d(s: String?) { android.util.Log.d(TAG, s!!) }
    fun v(s: String?) { android.util.Log.v(TAG, s!!) }
    @JvmStatic
    fun e(string: String) {
        val s = " \n################################################################\n" + string +
                "\n################################################################"
        android.util.Log.e(TAG, s)
    }
    fun i(s: String?) { android.util.Log.i(TAG, s!!) }
}
