package com.callalin.fcom

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.math.BigDecimal
import java.text.DecimalFormat
import org.json.JSONArray
import org.json.JSONObject

/**
 * 위젯별 구성 정보 저장/로드 관리 클래스
 * SharedPreferences를 사용하여 각 위젯의 앱 위젯 ID별로 구성 정보를 저장합니다.
 */
object FCWidgetConfig {
    
    const val PREFS_NAME = "com.callalin.fcom_prefs"
    private const val PREF_PREFIX_KEY = "fc_widget_"
    /**
     * XOR with a fixed key is its own inverse, so encNexonSN(encNexonSN(x)) == x for every Long.
     */
    private const val EncNexonSN_Key: Long = 820201023L
    
    /**
     * SharedPreferences 인스턴스 반환
     */
    private fun getPrefs(context: Context): android.content.SharedPreferences {
        val appContext = context.applicationContext
        Log.d("FCWidgetConfig", "getPrefs - context.packageName: ${context.getPackageName()}, " +
                "appContext.packageName: ${appContext.getPackageName()}")
        
        // MODE_PRIVATE(0)로 생성하여 동일 앱 내에서만 접근 가능
        try {
            val prefs = appContext.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
            Log.d("FCWidgetConfig", "getPrefs - SharedPreferences 생성 성공: $PREFS_NAME")
            return prefs
        } catch (e: Exception) {
            Log.e("FCWidgetConfig", "getPrefs - SharedPreferences 생성 실패: ${e.message}", e)
            // Rethrown, so every method without its own try sees the failure directly.
            throw e
        }
    }
    
    // ==================== 위젯 공통 설정 메서드 ====================
    
    /**
     * 위젯 설정 값을 SharedPreferences에 저장
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @param key 설정 키 (예: "background", "team_option")
     * @param value 저장할 값
     */
    fun saveWidgetPref(context: Context, appWidgetId: Int, key: String, value: String) {
        val prefs = getPrefs(context)
        val editor = prefs.edit()
        // Example: id 12 and key "background" give "fc_widget_12_background". deleteWidgetPref
        // relies on this exact shape.
        val prefKey = "${PREF_PREFIX_KEY}${appWidgetId}_${key}"
        editor.putString(prefKey, value)
        editor.commit()
    }
    
    /**
     * 위젯 설정 값을 SharedPreferences에서 로드
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @param key 설정 키 (예: "background", "team_option")
     * @return 저장된 값, 없으면 null
     */
    fun loadWidgetPref(context: Context, appWidgetId: Int, key: String): String? {
        val prefs = getPrefs(context)
        val prefKey = "${PREF_PREFIX_KEY}${appWidgetId}_${key}"
        return prefs.getString(prefKey, null)
    }
    
    /**
     * 위젯 설정 값을 SharedPreferences에서 로드 (기본값 지정 가능)
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @param key 설정 키 (예: "background", "team_option")
     * @param defaultValue 기본값
     * @return 저장된 값 또는 기본값
     */
    fun loadWidgetPref(context: Context, appWidgetId: Int, key: String, defaultValue: String): String {
        val prefs = getPrefs(context)
        val prefKey = "${PREF_PREFIX_KEY}${appWidgetId}_${key}"
        // getString throws ClassCastException if the key holds a non-String. The elvis only turns
        // the platform type into a non-null String.
        return prefs.getString(prefKey, defaultValue) ?: defaultValue
    }
    
    /**
     * 위젯 설정 값 삭제
     * @param context Context
     * @param appWidgetId 위젯 ID
     */
    fun deleteWidgetPref(context: Context, appWidgetId: Int) {
        val prefs = getPrefs(context)
        val editor = prefs.edit()
        
        // 모든 키 확인하여 해당 appWidgetId에 속한 키 삭제
        val allKeys = prefs.all.keys
        // Editor removals are buffered until commit, so the key set does not change during the
        // loop.
        for (key in allKeys) {
            // The trailing underscore keeps widget 1 from matching widget 12's keys. Global keys
            // such as "widget1_global_background" never start with this prefix and survive.
            if (key.startsWith("${PREF_PREFIX_KEY}${appWidgetId}_")) {
                editor.remove(key)
            }
        }
        
        editor.commit()
    }
    
