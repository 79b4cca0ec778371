// Stand-in for the platform account SDK: signs in one test user from npaccount.properties, answers billing as unpaid, keeps the push token, shows nothing (logs what it would show).
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Every listener is answered at once on the caller's thread.
 */
public class NPAccount {
    public static final int LoginTypeFaceBook = 1;
    public static final int LoginTypeGoogle = 2;
    public static final int LoginTypeNXCom = 3;

    /**
     * When true, billingPayment succeeds as paid. Only tests set it.
     */
    public static boolean billingPaid = false;

    /**
     * Error codes that the next sign-in calls (enterToy, login, resolveAlreadyLoginedUser,
     * recoverUser) and game-platform connects answer with, one a call, before they answer as
     * usual again. Only tests fill it.
     */
    public static final LinkedList<Integer> nextErrors = new LinkedList<Integer>();

    private static final String TAG = "NPAccount";

    private static NPAccount instance = null;

    private static String pushToken = null;

    private final Properties settings = new Properties();
    private Map<String, NXToyBillingProduct> catalog = null;
    private boolean loggedIn = false;
    private boolean gamePlatformConnected = false;
    private String senderId = null;
    private NPOptions options = null;
    private int paymentCount = 0;

    public static NPAccount getInstance(Activity activity) {
        // In this stub the activity is ignored and the single instance is made on the first call
        // without locking; that first call throws IllegalStateException when npaccount.properties
        // is missing or unreadable.
        if (instance == null) {
            instance = new NPAccount();
        }
        return instance;
    }

    private NPAccount() {
        InputStream in = NPAccount.class.getResourceAsStream("/npaccount.properties");
        if (in == null) {
            throw new IllegalStateException("npaccount.properties is not on the class path");
        }
        try {
            settings.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("npaccount.properties can't be read", e);
        }
    }

    public void gcmInit(Activity activity, String senderId) {
        this.senderId = senderId;
    }

    public void gcmInit(Activity activity, String senderId, NPGCMListener listener) {
        this.senderId = senderId;
        if (listener != null) {
            listener.onResult(0);
        }
    }

    /**
     * Push registration of the device's token. The push service calls it without an activity, so
     * it is static; the stand-in keeps the token and sends it nowhere.
     */
    public static void registerPushToken(String token) {
        pushToken = token;
    }

    public static String getPushToken() {
        return pushToken;
    }

    public void setOptions(NPOptions options) {
        this.options = options;
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent(" + intent + ")");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener) {
        Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    }

    public void enterToy(Activity activity, NPListener listener) {
        signIn(listener);
    }

    public void login(Activity activity, NPListener listener) {
        signIn(listener);
    }

    public void resolveAlreadyLoginedUser(Activity activity, NPListener listener) {
        signIn(listener);
    }

    public void recoverUser(Activity activity, NPListener listener) {
        signIn(listener);
    }

    private void signIn(NPListener listener) {
        if (!nextErrors.isEmpty()) {
            // Each queued code is used once, and the queue is shared with connectGamePlatform, so
            // codes answer sign-ins and connects in the order those calls arrive; a failed sign-in
            // leaves loggedIn as it was.
            listener.onResult(new NXToyResult(nextErrors.removeFirst(), "sign-in error"));
            return;
        }
        loggedIn = true;
        listener.onResult(new NXToyResult(0, ""));
    }

    public void logout(NPListener listener) {
        loggedIn = false;
        listener.onResult(new NXToyResult(0, ""));
    }

    /**
     * True for the code that says there is no session, which a fresh sign-in mends.
     */
    public boolean isAuthCrashError(int errorCode) {
        return errorCode == NXToyErrorCode.NOT_LOGGED_IN.getCode();
    }

    public void getUserInfo(NPListener listener) {
        if (!loggedIn) {
            listener.onResult(new NXToyUserInfoResult(NXToyErrorCode.NOT_LOGGED_IN.getCode(), "not logged in"));
            return;
        }
        NXToyUserInfoResult userInfo = new NXToyUserInfoResult(0, "");
        // A user without a NexonSN setting has no portal account.
        String nexonSN = settings.getProperty("NexonSN", "").trim();
        if (!nexonSN.isEmpty()) {
            userInfo.result.nkUserInfo = new NXToyUserInfoResult.NKUserInfo();
            // The numeric settings NexonSN, Age, npsn and pushAgree go through parseLong or
            // parseInt, so a non-numeric value makes this call throw NumberFormatException and the
            // listener is never answered.
            userInfo.result.nkUserInfo.NexonSN = Long.parseLong(nexonSN);
            userInfo.result.nkUserInfo.NexonID = settings.getProperty("NexonID");
            userInfo.result.nkUserInfo.HiddenLoginId = settings.getProperty("HiddenLoginId");
            userInfo.result.nkUserInfo.Age = Integer.parseInt(settings.getProperty("Age", "0").trim());
        }
        userInfo.result.npsnUserInfo.npsn = Long.parseLong(settings.getProperty("npsn", "0").trim());
        userInfo.result.npsnUserInfo.name = settings.getProperty("name");
        userInfo.result.npToken = settings.getProperty("npToken");
        userInfo.result.npaCode = settings.getProperty("npaCode");
        userInfo.result.pushAgree = Integer.parseInt(settings.getProperty("pushAgree", "0").trim());
        listener.onResult(userInfo);
    }

