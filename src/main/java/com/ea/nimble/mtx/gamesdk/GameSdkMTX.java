/*
 * Implements the in-app purchase component on top of the game SDK interface obtained from GameSdk,
 * keeping a SKU-keyed catalog cache in mCatalogItems and purchases awaiting grant in
 * mPendingTransactions. Catalog refreshes fetch items through m_synergyCatalog, optionally have
 * the game SDK fill in prices, then replace the cache, persist it with a timestamp and broadcast a
 * refresh-finished event. A purchase first asks m_transactionGenerator for order or buyability
 * data, then registers a pay callback and starts the SDK payment; depending on the SDK mode, the
 * result is either reported directly or first confirmed by a server delivery request. The game
 * later calls itemGranted and then finalizeTransaction with the transaction id, which move the
 * transaction to COMPLETE and remove it from the pending map. Restores, catalog refresh retries
 * and the shared m_restoreInProgress flag are coordinated by the inner ItemRestorer and by the
 * lifecycle calls setup, restore, suspend, resume and teardown.
 */
package com.ea.nimble.mtx.gamesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ea.games.gamesdk.CatalogInfo;
import com.ea.games.gamesdk.GameSdkInterface;
import com.ea.games.gamesdk.OrderInfo;
import com.ea.games.gamesdk.PayInfo;
import com.ea.games.gamesdk.SdkCallback;
import com.ea.games.gamesdk.TransactionInfo;
import com.ea.games.gamesdk.UserInfo;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Base;
import com.ea.nimble.Component;
import com.ea.nimble.Error;
import com.ea.nimble.GameSdk;
import com.ea.nimble.INimbleMarketingSdk;
import com.ea.nimble.ISynergyRequest;
import com.ea.nimble.Log;
import com.ea.nimble.LogSource;
import com.ea.nimble.Network;
import com.ea.nimble.Persistence;
import com.ea.nimble.PersistenceService;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.SynergyNetwork;
import com.ea.nimble.SynergyNetworkConnectionCallback;
import com.ea.nimble.SynergyNetworkConnectionHandle;
import com.ea.nimble.Timer;
import com.ea.nimble.Utility;
import com.ea.nimble.mtx.INimbleMTX;
import com.ea.nimble.mtx.NimbleCatalogItem;
import com.ea.nimble.mtx.NimbleCatalogItem.ItemType;
import com.ea.nimble.mtx.NimbleMTXError;
import com.ea.nimble.mtx.NimbleMTXTransaction;
import com.ea.nimble.mtx.NimbleMTXTransaction.TransactionState;
import com.ea.nimble.mtx.NimbleMTXTransaction.TransactionType;
import com.ea.nimble.mtx.catalog.synergy.SynergyCatalog;
import com.ea.nimble.mtx.catalog.synergy.SynergyCatalogItem;
import com.ea.nimble.tracking.ITracking;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The constructor is private, so initialize creates the only instance and registers it under
 * COMPONENT_ID. Callers reach that instance through getComponent.
 */
public class GameSdkMTX extends Component implements INimbleMTX, LogSource {
    public static final String COMPONENT_ID = "com.ea.nimble.mtx.gamesdk";

    // properties
    private static String CURRENCY_CODE = "";
    /**
     * Wall-clock milliseconds of the last catalog save. It is null until a save happens or a
     * persisted value is loaded, and isCacheExpired treats null as expired.
     */
    private Long m_cacheTimestamp;
    /**
     * Set while a restore, or the catalog refresh that precedes one, is running. purchaseItem
     * (unless the local generator is on), resumeTransaction, restoreItems and
     * restorePurchasedTransactionsImpl all refuse to start while it is true, so each exit path of
     * a restore has to clear it.
     */
    private boolean m_restoreInProgress;

    /**
     * Pending transactions. These transactions have been purchased and are
     * waiting for the game to indicate via itemGranted that the items will be
     * granted at a later point in the session.
     */
    HashMap<String, GameSdkTransaction> mPendingTransactions = new HashMap<String, GameSdkTransaction>();
    /**
     * Cache of availabe catalog items currently available for purchase.
     */
    HashMap<String, GameSdkCatalogItem> mCatalogItems = new HashMap<String, GameSdkCatalogItem>();
    /**
     * Created in restore(). The refresh methods dereference it inside a try block, so a refresh
     * started before restore() is reported as an UNKNOWN refresh failure.
     */
    SynergyCatalog m_synergyCatalog;

    /**
     * Component to provide transaction info for each purchase.
     */
    private ITransactionGenerator m_transactionGenerator;

    /**
     * Created together with the component, so its Timer, delay and receiver registration persist
     * across suspend and resume. Lifecycle methods start or cancel it, except in the partner mode
     * that restores through the server.
     */
    private ItemRestorer m_itemRestorer = new ItemRestorer();

    /**
     * Cursor into the list walked by restoreSdkProgressOneByOne. It is reset to 0 before each walk
     * and advanced in each delivery callback, so only one walk can run at a time.
     */
    private int m_transactionIndex = 0;

    /**
     * Persistence key under which the SKU-to-item catalog map is stored and read back.
     */
    private final static String PERSISTENCE_CATALOG_ITEMS = "catalogItems";

    /**
     * Persistence key for m_cacheTimestamp, which is stored and read back as a Long.
     */
    private final static String CACHE_TIMESTAMP_KEY = "cacheTimestamp";

    /**
     * Given in seconds. isCacheExpired multiplies it by 1000 to compare against millisecond
     * timestamps, giving 3,600,000 ms.
     */
    private final static double CACHE_EXPIRE_TIME = 3600; // 1 hour

    /**
     * Upper bound in seconds for ItemRestorer's doubling retry delay. Successive waits are 1, 2, 4
     * … 256 seconds, and from the tenth wait on they stay at 300.
     */
    private final static double MAX_REQUEST_RETRY_DELAY = 300; // 5 minutes

    /**
     * Delay in seconds before the item-granted callback is delivered to the
     * game.
     */
    private final static double DEFERRED_CALLBACK_DELAY = 0.1;

    @Override
    public String getLogSourceTitle() {
        return "MTX GameSDK";
    }

