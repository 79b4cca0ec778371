/*
 * Holds one serializable command: its filter decides whether a log model qualifies, and
 * getValidJob then copies the command's ID, action and one-time flag into a KmmJob, or returns
 * null.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmCommand(
    private val commandID: String,
    private val filter: KmmCommandFilterRes,
    private val action: KmmCommandAction,
    private val isOneTimeTrigger: Boolean = isOneTimeTriggerByDefault(action.type),
) {
    private fun getFilter(): KmmCommandFilterRes {
        return filter
    }

    fun getActionType(): KmmCommandActionType {
        return action.type
    }

    fun getCommandID(): String {
        return commandID
    }

    fun getValidJob(nxLog: KmmNXLogModel): KmmJob? {
        return if (isFilterSatisfied(nxLog)) {
            KmmJob(
                commandID = commandID,
                isOneTimeTrigger = isOneTimeTrigger,
                action = action
            )
        } else {
            null
        }
    }

    /**
     * Hands a raw log string straight to the filter, with no model built first.
     */
    fun isTypeInNXLog(nxLog: String): Boolean {
        return filter.isTypeInNXLog(nxLog)
    }

    private fun isFilterSatisfied(model: KmmNXLogModel): Boolean {
        return filter.isSatisfied(model)
    }

    private fun getAction(): KmmCommandAction {
        return action
    }

    private fun isOneTimeTriggerEnabled(): Boolean {
        return isOneTimeTrigger
    }
}
