/*
 * Wraps the Play Billing client so callers can connect, query product details and owned purchases,
 * run a purchase, and consume or acknowledge it, each as a suspend call returning a Result or a
 * GoogleStorePurchaseResult. startServiceConnection must run first: it builds the client with this
 * helper as the purchase listener. The query, purchase, consume and acknowledge calls fail early
 * while isReady is false. A purchase suspends in initiatePurchaseFlow, which keeps its
 * continuation and requested ids in fields; onPurchasesUpdated later resumes it, or sends updates
 * that don't match the request to the out-of-app callback. Most calls refresh the cached billing
 * config first, and that config feeds countryCode.
 */
package com.callalin.platform.ui.store.vendor.google.client

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey
import java.util.Collections
import java.util.LinkedList
import java.util.Queue
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Implements PurchasesUpdatedListener so that the client built in startServiceConnection delivers
 * purchase results to onPurchasesUpdated. The pending request lives in single fields, so only one
 * purchase flow can be tracked at a time.
 */
class GoogleStoreBillingClientHelper internal constructor() : PurchasesUpdatedListener {

    /**
     * One shared error returned by each guarded call while isReady is false, whether the client
     * was never built, is still connecting, or has been ended.
     */
    private val notInitializedError = NUIStoreErrors.vendorNotInitializedError("BillingClient is not ready. Try startServiceConnection().")

    /**
     * Assigned only in startServiceConnection. isReady and connectionState check isInitialized
     * before reading it, but updateBillingConfig reads it directly, so that call needs the
     * connection to have been started.
     */
    internal lateinit var billingClient: BillingClient

    /**
     * Set inside initiatePurchaseFlow's suspension and resumed by updatePurchases,
     * handlePurchasesError or destroy. Each of those calls clearPurchaseResponse right after
     * resuming, so a later update finds null and cannot resume the same continuation again.
     */
    private var purchaseResponseContinuation: CancellableContinuation<GoogleStorePurchaseResult>? = null
    /**
     * Receives updates that do not match a pending request, such as purchases finished outside the
     * app flow. The list is first filtered to the PURCHASED state.
     */
    private var outOfAppPurchasesCallback: OutOfAppPurchasesCallback? = null

    /**
     * Compared with the first product of an incoming purchase in isOutOfAppPurchases.
     */
    private var requestProductId: String? = null
    /**
     * Assigned only when initiatePurchaseFlow gets a non-empty profile id. It is matched against
     * the purchase's account profile id.
     */
    private var requestStampId: String? = null
    /**
     * Set on each initiatePurchaseFlow call. When it is true, handlePurchasesError fails at once
     * and skips the owned-item lookup. clearPurchaseResponse does not reset it.
     */
    private var isSubscriptionPurchases = false

    /**
     * Written only by updateBillingConfig after an OK response with a config, and set to null by
     * destroy.
     */
    private var billingConfig: BillingConfig? = null
    val countryCode: String
        get() = billingConfig?.countryCode ?: ""

    /**
     * All three must hold: the client is built, the client reports ready, and the connection state
     * is CONNECTED.
     */
    val isReady: Boolean
        get() = ::billingClient.isInitialized && billingClient.isReady && connectionState == BillingClient.ConnectionState.CONNECTED

    /**
     * Returns 0 without touching the client when startServiceConnection has not run yet.
     */
    val connectionState: Int
        get() = if (::billingClient.isInitialized) billingClient.connectionState else 0

    init {
        NUIStoreLog.dd("Create Google Billing Helper.")
    }

    /**
     * Fails any pending purchase before ending the connection, so a coroutine suspended in
     * initiatePurchaseFlow returns a Failure instead of waiting forever. The setup listener also
     * calls this when connection setup fails.
     */
    fun destroy() {
        NUIStoreLog.dd("Destroying the Billing Client.")

        purchaseResponseContinuation?.let {
            NUIStoreLog.d(Store.VENDOR, "In destroy, finished abnormally.")

            it.resume(
                GoogleStorePurchaseResult.Failure(
                    NUIStoreErrors.googleStoreError(
                        NUIGoogleStoreErrorCodeConstants.Error,
                        "In destroy, finished abnormally."
                    )
                )
            )
            clearPurchaseResponse()
        }

        if (::billingClient.isInitialized) {
            // The field stays initialized after endConnection, so from here on isReady depends on
            // the client's own reported state.
            billingClient.endConnection()
        }

        billingConfig = null
    }

