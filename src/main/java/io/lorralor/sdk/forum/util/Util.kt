/*
 * Helpers for forum screens: they map an emoji name or a participant to a drawable id, convert dp
 * to pixels and turn a UTC timestamp string into relative text. getForumImageId and
 * profileIconResourceId call each other. A null emoji name falls back to the generic profile logo,
 * and a participant without an emoji falls back to the first name in the emoji name array. Both
 * lookups rely on forum_emoji_image_name and forum_emoji being parallel arrays in the same order.
 */
package io.lorralor.sdk.forum.util

import android.content.Context
import android.content.res.Resources
import android.icu.text.SimpleDateFormat
import android.icu.util.TimeZone
import android.text.format.DateUtils
import android.util.DisplayMetrics
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import java.text.ParseException
import java.util.Date

object Util {
    @JvmStatic
    fun getForumImageId(context: Context, emojiName: String?): Int {
        if (emojiName == null) {
            return profileIconResourceId(context, null)
        }

        val nameArray = context.resources.getStringArray(R.array.forum_emoji_image_name)
        val ids = context.resources.obtainTypedArray(R.array.forum_emoji)
        val index = nameArray.indexOf(emojiName)
        // A name missing from the array yields 0, which is not a valid resource id, so callers get
        // 0 rather than a fallback image.
        val id = if (index != -1) ids.getResourceId(index, 0) else 0
        // The TypedArray must be recycled after use; the id is read out before this call.
        ids.recycle()
        return id
    }

    @JvmStatic
    fun profileIconResourceId(context: Context, participant: KmmCampaignParticipant?): Int {
        if (participant != null) {
            val nameArray = context.resources.getStringArray(R.array.forum_emoji_image_name)
            val defaultName = nameArray[0]

            participant.forumEmoji?.let {
                return getForumImageId(context, participant.forumEmoji)
            }
            return getForumImageId(context, defaultName)
        }
        return R.drawable.img_logoprofile
    }

    fun convertDpToPixel(context: Context, dp: Float): Float {
        val resources: Resources = context.resources
        val metrics: DisplayMetrics = resources.displayMetrics
        // Scales against the 160 dpi baseline: on a 320 dpi screen, 10 dp gives 20 px.
        return dp * (metrics.densityDpi / 160f)
    }

    @JvmStatic
    fun relativeTimeString(dateString: String?): String? {
        dateString?.let {
            // The pattern has no zone or fraction part, so the text is read as UTC, and a string
            // whose start does not match it throws ParseException.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("UTC")

            try {
                val date = sdf.parse(dateString)
                val now = Date()
                // MINUTE_IN_MILLIS sets the finest unit to minutes, so the result never counts
                // seconds.
                return DateUtils.getRelativeTimeSpanString(date!!.time, now.time, DateUtils.MINUTE_IN_MILLIS).toString()
            }
            catch (e: ParseException) {}
        }
        // Reached for a null input and for any string that fails to parse.
        return null
    }
}