    /**
     * 모든 FCWidget 설정 초기화
     * @param context Context
     */
    fun clearAllPrefs(context: Context) {
        val prefs = getPrefs(context)
        val editor = prefs.edit()
        // Wipes the entire prefs file, including nexonSN, player_list and every global and
        // per-widget setting, not just widget keys. apply() writes to disk asynchronously.
        editor.clear()
        editor.apply()
    }
    
    // ==================== NexonSN 명시적 저장/로드 메서드 ====================
    
    /**
     * 넥슨 SN을 SharedPreferences에 저장
     */
    fun saveNexonSN(context: Context, nexonSN: String) {
        try {
            val prefs = getPrefs(context)
            val editor = prefs.edit()
            editor.putString("nexonSN", nexonSN)
            
            // apply() 대신 commit() 사용하여 즉시 저장 확인
            val commitSuccess = editor.commit()
            Log.d("FCWidgetConfig", "saveNexonSN: $nexonSN, commit result: $commitSuccess")
            Log.d("FCWidgetConfig", "Package: ${context.packageName}, AppContext: ${context.applicationContext.packageName}")
            Log.d("FCWidgetConfig", "PREFS_NAME: $PREFS_NAME")
            
            if (!commitSuccess) {
                Log.e("FCWidgetConfig", "saveNexonSN - commit() 실패! 저장되지 않았습니다.")
            }
            
            // 저장 검증
            val verifyValue = prefs.getString("nexonSN", null)
            Log.d("FCWidgetConfig", "saveNexonSN - verification: saved value = $verifyValue")
            if (verifyValue != nexonSN) {
                Log.e("FCWidgetConfig", "saveNexonSN - 저장 검증 실패! 저장한 값: $nexonSN, 읽은 값: $verifyValue")
            }
        } catch (e: SecurityException) {
            Log.e("FCWidgetConfig", "saveNexonSN - 권한 오류: ${e.message}", e)
        } catch (e: Exception) {
            Log.e("FCWidgetConfig", "saveNexonSN - 저장 실패: ${e.message}", e)
        }
    }
    
    /**
     * 넥슨 SN을 SharedPreferences에서 로드
     */
    fun loadNexonSN(context: Context): String? {
        val prefs = getPrefs(context)
        val nexonSN = prefs.getString("nexonSN", null)
        Log.d("FCWidgetConfig", "loadNexonSN: $nexonSN, Package: ${context.packageName}")
        return nexonSN
    }
    
    /**
     * 넥슨 SN을 SharedPreferences에서 로드 (기본값 지정 가능)
     */
    fun loadNexonSN(context: Context, defaultValue: String): String {
        val prefs = getPrefs(context)
        val nexonSN = prefs.getString("nexonSN", defaultValue)
        Log.d("FCWidgetConfig", "loadNexonSN (with default): ${nexonSN ?: defaultValue}, Package: ${context.packageName}")
        return nexonSN ?: defaultValue
    }
    
    /**
     * 넥슨 SN을 SharedPreferences에서 삭제
     */
    fun deleteNexonSN(context: Context) {
        val prefs = getPrefs(context)
        val editor = prefs.edit()
        editor.remove("nexonSN")
        editor.apply()
    }
    
    // ==================== 위젯2 마지막 갱신 시간 저장/로드 메서드 ====================
    
    /**
     * 위젯2 마지막 갱신 시간을 저장
     */
    fun saveWidget2UpdateTime(context: Context, timestamp: Long) {
        val prefs = getPrefs(context)
        val editor = prefs.edit()
        editor.putLong("widget2_last_update_time", timestamp)
        editor.apply()
    }
    
