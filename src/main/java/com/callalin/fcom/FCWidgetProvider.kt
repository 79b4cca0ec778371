package com.callalin.fcom

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.RemoteViews
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * FC Online Android Widget Provider (Widget1 - 2x2 위젯)
 * App Widget 기본 기능 구현
 */
class FCWidgetProvider : AppWidgetProvider() {
    
    companion object {
        // 위젯 크기 정보를 담는 데이터 클래스
        private data class Widget1SizeInfo(
            val squareSizePx: Int,              // 정사각형 크기 (픽셀)
            val squareSizeDp: Float,             // 정사각형 크기 (dp)
            val density: Float,                   // 밀도
            val availableWidthPx: Int,            // 템플릿 내 가용 너비 (픽셀)
            val availableHeightPx: Int,           // 템플릿 내 가용 높이 (픽셀)
            val widgetWidthPx: Int,               // 위젯 전체 너비 (픽셀)
            val widgetHeightPx: Int               // 위젯 전체 높이 (픽셀)
        )
        
        // 위젯 크기 정보 캐시
        private val sizeInfoCache = ConcurrentHashMap<Int, Widget1SizeInfo>()
        
        // 네트워크 상수
        private const val NETWORK_CONNECT_TIMEOUT = 10000
        /**
         * Both values are in milliseconds. They are separate limits, so one request can take
         * longer than 10 s in total.
         */
        private const val NETWORK_READ_TIMEOUT = 10000
        
        /**
         * App Widget 레이아웃 결정 (Widget1 전용)
         * compact, normal, large 세 가지 타입 지원
         * 
         * @return 타입에 따라 적절한 레이아웃 리소스 ID 반환
         */
        private fun getWidget1LayoutResId(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): Int {
            // Any failure while measuring or reading dimensions falls back to the normal layout.
            return try {
                val sizeInfo = getWidget1SizeInfo(context, appWidgetManager, appWidgetId)
                val widgetSize = sizeInfo.squareSizeDp
                val density = sizeInfo.density
                
                // compact, normal, large 판정
                val compactThresholdDp = context.resources.getDimension(R.dimen.fc_widget_compact_threshold) / density
                val largeThresholdDp = context.resources.getDimension(R.dimen.fc_widget_large_threshold) / density
                
                // Compact is tested first, so it wins if the thresholds overlap. A size exactly at
                // the compact threshold is normal, and one exactly at the large threshold is
                // large.
                when {
                    widgetSize < compactThresholdDp -> R.layout.fc_widget_layout_compact
                    widgetSize >= largeThresholdDp -> R.layout.fc_widget_layout_large
                    else -> R.layout.fc_widget_layout
                }
            } catch (e: Exception) {
                android.util.Log.e("FCWidgetProvider1", "Error determining layout: ${e.message}", e)
                R.layout.fc_widget_layout // 기본값
            }
        }
        
        /**
         * 레이아웃 리소스 ID에서 크기 타입 문자열 추출
         */
        private fun getWidget1SizeTypeFromLayout(layoutResId: Int): String {
            // This must stay the reverse of getWidget1LayoutResId. Any other id, including the
            // fallback layout, maps to "normal".
            return when (layoutResId) {
                R.layout.fc_widget_layout_compact -> "compact"
                R.layout.fc_widget_layout_large -> "large"
                else -> "normal"
            }
        }
        
        /**
         * App Widget 크기 정보 계산 및 캐시 관리
         * 위젯은 항상 정사각형으로 표시하며, 가로와 세로 중 작은 값을 기준으로 정사각형 크기 결정
         * 
         * @return Widget1SizeInfo 위젯 크기 정보 (dp와 픽셀 단위 모두 포함)
         */
        private fun getWidget1SizeInfo(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): Widget1SizeInfo {
            // 캐시에서 확인
            sizeInfoCache[appWidgetId]?.let { return it }
            
            // This is reached only on a cache miss. A cached entry is reused until
            // onAppWidgetOptionsChanged or onDeleted removes it, so a resized widget keeps its old
            // size until then.
            val displayMetrics = context.resources.displayMetrics
            val density = displayMetrics.density
            
            // 위젯 크기 옵션에서 런처가 제공하는 크기 가져오기
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // MIN_WIDTH and MIN_HEIGHT are in dp, and getInt returns 0 when the launcher did not
            // supply them. Zero or negative values fall back to 110 dp below.
            val widgetWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).toFloat()
            val widgetHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).toFloat()
            
            // 옵션이 제공되지 않은 경우 기본값 사용 (fallback)
            val finalWidgetWidthDp = if (widgetWidthDp <= 0) 110f else widgetWidthDp
            val finalWidgetHeightDp = if (widgetHeightDp <= 0) 110f else widgetHeightDp
            
