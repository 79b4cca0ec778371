/*
 * Keeps a stored list of sessions for accounts signed in within the app, plus a per-user map of
 * display name and email, both kept as JSON strings in one preferences store. initialize must run
 * first: it opens the store, reads the max cache count and the auto-cache flag from the
 * application config, and registers one session observer and one token-update observer. A non-null
 * session refreshes display metadata for an already cached user. A null session drops the current
 * user's cached entry, unless clearCurrentSession has just set its flag. Token events for users
 * other than the current valid one either stash a refreshed copy for getTokenRefreshedAccount or
 * remove that account, and account-list writes commit synchronously and pass the resulting list to
 * registered observers.
 */
package com.callalin.core.auth.inappaccount

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXPEncryptedSharedPreferences
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXJsonUtil
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl
import com.callalin.core_ktx.core.networking.interfaces.NXPToyTokenEventPublisher
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/**
 * All state lives in this singleton. preferences is lateinit, so reading or writing the cache
 * before initialize throws UninitializedPropertyAccessException.
 */
object NXPInAppAccount {
    private const val TAG = "[NXPInAppAccount]"

    private const val INAPP_ACCOUNT_INFO_LIST = "InAppAccountInfoList"
    private const val INAPP_ACCOUNT_ALREADY_MIGRATED = "InAppAccountAlreadyMigrated"
    private const val INAPP_ACCOUNT_METADATA_MAP = "InAppAccountMetadataMap"
    private const val INAPP_ACCOUNT_METADATA_CUSTOM_DISPLAY_NAME = "customDisplayName"
    private const val INAPP_ACCOUNT_METADATA_DISPLAY_NAME = "displayName"
    private const val INAPP_ACCOUNT_METADATA_DISPLAY_EMAIL = "displayEmail"

    /**
     * Stays 0 until initialize reads the config, and is only returned by maxCacheableCount() here.
     */
    private var maxCacheableCount: Int = 0

    /**
     * When false, handleSessionChange never updates display metadata, even for cached accounts.
     */
    private var inAppLoginAutoCacheEnabled: Boolean = false

    private lateinit var preferences: SharedPreferences
    private var toySessionObserver: NXPToySessionObserver? = null
    private var toyTokenUpdateObserver: NXPToyTokenUpdateEvent? = null
    private val toyTokenUpdatePublisher: NXPToyTokenEventPublisher = NXPToyTokenEventPublisherImpl
    /**
     * The userId of the last non-null session seen. A later null session uses it to find which
     * cached entry to drop, and it is reset to "" afterwards.
     */
    private var cachedCurrentUserId: String = ""

    /**
     * Set by clearCurrentSession just before it pushes a null user. The next null session consumes
     * and resets it, so a deliberate clear keeps the cached account.
     */
    private var didSendClearUserEvent: Boolean = false

    /**
     * Holds at most one refreshed session. A newer token update overwrites one that has not been
     * read yet.
     */
    internal val tokenRefreshedSession = AtomicReference<NXToySession?>(null)

    /**
     * A copy-on-write list lets observers be added or removed while a notification is iterating,
     * without ConcurrentModificationException.
     */
    private val inAppAccountObserverList = CopyOnWriteArrayList<NXPInAppAccountObserver>()

    // 옵저버 추가/제거 메서드
    fun addObserver(observer: NXPInAppAccountObserver) {
        inAppAccountObserverList.add(observer)
    }

    fun removeObserver(observer: NXPInAppAccountObserver) {
        inAppAccountObserverList.remove(observer)
    }

    private fun notifyToObserver(cachedAccountList: List<NXToySession>) {
        val observers = inAppAccountObserverList.toList() // thread-safe snapshot

        ToyLog.dd("$TAG notifyToObserver - observerCount: ${observers.size}, accountCount: ${cachedAccountList.size}")
        observers.forEach { it.onChange(cachedAccountList) }
    }

