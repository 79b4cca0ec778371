/*
 * Builds the body of the one-time-password sign-in request, which is sent through the Bolt request
 * base to its fixed path with common crypto. Callers fill the public credential properties, and
 * messageBody then combines them with the request configuration into a map with two levels:
 * required keys at the top and a nested "optional" map. The device, token, security and auth
 * identifier accessors all forward to the default bodies in NXPAuthCredentialRequest.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.isValidEmail
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.interfaces.NXPAuthCredentialRequest

class NXPSignInWithNexonOtpRequest(
    authRequestCredential: NXPAuthRequestCredential,
    requestConfiguration: NXPRequestConfiguration
) : NXPBoltRequestBase(authRequestCredential, requestConfiguration), NXPAuthCredentialRequest {

    /**
     * Sent only if it passes isValidEmail; otherwise the optional email key carries an empty
     * string.
     */
    override var email: String? = null
    override var userID: String = ""
    override var password: String = ""
    /**
     * Sent as memType, so the default 0 goes out when no provider is set.
     */
    override var providerCode: Int = 0
    override val path: String = "/sdk/signInWithNexonOTP.nx"
    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON
    override var facebookBizToken: String? = null
    override var refreshToken: String? = null
    override var autoLogin: Boolean? = null
    override var securityToken: String? = null
    /**
     * Kept as text but sent as a number: "12345" becomes 12345L, while null or a value like "12a"
     * becomes 0L.
     */
    override var memberSN: String? = null
    override var platformType: String? = null
    override var platformUserID: String? = null
    override var securityState: Long? = null

    /**
     * Each of these overrides uses a qualified super call, so the body that runs is the one in
     * NXPAuthCredentialRequest rather than any in NXPBoltRequestBase.
     */
    override fun setDeviceIdentifier(deviceIdentifier: String) {
        super<NXPAuthCredentialRequest>.setDeviceIdentifier(deviceIdentifier)
    }

    override fun setEncryptedMemberSN(memberSN: String?) {
        super<NXPAuthCredentialRequest>.setEncryptedMemberSN(memberSN)
    }

    override fun setCfToken(cfToken: String?) {
        super<NXPAuthCredentialRequest>.setCfToken(cfToken)
    }

    override fun setCfAltToken(cfAltToken: String?) {
        super<NXPAuthCredentialRequest>.setCfAltToken(cfAltToken)
    }

    override fun setAuthIdentifier(authIdentifier: String) {
        super<NXPAuthCredentialRequest>.setAuthIdentifier(authIdentifier)
    }

    override fun setSecurityId(securityId: String?) {
        super<NXPAuthCredentialRequest>.setSecurityId(securityId)
    }

    override fun getDeviceIdentifier() = super<NXPAuthCredentialRequest>.getDeviceIdentifier()

    override fun getSecurityId() = super<NXPAuthCredentialRequest>.getSecurityId()

    override fun getEncryptedMemberSN() = super<NXPAuthCredentialRequest>.getEncryptedMemberSN()

    override fun getCfToken() = super<NXPAuthCredentialRequest>.getCfToken()

    override fun getCfAltToken() = super<NXPAuthCredentialRequest>.getCfAltToken()

    override fun getAuthIdentifier() = super<NXPAuthCredentialRequest>.getAuthIdentifier()

    override fun messageBody(): Map<String, Any> {
        val xml = mutableMapOf<String, Any>()
        xml["userID"] = userID
        // The password is never put in the map as plain text, only as its base64 form from
        // NXStringUtil.
        xml["passwd"] = NXStringUtil.base64EncodeStr(password, 0)
        // An unset autoLogin is sent as false, so this key is always a boolean.
        xml["autoLogin"] = autoLogin ?: false
        xml["termsApiVer"] = this.requestConfiguration.termsApiVersion
        xml["memType"] = this.providerCode
        xml["uuid"] = this.requestConfiguration.uuid
        xml["uuid2"] = this.requestConfiguration.uuid2

        // Optional fields; nullable values without a default are only sent when present
        val optionalXml = mutableMapOf<String, Any>()
        // The keys from here to memberSN are always sent, with an empty string or 0L standing in
        // for absent values.
        optionalXml["fbBizToken"] = facebookBizToken ?: ""
        optionalXml["carrierName"] = NXPDevice.carrierName
        optionalXml["device"] = NXPDevice.deviceModel
        optionalXml["name"] = ""
        optionalXml["email"] = email?.takeIf { it.isValidEmail } ?: ""
        optionalXml["toySecurityToken"] = securityToken ?: ""
        optionalXml["memberSN"] = memberSN?.toLongOrNull() ?: 0L
        // Unlike the keys above, these four are left out of the map entirely when null.
        refreshToken?.let {  optionalXml["refreshToken"] = it }
        platformType?.let { optionalXml["platformType"] = it }
        platformUserID?.let { optionalXml["platformUserId"] = it }
        securityState?.let { optionalXml["securityState"] = it }

        // The optional fields sit under one key as a nested map, not beside the required ones.
        xml["optional"] = optionalXml
        return xml
    }
}