    /**
     * 위젯2 마지막 갱신 시간을 로드
     */
    fun loadWidget2UpdateTime(context: Context): Long? {
        val prefs = getPrefs(context)
        val timestamp = prefs.getLong("widget2_last_update_time", 0L)
        // Stored values of 0 or below are reported as null, the same as never saved.
        return if (timestamp > 0L) timestamp else null
    }
    
    // ==================== 위젯 1, 2 공통 설정 메서드 ====================
    
    /**
     * 위젯 배경 값을 SharedPreferences에 저장
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @param backgroundResName 배경 리소스 이름 (예: "fc_widget_background1" 또는 "color_red")
     */
    fun saveWidgetBackground(context: Context, appWidgetId: Int, backgroundResName: String) {
        saveWidgetPref(context, appWidgetId, "background", backgroundResName)
        Log.d("FCWidgetConfig", "saveWidgetBackground - appWidgetId: $appWidgetId, background: $backgroundResName")
    }
    
    /**
     * 위젯 배경 인덱스를 SharedPreferences에 저장
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @param backgroundIndex 배경 인덱스 (예: "1", "2", ... "10")
     */
    fun saveWidgetBackgroundIndex(context: Context, appWidgetId: Int, backgroundIndex: String) {
        // Writes the same "background" key as saveWidgetBackground, so the last call wins. Readers
        // accept either a resource name or a bare index.
        saveWidgetPref(context, appWidgetId, "background", backgroundIndex)
        Log.d("FCWidgetConfig", "saveWidgetBackgroundIndex - appWidgetId: $appWidgetId, index: $backgroundIndex")
    }
    
    /**
     * 위젯 배경 값을 SharedPreferences에서 로드
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @return 저장된 배경 리소스 이름 (기본값: "fc_widget_background1")
     */
    fun loadWidgetBackground(context: Context, appWidgetId: Int): String {
        return loadWidgetPref(context, appWidgetId, "background", "fc_widget_background1")
    }

    /**
     * 위젯 배경 인덱스를 가져옴 (개별 위젯 설정 우선, 없으면 전체 설정, 그래도 없으면 "1")
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @return 배경 인덱스 문자열
     */
    fun getWidgetBackgroundIndex(context: Context, appWidgetId: Int): String {
        // The per-widget value wins. A global "color_" value comes back null from
        // loadWidget1GlobalBackgroundIndex, so it also ends at "1".
        val backgroundValue = loadWidgetPref(context, appWidgetId, "background")
            ?: loadWidget1GlobalBackgroundIndex(context)
            ?: "1"
        
        // "fc_widget_background" 형식은 숫자만 추출, "color_" 형식은 기본값 "1" 사용
        val index = when {
            // Strips the prefix, so "fc_widget_background7" → "7". A bare "fc_widget_background"
            // yields "", which getWidgetBackgroundResId then treats as red.
            backgroundValue.startsWith("fc_widget_background") -> backgroundValue.replace("fc_widget_background", "")
            backgroundValue.startsWith("color_") -> "1"
            else -> backgroundValue
        }
        Log.d("FCWidgetConfig", "getWidgetBackgroundIndex - appWidgetId: $appWidgetId, index: $index")
        return index
    }

    @Deprecated("Use getWidgetBackgroundIndex instead")
    fun getWidgetBackgroundValue(context: Context, appWidgetId: Int): String {
        return getWidgetBackgroundIndex(context, appWidgetId)
    }