    /**
     * Decodes the whole stored list on each access; nothing is cached in memory.
     */
    val cachedCount: Int
        get() {
            return cachedAccountList.size
        }

    /**
     * Each read parses JSON from preferences, and a missing key reads as "[]". Malformed JSON is
     * logged, and a null Gson result also becomes an empty list, so callers never get null.
     */
    val cachedAccountList: List<NXToySession>
        get() {
            val serializeNullsGson = NXPJsonUtil.serializeNullsGson
            val jsonString = preferences.getString(INAPP_ACCOUNT_INFO_LIST, null) ?: "[]"
            val cachedAccountList: List<NXToySession>? = try {
                serializeNullsGson.fromJson(jsonString, object : TypeToken<List<NXToySession>>() {}.type)
            } catch (e: Exception) {
                com.callalin.core_ktx.core.log.ToyLog.e(
                    DefaultCategory.COMMON,
                    "NXPJsonUtil.fromObject exception $e\n originalJsonString:$jsonString"
                )
                null
            }
            return cachedAccountList ?: emptyList()
        }

    /**
     * The anonymous TypeToken subclass keeps the nested generic type, so Gson can rebuild
     * Map<String, Map<String, String>>.
     */
    private fun cachedAccountMetadataMapTypeToken() = object : TypeToken<Map<String, Map<String, String>>>() {}

    /**
     * Each access calls edit() and gets a new Editor. Only calls chained on one access share it,
     * so each write must commit on that same chain.
     */
    private val editor: SharedPreferences.Editor
        get() = preferences.edit()

    /**
     * preferences is assigned before the observers are registered because their callbacks read it.
     * Repeat calls reopen the store and reread the config, but the observers are registered only
     * once.
     */
    fun initialize(applicationContext: Context) {
        ToyLog.dd("$TAG initialize")
        preferences = NXPEncryptedSharedPreferences(applicationContext, "encryptedInAppAccountInfoPref")
        maxCacheableCount = NXPApplicationConfigManager.getInstance().getInAppLoginMaxCacheCount()
        inAppLoginAutoCacheEnabled = NXPApplicationConfigManager.getInstance().getInAppLoginAutoCacheEnabled()
        ToyLog.dd("$TAG initialize - maxCacheableCount: $maxCacheableCount, inAppLoginAutoCacheEnabled: $inAppLoginAutoCacheEnabled")
        addToySessionObserver()
        addToyTokenUpdateObserver()
    }

    private fun addToySessionObserver() {
        if (toySessionObserver != null) return
        val newToySessionObserver = object : NXPToySessionObserver {
            override fun onSessionChanged(session: NXToySession?) {
                handleSessionChange(session)
            }
        }
        NXToySessionManager.getInstance().addToySessionObserver(newToySessionObserver)
        toySessionObserver = newToySessionObserver
    }

    /**
     * Example: user "A" signs in, so cachedCurrentUserId is "A". If a null session then arrives
     * with no clearCurrentSession before it, A's entry and metadata are removed. If
     * clearCurrentSession came first, the flag is consumed and A stays. Either way the id goes
     * back to "".
     */
    @Synchronized
    internal fun handleSessionChange(session: NXToySession?) {
        if (session != null) {
            cachedCurrentUserId = session.userId
            ToyLog.dd("$TAG handleSessionChange - session valid, userId: ${session.userId}")
            // Only updates metadata for accounts already in the list; it never adds the session to
            // the cache.
            if (isCachedAccount(cachedCurrentUserId) && inAppLoginAutoCacheEnabled) {
                updateDisplayMetadataFromSession(session)
            }
        } else {
            // 클리어 이벤트가 있었다면 여기도 isClear인 상황이거든
            // Case 2: API 요청으로 클리어 이벤트가 전송된 경우 (didSendClearUserEvent = true)
            //         - 세션을 정리만 하고 InAppAccount 삭제 X
            if (didSendClearUserEvent) {
                ToyLog.dd("$TAG handleSessionChange - session cleared by API request, keeping cache for userId: $cachedCurrentUserId")
                didSendClearUserEvent = false
            } else {
                // Case 1: 세션이 invalid된 경우 (didSendClearUserEvent = false)
                // - 캐시된 계정 중 데이터 삭제 동작 (toylog 남기기 필요)
                ToyLog.dd("$TAG handleSessionChange - session invalidated, removing cache for userId: $cachedCurrentUserId")
                // Nothing is removed when no cached session has this userId, including the "" left
                // after a previous null session.
                getCachedAccount(cachedCurrentUserId)?.let {
                    removeCachedAccount(it)
                }
            }

            cachedCurrentUserId = ""
        }
    }

