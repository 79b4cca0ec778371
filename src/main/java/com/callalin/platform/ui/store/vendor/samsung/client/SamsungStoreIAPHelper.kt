/*
 * Wraps the Samsung IAP SDK's callback-based IapHelper in suspend functions that return Kotlin
 * Result values instead of invoking listeners. startServiceConnection must run first: it stores
 * the helper and sets production mode, and until then every suspend method returns the
 * not-initialized error without calling the SDK. Each suspend method parks the caller in
 * suspendCancellableCoroutine and resumes it once from the SDK listener. A non-null ErrorVo with a
 * nonzero code becomes a failure through SamsungStoreErrorConverter; otherwise the payload is
 * checked and returned.
 */
package com.callalin.platform.ui.store.vendor.samsung.client

import android.content.Context
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.Result
import kotlin.coroutines.resume

/**
 * @suppress SDK 내부 로직에는 public interface 여부와 상관없이 suppress 처리.
 */
internal class SamsungStoreIAPHelper {

    /**
     * Null until startServiceConnection runs. isReady is derived from it, and the suspend methods
     * use !! on it only after checking isReady.
     */
    private var iapHelper: IapHelper? = null
    /**
     * Passed to getOwnedList as the product type and repeated in log messages, so queries cover
     * only this one type.
     */
    private val productType: String = "item"
    private val IAP_MODE: HelperDefine.OperationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION
    /**
     * Built once and shared, then returned by each suspend method whenever it is called before a
     * helper has been stored.
     */
    private val notInitializedError: NUIStoreError = NUIStoreErrors.vendorNotInitializedError("IAPHelper is not ready. Try startServiceConnection().")

    init {
        NUIStoreLog.dd("Create SamsungStore IAP Helper.")
    }

    /**
     * Only tracks whether a helper reference has been stored; destroy disposes the helper but does
     * not reset this reference.
     */
    val isReady: Boolean get() = iapHelper != null

    fun destroy() {
        NUIStoreLog.dd("Destroying the IAP Client.")
        // The safe call skips dispose when startServiceConnection never ran.
        iapHelper?.dispose()
    }

    /**
     * Always returns success. Calling it again replaces the stored helper with whatever
     * getInstance returns and applies the operation mode again.
     */
    fun startServiceConnection(context: Context): Result<Unit> {
        iapHelper = IapHelper.getInstance(context)
        iapHelper!!.setOperationMode(IAP_MODE)
        return Result.success(Unit)
    }

