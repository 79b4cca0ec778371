/*
 * Drives a 4x2 home-screen widget that shows a team's club value, tier, grade icon, crest and up
 * to ten recent match results. Every refresh starts in updateWidget4: it picks a layout from the
 * widget's width, pushes either an empty placeholder or the login-required panel, and, when a
 * valid nexonSN is stored, starts loadTeamDataFromApi on a worker thread. On success that thread
 * posts updateWidget4WithData to the main looper and starts the crest download; the data update
 * starts the grade-icon download, and both images arrive later as partial updates. API and data
 * failures go through handleError, which shows a message panel and schedules a retry, while the
 * only state shared between calls is the cached background image size.
 */
package com.callalin.fcom

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Widget 4 Provider (4x2 size)
 * Displays team logo, club value, tier, grade icon and recent match results.
 */
class FCWidgetProvider4 : AppWidgetProvider() {

    /**
     * All logic sits in the companion so updateWidget4 can be called without a provider instance;
     * its members run both on the main looper and on the worker threads started here, which is why
     * the shared cache below is guarded.
     */
    companion object {
        /**
         * Connect and read timeouts in milliseconds for HttpURLConnection, used by the API call
         * and both image downloads, so a stalled server ends a worker thread after roughly ten
         * seconds per phase.
         */
        private const val NETWORK_CONNECT_TIMEOUT = 10000
        private const val NETWORK_READ_TIMEOUT = 10000

        /**
         * Background image information data class
         */
        private data class BackgroundImageInfo(
            val originalWidth: Int,
            val originalHeight: Int,
            val aspectRatio: Float
        )

        // Cache for background image information
        @Volatile
        private var cachedBgImageInfo: BackgroundImageInfo? = null

        /**
         * Get background image information (cached)
         * @return BackgroundImageInfo with original width, height, and aspect ratio
         */
        private fun getBackgroundImageInfo(context: Context): BackgroundImageInfo? {
            // Double-checked locking: the unlocked read skips the lock once a value is cached, and
            // the second read inside synchronized stops two threads from both decoding the
            // resource, while @Volatile makes the assigned object visible to other threads. If
            // decoding returns null or throws, the cache stays null and the next call tries again.
            if (cachedBgImageInfo == null) {
                synchronized(FCWidgetProvider4::class.java) {
                    if (cachedBgImageInfo == null) {
                        try {
                            // The whole bitmap is decoded only to read its width and height and is
                            // recycled right after, so only three numbers stay in memory; for
                            // example a 1000x500 image gives aspectRatio 2.0.
                            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.bg_4x2_img)
                            if (bitmap != null) {
                                cachedBgImageInfo = BackgroundImageInfo(
                                    originalWidth = bitmap.width,
                                    originalHeight = bitmap.height,
                                    aspectRatio = bitmap.width.toFloat() / bitmap.height.toFloat()
                                )
                                bitmap.recycle()
                            }
                        } catch (e: Exception) {
                            Log.e("FCWidgetProvider4", "Failed to load background image info: ${e.message}", e)
                        }
                    }
                }
            }
            // Null means the resource could not be decoded; getWidget4LayoutResId then treats the
            // image height as 0 and setBackgroundImage4 uses a fallback drawable.
            return cachedBgImageInfo
        }

