/*
 * Shows a home-screen app widget with a user's recent match record and an image, both fetched from
 * a web API. onUpdate and onAppWidgetOptionsChanged call updateWidget2, which pushes a first full
 * update built from the stored nexonSN. If the SN is valid, the content views stay hidden and
 * loadManagerDataFromApi starts a worker thread; otherwise the login-required panel is shown. The
 * API result is posted to the main looper and rendered by updateWidget2WithData, while
 * loadManagerImage fetches the image and applies it as a partial update. Every failure path ends
 * in handleError, which shows the login-required panel with a message and asks for a retry.
 * sizeInfoCache, keyed by widget id, is filled lazily and cleared on resize or delete, so the
 * layout choice and the background scaling use the same size.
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
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * FC 2x2 감독 정보 위젯 프로바이더
 *
 * coachmode API를 호출하여 감독 정보를 표시합니다.
 */
class FCWidgetProvider2 : AppWidgetProvider() {
    /**
     * All rendering logic lives in the companion object and takes the context and manager as
     * parameters, so it runs without a provider instance; the lifecycle callbacks at the end of
     * the class only forward here.
     */
    companion object {
        private const val TAG = "FCWidgetProvider2"

        // 네트워크 타임아웃 (밀리초)
        private const val NETWORK_CONNECT_TIMEOUT = 10000  // 10초
        /**
         * Both timeouts apply to the data request and the image request. A stalled connect or read
         * throws, and that exception reaches the worker thread's outer catch.
         */
        private const val NETWORK_READ_TIMEOUT = 10000      // 10초

        /**
         * 위젯 업데이트
         * 
         * onUpdate()에서 내부적으로 이 메서드를 호출합니다.
         */
        fun updateAppWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            // Public entry point used by onUpdate and onAppWidgetOptionsChanged; it only delegates
            // to updateWidget2.
            updateWidget2(context, appWidgetManager, appWidgetId)
        }

        /**
         * 위젯 레이아웃 타입을 크기에 따라 결정
         * 2x2의 경우 기본적으로 정사각형이므로 짧은 쪽(width/height) 기준으로 판단.
         */
        private fun getWidget2LayoutResId(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ): Int {
            // Picks one of three layouts by comparing the widget's square side in dp with two
            // dimension resources. For example, at density 2.0 with squareSizePx 180, squareSizeDp
            // is 90. If the compact threshold resolved to 100dp, the compact layout would be
            // chosen.
            return try {
                val sizeInfo = getWidget2SizeInfo(context, appWidgetManager, appWidgetId)
                // getDimension returns pixels, so dividing by density turns each threshold back
                // into dp before it is compared with squareSizeDp.
                val minCompactDp = context.resources.getDimension(R.dimen.fc_widget_compact_threshold) / sizeInfo.density
                val minLargeDp = context.resources.getDimension(R.dimen.fc_widget_large_threshold) / sizeInfo.density

                Log.d(TAG, "Layout selection - squareSizeDp: ${sizeInfo.squareSizeDp}, compactThreshold: $minCompactDp, largeThreshold: $minLargeDp")

                // The compact test runs first, so a size below the compact threshold is compact
                // even if it also meets the large threshold. Sizes from the compact threshold up
                // to just under the large one get the normal layout.
                if (sizeInfo.squareSizeDp < minCompactDp) {
                    Log.d(TAG, "Selected compact layout")
                    R.layout.fc_widget_layout2_compact
                } else if (sizeInfo.squareSizeDp >= minLargeDp) {
                    Log.d(TAG, "Selected large layout")
                    R.layout.fc_widget_layout2_large
                } else {
                    Log.d(TAG, "Selected normal layout")
                    R.layout.fc_widget_layout2
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error determining layout: ${e.message}", e)
                R.layout.fc_widget_layout2
            }
        }

        /**
         * 위젯 크기 정보
         */
        private data class Widget2SizeInfo(
            val squareSizePx: Int,
            val squareSizeDp: Float,
            val density: Float,
            val availableWidthPx: Int,
            val availableHeightPx: Int,
            val widgetWidthPx: Int,
            val widgetHeightPx: Int
        )

        // 위젯 크기 정보 캐시 (메모리 내)
        private val sizeInfoCache = ConcurrentHashMap<Int, Widget2SizeInfo>()

        /**
         * 위젯 크기 정보를 가져옵니다 (캐시 확인 -> 위젯 옵션 조회 -> 캐시 저장)
         */
        private fun getWidget2SizeInfo(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ): Widget2SizeInfo {
            /**
             * The first call for a widget id computes and stores the size, and later calls return
             * that stored value. New widget options are seen only after clearSizeInfoCache removes
             * the entry, which onAppWidgetOptionsChanged and onDeleted do.
             */
            sizeInfoCache[appWidgetId]?.let { return it }

            val density = context.resources.displayMetrics.density
            /**
             * The options bundle reports minimum width and height in dp. getInt returns 0 for a
             * missing key, and the next lines treat that case.
             */
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            val widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).toFloat()
            val widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).toFloat()