            // 템플릿 내부의 가용 영역 계산 (padding 제외)
            val paddingPx = context.resources.getDimensionPixelSize(R.dimen.fc_widget_bg_padding)
            // Padding is applied on both sides of each axis.
            val totalPaddingPx = paddingPx * 2  // 양쪽 padding 합계
            
            // 가용 영역을 픽셀로 계산
            val availableWidthPx = (finalWidgetWidthDp * density).toInt() - totalPaddingPx
            // Padding is subtracted in pixels after the dp-to-px conversion. The stored available
            // sizes can be zero or negative when padding exceeds the widget. Only squareSizePx is
            // clamped to at least 1, because createScaledBitmap rejects sizes of 0 or less.
            val availableHeightPx = (finalWidgetHeightDp * density).toInt() - totalPaddingPx
            
            // 정사각형 크기는 가로와 세로 중 작은 값을 기준으로 결정
            val squareSizePx = minOf(availableWidthPx, availableHeightPx).coerceAtLeast(1)
            // Worked example: 110 dp at density 2.0 with 8 px padding gives 220 - 16 = 204 px, so
            // squareSizeDp is 204 / 2.0 = 102 dp.
            val squareSizeDp = squareSizePx.toFloat() / density
            
            // 정보 생성
            val info = Widget1SizeInfo(
                squareSizePx = squareSizePx,
                squareSizeDp = squareSizeDp,
                density = density,
                availableWidthPx = availableWidthPx,
                availableHeightPx = availableHeightPx,
                widgetWidthPx = (finalWidgetWidthDp * density).toInt(),
                widgetHeightPx = (finalWidgetHeightDp * density).toInt()
            )
            
            // 캐시에 저장
            sizeInfoCache[appWidgetId] = info
            