    /**
     * 위젯 배경 인덱스에 해당하는 drawable 리소스 ID 반환
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @return 배경 drawable 리소스 ID
     */
    fun getWidgetBackgroundResId(context: Context, appWidgetId: Int): Int {
        val backgroundIndex = getWidgetBackgroundIndex(context, appWidgetId)
        val colors = listOf("red", "green", "blue", "skyblue", "orange", "yellow", "purple", "gray", "white", "black")
        
        // 인덱스(1~10)를 색상 목록 위치로 변환, 숫자가 아니면 첫 번째 색상 사용
        val colorIndex = try {
            // Clamps to 1..10, then shifts to 0..9. For example "4" → 3 → "bg_2x2_skyblue_img",
            // "0" → red and "15" → black. "" or "abc" throws and falls to 0, which is red.
            backgroundIndex.toInt().coerceIn(1, 10) - 1
        } catch (e: Exception) {
            0
        }
        val resName = "bg_2x2_${colors[colorIndex]}_img"
        // getIdentifier returns 0 when no drawable has that name.
        var resId = context.resources.getIdentifier(resName, "drawable", context.packageName)
        if (resId != 0) {
            Log.d("FCWidgetConfig", "getWidgetBackgroundResId - appWidgetId: $appWidgetId, index: $backgroundIndex, resName: $resName, resId: $resId")
        } else {
            Log.w("FCWidgetConfig", "getWidgetBackgroundResId - 리소스를 찾을 수 없음: $resName, 기본 배경 사용 (bg_2x2_red_img)")
            resId = context.resources.getIdentifier("bg_2x2_red_img", "drawable", context.packageName)
            if (resId == 0) {
                // A compile-time ID, used only when both name lookups return 0.
                resId = R.drawable.fc_widget_background1
            }
        }
        return resId
    }

    /**
     * 위젯 1 배경 값을 SharedPreferences에 저장 (전체 배경 설정)
     * @param context Context
     * @param backgroundResName 배경 리소스 이름
     */
    fun saveWidget1GlobalBackground(context: Context, backgroundResName: String) {
        val prefs = getPrefs(context)
        val editor = prefs.edit()
        editor.putString("widget1_global_background", backgroundResName)
        editor.commit()
        Log.d("FCWidgetConfig", "saveWidget1GlobalBackground - background: $backgroundResName")
    }

    /**
     * 위젯 1 배경 인덱스 값을 SharedPreferences에 저장 (전체 배경 설정)
     * @param context Context
     * @param backgroundIndex 배경 인덱스 (예: "1", "2", ... "10")
     */
    fun saveWidget1GlobalBackgroundIndex(context: Context, backgroundIndex: String) {
        val prefs = getPrefs(context)
        val editor = prefs.edit()
        editor.putString("widget1_global_background", backgroundIndex)
        editor.commit()
        Log.d("FCWidgetConfig", "saveWidget1GlobalBackgroundIndex - index: $backgroundIndex")
    }

    /**
     * 위젯 1 배경 값을 SharedPreferences에서 로드 (전체 배경 설정)
     * @param context Context
     * @return 리소스 이름 또는 null
     */
    fun loadWidget1GlobalBackground(context: Context): String? {
        val prefs = getPrefs(context)
        return prefs.getString("widget1_global_background", null)
    }

    /**
     * 위젯 1 배경 인덱스를 SharedPreferences에서 로드 (전체 배경 설정)
     * @param context Context
     * @return 배경 인덱스 또는 null
     */
    fun loadWidget1GlobalBackgroundIndex(context: Context): String? {
        val prefs = getPrefs(context)
        val backgroundValue = prefs.getString("widget1_global_background", null)
        
        // null이면 null 반환
        if (backgroundValue == null) return null
        
        // 새 형식 "fc_widget_background1", "fc_widget_background2" 등에서 숫자 추출
        if (backgroundValue.startsWith("fc_widget_background")) {
            return backgroundValue.replace("fc_widget_background", "")
        }
        // 기존 형식 "color_red" 등은 null 반환 (기본값 사용)
        if (backgroundValue.startsWith("color_")) {
            return null
        }
        // 그 외의 경우 그대로 반환
        return backgroundValue
    }
    