    /**
     * Returns false without asking the client when it is not ready. Otherwise only an OK feature
     * response counts as support, and any other code is logged.
     */
    private fun areSubscriptionsSupported(): Boolean {
        if (!isReady) {
            return false
        }

        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val responseCode = billingResult.responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "areSubscriptionsSupported() got an error.",
                mapOf(StoreFeatureKey.StoreError to billingResult.toString())
            )
        }

        return responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Builds the queue that the recursive queries drain in order: INAPP first, then SUBS only when
     * subscriptions are supported. A new LinkedList is made on each call because the recursion
     * removes elements with poll.
     */
    private fun getSupportedProductType(): Queue<String> {
        return if (areSubscriptionsSupported()) {
            LinkedList<String>(
                listOf(
                    BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS
                )
            )
        } else {
            LinkedList<String>(
                Collections.singleton(
                    BillingClient.ProductType.INAPP
                )
            )
        }
    }

    /**
     * Replaces any earlier callback, since only one is held.
     */
    fun setOutOfAppPurchasesCallback(outOfAppPurchasesCallback: OutOfAppPurchasesCallback) {
        this.outOfAppPurchasesCallback = outOfAppPurchasesCallback
    }

    /**
     * Builds a new client on each call, replacing the field and registering this helper as the
     * listener. It then suspends until the setup listener reports success or failure.
     */
    suspend fun startServiceConnection(
        context: Context
    ) : Result<Unit> {
        NUIStoreLog.dd("Creating Billing Client.")
        // enablePendingPurchases lets PENDING purchases come back. updatePurchases and
        // handlePurchasesError turn those into Pending results.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        return suspendCancellableCoroutine {cont ->
            billingClient.startConnection(object: BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    val responseCode = billingResult.responseCode
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        NUIStoreLog.d(Store.VENDOR, "Setup successful.")
                        // The caller is resumed before the config refresh, so it does not wait for
                        // it. The refresh runs in its own IO scope, which the caller's
                        // cancellation does not reach.
                        cont.resume(Result.success(Unit))
                        CoroutineScope(Dispatchers.IO).launch {
                            updateBillingConfig()
                        }
                    } else {
                        NUIStoreLog.e(
                            Store.VENDOR,
                            "Setup finished.",
                            mapOf(
                                StoreFeatureKey.StoreError to billingResult.toString()
                            )
                        )

                        // Converts the setup code into an error for the caller, then tears down
                        // through destroy, which also fails any pending purchase.
                        cont.resume(Result.failure(GoogleStoreErrorConverter.convertCode(billingResult)))
                        destroy()
                    }
                }
                // Only logs the disconnect; nothing here reconnects.
                override fun onBillingServiceDisconnected() {
                    NUIStoreLog.d(Store.VENDOR, "Service disconnected.")
                }
            })
        }
    }

    /**
     * Starts a config refresh in the background without waiting for it, then sorts out the update
     * on the calling thread.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        CoroutineScope(Dispatchers.IO).launch {
            updateBillingConfig()
        }
        updatePurchases(billingResult, purchases)
    }

    /**
     * Decides whether an update falls outside the pending request, comparing only the first
     * purchase and its first product. Example: the request is product "a" with stamp "s". An
     * update for "b" returns true. An update for "a" with profile "s", or with no profile, returns
     * false. An update for "a" with profile "t" returns true. With no pending continuation or no
     * purchases, it returns true.
     */
    private fun isOutOfAppPurchases(purchases: List<Purchase>?, continuation: CancellableContinuation<GoogleStorePurchaseResult>?): Boolean {
        if (continuation == null) {
            NUIStoreLog.i(Store.VENDOR, "isOutOfAppPurchases:true, continuation:null")
            return true
        }

        if (purchases.isNullOrEmpty()) {
            NUIStoreLog.i(Store.VENDOR, "isOutOfAppPurchases:true, purchases:null or empty")
            return true
        }

        val purchase = purchases[0]
        val productId = purchase.products[0]
        val profileId = purchase.accountIdentifiers?.obfuscatedProfileId
        if (productId != requestProductId) {
            NUIStoreLog.i(Store.VENDOR, "isOutOfAppPurchases:true, pid not equals. requestProductId:$requestProductId, productId:$productId")
            return true
        }

        if (profileId.isNullOrEmpty()) {
            return false
        }

        if (profileId != requestStampId) {
            NUIStoreLog.i(Store.VENDOR, "isOutOfAppPurchases:true, stampId not equals. requestStampId:$requestStampId, profileId:$profileId")
            return true
        }

        return false
    }

    /**
     * An OK code either feeds the out-of-app callback or resumes the pending request according to
     * the purchase state. A cancellation or any other code reaches handlePurchasesError only while
     * a request is pending; otherwise it is only logged.
     */
    private fun updatePurchases(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Out-of-app updates include an OK response with no pending request. The callback
                // gets the filtered list, which may be empty.
                if (isOutOfAppPurchases(purchases, purchaseResponseContinuation)) {
                    NUIStoreLog.d(Store.VENDOR, "onPurchasesUpdated() - Out Of App Purchases.")
                    outOfAppPurchasesCallback?.onPurchaseUpdated(
                        filterGrantEntitlementOnPurchases(
                            purchases ?: emptyList()
                        )
                    )
                    return
                }

                // Narrows purchases to non-null for the lines that follow.
                if (purchases.isNullOrEmpty()) {
                    return
                }

                NUIStoreLog.dd("purchases item size:${purchases.size}")
                val existingPurchase = purchases.first()

                purchaseResponseContinuation?.let {
                    // PENDING maps to Pending, PURCHASED to Success, and any other state to
                    // Unhandled. Each result carries the first purchase.
                    when (existingPurchase.purchaseState) {
                        Purchase.PurchaseState.PENDING -> {
                            NUIStoreLog.v("onPurchasesUpdated() - the purchase is in a PENDING state.")
                            it.resume(GoogleStorePurchaseResult.Pending(existingPurchase))
                        }
                        Purchase.PurchaseState.PURCHASED -> {
                            NUIStoreLog.v("onPurchasesUpdated() - Successful purchase.")
                            it.resume(GoogleStorePurchaseResult.Success(existingPurchase))
                        }
                        else -> {
                            NUIStoreLog.i(Store.VENDOR, "onPurchasesUpdated() - the purchase is in a unhandled state. state:${existingPurchase.purchaseState}")
                            it.resume(GoogleStorePurchaseResult.Unhandled(existingPurchase))
                        }
                    }

                    clearPurchaseResponse()
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                NUIStoreLog.v("onPurchasesUpdated() - User canceled the purchase.")
                purchaseResponseContinuation?.let {
                    handlePurchasesError(billingResult, it)
                }
            }
            else -> {
                NUIStoreLog.e(
                    Store.VENDOR,
                    "onPurchasesUpdated() - Got an error.",
                    mapOf(
                        StoreFeatureKey.StoreError to billingResult.toString()
                    )
                )

                purchaseResponseContinuation?.let {
                    handlePurchasesError(billingResult, it)
                }
            }
        }
    }

    /**
     * A subscription error or a cancellation fails straight away with the converted code. For any
     * other in-app error it looks up owned INAPP purchases on IO and checks for the requested
     * product. If found, it resumes Pending when that purchase is pending and AlreadyOwned
     * otherwise; if not, it resumes Failure with the original error. Example: buying "coins" fails
     * while "coins" is already owned as PURCHASED, so the result is AlreadyOwned.
     */
    private fun handlePurchasesError(originalBillingResult: BillingResult, continuation: CancellableContinuation<GoogleStorePurchaseResult>) {
        val code = originalBillingResult.responseCode
        if (isSubscriptionPurchases || code == BillingClient.BillingResponseCode.USER_CANCELED) {
            continuation.resume(GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(originalBillingResult)))
            clearPurchaseResponse()
        } else {
            // Check whether the requested in-app item is already owned or still pending.
            CoroutineScope(Dispatchers.IO).launch {
                // Unfiltered, so a purchase still in PENDING stays in the list and can be reported
                // as Pending.
                val queryPurchasesResult = queryPurchases(BillingClient.ProductType.INAPP, false)
                if (queryPurchasesResult.isSuccess) {
                    val purchases = queryPurchasesResult.getOrThrow()
                    val purchase = purchases.firstOrNull { requestProductId == it.products[0] }

                    if (purchase != null) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                            continuation.resume(GoogleStorePurchaseResult.Pending(purchase))
                            clearPurchaseResponse()
                        } else {
                            continuation.resume(GoogleStorePurchaseResult.AlreadyOwned(purchase))
                            clearPurchaseResponse()
                        }

                    } else {
                        continuation.resume(
                            GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(originalBillingResult))
                        )
                        clearPurchaseResponse()
                    }
                }

                // When the lookup itself fails, the failure is logged, but the caller still gets
                // the original purchase error.
                if (queryPurchasesResult.exceptionOrNull() != null) {
                    val ex = queryPurchasesResult.exceptionOrNull() as NUIStoreError
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "Failed dispatchPendingStateItemAlreadyOwned(queryPurchases()).",
                        mapOf(
                            StoreFeatureKey.StoreError to ex.toString()
                        )
                    )

                    continuation.resume(GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(originalBillingResult)))
                    clearPurchaseResponse()
                }
            }
        }
    }

    /**
     * Returns the purchase only in the PURCHASED state. PENDING and any other state give null, and
     * the filter then drops them.
     */
    private fun handlePurchase(purchase: Purchase): Purchase? {
        NUIStoreLog.d(
            Store.VENDOR,
            "Got a verified.",
            mapOf(
                StoreFeatureKey.StoreVendorTransaction to purchase.toString()
            )
        )

        return if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            null
        } else purchase
    }

    /**
     * Used by both the out-of-app callback and granted queries, so those only ever see PURCHASED
     * purchases. A null or empty input gives an empty list.
     */
    private fun filterGrantEntitlementOnPurchases(purchases: List<Purchase>?): List<Purchase> {
        if (purchases.isNullOrEmpty()) return emptyList()

        return purchases.filter { handlePurchase(it) != null }
    }

    /**
     * Clears the pending request so that later updates count as out-of-app.
     * isSubscriptionPurchases is left as it is until the next initiatePurchaseFlow.
     */
    private fun clearPurchaseResponse() {
        purchaseResponseContinuation = null
        requestProductId = null
        requestStampId = null
    }

    /**
     * Sends the same ids once for each supported type and joins the results. Example: with ids [a,
     * b] and SUBS supported, it makes two queries, INAPP then SUBS, and ids of the other type just
     * don't come back.
     */
    suspend fun queryProductDetails(
        productIds: List<String>
    ): Result<List<ProductDetails>> {
        return queryProductDetailsForTypes(getSupportedProductType(), productIds, mutableListOf<ProductDetails>())
    }

    private suspend fun queryProductDetailsForTypes(
        requestProductTypes: Queue<String>,
        productIds: List<String>,
        productDetails: MutableList<ProductDetails>
    ): Result<List<ProductDetails>> {

        // Checked on every recursion step, so a disconnect partway through fails the whole call
        // and drops the details already gathered.
        if (!isReady) return Result.failure(notInitializedError)

        // Runs on every step, so the config is fetched once per product type. Each fetch suspends
        // until the config listener answers.
        updateBillingConfig()

        if (requestProductTypes.isEmpty()) {
            return Result.success(productDetails)
        }

        // poll returns null only on an empty queue, which the check above already handles.
        val productType = requestProductTypes.poll() ?: return Result.success(productDetails)

        val productList = productIds.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(productType)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        //get a ProductDetails
        val queryProductDetailsResult = withContext(Dispatchers.IO) {
                billingClient.queryProductDetails(params)
            }

        val billingResult = queryProductDetailsResult.billingResult
        val skuDetailsList = queryProductDetailsResult.productDetailsList
        // Any non-OK response for one type fails the whole query and discards results collected
        // for earlier types.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "ProductDetailsResponse($productType) - Got an error.",
                mapOf(
                    StoreFeatureKey.StoreError to billingResult.toString()
                )
            )

            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        NUIStoreLog.d(
            Store.VENDOR,
            "Response from Query ProductDetails($productType). productDetailsList: $skuDetailsList"
        )

        // A null list adds nothing, and the recursion moves on to the next type.
        if (skuDetailsList != null) {
            productDetails.addAll(skuDetailsList)
        }

        return queryProductDetailsForTypes(requestProductTypes, productIds, productDetails)
    }

    /**
     * Fails at once when not ready. Otherwise it builds flow params from the product type, records
     * the requested ids, launches the billing flow and suspends until updatePurchases,
     * handlePurchasesError or destroy resumes it.
     */
    suspend fun initiatePurchaseFlow(
        activity: Activity,
        productDetails: ProductDetails,
        obfuscatedAccountId: String?,
        obfuscatedProfileId: String?,
    ): GoogleStorePurchaseResult {

        if (!isReady) return GoogleStorePurchaseResult.Failure(notInitializedError)

        updateBillingConfig()

        NUIStoreLog.dd("Launching in-app purchase flow.")

        // Set before the offer check, so even an early return below leaves the flag matching this
        // product.
        isSubscriptionPurchases = BillingClient.ProductType.SUBS == productDetails.productType

        val productDetailsParamsList = if (isSubscriptionPurchases) {
            val subscriptionOfferDetails = productDetails.subscriptionOfferDetails

            // Subscriptions need an offer token. Without any offers the flow is never launched,
            // and the caller gets NotAvailableSubscriptionOffer.
            if (subscriptionOfferDetails.isNullOrEmpty()) {
                NUIStoreLog.e(Store.VENDOR, "unknown problem. can't request purchase flow.")
                return GoogleStorePurchaseResult.NotAvailableSubscriptionOffer
            }

            // Only the first listed offer is used.
            val offerToken = subscriptionOfferDetails[0].offerToken
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        } else {
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        }

        val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParamsList))
            .setIsOfferPersonalized(true)

        // Null or empty ids are left out of the params. Only the profile id is kept for matching
        // updates.
        if (obfuscatedAccountId?.isNotEmpty() == true) {
            billingFlowParamsBuilder.setObfuscatedAccountId(obfuscatedAccountId)
        }

        if (obfuscatedProfileId?.isNotEmpty() == true) {
            billingFlowParamsBuilder.setObfuscatedProfileId(obfuscatedProfileId)
            requestStampId = obfuscatedProfileId
        }

        // Recorded before suspending so that isOutOfAppPurchases can match the update that
        // follows.
        requestProductId = productDetails.productId

        // The continuation is stored before launchBillingFlow, so an update that arrives during
        // the launch finds it.
        return suspendCancellableCoroutine {cont ->
            purchaseResponseContinuation = cont
            billingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build())
        }
    }

    /**
     * Returns owned purchases of one type. With filterGranted set, only PURCHASED ones are kept. A
     * non-OK code becomes a failure through GoogleStoreErrorConverter.
     */
    suspend fun queryPurchases(
        productType: String,
        filterGranted: Boolean
    ): Result<List<Purchase>> {

        if (!isReady) return Result.failure(notInitializedError)

        updateBillingConfig()

        val params = QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build()

        val queryPurchasesResult = withContext(Dispatchers.IO) {
                billingClient.queryPurchasesAsync(params)
            }

        NUIStoreLog.d(
            Store.VENDOR,
            "Response from Query Purchases form ProductType($productType)"
        )

        val billingResult = queryPurchasesResult.billingResult
        val purchaseList = queryPurchasesResult.purchasesList
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "Querying purchases($productType) got an error.",
                mapOf(
                    StoreFeatureKey.StoreError to billingResult.toString()
                )
            )

            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        NUIStoreLog.d(Store.VENDOR, "Querying purchases successful.")

        return if (filterGranted) Result.success(filterGrantEntitlementOnPurchases(purchaseList))
        else Result.success(purchaseList)
    }

    /**
     * Collects granted purchases across all supported types, in queue order. It stops at the first
     * type that fails.
     */
    suspend fun queryPurchases(): Result<List<Purchase>> {
        return queryPurchasesForTypes(getSupportedProductType(), mutableListOf<Purchase>())
    }

    /**
     * Same recursion as queryProductDetailsForTypes, filling the shared list; an empty queue
     * returns what has been gathered.
     */
    private suspend fun queryPurchasesForTypes(
        requestProductTypes: Queue<String>,
        purchaseList: MutableList<Purchase>
    ): Result<List<Purchase>> {
        if (requestProductTypes.isEmpty()) {
            return Result.success(purchaseList)
        }

        val productType = requestProductTypes.poll() ?: return Result.success(purchaseList)

        // filterGranted is true, so PENDING purchases never appear in the combined list.
        val queryPurchasesResult = queryPurchases(productType, true)
        val exception = queryPurchasesResult.exceptionOrNull()
        if (exception != null) {
            NUIStoreLog.d(Store.VENDOR, "Failed response from Query Purchases($productType)")
            return Result.failure(exception)
        }
        val queryPurchases = queryPurchasesResult.getOrThrow()

        NUIStoreLog.d(Store.VENDOR, "Success response from Query Purchases($productType). purchases: $queryPurchases")
        if (queryPurchases.isNotEmpty()) {
            purchaseList.addAll(queryPurchases)
        }

        return queryPurchasesForTypes(requestProductTypes, purchaseList)
    }

    /**
     * Consumes the purchase and returns the token the client reports. Example: if the result
     * carries no token, the input token comes back unchanged.
     */
    suspend fun consume(purchaseToken: String): Result<String> {

        if (!isReady) return Result.failure(notInitializedError)

        updateBillingConfig()

        // Creating a ConsumeParams object with the purchaseToken
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        // Calling consumePurchase in another thread
        val consumeResult = withContext(Dispatchers.IO) {
            billingClient.consumePurchase(consumeParams)
        }

        val billingResult = consumeResult.billingResult
        // Falls back to the caller's token when the result carries none.
        val outToken = consumeResult.purchaseToken ?: purchaseToken

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "Consume async got an error.",
                mapOf(
                    StoreFeatureKey.StoreError to billingResult.toString()
                )
            )

            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        // Consume Success!
        NUIStoreLog.d(Store.VENDOR, "Consume async successful.")

        return Result.success(outToken)
    }

    /**
     * Acknowledges the purchase by token. Only an OK code succeeds, and anything else becomes a
     * failure through GoogleStoreErrorConverter.
     */
    suspend fun acknowledgePurchase(
        purchaseToken: String
    ): Result<Unit> {
        if (!isReady) return Result.failure(notInitializedError)

        updateBillingConfig()

        // Creating a acknowledgeParams object with the purchaseToken
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        // Calling acknowledgePurchase in another thread
        val billingResult = withContext(Dispatchers.IO) {
            billingClient.acknowledgePurchase(acknowledgeParams)
        }

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "Acknowledge async got an error.",
                mapOf(
                    StoreFeatureKey.StoreError to billingResult.toString()
                )
            )

            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        // Acknowledge Success!
        NUIStoreLog.d(Store.VENDOR, "Acknowledge async successful.")
        return Result.success(Unit)
    }

    /**
     * Suspends until the config listener answers and never fails the caller. A non-OK or null
     * response leaves the earlier cached config in place.
     */
    suspend fun updateBillingConfig() {
        suspendCancellableCoroutine<Unit> { cont ->
            val params = GetBillingConfigParams.newBuilder().build()
            billingClient.getBillingConfigAsync(params, object : BillingConfigResponseListener {
                override fun onBillingConfigResponse(
                    billingResult: BillingResult, billingConfig: BillingConfig?
                ) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                        this@GoogleStoreBillingClientHelper.billingConfig = billingConfig
                    }

                    // Resumed after every response, successful or not, so callers waiting on the
                    // refresh always continue.
                    cont.resume(Unit)
                }
            })
        }
    }

    /**
     * Implemented by the owner of this helper to receive out-of-app updates. The list has already
     * been reduced to PURCHASED purchases and may be empty.
     */
    interface OutOfAppPurchasesCallback {
        fun onPurchaseUpdated(purchases: List<Purchase>?)
    }
}