            /**
             * A side reported as 0 or less is replaced by 110dp, so a widget with no options yet
             * still gets a usable size.
             */
            val defaultSize = 110f
            val finalWidth = if (widgetWidth > 0) widgetWidth else defaultSize
            val finalHeight = if (widgetHeight > 0) widgetHeight else defaultSize

            /**
             * Padding is subtracted once on each side, so twice per axis.
             */
            val paddingPx = context.resources.getDimensionPixelSize(R.dimen.fc_widget_bg_padding)
            
            /**
             * Converts dp to pixels and truncates. For example, 110dp at density 2.75 gives 302px;
             * with 8px of padding, 286px are available.
             */
            val widgetWidthPx = (finalWidth * density).toInt()
            val availableWidthPx = widgetWidthPx - (paddingPx * 2)
            
            val widgetHeightPx = (finalHeight * density).toInt()
            val availableHeightPx = widgetHeightPx - (paddingPx * 2)
            
            /**
             * The square side is the smaller available dimension, so the image fits both ways. The
             * floor of 1 keeps createScaledBitmap from receiving zero or a negative size when the
             * padding exceeds the widget size. For example, 286 by 250 available gives 250px,
             * which is about 90.9dp at density 2.75.
             */
            val squareSizePx = kotlin.math.min(availableWidthPx, availableHeightPx).coerceAtLeast(1)
            
            val info = Widget2SizeInfo(
                squareSizePx = squareSizePx,
                squareSizeDp = squareSizePx / density,
                density = density,
                availableWidthPx = availableWidthPx,
                availableHeightPx = availableHeightPx,
                widgetWidthPx = widgetWidthPx,
                widgetHeightPx = widgetHeightPx
            )