    /**
     * 위젯 1 전체 배경 설정을 삭제
     * @param context Context
     */
    fun clearWidget1GlobalBackground(context: Context) {
        val prefs = getPrefs(context)
        val editor = prefs.edit()
        editor.remove("widget1_global_background")
        editor.commit()
        Log.d("FCWidgetConfig", "clearWidget1GlobalBackground - 위젯 1번 전체 배경 설정 삭제")
    }
    
    /**
     * 위젯 1 팀 선택 옵션을 SharedPreferences에 저장
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @param teamOption 팀 선택 옵션 문자열 (예: "logo")
     */
    fun saveWidget1TeamOption(context: Context, appWidgetId: Int, teamOption: String) {
        saveWidgetPref(context, appWidgetId, "team_option", teamOption)
        Log.d("FCWidgetConfig", "saveWidget1TeamOption - appWidgetId: $appWidgetId, option: $teamOption")
    }
    
    /**
     * 위젯 1 팀 선택 옵션을 SharedPreferences에서 로드
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @return 팀 선택 옵션 문자열 또는 null
     */
    fun loadWidget1TeamOption(context: Context, appWidgetId: Int): String? {
        return loadWidgetPref(context, appWidgetId, "team_option")
    }
    
    /**
     * 위젯 1 번 전체 팀 선택옵션을 SharedPreferences에 저장
     * @param context Context
     * @param teamOption 팀 선택 옵션 문자열 (예: "logo")
     */
    fun saveWidget1GlobalTeamOption(context: Context, teamOption: String) {
        val prefs = getPrefs(context)
        val editor = prefs.edit()
        editor.putString("widget1_global_team_option", teamOption)
        editor.commit()
        Log.d("FCWidgetConfig", "saveWidget1GlobalTeamOption - option: $teamOption")
    }
    
    /**
     * 위젯 1 번 전체 팀 선택옵션을 SharedPreferences에서 로드
     * @param context Context
     * @return 팀선택옵션 문자열 또는 null
     */
    fun loadWidget1GlobalTeamOption(context: Context): String? {
        val prefs = getPrefs(context)
        return prefs.getString("widget1_global_team_option", null)
    }
    
    /**
     * 위젯 1 팀선택옵션 값을 가져옴 (개별 위젯 설정 우선, 없으면 전체 설정, 그래도 없으면 기본값)
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @return 팀선택옵션 문자열 또는 "logo" (기본값)
     */
    fun getWidget1TeamOption(context: Context, appWidgetId: Int): String {
        // 1. 개별 위젯 설정 확인
        // 2. 전체 설정 확인
        // 3. 기본값
        val option = loadWidget1TeamOption(context, appWidgetId)
            ?: loadWidget1GlobalTeamOption(context)
            ?: "logo"
        Log.d("FCWidgetConfig", "getWidget1TeamOption - appWidgetId: $appWidgetId, option: $option")
        return option
    }
    
    // ==================== 위젯 3번 설정 메서드 ====================
    
    /**
     * 위젯 3번 선수 정보 저장
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @param playerId 선수 코드
     * @param enhance 선수 강화 수치
     * @param name 선수 이름
     */
    fun saveWidget3SelectedPlayer(context: Context, appWidgetId: Int, playerId: String, enhance: Int, name: String) {
        saveWidgetPref(context, appWidgetId, "selected_player_id", playerId)
        saveWidgetPref(context, appWidgetId, "selected_player_enhance", enhance.toString())
        saveWidgetPref(context, appWidgetId, "selected_player_name", name)
        Log.d("FCWidgetConfig", "saveWidget3SelectedPlayer - appWidgetId: $appWidgetId, playerId: $playerId, enhance: $enhance, name: $name")
    }
    
