/*
 * Wraps Android SharedPreferences behind a process-wide singleton. Every getter and setter names
 * both the preferences file and the key, so callers choose which file a value lives in. Most
 * writes use apply(), which returns at once and saves in the background. reset() and
 * addStringArrayValue use commit(), which writes before returning. On top of the typed accessors,
 * helpers keep user flags and the last login type in the user file, plus a per-gig JSON list of
 * timestamps in a separate file that throttles application attempts.
 */
package io.lorralor.sdk.common.manager

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

class PreferenceManager {
    companion object {
        private const val USER_TYPE = "user"
        private const val SEEN_WALK_THROUGH = "seen_walkthrough"
        const val MOBILE_UX_TYPE = "mobile_ux"
        const val MOBILE_UX_SID_ARR_TYPE = "mobile_ux_sid_arr"
        private const val LAST_LOGIN_KEY = "last_login_type"
        const val GIGS_SEEN_TYPE = "gigs_seen"
        const val CALENDAR_KEY = "calendar_interview_key"
        private const val GIG_APPLICATION_TIME_TYPE = "gig_application_time_type"
        const val SEEN_GIG_KEY = "seen_gig"
        const val CACHE_SURVEY_ANSWER_TYPE = "cache_survey_answer"
        const val CACHE_GIG_ID_KEY = "cache_gig_id"
        const val HAVE_DONE_RECORDING_TEST_KEY = "user_test_have_done_recording_test"
        const val HAVE_DONE_INSTRUCTION = "user_test_have_done_instruction"
        const val HAPTIC_FEEDBACK = "haptic_feedback"
        private const val RANK_ODERR_GUIDE_KEY = "user_watched_rank_order_guide"

        /**
         * Holds the first instance created. The Context passed on that first call is kept for the
         * life of the process, and later calls ignore their argument.
         */
        private var instance: PreferenceManager? = null

        @JvmStatic
        @Synchronized fun getInstance(context: Context): PreferenceManager {
            if (instance == null) {
                instance = PreferenceManager(context)
            }
            return instance!!
        }
    }

    private val context: Context

    private constructor(context: Context) {
        this.context = context
    }

