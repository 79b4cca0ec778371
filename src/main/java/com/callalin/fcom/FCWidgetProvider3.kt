/*
 * Draws a home-screen widget that shows the player saved for each widget id: name, enhance badge,
 * price, rate of change, a line chart of recent daily averages and a season image. Each update
 * first works out a cached square size and picks a compact, normal or large layout from it. The
 * update then checks the saved login and player settings and pushes either a message panel or a
 * first view. When login is valid, a background thread fetches price JSON, and the main thread
 * rebuilds the widget from it. Network and image failures go through handleError, which shows a
 * failure panel and asks for a retry.
 */
package com.callalin.fcom

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.widget.RemoteViews
import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Widget provider whose callbacks only route ids into the companion object, where all size,
 * layout, network and drawing work lives, so other code can call updateWidget3 without an
 * instance.
 */
class FCWidgetProvider3 : AppWidgetProvider() {
    
    /**
     * Redraws every id the system passes, one at a time, with no shared state between them apart
     * from the size cache.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // 위젯 업데이트
        appWidgetIds.forEach { appWidgetId ->
            updateWidget3(context, appWidgetManager, appWidgetId)
        }
    }
    
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: android.os.Bundle
    ) {
        // The cached size for this id is removed before redrawing; without it getWidget3SizeInfo
        // would return the old square and the layout would keep its previous size class after a
        // resize.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        clearSizeInfoCache(intArrayOf(appWidgetId))
        updateWidget3(context, appWidgetManager, appWidgetId)
    }
    
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // 첫 번째 위젯이 추가될 때 호출
    }
    
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // 마지막 위젯이 제거될 때 호출
    }
    
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // Drops the cached sizes and then the saved per-widget settings of each removed id, so a
        // reused id starts with no stale size or player.
        clearSizeInfoCache(appWidgetIds)
        appWidgetIds.forEach { appWidgetId ->
            FCWidgetConfig.deleteWidgetPref(context, appWidgetId)
        }
    }
    
    companion object {
        /**
         * Per-widget size results keyed by appWidgetId; a concurrent map is used because the map
         * is read and written from system callbacks and from posted main-thread tasks, and entries
         * are only dropped by clearSizeInfoCache.
         */
        private val sizeInfoCache = ConcurrentHashMap<Int, Widget3SizeInfo>()
        
        /**
         * Pixel and dp sizes of one widget, where the square is the largest square that fits
         * inside the widget after the background padding is taken off both sides.
         */
        private data class Widget3SizeInfo(
            val squareSizePx: Int,
            val squareSizeDp: Float,
            val density: Float,
            val availableWidthPx: Int,
            val availableHeightPx: Int,
            val widgetWidthPx: Int,
            val widgetHeightPx: Int
        ) {
            // The square's offsets centre it in the full widget: for a 300x220 px widget with a
            // 204 px square, left is (300-204)/2 = 48 and top is (220-204)/2 = 8, and right and
            // bottom add the square size to these.
            val bgLeftPx: Int get() = (widgetWidthPx - squareSizePx) / 2
            val bgTopPx: Int get() = (widgetHeightPx - squareSizePx) / 2
            val bgRightPx: Int get() = bgLeftPx + squareSizePx
            val bgBottomPx: Int get() = bgTopPx + squareSizePx
        }
        
        /**
         * Four paddings in dp, turned back into pixels by the container positioning methods.
         */
        private data class LayoutPadding(
            val start: Float,
            val top: Float,
            val end: Float,
            val bottom: Float
        )
        
        /**
         * Reads the four top-container paddings from dimension resources in pixels and divides by
         * display density to give dp; for example 16 px at density 2 becomes 8 dp.
         */
        private fun getLayoutPadding(context: Context): LayoutPadding {
            val density = context.resources.displayMetrics.density
            val paddingStartPx = context.resources.getDimension(R.dimen.fc_widget_3_top_padding_start)
            val paddingTopPx = context.resources.getDimension(R.dimen.fc_widget_3_top_padding_top)
            val paddingEndPx = context.resources.getDimension(R.dimen.fc_widget_3_top_padding_end)
            val paddingBottomPx = context.resources.getDimension(R.dimen.fc_widget_3_top_padding_bottom)
            
            return LayoutPadding(
                start = paddingStartPx / density,
                top = paddingTopPx / density,
                end = paddingEndPx / density,
                bottom = paddingBottomPx / density
            )
        }
        
        /**
         * Same pixel-to-dp conversion as getLayoutPadding, but for the bottom container's four
         * padding resources.
         */
        private fun getBottomLayoutPadding(context: Context): LayoutPadding {
            val density = context.resources.displayMetrics.density
            val paddingStartPx = context.resources.getDimension(R.dimen.fc_widget_3_bottom_padding_start)
            val paddingTopPx = context.resources.getDimension(R.dimen.fc_widget_3_bottom_padding_top)
            val paddingEndPx = context.resources.getDimension(R.dimen.fc_widget_3_bottom_padding_end)
            val paddingBottomPx = context.resources.getDimension(R.dimen.fc_widget_3_bottom_padding_bottom)
            
            return LayoutPadding(
                start = paddingStartPx / density,
                top = paddingTopPx / density,
                end = paddingEndPx / density,
                bottom = paddingBottomPx / density
            )
        }
        
        /**
         * Connect and read timeouts in milliseconds, so each network call gives up after about 10
         * seconds per phase and then goes to the error path.
         */
        private const val NETWORK_CONNECT_TIMEOUT = 10000
        private const val NETWORK_READ_TIMEOUT = 10000
        