    /**
     * 위젯 3번 선수 정보 조회
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @return 선수 정보 객체 또는 null (선택할 수 있는 선수가 없으면 null)
     */
    fun getWidget3SelectedPlayer(context: Context, appWidgetId: Int): SelectedPlayerInfo? {
        // Loaded first because every branch, including each fallback, needs the current list.
        val playerList = loadPlayerList(context)

        // 저장된 선수 정보 조회
        val playerId = loadWidgetPref(context, appWidgetId, "selected_player_id")
        val enhanceStr = loadWidgetPref(context, appWidgetId, "selected_player_enhance")
        // The name is not checked; only id and enhance must match the list. A missing name becomes
        // "".
        val name = loadWidgetPref(context, appWidgetId, "selected_player_name") ?: ""
        
        // Both id and enhance must be present. Otherwise the max-id fallback runs and overwrites
        // all three fields.
        if (playerId != null && enhanceStr != null) {
            try {
                val enhance = enhanceStr.toInt()
                // 저장값이 최신 선수 목록에 존재하는지 검증
                if (containsPlayer(playerList, playerId, enhance)) {
                    return SelectedPlayerInfo(playerId, enhance, name)
                }
                // 저장값이 목록에 없으면 id가 가장 큰 선수로 폴백
                return fallbackSelection(playerList, context, appWidgetId, "saved_value_not_in_player_list")
            } catch (e: Exception) {
                Log.e("FCWidgetConfig", "Error parsing enhance: ${e.message}", e)
                return fallbackSelection(playerList, context, appWidgetId, "invalid_saved_enhance")
            }
        }
        
        // 저장값 자체가 없으면 id가 가장 큰 선수를 기본값으로 사용하고 바로 저장까지 수행
        return fallbackSelection(playerList, context, appWidgetId, "saved_value_missing")
    }

    /**
     * Persists the chosen player, so merely reading widget 3 settings writes prefs whenever the
     * saved pick is missing, unparsable or no longer in the list.
     */
    private fun fallbackSelection(playerList: List<PlayerInfo>, context: Context, appWidgetId: Int, reason: String): SelectedPlayerInfo? {
        // With an empty player list nothing is saved, and the old unmatched values stay in
        // storage.
        val fallbackPlayer = getPlayerWithMaxId(playerList) ?: return null
        saveWidget3SelectedPlayer(context, appWidgetId, fallbackPlayer.id, fallbackPlayer.enhance, fallbackPlayer.name)
        Log.d("FCWidgetConfig", "getWidget3SelectedPlayer - fallback selected max id: appWidgetId=$appWidgetId, playerId=${fallbackPlayer.id}, reason=$reason")
        return SelectedPlayerInfo(fallbackPlayer.id, fallbackPlayer.enhance, fallbackPlayer.name)
    }
    
    /**
     * 위젯 3번 선수 코드 조회 (편의 메서드)
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @return 선수 코드 또는 null
     */
    fun getWidget3SelectedPlayerId(context: Context, appWidgetId: Int): String? {
        // Runs the full lookup, so it can also persist a fallback. Calling this and
        // getWidget3SelectedPlayerEnhance reads prefs and parses the list twice.
        val playerInfo = getWidget3SelectedPlayer(context, appWidgetId)
        return playerInfo?.playerId
    }
    
    /**
     * 위젯 3번 선수 강화 수치 조회 (편의 메서드)
     * @param context Context
     * @param appWidgetId 위젯 ID
     * @return 선수 강화 수치 또는 null
     */
    fun getWidget3SelectedPlayerEnhance(context: Context, appWidgetId: Int): Int? {
        val playerInfo = getWidget3SelectedPlayer(context, appWidgetId)
        return playerInfo?.enhance
    }

    /**
     * 선수 목록에서 id가 가장 큰 선수를 반환
     */
    private fun getPlayerWithMaxId(playerList: List<PlayerInfo>): PlayerInfo? {
        // Ids are compared by numeric value first and by string only to break ties, so "1000"
        // beats "900" even though "900" is greater as text. Ids that are not numbers count as 0,
        // and "7" beats "007" on the string tiebreak.
        return playerList.maxWithOrNull(compareBy(
            { it.id.toLongOrNull() ?: 0L },
            { it.id }
        ))
    }

