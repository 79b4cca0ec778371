/*
 * Sends explicit broadcasts that carry either a single string value or a player list to a fixed
 * receiver class in each target package. Each send method checks its input and builds an Intent
 * whose component pins both the package and the receiver class. It then calls sendBroadcast once
 * for each package from resolveTargetPackages. sendPlayerList first validates and normalizes its
 * JSON. Every failure is logged and swallowed, so callers get no signal that a send did not
 * happen.
 */
package com.callalin.fcom

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Android 위젯에 데이터를 전송하는 플러그인
 */
object FCWidgetPlugin {

    private const val TAG = "FCWidgetPlugin"
    private val TARGET_PACKAGE = "com.callalin.fo4m"  // FO4M 단일 타겟 패키지명
    private const val DEBUG_MIRROR_PACKAGE = "com.callalin.fcwidgetlib"
    /**
     * Combined with each package name into a ComponentName, so the broadcast goes only to this
     * class inside that package.
     */
    private const val RECEIVER_CLASS = "com.callalin.fcom.FCWidgetReceiver"

    private const val ACTION_SAVE_NEXON_SN = "com.callalin.fcom.SAVE_NEXON_SN"
    private const val ACTION_SAVE_PLAYER_LIST = "com.callalin.fcom.SAVE_PLAYER_LIST"
    private const val EXTRA_NEXON_SN = "nexonSN"
    private const val EXTRA_PLAYER_LIST = "playerList"

    /**
     * Returns a one-element list holding TARGET_PACKAGE. distinct() removes duplicates if more
     * entries are added to the list.
     */
    private fun resolveTargetPackages(context: Context): List<String> {
        val packages = mutableListOf<String>()
        packages.add(TARGET_PACKAGE)  // FO4M만 사용
        return packages.distinct()
    }

    /**
     * 넥슨SN을 보내는 함수
     *
     * @param context Android Context
     * @param nexonSN 저장할 넥슨SN
     */
    @JvmStatic
    fun sendBroadcast(context: Context?, nexonSN: String) {
        // A null context is logged and the method returns without sending or throwing.
        if (context == null) {
            Log.e(TAG, "Context is null! Cannot send broadcast.")
            return
        }

        try {
            val targetPackages = resolveTargetPackages(context)
            for (packageName in targetPackages) {
                val intent = Intent(ACTION_SAVE_NEXON_SN).apply {
                    // 명시적 컴포넌트를 지정하여 특정 패키지로만 브로드캐스트 전송
                    component = ComponentName(packageName, RECEIVER_CLASS)
                    putExtra(EXTRA_NEXON_SN, nexonSN)
                }
                context.sendBroadcast(intent)
                Log.d(TAG, "Broadcast sent - Action: $ACTION_SAVE_NEXON_SN, Package: $packageName, nexonSN: $nexonSN")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send broadcast: ${e.message}", e)
        }
    }

    @JvmStatic
    fun sendBroadcastUsingHelper(context: Context?, nexonSN: String) {
        if (context == null) {
            Log.e(TAG, "Context is null! Cannot send broadcast.")
            return
        }

        try {
            val targetPackages = resolveTargetPackages(context)
            for (packageName in targetPackages) {
                // This differs from sendBroadcast only in that FCWidgetReceiver.createIntent
                // builds the Intent. A single log line is written after the loop and lists all
                // targets.
                val intent = FCWidgetReceiver.createIntent(context, nexonSN, packageName)
                context.sendBroadcast(intent)
            }
            Log.d(TAG, "Broadcast sent using helper - targets=${targetPackages.joinToString()}, nexonSN: $nexonSN")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send broadcast using helper: ${e.message}", e)
        }
    }

    /**
     * 선수 리스트를 보내는 함수
     *
     * @param context Android Context
     * @param playerListJson JSON 형식의 선수 리스트 문자열
     * 예: JSONObject: {"players": [...]} 또는 JSONArray: [...]
     */
    @JvmStatic
    fun sendPlayerList(context: Context?, playerListJson: String) {
        if (context == null) {
            Log.e(TAG, "Context is null! Cannot send player list.")
            return
        }

        // Empty or whitespace-only input returns early with a warning, before any JSON parsing.
        if (playerListJson.isBlank()) {
            Log.w(TAG, "Player list JSON is empty!")
            return
        }

        try {
            // JSON 유효성 검사 및 선수 개수 확인
            val playerCount: Int
            val playerListArray: org.json.JSONArray

            val trimmed = playerListJson.trim()
            // The parse path depends on the first non-whitespace character: "{" takes the object
            // path, and anything else is parsed as an array. For example, ' {"players":[{},{}]}'
            // gives 2 players, '[{}]' gives 1, and 'abc' throws JSONException from JSONArray.
            if (trimmed.startsWith("{")) {
                // JSONObject 시도
                val jsonObject = JSONObject(playerListJson)
                // Without a "players" key the method returns without broadcasting. If the key is
                // present but is not an array, getJSONArray throws JSONException, which is caught
                // below.
                if (jsonObject.has("players")) {
                    playerListArray = jsonObject.getJSONArray("players")
                    playerCount = playerListArray.length()
                    Log.d(TAG, "JSONObject 형식 감지, 'players' 배열 추출")
                } else {
                    Log.e(TAG, "JSONObject에 'players' 키가 없습니다")
                    return
                }
            } else {
                // JSONArray 시도
                playerListArray = JSONArray(playerListJson)
                playerCount = playerListArray.length()
                Log.d(TAG, "JSONArray 형식 감지")
            }

            val targetPackages = resolveTargetPackages(context)
            for (packageName in targetPackages) {
                val intent = Intent(ACTION_SAVE_PLAYER_LIST).apply {
                    // 명시적 컴포넌트를 지정하여 특정 패키지로만 브로드캐스트 전송
                    component = ComponentName(packageName, RECEIVER_CLASS)
                    // The array is re-serialized, so the receiver always gets a bare JSON array,
                    // even when the input was wrapped as {"players": ...}. Any other keys of the
                    // object are dropped.
                    putExtra(EXTRA_PLAYER_LIST, playerListArray.toString())
                }
                context.sendBroadcast(intent)
            }
            Log.d(
                TAG,
                "Player list broadcast sent - targets=${targetPackages.joinToString()}, players=$playerCount"
            )
        } catch (e: JSONException) {
            Log.e(TAG, "Invalid JSON format: ${e.message}", e)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send player list: ${e.message}", e)
        }
    }

}
