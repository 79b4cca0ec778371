package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmSurveyPack
import io.lorralor.sharedmodule.model.LogInData

/**
 * The app test's state on this device. A non-null force flag overrides what the login payload says.
 */
object KmmRemoteAppTestDataManager {
    var forceHideHover: Boolean? = null
    var forceStream: Boolean? = null

    // The latest login's payload; null when signed out
    var logInData: LogInData? = null

    // In-app survey packs that commands asked for, oldest first
    private val inAppSurveyPacks = mutableListOf<KmmSurveyPack>()

    fun addInAppSurveyPackToQueue(pack: KmmSurveyPack) {
        synchronized(inAppSurveyPacks) { inAppSurveyPacks.add(pack) }
    }

    fun getCurrentSurveyPackToShow(): KmmSurveyPack? = synchronized(inAppSurveyPacks) { inAppSurveyPacks.firstOrNull() }

    fun removeInAppSurveyPackFromQueue(pack: KmmSurveyPack) {
        synchronized(inAppSurveyPacks) { inAppSurveyPacks.remove(pack) }
    }

    fun clear() {
        logInData = null
        synchronized(inAppSurveyPacks) { inAppSurveyPacks.clear() }
    }
}