    /**
     * 주어진 id/enhance 조합이 선수 목록에 존재하는지 확인
     */
    private fun containsPlayer(playerList: List<PlayerInfo>, playerId: String, enhance: Int): Boolean {
        if (playerList.isEmpty()) return false
        return playerList.any { it.id == playerId && it.enhance == enhance }
    }
    
    /**
     * 선수 정보를 담는 데이터 클래스
     */
    data class SelectedPlayerInfo(
        val playerId: String,
        val enhance: Int,
        val name: String
    )
    
    // ==================== 넥슨 SN 변환 메서드 ====================
    
    /**
     * 넥슨 SN을 위젯전용 확인값과 XOR 연산하여 암호화
     */
    fun encNexonSN(n8NexonSN: Long): Long {
        /**
         * The same call both encodes and decodes. The key is positive, so the result keeps the
         * sign of the input.
         */
        return (n8NexonSN xor EncNexonSN_Key)
    }
    
    /**
     * 넥슨 SN을 위젯전용 확인값과 XOR 연산하여 암호화 (숫자가 아니면 입력값 그대로 반환)
     */
    fun encNexonSNString(nexonSN: String): String {
        return try {
            // Non-numeric, empty or out-of-Long-range input throws here and is returned unchanged,
            // so callers cannot tell an encoded value from raw input that failed to parse.
            encNexonSN(nexonSN.toLong()).toString()
        } catch (e: Exception) {
            Log.e("FCWidgetConfig", "Error encrypting NexonSN: ${e.message}", e)
            nexonSN
        }
    }
    
    /**
     * 넥슨 SN이 유효한지 검증
     */
    fun isValidNexonSN(nexonSN: String?): Boolean {
        // Accepts any string that parses as a Long, including negative values. Null, empty and
        // overflowing strings give false.
        return nexonSN?.toLongOrNull() != null
    }
    
    // ==================== 선수 목록 저장/로드 메서드 ====================
    
    /**
     * 선수 정보를 담는 클래스
     */
    data class PlayerInfo(
        val id: String,
        val type: String,
        val name: String,
        val enhance: Int
    ) {
        fun toJson(): JSONObject {
            return JSONObject().apply {
                put("id", id)
                put("type", type)
                put("name", name)
                put("enhance", enhance)
            }
        }
        
        companion object {
            /**
             * Missing keys or a non-integer enhance throw JSONException, and loadPlayerList then
             * drops the whole list, not just this entry.
             */
            fun fromJson(json: JSONObject): PlayerInfo {
                return PlayerInfo(
                    id = json.getString("id"),
                    type = json.getString("type"),
                    name = json.getString("name"),
                    enhance = json.getInt("enhance")
                )
            }
        }
    }
    
    /**
     * 선수 목록을 JSON 문자열로 변환하여 저장
     */
    fun savePlayerList(context: Context, playerList: List<PlayerInfo>) {
        try {
            val prefs = getPrefs(context)
            val jsonArray = JSONArray()
            for (player in playerList) {
                jsonArray.put(player.toJson())
            }
            val editor = prefs.edit()
            // The whole list is replaced as one JSON array string on every save.
            editor.putString("player_list", jsonArray.toString())
            
            // apply() 대신 commit() 사용하여 즉시 저장 확인
            val commitSuccess = editor.commit()
            Log.d("FCWidgetConfig", "savePlayerList: ${playerList.size}명 저장, commit result: $commitSuccess")
        } catch (e: Exception) {
            Log.e("FCWidgetConfig", "savePlayerList - 저장 실패: ${e.message}", e)
        }
    }
    