    /**
     * Clears every key in the named file with commit(), so the removal is on disk before the call
     * returns.
     */
    private fun reset(fileName: String) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).apply {
            edit().clear().commit()
        }
    }

    /**
     * Clears the user, gigs-seen, survey-answer cache, mobile UX and haptic files in turn. The
     * seen-walkthrough, last login and rank guide values go with the user file, while the
     * application-time file is left untouched.
     */
    fun reset() {
        reset(USER_TYPE)
        reset(GIGS_SEEN_TYPE)
        reset(CACHE_SURVEY_ANSWER_TYPE)
        reset(MOBILE_UX_TYPE)
        reset(HAPTIC_FEEDBACK)
    }

    /**
     * Unlike reset, this clears with apply(), so the write to disk may still be pending when it
     * returns.
     */
    fun removeAll(fileName: String?) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).apply {
            edit().clear().apply()
        }
    }

    fun putLong(fileName: String?, key: String?, value: Long) {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun getLong(fileName: String?, key: String?, def: Long): Long {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return prefs.getLong(key, def)
    }

    fun hasKey(fileName: String?, key: String?): Boolean {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return prefs.contains(key)
    }

    /**
     * Stored as a string set, so duplicates collapse and the original order is not kept;
     * getStringArray may return the entries in a different order.
     */
    fun putStringArray(fileName: String?, key: String?, v: Array<String?>) {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putStringSet(key, ArrayList(v.toList()).toHashSet())
        editor.apply()
    }

    /**
     * Returns null when the key is absent; otherwise copies the stored set into a new array of the
     * same size.
     */
    fun getStringArray(fileName: String?, key: String?): Array<String?>? {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val set = prefs.getStringSet(key, null) ?: return null
        val ast: ArrayList<String?> = ArrayList(set)
        val size: Int = ast.size
        val strArr = arrayOfNulls<String>(size)
        for (i in 0 until size) {
            strArr[i] = ast[i]
        }
        return strArr
    }

    /**
     * Reads a single comma-joined string, not the set written by putStringArray. A missing or
     * blank value gives null, and "a,b,c" gives [a, b, c]. A value that itself contains a comma
     * comes back as separate entries.
     */
    fun getStringArrayValues(fileName: String?, key: String?): java.util.ArrayList<String>? {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val saveResult: String = prefs.getString(key, "") ?: ""
        return when (saveResult.isNotBlank()) {
            true -> ArrayList<String>(saveResult.split(","))
            else -> null
        }
    }

    /**
     * Appends v to the comma-joined list unless it is already there. With "a,b" saved, adding "c"
     * stores "a,b,c", while adding "a" leaves it unchanged. commit() writes synchronously.
     */
    fun addStringArrayValue(fileName: String?, key: String?, v: String) {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor = prefs.edit()

        val savedReuslt: java.util.ArrayList<String>? = getStringArrayValues(fileName, key)
        Log.e("Pre", "savedReuslt : ${savedReuslt}")
        if (savedReuslt == null || savedReuslt.isEmpty()) {
            editor.putString(key, v)
        }
        else {
            if(!savedReuslt.contains(v)) {
                val sb = StringBuilder()
                // Rebuilds the list with a comma after each existing entry, so v follows the last
                // one.
                for (i in 0..savedReuslt.size - 1) {
                    sb.append(savedReuslt[i])
                    sb.append(",")
                }
                sb.append(v)
                editor.putString(key, sb.toString())
            }
        }
        editor.commit()
    }

    fun putString(fileName: String?, key: String?, value: String?) {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getString(fileName: String?, key: String?, def: String?): String? {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return prefs.getString(key, def)
    }

    fun putInt(fileName: String?, key: String?, value: Int) {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getInt(fileName: String?, key: String?, def: Int): Int {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return prefs.getInt(key, def)
    }

    /**
     * value is force-unwrapped, so passing null throws NullPointerException before anything is
     * written.
     */
    fun putBoolean(fileName: String?, key: String?, value: Boolean?) {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putBoolean(key, value!!)
        editor.apply()
    }

    fun getBoolean(fileName: String?, key: String?, def: Boolean): Boolean {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return prefs.getBoolean(key, def)
    }

    fun putFloat(fileName: String?, key: String?, value: Float) {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    fun getFloat(fileName: String?, key: String?, def: Float): Float {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return prefs.getFloat(key, def)
    }

    fun remove(fileName: String?, key: String?) {
        val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.remove(key)
        editor.apply()
    }

    fun seenWalkThough(): Boolean {
        return getBoolean(USER_TYPE, SEEN_WALK_THROUGH, false) == true
    }

    fun setSeenWalkThough() {
        putBoolean(USER_TYPE, SEEN_WALK_THROUGH, true)
    }

    /**
     * A null login type is ignored, and any earlier value stays in place.
     */
    fun setLastLoginType(loginType: String?) {
        loginType?.let {
            putString(USER_TYPE, LAST_LOGIN_KEY, loginType);
        }
    }

    fun getLastLoginType() : String? {
        return getString(USER_TYPE, LAST_LOGIN_KEY, null)
    }

    fun isRankOrderGuideShown(): Boolean {
        return getBoolean(USER_TYPE, RANK_ODERR_GUIDE_KEY, false) == true
    }

    fun setRankOrderGuideShown(shown: Boolean) {
        putBoolean(USER_TYPE, RANK_ODERR_GUIDE_KEY, shown)
    }

    /**
     * Per-gig key in the application-time file; gigId "42" becomes "42_applicationTime".
     */
    private fun getApplicationTimeKey(gigId: String) : String {
        return String.format("%s_applicationTime", gigId)
    }

    /**
     * Drops the stored timestamps for one gig, so the next setApplicationTimeIfPossible starts
     * from an empty list and returns true.
     */
    fun resetApplicationTime(gigId: String) {
        context.getSharedPreferences(GIG_APPLICATION_TIME_TYPE, Context.MODE_PRIVATE).apply {
            edit().remove(getApplicationTimeKey(gigId)).apply()
        }
    }

    fun setApplicationTimeIfPossible(gigId: String): Boolean {
        val times: ArrayList<Long> = getApplicationTimeValue(gigId) ?: arrayListOf()
        // The oldest of the five kept times (entry 0) is replaced by now at the end, and the call
        // is allowed only if more than 30 minutes (1000*60*30 = 1,800,000 ms) have passed since
        // that entry: at most five attempts within 30 minutes. Now is saved even when the result
        // is false.
        if(times.size > 4) {
            val oldestTime = times[0]
            times.removeAt(0)

            times.add(Date().time)
            setApplicationTime(times, gigId)

            return Date().time > oldestTime + (1000*60*30)
        }
        // With fewer than five entries the list grows by one, so after this method it never holds
        // more than five.
        times.add(Date().time)
        setApplicationTime(times, gigId)
        return true
    }

    /**
     * Returns the stored list of epoch milliseconds for the gig. A missing key yields "", which
     * Gson parses to null. Malformed JSON is caught and also gives null, and in either case the
     * caller starts with an empty list.
     */
    private fun getApplicationTimeValue(gigId: String): ArrayList<Long>? {
        val gson = Gson()
        val prefs: SharedPreferences = context.getSharedPreferences(GIG_APPLICATION_TIME_TYPE, Context.MODE_PRIVATE)
        val json = prefs.getString(getApplicationTimeKey(gigId), "") ?: return null
        val type = object : TypeToken<ArrayList<Long>>() {}.type
        return try {
            gson.fromJson(json, type)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Overwrites the gig's whole list with its JSON form, such as "[1000,2000]".
     */
    private fun setApplicationTime(times: ArrayList<Long>, gigId: String) {
        val gson = Gson()
        val json = gson.toJson(times)
        context.getSharedPreferences(GIG_APPLICATION_TIME_TYPE, Context.MODE_PRIVATE).edit()
            .putString(getApplicationTimeKey(gigId), json).apply()
    }
}