    public void billingPayment(NXPPaymentInfo paymentInfo, Activity activity, NPListener listener) {
        if (!billingPaid) {
            listener.onResult(new NXToyBillingResult(Constants.ErrorCode.BillingNotPaidError.getValue(), "not paid"));
            return;
        }
        paymentCount++;
        NXToyBillingTransaction transaction = new NXToyBillingTransaction();
        transaction.state = NXToyBillingTransaction.State.PaymentCompleted;
        transaction.productId = paymentInfo.getProductId();
        transaction.stampId = "" + paymentCount;
        transaction.stampToken = "stand-in-stamp-" + paymentCount;
        transaction.servicePayload = paymentInfo.getServicePayload() == null ? "" : paymentInfo.getServicePayload().toString();
        NXToyBillingResult result = new NXToyBillingResult(0, "");
        result.result.billingTransactions.add(transaction);
        listener.onResult(result);
    }

    public void billingRestore(NPListener listener) {
        listener.onResult(new NXToyBillingResult(0, ""));
    }

    /**
     * Answers the requested products found in npaccount-products.json, in the order asked.
     */
    public void billingRequestProducts(List<String> productIds, NPListener listener) {
        Map<String, NXToyBillingProduct> products = getCatalog();
        NXToyRequestProductsResult result = new NXToyRequestProductsResult(0, "");
        for (String productId : productIds) {
            NXToyBillingProduct product = products.get(productId);
            // An ID missing from the file is skipped without notice, so asking for two IDs when
            // only one is listed answers one product with error code 0.
            if (product != null) {
                result.result.products.add(product);
            }
        }
        listener.onResult(result);
    }

    private Map<String, NXToyBillingProduct> getCatalog() {
        // The file is read once and the map cached; when reading fails, catalog stays null, so
        // each later request reads again and throws again.
        if (catalog == null) {
            InputStream in = NPAccount.class.getResourceAsStream("/npaccount-products.json");
            if (in == null) {
                throw new IllegalStateException("npaccount-products.json is not on the class path");
            }
            try {
                JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                in.close();
                catalog = new LinkedHashMap<String, NXToyBillingProduct>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    NXToyBillingProduct product = new NXToyBillingProduct();
                    product.productId = item.getString("productId");
                    product.localizedTitle = item.getString("localizedTitle");
                    product.localizedDescription = item.getString("localizedDescription");
                    product.localizedPrice = item.getString("localizedPrice");
                    product.priceCurrencyCode = item.getString("priceCurrencyCode");
                    product.priceAmountMicros = item.getLong("priceAmountMicros");
                    product.valid = item.getInt("valid");
                    catalog.put(product.productId, product);
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("npaccount-products.json can't be read", e);
            }
        }
        return catalog;
    }

    public void showWeb(Activity activity, String name, String url) {
        Log.i(TAG, "showWeb(" + name + ", " + url + ")");
    }

    public void showHelpCenter(Activity activity, HashMap<String, Object> params) {
        Log.i(TAG, "showHelpCenter(" + params + ")");
    }

    public void showPlate(Activity activity, int group, Map<String, Object> parameters) {
        Log.i(TAG, "showPlate(" + group + ", " + parameters + ")");
    }

    public void getPromotion(Activity activity, String placementId, NPListener listener) {
        Log.i(TAG, "getPromotion(" + placementId + ")");
        listener.onResult(new NXToyResult(0, ""));
    }

    public void showPromotion(Activity activity, String placementId, NPListener listener) {
        Log.i(TAG, "showPromotion(" + placementId + ")");
        listener.onResult(new NXToyResult(0, ""));
    }

    public void showBanner(Activity activity, int group, NPBannerListener listener) {
        Log.i(TAG, "showBanner(" + group + ")");
        // In this stub no banner is shown: the listener's onDismissBanner, like onExit in
        // showEndingBanner, runs at once, before this call returns.
        listener.onDismissBanner();
    }

    public void showEndingBanner(Activity activity, NPEndingBannerListener listener) {
        Log.i(TAG, "showEndingBanner()");
        listener.onExit(activity);
    }

    public void connectGamePlatform(Activity activity, NPListener listener) {
        if (!nextErrors.isEmpty()) {
            listener.onResult(new NXToyResult(nextErrors.removeFirst(), "connect error"));
            return;
        }
        gamePlatformConnected = true;
        listener.onResult(new NXToyResult(0, ""));
    }

    public void disconnectGamePlatform(Activity activity, NPListener listener) {
        gamePlatformConnected = false;
        listener.onResult(new NXToyResult(0, ""));
    }

    public void logoutGamePlatform(NPListener listener) {
        gamePlatformConnected = false;
        listener.onResult(new NXToyResult(0, ""));
    }

    public boolean isEnableGamePlatform() {
        return gamePlatformConnected;
    }
}