    private fun addToyTokenUpdateObserver() {
        if (toyTokenUpdateObserver != null) return
        val toyTokenUpdateEvent = object : NXPToyTokenUpdateEvent {
            override fun onUpdateToken(
                guid: String?,
                npToken: String
            ) {
                // Events for the currently valid user are ignored here. If there is no valid
                // session, every non-null guid passes this check.
                if (guid != null && guid != NXToySessionManager.getInstance().getValidSession()?.userId) {
                    getCachedAccount(guid)?.let {
                        // The copy is only stashed in tokenRefreshedSession; the stored list still
                        // holds the earlier session.
                        val refreshed = it.copyWith(npToken)
                        tokenRefreshedSession.set(refreshed)
                        ToyLog.dd("$TAG onUpdateToken - cached token refreshed for guid: $guid")
                    }
                }
            }

            override fun onDeleteToken(
                guid: String?,
                npToken: String
            ) {
                // Same filter as onUpdateToken. removeCachedAccount also drops the account's
                // metadata.
                if (guid != null && guid != NXToySessionManager.getInstance().getValidSession()?.userId) {
                    getCachedAccount(guid)?.let {
                        ToyLog.dd("$TAG onDeleteToken - removing cached account for guid: $guid")
                        removeCachedAccount(it)
                    }
                }
            }
        }
        toyTokenUpdatePublisher.addToyTokenUpdateEventObserver(toyTokenUpdateEvent)
        toyTokenUpdateObserver = toyTokenUpdateEvent
    }

    /**
     * A linear scan over a freshly decoded list. The result matches getCachedAccount(guid) !=
     * null.
     */
    fun isCachedAccount(guid: String): Boolean {
        val accountList = cachedAccountList
        if (accountList.isEmpty()) return false
        accountList.forEach {
            if (it.userId == guid) {
                return true
            }
        }

        return false
    }

    /**
     * Returns the first session whose userId matches, so later duplicates are never returned.
     */
    fun getCachedAccount(guid: String): NXToySession? {
        cachedAccountList.forEach {
            if (it.userId == guid) {
                return it
            }
        }
        return null
    }

    /**
     * A blank guid returns early without decoding the metadata map.
     */
    private fun getCachedAccountMetadata(guid: String): Map<String, String> {
        if (guid.isBlank()) return emptyMap()
        return getCachedAccountMetadataMap()[guid]?.toMap() ?: emptyMap()
    }

    // guid 기준으로 가장 우선되는 계정 이름 제공
    // customDisplayName -> displayName 순으로 fallback 수행
    fun getCachedAccountDisplayName(guid: String): String? {
        // Fallback happens only when customDisplayName is absent. A stored blank custom name still
        // wins, whereas the email path trims it and turns blank into null.
        val metadata = getCachedAccountMetadata(guid)
        return metadata[INAPP_ACCOUNT_METADATA_CUSTOM_DISPLAY_NAME]
            ?: metadata[INAPP_ACCOUNT_METADATA_DISPLAY_NAME]
    }