    /**
     * Decodes a fixed percent-encoded UTF-8 string into the static CURRENCY_CODE, which prefixes
     * every formatted price. Java guarantees UTF-8 support, so the empty catch block only guards
     * the checked exception.
     */
    private GameSdkMTX() {

        try {
            CURRENCY_CODE = URLDecoder.decode("%ef%bf%a5", "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Looks the instance up by COMPONENT_ID, so it returns a usable value only after initialize
     * has registered one. The result is cast to INimbleMTX.
     */
    public static INimbleMTX getComponent() {
        return (INimbleMTX) Base.getComponent(COMPONENT_ID);
    }

    /**
     * The only place an instance is created, because the constructor is private. Base then owns
     * the registered component.
     */
    private static void initialize() {
        GameSdkMTX component = new GameSdkMTX();
        Base.registerComponent(component, COMPONENT_ID);
    }

    @Override
    public String getComponentId() {
        return COMPONENT_ID;
    }

    /**
     * Chooses the transaction generator once. The local generator is used whenever the local
     * setting equals "true", ignoring case. Otherwise the two partner SDK modes get the partner
     * remote generator and every other mode gets the default remote generator. purchaseItem
     * reports BILLING_NOT_AVAILABLE until this has run.
     */
    @Override
    public void setup() {
        Log.Helper.LOGD(this, "Component setup");

        boolean isLocalTransactionGeneratorEnabled = "true".equalsIgnoreCase(Base
                .getChimbleSettings("chimble.synergy.local"));

        // sdkMode.equals is called without a null check, so when the local flag is off this path
        // requires the sdk setting to resolve to a non-null string.
        String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");

        Log.Helper.LOGD(this, "sdkMode:" + sdkMode);

        if (isLocalTransactionGeneratorEnabled) {
            m_transactionGenerator = new LocalTransactionGenerator();
        } else if (sdkMode.equals("nexon") || sdkMode.equals("garena")) {
            m_transactionGenerator = new NexonRemoteTransactionGenerator();
        } else {
            m_transactionGenerator = new RemoteTransactionGenerator();
        }
    }

    /**
     * Builds the catalog client, reloads the cached catalog and timestamp from persistence,
     * registers a receiver that refreshes the catalog on language change, and starts ItemRestorer
     * in every mode except the server-restore partner mode. Loading persistence first matters,
     * because restoreItems skips its refresh when mCatalogItems is already non-empty.
     */
    @Override
    public void restore() {
        Log.Helper.LOGD(this, "Component restore");

        // The GameSdk component must already be available here, because its name is passed to the
        // catalog client.
        m_synergyCatalog = new SynergyCatalog(SynergyCatalog.StoreType.GOOGLE, "ANDROID", GameSdk.getComponent()
                .getName());
        loadFromPersistence();

        // Refresh the catalog after every text/language switch...
        BroadcastReceiver mAppLangChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Log.Helper.LOGD(this, "refreshing catalog items after language change");
                // A language-change notification triggers a full refresh, so titles and
                // descriptions are fetched again in the new language and replace the whole cache.
                refreshAvailableCatalogItems();

            }
        };

        Utility.registerReceiver("nimble.notification.languageChange",
                mAppLangChangedReceiver);

        String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");

        // The restorer is skipped in the server-restore partner mode, which matches the guards in
        // teardown, suspend and resume.
        if (!sdkMode.equals("nexon")) {
            m_itemRestorer.restoreItems();
        }
    }

    /**
     * Stops any pending catalog retry and clears m_restoreInProgress through ItemRestorer.cancel,
     * except in the server-restore partner mode.
     */
    protected void teardown() {

        String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");

        if (!sdkMode.equals("nexon")) {
            m_itemRestorer.cancel();
        }
    }

    /**
     * Cancels the restorer so that no retry timer fires while the app is suspended. resume starts
     * the restorer again.
     */
    @Override
    public void suspend() {
        Log.Helper.LOGD(this, "Component suspend");

        String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");

        if (!sdkMode.equals("nexon")) {
            m_itemRestorer.cancel();
        }
    }

    /**
     * Restarts the restore flow. Because suspend cleared m_restoreInProgress, restoreItems does
     * not bail out on a stale flag.
     */
    @Override
    public void resume() {
        Log.Helper.LOGD(this, "Component resume");

        String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");

        if (!sdkMode.equals("nexon")) {
            m_itemRestorer.restoreItems();
        }
    }

    @Override
    public void cleanup() {
        Log.Helper.LOGD(this, "Component cleanup");
    }

    /**
     * Checks preconditions synchronously and returns an Error as soon as one fails. Otherwise it
     * starts an asynchronous flow and reports each later outcome through
     * purchaseCallback.purchaseComplete, setting mError on failure. The checks run in order: SDK,
     * generator and login, then callback, then pending transactions, then restore in progress. The
     * first failing check decides the error code.
     */
    public Error purchaseItem(String sku, final PurchaseTransactionCallback purchaseCallback) {
        Error err = null;

        final GameSdkInterface gameSdk = GameSdk.getComponent().getSdk();

        if (mCatalogItems == null || m_transactionGenerator == null || gameSdk == null
                || gameSdk.getLoginAccount() == null) {
            err = new NimbleMTXError(NimbleMTXError.Code.BILLING_NOT_AVAILABLE,
                    "INimbleGameSdk is not set up");
        } else if (purchaseCallback == null) {
            err = new Error(Error.Code.MISSING_CALLBACK, "Missing purchase callback");
        } else if (isTransactionPending()) {
            Log.Helper.LOGD(this, "purchaseItem called while transactions still pending.");
            Log.Helper.LOGD(this, "pendingTransactions: " + mPendingTransactions);
            err = new NimbleMTXError(NimbleMTXError.Code.TRANSACTION_PENDING, "Another transaction is still outstanding.");
        } else if (m_restoreInProgress) {
            boolean isLocalTransactionGeneratorEnabled = "true".equalsIgnoreCase(Base
                    .getChimbleSettings("chimble.synergy.local"));

            if (!isLocalTransactionGeneratorEnabled) {
                Log.Helper.LOGD(this, "purchaseItem called while restore is in progress.");
                err = new NimbleMTXError(NimbleMTXError.Code.TRANSACTION_PENDING,
                        "Can't purchase item while restore is in progress.");
            }
        }

        if (err != null) {
            return err;
        }

        // The generator decides how a SKU maps to a catalog entry. A null result ends the call
        // synchronously with INVALID_SKU, and the callback is never invoked.
        final GameSdkCatalogItem catalogInfo = m_transactionGenerator.getCatalogItem(mCatalogItems, sku);
        if (catalogInfo == null) {
            // SKU was not found in catalog.
            Log.Helper.LOGD(this, "can`t find catalogInfo.");
            return new NimbleMTXError(NimbleMTXError.Code.INVALID_SKU, "Can`t find catalogInfo.");
        }

        // Read here for the default path's order request. The partner path queries the generator
        // with the product id instead.
        String sdkUserId = (String) gameSdk.getAdditionalInfo().get("UserId");

        // Every nested callback below shares this object. They fill in the receipt, error and
        // state before handing it to purchaseCallback.
        final GameSdkTransaction newTransaction = new GameSdkTransaction();
        newTransaction.mItemSku = sku;
        newTransaction.mTransactionType = TransactionType.PURCHASE;
        newTransaction.mPriceDecimal = catalogInfo.getPriceDecimal();

        String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");

        Log.Helper.LOGD(this, "purchaseItem SdkMode: " + sdkMode);

        // Partner path. The generator is queried with the catalog item's numeric product_id, and
        // the access key in its answer is read as a buyability flag. Unlike the default path, this
        // path does not add the transaction to mPendingTransactions.
        if (sdkMode.equals("nexon") || sdkMode.equals("garena")) {
            Log.Helper.LOGD(this,
                    "purchaseItem catalogInfo.getAdditionalInfo(): "
                            + catalogInfo.getAdditionalInfo().toString());

            // The partner catalog must supply product_id as an Integer in additionalInfo. A
            // missing or differently typed value throws here, before any callback is registered.
            final int product_id = (Integer) catalogInfo.getAdditionalInfo().get("product_id");

            Log.Helper.LOGD(this, "purchaseItem product_id: " + product_id);

            m_transactionGenerator.generateTransactionInfo(String.valueOf(product_id),
                    new ITransactionGenerator.ITransactionInfoCallback() {
                        @Override
                        public void onSucceed(ITransactionGenerator.TransactionInfo result) {

                            // Boolean.valueOf returns true only for the text "true", ignoring
                            // case. Any other value, including null, leads to
                            // BILLING_BUY_ABLE_FALSE.
                            boolean buyable = Boolean.valueOf(result.getAccessKey());
                            if (buyable) {

                                // Tracking is optional. The component is looked up once and reused
                                // by the pay callback, and all tracking is skipped when it is
                                // absent.
                                final Component component = Base.getComponent("com.ea.nimble.tracking");
                                if (component != null) {
                                    ITracking trackingComponent = (ITracking) component;

                                    Map<String, String> parameters = new HashMap<String, String>();
                                    parameters.put("NIMBLESTANDARD::KEY_MTX_SELLID",
                                            newTransaction.getItemSku());
                                    trackingComponent.logEvent(
                                            "NIMBLESTANDARD::MTX_ITEM_BEGIN_PURCHASE",
                                            parameters);
                                }

                                // Each of the two partner modes takes the user id from its own
                                // additional-info key and the user name from the login account.
                                // The final branch copies five additional-info fields.
                                UserInfo userInfo = new UserInfo();
                                String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");
                                if (sdkMode.equals("nexon")) {
                                    userInfo.setUserId((String) gameSdk.getAdditionalInfo().get("nexonID"));
                                    userInfo.setUserName(gameSdk.getLoginAccount().getUserName());
                                } else if (sdkMode.equals("garena")) {
                                    userInfo.setUserId((String) gameSdk.getAdditionalInfo().get("openID"));
                                    userInfo.setUserName(gameSdk.getLoginAccount().getUserName());
                                } else {
                                    userInfo.setUserId((String) gameSdk.getAdditionalInfo().get("UserId"));
                                    userInfo.setUserName((String) gameSdk.getAdditionalInfo().get("UserName"));
                                    userInfo.setUserLevel((String) gameSdk.getAdditionalInfo().get("UserLevel"));
                                    userInfo.setServerId((String) gameSdk.getAdditionalInfo().get("ServerId"));
                                    userInfo.setServerName((String) gameSdk.getAdditionalInfo().get("ServerName"));
                                }

                                // The partner order carries only item data and the decimal price;
                                // it has no order id or access key.
                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.setItemId(catalogInfo.getSku());
                                orderInfo.setItemName(catalogInfo.getTitle());
                                orderInfo.setItemDesc(catalogInfo.getDescription());
                                orderInfo.setAmount(catalogInfo.getPriceDecimal());


                                // Custom info is the item id followed directly by the SDK name,
                                // with no separator, unlike the pipe-joined string in the default
                                // path.
                                String customInfoAll = orderInfo.getItemId() +
                                        gameSdk.getName();

                                // The pay callback is registered before pay is called, so a result
                                // delivered during pay still reaches this handler.
                                gameSdk.registerPayCallback(new SdkCallback<PayInfo>() {
                                    @Override
                                    public void OnSucceed(com.ea.games.gamesdk.PayInfo payInfo) {
                                        // In the partner path the SDK's stamp token serves both as
                                        // the receipt and as the token sent to the delivery
                                        // endpoint.
                                        newTransaction.mReceipt = payInfo.getStampToken();
                                        newTransaction.mError = null;

                                        if (component != null) {
                                            ITracking trackingComponent = (ITracking) component;

                                            Map<String, String> parameters = new HashMap<String, String>();
                                            parameters.put("eventType", "");
                                            trackingComponent.logEvent(
                                                    "SYNERGYTRACKING::CUSTOM", parameters);
                                        }

                                        // The marketing component is cast and used without a null
                                        // check, so this path requires it to be registered.
                                        INimbleMarketingSdk marketingComponent = (INimbleMarketingSdk) Base
                                                .getComponent("com.ea.nimble.marketingsdk");

                                        marketingComponent.trackPurchase(String.valueOf(product_id),
                                                catalogInfo.mCurrencyCode, catalogInfo.mPriceDecimal);


                                        String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");
                                        // One partner mode treats the SDK success as final and
                                        // completes without a server call or a state change. The
                                        // other mode must confirm delivery with the server first.
                                        if (sdkMode.equals("garena")) {
                                            purchaseCallback.purchaseComplete(newTransaction);
                                        } else {

                                            // The delivery body holds the stamp token, the ui_id
                                            // string parsed to int (a non-numeric ui_id throws
                                            // NumberFormatException here), the item's log price
                                            // and its currency code.
                                            HashMap<String, Object> urlBody = new HashMap<String, Object>();
                                            urlBody.put("stamp_token", payInfo.getStampToken());
                                            urlBody.put("ui_id", Integer.parseInt((String) gameSdk.getAdditionalInfo().get("ui_id")));
                                            urlBody.put("price", catalogInfo.getLogPrice());
                                            urlBody.put("currency_unit", catalogInfo.getCurrencyCode());

                                            // POSTs to the product server's delivery path with the
                                            // product id appended; for example, product 42 gives
                                            // /m/shop/mobilecash/delivery/42. The body is wrapped
                                            // in JsonData.
                                            SynergyNetwork.getComponent().sendPostRequest(
                                                    SynergyEnvironment.getComponent().getServerUrlWithKey(
                                                            "synergy.product"),
                                                    "/m/shop/mobilecash/delivery/" + product_id,
                                                    null,
                                                    new JsonData(urlBody),
                                                    new SynergyNetworkConnectionCallback() {
                                                        @SuppressWarnings("unchecked")
                                                        @Override
                                                        public void callback(SynergyNetworkConnectionHandle handle) {
                                                            // A transport error becomes
                                                            // NETWORK_INVALID_SERVER_RESPONSE. A parsed response
                                                            // is judged by its boolean result field, which must
                                                            // be present because it is unboxed.
                                                            Exception networkErr = handle.getResponse().getError();
                                                            if (networkErr == null) {
                                                                Map<String, Object> resultObj = (Map<String, Object>) handle
                                                                        .getResponse().getJsonData();

                                                                Boolean isSucceed = (Boolean) resultObj.get("result");
                                                                // Only a successful delivery leaves the transaction
                                                                // waiting for the game's grant. Each failure branch
                                                                // marks it COMPLETE with an error before calling
                                                                // back.
                                                                if (isSucceed) {
                                                                    updateTransactionRecordState(
                                                                            newTransaction,
                                                                            TransactionState.WAITING_FOR_GAME_TO_CONFIRM_ITEM_GRANT);
                                                                    purchaseCallback.purchaseComplete(newTransaction);
                                                                } else {
                                                                    // On failure the response must carry code, because
                                                                    // the Integer is unboxed. Code 21 maps to
                                                                    // BILLING_DELIVER_BUY_ABLE_FALSE and any other code
                                                                    // to BILLING_RESPONSE_FAILED; both keep the numeric
                                                                    // code as the message.
                                                                    int responseErrorCode = (Integer) resultObj.get("code");

                                                                    // code 21: the product can't be delivered
                                                                    if (responseErrorCode == 21) {
                                                                        newTransaction.mError = new Error(Error.Code.BILLING_DELIVER_BUY_ABLE_FALSE, String.valueOf(responseErrorCode));
                                                                        updateTransactionRecordState(
                                                                                newTransaction,
                                                                                TransactionState.COMPLETE);

                                                                        purchaseCallback
                                                                                .purchaseComplete(newTransaction);
                                                                    } else {
                                                                        newTransaction.mError = new Error(Error.Code.BILLING_RESPONSE_FAILED, String.valueOf(responseErrorCode));
                                                                        updateTransactionRecordState(
                                                                                newTransaction,
                                                                                TransactionState.COMPLETE);

                                                                        purchaseCallback.purchaseComplete(newTransaction);
                                                                    }
                                                                }
                                                            } else {
                                                                newTransaction.mError = new Error(Error.Code.NETWORK_INVALID_SERVER_RESPONSE, "");
                                                                updateTransactionRecordState(
                                                                        newTransaction,
                                                                        TransactionState.COMPLETE);

                                                                purchaseCallback
                                                                        .purchaseComplete(newTransaction);
                                                            }
                                                        }
                                                    });

                                        }
                                    }

                                    @Override
                                    public void OnFailed(String purchaseResult) {
                                        // A payment failure reported by the SDK becomes
                                        // BILLING_INVALID_TRANSACTION with an empty message.
                                        newTransaction.mError = new Error(Error.Code.BILLING_INVALID_TRANSACTION, "");
                                        updateTransactionRecordState(newTransaction,
                                                TransactionState.COMPLETE);

                                        purchaseCallback.purchaseComplete(newTransaction);
                                    }

                                    @Override
                                    public void OnError(String purchaseResult) {
                                        // The SDK's error string is compared against two fixed
                                        // codes to choose BILLING_NOT_VONDER_COMSUME or
                                        // BILLING_USER_CANCEL; any other string gives
                                        // NOT_AVAILABLE. Every case keeps the raw string as the
                                        // message and marks the transaction COMPLETE.
                                        if (purchaseResult.equals("100201")) {
                                            newTransaction.mError = new Error(Error.Code.BILLING_NOT_VONDER_COMSUME, purchaseResult);
                                            updateTransactionRecordState(newTransaction,
                                                    TransactionState.COMPLETE);

                                            purchaseCallback.purchaseComplete(newTransaction);
                                        } else if (purchaseResult.equals("100200")) {
                                            newTransaction.mError = new Error(Error.Code.BILLING_USER_CANCEL, purchaseResult);
                                            updateTransactionRecordState(newTransaction,
                                                    TransactionState.COMPLETE);

                                            purchaseCallback.purchaseComplete(newTransaction);
                                        } else {
                                            newTransaction.mError = new Error(Error.Code.NOT_AVAILABLE, purchaseResult);
                                            updateTransactionRecordState(newTransaction,
                                                    TransactionState.COMPLETE);

                                            purchaseCallback.purchaseComplete(newTransaction);
                                        }
                                    }
                                });

                                // The payment UI is launched on the current activity, so a
                                // foreground activity is needed when the generator answers.
                                gameSdk.pay(ApplicationEnvironment.getCurrentActivity(), userInfo, orderInfo,
                                        customInfoAll);
                            } else {
                                // When the item is not buyable, the transaction is returned with
                                // BILLING_BUY_ABLE_FALSE, without a state change or a persistence
                                // call.
                                newTransaction.mError = new Error(Error.Code.BILLING_BUY_ABLE_FALSE, "");
                                purchaseCallback.purchaseComplete(newTransaction);
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            // A generator failure in the partner path is reported as a
                            // server-response error that carries the generator's message.
                            newTransaction.mError = new Error(Error.Code.NETWORK_INVALID_SERVER_RESPONSE, errorMsg);
                            purchaseCallback.purchaseComplete(newTransaction);
                        }
                    });
        } else {
            /**
             * 1. Requests order code from genOrder endpoint.
             */
            m_transactionGenerator.generateTransactionInfo(sdkUserId, sku,
                    new ITransactionGenerator.ITransactionInfoCallback() {
                        @Override
                        public void onSucceed(ITransactionGenerator.TransactionInfo result) {

                            // The generator's id becomes the key that itemGranted,
                            // finalizeTransaction, getTransaction and resumeTransaction use to
                            // find this purchase.
                            newTransaction.mTransactionId = result.getTransactionId();

                            // The catalog item is attached so that itemGranted can check whether
                            // the item is consumable.
                            newTransaction.mCatalogItem = new GameSdkCatalogItem(catalogInfo);
                            // Added to the pending map before payment starts, so the id can be
                            // found while the SDK payment is still open. A duplicate id replaces
                            // the earlier entry.
                            mPendingTransactions.put(newTransaction.mTransactionId,
                                    newTransaction);
                            // USER_INITIATED marks an order that has been created but not yet
                            // paid.
                            updateTransactionRecordState(newTransaction,
                                    TransactionState.USER_INITIATED);

                            final Component component = Base.getComponent("com.ea.nimble.tracking");
                            if (component != null) {
                                ITracking trackingComponent = (ITracking) component;
                                Map<String, String> parameters = new HashMap<String, String>();
                                parameters.put("NIMBLESTANDARD::KEY_MTX_SELLID",
                                        newTransaction.getItemSku());
                                parameters.put("NIMBLESTANDARD::KEY_MTX_ORDERID",
                                        newTransaction.mTransactionId);

                                trackingComponent.logEvent(
                                        "NIMBLESTANDARD::MTX_ITEM_BEGIN_PURCHASE",
                                        parameters);
                            }

                            // The default path copies five user fields from the SDK's additional
                            // info, reading each as a String.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUserId((String) gameSdk.getAdditionalInfo().get("UserId"));
                            userInfo.setUserName((String) gameSdk.getAdditionalInfo().get("UserName"));
                            userInfo.setUserLevel((String) gameSdk.getAdditionalInfo().get("UserLevel"));
                            userInfo.setServerId((String) gameSdk.getAdditionalInfo().get("ServerId"));
                            userInfo.setServerName((String) gameSdk.getAdditionalInfo().get("ServerName"));

                            // The order carries the generated id, access key and order number from
                            // the generator, together with the catalog item's data and decimal
                            // price.
                            OrderInfo orderInfo = new OrderInfo();
                            orderInfo.setOrderId(newTransaction.mTransactionId);
                            orderInfo.setAccessKey(result.getAccessKey());
                            orderInfo.setOrderNumber(result.getOrderNumber());
                            orderInfo.setItemId(catalogInfo.getSku());
                            orderInfo.setItemName(catalogInfo.getTitle());
                            orderInfo.setItemDesc(catalogInfo.getDescription());
                            orderInfo.setAmount(catalogInfo.getPriceDecimal());


                            // Pipe-joined custom info. For example, order A1, sku S, user U, level
                            // 3, server 7 and SDK name N give A1|S|U|3|7|N, and a missing field
                            // appears as the text null.
                            String customInfoAll = orderInfo.getOrderId() + "|" +
                                    orderInfo.getItemId() + "|" +
                                    userInfo.getUserId() + "|" +
                                    userInfo.getUserLevel() + "|" +
                                    userInfo.getServerId() + "|" +
                                    gameSdk.getName();


                            /**
                             * 2. registers a PayCallback with GameSdk to handle
                             * user pay events.
                             */
                            gameSdk.registerPayCallback(new SdkCallback<PayInfo>() {

                                @Override
                                public void OnSucceed(com.ea.games.gamesdk.PayInfo payInfo) {
                                    // Here the receipt is the SDK's order id rather than a stamp
                                    // token, and success is reported without any server delivery
                                    // call.
                                    newTransaction.mReceipt = payInfo.getSdkOrderId();
                                    newTransaction.mError = null;

                                    if (component != null) {
                                        ITracking trackingComponent = (ITracking) component;

                                        Map<String, String> parameters = new HashMap<String, String>();
                                        parameters.put("eventType", "");
                                        trackingComponent.logEvent(
                                                "SYNERGYTRACKING::CUSTOM", parameters);
                                    }

                                    /**
                                     * The game should use the
                                     * INimbleMTX.ItemGrantedCallback in order
                                     * to confirm that it has handled the item.
                                     */
                                    updateTransactionRecordState(newTransaction,
                                            TransactionState.WAITING_FOR_GAME_TO_CONFIRM_ITEM_GRANT);
                                    purchaseCallback.purchaseComplete(newTransaction);

                                }

                                @Override
                                public void OnFailed(String purchaseResult) {
                                    // Both SDK failure and SDK error map to NOT_AVAILABLE with the
                                    // SDK's string as the message. The transaction stays in
                                    // mPendingTransactions, marked COMPLETE, until it is
                                    // finalized.
                                    newTransaction.mError = new Error(Error.Code.NOT_AVAILABLE, purchaseResult);
                                    updateTransactionRecordState(newTransaction,
                                            TransactionState.COMPLETE);

                                    purchaseCallback.purchaseComplete(newTransaction);

                                }

                                @Override
                                public void OnError(String purchaseResult) {
                                    newTransaction.mError = new Error(Error.Code.NOT_AVAILABLE, purchaseResult);
                                    updateTransactionRecordState(newTransaction,
                                            TransactionState.COMPLETE);

                                    purchaseCallback.purchaseComplete(newTransaction);

                                }


                            });
                            // Payment starts on the current activity only after the pay callback
                            // above is registered.
                            gameSdk.pay(ApplicationEnvironment.getCurrentActivity(), userInfo, orderInfo,
                                    customInfoAll);

                        }

                        @Override
                        public void onError(String errorMsg) {
                            // When order generation fails, the transaction has no id and was never
                            // added to the pending map, so only the error reaches the caller.
                            Log.Helper.LOGD(GameSdkMTX.this,
                                    "genOrder failed, error : " + errorMsg);
                            newTransaction.mError = new Error(Error.Code.SYNERGY_PURCHASE_VERIFICATION_FAILURE, errorMsg);
                            purchaseCallback.purchaseComplete(newTransaction);
                        }
                    });
        }

        // Return null means that the purchaseItem was successfully enqueued.
        return null;
    }

    /**
     * Marks a pending transaction COMPLETE once the game has granted the item, then invokes the
     * callback through a short timer. A null callback or an unknown id returns an error and
     * changes nothing. The transaction stays in mPendingTransactions until finalizeTransaction
     * removes it.
     */
    public Error itemGranted(String transactionId, ItemType itemType,
                             ItemGrantedCallback callback) {

        Error err = null;
        if (callback == null) {

            Log.Helper.LOGE(this, "itemGranted called with empty callback parameter.");
            err = new Error(
                    Error.Code.MISSING_CALLBACK,
                    "Missing callback in itemGranted call.");

        } else {

            final GameSdkTransaction transaction = mPendingTransactions.get(transactionId);
            if (transaction == null) {
                Log.Helper.LOGE(this,
                        "Could not find transaction by Id to perform item grant, id: " + transactionId);
                err = new NimbleMTXError(NimbleMTXError.Code.UNRECOGNIZED_TRANSACTION_ID,
                        "Could not find transaction to perform item grant.");
            } else {
                // Only one mismatch is logged: the catalog says CONSUMABLE and the game says
                // otherwise. The game's itemType is neither stored nor acted on.
                if (transaction.mCatalogItem != null
                        && transaction.mCatalogItem.getItemType() == ItemType.CONSUMABLE
                        && itemType != ItemType.CONSUMABLE) {
                    Log.Helper.LOGW(this,
                            "Game called item grant for SKU, %s, and indicated NOT consumable, though cached catalog data indicates the item is a consumable.",
                            transaction.getItemSku());
                }

                // Granting overrides an earlier failure. Clearing the error lets
                // finalizeTransaction log the purchase to tracking.
                if (transaction.getError() != null) {
                    Log.Helper.LOGW(this,
                            "Transaction for item SKU, %s, granted by game, despite an error. Clearing error from transaction.",
                            transaction.getItemSku());
                    transaction.mError = null;
                }

                updateTransactionRecordState(transaction, TransactionState.COMPLETE);
                deferredConsumeCallback(callback, transaction);
            }
        }

        return err;
    }

    /**
     * Removes the transaction from the pending map and calls the optional callback synchronously.
     * Finalizing before itemGranted is allowed but logged as a warning. An unknown id returns
     * UNRECOGNIZED_TRANSACTION_ID and does not call the callback.
     */
    @Override
    public Error finalizeTransaction(String transactionId,
                                     final FinalizeTransactionCallback callback) {
        Error err = null;

        final GameSdkTransaction transaction = mPendingTransactions.get(transactionId);
        if (transaction == null) {
            String errorMsg = "Could not find transaction by Id to perform finalize, id: " + transactionId;
            Log.Helper.LOGE(this, errorMsg);
            err = new NimbleMTXError(NimbleMTXError.Code.UNRECOGNIZED_TRANSACTION_ID, errorMsg);
        } else {
            if (transaction.mTransactionState != TransactionState.COMPLETE) {
                Log.Helper.LOGW(this, "Finalize called on unfinished transaction, for sku, %s.",
                        transaction.getItemSku());
            }

            // Only error-free transactions emit the purchased tracking event, which carries the
            // SKU, order id, decimal price and a currency.
            if (transaction.getError() == null) {
                Component component = Base.getComponent("com.ea.nimble.tracking");
                if (component != null) {
                    ITracking trackingComponent = (ITracking) component;

                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("NIMBLESTANDARD::KEY_MTX_SELLID",
                            transaction.getItemSku());
                    parameters.put("NIMBLESTANDARD::KEY_MTX_ORDERID",
                            transaction.mTransactionId);
                    parameters.put("NIMBLESTANDARD::KEY_MTX_PRICE",
                            String.valueOf(transaction.getPriceDecimal()));

                    // The currency comes from the transaction's localCurrency additional info when
                    // present, otherwise from the default locale. Currency.getInstance throws
                    // IllegalArgumentException for a locale whose country has no supported
                    // currency.
                    Object localCurrencyObject = transaction.getAdditionalInfo().get(
                            "localCurrency");
                    if (localCurrencyObject != null) {
                        parameters.put("NIMBLESTANDARD::KEY_MTX_CURRENCY", transaction
                                .getAdditionalInfo().get("localCurrency").toString());
                    } else {
                        Log.Helper
                                .LOGD(this,
                                        "Currency information not currently available; using local currency instead.");
                        parameters.put("NIMBLESTANDARD::KEY_MTX_CURRENCY", Currency
                                .getInstance(Locale.getDefault()).toString());
                    }

                    trackingComponent.logEvent("NIMBLESTANDARD::MTX_ITEM_PURCHASED",
                            parameters);
                }
            }

            // Removal happens before the final state update and the callback, so the callback
            // already sees the transaction missing from getPendingTransactions.
            mPendingTransactions.remove(transactionId);
            updateTransactionRecordState(transaction, TransactionState.COMPLETE);

            if (transaction.getError() == null) {
            }

            if (callback != null) {
                callback.finalizeComplete(transaction);
            }
        }

        return err;
    }

    /**
     * The public entry point asserts that no transaction is pending. ItemRestorer calls the
     * implementation with false instead.
     */
    @Override
    public void restorePurchasedTransactions() {
        restorePurchasedTransactionsImpl(true);
    }

    /**
     * Returns early when a restore is already running or a pending transaction blocks it; only the
     * blocked case broadcasts restore-finished with an error. In the server-restore partner mode
     * it sets m_restoreInProgress, asks the product server for restorable stamps and passes them
     * to restoreSdkProgress.
     */
    private void restorePurchasedTransactionsImpl(boolean assertNoTransactionPending) {
        if (m_restoreInProgress) {
            Log.Helper.LOGD(this,
                    "restorePurchasedTransactions called while restore already in progress. Aborting.");
            return;
        }

        if (isTransactionPending(assertNoTransactionPending)) {
            Log.Helper.LOGD(this, "restorePurchasedTransactions called while transactions still pending.");
            Log.Helper.LOGD(this, "pendingTransactions: " + mPendingTransactions);
            broadcastLocalEvent("nimble.notification.mtx.restorepurchasedtransactionsfinished",
                    "Can't restore purchases while transaction is pending", null, null);
            return;
        }

        Log.Helper.LOGD(this, "restorePurchasedTransactions called.");

        String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");

        if (sdkMode.equals("nexon")) {
            // The flag is set before the request so that overlapping calls bail out. Each failure
            // branch below clears it; on success, restoreSdkProgress becomes responsible for
            // clearing it.
            m_restoreInProgress = true;

            SynergyNetwork
                    .getComponent()
                    .sendPostRequest(
                            SynergyEnvironment.getComponent().getServerUrlWithKey(
                                    "synergy.product"), "/m/shop/mobilecash/restore/", null,
                            null, new SynergyNetworkConnectionCallback() {
                                @SuppressWarnings("unchecked")
                                @Override
                                public void callback(SynergyNetworkConnectionHandle handle) {

                                    Exception error = handle.getResponse().getError();
                                    if (error == null) {
                                        Map<String, Object> resultObj = (Map<String, Object>) handle
                                                .getResponse().getJsonData();

                                        Boolean isSucceed = (Boolean) resultObj.get("result");
                                        if (isSucceed) {
                                            // A successful response must be shaped as
                                            // resources[0].body, holding an integer restoreCount
                                            // and an optional restoreDetail list with one
                                            // stampToken per entry. Any other shape makes these
                                            // casts or lookups throw inside the callback.
                                            Map<String, Object> body = (Map<String, Object>) ((Map<String, Object>) ((List<Object>) resultObj
                                                    .get("resources")).get(0)).get("body");
                                            int restoreCount = (Integer) body.get("restoreCount");

                                            List<TransactionInfo> tinfos = new LinkedList<TransactionInfo>();
                                            if (body.get("restoreDetail") != null) {
                                                List<Map<String, Object>> restoreDetail = (List<Map<String, Object>>) body
                                                        .get("restoreDetail");
                                                for (Map<String, Object> item : restoreDetail) {
                                                    // Server entries carry only the stamp token.
                                                    // restoreSdkProgress merges them with the SDK's own
                                                    // list.
                                                    TransactionInfo tinfo = new TransactionInfo();
                                                    tinfo.setStampToken((String) item
                                                            .get("stampToken"));

                                                    tinfos.add(tinfo);
                                                }
                                            }
                                            if (body.get("balance") != null) {
                                                Map balance = (Map) resultObj.get("balance");
                                            }

                                            // Returning here keeps m_restoreInProgress set,
                                            // leaving restoreSdkProgress to clear it when its work
                                            // ends.
                                            restoreSdkProgress(tinfos);
                                            return;
                                        } else {
                                            m_restoreInProgress = false;
                                            // On a server-side failure, the numeric response code
                                            // is forwarded as the broadcast's error string.
                                            int responseErrorCode = (Integer) resultObj.get("code");
                                            broadcastLocalEvent(
                                                    "nimble.notification.mtx.restorepurchasedtransactionsfinished",
                                                    String.valueOf(responseErrorCode),
                                                    null,
                                                    null);
                                        }
                                    } else {
                                        m_restoreInProgress = false;

                                        // A transport failure broadcasts the integer value of
                                        // NETWORK_INVALID_SERVER_RESPONSE as text.
                                        broadcastLocalEvent(
                                                "nimble.notification.mtx.restorepurchasedtransactionsfinished",
                                                String.valueOf(Error.Code.NETWORK_INVALID_SERVER_RESPONSE.intValue()),
                                                null,
                                                null);
                                    }

                                }
                            });
        }
    }

    /**
     * Asks the game SDK for its restorable transactions and merges them with the server's list
     * into a map from stamp token to catalog item, then restores each entry in turn. SDK entries
     * are examined first, so when both lists hold the same stamp token the SDK's product mapping
     * wins. Entries whose product id is not in the catalog are dropped.
     */
    private void restoreSdkProgress(List<TransactionInfo> infos) {
        final GameSdkInterface gameSdk = GameSdk.getComponent().getSdk();

        final List<TransactionInfo> realInfos = infos;

        // The callback is registered before gameSdk.restore is called, so it receives that call's
        // result.
        gameSdk.requestRestoreItems(new SdkCallback<List<TransactionInfo>>() {

            @Override
            public void OnSucceed(List<TransactionInfo> obj) {

                HashMap<String, GameSdkCatalogItem> infoMap = new HashMap<String, GameSdkCatalogItem>();

                // Keying by stamp token collapses duplicates. For example, SDK entries (t1,p1),
                // (t1,p2) and (t2,p3), with every product in the catalog, give {t1→p1, t2→p3}.
                for (TransactionInfo info : obj) {
                    GameSdkCatalogItem tempItem;
                    tempItem = mCatalogItems.get(info.getProductId());
                    if (infoMap.get(info.getStampToken()) == null && tempItem != null) {

                        infoMap.put(info.getStampToken(), tempItem);
                    }
                }

                for (TransactionInfo info : realInfos) {
                    GameSdkCatalogItem tempItem;
                    tempItem = mCatalogItems.get(info.getProductId());
                    if (infoMap.get(info.getStampToken()) == null && tempItem != null) {

                        infoMap.put(info.getStampToken(), tempItem);
                    }
                }

                // When nothing matched the catalog, the restore ends with BILLING_NO_RESTORE_BILL,
                // and both the flag and the cursor are reset.
                if (infoMap.size() == 0) {
                    m_restoreInProgress = false;
                    m_transactionIndex = 0;
                    Log.Helper.LOGD(this, "Restore Item Count = 0");
                    broadcastLocalEvent(
                            "nimble.notification.mtx.restorepurchasedtransactionsfinished",
                            String.valueOf(Error.Code.BILLING_NO_RESTORE_BILL.intValue()),
                            null,
                            null);
                } else {
                    List<RestoreItemData> restoreDataList = new LinkedList<RestoreItemData>();
                    m_transactionIndex = 0;
                    // HashMap iteration order is unspecified, so items are delivered in an order
                    // that follows neither input list.
                    for (Map.Entry<String, GameSdkCatalogItem> info : infoMap.entrySet()) {
                        GameSdkCatalogItem gameSdkItem = info.getValue();

                        if (gameSdkItem != null) {

                            // Each catalog item here must hold product_id as an Integer in its
                            // additional info; the cast unboxes it.
                            int product_id = (int) gameSdkItem.getAdditionalInfo().get(
                                    "product_id");

                            RestoreItemData itemData = new RestoreItemData();
                            itemData.setProductId(product_id);
                            itemData.setStampToken(info.getKey());
                            itemData.setLogPrice(gameSdkItem.getLogPrice());
                            itemData.setCurrencyCode(gameSdkItem.getCurrencyCode());
                            restoreDataList.add(itemData);

                        }
                    }

                    restoreSdkProgressOneByOne(restoreDataList);
                }

            }

            @Override
            public void OnFailed(String purchaseResult) {
                // Clears the flag so that later restores and purchases are no longer blocked.
                m_restoreInProgress = false;
            }

            @Override
            public void OnError(String purchaseResult) {
                // On SDK error, the flag is cleared and the SDK's raw string is forwarded as the
                // broadcast error.
                m_restoreInProgress = false;
                broadcastLocalEvent(
                        "nimble.notification.mtx.restorepurchasedtransactionsfinished",
                        purchaseResult,
                        null,
                        null);
            }
        });

        gameSdk.restore(ApplicationEnvironment.getCurrentActivity());
    }

    /**
     * Sends one delivery request per item and recurses from each response callback, so requests
     * never overlap; the flag clears when m_transactionIndex reaches the end. For two items, item
     * 0 is sent, its callback moves the index to 1 and sends item 1, and that callback moves the
     * index to 2 and ends the restore.
     */
    private void restoreSdkProgressOneByOne(final List<RestoreItemData> itemDataList) {

        if (m_transactionIndex >= itemDataList.size()) {
            m_restoreInProgress = false;
        } else {
            RestoreItemData itemData = itemDataList.get(m_transactionIndex);

            // A null entry stops the walk early and clears the flag, leaving any later items
            // unsent.
            if (itemData == null) {
                Log.Helper.LOGD(this, "restorePurchasedTransactionsImpl null");
                m_restoreInProgress = false;
            } else {

                // Same body as a purchase delivery but without ui_id: stamp token, log price and
                // currency code.
                HashMap<String, Object> urlBody = new HashMap<String, Object>();
                urlBody.put("stamp_token", itemData.getStampToken());
                urlBody.put("price", itemData.getLogPrice());
                urlBody.put("currency_unit", itemData.getCurrencyCode());
                final int product_id = itemData.getProductId();

                Log.Helper.LOGD(this,
                        "restorePurchasedTransactionsImpl ----product_id = " + product_id);

                SynergyNetwork.getComponent().sendPostRequest(
                        SynergyEnvironment.getComponent().getServerUrlWithKey("synergy.product"),
                        "/m/shop/mobilecash/delivery/" + product_id, null, new JsonData(
                                urlBody), new SynergyNetworkConnectionCallback() {

                            @SuppressWarnings("unchecked")
                            @Override
                            public void callback(SynergyNetworkConnectionHandle handle) {
                                Exception error = handle.getResponse().getError();
                                if (error == null) {
                                    final Map<String, Object> resultObj = (Map<String, Object>) handle
                                            .getResponse().getJsonData();

                                    Boolean isSucceed = (Boolean) resultObj.get("result");
                                    // A restore-finished event is broadcast for each item, whether
                                    // it succeeded or failed, so listeners get one event per item
                                    // rather than a single summary.
                                    if (isSucceed) {
                                        broadcastLocalEvent(
                                                "nimble.notification.mtx.restorepurchasedtransactionsfinished",
                                                null,
                                                null,
                                                null);
                                    } else {

                                        // A missing code stays 0 and is broadcast as the text 0.
                                        // Code 21 is translated to the integer value of
                                        // BILLING_DELIVER_BUY_ABLE_FALSE.
                                        int responseErrorCode = 0;
                                        if (resultObj.get("code") != null) {
                                            responseErrorCode = (Integer) resultObj.get("code");
                                            Log.Helper.LOGD(
                                                    this,
                                                    "restorePurchasedTransactionsImpl responseErrorCode = "
                                                            + responseErrorCode);
                                        }

                                        // code 21: the product can't be delivered
                                        if (responseErrorCode == 21) {
                                            broadcastLocalEvent(
                                                    "nimble.notification.mtx.restorepurchasedtransactionsfinished",
                                                    String.valueOf(Error.Code.BILLING_DELIVER_BUY_ABLE_FALSE.intValue()),
                                                    null, null);
                                        } else {
                                            Log.Helper.LOGD(
                                                    this,
                                                    "restorePurchasedTransactionsImpl ----2---3----4-");
                                            broadcastLocalEvent(
                                                    "nimble.notification.mtx.restorepurchasedtransactionsfinished",
                                                    String.valueOf(responseErrorCode),
                                                    null,
                                                    null);
                                        }
                                    }
                                } else {
                                    broadcastLocalEvent(
                                            "nimble.notification.mtx.restorepurchasedtransactionsfinished",
                                            String.valueOf(Error.Code.NETWORK_INVALID_SERVER_RESPONSE.intValue()),
                                            null,
                                            null);
                                }

                                // The index advances and the walk recurses after every outcome,
                                // including errors, so one failed item does not stop the rest.
                                m_transactionIndex = m_transactionIndex + 1;
                                restoreSdkProgressOneByOne(itemDataList);
                            }
                        });
            }

        }
    }

    @Override
    public List<NimbleMTXTransaction> getPurchasedTransactions() {
        return new ArrayList<NimbleMTXTransaction>();
    }

    /**
     * Looks up only pending transactions, so an id that has already been finalized returns null.
     */
    public NimbleMTXTransaction getTransaction(String transactionId) {
        return mPendingTransactions == null ? null : mPendingTransactions.get(transactionId);
    }

    /**
     * Returns a new list copied from the map, so later map changes do not affect it; its order
     * follows HashMap iteration.
     */
    @Override
    public List<NimbleMTXTransaction> getPendingTransactions() {
        return mPendingTransactions == null ? null : new ArrayList<NimbleMTXTransaction>(
                mPendingTransactions.values());
    }

    /**
     * Checks run in order: null id, restore in progress, id not in the pending map (reported as
     * TRANSACTION_PENDING), transaction without an error, and RESTORE-type transaction. The first
     * match decides the returned Error, and a transaction that passes every check yields null.
     */
    @Override
    public Error resumeTransaction(String transactionId,
                                   PurchaseTransactionCallback purchaseCallback,
                                   ItemGrantedCallback consumeCallback, FinalizeTransactionCallback finalizeCallback) {

        Log.Helper.LOGV(this, "Resuming transaction id, %s.", Utility.safeString(transactionId));
        Error err = null;

        if (transactionId == null) {

            err = new NimbleMTXError(NimbleMTXError.Code.UNRECOGNIZED_TRANSACTION_ID, "Null transaction ID");

        } else if (m_restoreInProgress) {

            Log.Helper.LOGD(this, "resumeTransaction called while restore is in progress.");
            err = new NimbleMTXError(NimbleMTXError.Code.TRANSACTION_PENDING,
                    "Can't resume transaction while restore is in progress.");

        } else {
            final GameSdkTransaction transaction = mPendingTransactions
                    .get(transactionId);

            if (transaction == null) {

                Log.Helper.LOGD(this, "Resume called while transactions are pending: "
                        + mPendingTransactions);
                err = new NimbleMTXError(NimbleMTXError.Code.TRANSACTION_PENDING,
                        "Another transaction is pending. It needs to finish and finalize first.");

            } else if (transaction.mError == null) {

                err = new Error(Error.Code.INVALID_ARGUMENT,
                        "Cannot resume a pending transaction with no error");

            } else if (transaction.mTransactionType == TransactionType.RESTORE) {

                err = new NimbleMTXError(NimbleMTXError.Code.TRANSACTION_NOT_RESUMABLE,
                        "Cannot resume a restore transaction. Only Purchase transactions can be resumed.");

            }
        }

        return err;
    }

    @Override
    public List<NimbleMTXTransaction> getRecoveredTransactions() {
        return new ArrayList<NimbleMTXTransaction>();
    }

    /**
     * Without an OK network status, broadcasts refresh-finished with NETWORK_NO_CONNECTION and
     * stops. Otherwise the two partner modes go through the SDK price lookup, a third named mode
     * starts no request, and every other mode uses catalog prices directly.
     */
    @Override
    public void refreshAvailableCatalogItems() {
        if (Network.getComponent().getStatus() != Network.Status.OK) {
            Log.Helper.LOGW(this,
                    "refreshAvailable returning because there is no network connection");
            broadcastLocalEvent("nimble.notification.mtx.refreshcatalogfinished",
                    String.valueOf(Error.Code.NETWORK_NO_CONNECTION.intValue()), null, null);
        } else {
            String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");

            if (sdkMode.equals("nexon") || sdkMode.equals("garena")) {
                networkCallGetAvailableItemsNexonGarena();
            } else if (sdkMode.equals("tencent")) {

            } else {
                networkCallGetAvailableItems();
            }

        }
    }

    /**
     * A two-stage refresh. It fetches entries through m_synergyCatalog with placeholder prices,
     * passes them to the game SDK's requestCatalogItems to get real prices and currency, then
     * converts the SDK's answer into cache items and replaces the cache. A failure at either stage
     * broadcasts refresh-finished with an error string instead.
     */
    public void networkCallGetAvailableItemsNexonGarena() {
        try {
            m_synergyCatalog.getItemCatalog(new SynergyCatalog.ItemCallback() {
                @Override
                public void callback(List<SynergyCatalogItem> itemData, Exception error) {
                    if (error == null) {
                        List<CatalogInfo> tempItemList = new LinkedList<CatalogInfo>();

                        for (SynergyCatalogItem synItem : itemData) {
                            CatalogInfo gameSdkItem = new CatalogInfo();
                            gameSdkItem.mItemType = synItem.getItemType();
                            gameSdkItem.mDescription = synItem.getDescription();
                            gameSdkItem.mSku = synItem.getSku();
                            gameSdkItem.mTitle = synItem.getTitle();
                            gameSdkItem.mUrl = synItem.getMetaDataUrl();
                            gameSdkItem.mIsFree = synItem.isFree();

                            // These prices are placeholders. The SDK response supplies the real
                            // decimal price, log price, currency code and formatted price.
                            gameSdkItem.mPriceDecimal = 0;
                            gameSdkItem.mLogPrice = 0;
                            // With the zero placeholder, the formatted text is CURRENCY_CODE
                            // followed by 0.0.
                            gameSdkItem.mPriceWithCurrencyAndFormat = CURRENCY_CODE + gameSdkItem.mPriceDecimal;
                            Log.Helper.LOGE(this,"Item : " + gameSdkItem.getSku() + " found !!!!!!!!!!!!!!!!!!");
                            // Additional info is kept so that product_id reaches the SDK and,
                            // later, purchaseItem and the restore flow.
                            gameSdkItem.mAdditionalInfo = synItem.getAdditionalInfo();
                            tempItemList.add(gameSdkItem);
                        }

                        final GameSdkInterface gameSdk = GameSdk.getComponent().getSdk();

                        gameSdk.requestCatalogItems(tempItemList,
                                new SdkCallback<List<CatalogInfo>>() {
                                    @Override
                                    public void OnSucceed(List<CatalogInfo> obj) {
                                        // Items are built only from the SDK's returned list, so
                                        // catalog entries the SDK omits drop out of the cache
                                        // after the full replace.
                                        List<GameSdkCatalogItem> tempItemList = new LinkedList<GameSdkCatalogItem>();
                                        for (CatalogInfo catalog : obj) {
                                            GameSdkCatalogItem gameSdkItem = new GameSdkCatalogItem();
                                            gameSdkItem.mItemType = catalog.getItemType();
                                            gameSdkItem.mDescription = catalog.getDescription();
                                            gameSdkItem.mSku = catalog.getSku();
                                            gameSdkItem.mTitle = catalog.getTitle();
                                            gameSdkItem.mUrl = catalog.getMetaDataUrl();
                                            gameSdkItem.mIsFree = catalog.isFree();
                                            gameSdkItem.mCurrencyCode = catalog.getCurrencyCode();
                                            gameSdkItem.mPriceDecimal = catalog.getPriceDecimal();
                                            gameSdkItem.mLogPrice = catalog.getLogPrice();
                                            gameSdkItem.mPriceWithCurrencyAndFormat = catalog
                                                    .getPriceWithCurrencyAndFormat();
                                            gameSdkItem.mAdditionalInfo = catalog.getAdditionalInfo();
                                            tempItemList.add(gameSdkItem);
                                        }

                                        // Passing updateAll as true clears the old cache before
                                        // the new items are stored.
                                        onCatalogItemsRefreshed(tempItemList, true, null);
                                    }

                                    @Override
                                    public void OnFailed(String purchaseResult) {
                                        Log.Helper.LOGD(this, "requestCatalogItems Failed: " + purchaseResult);
                                        broadcastLocalEvent("nimble.notification.mtx.refreshcatalogfinished",
                                                purchaseResult, null, null);
                                    }

                                    @Override
                                    public void OnError(String purchaseResult) {
                                        Log.Helper.LOGE(this, "requestCatalogItems Error: " + purchaseResult);
                                        broadcastLocalEvent("nimble.notification.mtx.refreshcatalogfinished",
                                                purchaseResult, null, null);
                                    }
                                });
                    } else {
                        Log.Helper.LOGE(this, "GetAvailableItems error: "
                                + error.toString());
                        broadcastLocalEvent("nimble.notification.mtx.refreshcatalogfinished",
                                "Error making Synergy getAvailableItems call.", null, null);
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous exception, such as m_synergyCatalog still being null before restore(),
            // is reported as UNKNOWN and printed.
            broadcastLocalEvent("nimble.notification.mtx.refreshcatalogfinished", String.valueOf(Error.Code.UNKNOWN.intValue()), null, null);
            e.printStackTrace();
        }
    }

    /**
     * A single-stage refresh. It builds cache items directly from m_synergyCatalog data, reads
     * each price from the item's additional info, and replaces the whole cache.
     */
    public void networkCallGetAvailableItems() {
        try {
            m_synergyCatalog.getItemCatalog(new SynergyCatalog.ItemCallback() {
                @Override
                public void callback(List<SynergyCatalogItem> itemData, Exception error) {
                    if (error == null) {
                        List<GameSdkCatalogItem> tempItemList = new LinkedList<GameSdkCatalogItem>();

                        for (SynergyCatalogItem synItem : itemData) {
                            GameSdkCatalogItem gameSdkItem = new GameSdkCatalogItem();
                            gameSdkItem.mItemType = synItem.getItemType();
                            gameSdkItem.mDescription = synItem.getDescription();
                            gameSdkItem.mSku = synItem.getSku();
                            gameSdkItem.mTitle = synItem.getTitle();
                            gameSdkItem.mUrl = synItem.getMetaDataUrl();
                            gameSdkItem.mIsFree = synItem.isFree();

                            // The price may arrive as a Float, a Double or a numeric String; for
                            // example, the String "4.99" parses to 4.99f. Any other type, or a
                            // missing price, skips the item. A non-numeric String makes
                            // Float.parseFloat throw.
                            Object priceObj = synItem.getAdditionalInfo().get("price");
                            if (priceObj instanceof Float) {
                                gameSdkItem.mPriceDecimal = (float) priceObj;
                            } else if (priceObj instanceof Double) {
                                gameSdkItem.mPriceDecimal = ((Double) priceObj).floatValue();
                            } else if (priceObj instanceof String) {
                                gameSdkItem.mPriceDecimal = Float.parseFloat((String)priceObj);
                            } else {
                                Log.Helper.LOGE(this,"Item : " + synItem.getSku() + ", Price is Unknow, skip it.");
                                continue;//if unknow price from format,simply skip it
                            }


                            // The formatted price is CURRENCY_CODE followed by the float's default
                            // text; for example, 5.0f becomes the code followed by 5.0. Currency
                            // code and log price are not set in this path.
                            gameSdkItem.mPriceWithCurrencyAndFormat =
                                    CURRENCY_CODE + gameSdkItem.mPriceDecimal;
                            gameSdkItem.mAdditionalInfo = synItem.getAdditionalInfo();
                            tempItemList.add(gameSdkItem);
                        }

                        onCatalogItemsRefreshed(tempItemList, true, null);

                    } else {
                        Log.Helper.LOGE(this, "GetAvailableItems error: "
                                + error.toString());
                        broadcastLocalEvent("nimble.notification.mtx.refreshcatalogfinished",
                                "Error making Synergy getAvailableItems call.", null, null);
                    }
                }
            });
        } catch (Exception e) {
            broadcastLocalEvent("nimble.notification.mtx.refreshcatalogfinished", String.valueOf(Error.Code.UNKNOWN.intValue()), null, null);
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the cache is missing or older than CACHE_EXPIRE_TIME. Otherwise it returns
     * a new list sorted by String order of SKU, so b, a10 and a2 sort as a10, a2, b.
     */
    @Override
    public List<NimbleCatalogItem> getAvailableCatalogItems() {
        ArrayList<NimbleCatalogItem> nimbleItemList = null;
        if (mCatalogItems != null && !isCacheExpired()) {
            nimbleItemList = new ArrayList<NimbleCatalogItem>(mCatalogItems.values());

            class SkuComparator implements Comparator<NimbleCatalogItem> {
                public int compare(NimbleCatalogItem a, NimbleCatalogItem b) {
                    return a.getSku().compareTo(b.getSku());
                }
            }

            Collections.sort(nimbleItemList, new SkuComparator());
        }
        return nimbleItemList;
    }

    @Override
    public void setPlatformParameters(Map<String, String> platformParameters) {

    }

    /**
     * On success, it replaces the cache (updateAll) or merges items into it by SKU, then persists
     * the cache and resets its timestamp. In either case it broadcasts refresh-finished, with
     * result 1 on success or with the error's text. When the input holds duplicate SKUs, the last
     * one is kept.
     */
    private void onCatalogItemsRefreshed(List<GameSdkCatalogItem> catalogItems, boolean updateAll,
                                         Exception error) {
        if (error == null) {
            // Catalog refresh succeeded.
            Log.Helper.LOGD(this, "Catalog Updated.");
            if (updateAll) {
                mCatalogItems.clear();
            }
            for (GameSdkCatalogItem item : catalogItems) {
                mCatalogItems.put(item.getSku(), item);
            }
            saveCatalogToPersistence();
        } else {
            Log.Helper.LOGE(this, "Error updating Catalog: " + error);
        }
        broadcastLocalEvent("nimble.notification.mtx.refreshcatalogfinished",
                error != null ? error.toString() : null, null, null);
    }

    /**
     * Sends an in-process broadcast whose extras hold result "1" when error is null, or result "0"
     * plus the error string; ItemRestorer branches on that result. eventData is copied into a new
     * Bundle, so the caller's bundle is left unchanged. TRANSACTION_ID is added only when given.
     */
    private void broadcastLocalEvent(String eventName, String error, String transactionId,
                                     Bundle eventData) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(ApplicationEnvironment.getComponent().getApplicationContext());
        Intent statusIntent = new Intent();
        statusIntent.setAction(eventName);
        Bundle bundle = null;
        if (eventData != null) {
            bundle = new Bundle(eventData);
        } else {
            bundle = new Bundle();
        }

        if (error == null) {
            bundle.putString("result", "1");
        } else {
            bundle.putString("error", error);
            bundle.putString("result", "0");
        }

        if (transactionId != null) {
            bundle.putString("TRANSACTION_ID", transactionId);
        }

        statusIntent.putExtras(bundle);
        broadcastManager.sendBroadcast(statusIntent);
    }

    /**
     * Every state change stamps the current time and then calls the pending-transaction save hook,
     * so callers need only this one call.
     */
    private void updateTransactionRecordState(GameSdkTransaction transaction,
                                              TransactionState transactionState) {
        transaction.mTransactionState = transactionState;
        transaction.mTimeStamp = new Date();
        savePendingTransactionsToPersistence();
    }

    private void savePendingTransactionsToPersistence() {

    }

    /**
     * Copies the cache into a new HashMap before storing it, so later edits to mCatalogItems do
     * not alter the stored value. It then stores the timestamp and synchronizes. The timestamp set
     * here is the one isCacheExpired measures from.
     */
    private void saveCatalogToPersistence() {
        HashMap<String, GameSdkCatalogItem> catalogItemsCopy = new HashMap<String, GameSdkCatalogItem>(
                mCatalogItems);

        Persistence mtxGooglePlayPersistence = PersistenceService
                .getPersistenceForNimbleComponent(COMPONENT_ID, Persistence.Storage.DOCUMENT);
        Log.Helper.LOGD(this, "Saving %d catalog items to persistence.", catalogItemsCopy.size());
        mtxGooglePlayPersistence.setValue(PERSISTENCE_CATALOG_ITEMS, catalogItemsCopy);
        m_cacheTimestamp = System.currentTimeMillis();
        mtxGooglePlayPersistence.setValue(CACHE_TIMESTAMP_KEY, m_cacheTimestamp);
        mtxGooglePlayPersistence.synchronize();
    }

    private boolean isTransactionPending() {
        return isTransactionPending(true);
    }

    private boolean isTransactionPending(boolean assertNoTransactionPending) {
        boolean transactionPending = false;

        return transactionPending;
    }

    /**
     * Accepts the stored catalog only if its class is exactly HashMap, copying it into a new
     * mCatalogItems map; otherwise the existing map is kept. The timestamp is read separately and
     * may be null, which isCacheExpired treats as expired.
     */
    private void loadFromPersistence() {
        Persistence mtxGooglePlayPersistence = PersistenceService
                .getPersistenceForNimbleComponent(COMPONENT_ID, Persistence.Storage.DOCUMENT);
        Serializable persistenceValue = mtxGooglePlayPersistence.getValue(PERSISTENCE_CATALOG_ITEMS);
        if (persistenceValue != null && persistenceValue.getClass() == HashMap.class) {
            HashMap<String, GameSdkCatalogItem> tempMap = new HashMap<String, GameSdkCatalogItem>(
                    (HashMap<String, GameSdkCatalogItem>) persistenceValue);
            mCatalogItems = tempMap;
            Log.Helper.LOGD(this, "Restored %d catalog items from persistence.",
                    mCatalogItems.size());
        }

        m_cacheTimestamp = (Long) mtxGooglePlayPersistence.getValue(CACHE_TIMESTAMP_KEY);
    }

    /**
     * Runs the game's callback from a one-shot Timer after DEFERRED_CALLBACK_DELAY instead of
     * inline, so itemGranted has already returned when the callback runs.
     */
    private void deferredConsumeCallback(final ItemGrantedCallback callback, final NimbleMTXTransaction transaction) {
        new Timer(new Runnable() {
            public void run() {
                callback.itemGrantedComplete(transaction);
            }
        }).schedule(DEFERRED_CALLBACK_DELAY, false);
    }

    /**
     * The cache is expired when no timestamp exists or more than 3,600,000 ms have passed. For
     * example, a catalog saved at 1,000,000 ms is still valid at 4,600,000 ms and expired at
     * 4,600,001 ms.
     */
    private boolean isCacheExpired() {
        return m_cacheTimestamp == null
                || (System.currentTimeMillis() - m_cacheTimestamp) > (CACHE_EXPIRE_TIME * 1000);
    }

    /**
     * Makes sure a catalog exists before a restore. With no catalog, it sets m_restoreInProgress,
     * listens for refresh-finished broadcasts and triggers a refresh, retrying failed refreshes
     * with a doubling delay through its Timer. On the first successful refresh it stops listening,
     * clears the flag and asks for a restore.
     */
    private class ItemRestorer extends BroadcastReceiver implements Runnable {

        /**
         * The timer runs this object's run(), which raises the delay and starts another refresh.
         */
        private Timer m_timer = new Timer(this);
        /**
         * Seconds to wait before the next retry; cancel resets it to 1.
         */
        private double m_requestRetryDelay = 1.0;

        public void restoreItems() {
            String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");

            // Returns immediately while a restore or pending refresh is flagged, so repeated
            // resume calls do not register this receiver again or start extra refreshes.
            if (m_restoreInProgress) {
                return;
            }

            // A catalog loaded from persistence counts as available even if it has expired, so a
            // cached catalog skips the refresh.
            boolean catalogAvailable = (mCatalogItems != null && !mCatalogItems.isEmpty());

            if (!catalogAvailable) {
                // Catalog is not yet available
                m_restoreInProgress = true;
                Log.Helper.LOGD(GameSdkMTX.this,
                        "Restore pending but catalog is unavailable. Initiating refresh now.");
                // The receiver is registered before the refresh starts, so a broadcast sent during
                // refreshAvailableCatalogItems, such as the no-connection case, is not missed.
                Utility.registerReceiver("nimble.notification.mtx.refreshcatalogfinished", this);
                refreshAvailableCatalogItems();
                return;
            }

            if (!sdkMode.equals("nexon")) {
                restorePurchasedTransactionsImpl(false);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the result extra set by broadcastLocalEvent, where "0" means failure. A timer
            // that is already running is left alone, so overlapping failure broadcasts schedule
            // only one retry.
            if (intent.getExtras().getString("result").equals("0")) {
                Log.Helper.LOGD(GameSdkMTX.this, "Catalog refresh failed with restore pending. " +
                        "Retrying in " + m_requestRetryDelay + " seconds.");

                if (!m_timer.isRunning()) {
                    m_timer.schedule(m_requestRetryDelay, false);
                }
            } else {
                // On success, retries end and the receiver is unregistered before the restore
                // starts, so later catalog refreshes from other sources do not restart it.
                m_timer.cancel();
                Utility.unregisterReceiver(this);
                m_restoreInProgress = false;

                String sdkMode = Base.getChimbleSettings("chimble.synergy.sdk");

                if (!sdkMode.equals("nexon")) {
                    restorePurchasedTransactionsImpl(false);
                }
            }
        }

        /**
         * The first retry waits 1 s, then sends its refresh with the delay already raised to 2 s
         * for the next failure. Math.min caps the delay at MAX_REQUEST_RETRY_DELAY.
         */
        public void run() {
            m_requestRetryDelay = Math.min(m_requestRetryDelay * 2f, MAX_REQUEST_RETRY_DELAY);
            refreshAvailableCatalogItems();
        }

        /**
         * Clears the flag, stops the timer, resets the delay to 1 s and unregisters the receiver,
         * so the next restoreItems call starts fresh.
         */
        public void cancel() {
            m_restoreInProgress = false;
            m_timer.cancel();
            m_requestRetryDelay = 1.0;
            Utility.unregisterReceiver(this);
        }
    }

    /**
     * Per-item input for restoreSdkProgressOneByOne. The product id selects the delivery path,
     * while the stamp token, log price and currency code form the request body.
     */
    public class RestoreItemData {
        private int productId;
        private String stampToken;
        private long logPrice;
        private String currencyCode;

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public String getStampToken() {
            return stampToken;
        }

        public void setStampToken(String stampToken) {
            this.stampToken = stampToken;
        }

        public void setLogPrice(long logPrice) {
            this.logPrice = logPrice;
        }

        public long getLogPrice() {
            return logPrice;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }
    }

    /**
     * Wraps a request body map for SynergyNetwork.sendPostRequest. getData returns the same map
     * instance it was given, and size reports that map's entry count.
     */
    private class JsonData implements  ISynergyRequest.IJsonData {

        private HashMap<String, Object> data;

        public JsonData(HashMap<String, Object>  data) {
            this.data = data;
        }

        @Override
        public int size() {
            return this.data.size();
        }

        @Override
        public Object getData() {
            return this.data;
        }
    }
}