            return info
        }
        
        /**
         * 위젯 크기 캐시 무효화 (onAppWidgetOptionsChanged에서 사용)
         */
        internal fun clearSizeInfoCache(appWidgetIds: IntArray) {
            // Ids not in the cache are ignored.
            appWidgetIds.forEach { sizeInfoCache.remove(it) }
        }
        
        /**
         * 팀 이미지 크기 계산 (dimens.xml에서 일괄 관리)
         * 
         * @param sizeType 크기 타입 ("compact", "normal", "large")
         * @return 팀 이미지 크기 (픽셀)
         */
        private fun getTeamImageSize(context: Context, sizeType: String): Int {
            // Any size type other than "compact" or "large" gets the normal dimension.
            return when (sizeType) {
                "compact" -> context.resources.getDimensionPixelSize(R.dimen.fc_widget_1_team_image_size_compact)
                "large" -> context.resources.getDimensionPixelSize(R.dimen.fc_widget_1_team_image_size_large)
                else -> context.resources.getDimensionPixelSize(R.dimen.fc_widget_1_team_image_size)
            }
        }
        
        /**
         * 선수 이미지 크기 계산 (dimens.xml에서 일괄 관리)
         * 
         * @param sizeType 크기 타입 ("compact", "normal", "large")
         * @return 선수 이미지 크기 (픽셀)
         */
        private fun getPlayerImageSize(context: Context, sizeType: String): Int {
            // Any size type other than "compact" or "large" gets the normal dimension.
            return when (sizeType) {
                "compact" -> context.resources.getDimensionPixelSize(R.dimen.fc_widget_1_player_image_size_compact)
                "large" -> context.resources.getDimensionPixelSize(R.dimen.fc_widget_1_player_image_size_large)
                else -> context.resources.getDimensionPixelSize(R.dimen.fc_widget_1_player_image_size)
            }
        }
        
        /**
         * 앱 위젯 업데이트 - Widget1 전용
         * 
         * @param context 애플리케이션 컨텍스트
         * @param appWidgetManager AppWidgetManager 인스턴스
         * @param appWidgetId 업데이트할 위젯 ID
         */
        fun updateAppWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            updateWidget1(context, appWidgetManager, appWidgetId)
        }
        
        /**
         * Widget1 업데이트
         */
        private fun updateWidget1(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            // Each update builds a new RemoteViews, so every visibility and click setting must be
            // applied again here.
            val layoutResId = getWidget1LayoutResId(context, appWidgetManager, appWidgetId)
            val views = RemoteViews(context.packageName, layoutResId)
            
            // 배경 설정 (배경 이미지가 크기에 맞춰 표시)
            try {
                val backgroundResId = FCWidgetConfig.getWidgetBackgroundResId(context, appWidgetId)
                // A background failure is only logged, and the rest of the widget is still pushed.
                setBackgroundImage(context, appWidgetManager, appWidgetId, views, backgroundResId)
            } catch (e: Exception) {
                android.util.Log.e("FCWidgetProvider1", "배경 설정 실패: ${e.message}", e)
            }
            
            // 로그인이 필요한 UI 배경 설정 (크기에 맞춰 표시)
            try {
                // The login-required background is set in both states, so that panel already has
                // its image whenever it is shown.
                setLoginRequiredBackgroundImage(context, appWidgetManager, appWidgetId, views)
            } catch (e: Exception) {
                android.util.Log.e("FCWidgetProvider1", "로그인 필요 UI 배경 설정 실패: ${e.message}", e)
            }
            
            // 로그인 상태 확인
            val nexonSN = FCWidgetConfig.loadNexonSN(context)
            val isLogin = FCWidgetConfig.isValidNexonSN(nexonSN)
            
            var teamOption: String? = null
            
            // The background image stays hidden until data arrives, and updateWidget1WithData
            // makes it visible. The login-required panel is hidden right away.
            if (isLogin) {
                // 로그인 상태: 로그인 필요 UI 숨김
                views.setViewVisibility(R.id.fc_widget_bg_image, android.view.View.GONE)
                views.setViewVisibility(R.id.fc_widget_login_required, android.view.View.GONE)
                
                // 팀 옵션 가져오기 (이미지 로딩은 loadTeamDataFromApi에서 비동기로 처리)
                try {
                    // If this throws, teamOption stays null and no network request is made. The
                    // widget keeps the layout pushed below.
                    teamOption = FCWidgetConfig.getWidget1TeamOption(context, appWidgetId)
                } catch (e: Exception) {
                    android.util.Log.e("FCWidgetProvider1", "Failed to get team option: ${e.message}", e)
                }
            } else {
                // 로그인이 필요한 경우: 일반 UI 숨김, 로그인 필요 UI 표시
                views.setViewVisibility(R.id.fc_widget_bg_image, android.view.View.GONE)
                views.setViewVisibility(R.id.fc_widget_login_required, android.view.View.VISIBLE)
                // Both image views are hidden so a picture from an earlier logged-in state does
                // not show through.
                views.setViewVisibility(R.id.fc_widget_team_image, android.view.View.GONE)
                views.setViewVisibility(R.id.fc_widget_player_image, android.view.View.GONE)
                // 로그인 실패 메시지 설정
                views.setTextViewText(R.id.fc_widget_login_title2, context.getString(R.string.m_widget_2x2_loginfail))
            }
            
            // 위젯 클릭 시 앱 실행 인텐트 설정
            try {
                // With no launch intent, no click handler is attached.
                val clickIntent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                if (clickIntent != null) {
                    clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // The request code is the widget id, so each widget gets its own
                    // PendingIntent. FLAG_UPDATE_CURRENT refreshes the stored intent. From Android
                    // 12 (S), a mutability flag must be given, hence FLAG_IMMUTABLE.
                    val pendingIntent = PendingIntent.getActivity(
                        context, appWidgetId, clickIntent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE 
                        else 
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // 모든 상태(로그인 필요, 연결 실패, 로딩 중, 팀 정보 등)에서 클릭 가능하도록 설정
                    views.setOnClickPendingIntent(R.id.fc_widget_bg_image, pendingIntent)
                    views.setOnClickPendingIntent(R.id.fc_widget_login_required, pendingIntent)
                }
            } catch (e: Exception) {
                android.util.Log.e("FCWidgetProvider1", "Failed to set PendingIntent: ${e.message}", e)
            }
            
            // 초기 레이아웃 업데이트
            appWidgetManager.updateAppWidget(appWidgetId, views)

            // 로그인 상태인 경우에만 API 호출로 실제 데이터 갱신
            if (FCWidgetConfig.isValidNexonSN(nexonSN) && teamOption != null) {
                // The data request starts only after the first layout is pushed, so a placeholder
                // state is shown while it loads. The nexonSN used here was read before that push.
                loadTeamDataFromApi(context, appWidgetManager, appWidgetId, teamOption!!, nexonSN!!)
            }
        }
        
        /**
         * Captain API를 호출해 팀 데이터를 불러옴 (백그라운드 스레드)
         */
        private fun loadTeamDataFromApi(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, teamOption: String, nexonSN: String) {
            android.util.Log.d("FCWidgetProvider1", "Loading team data - option: $teamOption, appWidgetId: $appWidgetId")
            // Each call starts a new thread with no cancellation. Overlapping updates for one
            // widget are not coordinated, and the last result posted is what remains.
            Thread {
                try {
                    // API 엔드포인트
                    val apiUrl = "https://widget.example/api/widgetApi/captain/${FCWidgetConfig.encNexonSNString(nexonSN)}"
                    android.util.Log.d("FCWidgetProvider1", "Calling API: $apiUrl")
                    val url = URL(apiUrl)
                    
                    val connection = url.openConnection() as HttpURLConnection
                    connection.connectTimeout = NETWORK_CONNECT_TIMEOUT
                    connection.readTimeout = NETWORK_READ_TIMEOUT
                    connection.requestMethod = "GET"
                    connection.connect()
                    
                    val responseCode = connection.responseCode
                    android.util.Log.d("FCWidgetProvider1", "API response code: $responseCode")
                    // Any status other than 200, including redirects, is handled as an error in
                    // the else branch.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        val reader = java.io.BufferedReader(
                            java.io.InputStreamReader(connection.inputStream, "UTF-8")
                        )
                        val response = StringBuilder()
                        try {
                            var line: String?
                            while (reader.readLine().also { line = it } != null) {
                                response.append(line)
                            }
                        } finally {
                            reader.close()
                            connection.disconnect()
                        }
                        
                        // JSON 파싱
                        val jsonResponse = org.json.JSONObject(response.toString())
                        // A missing ResultCode becomes -1 and falls into the generic error branch.
                        val resultCode = jsonResponse.optInt("ResultCode", -1)
                        
                        // ResultCode별 처리
                        when (resultCode) {
                            // getJSONObject throws when ResultValue is absent. The outer catch
                            // then shows the error UI.
                            1 -> {
                                // 성공: ResultValue에서 데이터 추출
                                val resultValue = jsonResponse.getJSONObject("ResultValue")
                                
                                // 데이터 업데이트
                                Handler(Looper.getMainLooper()).post {
                                    // 로그인 상태 확인
                                    val currentNexonSN = FCWidgetConfig.loadNexonSN(context)
                                    // Login is checked again on the main thread because the user
                                    // may have logged out while the request was in flight. If so,
                                    // nothing is drawn from this result.
                                    val isLoggedIn = FCWidgetConfig.isValidNexonSN(currentNexonSN)
                                    
                                    if (isLoggedIn) {
                                        // 로그인 상태: 위젯 업데이트
                                        try {
                                            updateWidget1WithData(context, appWidgetManager, appWidgetId, resultValue, teamOption)
                                        } catch (e: Exception) {
                                            android.util.Log.e("FCWidgetProvider1", "Error updating widget with data: ${e.message}", e)
                                            handleError(context, appWidgetId)
                                        }
                                    }
                                }
                                
                                // 팀 엠블럼 URL 처리
                                val teamImageUrl: String
                                // In captain mode the "img" URL is used as given. A missing one is
                                // empty, so only the image load fails and the data stays shown.
                                if (teamOption == "captain") {
                                    // 선수를 이미지로 가져오기
                                    teamImageUrl = resultValue.optString("img")
                                } else {
                                    // 팀 엠블럼 가져오기
                                    // 테마 확인 (라이트 테마 또는 다크 테마)
                                    val selectedBgIndex = FCWidgetConfig.getWidgetBackgroundIndex(context, appWidgetId)
                                    // Only background index "9" selects the light crest folder and
                                    // the "l" file prefix. Every other index, including a missing
                                    // one, gets dark and "d".
                                    val theme = if (selectedBgIndex == "9") "light" else "dark"
                                    val themePrefix = if (selectedBgIndex == "9") "l" else "d"
                                    // An empty or missing teamcode falls back to a fixed crest
                                    // file in the same theme folder.
                                    val teamCode = resultValue.optString("teamcode", "")
                                    teamImageUrl = if (teamCode.isNotEmpty()) {
                                        "https://images.example/live/externalAssets/common/crests/$theme/medium/$themePrefix$teamCode.png"
                                    } else {
                                        // teamCode가 없으면 기본 이미지 사용
                                        "https://images.example/live/externalAssets/common/crests/$theme/medium/${themePrefix}674.png"
                                    }
                                }
                                
                                android.util.Log.d("FCWidgetProvider1", "Loading image: $teamImageUrl")
                                // The image download runs on its own thread and posts to the main
                                // looper only after the download finishes. The data update posted
                                // above is already queued by then, so the image update lands on
                                // top of it.
                                loadTeamImage(context, appWidgetManager, appWidgetId, teamImageUrl, teamOption)
                            }
                            -100 -> {
                                // 공사중: 로그인 필요 UI 표시 및 재시도 업데이트 스케줄링
                                android.util.Log.w("FCWidgetProvider1", "API resultCode is -100: ${jsonResponse.optString("ResultMsg", "")}")
                                // handleError still shows the login message instead of this one if
                                // the user has logged out.
                                handleError(context, appWidgetId, context.getString(R.string.m_widget_2x2_underconstruction))
                            }
                            -300 -> {
                                // 등록된 스쿼드 없음: 로그인 필요 UI 표시 및 재시도 업데이트 스케줄링
                                android.util.Log.w("FCWidgetProvider1", "API resultCode is -300: ${jsonResponse.optString("ResultMsg", "")}")
                                handleError(context, appWidgetId, context.getString(R.string.m_widget_2x2_nosquad))
                            }
                            else -> {
                                // 기타 에러: 로그인 필요 UI 표시 및 재시도 업데이트 스케줄링
                                android.util.Log.e("FCWidgetProvider1", "API resultCode is not 1: $resultCode")
                                handleError(context, appWidgetId)
                            }
                        }
                    } else {
                        android.util.Log.e("FCWidgetProvider1", "API HTTP error: $responseCode")
                        connection.disconnect()
                        // HTTP 에러: 로그인 필요 UI 표시 및 재시도 업데이트 스케줄링
                        handleError(context, appWidgetId)
                    }
                } catch (e: Exception) {
                    // This catches malformed JSON, timeouts, and I/O failures alike. All of them
                    // end in the error UI and a scheduled retry.
                    android.util.Log.e("FCWidgetProvider1", "Error loading team data: ${e.message}", e)
                    // 예외 발생: 로그인 필요 UI 표시 및 재시도 업데이트 스케줄링
                    handleError(context, appWidgetId)
                }
            }.start()
        }
        
        /**
         * 팀 정보로 위젯 업데이트 (초기 데이터 설정 - 이미지 로딩 전)
         */
        private fun updateWidget1WithData(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            resultValue: org.json.JSONObject,
            teamOption: String
        ) {
            // This is a full update, so it replaces the earlier views. Team and player image
            // visibility stays at the layout defaults until loadTeamImage runs.
            val layoutResId = getWidget1LayoutResId(context, appWidgetManager, appWidgetId)
            val views = RemoteViews(context.packageName, layoutResId)
            
            // 배경 설정
            try {
                val backgroundResId = FCWidgetConfig.getWidgetBackgroundResId(context, appWidgetId)
                setBackgroundImage(context, appWidgetManager, appWidgetId, views, backgroundResId)
            } catch (e: Exception) {
                android.util.Log.e("FCWidgetProvider1", "배경 설정 실패: ${e.message}", e)
            }
            
            // 이미지는 loadTeamImage에서 비동기로 처리되므로 여기서는 초기 구조만 설정
            // 일반 UI 표시, 로그인 필요 UI 숨김
            views.setViewVisibility(R.id.fc_widget_bg_image, android.view.View.VISIBLE)
            views.setViewVisibility(R.id.fc_widget_login_required, android.view.View.GONE)
            
            // teamOption에 따라 팀 이미지 또는 선수 이미지는 loadTeamImage에서 설정

            // The full update replaces the views, so the click is set again.
            FCWidgetLaunchIntentHelper.getLaunchIntent(context)?.let { clickIntent ->
                clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                val pendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
                views.setOnClickPendingIntent(R.id.fc_widget_bg_image, pendingIntent)
                views.setOnClickPendingIntent(R.id.fc_widget_login_required, pendingIntent)
            }

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
        
        /**
         * 팀 엠블럼/선수 이미지 로드 (백그라운드 스레드에서 다운로드, 메인 스레드에서 반영)
         */
        private fun loadTeamImage(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            imageUrl: String,
            teamOption: String
        ) {
            Thread {
                try {
                    val url = URL(imageUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    connection.connectTimeout = NETWORK_CONNECT_TIMEOUT
                    connection.readTimeout = NETWORK_READ_TIMEOUT
                    // No request method is set, so HttpURLConnection uses its default, GET.
                    connection.connect()
                    
                    val responseCode = connection.responseCode
                    android.util.Log.d("FCWidgetProvider1", "Image response code: $responseCode")
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        val inputStream = connection.inputStream
                        // decodeStream returns null for a body that is not an image. That case
                        // only logs, and the widget stays as it is.
                        val bitmap = try {
                            BitmapFactory.decodeStream(inputStream)
                        } finally {
                            inputStream.close()
                            connection.disconnect()
                        }
                        
                        if (bitmap != null) {
                            val originalWidth = bitmap.width
                            val originalHeight = bitmap.height
                            
                            // 이미지 크기 조정
                            Handler(Looper.getMainLooper()).post {
                                // The layout is recomputed on the main thread. If the widget was
                                // resized during the download, the new size type picks the image
                                // size.
                                try {
                                    // 레이아웃 리소스 ID를 한 번만 가져와서 재사용
                                    val cachedLayoutResId = getWidget1LayoutResId(context, appWidgetManager, appWidgetId)
                                    
                                    // RemoteViews를 한 번만 생성하고 재사용
                                    val views = RemoteViews(context.packageName, cachedLayoutResId)
                                    
                                    // 배경 설정 (이미지와 함께 설정)
                                    try {
                                        val backgroundResId = FCWidgetConfig.getWidgetBackgroundResId(context, appWidgetId)
                                        setBackgroundImage(context, appWidgetManager, appWidgetId, views, backgroundResId)
                                    } catch (e: Exception) {
                                        android.util.Log.e("FCWidgetProvider1", "배경 설정 실패: ${e.message}", e)
                                    }
                                    
                                    // Bitmap을 dimens.xml에서 정의한 크기에 맞춰 리사이징
                                    val sizeType = getWidget1SizeTypeFromLayout(cachedLayoutResId)
                                    // The target is square, so a non-square source is stretched
                                    // rather than letterboxed. Captain mode uses the player size,
                                    // and otherwise the team crest size is used.
                                    val targetSizePx = if (teamOption == "captain") {
                                        getPlayerImageSize(context, sizeType)
                                    } else {
                                        getTeamImageSize(context, sizeType)
                                    }
                                    
                                    // Bitmap 리사이징 (dimens.xml 기준 크기 적용)
                                    val resizedBitmap = Bitmap.createScaledBitmap(bitmap, targetSizePx, targetSizePx, true)
                                    
                                    // 원본 bitmap 해제 (메모리 최적화)
                                    if (bitmap != resizedBitmap && !bitmap.isRecycled) {
                                        // createScaledBitmap can return the source itself when the
                                        // size already matches. Recycling then would free the
                                        // bitmap about to be shown.
                                        bitmap.recycle()
                                    }
                                    
                                    // teamOption에 따라 팀 이미지 또는 선수 이미지 설정
                                    if (teamOption == "captain") {
                                        views.setImageViewBitmap(R.id.fc_widget_player_image, resizedBitmap)
                                        views.setViewVisibility(R.id.fc_widget_player_image, android.view.View.VISIBLE)
                                        // Only one of the team and player image views is visible
                                        // at a time.
                                        views.setViewVisibility(R.id.fc_widget_team_image, android.view.View.GONE)
                                    } else {
                                        views.setImageViewBitmap(R.id.fc_widget_team_image, resizedBitmap)
                                        views.setViewVisibility(R.id.fc_widget_team_image, android.view.View.VISIBLE)
                                        views.setViewVisibility(R.id.fc_widget_player_image, android.view.View.GONE)
                                    }
                                    
                                    // 클릭 인텐트 다시 설정 (views가 새로 생성되었으므로)
                                    val clickIntent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                                    if (clickIntent != null) {
                                        clickIntent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        val pendingIntent = PendingIntent.getActivity(
                                            context, appWidgetId, clickIntent,
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 
                                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE 
                                            else 
                                                PendingIntent.FLAG_UPDATE_CURRENT
                                        )
                                        // 모든 상태(로그인 필요, 연결 실패, 로딩 중, 팀 정보 등)에서 클릭 가능하도록 설정
                                        views.setOnClickPendingIntent(R.id.fc_widget_bg_image, pendingIntent)
                                        views.setOnClickPendingIntent(R.id.fc_widget_login_required, pendingIntent)
                                    }
                                    
                                    // partiallyUpdateAppWidget merges these actions into the views
                                    // already shown instead of replacing them. The visibility set
                                    // by updateWidget1WithData therefore stays. The background and
                                    // click intent are re-applied here because this RemoteViews
                                    // object is new.
                                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
                                    
                                    android.util.Log.d("FCWidgetProvider1", "Team image loaded - Original: ${originalWidth}x${originalHeight}, Scaled: ${targetSizePx}x${targetSizePx}px (${targetSizePx / context.resources.displayMetrics.density}dp), Size type: $sizeType")
                                    
                                } catch (e: Exception) {
                                    android.util.Log.e("FCWidgetProvider1", "Error updating widget with image: ${e.message}", e)
                                }
                            }
                        } else {
                            android.util.Log.e("FCWidgetProvider1", "Bitmap is null after decoding")
                        }
                    } else {
                        android.util.Log.e("FCWidgetProvider1", "Image HTTP error: $responseCode")
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    // Image failures do not call handleError. The widget keeps the data layout
                    // without a picture and no retry is scheduled.
                    android.util.Log.e("FCWidgetProvider1", "Error loading team image: ${e.message}", e)
                }
            }.start()
        }
        
        /**
         * 백그라운드 이미지 설정 (메인 스레드에서 호출)
         */
        private fun setBackgroundImage(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews,
            bgResId: Int
        ) {
            try {
                val sizeInfo = getWidget1SizeInfo(context, appWidgetManager, appWidgetId)
                // decodeResource loads the drawable at its full density-scaled size and returns
                // null when it cannot decode it.
                val bitmap = BitmapFactory.decodeResource(context.resources, bgResId)
                
                if (bitmap != null) {
                    val originalWidth = bitmap.width
                    val originalHeight = bitmap.height
                    
                    // 이미지를 위젯 크기에 맞게 리사이즈
                    val resizedBitmap = Bitmap.createScaledBitmap(bitmap, sizeInfo.squareSizePx, sizeInfo.squareSizePx, true)
                    
                    // 원본 bitmap 해제 (메모리 최적화, 리사이징된 bitmap과 다른 경우에만)
                    if (bitmap != resizedBitmap) {
                        // Recycling is skipped when createScaledBitmap returned the same instance,
                        // since that bitmap is handed to the RemoteViews below.
                        bitmap.recycle()
                    }
                    
                    // RemoteViews에 설정
                    views.setImageViewBitmap(R.id.fc_widget_bg_image, resizedBitmap)
                    
                    // 크기 변환 로그 출력 (dp 단위도 함께 표시)
                    val availableWidthDp = sizeInfo.availableWidthPx / sizeInfo.density
                    val availableHeightDp = sizeInfo.availableHeightPx / sizeInfo.density
                    android.util.Log.d("FCWidgetProvider1", "Background image resized - Original: ${originalWidth}x${originalHeight}, Scaled: ${sizeInfo.squareSizeDp}dp x ${sizeInfo.squareSizeDp}dp (${sizeInfo.squareSizePx}px x ${sizeInfo.squareSizePx}px), Available: ${availableWidthDp}dp x ${availableHeightDp}dp (${sizeInfo.availableWidthPx}px x ${sizeInfo.availableHeightPx}px), ResId: $bgResId")
                } else {
                    android.util.Log.e("FCWidgetProvider1", "Failed to load background image, ResId: $bgResId")
                    // The fallback sets the resource unscaled, so it is drawn at whatever size the
                    // ImageView gives it.
                    views.setImageViewResource(R.id.fc_widget_bg_image, bgResId)
                }
            } catch (e: Exception) {
                android.util.Log.e("FCWidgetProvider1", "Error setting background image: ${e.message}", e)
                try {
                    views.setImageViewResource(R.id.fc_widget_bg_image, bgResId)
                } catch (e2: Exception) {
                    android.util.Log.e("FCWidgetProvider1", "Error setting background resource: ${e2.message}", e2)
                }
            }
        }
        
        /**
         * 로그인이 필요한 UI 배경 이미지 설정 (bg_2x2_error_img.png 사용)
         * 위젯의 정사각형 크기에 맞게 리사이즈하여 표시
         */
        private fun setLoginRequiredBackgroundImage(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            try {
                val sizeInfo = getWidget1SizeInfo(context, appWidgetManager, appWidgetId)
                // 로그인 필요 UI용 배경 이미지는 항상 bg_2x2_error_img 고정 사용
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.bg_2x2_error_img)
                
                if (bitmap != null) {
                    val originalWidth = bitmap.width
                    val originalHeight = bitmap.height
                    
                    // 정사각형 크기로 리사이즈
                    val resizedBitmap = Bitmap.createScaledBitmap(bitmap, sizeInfo.squareSizePx, sizeInfo.squareSizePx, true)
                    
                    // 원본 bitmap 해제 (메모리 최적화, 리사이징된 bitmap과 다른 경우에만)
                    if (bitmap != resizedBitmap) {
                        // This follows the same rule as setBackgroundImage: only a distinct scaled
                        // copy lets the decoded original be freed.
                        bitmap.recycle()
                    }
                    
                    // RemoteViews에 설정
                    views.setImageViewBitmap(R.id.fc_widget_login_bg_image, resizedBitmap)
                    
                    val availableWidthDp = sizeInfo.availableWidthPx / sizeInfo.density
                    val availableHeightDp = sizeInfo.availableHeightPx / sizeInfo.density
                    android.util.Log.d("FCWidgetProvider1", "Login required background image resized - Original: ${originalWidth}x${originalHeight}, Scaled: ${sizeInfo.squareSizeDp}dp x ${sizeInfo.squareSizeDp}dp (${sizeInfo.squareSizePx}px x ${sizeInfo.squareSizePx}px), Available: ${availableWidthDp}dp x ${availableHeightDp}dp (${sizeInfo.availableWidthPx}px x ${sizeInfo.availableHeightPx}px)")
                } else {
                    android.util.Log.e("FCWidgetProvider1", "Failed to load bg_2x2_error_img.png")
                    // This fallback uses a different drawable from the one that failed to decode.
                    views.setImageViewResource(R.id.fc_widget_login_bg_image, R.drawable.fc_widget_background_fail)
                }
            } catch (e: Exception) {
                android.util.Log.e("FCWidgetProvider1", "Error setting login required background image: ${e.message}", e)
                try {
                    views.setImageViewResource(R.id.fc_widget_login_bg_image, R.drawable.fc_widget_background_fail)
                } catch (e2: Exception) {
                    android.util.Log.e("FCWidgetProvider1", "Error setting login required background resource: ${e2.message}", e2)
                }
            }
        }
        
        /**
         * 에러 처리 및 에러 표시 업데이트 - Widget1 전용
         */
        private fun handleError(context: Context, appWidgetId: Int, errorMessage: String? = null) {
            // This is called from worker threads, so the views are built and pushed on the main
            // looper.
            Handler(Looper.getMainLooper()).post {
                try {
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    val layoutResId = getWidget1LayoutResId(context, appWidgetManager, appWidgetId)
                    val views = RemoteViews(context.packageName, layoutResId)
                    
                    // 로그인이 필요한 UI 배경 설정 (크기에 맞춰 표시)
                    try {
                        setLoginRequiredBackgroundImage(context, appWidgetManager, appWidgetId, views)
                    } catch (e: Exception) {
                        android.util.Log.e("FCWidgetProvider1", "Failed to set login required UI background: ${e.message}", e)
                    }
                    
                    // UI 표시/숨김 처리
                    views.setViewVisibility(R.id.fc_widget_bg_image, android.view.View.INVISIBLE)
                    views.setViewVisibility(R.id.fc_widget_team_image, android.view.View.GONE)
                    views.setViewVisibility(R.id.fc_widget_player_image, android.view.View.GONE)
                    views.setViewVisibility(R.id.fc_widget_login_required, android.view.View.VISIBLE)
                    
                    // 에러 메시지 설정 (로그인 필요가 우선)
                    val nexonSN = FCWidgetConfig.loadNexonSN(context)
                    // Priority is a missing login first, then an explicit message (under
                    // construction, no squad), then the generic connection-failure text.
                    val message = when {
                        !FCWidgetConfig.isValidNexonSN(nexonSN) -> {
                            // 로그인 필요가 우선
                            context.getString(R.string.m_widget_2x2_loginfail)
                        }
                        errorMessage != null -> {
                            // 명시적으로 전달된 에러 메시지 (공사중, 스쿼드 없음 등)
                            errorMessage
                        }
                        else -> {
                            // 로그인은 되어있지만 API 호출 실패 등 기타 에러: "연결 실패" 표시
                            context.getString(R.string.m_widget_2x2_connectfail)
                        }
                    }
                    views.setTextViewText(R.id.fc_widget_login_title2, message)
                    
                    // 에러 상태에서도 클릭 가능하도록 설정
                    try {
                        val clickIntent = FCWidgetLaunchIntentHelper.getLaunchIntent(context)
                        if (clickIntent != null) {
                            clickIntent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                            val pendingIntent = PendingIntent.getActivity(
                                context, appWidgetId, clickIntent,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE 
                                else 
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            )
                            // In the error state the click is bound to the root view, not
                            // fc_widget_bg_image, because that image is INVISIBLE here.
                            views.setOnClickPendingIntent(R.id.fc_widget_root, pendingIntent)
                            views.setOnClickPendingIntent(R.id.fc_widget_login_required, pendingIntent)
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("FCWidgetProvider1", "Error setting click intent: ${e.message}", e)
                    }
                    
                    // A full update replaces whatever was shown. The retry is scheduled only when
                    // this update did not throw, since both sit in the same try block.
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                    
                    // 에러 상태일 때 재시도 업데이트 스케줄링 (Widget1 전용)
                    FCWidgetRetryScheduler.scheduleWidgetRetryUpdate(context, 1, appWidgetId)
                } catch (e: Exception) {
                    android.util.Log.e("FCWidgetProvider1", "Error updating widget after failure: ${e.message}", e)
                }
            }
        }
    }
    
    /**
     * 위젯 업데이트 요청 시 호출
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Each widget is updated on its own, and each logged-in widget starts its own request
        // thread.
        for (appWidgetId in appWidgetIds) {
            updateWidget1(context, appWidgetManager, appWidgetId)
        }
    }
    
    /**
     * 위젯 크기가 변경될 때 호출
     * 위젯 크기 옵션 즉시 반영
     */
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: android.os.Bundle) {
        // The cache is cleared before updating. Otherwise getWidget1SizeInfo would return the old
        // size and the layout and background would not follow the resize.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // 캐시 무효화하여 새 크기 정보 반영
        clearSizeInfoCache(intArrayOf(appWidgetId))
        // 위젯 업데이트 (새 크기 옵션 반영)
        updateWidget1(context, appWidgetManager, appWidgetId)
    }
    
    /**
     * 첫 번째 위젯이 추가될 때 호출
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }
    
    /**
     * 마지막 위젯이 제거될 때 호출
     */
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }
    
    /**
     * 위젯이 제거될 때 호출
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        
        // 크기 정보 캐시 정리
        clearSizeInfoCache(appWidgetIds)
        
        // Per-widget preferences are removed after the size cache entries.
        for (appWidgetId in appWidgetIds) {
            // 위젯 설정 삭제
            FCWidgetConfig.deleteWidgetPref(context, appWidgetId)
        }
    }
}
