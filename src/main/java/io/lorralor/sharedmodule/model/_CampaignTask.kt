package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

// A campaign's tasks, the ones each participant must do and the ones they may do
@Serializable
data class _CampaignTask(
    val required: List<_CampaignTaskDetail>? = null,
    val optional: List<_CampaignTaskDetail>? = null
)
