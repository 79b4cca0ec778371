package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Properties
 * message: String
 * dataType: String
 * isFinished: Boolean
 * isDeleted: Boolean
 * interviewType: String
 * creator: KmmUser
 * interviewDuration: int
 */

@Serializable
data class KmmInviteSettingInformation (
        val message: String? = null,
        val title: String? = null,
        val interviewType: String? = null,
        val dataType:String? = null,
        val creator: KmmUser? = null,
        val isDeleted: Boolean = false,
        val isFinished: Boolean = false,
        val interviewDuration: Int = 30,
        val compensationDetail : _InterviewCompensation? = null
) : KmmParseObject()
