/*
 * Receives broadcasts that store an XOR-encoded `nexonSN`, store or clear a JSON player list,
 * refresh every widget at a limited rate, or redraw one widget when a retry alarm fires. Each
 * store branch writes through FCWidgetConfig and then calls FCWidgetManager.updateAllWidgets, so
 * widgets always redraw from the saved values. The companion builds the intents that senders use
 * for the store and refresh actions. Retry broadcasts come from alarms set by
 * FCWidgetRetryScheduler and are routed by widget type to one of four providers.
 */
package com.callalin.fcom

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * Integration Widget Broadcast Receiver
 * 암호화된 nexonSN과 플레이어 리스트를 받아서 저장하고 위젯을 업데이트하는 중앙 Receiver
 */
class FCWidgetReceiver : BroadcastReceiver() {
  
  companion object {
    const val RECEIVER_CLASS_NAME = "com.callalin.fcom.FCWidgetReceiver"
    const val ACTION_SAVE_NEXON_SN = "com.callalin.fcom.SAVE_NEXON_SN"
    const val EXTRA_NEXON_SN = "nexonSN"
    const val ACTION_SAVE_PLAYER_LIST = "com.callalin.fcom.SAVE_PLAYER_LIST"
    const val EXTRA_PLAYER_LIST = "playerList"

    /** 전체 위젯 갱신 브로드캐스트 액션 */
    const val ACTION_REFRESH_ALL_WIDGETS = "com.callalin.fcom.REFRESH_ALL_WIDGETS"

    /**
     * Intent 생성
     */
    @JvmStatic
    fun createIntent(context: Context, nexonSN: String, targetPackageName: String): Intent {
      // The component names this receiver class in `targetPackageName`, so only that app's
      // receiver gets the value. The caller must pass the value already XORed, as a decimal
      // string, or onReceive stores it unchanged.
      val intent = Intent(ACTION_SAVE_NEXON_SN).apply {
        // Explicit Broadcast: setComponent로 대상 Receiver 지정
        setComponent(ComponentName(targetPackageName, RECEIVER_CLASS_NAME))
        putExtra(EXTRA_NEXON_SN, nexonSN)
      }
      Log.d("FCWidgetReceiver", "Intent created - Action: $ACTION_SAVE_NEXON_SN, Package: $targetPackageName, Component: $RECEIVER_CLASS_NAME")
      return intent
    }

    /**
     * 전체 위젯 즉시 갱신용 Intent
     */
    @JvmStatic
    fun createRefreshAllWidgetsIntent(context: Context, targetPackageName: String): Intent {
      // Only a package is set here, not a component, so any receiver in that package that handles
      // this action can receive it.
      return Intent(ACTION_REFRESH_ALL_WIDGETS).apply {
        setPackage(targetPackageName)
        // Android 13+에서는 포그라운드 브로드캐스트로 전달
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          // The foreground flag is added only on API 33 and above. Older versions get the same
          // intent without it.
          addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        }
      }
    }
  }
  
  /**
   * Returns early on a null intent or null action. Every exception in the store branches is caught
   * and logged, so a bad payload never escapes onReceive.
   */
  override fun onReceive(context: Context, intent: Intent?) {
    Log.d("FCWidgetReceiver", "=== onReceive START ===")
    
    // null 체크
    if (intent == null) {
      Log.e("FCWidgetReceiver", "onReceive called with null Intent!")
      return
    }
    
    val action = intent.action
    val contextPackage = context.packageName
    val intentPackage = intent.`package`
    val component = intent.component
    val extras = intent.extras
    
    Log.d("FCWidgetReceiver", "onReceive called - Action: $action")
    Log.d("FCWidgetReceiver", "Context Package: $contextPackage")
    Log.d("FCWidgetReceiver", "Intent Package: $intentPackage")
    Log.d("FCWidgetReceiver", "Intent Component: $component")
    Log.d("FCWidgetReceiver", "Intent Extras: ${extras?.keySet()}")
    
    // action이 null이면 처리 중단
    if (action == null) {
      Log.e("FCWidgetReceiver", "Intent action is null!")
      return
    }
    
    // Handle integration widget updates (nexonSN 저장)
    when (action) {
      // A null, blank or non-numeric value never stops the branch: blank clears the stored key,
      // and non-numeric is stored as received.
      ACTION_SAVE_NEXON_SN -> {
        // 암호화된 nexonSN 받기
        val encryptedNexonSN = intent.getStringExtra(EXTRA_NEXON_SN)?.trim()
        Log.d("FCWidgetReceiver", "Received encrypted nexonSN: $encryptedNexonSN")
        
        // XOR 연산으로 복호화 (패턴: 0x30E3463F)
        val decryptedNexonSN = if (!encryptedNexonSN.isNullOrEmpty()) {
          // XOR with the same pattern undoes itself, so a sender that XORed the original number
          // with this pattern gets the original back here. Leading and trailing spaces are removed
          // first. Text that is not a decimal Long, including values outside the Long range,
          // throws NumberFormatException and is kept as received.
          try {
            val encryptedLong = encryptedNexonSN.toLong()
            val pattern = 0x30E3463F.toLong()
            val decrypted = (encryptedLong xor pattern).toString()
            Log.d("FCWidgetReceiver", "Decrypted nexonSN: $decrypted")
            decrypted
          } catch (e: NumberFormatException) {
            Log.e("FCWidgetReceiver", "nexonSN XOR 복호화 실패 (NumberFormatException): $encryptedNexonSN", e)
            encryptedNexonSN  // 복호화 실패 시 원본 사용
          }
        } else {
          encryptedNexonSN  // null이거나 빈 문자열이면 그대로 사용
        }
        
        try {
          // nexonSN 업데이트 (null 또는 빈 문자열이면 nexonSN 키 삭제)
          if (decryptedNexonSN.isNullOrEmpty()) {
            FCWidgetConfig.deleteNexonSN(context)
            Log.d("FCWidgetReceiver", "nexonSN cleared, updating widgets...")
          } else {
            FCWidgetConfig.saveNexonSN(context, decryptedNexonSN)
            Log.d("FCWidgetReceiver", "nexonSN saved, updating widgets...")
          }
          
          // The value is read back only to log it. Nothing depends on it.
          val saved = FCWidgetConfig.loadNexonSN(context)
          Log.d("FCWidgetReceiver", "Saved value verification: $saved")
          
          // 일반 네이티브 위젯들 업데이트
          FCWidgetManager.updateAllWidgets(context)
          Log.d("FCWidgetReceiver", "Widgets updated")
        } catch (e: Exception) {
          Log.e("FCWidgetReceiver", "Error processing nexonSN: ${e.message}", e)
        }
      }
      // The last run time is kept in SharedPreferences, so the limit also applies across process
      // restarts. Example: interval 60_000, last 100_000, now 150_000 gives a 50_000 gap, so the
      // refresh is skipped.
      ACTION_REFRESH_ALL_WIDGETS -> {
        // 최소 간격(기본 60초, 최소 30초) 이내의 반복 요청은 건너뜀
        val minIntervalMs = try {
          // A resource value below 30_000 is raised to 30_000. A missing or unreadable resource
          // falls back to 60_000.
          context.resources.getInteger(R.integer.fc_widget_refresh_all_min_interval_ms).toLong().coerceAtLeast(30_000L)
        } catch (e: Exception) { 60_000L }
        val prefs = context.getSharedPreferences("fc_widget_receiver", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val last = prefs.getLong("last_refresh_all_ts", 0L)
        if (now - last >= minIntervalMs) {
          // The timestamp is saved before updating, so a burst of broadcasts arriving during the
          // update is already limited.
          prefs.edit().putLong("last_refresh_all_ts", now).apply()
          Log.d("FCWidgetReceiver", "Refresh all widgets (e.g. after device wake)")
          FCWidgetManager.updateAllWidgets(context)
        } else {
          Log.d("FCWidgetReceiver", "Refresh all widgets skipped (throttle, ${(now - last) / 1000}s since last)")
        }
      }
      ACTION_SAVE_PLAYER_LIST -> {
        // 플레이어 리스트 JSON 받기
        val playerListJsonRaw = intent.getStringExtra(EXTRA_PLAYER_LIST)
        val playerListJson = playerListJsonRaw?.trim()
        Log.d("FCWidgetReceiver", "Received player list JSON: $playerListJson")
        
        // A null, empty or whitespace-only extra clears the stored list. The text "[]" is not
        // empty, so it saves an empty list instead.
        if (!playerListJson.isNullOrEmpty()) {
          try {
            val playerList = mutableListOf<FCWidgetConfig.PlayerInfo>()
            
            // JSON 파싱
            val jsonArray = JSONArray(playerListJson)
            for (i in 0 until jsonArray.length()) {
              val jsonObject: JSONObject = jsonArray.getJSONObject(i)
              val playerInfo = FCWidgetConfig.PlayerInfo.fromJson(jsonObject)
              playerList.add(playerInfo)
            }
            
            // 플레이어 리스트 저장
            FCWidgetConfig.savePlayerList(context, playerList)
            Log.d("FCWidgetReceiver", "Player list saved: ${playerList.size} players")
            val saved = FCWidgetConfig.loadPlayerList(context)
            Log.d("FCWidgetReceiver", "Saved list verification: ${saved.size} players")
            
            // 일반 네이티브 위젯들 업데이트
            FCWidgetManager.updateAllWidgets(context)
            Log.d("FCWidgetReceiver", "Widgets updated after player list save")
          } catch (e: Exception) {
            Log.e("FCWidgetReceiver", "Error processing player list: ${e.message}", e)
          }
        } else {
          // 빈 문자열이면 플레이어 리스트 삭제
          FCWidgetConfig.deletePlayerList(context)
          Log.d("FCWidgetReceiver", "Player list cleared, updating widgets...")
          FCWidgetManager.updateAllWidgets(context)
          Log.d("FCWidgetReceiver", "Widgets updated after player list clear")
        }
      }
      FCWidgetRetryScheduler.ACTION_WIDGET_RETRY_UPDATE -> {
        // A missing type extra reads as 0, which fails the 1..4 check. In that case, or when the
        // id is negative, nothing is redrawn.
        val widgetType = intent.getIntExtra(FCWidgetRetryScheduler.EXTRA_WIDGET_TYPE, 0)
        val appWidgetId = intent.getIntExtra(FCWidgetRetryScheduler.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        Log.d("FCWidgetReceiver", "Widget retry update - widgetType: $widgetType, appWidgetId: $appWidgetId")
        if (appWidgetId >= 0 && widgetType in 1..4) {
          val appWidgetManager = AppWidgetManager.getInstance(context)
          when (widgetType) {
            // Types 1 and 2 use updateAppWidget, while types 3 and 4 use their own methods. The
            // type constants must match the values the scheduler put into the alarm intent.
            FCWidgetRetryScheduler.WIDGET_TYPE_1 -> FCWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId)
            FCWidgetRetryScheduler.WIDGET_TYPE_2 -> FCWidgetProvider2.updateAppWidget(context, appWidgetManager, appWidgetId)
            FCWidgetRetryScheduler.WIDGET_TYPE_3 -> FCWidgetProvider3.updateWidget3(context, appWidgetManager, appWidgetId)
            FCWidgetRetryScheduler.WIDGET_TYPE_4 -> FCWidgetProvider4.updateWidget4(context, appWidgetManager, appWidgetId)
          }
          Log.d("FCWidgetReceiver", "Widget retry update completed")
        }
      }
      else -> {
        Log.w("FCWidgetReceiver", "Unknown action: $action")
      }
    }
    
    Log.d("FCWidgetReceiver", "=== onReceive END ===")
  }
}