    // 닉네임과 별개로 로그인 시각화에서 사용할 이메일 계열 필드를 조회
    fun getCachedAccountDisplayEmail(guid: String): String? {
        // The value is trimmed, and a blank or missing email gives null.
        return readMetadataValue(guid, INAPP_ACCOUNT_METADATA_DISPLAY_EMAIL)
    }

    @Synchronized
    fun setCachedAccountDisplayName(guid: String, displayName: String): Boolean {
        val metadataMap = getCachedAccountMetadataMap()
        val entryMap = metadataMap[guid]?.toMutableMap() ?: mutableMapOf()
        entryMap[INAPP_ACCOUNT_METADATA_CUSTOM_DISPLAY_NAME] = displayName
        metadataMap[guid] = entryMap
        saveCachedAccountMetadataMap(metadataMap)
        ToyLog.dd("$TAG setCachedAccountDisplayName - guid: $guid, $INAPP_ACCOUNT_METADATA_CUSTOM_DISPLAY_NAME: $displayName")
        return true
    }

    @Synchronized
    fun saveInAppAccountCache(session: NXToySession) {
        // Example: the list is [B(sn 5), C(sn 7)] and A(sn 5) is saved. Any entry equal to A is
        // removed, then B goes because it shares sn 5, and A is put first, giving [A, C]. Only the
        // first entry with the same sn is removed. An sn of 0 or less skips that step.
        val inAppAccountList = cachedAccountList.toMutableList()
        inAppAccountList.remove(session)
        if (session.memberSNForAutoSignIn > 0L) {
            // 다른 회원번호의 인앱계정은 살려두고, 같은 회원번호 == 다른 guid의 계정만 삭제하기 위함
            inAppAccountList.firstOrNull { it.memberSNForAutoSignIn == session.memberSNForAutoSignIn }?.let {
                inAppAccountList.remove(it)
            }
        }
        inAppAccountList.add(0, session)
        // A null encoding result is stored as "[]".
        editor.putString(INAPP_ACCOUNT_INFO_LIST, NXJsonUtil.toJsonString(inAppAccountList) ?: "[]").commit()
        ToyLog.dd("$TAG saveInAppAccountCache - userId: ${session.userId}, totalCount: ${inAppAccountList.size}")
        notifyToObserver(inAppAccountList.toList())
    }

    @Synchronized
    fun removeCachedAccount(session: NXToySession) {
        val inAppAccountList = cachedAccountList.toMutableList()
        val removed = inAppAccountList.remove(session)
        ToyLog.dd("$TAG removeCachedAccount - userId: ${session.userId}, removed: $removed, remainingCount: ${inAppAccountList.size}")
        editor.putString(INAPP_ACCOUNT_INFO_LIST, NXJsonUtil.toJsonString(inAppAccountList) ?: "[]").commit()
        removeCachedAccountMetadata(session.userId)
        notifyToObserver(inAppAccountList.toList())
    }

    @Synchronized
    fun removeAllCachedAccount() {
        ToyLog.dd("$TAG removeAllCachedAccount")
        // Both keys go in one commit. The migration flag is left in place.
        editor.remove(INAPP_ACCOUNT_INFO_LIST).remove(INAPP_ACCOUNT_METADATA_MAP).commit()
        notifyToObserver(emptyList())
    }

    fun maxCacheableCount(): Int {
        return maxCacheableCount
    }

    fun isInAppLoginAutoCacheEnabled(): Boolean {
        return inAppLoginAutoCacheEnabled
    }

    @Synchronized
    fun clearCurrentSession() {
        ToyLog.dd("$TAG clearCurrentSession - cachedCurrentUserId: $cachedCurrentUserId")
        didSendClearUserEvent = true
        NXToySessionManager.getInstance().onUpdateUser(null)
    }

    /**
     * Reads false until migrateInAppAccountCache commits the flag.
     */
    fun alreadyMigrated(): Boolean {
        return preferences.getBoolean(INAPP_ACCOUNT_ALREADY_MIGRATED, false)
    }