        /**
         * Returns the cached size for this id or computes it from the widget options and the
         * background padding resource, then stores it; the cached value stays until
         * clearSizeInfoCache removes it, even if the options change in between.
         */
        private fun getWidget3SizeInfo(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): Widget3SizeInfo {
            sizeInfoCache[appWidgetId]?.let { return it }
            val density = context.resources.displayMetrics.density
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // A missing or zero option falls back to 110 dp, so a widget whose options are not yet
            // filled in still gets a usable size.
            val minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).toFloat().takeIf { it > 0 } ?: 110f
            val minHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).toFloat().takeIf { it > 0 } ?: 110f
            val bgPaddingPx = context.resources.getDimensionPixelSize(R.dimen.fc_widget_bg_padding)
            val widgetWidthPx = (minWidthDp * density).toInt()
            val widgetHeightPx = (minHeightDp * density).toInt()
            // The padding is taken off both sides; at density 2 with 110 dp and 8 px padding the
            // widget is 220 px and the available space is 220 - 16 = 204 px.
            val availableWidthPx = widgetWidthPx - (bgPaddingPx * 2)
            val availableHeightPx = widgetHeightPx - (bgPaddingPx * 2)
            // The square uses the smaller side and is forced to at least 1 px, because the later
            // bitmap scaling and creation calls reject sizes of zero or below.
            val squareSize = minOf(availableWidthPx, availableHeightPx).coerceAtLeast(1)
            
            val info = Widget3SizeInfo(
                squareSizePx = squareSize,
                squareSizeDp = squareSize / density,
                density = density,
                availableWidthPx = availableWidthPx,
                availableHeightPx = availableHeightPx,
                widgetWidthPx = widgetWidthPx,
                widgetHeightPx = widgetHeightPx
            )
            // Stored after the first computation so that the many calls during one update (layout
            // choice, background, containers, chart) all use the same numbers.
            sizeInfoCache[appWidgetId] = info
            return info
        }
        
        /**
         * Called on option changes and on deletion; an id that is not in the cache is simply
         * ignored.
         */
        internal fun clearSizeInfoCache(appWidgetIds: IntArray) {
            appWidgetIds.forEach { sizeInfoCache.remove(it) }
        }
        
        /**
         * Maps each layout to its own top-height dimension and turns the result into dp; any other
         * layout id falls back to the normal height.
         */
        private fun getTopHeight(context: Context, layoutResId: Int): Float {
            val density = context.resources.displayMetrics.density
            val topHeightPx = when (layoutResId) {
                R.layout.fc_widget_layout3 -> context.resources.getDimension(R.dimen.fc_widget_3_top_height)
                R.layout.fc_widget_layout3_compact -> context.resources.getDimension(R.dimen.fc_widget_3_top_height_compact)
                R.layout.fc_widget_layout3_large -> context.resources.getDimension(R.dimen.fc_widget_3_top_height_large)
                else -> context.resources.getDimension(R.dimen.fc_widget_3_top_height)
            }
            return topHeightPx / density
        }
        
        /**
         * Bottom-container counterpart of getTopHeight, with the same per-layout mapping, normal
         * fallback and px-to-dp conversion.
         */
        private fun getBottomHeight(context: Context, layoutResId: Int): Float {
            val density = context.resources.displayMetrics.density
            val bottomHeightPx = when (layoutResId) {
                R.layout.fc_widget_layout3 -> context.resources.getDimension(R.dimen.fc_widget_3_bottom_height)
                R.layout.fc_widget_layout3_compact -> context.resources.getDimension(R.dimen.fc_widget_3_bottom_height_compact)
                R.layout.fc_widget_layout3_large -> context.resources.getDimension(R.dimen.fc_widget_3_bottom_height_large)
                else -> context.resources.getDimension(R.dimen.fc_widget_3_bottom_height)
            }
            return bottomHeightPx / density
        }
        
        /**
         * Chooses the layout from the square size in dp against two threshold dimensions; any
         * exception while reading sizes or resources gives the normal layout, so a layout is
         * always returned.
         */
        private fun getWidget3LayoutResId(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ): Int {
            try {
                val sizeInfo = getWidget3SizeInfo(context, appWidgetManager, appWidgetId)
                val compactThresholdDp = context.resources.getDimension(R.dimen.fc_widget_compact_threshold) / sizeInfo.density
                val largeThresholdDp = context.resources.getDimension(R.dimen.fc_widget_large_threshold) / sizeInfo.density
                
                // The compact test runs first: with a 120 dp compact threshold and a 170 dp large
                // threshold, a 102 dp square is compact, 170 dp or more is large, and 150 dp is
                // normal.
                return when {
                    sizeInfo.squareSizeDp < compactThresholdDp -> {
                        R.layout.fc_widget_layout3_compact
                    }
                    sizeInfo.squareSizeDp >= largeThresholdDp -> {
                        R.layout.fc_widget_layout3_large
                    }
                    else -> {
                        R.layout.fc_widget_layout3
                    }
                }
            } catch (e: Exception) {
                // Logged and swallowed so that a size or resource error still leaves a layout to
                // inflate.
                Log.e("FCWidgetProvider3", "Error determining layout: ${e.message}", e)
                return R.layout.fc_widget_layout3
            }
        }
        
        /**
         * Entry point for a full redraw of one widget, which is also called from outside the
         * provider. It builds views for the chosen layout, applies backgrounds and container
         * padding, and switches panels by login state. It then sets the click intent, pushes the
         * views, and starts the price fetch only when login is valid.
         */
        fun updateWidget3(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            val layoutResId = getWidget3LayoutResId(context, appWidgetManager, appWidgetId)
            
            val layoutType = when (layoutResId) {
                R.layout.fc_widget_layout3_compact -> "compact"
                R.layout.fc_widget_layout3_large -> "large"
                else -> "normal"
            }
            Log.d("FCWidgetProvider3", "widgetType - layoutResId: $layoutResId, layout: $layoutType")
            
            // A new RemoteViews holds only what is set below, and updateAppWidget replaces the
            // widget's views with it.
            val views = RemoteViews(context.packageName, layoutResId)
            
            // 배경 이미지 설정
            try {
                // The background and the container setup share one try, so a failure here is
                // logged and the update still goes on with the login check.
                setBackgroundImage3(context, appWidgetManager, appWidgetId, views)
                // top_container, bottom_container 위치 및 크기 설정
                setTopContainerPosition(context, appWidgetManager, appWidgetId, views)
                setBottomContainerPosition(context, appWidgetManager, appWidgetId, views)
            } catch (e: Exception) {
                Log.e("FCWidgetProvider3", "Failed to set background: ${e.message}", e)
            }
            
            // 로그인 필요 위젯 배경 이미지 설정
            try {
                // The failure-panel background is prepared in every case, so the panel is ready
                // whenever it is made visible.
                setLoginRequiredBackgroundImage3(context, appWidgetManager, appWidgetId, views)
            } catch (e: Exception) {
                Log.e("FCWidgetProvider3", "Failed to set login required UI background: ${e.message}", e)
            }
            
            // 로그인 정보 확인
            val nexonSN = FCWidgetConfig.loadNexonSN(context)
            val playerList = FCWidgetConfig.loadPlayerList(context)
            val selectedPlayer = FCWidgetConfig.getWidget3SelectedPlayer(context, appWidgetId)
            
            // All three checks are needed: a valid login value, at least one saved player, and a
            // player chosen for this widget id.
            val isLoggedIn = FCWidgetConfig.isValidNexonSN(nexonSN) && playerList.isNotEmpty() && selectedPlayer != null
            
            // Without login, every content view is hidden and only the message panel is shown.
            if (!isLoggedIn) {
                views.setViewVisibility(R.id.fc_widget_bg_image3, android.view.View.GONE)
                views.setViewVisibility(R.id.fc_widget_3_top_container, android.view.View.GONE)
                views.setViewVisibility(R.id.fc_widget_3_content_container, android.view.View.GONE)
                views.setViewVisibility(R.id.fc_widget_3_bottom_container, android.view.View.GONE)
                views.setViewVisibility(R.id.fc_widget_3_login_required, android.view.View.VISIBLE)
                // A valid login that lacks a player list or a choice gets the "no favourite"
                // message; an invalid login gets the login-fail message, whatever the player data
                // is.
                val errorMessage = if (FCWidgetConfig.isValidNexonSN(nexonSN) && (playerList.isEmpty() || selectedPlayer == null)) {
                    context.getString(R.string.m_widget_2x2_nofavorite)
                } else {
                    context.getString(R.string.m_widget_2x2_loginfail)
                }
                views.setTextViewText(R.id.fc_widget_login_title2, errorMessage)
            } else {
                // The logged-in first view hides the background image, content and message panel
                // until the fetched data arrives; the top and bottom containers keep the
                // visibility they have in the layout.
                views.setViewVisibility(R.id.fc_widget_bg_image3, android.view.View.GONE)
                views.setViewVisibility(R.id.fc_widget_3_content_container, android.view.View.GONE)
                views.setViewVisibility(R.id.fc_widget_3_login_required, android.view.View.GONE)
            }
            
            // PendingIntent 설정
            try {
                // A null launch intent just leaves the widget without a click action; failures
                // here are logged so the views are still pushed.
                val intent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                if (intent != null) {
                    intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or 
                                    android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // The widget id is the request code, so each widget gets its own
                    // PendingIntent, and FLAG_UPDATE_CURRENT changes only that widget's extras.
                    val pendingIntent = android.app.PendingIntent.getActivity(
                        context,
                        appWidgetId,
                        intent,
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                            // From Android 12 on, a PendingIntent must state its mutability, so
                            // FLAG_IMMUTABLE is added on those versions.
                            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                        } else {
                            android.app.PendingIntent.FLAG_UPDATE_CURRENT
                        }
                    )
                    // The same intent is attached to the three views that can be visible in
                    // different states, so a tap opens the app from any panel.
                    views.setOnClickPendingIntent(R.id.fc_widget_bg_image3, pendingIntent)
                    views.setOnClickPendingIntent(R.id.fc_widget_3_content_container, pendingIntent)
                    views.setOnClickPendingIntent(R.id.fc_widget_3_login_required, pendingIntent)
                }
            } catch (e: Exception) {
                Log.e("FCWidgetProvider3", "Failed to set PendingIntent: ${e.message}", e)
            }
            
            // 위젯 업데이트 적용
            appWidgetManager.updateAppWidget(appWidgetId, views)
            
            // 로그인된 경우에만 선택된 선수 정보로 가격 정보 불러오기
            if (isLoggedIn && selectedPlayer != null) {
                // Only reached after the views above have been pushed, so the widget shows the
                // placeholder while the request runs.
                val playerId = selectedPlayer.playerId
                val enhance = selectedPlayer.enhance
                // The non-null assertion depends on isLoggedIn, which includes
                // isValidNexonSN(nexonSN) as its only check of this value.
                loadPlayerPriceDataFromApi(context, appWidgetManager, appWidgetId, playerId, enhance, nexonSN!!)
            }
        }
        
        /**
         * Runs the price request on a new thread and hands the outcome to updateWidget3WithData or
         * handleError. The thread may never touch RemoteViews work directly, so the success path
         * posts to the main looper and handleError posts on its own.
         */
        private fun loadPlayerPriceDataFromApi(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            playerId: String,
            enhance: Int,
            nexonSN: String
        ) {
            Log.d("FCWidgetProvider3", "Loading player price data from API - playerId: $playerId, enhance: $enhance")
            
            // A plain thread per call; nothing joins or cancels it, so overlapping updates for the
            // same widget can finish in any order and the last push wins.
            Thread {
                try {
                    val apiUrl = "https://game.example/api/widgetApi/player/$playerId/$enhance?nexonSN=$nexonSN"
                    Log.d("FCWidgetProvider3", "Calling API: $apiUrl")
                    
                    val url = URL(apiUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    // Without these timeouts an unreachable server could block the thread with no
                    // limit; with them, a timeout throws into the catch and shows the failure
                    // panel.
                    connection.connectTimeout = NETWORK_CONNECT_TIMEOUT
                    connection.readTimeout = NETWORK_READ_TIMEOUT
                    connection.requestMethod = "GET"
                    
                    connection.connect()
                    
                    val responseCode = connection.responseCode
                    Log.d("FCWidgetProvider3", "API response code: $responseCode")
                    
                    // Only HTTP 200 reads the body; any other code disconnects and shows the
                    // connection-fail panel.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        val inputStream = connection.inputStream
                        // readLine drops line breaks, which does not matter for JSON because the
                        // breaks sit only between tokens.
                        val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                        val response = StringBuilder()
                        try {
                            var line: String?
                            while (reader.readLine().also { line = it } != null) {
                                response.append(line)
                            }
                        } finally {
                            // Closing the reader and disconnecting in finally frees the connection
                            // even if reading throws, before the JSON is parsed.
                            reader.close()
                            connection.disconnect()
                        }
                        
                        val jsonString = response.toString()
                        Log.d("FCWidgetProvider3", "API response: $jsonString")
                        
                        val jsonResponse = JSONObject(jsonString)
                        // A missing ResultCode reads as -1, which falls into the "not 1" error
                        // branch.
                        val resultCode = jsonResponse.optInt("ResultCode", -1)
                        
                        // Code -100 shows the under-construction message instead of the default
                        // connection-fail text, and the thread returns without updating data.
                        if (resultCode == -100) {
                            Log.w("FCWidgetProvider3", "API resultCode is -100: ${jsonResponse.optString("ResultMsg", "")}")
                            handleError(context, appWidgetManager, appWidgetId, context.getString(R.string.m_widget_2x2_underconstruction))
                            return@Thread
                        }
                        
                        // Code 1 is the only success value; a missing ResultValue object makes
                        // getJSONObject throw into the outer catch and then handleError.
                        if (resultCode == 1) {
                            val resultValue = jsonResponse.getJSONObject("ResultValue")
                            
                            // The data update runs on the main looper, and an exception there is
                            // caught inside the posted task, so it becomes a failure panel and not
                            // a crash.
                            android.os.Handler(android.os.Looper.getMainLooper()).post {
                                try {
                                    updateWidget3WithData(context, appWidgetManager, appWidgetId, resultValue)
                                } catch (uiException: Exception) {
                                    Log.e("FCWidgetProvider3", "Error updating widget with data: ${uiException.message}", uiException)
                                    uiException.printStackTrace()
                                    handleError(context, appWidgetManager, appWidgetId)
                                }
                            }
                        } else {
                            // Any other result code is treated like a network failure:
                            // connection-fail message and a scheduled retry.
                            Log.e("FCWidgetProvider3", "API resultCode is not 1: $resultCode")
                            handleError(context, appWidgetManager, appWidgetId)
                        }
                    } else {
                        Log.e("FCWidgetProvider3", "API HTTP error: $responseCode")
                        connection.disconnect()
                        handleError(context, appWidgetManager, appWidgetId)
                    }
                    
                } catch (e: Exception) {
                    // Covers bad URLs, timeouts, I/O and JSON parse errors thrown on this thread.
                    Log.e("FCWidgetProvider3", "Error loading player price data: ${e.message}", e)
                    e.printStackTrace()
                    handleError(context, appWidgetManager, appWidgetId)
                }
            }.start()
        }
        
        /**
         * API 응답 데이터로 위젯 업데이트
         */
        private fun updateWidget3WithData(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            resultValue: JSONObject
        ) {
            // Rebuilds the whole widget from one API result on the main thread. It fills the name,
            // enhance badge, price, rate and chart into a new RemoteViews and sets the panel
            // visibility and click again, then pushes with a full update. The season image is
            // fetched afterwards and merged with a partial update.
            val layoutResId = getWidget3LayoutResId(context, appWidgetManager, appWidgetId)
            // A new RemoteViews is used, so every visibility and click set by updateWidget3 must
            // be set again here, or the full update would drop it.
            val views = RemoteViews(context.packageName, layoutResId)
            
            // 배경 이미지 설정
            try {
                setBackgroundImage3(context, appWidgetManager, appWidgetId, views)
                setTopContainerPosition(context, appWidgetManager, appWidgetId, views)
                setBottomContainerPosition(context, appWidgetManager, appWidgetId, views)
            } catch (e: Exception) {
                Log.e("FCWidgetProvider3", "Failed to set background: ${e.message}", e)
            }
            
            // 모든 컨테이너 표시
            views.setViewVisibility(R.id.fc_widget_bg_image3, android.view.View.VISIBLE)
            // Shows the top and bottom containers that the failure panel hides, since a widget
            // recovering from an error still has them set to GONE.
            views.setViewVisibility(R.id.fc_widget_3_top_container, android.view.View.VISIBLE)
            views.setViewVisibility(R.id.fc_widget_3_bottom_container, android.view.View.VISIBLE)
            views.setViewVisibility(R.id.fc_widget_3_content_container, android.view.View.VISIBLE)
            
            // JSON 데이터 파싱
            val priceValue = resultValue.optString("value", "0")
            // A non-numeric or missing value becomes zero instead of throwing, so the rest of the
            // update still runs with a zero price.
            val currentPrice = priceValue.toBigDecimalOrNull() ?: BigDecimal.ZERO
            val seasonImgUrl = resultValue.optString("seasonimg", "")
            // dailyavg may be absent; null counts as zero entries in both the rate and the chart
            // below.
            val dailyAvgArray = resultValue.optJSONArray("dailyavg")
            
            val dailyAvgCount = dailyAvgArray?.length() ?: 0
            Log.d("FCWidgetProvider3", "Parsed data - currentPrice: $currentPrice, seasonImgUrl: $seasonImgUrl, dailyAvg size: $dailyAvgCount")
            
            val selectedPlayer = FCWidgetConfig.getWidget3SelectedPlayer(context, appWidgetId)
            // The name comes from the saved selection, not the API, and a missing or empty name
            // shows "Player".
            val title = selectedPlayer?.name?.takeIf { it.isNotEmpty() } ?: "Player"
            Log.d("FCWidgetProvider3", "Title: $title")
            views.setTextViewText(R.id.fc_widget_3_playername, title)
            
            // enhance 이미지 설정 (강화 단계에 따라 이미지 변경)
            val enhance = selectedPlayer?.enhance ?: 0
            // Only enhance levels 1 to 13 look up a badge; other values leave the image as it is
            // in the layout and only log.
            if (enhance > 0 && enhance <= 13) {
                val enhanceImageName = "strong_$enhance"
                // The drawable is found by name, for example level 5 looks up "strong_5", and
                // getIdentifier returns 0 when no such drawable exists.
                val resourceId = context.resources.getIdentifier(enhanceImageName, "drawable", context.packageName)
                if (resourceId != 0) {
                    views.setImageViewResource(R.id.fc_widget_3_enhance_image, resourceId)
                    Log.d("FCWidgetProvider3", "Enhance image set: $enhanceImageName (resourceId: $resourceId)")
                } else {
                    Log.w("FCWidgetProvider3", "Enhance image resource not found: $enhanceImageName")
                }
            } else {
                Log.w("FCWidgetProvider3", "Invalid enhance value: $enhance (expected 1-13)")
            }
            
            // A formatting error falls back to the text "0" so the price view is never left with
            // stale text.
            val priceText = try {
                FCWidgetConfig.formatPrice(context, currentPrice)
            } catch (e: Exception) {
                Log.e("FCWidgetProvider3", "Error formatting price: ${e.message}", e)
                "0"
            }
            Log.d("FCWidgetProvider3", "Price text: $priceText")
            views.setTextViewText(R.id.fc_widget_2_price, priceText)
            
            val rateText = try {
                var rateValue = "0.0"
                // The reference price is the last element of dailyavg; an empty array, or a value
                // that does not parse, uses the current price, which gives a zero change.
                val previousPrice = if (dailyAvgArray != null && dailyAvgArray.length() > 0) {
                    val dailyAvgItem = dailyAvgArray.getJSONObject(dailyAvgArray.length() - 1)
                    val dailyValueStr = dailyAvgItem.optString("value", "0")
                    dailyValueStr.toBigDecimalOrNull() ?: currentPrice
                } else {
                    currentPrice
                }
                
                // Only a positive reference price yields a percentage, which avoids dividing by
                // zero; otherwise the text stays "0.0".
                if (previousPrice > BigDecimal.ZERO) {
                    val priceDiff = currentPrice.subtract(previousPrice)
                    // Example: current 110 against previous 100 gives 10 / 100 * 100 = 10.0, shown
                    // as "▲ 10.0"; current 95 gives "▼ 5.0"; equal prices give "0.0" with no
                    // arrow.
                    val rate = priceDiff.toDouble() / previousPrice.toDouble() * 100.0
                    val absRate = kotlin.math.abs(rate)
                    rateValue = when {
                        rate > 0 -> "▲ ${String.format("%.1f", absRate)}"
                        rate < 0 -> "▼ ${String.format("%.1f", absRate)}"
                        else -> String.format("%.1f", absRate)
                    }
                }
                
                // The colour uses the same difference but is set even when the reference is zero,
                // and a zero change counts as positive.
                val priceDiff = currentPrice.subtract(previousPrice)
                val rateColor = if (priceDiff >= BigDecimal.ZERO) {
                    androidx.core.content.ContextCompat.getColor(context, R.color.fc_widget_chart_color_positive)
                } else {
                    androidx.core.content.ContextCompat.getColor(context, R.color.fc_widget_chart_color_negative)
                }
                views.setTextColor(R.id.fc_widget_2_rate, rateColor)
                
                // The rate text is placed into a string resource with a format argument; on any
                // exception the fallback below uses "0.0" and keeps the colour the layout already
                // has.
                context.getString(R.string.m_widget_2x2_playerprice_rate, rateValue)
            } catch (e: Exception) {
                Log.e("FCWidgetProvider3", "Error formatting rate: ${e.message}", e)
                val fallbackRate = context.getString(R.string.m_widget_2x2_playerprice_rate, "0.0")
                fallbackRate
            }
            Log.d("FCWidgetProvider3", "Rate text: $rateText")
            views.setTextViewText(R.id.fc_widget_2_rate, rateText)
            
            // Builds the chart series, with the current price always as the last point.
            val priceData = mutableListOf<BigDecimal>()
            if (dailyAvgArray != null && dailyAvgArray.length() > 0) {
                // Walks dailyavg from its last index down to 0, so the array comes out reversed:
                // [a0, a1, a2] gives [a2, a1, a0].
                for (i in (dailyAvgArray.length() - 1) downTo 0) {
                    try {
                        val dailyAvgItem = dailyAvgArray.getJSONObject(i)
                        val dailyValueStr = dailyAvgItem.optString("value", "0")
                        val dailyValue = dailyValueStr.toBigDecimalOrNull() ?: currentPrice
                        priceData.add(dailyValue)
                    } catch (e: Exception) {
                        Log.e("FCWidgetProvider3", "Error parsing dailyavg[$i]: ${e.message}", e)
                        priceData.add(currentPrice)
                    }
                }
                // When there are more than seven points, only the last seven of the reversed list
                // stay, which are a6 down to a0; with ten entries a9 to a7 are dropped.
                if (priceData.size > 7) {
                    val lastSeven = priceData.subList(priceData.size - 7, priceData.size).toList()
                    priceData.clear()
                    priceData.addAll(lastSeven)
                }
                // Adding the current price gives between 2 and 8 points when dailyavg has entries.
                priceData.add(currentPrice)
            } else {
                // Without history, eight equal points are drawn, which drawLineChart turns into a
                // flat line at mid-height.
                repeat(8) { priceData.add(currentPrice) }
            }
            
            try {
                // Chart sizing reads the cached size and resolves the layout again, and all
                // drawing errors are caught below so the text fields are still pushed.
                val sizeInfo = getWidget3SizeInfo(context, appWidgetManager, appWidgetId)
                val layoutResId = getWidget3LayoutResId(context, appWidgetManager, appWidgetId)
                val chartMarginHorizontal = try {
                    when (layoutResId) {
                        R.layout.fc_widget_layout3_compact -> {
                            context.resources.getDimension(R.dimen.fc_widget_3_chart_margin_horizontal_compact)
                        }
                        R.layout.fc_widget_layout3_large -> {
                            context.resources.getDimension(R.dimen.fc_widget_3_chart_margin_horizontal_large)
                        }
                        else -> {
                            context.resources.getDimension(R.dimen.fc_widget_3_chart_margin_horizontal)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("FCWidgetProvider3", "Error getting chart margin: ${e.message}", e)
                    context.resources.getDimension(R.dimen.fc_widget_3_chart_margin_horizontal)
                }
                
                // The margin resource is taken off once in total, not per side: a 150 dp square
                // with a 24 dp margin gives a 126 dp chart, which is 252 px at density 2, with at
                // least 1 px.
                val chartMarginDp = chartMarginHorizontal / sizeInfo.density
                val chartWidthDp = (sizeInfo.squareSizeDp - chartMarginDp).coerceAtLeast(1f)
                val chartWidth = (chartWidthDp * sizeInfo.density).toInt().coerceAtLeast(1)
                
                val chartHeightPx = try {
                    when (layoutResId) {
                        R.layout.fc_widget_layout3_compact -> {
                            context.resources.getDimension(R.dimen.fc_widget_3_chart_height_compact)
                        }
                        R.layout.fc_widget_layout3_large -> {
                            context.resources.getDimension(R.dimen.fc_widget_3_chart_height_large)
                        }
                        else -> {
                            context.resources.getDimension(R.dimen.fc_widget_3_chart_height)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("FCWidgetProvider3", "Error getting chart height: ${e.message}", e)
                    context.resources.getDimension(R.dimen.fc_widget_3_chart_height)
                }
                
                // Dividing by density and multiplying back leaves the pixel height, truncated to
                // an Int, so a 60.5 px dimension gives 60 px.
                val chartHeightDp = chartHeightPx / sizeInfo.density
                val chartHeight = (chartHeightDp * sizeInfo.density).toInt()
                // The chart colour compares the current price with the first plotted point, which
                // is the oldest kept day; the rate text above compares against the last array
                // element instead.
                val firstDailyValue = priceData.firstOrNull() ?: currentPrice
                val chartBitmap = drawLineChart(
                    context,
                    chartWidth,
                    chartHeight,
                    priceData,
                    firstDailyValue,
                    currentPrice,
                    sizeInfo.squareSizeDp,
                    sizeInfo.squareSizePx
                )
                // The bitmap goes into the chart view; if drawing throws, the chart keeps what the
                // layout shows and the rest of the update goes on.
                views.setImageViewBitmap(R.id.fc_widget_2_chart, chartBitmap)
            } catch (e: Exception) {
                Log.e("FCWidgetProvider3", "Error creating chart: ${e.message}", e)
                e.printStackTrace()
            }
            
            // The season image is loaded on its own thread after this method's full update, and it
            // lands in the widget with a partial update.
            if (seasonImgUrl.isNotEmpty()) {
                loadSeasonImage(context, views, seasonImgUrl, appWidgetId)
            } else {
                Log.w("FCWidgetProvider3", "seasonimg URL is empty, skipping image load")
            }
            
            // The content panel is made visible and the message panel hidden so a widget that last
            // showed an error switches back to data.
            views.setViewVisibility(R.id.fc_widget_bg_image3, android.view.View.VISIBLE)
            views.setViewVisibility(R.id.fc_widget_3_content_container, android.view.View.VISIBLE)
            views.setViewVisibility(R.id.fc_widget_3_login_required, android.view.View.GONE)
            
            // The full update replaces the views, so the click is set again.
            FCWidgetLaunchIntentHelper.getLaunchIntent(context)?.let { clickIntent ->
                clickIntent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                // Same request code and flags as in updateWidget3, so this replaces the click
                // intent for this widget and no other.
                val pendingIntent = android.app.PendingIntent.getActivity(context, appWidgetId, clickIntent,
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE else android.app.PendingIntent.FLAG_UPDATE_CURRENT)
                views.setOnClickPendingIntent(R.id.fc_widget_bg_image3, pendingIntent)
                views.setOnClickPendingIntent(R.id.fc_widget_3_content_container, pendingIntent)
                views.setOnClickPendingIntent(R.id.fc_widget_3_login_required, pendingIntent)
            }

            // The full update replaces everything the widget showed, including any message panel
            // and any season image from an earlier load.
            appWidgetManager.updateAppWidget(appWidgetId, views)
            Log.d("FCWidgetProvider3", "Widget data updated successfully")
        }
        
        private fun generateRandomPrice(): Long {
            val type = (1..5).random()
            return when (type) {
                1 -> (1..9999).random().toLong()
                2 -> (10000..99999999).random().toLong()
                3 -> (100000000L..999999999999L).random()
                4 -> {
                    val base = (1..9999).random()
                    val shouldHave100 = (1..10).random() != 1
                    base * 1000000000000L + (if (shouldHave100) (1..99).random() else 0) * 100000000L
                }
                5 -> {
                    val first = (1..99).random()
                    val last = (0..9999).random()
                    first * 10000000000000000L + last * 1000000000000L
                }
                else -> 1000L
            }
        }
        
        /**
         * Shows the message panel with the given text, or the connection-fail text when none is
         * given, and asks for a retry. The work is posted to the main looper, so this may be
         * called from the network threads; the whole posted block is wrapped so a failure there
         * only logs.
         */
        private fun handleError(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, errorMessage: String? = null) {
            Log.w("FCWidgetProvider3", "Error for widget $appWidgetId - showing connection fail message")
            
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                try {
                    val layoutResId = getWidget3LayoutResId(context, appWidgetManager, appWidgetId)
                    val loadingViews = RemoteViews(context.packageName, layoutResId)
                    try {
                        // The panel background is set first in its own try, so a bitmap problem
                        // still lets the message and retry go through.
                        setLoginRequiredBackgroundImage3(context, appWidgetManager, appWidgetId, loadingViews)
                    } catch (e: Exception) {
                        Log.e("FCWidgetProvider3", "Failed to set login required UI background: ${e.message}", e)
                    }
                    // Hides the data views and both containers, so only the message panel stays
                    // visible after the full update below.
                    loadingViews.setViewVisibility(R.id.fc_widget_bg_image3, android.view.View.GONE)
                    loadingViews.setViewVisibility(R.id.fc_widget_3_top_container, android.view.View.GONE)
                    loadingViews.setViewVisibility(R.id.fc_widget_3_content_container, android.view.View.GONE)
                    loadingViews.setViewVisibility(R.id.fc_widget_3_bottom_container, android.view.View.GONE)
                    loadingViews.setViewVisibility(R.id.fc_widget_3_login_required, android.view.View.VISIBLE)
                    // A null errorMessage, the default, gives the connection-fail text; the -100
                    // path passes the under-construction text instead.
                    val message = errorMessage ?: context.getString(R.string.m_widget_2x2_connectfail)
                    loadingViews.setTextViewText(R.id.fc_widget_login_title2, message)
                    
                    try {
                        val intent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                        if (intent != null) {
                            intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or 
                                            android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                            val pendingIntent = android.app.PendingIntent.getActivity(
                                context,
                                appWidgetId,
                                intent,
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                                    android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                                } else {
                                    android.app.PendingIntent.FLAG_UPDATE_CURRENT
                                }
                            )
                            loadingViews.setOnClickPendingIntent(R.id.fc_widget_bg_image3, pendingIntent)
                            loadingViews.setOnClickPendingIntent(R.id.fc_widget_3_content_container, pendingIntent)
                            loadingViews.setOnClickPendingIntent(R.id.fc_widget_3_login_required, pendingIntent)
                        }
                    } catch (e: Exception) {
                        Log.e("FCWidgetProvider3", "Error setting click intent: ${e.message}", e)
                    }
                    
                    appWidgetManager.updateAppWidget(appWidgetId, loadingViews)
                    // The retry is scheduled only after the failure panel has been pushed, with 3
                    // as the argument and this widget's id.
                    FCWidgetRetryScheduler.scheduleWidgetRetryUpdate(context, 3, appWidgetId)
                    Log.d("FCWidgetProvider3", "Widget updated with connection fail message")
                } catch (e: Exception) {
                    Log.e("FCWidgetProvider3", "Error updating widget after failure: ${e.message}", e)
                }
            }
        }
        
        /**
         * Draws the price series as a line with a gradient fill into a transparent bitmap of the
         * given size. Prices are mapped to a vertical range of at least ±15% around their average,
         * and points are spread evenly across the width with 10 px insets. The two square-size
         * parameters are only logged.
         */
        private fun drawLineChart(
            context: Context, 
            width: Int, 
            height: Int, 
            priceData: List<BigDecimal>, 
            firstDailyValue: BigDecimal, 
            currentPrice: BigDecimal,
            squareSizeDp: Float,
            squareSizePx: Int
        ): Bitmap {
            Log.d("FCWidgetProvider3", "drawLineChart - width: $width, height: $height, data points: ${priceData.size}, squareSizeDp: $squareSizeDp, squareSizePx: $squareSizePx")
            
            // ARGB_8888 keeps an alpha channel, which the transparent background and the
            // half-transparent fill need; a width or height of zero makes this call throw, which
            // the caller catches.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            
            // The clip covers the whole bitmap, and the clear to TRANSPARENT keeps the alpha at
            // zero so the widget background shows through.
            canvas.clipRect(0f, 0f, width.toFloat(), height.toFloat())
            canvas.drawColor(android.graphics.Color.TRANSPARENT)
            Log.d("FCWidgetProvider3", "Canvas background set to transparent")
            
            // Rising or unchanged from the first point uses the positive colour, and a fall uses
            // the negative colour.
            val priceChange = currentPrice.subtract(firstDailyValue)
            
            val lineColor = if (priceChange >= BigDecimal.ZERO) {
                androidx.core.content.ContextCompat.getColor(context, R.color.fc_widget_chart_color_positive)
            } else {
                androidx.core.content.ContextCompat.getColor(context, R.color.fc_widget_chart_color_negative)
            }
            
            val colorHex = String.format("#%08X", lineColor)
            Log.d("FCWidgetProvider3", "Price change: $priceChange (firstDailyValue: $firstDailyValue, currentPrice: $currentPrice), Chart color: $colorHex")
            
            // A 3 px anti-aliased stroke only draws the outline; the fill is drawn by its own
            // paint below.
            val linePaint = Paint().apply {
                color = lineColor
                strokeWidth = 3f
                style = Paint.Style.STROKE
                isAntiAlias = true
            }
            val paintColorHex = String.format("#%08X", linePaint.color)
            Log.d("FCWidgetProvider3", "Line paint created with color: $paintColorHex")
            
            val prices = priceData.map { it.toDouble() }
            val dataSize = prices.size
            
            // An empty series returns the blank transparent bitmap.
            if (dataSize == 0) {
                Log.w("FCWidgetProvider3", "No data points for chart")
                return bitmap
            }
            
            // A single point becomes a 2 px horizontal segment at mid-height, kept within the 10
            // px side insets, with the same fill below it.
            if (dataSize == 1) {
                val linePath = Path()
                val fillPath = Path()
                val centerX = (width / 2).toFloat()
                val centerY = height / 2f
                val point1X = (centerX - 1f).coerceIn(10f, (width - 10).toFloat())
                val point1Y = centerY
                val point2X = (centerX + 1f).coerceIn(10f, (width - 10).toFloat())
                val point2Y = centerY
                
                linePath.moveTo(point1X, point1Y)
                linePath.lineTo(point2X, point2Y)
                fillPath.moveTo(point1X, point1Y)
                fillPath.lineTo(point2X, point2Y)
                val bottomY = height.toFloat()
                val rightX = (width - 10).toFloat()
                val leftX = 10f
                // The fill shape runs from the segment down to the bottom corners at the 10 px
                // insets and closes, so the area under the line is filled.
                fillPath.lineTo(rightX, bottomY)
                fillPath.lineTo(leftX, bottomY)
                fillPath.close()
                
                val fillPaint = Paint().apply {
                    // Both gradient colours keep the line's RGB; the top has alpha 0x80, about
                    // half opacity, and the bottom alpha 0, so the fill fades out toward the
                    // bottom edge.
                    shader = android.graphics.LinearGradient(
                        0f, 0f, 0f, height.toFloat(),
                        (lineColor and 0x00FFFFFF) or 0x80000000.toInt(),
                        (lineColor and 0x00FFFFFF),
                        android.graphics.Shader.TileMode.CLAMP
                    )
                    style = Paint.Style.FILL
                    isAntiAlias = true
                }
                canvas.drawPath(fillPath, fillPaint)
                canvas.drawPath(linePath, linePaint)
                
                return bitmap
            }
            
            // Doubles are enough here because the values are only used for pixel positions;
            // maxOrNull and minOrNull are not null past the empty check.
            val averagePrice = prices.average()
            val maxPrice = prices.maxOrNull() ?: averagePrice   
            val minPrice = prices.minOrNull() ?: averagePrice
            
            Log.d("FCWidgetProvider3", "Price stats - Average: $averagePrice, Max: $maxPrice, Min: $minPrice")
            
            // The range starts at ±15% of the average: an average of 100 gives 85 to 115.
            val padding = averagePrice * 0.15
            var yAxisMin = averagePrice - padding
            var yAxisMax = averagePrice + padding
            
            Log.d("FCWidgetProvider3", "Initial Y-axis range - Min: $yAxisMin, Max: $yAxisMax")
            
            // The range only grows to include outliers: with a minimum of 80, the lower bound
            // becomes 80 and the upper stays 115, so small moves do not fill the full height.
            if (yAxisMin > minPrice) {
                yAxisMin = minPrice
                Log.d("FCWidgetProvider3", "Y-axis min adjusted to MinPrice: $minPrice")
            }
            if (yAxisMax < maxPrice) {
                yAxisMax = maxPrice
                Log.d("FCWidgetProvider3", "Y-axis max adjusted to MaxPrice: $maxPrice")
            }
            
            // The range is zero only when all prices are equal and the average is zero, since any
            // nonzero average gets the 15% padding.
            val yAxisRange = yAxisMax - yAxisMin
            val dataPoints = if (yAxisRange > 0) {
                prices.map { price ->
                    val normalized = (price - yAxisMin) / yAxisRange
                    // The normalized value is scaled into height minus 20 and raised by 10: with
                    // height 100, a price at the lower bound maps to 10 and one at the upper bound
                    // maps to 100.
                    val availableHeight = (height - 20).toDouble()
                    normalized * availableHeight + 10
                }
            } else {
                // With no range, every point sits at half the height.
                prices.map { height / 2.0 }
            }
            
            Log.d("FCWidgetProvider3", "Final Y-axis range - Min: $yAxisMin, Max: $yAxisMax, Range: $yAxisRange")
            
            // Spacing between points: width 252 with 8 points gives (252 - 20) / 7 ≈ 33.1 px.
            val xStep = (width - 20).toFloat() / (dataSize - 1)
            val leftBoundary = 10f
            val rightBoundary = (width - 10).toFloat()
            
            val path = Path()
            val fillPath = Path()
            
            dataPoints.forEachIndexed { index, value ->
                val x = when {
                    // The first and last points are pinned to the insets so rounding cannot leave
                    // a gap at either end.
                    index == 0 -> leftBoundary
                    index == dataSize - 1 -> rightBoundary
                    else -> (leftBoundary + index * xStep).coerceIn(leftBoundary, rightBoundary)
                }
                // Canvas y grows downward, so height minus value puts high prices near the top;
                // the clamp keeps y between 10 and height-10, so an upper-bound price at 100 in a
                // 100 px chart is drawn at y = 10 and not at 0.
                val y = (height - value).toFloat().coerceIn(10f, (height - 10).toFloat())
                
                if (index == 0) {
                    path.moveTo(x, y)
                    fillPath.moveTo(x, y)
                } else {
                    path.lineTo(x, y)
                    fillPath.lineTo(x, y)
                }
            }
            
            // The fill follows the line and then returns along the bottom edge between the insets,
            // closing the area under the curve.
            fillPath.lineTo(rightBoundary, height.toFloat())
            fillPath.lineTo(leftBoundary, height.toFloat())
            fillPath.close()
            
            val fillPaint = Paint().apply {
                // Same vertical fade as the single-point case: half-opacity line colour at the top
                // down to fully transparent at the bottom.
                shader = android.graphics.LinearGradient(
                    0f, 0f, 0f, height.toFloat(),
                    (lineColor and 0x00FFFFFF) or 0x80000000.toInt(),
                    (lineColor and 0x00FFFFFF),
                    android.graphics.Shader.TileMode.CLAMP
                )
                style = Paint.Style.FILL
                isAntiAlias = true
            }
            // The fill is drawn before the line so the stroke stays on top and is not tinted by
            // the fill.
            canvas.drawPath(fillPath, fillPaint)
            Log.d("FCWidgetProvider3", "Fill path drawn")
            
            canvas.drawPath(path, linePaint)
            Log.d("FCWidgetProvider3", "Line path drawn")
            
            Log.d("FCWidgetProvider3", "Chart drawing completed")
            return bitmap
        }
        
        /**
         * Downloads the season image on a new thread, decodes it, and on the main looper scales it
         * to a fixed size and merges it into the widget with a partial update. Any failure along
         * the way, including a bad response or an undecodable image, replaces the widget with the
         * connection-fail panel through handleError.
         */
        private fun loadSeasonImage(context: Context, views: RemoteViews, imageUrl: String, appWidgetId: Int) {
            Log.d("FCWidgetProvider3", "Loading season image - appWidgetId: $appWidgetId, URL: $imageUrl")
            
            // This thread is not tied to the price update that started it, so it may finish after
            // a later full update and place the image on newer views.
            Thread {
                try {
                    val url = URL(imageUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    connection.connectTimeout = NETWORK_CONNECT_TIMEOUT
                    connection.readTimeout = NETWORK_READ_TIMEOUT
                    connection.connect()
                    
                    val responseCode = connection.responseCode
                    Log.d("FCWidgetProvider3", "Season image response code: $responseCode")
                    
                    // Only HTTP 200 is decoded; other codes disconnect and go to handleError.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        val inputStream = connection.inputStream
                        // The stream and connection are closed in finally, right after decoding,
                        // whether decodeStream succeeds or throws.
                        val bitmap = try {
                            android.graphics.BitmapFactory.decodeStream(inputStream)
                        } finally {
                            inputStream.close()
                            connection.disconnect()
                        }
                        
                        // decodeStream returns null for data it cannot decode; that case is
                        // treated like a network failure.
                        if (bitmap != null) {
                            Log.d("FCWidgetProvider3", "Bitmap loaded: ${bitmap.width}x${bitmap.height}")
                            
                            // Scaling and the widget update run on the main looper, the same
                            // thread as the data updates, so they do not interleave with one.
                            android.os.Handler(android.os.Looper.getMainLooper()).post {
                                try {
                                    val maxSizeDp = 24f
                                    val maxSizePx = (maxSizeDp * context.resources.displayMetrics.density).toInt()
                                    // The image is stretched to 24 dp wide by 20 dp high whatever
                                    // its aspect ratio: at density 3 that is 72 x 60 px.
                                    val maxHeightPx = (20f * context.resources.displayMetrics.density).toInt()
                                    val scaledBitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, maxSizePx, maxHeightPx, true)
                                    // The source is recycled only when the scale made a new
                                    // bitmap; createScaledBitmap can return the same object when
                                    // the size already matches.
                                    if (bitmap != scaledBitmap && !bitmap.isRecycled) {
                                        bitmap.recycle()
                                    }
                                    
                                    Log.d("FCWidgetProvider3", "Scaled bitmap: ${scaledBitmap.width}x${scaledBitmap.height}")
                                    
                                    // The manager and layout are fetched again at run time because
                                    // this task may run long after the caller returned.
                                    val currentAppWidgetManager = AppWidgetManager.getInstance(context)
                                    val currentLayoutResId = getWidget3LayoutResId(context, currentAppWidgetManager, appWidgetId)
                                    // These views carry only the image and the click intent;
                                    // partiallyUpdateAppWidget merges them into what the widget
                                    // shows, so the price, chart and text stay.
                                    val currentViews = RemoteViews(context.packageName, currentLayoutResId)
                                    currentViews.setImageViewBitmap(R.id.fc_widget_3_season_image, scaledBitmap)
                                    
                                    val intent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                                    if (intent != null) {
                                        intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or 
                                                        android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        val pendingIntent = android.app.PendingIntent.getActivity(
                                            context,
                                            appWidgetId,
                                            intent,
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                                                android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                                            } else {
                                                android.app.PendingIntent.FLAG_UPDATE_CURRENT
                                            }
                                        )
                                        currentViews.setOnClickPendingIntent(R.id.fc_widget_bg_image3, pendingIntent)
                                        currentViews.setOnClickPendingIntent(R.id.fc_widget_3_content_container, pendingIntent)
                                        currentViews.setOnClickPendingIntent(R.id.fc_widget_3_login_required, pendingIntent)
                                    }
                                    
                                    // A partial update adds to the views from the last full update
                                    // instead of replacing them, which is why the other fields
                                    // need not be set again.
                                    currentAppWidgetManager.partiallyUpdateAppWidget(appWidgetId, currentViews)
                                    Log.d("FCWidgetProvider3", "Season image loaded - size: ${scaledBitmap.width}x${scaledBitmap.height}")
                                } catch (e: Exception) {
                                    Log.e("FCWidgetProvider3", "Error updating widget with image: ${e.message}", e)
                                    val currentAppWidgetManager = AppWidgetManager.getInstance(context)
                                    // An error while applying the image swaps the whole widget,
                                    // including an already drawn price view, for the failure
                                    // panel.
                                    handleError(context, currentAppWidgetManager, appWidgetId)
                                }
                            }
                        } else {
                            // This call happens on the download thread; handleError posts its own
                            // UI work to the main looper.
                            Log.e("FCWidgetProvider3", "Bitmap is null after decoding")
                            val currentAppWidgetManager = AppWidgetManager.getInstance(context)
                            handleError(context, currentAppWidgetManager, appWidgetId)
                        }
                    } else {
                        Log.e("FCWidgetProvider3", "Season image HTTP error: $responseCode")
                        connection.disconnect()
                        val currentAppWidgetManager = AppWidgetManager.getInstance(context)
                        handleError(context, currentAppWidgetManager, appWidgetId)
                    }
                } catch (e: Exception) {
                    Log.e("FCWidgetProvider3", "Error loading season image: ${e.message}", e)
                    val currentAppWidgetManager = AppWidgetManager.getInstance(context)
                    handleError(context, currentAppWidgetManager, appWidgetId)
                }
            }.start()
        }
        
        /**
         * Scales the bundled background to the cached square size and puts it in the background
         * image view. A null decode uses one fallback drawable, and an exception uses a different
         * fallback drawable, which has its own try so a second failure only logs.
         */
        private fun setBackgroundImage3(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            try {
                val sizeInfo = getWidget3SizeInfo(context, appWidgetManager, appWidgetId)
                
                // The drawable is decoded fresh on each call, so each update makes a new full-size
                // bitmap before scaling.
                val originalBitmap = android.graphics.BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.bg_2x2_img
                )
                
                if (originalBitmap != null) {
                    val originalWidth = originalBitmap.width
                    val originalHeight = originalBitmap.height
                    
                    // Width and height both take the square size, so a non-square source is
                    // stretched to fill the square.
                    val scaledBitmap = android.graphics.Bitmap.createScaledBitmap(
                        originalBitmap,
                        sizeInfo.squareSizePx,
                        sizeInfo.squareSizePx,
                        true
                    )
                    
                    // Recycling is skipped when createScaledBitmap returned the source itself,
                    // because that bitmap is the one handed to the view.
                    if (originalBitmap != scaledBitmap) {
                        originalBitmap.recycle()
                    }
                    
                    // The bitmap is stored in the RemoteViews, so its pixel count adds to the size
                    // of the update sent to the widget host.
                    views.setImageViewBitmap(R.id.fc_widget_bg_image3, scaledBitmap)
                    
                    val availableWidthDp = sizeInfo.availableWidthPx / sizeInfo.density
                    val availableHeightDp = sizeInfo.availableHeightPx / sizeInfo.density
                    Log.d("FCWidgetProvider3", "Background image resized - " +
                            "Original: ${originalWidth}x${originalHeight}, " +
                            "Scaled: ${sizeInfo.squareSizeDp}dp x ${sizeInfo.squareSizeDp}dp (${sizeInfo.squareSizePx}px), " +
                            "Available: ${availableWidthDp}dp x ${availableHeightDp}dp")
                } else {
                    // Only reached when decoding returns null; the fallback drawable is set by
                    // resource id, with no scaling.
                    Log.e("FCWidgetProvider3", "Failed to load bg_2x2_img.png")
                    views.setImageViewResource(R.id.fc_widget_bg_image3, R.drawable.fc_widget_background2_2)
                }
            } catch (e: Exception) {
                Log.e("FCWidgetProvider3", "Error setting background image: ${e.message}", e)
                try {
                    // Exceptions use a different fallback drawable from the null-decode case
                    // above.
                    views.setImageViewResource(R.id.fc_widget_bg_image3, R.drawable.fc_widget_background4_2)
                } catch (e2: Exception) {
                    Log.e("FCWidgetProvider3", "Error setting background resource: ${e2.message}", e2)
                }
            }
        }
        
        /**
         * Reads size, threshold, padding and height values for the top container and writes them
         * to the log. The only change made to the views is setting the container's padding to
         * zero. Any exception is logged and the update goes on.
         */
        private fun setTopContainerPosition(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            try {
                val sizeInfo = getWidget3SizeInfo(context, appWidgetManager, appWidgetId)
                val compactThresholdDp = context.resources.getDimension(R.dimen.fc_widget_compact_threshold) / sizeInfo.density
                val isCompact = sizeInfo.squareSizeDp < compactThresholdDp
                val layoutResId = getWidget3LayoutResId(context, appWidgetManager, appWidgetId)
                val padding = getLayoutPadding(context)
                val startPaddingPx = padding.start * sizeInfo.density.toFloat()
                val topPaddingPx = padding.top * sizeInfo.density.toFloat()
                val endPaddingPx = padding.end * sizeInfo.density.toFloat()
                val bottomPaddingPx = padding.bottom * sizeInfo.density.toFloat()
                val topHeightDp = getTopHeight(context, layoutResId)
                val topHeightPx = topHeightDp * sizeInfo.density.toFloat()
                val finalStartPaddingPx = 0f
                val finalTopPaddingPx = 0f
                val finalEndPaddingPx = 0f
                val finalBottomPaddingPx = 0f
                
                // All four sides are set to 0 px whatever the padding resources hold, so the
                // layout's own positioning decides where the container sits.
                views.setViewPadding(
                    R.id.fc_widget_3_top_container,
                    0,
                    0,
                    0,
                    0
                )
                
                val bgSizeDp = sizeInfo.squareSizeDp
                val bgSizePx = sizeInfo.squareSizePx
                val bgLeftDp = sizeInfo.bgLeftPx / sizeInfo.density
                val bgTopDp = sizeInfo.bgTopPx / sizeInfo.density
                Log.d("FCWidgetProvider3", "Top container - BG size: ${bgSizeDp}dp (${bgSizePx}px), " +
                        "Compact: $isCompact, " +
                        "BG position: ${bgLeftDp}dp, ${bgTopDp}dp, " +
                        "Final padding: ${finalStartPaddingPx / sizeInfo.density}dp, ${finalTopPaddingPx / sizeInfo.density}dp, " +
                        "${finalEndPaddingPx / sizeInfo.density}dp, ${finalBottomPaddingPx / sizeInfo.density}dp")
            } catch (e: Exception) {
                Log.e("FCWidgetProvider3", "Error setting top container position: ${e.message}", e)
            }
        }
        
        /**
         * Bottom-container counterpart of setTopContainerPosition: it reads the bottom paddings
         * and height for the log and only sets the bottom container's padding to zero.
         */
        private fun setBottomContainerPosition(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            try {
                val sizeInfo = getWidget3SizeInfo(context, appWidgetManager, appWidgetId)
                val compactThresholdDp = context.resources.getDimension(R.dimen.fc_widget_compact_threshold) / sizeInfo.density
                val isCompact = sizeInfo.squareSizeDp < compactThresholdDp
                val layoutResId = getWidget3LayoutResId(context, appWidgetManager, appWidgetId)
                val padding = getBottomLayoutPadding(context)
                val startPaddingPx = padding.start * sizeInfo.density.toFloat()
                val topPaddingPx = padding.top * sizeInfo.density.toFloat()
                val endPaddingPx = padding.end * sizeInfo.density.toFloat()
                val bottomPaddingPx = padding.bottom * sizeInfo.density.toFloat()
                val bottomHeightDp = getBottomHeight(context, layoutResId)
                val bottomHeightPx = bottomHeightDp * sizeInfo.density.toFloat()
                val finalStartPaddingPx = 0f
                val finalTopPaddingPx = 0f
                val finalEndPaddingPx = 0f
                val finalBottomPaddingPx = 0f
                
                // Zero padding on every side here as well, so the resource paddings read above
                // change nothing on screen.
                views.setViewPadding(
                    R.id.fc_widget_3_bottom_container,
                    0,
                    0,
                    0,
                    0
                )
                
                val bgSizeDp = sizeInfo.squareSizeDp
                val bgSizePx = sizeInfo.squareSizePx
                val bgLeftDp = sizeInfo.bgLeftPx / sizeInfo.density
                val bgBottomDp = sizeInfo.bgBottomPx / sizeInfo.density
                Log.d("FCWidgetProvider3", "Bottom container - BG size: ${bgSizeDp}dp (${bgSizePx}px), " +
                        "Compact: $isCompact, " +
                        "BG position: ${bgLeftDp}dp, ${bgBottomDp}dp, " +
                        "Final padding: ${finalStartPaddingPx / sizeInfo.density}dp, ${finalTopPaddingPx / sizeInfo.density}dp, " +
                        "${finalEndPaddingPx / sizeInfo.density}dp, ${finalBottomPaddingPx / sizeInfo.density}dp")
            } catch (e: Exception) {
                Log.e("FCWidgetProvider3", "Error setting bottom container position: ${e.message}", e)
            }
        }
        
        /**
         * Prepares the message-panel background the same way setBackgroundImage3 prepares the data
         * background: decode, scale to the cached square, and recycle the source when a copy was
         * made. Both the null-decode case and the exception case use the same fallback drawable.
         */
        private fun setLoginRequiredBackgroundImage3(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            try {
                val sizeInfo = getWidget3SizeInfo(context, appWidgetManager, appWidgetId)
                
                // This error image is decoded on each update and each handleError call, even when
                // the panel stays hidden.
                val originalBitmap = android.graphics.BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.bg_2x2_error_img
                )
                
                if (originalBitmap != null) {
                    val originalWidth = originalBitmap.width
                    val originalHeight = originalBitmap.height
                    // Scaled to the same square as the data background, so both panels line up
                    // when the widget switches between them.
                    val scaledBitmap = android.graphics.Bitmap.createScaledBitmap(
                        originalBitmap,
                        sizeInfo.squareSizePx,
                        sizeInfo.squareSizePx,
                        true
                    )
                    
                    if (originalBitmap != scaledBitmap) {
                        originalBitmap.recycle()
                    }
                    
                    // The bitmap goes to the panel's own image view, not the data background view,
                    // so both backgrounds can sit in one RemoteViews.
                    views.setImageViewBitmap(R.id.fc_widget_login_bg_image, scaledBitmap)
                    Log.d("FCWidgetProvider3", "Login required background image resized - " +
                            "Original: ${originalWidth}x${originalHeight}, " +
                            "Scaled: ${sizeInfo.squareSizePx}x${sizeInfo.squareSizePx}px (square), " +
                            "Available: ${sizeInfo.availableWidthPx}x${sizeInfo.availableHeightPx}")
                } else {
                    Log.e("FCWidgetProvider3", "Failed to load bg_2x2_error_img.png")
                    // A null decode falls back to a static drawable by resource id, the same one
                    // used in the catch below.
                    views.setImageViewResource(R.id.fc_widget_login_bg_image, R.drawable.fc_widget_background_fail)
                }
            } catch (e: Exception) {
                Log.e("FCWidgetProvider3", "Error setting login required background image: ${e.message}", e)
                try {
                    views.setImageViewResource(R.id.fc_widget_login_bg_image, R.drawable.fc_widget_background_fail)
                } catch (e2: Exception) {
                    Log.e("FCWidgetProvider3", "Error setting login required background resource: ${e2.message}", e2)
                }
            }
        }
    }
}