            /**
             * Stored under the widget id and reused by the layout choice and by both background
             * scalers until it is cleared.
             */
            sizeInfoCache[appWidgetId] = info
            return info
        }

        /**
         * 캐시 정리 (위젯 삭제 또는 크기 변경 시)
         */
        internal fun clearSizeInfoCache(appWidgetIds: IntArray) {
            // Ids that have no entry are simply skipped.
            for (id in appWidgetIds) {
                sizeInfoCache.remove(id)
            }
        }

        /**
         * 2x2 위젯 업데이트
         */
        private fun updateWidget2(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            // 위젯 크기에 따라 레이아웃 선택
            val layoutResId = getWidget2LayoutResId(context, appWidgetManager, appWidgetId)
            // Every full update builds a new RemoteViews for the chosen layout, so each view state
            // the widget needs must be set again on it.
            val views = RemoteViews(context.packageName, layoutResId)

            // 배경 이미지 설정
            try {
                // A failure while setting the background is only logged, and the update continues
                // without it.
                setBackgroundImage2(context, appWidgetManager, appWidgetId, views)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set background: ${e.message}", e)
            }

            // 로그인 필요 UI 배경 설정
            try {
                // Set in both branches. A full update replaces the whole view tree, so the login
                // panel's image has to be supplied whichever state is shown.
                setLoginRequiredBackgroundImage2(context, appWidgetManager, appWidgetId, views)
            } catch (e: Exception) {
                Log.e(TAG, "로그인 필요 UI 배경 설정 실패: ${e.message}", e)
            }

            // 저장된 nexonSN 읽기
            val nexonSN = FCWidgetConfig.loadNexonSN(context)

            // With a valid SN, the image, record text, no-info panel and login panel all start
            // hidden. updateWidget2WithData and loadManagerImage reveal them once data arrives.
            if (FCWidgetConfig.isValidNexonSN(nexonSN)) {
                // 정상 상태: 게임 정보 준비
                views.setViewVisibility(R.id.fc_widget_bg_image2, View.GONE)
                views.setViewVisibility(R.id.fc_widget_2_image, View.GONE)
                views.setViewVisibility(R.id.fc_widget_2_text_container, View.GONE)
                views.setViewVisibility(R.id.fc_widget_2_no_info_container, View.GONE)
                views.setViewVisibility(R.id.fc_widget_2_login_required, View.GONE)
            } else {
                // 로그인 필요 상태
                views.setViewVisibility(R.id.fc_widget_bg_image2, View.GONE)
                // Without a valid SN, the whole content container is hidden and only the login
                // panel with the login-failed text is visible. No API call is made below.
                views.setViewVisibility(R.id.fc_widget_2_content_container, View.GONE)
                views.setViewVisibility(R.id.fc_widget_2_login_required, View.VISIBLE)

                // 텍스트 설정
                views.setTextViewText(R.id.fc_widget_login_title2, context.getString(R.string.m_widget_2x2_loginfail))
            }

            // 위젯 클릭 인텐트 설정
            try {
                // When the helper returns null, no click handler is attached and the widget cannot
                // be tapped.
                val launchIntent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                if (launchIntent != null) {
                    // NEW_TASK is required to start an activity from a widget's PendingIntent
                    // context; CLEAR_TOP brings an existing instance of the target to the front.
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // The widget id is the request code, so each widget instance gets its own
                    // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one,
                    // and from Android 12 (S) a mutability flag is required, which is why
                    // FLAG_IMMUTABLE is added there.
                    val pendingIntent = PendingIntent.getActivity(
                        context,
                        appWidgetId,
                        launchIntent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        } else {
                            PendingIntent.FLAG_UPDATE_CURRENT
                        }
                    )
                    // All four tappable regions share one intent, so a tap works in both the
                    // content state and the login state.
                    views.setOnClickPendingIntent(R.id.fc_widget_bg_image2, pendingIntent)
                    views.setOnClickPendingIntent(R.id.fc_widget_2_content_container, pendingIntent)
                    views.setOnClickPendingIntent(R.id.fc_widget_2_image, pendingIntent)
                    views.setOnClickPendingIntent(R.id.fc_widget_2_login_required, pendingIntent)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set PendingIntent: ${e.message}", e)
            }

            // 위젯 업데이트
            appWidgetManager.updateAppWidget(appWidgetId, views)

            // nexonSN이 있으면 감독 정보 로드
            if (FCWidgetConfig.isValidNexonSN(nexonSN)) {
                // Runs only after the first full update has been pushed, so the placeholder or
                // hidden state is visible while the request is in flight.
                loadManagerDataFromApi(context, appWidgetManager, appWidgetId, nexonSN!!)
            }

        }

        /**
         * API를 통해 감독 정보 로드
         * @param nexonSN 사용자 SN
         */
        private fun loadManagerDataFromApi(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            nexonSN: String
        ) {
            Log.d(TAG, "Loading manager data - appWidgetId: $appWidgetId")

            // The request runs on a new thread because network access on the main thread is
            // rejected by Android. Each call starts its own thread, and every UI change it makes
            // is posted back to the main looper.
            Thread {
                try {
                    // API 호출
                    val apiUrl = "https://widget.example/api/widgetApi/coachmode/${FCWidgetConfig.encNexonSNString(nexonSN)}"

                    Log.d(TAG, "Calling API: $apiUrl")

                    // The SN goes into the request path in the form that encNexonSNString returns.
                    val url = URL(apiUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    connection.connectTimeout = NETWORK_CONNECT_TIMEOUT
                    connection.readTimeout = NETWORK_READ_TIMEOUT
                    connection.requestMethod = "GET"

                    connection.connect()

                    val responseCode = connection.responseCode
                    Log.d(TAG, "API response code: $responseCode")

                    // Only HTTP 200 counts as success. Any other status, including other 2xx
                    // codes, goes to handleError with no display message.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The body is read as UTF-8. readLine drops line breaks, so the lines are
                        // joined without them, which does not change the meaning of JSON text.
                        val reader = BufferedReader(InputStreamReader(connection.inputStream, "UTF-8"))
                        val response = StringBuilder()
                        var line: String?

                        try {
                            while (reader.readLine().also { line = it } != null) {
                                response.append(line)
                            }
                        } finally {
                            reader.close()
                            connection.disconnect()
                        }

                        // A body that is not a JSON object throws JSONException here, which ends
                        // in the outer catch and handleError.
                        val jsonResponse = JSONObject(response.toString())
                        // A missing or non-numeric ResultCode becomes -1 and falls to the else
                        // branch.
                        val resultCode = jsonResponse.optInt("ResultCode", -1)

                        // resultCode 체크
                        when (resultCode) {
                            // getJSONObject on the next line throws if ResultValue is missing or
                            // is not an object, and that also ends in the outer catch.
                            1 -> {
                                // 정상 응답
                                val resultValue = jsonResponse.getJSONObject("ResultValue")

                                // UI 업데이트 (Main Thread)
                                Handler(Looper.getMainLooper()).post {
                                    // Race Condition 방지: 위젯 업데이트 전에 설정이 유효한지 다시 확인
                                    val currentNexonSN = FCWidgetConfig.loadNexonSN(context)
                                    // The SN is checked again on the main thread. If it became
                                    // invalid while the request was running, the result is dropped
                                    // so it cannot replace the login-required view.
                                    if (!FCWidgetConfig.isValidNexonSN(currentNexonSN)) {
                                        return@post
                                    }

                                    // If rendering throws, handleError switches the widget to the
                                    // error panel and schedules a retry.
                                    try {
                                        updateWidget2WithData(
                                            context,
                                            appWidgetManager,
                                            appWidgetId,
                                            resultValue
                                        )
                                    } catch (e: Exception) {
                                        Log.e(TAG, "Error updating widget with data: ${e.message}", e)
                                        handleError(context, appWidgetId, "Widget update failed")
                                    }
                                }

                                // 이미지 로드
                                if (!resultValue.isNull("tier_img")) {
                                    // isNull is true both when tier_img is absent and when it is
                                    // JSON null. In either case no image request is made and the
                                    // image view keeps the GONE state set by updateWidget2.
                                    val tierImageUrl = resultValue.getString("tier_img")
                                    Log.d(TAG, "Loading image: $tierImageUrl")
                                    // The image request starts from this worker thread right after
                                    // the data render is posted, and it runs on its own thread.
                                    loadManagerImage(context, appWidgetManager, appWidgetId, tierImageUrl)
                                }
                            }
                            -100 -> {
                                // 데이터 구성 중
                                Log.w(TAG, "API resultCode is -100: ${jsonResponse.optString("ResultMsg", "")}")
                                // The string passed last becomes the panel text, unless
                                // handleError finds the SN invalid by then.
                                handleError(context, appWidgetId, "API response failed (resultCode: $resultCode)", context.getString(R.string.m_widget_2x2_underconstruction))
                            }
                            -300 -> {
                                // 스쿼드 정보 없음
                                Log.w(TAG, "API resultCode is -300: ${jsonResponse.optString("ResultMsg", "")}")
                                // Same handling as -100, with the no-squad text.
                                handleError(context, appWidgetId, "API response failed (resultCode: $resultCode)", context.getString(R.string.m_widget_2x2_nosquad))
                            }
                            else -> {
                                Log.e(TAG, "API resultCode is not 1: $resultCode")
                                // No display message is passed, so handleError shows the
                                // connection-failed text.
                                handleError(context, appWidgetId, "API response failed (resultCode: $resultCode)")
                            }
                        }
                    } else {
                        Log.e(TAG, "API HTTP error: $responseCode")
                        connection.disconnect()
                        // The status code only goes into the log message; the user sees the
                        // connection-failed text.
                        handleError(context, appWidgetId, "API call failed (HTTP $responseCode)")
                    }

                } catch (e: Exception) {
                    Log.e(TAG, "Error loading manager data: ${e.message}", e)
                    // Covers timeouts, unreachable hosts and parse errors. The exception message
                    // is only logged, and the displayed text is decided inside handleError.
                    handleError(context, appWidgetId, e.message ?: "Unknown error")
                }
            }.start()
        }

        /**
         * 위젯 업데이트 (데이터 기반)
         */
        private fun updateWidget2WithData(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            resultValue: JSONObject
        ) {
            // 위젯 크기에 따라 레이아웃 선택
            val layoutResId = getWidget2LayoutResId(context, appWidgetManager, appWidgetId)
            // A full rebuild, so the background, visibility, text and click handlers are all set
            // again below.
            val views = RemoteViews(context.packageName, layoutResId)

            // 배경 이미지 설정
            try {
                // The background is rescaled from the cached size on every data render.
                setBackgroundImage2(context, appWidgetManager, appWidgetId, views)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set background: ${e.message}", e)
            }

            // Reverses the GONE that updateWidget2 set on the background image and makes sure the
            // content container is shown.
            views.setViewVisibility(R.id.fc_widget_bg_image2, View.VISIBLE)
            views.setViewVisibility(R.id.fc_widget_2_content_container, View.VISIBLE)

            // match 배열 확인
            val matchArray: JSONArray? = try {
                // If match is absent, or present but not an array, matchArray becomes null and the
                // no-info panel is shown.
                if (resultValue.has("match")) {
                    resultValue.getJSONArray("match")
                } else {
                    null
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error getting match array: ${e.message}", e)
                null
            }

            // 로그인 필요 UI 숨기기
            views.setViewVisibility(R.id.fc_widget_2_login_required, View.GONE)

            // A null or empty array leads to the no-info panel; at least one entry leads to the
            // record text.
            if (matchArray != null && matchArray.length() > 0) {
                // 데이터가 있는 경우
                views.setViewVisibility(R.id.fc_widget_2_text_container, View.VISIBLE)
                views.setViewVisibility(R.id.fc_widget_2_no_info_container, View.GONE)

                // WDL 카운팅 - 최근 20경기 기준
                val maxMatches = 20
                // Only the first 20 entries are counted. For example, 35 entries give 20 and 7
                // entries give 7.
                val matchCount = minOf(maxMatches, matchArray.length())
                var winCount = 0
                var drawCount = 0
                var loseCount = 0
                var lastMatchDate: String? = null

                // 최근 N경기(최대 maxMatches) 확인 및 카운팅
                for (i in 0 until matchCount) {
                    // Each entry is parsed in its own try, so an entry that is not an object is
                    // skipped and the rest are still counted.
                    try {
                        val match = matchArray.getJSONObject(i)
                        val matchResult = match.optString("matchResult", "")
                        
                        // Only these three exact strings are counted, as win, draw and loss. Any
                        // other value, or a missing field read as "", counts toward none, so the
                        // three counts can add up to less than matchCount. For example, entries
                        // "승", "패", "무", "승", "" give 2, 1 and 1.
                        when (matchResult) {
                            "승" -> winCount++
                            "무" -> drawCount++
                            "패" -> loseCount++
                        }
                        
                        // 마지막 경기 날짜 (가장 최근)
                        if (i == 0) {
                            // The date is taken only from entry 0, which is treated as the most
                            // recent match. If entry 0 fails to parse, lastMatchDate stays null
                            // and the current time is shown.
                            lastMatchDate = if (match.has("matchDate")) {
                                match.getString("matchDate")
                            } else {
                                null
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing match $i: ${e.message}", e)
                    }
                }

                // WDL 기록 텍스트 설정
                val recordText = context.getString(R.string.m_widget_2x2_manager_wdlrecord, winCount, drawCount, loseCount)
                // The format string takes three integers in win, draw, loss order.
                views.setTextViewText(R.id.fc_widget_2_record_text, recordText)

                // 마지막 경기 날짜 설정
                if (lastMatchDate != null) {
                    try {
                        // The pattern has no zone, so the time is read in the device's default
                        // zone. parse(String) reads from the start and ignores trailing text such
                        // as fractional seconds or an offset. A string that does not match throws,
                        // and the catch below handles it.
                        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                        val outputFormat = SimpleDateFormat("MM.dd HH:mm", Locale.getDefault())
                        val date = inputFormat.parse(lastMatchDate)
                        // A null result is shown as the current time, the same as the catch path.
                        val formattedDate = if (date != null) {
                            context.getString(R.string.m_widget_2x2_manager_lasttime, outputFormat.format(date))
                        } else {
                            context.getString(R.string.m_widget_2x2_manager_lasttime, SimpleDateFormat("MM.dd HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis())))
                        }
                        // The output keeps only month, day, hour and minute, inserted into the
                        // last-time string.
                        views.setTextViewText(R.id.fc_widget_2_update_text, formattedDate)
                    } catch (e: Exception) {
                        // On a parse failure the label shows the current time instead of the match
                        // time.
                        Log.e(TAG, "Error formatting date: ${e.message}", e)
                        val currentTime = System.currentTimeMillis()
                        val formattedDate = SimpleDateFormat("MM.dd HH:mm", Locale.getDefault()).format(Date(currentTime))
                        views.setTextViewText(R.id.fc_widget_2_update_text, context.getString(R.string.m_widget_2x2_manager_lasttime, formattedDate))
                    }
                } else {
                    // matchDate가 없으면 현재 시간 사용
                    val currentTime = System.currentTimeMillis()
                    // With no matchDate on entry 0, the current time is used.
                    val formattedDate = SimpleDateFormat("MM.dd HH:mm", Locale.getDefault()).format(Date(currentTime))
                    views.setTextViewText(R.id.fc_widget_2_update_text, context.getString(R.string.m_widget_2x2_manager_lasttime, formattedDate))
                }
            } else {
                // 매치 데이터 없음
                views.setViewVisibility(R.id.fc_widget_2_text_container, View.GONE)
                // With no entries, only the no-info panel is shown. The record and date labels are
                // not set.
                views.setViewVisibility(R.id.fc_widget_2_no_info_container, View.VISIBLE)
            }

            // 로그인 필요 UI 숨기기
            views.setViewVisibility(R.id.fc_widget_2_login_required, View.GONE)

            // 위젯 클릭 인텐트 설정
            try {
                // The login panel is hidden in this state, so it is not given a click handler
                // here.
                val launchIntent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                if (launchIntent != null) {
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // The same widget-id request code as in updateWidget2, so FLAG_UPDATE_CURRENT
                    // updates that same PendingIntent.
                    val pendingIntent = PendingIntent.getActivity(
                        context,
                        appWidgetId,
                        launchIntent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        } else {
                            PendingIntent.FLAG_UPDATE_CURRENT
                        }
                    )
                    views.setOnClickPendingIntent(R.id.fc_widget_2_content_container, pendingIntent)
                    views.setOnClickPendingIntent(R.id.fc_widget_2_image, pendingIntent)
                    views.setOnClickPendingIntent(R.id.fc_widget_bg_image2, pendingIntent)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error setting click intent: ${e.message}", e)
            }

            // 위젯 업데이트
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * 감독 이미지 로드 및 표시
         */
        private fun loadManagerImage(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            imageUrl: String
        ) {
            // The download runs on its own worker thread, separate from the data thread, for the
            // network reasons given in loadManagerDataFromApi.
            Thread {
                try {
                    // A malformed URL, a timeout or a decode failure is only logged. handleError
                    // is not called, so the data view stays as it is and no retry is scheduled.
                    val url = URL(imageUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    connection.connectTimeout = NETWORK_CONNECT_TIMEOUT
                    connection.readTimeout = NETWORK_READ_TIMEOUT

                    connection.connect()

                    val responseCode = connection.responseCode
                    Log.d(TAG, "Image response code: $responseCode")

                    // Any status other than 200 leaves the image view unchanged.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        val inputStream = connection.inputStream
                        val bitmap = try {
                            // decodeStream returns null for data it cannot decode. The finally
                            // block closes the stream and the connection in both cases.
                            BitmapFactory.decodeStream(inputStream)
                        } finally {
                            inputStream.close()
                            connection.disconnect()
                        }

                        if (bitmap != null) {
                            // UI 업데이트 (Main Thread)
                            Handler(Looper.getMainLooper()).post {
                                try {
                                    // 80dp 고정 크기
                                    val density = context.resources.displayMetrics.density
                                    // The image is a fixed 80dp square whatever the layout. For
                                    // example, at density 3.0 it becomes 240 by 240 px, and a
                                    // source that is not square is stretched to fit.
                                    val targetSizePx = (80f * density).toInt()
                                    // createScaledBitmap can return the source itself when it is
                                    // already the target size. That is why the recycle below first
                                    // checks that the two differ.
                                    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetSizePx, targetSizePx, true)

                                    // 비트맵 리소스 즉시 해제
                                    if (bitmap != scaledBitmap && !bitmap.isRecycled) {
                                        bitmap.recycle()
                                    }

                                    // Uses the cached size, so the same layout is chosen as in the
                                    // last full update unless the cache was cleared in between.
                                    val layoutResId = getWidget2LayoutResId(context, appWidgetManager, appWidgetId)
                                    val views = RemoteViews(context.packageName, layoutResId)
                                    // Small bitmaps keep the RemoteViews small when it is sent to
                                    // the host.
                                    views.setImageViewBitmap(R.id.fc_widget_2_image, scaledBitmap)
                                    views.setViewVisibility(R.id.fc_widget_2_image, View.VISIBLE)

                                    // 클릭 이벤트 재설정 (이미지 업데이트 시 유실 방지)
                                    val launchIntent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                                    if (launchIntent != null) {
                                        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        val pendingIntent = PendingIntent.getActivity(
                                            context,
                                            appWidgetId,
                                            launchIntent,
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                            } else {
                                                PendingIntent.FLAG_UPDATE_CURRENT
                                            }
                                        )
                                        views.setOnClickPendingIntent(R.id.fc_widget_bg_image2, pendingIntent)
                                        views.setOnClickPendingIntent(R.id.fc_widget_2_content_container, pendingIntent)
                                        views.setOnClickPendingIntent(R.id.fc_widget_2_image, pendingIntent)
                                        views.setOnClickPendingIntent(R.id.fc_widget_2_login_required, pendingIntent)
                                    }

                                    // A partial update applies only these actions to the widget's
                                    // current views, so the record text and visibility set by the
                                    // last full update stay in place.
                                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)

                                    Log.d(TAG, "Manager image loaded - size: ${scaledBitmap.width}x${scaledBitmap.height}")
                                } catch (e: Exception) {
                                    Log.e(TAG, "Error updating widget with image: ${e.message}", e)
                                }
                            }
                        } else {
                            Log.e(TAG, "Bitmap is null after decoding")
                        }
                    } else {
                        // The connection is released and the image view stays as the last update
                        // left it.
                        Log.e(TAG, "Image HTTP error: $responseCode")
                        connection.disconnect()
                    }

                } catch (e: Exception) {
                    // Errors are only logged here, so a failed image never replaces the data view
                    // with the error panel.
                    Log.e(TAG, "Error loading manager image: ${e.message}", e)
                }
            }.start()
        }

        /**
         * 배경 이미지를 정사각형으로 설정 (사용 가능한 영역에 맞게 리사이즈)
         */
        private fun setBackgroundImage2(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            // Uses the same cached square size as the layout choice, so the background matches the
            // layout that was picked.
            try {
                // 캐시된 크기 정보 사용 (패딩 고려된 값)
                val sizeInfo = getWidget2SizeInfo(context, appWidgetManager, appWidgetId)
                // Already reduced by the padding and at least 1, so createScaledBitmap always gets
                // a positive size.
                val squareSizePx = sizeInfo.squareSizePx
                
                // drawable에서 비트맵 로드
                val originalBitmap = BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.bg_2x2_img
                )
                
                // decodeResource returns null when the drawable cannot be decoded as a bitmap. In
                // that case the XML drawable is set instead.
                if (originalBitmap != null) {
                    val originalWidth = originalBitmap.width
                    val originalHeight = originalBitmap.height

                    // 정사각형 크기로 리사이즈 (원본이 이미 정사각형이 아닐 수 있으므로)
                    val scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, squareSizePx, squareSizePx, true)
                    // 원본 비트맵 즉시 해제
                    if (originalBitmap != scaledBitmap) {
                        // Recycled only when a new bitmap was created, because createScaledBitmap
                        // may return the original when the sizes match.
                        originalBitmap.recycle()
                    }
                    
                    // 리사이즈된 이미지 설정
                    views.setImageViewBitmap(R.id.fc_widget_bg_image2, scaledBitmap)

                    // Logs the original size, the scaled size and the available area, which helps
                    // when tuning the padding and threshold resources.
                    Log.d(TAG, "Background image resized - Original: ${originalWidth}x${originalHeight}, " +
                            "Scaled: ${squareSizePx}x${squareSizePx}px (square), " +
                            "Available: ${sizeInfo.availableWidthPx}x${sizeInfo.availableHeightPx}")
                } else {
                    // Fallback: drawable XML 사용
                    Log.e(TAG, "Failed to load bg_2x2_img.png")
                    // The fallback is a resource reference, so the host draws it at its own size
                    // and no bitmap is sent.
                    views.setImageViewResource(R.id.fc_widget_bg_image2, R.drawable.fc_widget_background2_2)
                }

            } catch (e: Exception) {
                Log.e(TAG, "Error setting background image: ${e.message}", e)
                // 에러 발생 시 기존 방식으로 폴백
                try {
                    // The fallback has its own try, so a failure here cannot escape and stop the
                    // caller's update.
                    views.setImageViewResource(R.id.fc_widget_bg_image2, R.drawable.fc_widget_background2_2)
                } catch (e2: Exception) {
                    Log.e(TAG, "Error setting background resource: ${e2.message}", e2)
                }
            }
        }

        /**
         * 로그인 필요 UI 배경 이미지를 정사각형으로 설정
         */
        private fun setLoginRequiredBackgroundImage2(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            // Same steps as setBackgroundImage2, but it fills the login panel's own image view
            // with the error drawable.
            try {
                // 캐시된 크기 정보 사용 (패딩 고려된 값)
                val sizeInfo = getWidget2SizeInfo(context, appWidgetManager, appWidgetId)
                val squareSizePx = sizeInfo.squareSizePx
                
                // drawable에서 비트맵 로드
                val originalBitmap = BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.bg_2x2_error_img
                )
                
                // A null decode falls back to the fail drawable resource.
                if (originalBitmap != null) {
                    val originalWidth = originalBitmap.width
                    val originalHeight = originalBitmap.height

                    // 정사각형 크기로 리사이즈 (원본이 이미 정사각형이 아닐 수 있으므로)
                    val scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, squareSizePx, squareSizePx, true)
                    // 원본 비트맵 즉시 해제
                    if (originalBitmap != scaledBitmap) {
                        // The same identity check as above guards the recycle.
                        originalBitmap.recycle()
                    }
                    
                    // 리사이즈된 이미지 설정
                    views.setImageViewBitmap(R.id.fc_widget_login_bg_image, scaledBitmap)

                    Log.d(TAG, "Login required background image resized - Original: ${originalWidth}x${originalHeight}, " +
                            "Scaled: ${squareSizePx}x${squareSizePx}px (square), " +
                            "Available: ${sizeInfo.availableWidthPx}x${sizeInfo.availableHeightPx}")
                } else {
                    // Fallback: drawable XML 사용
                    Log.e(TAG, "Failed to load bg_2x2_error_img.png")
                    // The fallback used when the error drawable cannot be decoded.
                    views.setImageViewResource(R.id.fc_widget_login_bg_image, R.drawable.fc_widget_background_fail)
                }

            } catch (e: Exception) {
                Log.e(TAG, "Error setting login required background image: ${e.message}", e)
                // 에러 발생 시 기존 방식으로 폴백
                try {
                    // Nested so that a second failure is logged instead of thrown to updateWidget2
                    // or handleError.
                    views.setImageViewResource(R.id.fc_widget_login_bg_image, R.drawable.fc_widget_background_fail)
                } catch (e2: Exception) {
                    Log.e(TAG, "Error setting login required background resource: ${e2.message}", e2)
                }
            }
        }

        /**
         * 에러 처리 및 UI 업데이트
         */
        private fun handleError(
            context: Context,
            appWidgetId: Int,
            errorMessage: String,
            message: String? = null
        ) {
            // errorMessage is only written to the log and never shown. The widget text comes from
            // the message parameter or from string resources.
            Log.w(TAG, "Error for widget $appWidgetId: $errorMessage")

            // Posted to the main looper because most callers are worker threads; a call that is
            // already on the main thread still runs later, in queue order.
            Handler(Looper.getMainLooper()).post {
                try {
                    // The manager is looked up here because the error paths pass only the context
                    // and the widget id.
                    val appWidgetManager = AppWidgetManager.getInstance(context)

                    // 위젯 크기에 따라 레이아웃 선택
                    val layoutResId = getWidget2LayoutResId(context, appWidgetManager, appWidgetId)
                    val views = RemoteViews(context.packageName, layoutResId)

                    // 로그인 필요 UI 배경 먼저 설정
                    try {
                        // Set before the visibility changes because this full update replaces the
                        // widget, and the panel needs its image.
                        setLoginRequiredBackgroundImage2(context, appWidgetManager, appWidgetId, views)
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to set login required UI background: ${e.message}", e)
                    }

                    // 배경 이미지 숨기기 (에러 시)
                    views.setViewVisibility(R.id.fc_widget_bg_image2, View.GONE)

                    views.setViewVisibility(R.id.fc_widget_2_content_container, View.GONE)
                    views.setViewVisibility(R.id.fc_widget_2_login_required, View.VISIBLE)

                    // 저장된 nexonSN 다시 확인
                    val nexonSN = FCWidgetConfig.loadNexonSN(context)

                    // 텍스트 설정 (nexonSN 유효 여부로 판단)
                    val errorText = when {
                        // The SN is checked first, so an invalid SN always shows the login-failed
                        // text even when a message was passed. Otherwise the passed message (for
                        // -100 or -300) is shown, and if there is none the connection-failed text
                        // is used.
                        !FCWidgetConfig.isValidNexonSN(nexonSN) -> context.getString(R.string.m_widget_2x2_loginfail)
                        message != null -> message
                        else -> context.getString(R.string.m_widget_2x2_connectfail)
                    }
                    views.setTextViewText(R.id.fc_widget_login_title2, errorText)

                    // 위젯 클릭 인텐트 설정
                    try {
                        // Only the views that can be visible in this state, plus the background
                        // and container, get the click intent.
                        val launchIntent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                        if (launchIntent != null) {
                            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            val pendingIntent = PendingIntent.getActivity(
                                context,
                                appWidgetId,
                                launchIntent,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                } else {
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                }
                            )
                            views.setOnClickPendingIntent(R.id.fc_widget_bg_image2, pendingIntent)
                            views.setOnClickPendingIntent(R.id.fc_widget_2_content_container, pendingIntent)
                            views.setOnClickPendingIntent(R.id.fc_widget_2_login_required, pendingIntent)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error setting click intent: ${e.message}", e)
                    }

                    // Pushed as a full update. After it, FCWidgetRetryScheduler is asked to
                    // schedule a retry with 2 and this widget id, and this happens on every error
                    // path, including the login-failed case.
                    appWidgetManager.updateAppWidget(appWidgetId, views)

                    // 재시도 예약
                    FCWidgetRetryScheduler.scheduleWidgetRetryUpdate(
                        context,
                        2,
                        appWidgetId
                    )
                } catch (e: Exception) {
                    // A failure anywhere in this block is only logged. In that case the widget
                    // keeps its previous view and no retry is scheduled.
                    Log.e(TAG, "Error updating widget after error: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Each id gets its own full update and, if the SN is valid, its own data thread.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // The cache is cleared before updateAppWidget runs, so getWidget2SizeInfo reads the new
        // options. Clearing after the update would leave the old size in use for both the layout
        // and the background.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // 위젯 크기가 변경되면 캐시된 크기 정보 클리어하고 레이아웃 타입 재결정
        clearSizeInfoCache(intArrayOf(appWidgetId))
        updateAppWidget(context, appWidgetManager, appWidgetId)
    }

    /**
     * Only calls the superclass; nothing is set up when the first widget of this type is added.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }

    /**
     * Only calls the superclass; nothing is released when the last widget is removed.
     */
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }

    /**
     * Removes per-widget state so that a widget id the host reuses later does not pick up stale
     * size data or settings.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // 삭제된 위젯의 캐시된 크기 정보 및 위젯 설정 삭제
        clearSizeInfoCache(appWidgetIds)
        for (appWidgetId in appWidgetIds) {
            // Settings are deleted one id at a time; the cached sizes for all ids were already
            // cleared above.
            FCWidgetConfig.deleteWidgetPref(context, appWidgetId)
        }
    }
}