    @Synchronized
    fun migrateInAppAccountCache(session: NXToySession) {
        ToyLog.dd("$TAG migrateInAppAccountCache - userId: ${session.userId}")
        // The flag is committed only after the save, and removeAllCachedAccount does not reset it.
        saveInAppAccountCache(session)
        editor.putBoolean(INAPP_ACCOUNT_ALREADY_MIGRATED, true).commit()
    }

    fun getTokenRefreshedAccount(): NXToySession? {
        // getAndSet(null) hands each refreshed session to one caller once; a second call returns
        // null.
        val session = tokenRefreshedSession.getAndSet(null)
        ToyLog.dd("$TAG getTokenRefreshedAccount - userId: ${session?.userId}")
        return session
    }

    /**
     * Returns mutable copies so callers can edit and save them back. A missing key or malformed
     * JSON gives an empty map.
     */
    private fun getCachedAccountMetadataMap(): MutableMap<String, MutableMap<String, String>> {
        val serializeNullsGson = NXPJsonUtil.serializeNullsGson
        val jsonString = preferences.getString(INAPP_ACCOUNT_METADATA_MAP, null) ?: "{}"
        val metadataMap: Map<String, Map<String, String>>? = try {
            serializeNullsGson.fromJson(jsonString, cachedAccountMetadataMapTypeToken().type)
        } catch (e: Exception) {
            com.callalin.core_ktx.core.log.ToyLog.e(
                DefaultCategory.COMMON,
                "NXPJsonUtil.fromObject exception $e\n originalJsonString:$jsonString"
            )
            null
        }
        return metadataMap
            .orEmpty()
            .mapValues { entry -> entry.value.toMutableMap() }
            .toMutableMap()
    }

    private fun saveCachedAccountMetadataMap(metadataMap: Map<String, Map<String, String>>) {
        editor.putString(INAPP_ACCOUNT_METADATA_MAP, NXJsonUtil.toJsonString(metadataMap) ?: "{}").commit()
    }

    @Synchronized
    private fun updateDisplayMetadataFromSession(session: NXToySession) {
        val guid = session.userId
        // Only non-blank, trimmed values overwrite stored fields, and customDisplayName is never
        // touched. changed becomes true whenever a value exists, even one equal to what is stored,
        // so such calls rewrite the map.
        if (guid.isNullOrBlank()) return

        val metadataMap = getCachedAccountMetadataMap()
        val entryMap = metadataMap[guid]?.toMutableMap() ?: mutableMapOf()
        var changed = false

        session.nexonNickName.takeIfNonBlank()?.let {
            entryMap[INAPP_ACCOUNT_METADATA_DISPLAY_NAME] = it
            changed = true
        }
        session.maskedEmailId.takeIfNonBlank()?.let {
            entryMap[INAPP_ACCOUNT_METADATA_DISPLAY_EMAIL] = it
            changed = true
        }

        if (changed) {
            metadataMap[guid] = entryMap
            saveCachedAccountMetadataMap(metadataMap)
            ToyLog.dd("$TAG updateDisplayMetadataFromSession - guid: $guid")
        }
    }

    @Synchronized
    private fun removeCachedAccountMetadata(guid: String?) {
        // A null or blank guid returns early, and there is no write when the guid has no entry.
        val safeGuid = guid?.takeIf { it.isNotBlank() } ?: return
        val metadataMap = getCachedAccountMetadataMap()
        if (metadataMap.remove(safeGuid) == null) return
        saveCachedAccountMetadataMap(metadataMap)
    }

    private fun readMetadataValue(guid: String, key: String): String? {
        return getCachedAccountMetadata(guid)[key].takeIfNonBlank()
    }

    private fun String?.takeIfNonBlank(): String? {
        // Example: "  a  " becomes "a", while "   " and null both give null.
        return this?.trim()?.takeIf { it.isNotEmpty() }
    }
}
