/*
 * Wraps the com.gaa.sdk.iap PurchaseClient so that its callback-based calls become suspend
 * functions that return Result values. startServiceConnection must succeed first, because every
 * other public call checks isReady and otherwise returns the shared not-initialized error at once.
 * Product, consume and purchase queries resume their own continuation from the listener passed to
 * the SDK. A purchase flow instead stores its continuation in a field, which this class resumes
 * and clears in its own PurchasesUpdatedListener callback. SDK failures are logged and mapped
 * through OneStoreErrorConverter.
 */
package com.callalin.platform.ui.store.vendor.one.client

import android.app.Activity
import android.content.Context
import com.gaa.sdk.iap.ConsumeListener
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.ProductDetailsListener
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesUpdatedListener
import com.gaa.sdk.iap.QueryPurchasesListener
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreError
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreVendorTransaction
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class OneStorePurchaseClientHelper(private val licenseKey: String) : PurchasesUpdatedListener {
    /**
     * Holds the one purchase flow that is waiting for onPurchasesUpdated, and is null otherwise.
     */
    private var purchaseResponseContinuation: CancellableContinuation<Result<PurchaseData>>? = null
    private var purchaseClient: PurchaseClient? = null

    /**
     * Sent as the product type on every details, purchase-flow and purchase query.
     */
    internal val productType = "inapp"

    // 0 when no client has been created yet.
    val connectionState: Int get() = purchaseClient?.connectionState ?: 0

    // Ready only when the client reports ready and the connection state is 2.
    val isReady: Boolean get() = purchaseClient?.isReady ?: false && connectionState == 2

    /**
     * Built once per helper, so every not-ready failure returns this same error instance.
     */
    private val notInitializedError =
        NUIStoreErrors.vendorNotInitializedError("PurchaseClient is not ready. Try startServiceConnection().")

    init {
        NUIStoreLog.dd("Create OneStore Purchase Helper.")
    }

    /**
     * Ends the SDK connection but keeps the client reference, so isReady afterwards depends on
     * what that client reports.
     */
    fun destroy() {
        NUIStoreLog.dd("Destroying the Purchase Client.")

        // Drop the pending purchase continuation so it is not leaked.
        purchaseResponseContinuation = null

        purchaseClient?.endConnection()
    }

    /**
     * Suspends until the SDK reports setup finished, so callers can await readiness before
     * querying or purchasing.
     */
    suspend fun startServiceConnection(context: Context): Result<Unit> = suspendCancellableCoroutine<Result<Unit>> { continuation ->
        NUIStoreLog.dd("Creating Purchase Client.")

        // Registers this helper as the purchases-updated listener, which links purchase results
        // back to launchPurchaseFlow.
        purchaseClient =
            PurchaseClient.newBuilder(context)
                .setListener(this)
                .setBase64PublicKey(this.licenseKey)
                .build()

        purchaseClient!!.startConnection(object : PurchaseClientStateListener {
            override fun onSetupFinished(iapResult: IapResult) {
                if (iapResult.isSuccess) {
                    NUIStoreLog.d(Store.VENDOR, "Setup successful.")
                    continuation.safeResume(Result.success(Unit))
                } else {
                    NUIStoreLog.e(Store.VENDOR, "Setup finished.", mapOf(StoreError to iapResult.toString()))
                    // The failure is resumed before destroy runs, so the caller gets the converted
                    // error even though the connection is then ended.
                    continuation.safeResume(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))

                    destroy()
                }
            }

            // Only logs and does not resume the continuation, so this startServiceConnection call
            // finishes only through onSetupFinished.
            override fun onServiceDisconnected() {
                NUIStoreLog.d(Store.VENDOR, "Service disconnected.")
            }
        })
    }

    override fun onPurchasesUpdated(
        iapResult: IapResult,
        purchaseDataList: List<PurchaseData>?,
    ) {
        // A success code with a null or empty list also takes the failure branch and is converted
        // like any other result.
        val result =
            if (iapResult.isSuccess && !purchaseDataList.isNullOrEmpty()) {
                NUIStoreLog.v("onPurchasesUpdated() - Successful purchase.")
                // Only the first purchase in the list is returned; for example, a list of two
                // purchases yields just the first one.
                Result.success(purchaseDataList[0])
            } else {
                // Response code 1: the user canceled.
                if (iapResult.responseCode == 1) {
                    NUIStoreLog.v("onPurchasesUpdated() - User canceled the purchase.")
                } else {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "onPurchasesUpdated() - Got an error",
                        mapOf(StoreError to iapResult.toString())
                    )
                }
                Result.failure(OneStoreErrorConverter.convertCode(iapResult))
            }
        finishPurchaseUpdated(result)
    }

    /**
     * Logs the purchase and returns it only when its state is the purchased value, otherwise null;
     * queryPurchases uses this as its filter.
     */
    internal fun handlePurchase(purchase: PurchaseData): PurchaseData? {
        NUIStoreLog.d(Store.VENDOR, "Got a verified.", mapOf(StoreVendorTransaction to purchase.toString()))
        // Purchase state 0 means purchased.
        return if (purchase.purchaseState == 0) purchase else null
    }

    private fun finishPurchaseUpdated(result: Result<PurchaseData>) {
        // Results that arrive with no pending launch are dropped here.
        val continuation = this.purchaseResponseContinuation ?: return
        // The field is cleared before resuming, so a repeated callback finds null and does
        // nothing.
        this.purchaseResponseContinuation = null
        continuation.safeResume(result)
    }

    suspend fun queryProductDetails(productIdList: List<String>): Result<List<ProductDetail>> {
        if (!isReady) return Result.failure(notInitializedError)

        val params = ProductDetailsParams.newBuilder()
            .setProductIdList(productIdList)
            .setProductType(productType)
            .build()

        return suspendCancellableCoroutine { continuation ->
            purchaseClient!!.queryProductDetailsAsync(params, ProductDetailsListener { iapResult, productDetails ->
                if (iapResult.isSuccess) {
                    NUIStoreLog.d(Store.VENDOR, "Response from Query ProductDetails($productType). productDetails: $productDetails")
                    // This uses plain resume, so the listener is expected to call back once per
                    // query.
                    continuation.resume(Result.success(productDetails))
                } else {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "ProductDetailsResponse($productType) - Got an error.",
                        mapOf(StoreError to iapResult.toString())
                    )
                    continuation.resume(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))
                }
            })
        }
    }

    /**
     * Only one purchase can be awaited at a time, because a later launch replaces the stored
     * continuation. Callers should await each launch before starting another.
     */
    suspend fun launchPurchaseFlow(
        activity: Activity,
        productId: String,
        quantity: Int,
        developerPayload: String?,
        gameUserId: String?,
    ): Result<PurchaseData> {
        if (!isReady) return Result.failure(notInitializedError)

        val builder = PurchaseFlowParams.newBuilder()
        builder.setProductId(productId)
        // The product name is sent as an empty string, and promotions are always marked
        // applicable.
        builder.setProductName("")
        builder.setProductType(productType)
        builder.setPromotionApplicable(true)

        // The payload and game user id are only set when they are non-empty, so null and "" are
        // treated the same.
        if (!developerPayload.isNullOrEmpty()) {
            builder.setDeveloperPayload(developerPayload)
        }

        if (!gameUserId.isNullOrEmpty()) {
            builder.setGameUserId(gameUserId)
        }

        // The quantity is only set above 1; for example, 1, 0 or a negative value leaves the
        // builder's own default.
        if (quantity > 1) {
            builder.setQuantity(quantity)
        }

        // The continuation is stored before the flow starts, so a fast onPurchasesUpdated callback
        // still finds it.
        return suspendCancellableCoroutine { continuation ->
            purchaseResponseContinuation = continuation

            purchaseClient!!.launchPurchaseFlow(activity, builder.build())
        }
    }

    suspend fun consume(purchase: PurchaseData): Result<PurchaseData> {
        if (!isReady) return Result.failure(notInitializedError)

        return suspendCancellableCoroutine { continuation ->
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseData(purchase)
                    .build()

            purchaseClient!!.consumeAsync(consumeParams, ConsumeListener { result, consumedData ->
                if (result.isSuccess) {
                    NUIStoreLog.d(Store.VENDOR, "Consume async successful.")
                    // Returns the consumed data that the SDK hands back, not the purchase that was
                    // passed in.
                    continuation.resume(Result.success(consumedData))
                } else {
                    NUIStoreLog.e(Store.VENDOR, "Consume async got an error.", mapOf(StoreError to result.toString()))
                    continuation.resume(Result.failure(OneStoreErrorConverter.convertCode(result)))
                }
            })
        }
    }

    suspend fun queryPurchases(): Result<List<PurchaseData>> {
        if (!isReady) return Result.failure(notInitializedError)

        return suspendCancellableCoroutine { continuation ->
            purchaseClient!!.queryPurchasesAsync(productType, QueryPurchasesListener { iapResult, purchaseDataList ->
                if (iapResult.isSuccess) {
                    NUIStoreLog.d(Store.VENDOR, "Querying purchases successful.")
                    // Keeps only the entries in the purchased state; for example, states 0, 2, 0
                    // give a two-item list. An empty SDK list gives an empty success.
                    continuation.resume(Result.success(purchaseDataList.filter { handlePurchase(it) != null }))
                } else {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "Querying purchases($productType) got an error.",
                        mapOf(StoreError to iapResult.toString())
                    )
                    continuation.resume(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))
                }
            })
        }
    }
}