        /**
         * Determine which layout to use based on widget size
         */
        private fun getWidget4LayoutResId(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): Int {
            // Chooses among the compact, default and large layouts by the height in dp the
            // background image would have when scaled to the widget's usable width, not by the
            // widget's reported height. Worked case: min width 250 dp, density 2.0 and padding 16
            // px give 500 px, so 468 px are available; an aspect ratio of 2.0 yields 234 px, which
            // is 117 dp and is then checked against the two thresholds. Any exception returns the
            // default layout.
            try {
                val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                // OPTION_APPWIDGET_MIN_WIDTH is the width in dp the launcher reports for the
                // current size; Bundle.getInt gives 0 when the option is absent, which ends in the
                // clamped 1 px width below.
                val widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).toFloat()

                val density = context.resources.displayMetrics.density
                val paddingPx = context.resources.getDimensionPixelSize(R.dimen.fc_widget_bg_padding)
                // Both thresholds are dimension resources; getDimension returns pixels, so
                // dividing by density brings them back to dp for comparison with the computed
                // image height.
                val compactThresholdDp = context.resources.getDimension(R.dimen.fc_widget_compact_threshold) / density
                val largeThresholdDp = context.resources.getDimension(R.dimen.fc_widget_large_threshold) / density

                // Calculate background image height to ensure it fits within available width
                val widthPx = (widthDp * density).toInt()
                // Padding is subtracted on both sides. A padding larger than half the width makes
                // this negative, which the clamp below turns into 1.
                val availableWidthPx = widthPx - (paddingPx * 2)

                val backgroundImageHeightDp = try {
                    val backgroundImageInfo = getBackgroundImageInfo(context)

                    if (backgroundImageInfo != null) {
                        // Keeping the width at least 1 px keeps the derived height positive and
                        // avoids a zero-sized result.
                        val availableWidthPxClamped = availableWidthPx.coerceAtLeast(1)

                        // Calculate height to maintain aspect ratio within available width
                        // Height = availableWidth / aspectRatio
                        val heightPx = (availableWidthPxClamped / backgroundImageInfo.aspectRatio).toInt()
                        // The pixel height is truncated to an integer and clamped to 1 before
                        // conversion, so the dp value can be fractional, such as 116.5 at density
                        // 2.0.
                        val heightPxClamped = heightPx.coerceAtLeast(1)
                        heightPxClamped / density
                    } else {
                        // Without image info the height is 0 dp, which selects the compact layout
                        // whenever the compact threshold is positive.
                        0f
                    }
                } catch (e: Exception) {
                    Log.w("FCWidgetProvider4", "Failed to calculate background image height: ${e.message}")
                    0f
                }

                Log.d("FCWidgetProvider4", "getWidget4LayoutResId - " +
                        "widgetWidthDp: $widthDp, " +
                        "backgroundImageHeightDp: ${String.format("%.2f", backgroundImageHeightDp)}, " +
                        "compactThresholdDp: ${String.format("%.2f", compactThresholdDp)}, " +
                        "largeThresholdDp: ${String.format("%.2f", largeThresholdDp)}")

                // Use background image height for layout selection
                return when {
                    // The compact test runs first, so if the thresholds overlap a small height
                    // still gets the compact layout. A height equal to the large threshold counts
                    // as large, while one equal to the compact threshold falls through to the next
                    // check.
                    backgroundImageHeightDp < compactThresholdDp -> R.layout.fc_widget_layout4_compact
                    backgroundImageHeightDp >= largeThresholdDp -> R.layout.fc_widget_layout4_large
                    else -> R.layout.fc_widget_layout4
                }
            } catch (e: Exception) {
                Log.e("FCWidgetProvider4", "Error determining layout: ${e.message}", e)
                return R.layout.fc_widget_layout4
            }
        }

        /**
         * Update widget
         */
        fun updateWidget4(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            // The layout is recomputed on every call, so a resize reported through
            // onAppWidgetOptionsChanged can switch layouts. The RemoteViews built here is a
            // complete view set pushed with updateAppWidget, which replaces whatever the widget
            // showed before.
            val layoutResId = getWidget4LayoutResId(context, appWidgetManager, appWidgetId)
            val remoteViews = RemoteViews(context.packageName, layoutResId)

            // Set background image
            try {
                // Both background images are prepared before visibility is decided, so whichever
                // panel is shown already has its picture; each step has its own try so one failure
                // skips neither the other nor the click setup.
                setBackgroundImage4(context, appWidgetManager, appWidgetId, remoteViews)
            } catch (e: Exception) {
                Log.e("FCWidgetProvider4", "Failed to set background: ${e.message}", e)
            }

            // Set login required background image
            try {
                setLoginRequiredBackgroundImage4(context, appWidgetManager, appWidgetId, remoteViews)
            } catch (e: Exception) {
                Log.e("FCWidgetProvider4", "Failed to set login required UI background: ${e.message}", e)
            }

            // Check nexonSN (must exist and be valid for valid login)
            val nexonSN = FCWidgetConfig.loadNexonSN(context)
            // With a valid stored nexonSN all three panels are hidden, leaving an empty widget
            // until the API result arrives. Otherwise only the login-required panel is shown with
            // the login-failure text, and no network call is made.
            if (FCWidgetConfig.isValidNexonSN(nexonSN)) {
                // Valid - keep everything hidden until the API data arrives
                remoteViews.setViewVisibility(R.id.fc_widget_bg_image4, View.GONE)
                remoteViews.setViewVisibility(R.id.fc_widget_4_content_area, View.GONE)
                remoteViews.setViewVisibility(R.id.fc_widget_4_login_required, View.GONE)
            } else {
                // Invalid - show login required UI
                remoteViews.setViewVisibility(R.id.fc_widget_bg_image4, View.GONE)
                remoteViews.setViewVisibility(R.id.fc_widget_4_content_area, View.GONE)
                remoteViews.setViewVisibility(R.id.fc_widget_4_login_required, View.VISIBLE)

                // Update text to login required message
                remoteViews.setTextViewText(
                    R.id.fc_widget_login_title2,
                    context.getString(R.string.m_widget_4x2_loginfail)
                )
            }

            // Set click event using PendingIntent
            try {
                // The same PendingIntent is attached to the background, the root and the login
                // panel, so a tap anywhere starts the intent from
                // FCWidgetLaunchIntentHelper.getLaunchIntent. When that returns null, no click
                // target is set in this update.
                val launchIntent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                if (launchIntent != null) {
                    // NEW_TASK is required to start an activity from a non-activity context;
                    // CLEAR_TOP closes activities above an existing instance of the target in its
                    // task instead of stacking a new one.
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // appWidgetId as the request code gives each widget instance its own
                    // PendingIntent, and FLAG_UPDATE_CURRENT refreshes an existing one in place.
                    // Apps targeting VERSION_CODES.S and later must declare mutability, so
                    // FLAG_IMMUTABLE is added from that level on.
                    val pendingIntent = PendingIntent.getActivity(
                        context,
                        appWidgetId,
                        launchIntent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        } else {
                            PendingIntent.FLAG_UPDATE_CURRENT
                        }
                    )
                    remoteViews.setOnClickPendingIntent(R.id.fc_widget_bg_image4, pendingIntent)
                    remoteViews.setOnClickPendingIntent(R.id.fc_widget_4_root, pendingIntent)
                    remoteViews.setOnClickPendingIntent(R.id.fc_widget_4_login_required, pendingIntent)
                }
            } catch (e: Exception) {
                Log.e("FCWidgetProvider4", "Failed to set PendingIntent: ${e.message}", e)
            }

            // Update widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)

            // API call - only if nexonSN is valid
            if (FCWidgetConfig.isValidNexonSN(nexonSN)) {
                // The request starts only after the placeholder update above has been pushed, so
                // the hidden state is what the widget shows while it runs. The value passed is the
                // nexonSN that isValidNexonSN just accepted, which the !! relies on.
                loadTeamDataFromApi(context, appWidgetManager, appWidgetId, nexonSN!!)
            }
        }

        /**
         * Load team data from API
         */
        private fun loadTeamDataFromApi(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, nexonSN: String) {
            // Each call starts its own plain Thread, since network access is not allowed on the
            // main thread; results reach the widget only through Handler posts to the main looper
            // or through handleError. Flow: GET, read the body as UTF-8, read ResultCode, route
            // -300 and -100 to their own messages and any other code except 1 to the generic one,
            // and on 1 post the data update and then fetch the crest.
            Thread {
                try {
                    // Encrypt NexonSN for web service API
                    val encryptedNexonSN = FCWidgetConfig.encNexonSNString(nexonSN)
                    val apiUrl = "https://game-portal.example/api/widgetApi/ownerinfo/$encryptedNexonSN"
                    Log.d("FCWidgetProvider4", "Calling API: $apiUrl (encrypted NexonSN: $encryptedNexonSN)")

                    // Open URL connection
                    val connection = URL(apiUrl).openConnection() as HttpURLConnection
                    connection.connectTimeout = NETWORK_CONNECT_TIMEOUT
                    connection.readTimeout = NETWORK_READ_TIMEOUT
                    connection.requestMethod = "GET"
                    // connect() throws on DNS, socket or timeout failures; these land in the outer
                    // catch and end in the connection-failure panel.
                    connection.connect()

                    val responseCode = connection.responseCode
                    Log.d("FCWidgetProvider4", "API response code: $responseCode")

                    // Only status 200 is read; any other status code, such as 404 or 500, goes to
                    // the else branch and handleError.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // Read response
                        val reader = BufferedReader(InputStreamReader(connection.inputStream, "UTF-8"))
                        val response = StringBuilder()
                        var line: String?
                        try {
                            // readLine strips line terminators, so lines are joined with no
                            // separator; that is harmless for JSON, whose whitespace between
                            // tokens is optional.
                            while (reader.readLine().also { line = it } != null) {
                                response.append(line)
                            }
                        } finally {
                            // The finally closes the reader and disconnects even when reading
                            // fails midway; the exception still propagates to the outer catch.
                            reader.close()
                            connection.disconnect()
                        }

                        val responseString = response.toString()
                        Log.d("FCWidgetProvider4", "API response: $responseString")

                        // Parse JSON
                        val json = JSONObject(responseString)
                        // A missing or non-numeric ResultCode becomes -1 and takes the generic
                        // error branch.
                        val resultCode = json.optInt("ResultCode", -1)

                        // Only 1 falls through to parsing. Each return@Thread ends the worker
                        // without touching ResultValue, and the two known codes pass their own
                        // string so handleError shows it instead of the connection-failure text. A
                        // code of 1 without a ResultValue object makes getJSONObject throw, which
                        // also ends in the outer catch.
                        when (resultCode) {
                            -300 -> {
                                val resultMsg = json.optString("ResultMsg", "")
                                Log.w("FCWidgetProvider4", "API resultCode is -300: $resultMsg")
                                // -300: No squad - show squad creation prompt
                                val errorMessage = context.getString(R.string.m_widget_4x2_nosquad)
                                handleError(context, appWidgetManager, appWidgetId, errorMessage)
                                return@Thread
                            }
                            -100 -> {
                                val resultMsg = json.optString("ResultMsg", "")
                                Log.w("FCWidgetProvider4", "API resultCode is -100: $resultMsg")
                                // -100: Site maintenance - show site maintenance message
                                val errorMessage = context.getString(R.string.m_widget_4x2_underconstruction)
                                handleError(context, appWidgetManager, appWidgetId, errorMessage)
                                return@Thread
                            }
                            1 -> {
                                // Success - continue to parse resultValue
                            }
                            else -> {
                                Log.e("FCWidgetProvider4", "API resultCode is not 1: $resultCode")
                                handleError(context, appWidgetManager, appWidgetId)
                                return@Thread
                            }
                        }

                        // resultCode == 1, parse resultValue
                        val resultValue = json.getJSONObject("ResultValue")

                        // Update remaining data asynchronously
                        Handler(Looper.getMainLooper()).post {
                            // Validate nexonSN before updating (must exist and be valid)
                            // If it doesn't exist or is invalid, don't try to update UI
                            if (!FCWidgetConfig.isValidNexonSN(FCWidgetConfig.loadNexonSN(context))) {
                                return@post
                            }
                            // Getting here means a valid nexonSN is still stored when the post
                            // runs; if the login was removed while the request ran, the post above
                            // returns and the result is dropped. Any exception while building the
                            // views turns into the error panel through handleError, which posts
                            // again instead of running inline.
                            try {
                                updateWidget4WithData(context, appWidgetManager, appWidgetId, resultValue)
                            } catch (e: Exception) {
                                Log.e("FCWidgetProvider4", "Error updating widget with data: ${e.message}", e)
                                e.printStackTrace()
                                handleError(context, appWidgetManager, appWidgetId)
                            }
                        }

                        // Get logo URL
                        val nightmode = (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
                        // The night-mode bits of the current configuration choose the dark or
                        // light crest set and the one-letter prefix of the file name.
                        val mode = if (nightmode) "dark" else "light"
                        val standard = if (nightmode) "d" else "l"
                        val teamCode = resultValue.optString("teamcode", "")

                        // An empty teamcode falls back to a fixed code in the same path. The data
                        // update was posted before this download starts, so the main looper runs
                        // that full update before the crest's partial update can be posted.
                        val logoUrl = if (teamCode.isNotEmpty()) {
                            "https://asset-cdn.example/live/externalAssets/common/crests/${mode}/medium/${standard}${teamCode}.png"
                        } else {
                            "https://asset-cdn.example/live/externalAssets/common/crests/${mode}/medium/${standard}674.png"
                        }

                        // Load logo image asynchronously
                        loadTeamLogoImage(context, appWidgetManager, appWidgetId, logoUrl)
                    } else {
                        // A non-200 response never reaches the read block and its finally, so the
                        // connection is closed here.
                        Log.e("FCWidgetProvider4", "API HTTP error: $responseCode")
                        connection.disconnect()
                        handleError(context, appWidgetManager, appWidgetId)
                    }
                } catch (e: Exception) {
                    // Catches failures from connect, reading, JSON parsing including a missing
                    // ResultValue, and encNexonSNString alike; all show the generic
                    // connection-failure message.
                    Log.e("FCWidgetProvider4", "Error loading team logo: ${e.message}", e)
                    e.printStackTrace()
                    handleError(context, appWidgetManager, appWidgetId)
                }
            }.start()
        }

        /**
         * Update widget with team data from API response
         */
        private fun updateWidget4WithData(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, resultValue: JSONObject) {
            // Builds a complete RemoteViews from ResultValue and replaces the widget with it:
            // background, club value, tier label and last-match time from whichever match list has
            // the later first date, up to ten result icons, and the click targets. It is private
            // and only called from the main-looper post in loadTeamDataFromApi. The login-required
            // background is not set here because that panel is hidden.
            val layoutResId = getWidget4LayoutResId(context, appWidgetManager, appWidgetId)
            val remoteViews = RemoteViews(context.packageName, layoutResId)

            // Set background image first
            try {
                setBackgroundImage4(context, appWidgetManager, appWidgetId, remoteViews)
            } catch (e: Exception) {
                Log.e("FCWidgetProvider4", "Failed to set background: ${e.message}", e)
            }

            // Show main UI
            remoteViews.setViewVisibility(R.id.fc_widget_bg_image4, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.fc_widget_4_content_area, View.VISIBLE)

            // Team value
            val clubValueStr = resultValue.optString("clubvalue", "0")
            // clubvalue is read as a string and parsed as BigDecimal, so long values keep their
            // exact digits; a missing, empty or non-numeric value becomes 0, and a failure inside
            // formatPrice shows the literal 0.
            val clubValue = clubValueStr.toBigDecimalOrNull() ?: BigDecimal.ZERO
            val formattedPrice = try {
                FCWidgetConfig.formatPrice(context, clubValue)
            } catch (e: Exception) {
                Log.e("FCWidgetProvider4", "Error formatting club value: ${e.message}", e)
                "0"
            }
            remoteViews.setTextViewText(R.id.fc_widget_4_teamprice, formattedPrice)

            // Get tier data
            val matchArray50 = resultValue.optJSONArray("match_50")
            // The 50 and 52 suffixes mark two sets, each with a match list, a tier number and a
            // tier image URL. A missing or non-numeric tier becomes 0 and a missing image URL
            // becomes empty.
            val matchArray52 = resultValue.optJSONArray("match_52")
            val tier50Str = resultValue.optString("tier_50", "0")
            val tier52Str = resultValue.optString("tier_52", "0")
            val tier50 = tier50Str.toIntOrNull() ?: 0
            val tier52 = tier52Str.toIntOrNull() ?: 0
            val tier50Img = resultValue.optString("tier_50_img", "")
            val tier52Img = resultValue.optString("tier_52_img", "")

            /**
             * Data class for selected tier information
             */
            data class SelectedTierInfo(
                val matchArray: JSONArray?,
                val tierImgUrl: String,
                val latestMatchDate: String,
                val tierType: String  // "50", "52", or ""
            )

            // Compare match dates and select the most recent one
            // Don't compare matchEndType - compare dates to get the most recent match
            val (selectedMatchArray, selectedTierImg, selectedMatchDate, selectedTierType) = try {
                // Only the first element of each array is read for its date, so that element is
                // treated as the list's latest match; a missing matchDate counts as no date.
                val matchDate50 = if (matchArray50 != null && matchArray50.length() > 0) {
                    matchArray50.getJSONObject(0).optString("matchDate", "")
                } else ""
                val matchDate52 = if (matchArray52 != null && matchArray52.length() > 0) {
                    matchArray52.getJSONObject(0).optString("matchDate", "")
                } else ""

                Log.d("FCWidgetProvider4", "Match dates - match_50: $matchDate50, match_52: $matchDate52")

                // With both dates present the lexicographically larger string wins, which matches
                // time order because the fixed-width pattern orders year, month, day, hour, minute
                // and second. Equal dates pick 52. Example: a 50 date ending T21:05:00 and a 52
                // date on the same day ending T19:40:00 select 50.
                if (matchDate50.isNotEmpty() && matchDate52.isNotEmpty()) {
                    // Both match dates exist, simply compare dates (ISO 8601 format: yyyy-MM-dd'T'HH:mm:ss)
                    // String comparison works for ISO 8601 format
                    if (matchDate50 > matchDate52) {
                        // match_50 date is more recent
                        SelectedTierInfo(matchArray50, tier50Img, matchDate50, "50")
                    } else {
                        // match_52 date is more recent (or equal)
                        SelectedTierInfo(matchArray52, tier52Img, matchDate52, "52")
                    }
                } else if (matchDate50.isNotEmpty()) {
                    SelectedTierInfo(matchArray50, tier50Img, matchDate50, "50")
                } else if (matchDate52.isNotEmpty()) {
                    SelectedTierInfo(matchArray52, tier52Img, matchDate52, "52")
                } else {
                    // No match dates, compare tier values (a zero tier is ignored)
                    val finalTierImg = if (tier50 == 0 && tier52 == 0 ||
                        tier50 != 0 && (tier52 == 0 || tier50 <= tier52)) {
                        // With no dates the lower non-zero tier picks the image, and a tie or both
                        // zero picks 50. Examples: 3 vs 5 gives tier_50_img, 0 vs 5 gives
                        // tier_52_img, 7 vs 2 gives tier_52_img, 0 vs 0 gives tier_50_img.
                        tier50Img
                    } else {
                        tier52Img
                    }
                    // The null match array sends the widget into the no-record state below, while
                    // the chosen image can still produce a grade icon.
                    SelectedTierInfo(null, finalTierImg, "", "")
                }
            } catch (e: Exception) {
                // Any exception while reading the arrays, such as a first element that is not an
                // object, falls back to no matches and the tier 50 image.
                Log.e("FCWidgetProvider4", "Error comparing match dates: ${e.message}", e)
                // Fallback to tier 50 image
                SelectedTierInfo(null, tier50Img, "", "")
            }

            // Tier name and match update
            if (selectedMatchArray != null && selectedMatchArray.length() > 0) {
                // A non-empty list shows the tier name and last-match line and hides the no-record
                // text; the else branch does the reverse, so each branch sets all three views
                // explicitly.
                remoteViews.setViewVisibility(R.id.fc_widget_4_tier_name, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.fc_widget_4_match_update, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.fc_widget_4_no_record, View.GONE)

                // Set tier name
                val tierName = when (selectedTierType) {
                    "50" -> context.getString(R.string.m_widget_4x2_teaminfo_tier_50)
                    "52" -> context.getString(R.string.m_widget_4x2_teaminfo_tier_52)
                    else -> ""
                }
                remoteViews.setTextViewText(R.id.fc_widget_4_tier_name, tierName)

                // Format and set match update date
                val formattedDate = if (selectedMatchDate.isNotEmpty()) {
                    try {
                        // Neither pattern names a zone, so the string is read and printed in the
                        // device's default zone and only reshaped to MM.dd HH:mm. DateFormat.parse
                        // ignores trailing text, so fractional seconds after the seconds field do
                        // not break parsing, while text that does not match the pattern throws and
                        // yields an empty date.
                        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                        val outputFormat = SimpleDateFormat("MM.dd HH:mm", Locale.getDefault())
                        val date = inputFormat.parse(selectedMatchDate)
                        if (date != null) {
                            outputFormat.format(date)
                        } else {
                            Log.w("FCWidgetProvider4", "Failed to parse match date: $selectedMatchDate")
                            ""
                        }
                    } catch (e: Exception) {
                        Log.e("FCWidgetProvider4", "Error formatting match date: ${e.message}", e)
                        ""
                    }
                } else {
                    ""
                }
                // The formatted time is the format argument of the last-match string resource;
                // when parsing failed the resource is still shown with an empty argument.
                val matchUpdateText = context.getString(R.string.m_widget_4x2_teaminfo_lastmatch, formattedDate)
                remoteViews.setTextViewText(R.id.fc_widget_4_match_update, matchUpdateText)
            } else {
                // No match record
                remoteViews.setViewVisibility(R.id.fc_widget_4_tier_name, View.GONE)
                remoteViews.setViewVisibility(R.id.fc_widget_4_match_update, View.GONE)
                remoteViews.setViewVisibility(R.id.fc_widget_4_no_record, View.VISIBLE)
                remoteViews.setTextViewText(R.id.fc_widget_4_no_record, context.getString(R.string.m_widget_4x2_teaminfo_norecord))
            }

            // Load grade icon
            if (selectedTierImg.isNotEmpty()) {
                // The grade-icon thread starts before updateAppWidget below, but its result is
                // posted to the main looper, which is busy running this method, so the icon's
                // partial update always lands after this full update.
                loadGradeIcon(context, appWidgetManager, appWidgetId, selectedTierImg)
            }

            // Match icons
            val matchIconIds = listOf(
                R.id.fc_widget_4_match_icon_1,
                R.id.fc_widget_4_match_icon_2,
                R.id.fc_widget_4_match_icon_3,
                R.id.fc_widget_4_match_icon_4,
                R.id.fc_widget_4_match_icon_5,
                R.id.fc_widget_4_match_icon_6,
                R.id.fc_widget_4_match_icon_7,
                R.id.fc_widget_4_match_icon_8,
                R.id.fc_widget_4_match_icon_9,
                R.id.fc_widget_4_match_icon_10
            )

            // Parse match results
            data class MatchInfo(val result: String, val endType: Int)
            // At most the first ten entries are read, one per icon slot. mapNotNull drops entries
            // with an empty matchResult or that fail to parse, so later results move up: if the
            // second of ten entries is bad, the third fills the second slot and the tenth slot
            // stays hidden.
            val matchResults = if (selectedMatchArray != null && selectedMatchArray.length() > 0) {
                (0 until minOf(10, selectedMatchArray.length())).mapNotNull { i ->
                    try {
                        val match = selectedMatchArray.getJSONObject(i)
                        val matchResult = match.optString("matchResult", "")
                        // A missing matchEndType counts as 0, which selects the plain icon variant
                        // below.
                        val matchEndType = match.optInt("matchEndType", 0)
                        if (matchResult.isNotEmpty()) {
                            MatchInfo(matchResult, matchEndType)
                        } else null
                    } catch (e: Exception) {
                        Log.e("FCWidgetProvider4", "Error parsing match[$i]: ${e.message}", e)
                        null
                    }
                }
            } else {
                emptyList<MatchInfo>()
            }

            // All ten slots are set on every update: slots beyond the parsed results, and results
            // holding any other string, are hidden. The three result strings map to the win, draw
            // and lose drawables; for win and lose a non-zero matchEndType picks the _f variant,
            // while draw ignores matchEndType.
            matchIconIds.forEachIndexed { index, iconId ->
                if (index < matchResults.size) {
                    val match = matchResults[index]
                    when {
                        match.result == "승" && match.endType != 0 -> {
                            remoteViews.setImageViewResource(iconId, R.drawable.match_win_icon_f)
                            remoteViews.setViewVisibility(iconId, View.VISIBLE)
                        }
                        match.result == "승" && match.endType == 0 -> {
                            remoteViews.setImageViewResource(iconId, R.drawable.match_win_icon)
                            remoteViews.setViewVisibility(iconId, View.VISIBLE)
                        }
                        match.result == "무" -> {
                            remoteViews.setImageViewResource(iconId, R.drawable.match_draw_icon)
                            remoteViews.setViewVisibility(iconId, View.VISIBLE)
                        }
                        match.result == "패" && match.endType != 0 -> {
                            remoteViews.setImageViewResource(iconId, R.drawable.match_lose_icon_f)
                            remoteViews.setViewVisibility(iconId, View.VISIBLE)
                        }
                        match.result == "패" && match.endType == 0 -> {
                            remoteViews.setImageViewResource(iconId, R.drawable.match_lose_icon)
                            remoteViews.setViewVisibility(iconId, View.VISIBLE)
                        }
                        else -> {
                            remoteViews.setViewVisibility(iconId, View.GONE)
                        }
                    }
                } else {
                    remoteViews.setViewVisibility(iconId, View.GONE)
                }
            }

            // Ensure visibility
            remoteViews.setViewVisibility(R.id.fc_widget_bg_image4, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.fc_widget_4_content_area, View.VISIBLE)
            // RemoteViews applies its actions in order, so these calls decide the final state of
            // the three panels regardless of what was set above; a successful load always hides
            // the login panel.
            remoteViews.setViewVisibility(R.id.fc_widget_4_login_required, View.GONE)

            // The full update replaces the views, so the click is set again.
            FCWidgetLaunchIntentHelper.getLaunchIntent(context)?.let { clickIntent ->
                clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // Same request code, intent flags and PendingIntent flags as in updateWidget4, so
                // when the launch intent is equal the existing PendingIntent for this widget is
                // updated rather than a second one created.
                val pendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
                remoteViews.setOnClickPendingIntent(R.id.fc_widget_bg_image4, pendingIntent)
                remoteViews.setOnClickPendingIntent(R.id.fc_widget_4_root, pendingIntent)
                remoteViews.setOnClickPendingIntent(R.id.fc_widget_4_login_required, pendingIntent)
            }

            // The team logo is not part of this view set, so after this full update the layout's
            // default logo shows until loadTeamLogoImage's partial update arrives.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }

        /**
         * Load grade icon asynchronously
         */
        private fun loadGradeIcon(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, imageUrl: String) {
            // Downloads the tier image on a new thread, scales it to a 24 dp square on the main
            // looper and applies it with partiallyUpdateAppWidget, which merges into the current
            // views instead of replacing them. Failures are only logged, leaving the grade icon
            // the layout already shows.
            Thread {
                try {
                    val connection = URL(imageUrl).openConnection() as HttpURLConnection
                    connection.connectTimeout = NETWORK_CONNECT_TIMEOUT
                    connection.readTimeout = NETWORK_READ_TIMEOUT
                    connection.connect()

                    // Only status 200 is decoded; decodeStream returns null for data it cannot
                    // decode, which skips the update entirely.
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val inputStream = connection.getInputStream()
                        val bitmap = try {
                            BitmapFactory.decodeStream(inputStream)
                        } finally {
                            inputStream.close()
                            connection.disconnect()
                        }

                        if (bitmap != null) {
                            Handler(Looper.getMainLooper()).post {
                                try {
                                    val sizeDp = 24
                                    val density = context.resources.displayMetrics.density
                                    // Example: 24 dp at density 2.75 gives 66 px. The target is
                                    // square whatever the source's proportions, so a non-square
                                    // image is stretched to fit.
                                    val sizePx = (sizeDp * density).toInt()
                                    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true)
                                    // createScaledBitmap can return the source itself when the
                                    // size already matches, so the original is recycled only when
                                    // a new bitmap was produced.
                                    if (bitmap != scaledBitmap && !bitmap.isRecycled) {
                                        bitmap.recycle()
                                    }

                                    // Get layout resource ID dynamically based on widget size
                                    val layoutResId = getWidget4LayoutResId(context, appWidgetManager, appWidgetId)
                                    val remoteViews = RemoteViews(context.packageName, layoutResId)
                                    remoteViews.setImageViewBitmap(R.id.fc_widget_4_grade_icon, scaledBitmap)

                                    // Restore click listener
                                    val launchIntent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                                    if (launchIntent != null) {
                                        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        val pendingIntent = PendingIntent.getActivity(
                                            context,
                                            appWidgetId,
                                            launchIntent,
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                            } else {
                                                PendingIntent.FLAG_UPDATE_CURRENT
                                            }
                                        )
                                        // The click target is set again on the root and the login
                                        // panel with the same request code and flags used by the
                                        // full updates.
                                        remoteViews.setOnClickPendingIntent(R.id.fc_widget_4_root, pendingIntent)
                                        remoteViews.setOnClickPendingIntent(R.id.fc_widget_4_login_required, pendingIntent)
                                    }

                                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews)
                                } catch (e: Exception) {
                                    Log.e("FCWidgetProvider4", "Error updating widget with grade icon: ${e.message}", e)
                                }
                            }
                        }
                    } else {
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    Log.e("FCWidgetProvider4", "Error loading grade icon: ${e.message}", e)
                }
            }.start()
        }

        /**
         * Load team logo image asynchronously
         */
        private fun loadTeamLogoImage(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, imageUrl: String) {
            // Follows the same steps as loadGradeIcon for the crest: download, decode, a 60 dp
            // square and a partial update of the logo view. It is started from the API worker
            // thread after the data update was posted, and merging the logo keeps the content that
            // update put in place.
            Thread {
                try {
                    val connection = URL(imageUrl).openConnection() as HttpURLConnection
                    connection.connectTimeout = NETWORK_CONNECT_TIMEOUT
                    connection.readTimeout = NETWORK_READ_TIMEOUT
                    connection.connect()

                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val inputStream = connection.getInputStream()
                        val bitmap = try {
                            BitmapFactory.decodeStream(inputStream)
                        } finally {
                            inputStream.close()
                            connection.disconnect()
                        }

                        if (bitmap != null) {
                            Handler(Looper.getMainLooper()).post {
                                try {
                                    val sizeDp = 60
                                    val density = context.resources.displayMetrics.density
                                    // Example: 60 dp at density 3.0 gives 180 px; at 2.625 it
                                    // gives 157 px after truncation.
                                    val sizePx = (sizeDp * density).toInt()
                                    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true)
                                    if (bitmap != scaledBitmap && !bitmap.isRecycled) {
                                        bitmap.recycle()
                                    }

                                    // Get layout resource ID dynamically based on widget size
                                    val layoutResId = getWidget4LayoutResId(context, appWidgetManager, appWidgetId)
                                    val remoteViews = RemoteViews(context.packageName, layoutResId)
                                    remoteViews.setImageViewBitmap(R.id.fc_widget_4_team_logo, scaledBitmap)

                                    // Restore click listener
                                    val launchIntent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                                    if (launchIntent != null) {
                                        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        val pendingIntent = PendingIntent.getActivity(
                                            context,
                                            appWidgetId,
                                            launchIntent,
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                            } else {
                                                PendingIntent.FLAG_UPDATE_CURRENT
                                            }
                                        )
                                        remoteViews.setOnClickPendingIntent(R.id.fc_widget_4_root, pendingIntent)
                                        remoteViews.setOnClickPendingIntent(R.id.fc_widget_4_login_required, pendingIntent)
                                    }

                                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews)
                                } catch (e: Exception) {
                                    Log.e("FCWidgetProvider4", "Error updating widget with image: ${e.message}", e)
                                }
                            }
                        }
                    } else {
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    Log.e("FCWidgetProvider4", "Error loading team logo image: ${e.message}", e)
                }
            }.start()
        }

        /**
         * Handle error - Update widget with connection fail message
         */
        private fun handleError(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, errorMessage: String? = null) {
            // Safe to call from any thread because the work is posted to the main looper. It
            // replaces the whole widget with the login-required panel; the title is the
            // login-failure text when no valid nexonSN is stored at that moment, otherwise
            // errorMessage, or the connection-failure text when errorMessage is null. It then asks
            // FCWidgetRetryScheduler for a retry, passing 4 and the widget id, whichever title was
            // chosen.
            Log.w("FCWidgetProvider4", "Error for widget $appWidgetId - showing connection fail message")
            Handler(Looper.getMainLooper()).post {
                try {
                    val layoutResId = getWidget4LayoutResId(context, appWidgetManager, appWidgetId)
                    val remoteViews = RemoteViews(context.packageName, layoutResId)

                    // Set login required background image with aspect ratio preserved
                    try {
                        setLoginRequiredBackgroundImage4(context, appWidgetManager, appWidgetId, remoteViews)
                    } catch (e: Exception) {
                        Log.e("FCWidgetProvider4", "Failed to set login required UI background: ${e.message}", e)
                    }

                    // Hide main UI - show login required UI instead
                    remoteViews.setViewVisibility(R.id.fc_widget_bg_image4, View.GONE)
                    remoteViews.setViewVisibility(R.id.fc_widget_4_content_area, View.GONE)
                    remoteViews.setViewVisibility(R.id.fc_widget_4_login_required, View.VISIBLE)

                    // Update text to show connection fail message
                    val nexonSN = FCWidgetConfig.loadNexonSN(context)
                    // The login state is read when the panel is built, so a logout during the
                    // request shows the login text rather than the passed message.
                    val titleText: String = if (!FCWidgetConfig.isValidNexonSN(nexonSN)) {
                        context.getString(R.string.m_widget_4x2_loginfail)
                    } else {
                        errorMessage ?: context.getString(R.string.m_widget_4x2_connectfail)
                    }
                    remoteViews.setTextViewText(
                        R.id.fc_widget_login_title2,
                        titleText
                    )

                    // Set click event for login required UI
                    try {
                        val launchIntent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                        if (launchIntent != null) {
                            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                            val pendingIntent = PendingIntent.getActivity(
                                context,
                                appWidgetId,
                                launchIntent,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                } else {
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                }
                            )
                            remoteViews.setOnClickPendingIntent(R.id.fc_widget_bg_image4, pendingIntent)
                            remoteViews.setOnClickPendingIntent(R.id.fc_widget_4_root, pendingIntent)
                            remoteViews.setOnClickPendingIntent(R.id.fc_widget_4_login_required, pendingIntent)
                        }
                    } catch (e: Exception) {
                        Log.e("FCWidgetProvider4", "Error setting click intent: ${e.message}", e)
                    }

                    // The retry is scheduled only after this update is pushed, and an exception
                    // earlier in the block skips both the update and the retry.
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)

                    // Schedule retry update
                    FCWidgetRetryScheduler.scheduleWidgetRetryUpdate(context, 4, appWidgetId)

                    Log.d("FCWidgetProvider4", "Widget updated with connection fail message")
                } catch (e: Exception) {
                    Log.e("FCWidgetProvider4", "Error updating widget after failure: ${e.message}", e)
                }
            }
        }

        /**
         * Set login required background image with aspect ratio preserved
         */
        private fun setLoginRequiredBackgroundImage4(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, remoteViews: RemoteViews) {
            // Decodes the error background on every call, scales it to the usable width and the
            // height that keeps its aspect ratio, and puts the bitmap into the login panel's image
            // view. If decoding yields null or anything throws, the view gets a fixed fallback
            // drawable instead. Example: 468 px usable width and a 936x312 source with ratio 3.0
            // give a 468x156 px bitmap.
            try {
                // Get widget size in dp
                val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                val widgetWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).toFloat()
                val widgetHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).toFloat()

                // Convert dp to pixels
                val density = context.resources.displayMetrics.density
                val paddingPx = context.resources.getDimensionPixelSize(R.dimen.fc_widget_bg_padding)
                val paddingDp = paddingPx / density

                // Calculate available size for background image (widget size minus padding)
                val availableWidthPx = ((widgetWidthDp * density).toInt() - paddingPx * 2)
                val availableHeightPx = ((widgetHeightDp * density).toInt() - paddingPx * 2)

                // Load the login required background image bitmap
                val bitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.bg_4x2_error_img)
                if (bitmap == null) {
                    Log.e("FCWidgetProvider4", "Failed to load bg_4x2_error_img.png")
                    // Fallback to resource ID if decoding failed
                    remoteViews.setImageViewResource(R.id.fc_widget_login_bg_image, R.drawable.fc_widget_background_fail)
                    return
                }

                val originalWidth = bitmap.width
                val originalHeight = bitmap.height
                val aspectRatio = originalWidth.toFloat() / originalHeight.toFloat()

                // Calculate scaled size to fit within available space while preserving aspect ratio
                val availableWidthPxClamped = availableWidthPx.coerceAtLeast(1)
                val availableWidthPxFloat = availableWidthPxClamped.toFloat()

                // Calculate height to maintain aspect ratio within available width
                // Height = availableWidth / aspectRatio
                val scaledWidth = availableWidthPxClamped
                // Float division followed by truncation, clamped so a very wide image still gets
                // at least one pixel row.
                val scaledHeight = (availableWidthPxFloat / aspectRatio).toInt().coerceAtLeast(1)

                // Create scaled bitmap
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)

                // Recycle original if it's not the same
                if (bitmap != scaledBitmap) {
                    // RemoteViews holds the scaled copy; the original is recycled unless
                    // createScaledBitmap handed it back unchanged.
                    bitmap.recycle()
                }

                // Set the scaled bitmap to ImageView
                remoteViews.setImageViewBitmap(R.id.fc_widget_login_bg_image, scaledBitmap)

                // Log for debugging
                Log.d("FCWidgetProvider4", "Login required background image resized - " +
                        "Original: ${originalWidth}x${originalHeight} (ratio: ${aspectRatio}), " +
                        "Scaled: ${scaledWidth}x${scaledHeight}px (${String.format("%.2f", scaledWidth/density)}x${String.format("%.2f", scaledHeight/density)}dp), " +
                        "Available: ${availableWidthPx}x${availableHeightPx}px (${String.format("%.2f", availableWidthPx/density)}x${String.format("%.2f", availableHeightPx/density)}dp), " +
                        "Widget: ${widgetWidthDp}x${widgetHeightDp}dp, " +
                        "Padding: ${paddingPx}px (${String.format("%.2f", paddingDp)}dp)")
            } catch (e: Exception) {
                Log.e("FCWidgetProvider4", "Error setting login required background image: ${e.message}", e)
                // Fallback: try to set resource directly
                try {
                    remoteViews.setImageViewResource(R.id.fc_widget_login_bg_image, R.drawable.fc_widget_background_fail)
                } catch (e2: Exception) {
                    Log.e("FCWidgetProvider4", "Error setting login required background resource: ${e2.message}", e2)
                }
            }
        }

        /**
         * Set background image with aspect ratio preserved
         */
        private fun setBackgroundImage4(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, remoteViews: RemoteViews) {
            // Scales the main background like setLoginRequiredBackgroundImage4, except that the
            // aspect ratio comes from the cached BackgroundImageInfo while the bitmap is still
            // decoded again to make the scaled copy. With the same width, padding and ratio, the
            // resulting height in pixels is the one getWidget4LayoutResId used to pick the layout.
            try {
                // Get widget size in dp
                val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                val widgetWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).toFloat()
                val widgetHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).toFloat()

                // Convert dp to pixels
                val density = context.resources.displayMetrics.density
                val paddingPx = context.resources.getDimensionPixelSize(R.dimen.fc_widget_bg_padding)
                val paddingDp = paddingPx / density

                // Calculate available size for background image (widget size minus padding)
                val availableWidthPx = ((widgetWidthDp * density).toInt() - paddingPx * 2)
                val availableHeightPx = ((widgetHeightDp * density).toInt() - paddingPx * 2)

                // Get background image information
                val bgImageInfo = getBackgroundImageInfo(context)
                // Missing image info means the resource did not decode, so the fixed fallback
                // drawable is used and no scaling is attempted.
                if (bgImageInfo == null) {
                    Log.e("FCWidgetProvider4", "Failed to get background image info")
                    // Fallback to resource ID
                    remoteViews.setImageViewResource(R.id.fc_widget_bg_image4, R.drawable.fc_widget_background4_2)
                    return
                }

                val originalWidth = bgImageInfo.originalWidth
                val originalHeight = bgImageInfo.originalHeight
                val aspectRatio = bgImageInfo.aspectRatio

                // Calculate scaled size to fit within available space while preserving aspect ratio
                // This ensures the image doesn't overflow the widget boundaries
                val availableWidthPxClamped = availableWidthPx.coerceAtLeast(1)
                val availableWidthPxFloat = availableWidthPxClamped.toFloat()

                // Calculate height to maintain aspect ratio within available width
                // Height = availableWidth / aspectRatio
                val scaledWidth = availableWidthPxClamped
                // Example: 468 px available and ratio 2.0 give a 468x234 px bitmap, matching the
                // layout-selection example above.
                val scaledHeight = (availableWidthPxFloat / aspectRatio).toInt().coerceAtLeast(1)

                // Load the original bitmap
                val bitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.bg_4x2_img)
                if (bitmap == null) {
                    Log.e("FCWidgetProvider4", "Failed to load bg_4x2_img.png")
                    // Fallback to resource ID
                    remoteViews.setImageViewResource(R.id.fc_widget_bg_image4, R.drawable.fc_widget_background4_2)
                    return
                }

                // Create scaled bitmap
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)

                // Recycle original if it's not the same
                if (bitmap != scaledBitmap) {
                    bitmap.recycle()
                }

                // Set the scaled bitmap to ImageView
                remoteViews.setImageViewBitmap(R.id.fc_widget_bg_image4, scaledBitmap)

                // Log for debugging
                Log.d("FCWidgetProvider4", "Background image resized - " +
                        "Original: ${originalWidth}x${originalHeight} (ratio: ${aspectRatio}), " +
                        "Scaled: ${scaledWidth}x${scaledHeight}px (${String.format("%.2f", scaledWidth/density)}x${String.format("%.2f", scaledHeight/density)}dp), " +
                        "Available: ${availableWidthPx}x${availableHeightPx}px (${String.format("%.2f", availableWidthPx/density)}x${String.format("%.2f", availableHeightPx/density)}dp), " +
                        "Widget: ${widgetWidthDp}x${widgetHeightDp}dp, " +
                        "Padding: ${paddingPx}px (${String.format("%.2f", paddingDp)}dp)")
            } catch (e: Exception) {
                Log.e("FCWidgetProvider4", "Error setting background image: ${e.message}", e)
                // Fallback: try to set resource directly
                try {
                    remoteViews.setImageViewResource(R.id.fc_widget_bg_image4, R.drawable.fc_widget_background4_2)
                } catch (e2: Exception) {
                    Log.e("FCWidgetProvider4", "Error setting background resource: ${e2.message}", e2)
                }
            }
        }
    }

    /**
     * Each id is updated on its own; every widget with a valid login starts its own network
     * thread.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateWidget4(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * A resize runs a full update so the layout can switch between compact, default and large and
     * both backgrounds are rescaled to the new width.
     */
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        updateWidget4(context, appWidgetManager, appWidgetId)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }

    /**
     * Stored preferences are removed for each deleted id; the cached background info is shared by
     * all instances and stays in place.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        for (appWidgetId in appWidgetIds) {
            FCWidgetConfig.deleteWidgetPref(context, appWidgetId)
        }
    }
}