    /**
     * JSON 문자열에서 선수 목록을 로드
     */
    fun loadPlayerList(context: Context): List<PlayerInfo> {
        try {
            val prefs = getPrefs(context)
            val jsonString = prefs.getString("player_list", null)
            // Null and "" both mean no list and give an empty result without parsing.
            if (jsonString == null || jsonString.isEmpty()) {
                Log.d("FCWidgetConfig", "loadPlayerList: 저장된 선수 리스트 없음")
                return emptyList()
            }
            
            val jsonArray = JSONArray(jsonString)
            val playerList = mutableListOf<PlayerInfo>()
            for (i in 0 until jsonArray.length()) {
                val playerJson = jsonArray.getJSONObject(i)
                playerList.add(PlayerInfo.fromJson(playerJson))
            }
            Log.d("FCWidgetConfig", "loadPlayerList: ${playerList.size}명 로드")
            return playerList
        } catch (e: Exception) {
            // Any malformed entry makes the whole list read as empty, which makes
            // getWidget3SelectedPlayer return null.
            Log.e("FCWidgetConfig", "loadPlayerList - 읽기 실패: ${e.message}", e)
            return emptyList()
        }
    }
    
    /**
     * 저장된 선수 리스트 삭제
     */
    fun deletePlayerList(context: Context) {
        val prefs = getPrefs(context)
        val editor = prefs.edit()
        editor.remove("player_list")
        editor.apply()
        Log.d("FCWidgetConfig", "deletePlayerList: 선수 리스트 삭제")
    }
    
    /**
     * 금액을 만/억/조/경 단위로 포맷
     */
    fun formatPrice(context: Context, price: BigDecimal): String {
        // Groups thousands using the default locale's separator.
        val df = DecimalFormat("#,###")
        
        // Thresholds are 10^4, 10^8, 10^12 and 10^16. Each branch divides by the lower bound of
        // its own range.
        val tenThousand = BigDecimal("10000")
        val hundredMillion = BigDecimal("100000000")
        val trillion = BigDecimal("1000000000000")
        val tenQuadrillion = BigDecimal("10000000000000000")
        
        return when {
            price < tenThousand -> {
                // 1만 미만
                context.getString(R.string.m_widget_price_unit1, df.format(price.toLong()))
            }
            price < hundredMillion -> {
                // 1만 ~ 1억 미만
                // Dividing by a power of ten always terminates, so divide() without a scale does
                // not throw here. Example: 56,789 → 5.6789 → 5, since toLong drops the fraction.
                val value = price.divide(tenThousand).toLong()
                context.getString(R.string.m_widget_price_unit2, df.format(value))
            }
            price < trillion -> {
                // 1억 ~ 1조 미만
                val unit1 = price.divide(hundredMillion).toLong()
                // Example: 123,456,789 gives unit1 1 and unit2 2,345 (remainder 23,456,789 ÷
                // 10,000, truncated).
                val unit2 = price.remainder(hundredMillion).divide(tenThousand).toLong()
                if (unit2 == 0L) {
                    context.getString(R.string.m_widget_price_unit3, df.format(unit1))
                } else {
                    context.getString(R.string.m_widget_price_unit3_with_man, df.format(unit1), df.format(unit2))
                }
            }
            price < tenQuadrillion -> {
                // 1조 ~ 1경 미만
                val unit1 = price.divide(trillion).toLong()
                // Example: 1,500,000,000,000 gives unit1 1 and unit2 5,000.
                val unit2 = price.remainder(trillion).divide(hundredMillion).toLong()
                if (unit2 == 0L) {
                    context.getString(R.string.m_widget_price_unit4, df.format(unit1))
                } else {
                    context.getString(R.string.m_widget_price_unit5, df.format(unit1), df.format(unit2))
                }
            }
            else -> {
                // 1경 이상
                val unit1 = price.divide(tenQuadrillion).toLong()
                val unit2 = price.remainder(tenQuadrillion).divide(trillion).toLong()
                // unit2 is passed even when it is 0, unlike the two branches above.
                context.getString(R.string.m_widget_price_unit6, df.format(unit1), df.format(unit2))
            }
        }
    }
}