    suspend fun getProductsDetailsAsync(productIds: String): Result<List<ProductVo>> {
        if (!isReady) return Result.failure(notInitializedError)
        return suspendCancellableCoroutine { continuation ->
            iapHelper!!.getProductsDetails(productIds, object : OnGetProductsDetailsListener {
                override fun onGetProducts(vo: ErrorVo?, list: java.util.ArrayList<ProductVo>?) {
                    // Only a non-null ErrorVo with a nonzero code counts as failure; a null
                    // ErrorVo or a code of 0 moves on to the null check on the list.
                    if (vo != null && vo.errorCode != 0) { // Failed
                        NUIStoreLog.e(Store.VENDOR, "Get ProductDetails Response($productType) - Got an error", mapOf(NUIStoreLog.StoreFeatureKey.StoreError to vo.dump()))
                        continuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(vo)))
                        return
                    }
                    // Succeed
                    list ?: return continuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(vo!!)))
                    NUIStoreLog.d(Store.VENDOR, "Response from Get ProductDetails($productType). productList: ${list.map { "ProductVo(${it.dump()})" }}")
                    // List filtering by requested item.
                    val productList = list.filter { productIds.contains(it.itemId) }
                    // The filter checks whether the raw productIds string contains each itemId.
                    // For productIds "gem,coin", items "gem" and "coin" are kept and "cat" is
                    // dropped; any itemId that is a substring of the request string, such as
                    // "coi", also passes.
                    continuation.resume(Result.success(productList))
                }
            })
        }
    }

    /**
     * payload is handed to startPayment unchanged alongside the product id.
     */
    suspend fun startPaymentFlow(productId: String, payload: String): Result<PurchaseVo> {
        if (!isReady) return Result.failure(notInitializedError)
        return suspendCancellableCoroutine { continuation ->
            iapHelper!!.startPayment(productId, payload, object : OnPaymentListener {
                override fun onPayment(vo: ErrorVo?, purchase: PurchaseVo?) {
                    if (vo != null && vo.errorCode != 0) { // Failed
                        NUIStoreLog.e(Store.VENDOR, "Payment got an error.", mapOf(NUIStoreLog.StoreFeatureKey.StoreError to vo.dump()))
                        continuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(vo)))
                        return
                    }
                    // Succeed
                    purchase ?: return continuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(vo!!)))
                    // The PurchaseVo is returned as the SDK delivered it, with no filtering or
                    // validation here.
                    continuation.resume(Result.success(purchase))
                }
            })
        }
    }

    suspend fun consume(purchaseId: String): Result<Unit> {
        if (!isReady) return Result.failure(notInitializedError)
        return suspendCancellableCoroutine { continuation ->
            iapHelper!!.consumePurchasedItems(purchaseId, object : OnConsumePurchasedItemsListener {
                override fun onConsumePurchasedItems(vo: ErrorVo?, list: java.util.ArrayList<ConsumeVo>?) {
                    if (vo != null && vo.errorCode != 0) { // Failed
                        NUIStoreLog.e(Store.VENDOR, "Consume async got an error.", mapOf(NUIStoreLog.StoreFeatureKey.StoreError to vo.dump()))
                        continuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(vo)))
                        return
                    }
                    // Succeed
                    if (list.isNullOrEmpty()) {
                        // When there is no error code but the consume list is null or empty,
                        // nothing was consumed. This is reported as an item-not-owned failure
                        // rather than success.
                        NUIStoreLog.e(Store.VENDOR, "In consume, purchase object not exist. Already consumed.")
                        continuation.resume(Result.failure(NUIStoreErrors.vendorItemNotOwnedError("_consumeList is null or empty")))
                        return
                    }
                    NUIStoreLog.d(Store.VENDOR, "Consume async successful.")
                    continuation.resume(Result.success(Unit))
                }
            })
        }
    }

    /**
     * Asks only for owned products of productType, then narrows the result to consumables through
     * handlePurchase.
     */
    suspend fun queryPurchases(): Result<List<OwnedProductVo>> {
        if (!isReady) return Result.failure(notInitializedError)
        return suspendCancellableCoroutine { continuation ->
            iapHelper!!.getOwnedList(productType, object : OnGetOwnedListListener {
                override fun onGetOwnedProducts(vo: ErrorVo?, list: java.util.ArrayList<OwnedProductVo>?) {
                    if (vo != null && vo.errorCode != 0) {
                        NUIStoreLog.e(Store.VENDOR, "Querying purchases($productType) got an error.", mapOf(NUIStoreLog.StoreFeatureKey.StoreError to vo.dump()))
                        continuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(vo)))
                        return
                    }
                    NUIStoreLog.d(Store.VENDOR, "Querying purchases successful.")
                    // Each owned product passes through handlePurchase, which logs it and keeps it
                    // only when isConsumable is exactly true; a false or null flag drops it.
                    continuation.resume(Result.success(list!!.filter { handlePurchase(it) != null }))
                }
            })
        }
    }

    /**
     * Returns the purchase itself or null, and queryPurchases uses that null as its filter test.
     */
    private fun handlePurchase(purchase: OwnedProductVo): OwnedProductVo? {
        // Only consumable purchases are kept.
        NUIStoreLog.d(Store.VENDOR, "Got a verified.", mapOf(NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to purchase.toString()))
        return purchase.takeIf { it.isConsumable == true }
    }
}
