/*
 * Connects the game's GameSdkBase callback model to the account, billing, banner and permission
 * services reached through npAccount. Lifecycle hooks forward intents, activity results and
 * permission results to those services. Login, logout, pay, restore and catalog requests run on
 * the UI thread and answer through the inherited callbacks. Login is a chain: enterToy reports to
 * npEnterToyListener, which calls getUserInfo, whose listener calls onLoginSuccess; this fills
 * mAccountInfo and mAdditionalInfo, and logout and onLoginFailure clear them. notifySdk routes
 * string-typed requests from the game to helpers that reply through mNotifyCB. onCreate must run
 * first because it creates gson, npAccount and the permission helper, and most helpers use
 * mLoginActivity, which init or login sets.
 */
package com.ea.games.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ea.games.gamesdk.permission.IRuntimePermission;
import com.ea.games.gamesdk.permission.RuntimePermissionCallback;
import com.ea.games.gamesdk.permission.RuntimePermissionNexon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.Constants;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kr.co.callalin.npaccount.NPAccount;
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

import org.json.JSONException;
import org.json.JSONObject;

public class NexonSdk extends GameSdkBase implements GameSdkExtendInterface {
    public static final String LOG_TAG = NexonSdk.class.getSimpleName();
    /**
     * Created on the first getInstance call; every later call returns the same object, so all
     * state below is shared by every caller.
     */
    private static NexonSdk instance = null;
    /**
     * Pretty-printing instance created in onCreate; showResultMessage and SdkRequestPermissions
     * both serialize with it, so they depend on onCreate having run.
     */
    protected Gson gson;
    /**
     * Set only by onLoginSuccess and reset to null by logout and onLoginFailure, so
     * getLoginAccount returns null whenever no login has completed.
     */
    private AccountInfo mAccountInfo = null;
    /**
     * Holds nexonID, channelPostFix, loginID, age and npaCode from onLoginSuccess, plus whatever
     * addAdditionalInfo adds; pay reads the "aid" key from it.
     */
    private HashMap<String, String> mAdditionalInfo = new HashMap<String, String>();
    protected NPAccount npAccount = null;
    protected IRuntimePermission mRuntimePermission = null;
    /**
     * Replaced by the senderId entry of GameSDK.properties in loadSDKProperties;
     * Properties.getProperty returns null for a missing key, so a file without that entry leaves
     * this null rather than empty.
     */
    private String SenderId = "";

    /**
     * Becomes true only at the end of onCreate; init uses it to decide between mInitCB.OnSucceed
     * and OnFailed.
     */
    private boolean mCreated = false;
    /**
     * The activity that posted UI work and hosts SDK screens; init and login set it, and it is
     * never cleared.
     */
    private Activity mLoginActivity = null;

    public static NexonSdk getInstance() {
        if (instance == null) {
            instance = new NexonSdk();
        }

        return instance;
    }

    /**
     * Dumps the whole result object as pretty JSON so each SDK callback leaves a readable trace in
     * logcat.
     */
    public void showResultMessage(NXToyResult _result) {
        Log.d(LOG_TAG, "NXToyResult " + gson.toJson(_result));
    }

    @Override
    public String getName() {
        return "NexonSdk";
    }

    @Override
    public void onCreate(Activity activity) {
        Log.d(LOG_TAG, "onCreate");
        gson = new GsonBuilder().setPrettyPrinting().create();

        // Must run before gcmInit below, because it is what puts the configured sender id into
        // SenderId.
        loadSDKProperties(activity.getApplicationContext());

        npAccount = NPAccount.getInstance(activity);
        npAccount.gcmInit(activity, SenderId);

        // The permission helper reaches the SDK through get3rdPartyInstance, which returns the
        // npAccount created just above.
        mRuntimePermission = new RuntimePermissionNexon() {
            @Override
            public Object get3rdPartyInstance() {
                return npAccount;
            }
        };

        // Set after all the steps above return. A properties failure is caught inside
        // loadSDKProperties, so it does not keep this flag false.
        mCreated = true;
    }

    @Override
    public void onDestory(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        npAccount.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results from SDK-started activities are passed on with npEnterToyListener, so a sign-in
        // that leaves the app goes on through the same login chain as enterToy.
        npAccount.onActivityResult(activity, requestCode, resultCode, data, npEnterToyListener);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Before onCreate the helper is null, and permission results are then dropped without a
        // callback.
        if (mRuntimePermission != null) {
            mRuntimePermission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void attachBaseContext(Context mContext) {

    }

    @Override
    public void initApp(Context mContext) {

    }

    @Override
    public void exitApp(Activity activity) {

    }

    @Override
    public void init(Activity activity, Context context, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "init");

        // init does no SDK work of its own; it only checks that onCreate completed and records the
        // activity later used to post UI work.
        if (mCreated) {
            mLoginActivity = activity;

            mInitCB.OnSucceed(null);
        } else {
            mInitCB.OnFailed("init has NOT initialized");
        }
    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void login(final Activity activity) {
        Log.d(LOG_TAG, "login");
        mLoginActivity = activity;
        // enterToy runs on the UI thread; its outcome arrives in npEnterToyListener, which drives
        // the rest of the login chain.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.enterToy(activity, npEnterToyListener);
            }
        });

        return;
    }

    @Override
    public void logout(final Activity activity) {
        Log.d(LOG_TAG, "logout");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Local account state is cleared before the SDK call, so getLoginAccount returns
                // null even when npLogoutListener later reports a failure.
                mAccountInfo = null;
                mAdditionalInfo.clear();
                npAccount.logout(npLogoutListener);
            }
        });

        return;
    }

    @Override
    public void auth(Activity activity, AuthenticationInfo authInfo) {
        mAuthCB.OnSucceed(null);
    }

    @Override
    public void pay(final Activity activity, final UserInfo userInfo, final OrderInfo orderInfo, String customInfo) {
        Log.i(LOG_TAG, "pay " + orderInfo.getItemId());
        // Posted through mLoginActivity rather than the activity argument, so init or login must
        // have run first.
        mLoginActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject meta = new JSONObject();
                try {
                    meta.put("nick_name", userInfo.getUserName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject servicePayload = new JSONObject();
                try {
                    servicePayload.put("billingID", userInfo.getUserId());
                    servicePayload.put("coinType", 10);
                    // Without an "aid" entry added through addAdditionalInfo, get returns null and
                    // string concatenation puts the text "null" before the suffix.
                    servicePayload.put("billingCharacterID", mAdditionalInfo.get("aid") + "@154");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NXPPaymentInfo paymentInfo = new NXPPaymentInfo(orderInfo.getItemId());
                paymentInfo.setMeta(meta);
                paymentInfo.setServicePayload(servicePayload);
                npAccount.billingPayment(paymentInfo, activity, new NPListener() {

                    @Override
                    public void onResult(NXToyResult result) {
                        showResultMessage(result);
                        // Only the first transaction in the result is examined. pay succeeds only
                        // when that transaction is PaymentCompleted; any other state reports
                        // errorCode, which is 0 on this path, through OnFailed.
                        if (result.errorCode == 0) {
                            NXToyBillingResult billingResult = (NXToyBillingResult) result;
                            NXToyBillingTransaction billingTranscaction = billingResult.result.billingTransactions.get(0);
                            if (billingTranscaction.state == NXToyBillingTransaction.State.PaymentCompleted) {
                                String productID = billingTranscaction.productId;
                                String stampToken = billingTranscaction.stampToken;
                                String servicePayload = billingTranscaction.servicePayload;

                                // The productID, stampToken and servicePayload locals above go
                                // unused; PayInfo is filled directly from the transaction fields.
                                PayInfo payinfo = new PayInfo();
                                payinfo.setProductId(billingTranscaction.productId);
                                payinfo.setStampToken(billingTranscaction.stampToken);
                                payinfo.setStampId(billingTranscaction.stampId);
                                payinfo.setServicePayload(billingTranscaction.servicePayload);
                                mPayCB.OnSucceed(payinfo);
                            } else {
                                mPayCB.OnFailed(result.errorCode + "");
                            }

                        } else {
                            // Every non-zero code reaches mPayCB.OnError as its decimal string;
                            // for example, errorCode -5 becomes "-5".
                            if (result.errorCode == Constants.ErrorCode.BillingItemNotVendorConsumedError.getValue()) {
                                mPayCB.OnError(result.errorCode + "");
                            } else if (result.errorCode == Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue()) {
                                mPayCB.OnError(result.errorCode + "");
                            } else {
                                mPayCB.OnError(result.errorCode + "");
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void notifySdk(final Activity activity, final String type, final String json) {
        Log.d(LOG_TAG, "notifySdk.");
        // Requests are handled on the UI thread, so each helper below runs there. Unknown type
        // strings match no branch and produce no callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("NotifySdkShowWeb".equals(type)) {
                    SdkShowWeb(json);
                } else if ("NotifySdkShowPlate".equals(type)) {
                    SdkShowBasePlate(json);
                } else if ("NotifySdkShowHelpCenter".equals(type)) {
                    SdkShowHelpCenter(json);
                } else if ("NotifySdkShowBanner".equals(type)) {
                    SdkShowBanner(json);
                } else if ("NotifySdkShowEndingBanner".equals(type)) {
                    SdkShowEndingBanner();
                } else if ("NotifySdkConnectGamePlatform".equals(type)) {
                    GPGSConnection(json);
                } else if ("NotifySdkDisconnectGamePlatform".equals(type)) {
                    GPGSDisconnect();
                } else if ("NotifySdkLogoutGamePlatform".equals(type)) {
                    GPGSLogout();
                } else if ("NotifySdkIsEnableGamePlatform".equals(type)) {
                    GPGSIsConnect();
                } else if ("NotifySdkRequestPermission".equals(type)) { // this is Exclusive, will call in UI-Thread
                    SdkRequestPermissions(activity, json);
                } else if ("NotifySdkCheckServerMaintenance".equals(type)) {
                    SdkCheckServerMaintenance();
                } else if ("NotifySdkShowConditionBanner".equals(type)) {
                    SdkShowConditionBanner(json);
                }
            }
        });
    }

    // Runs enterToy with NGSM enabled to detect server maintenance
    public void SdkCheckServerMaintenance() {
        // Without a login or init activity, the check does nothing and mNotifyCB is never
        // answered.
        if(mLoginActivity != null) {
            NPOptions sNPOptions = new NPOptions();
            sNPOptions.setNgsmEnabled(true);
            // Replaces npAccount's options with a fresh NPOptions that has the NGSM flag on and
            // three login types.
            sNPOptions.setLoginTypeList(Arrays.asList(new Integer[]{NPAccount.LoginTypeFaceBook, NPAccount.LoginTypeGoogle, NPAccount.LoginTypeNXCom}));
            npAccount.setOptions(sNPOptions);
            // The result goes to npEnterToyCheckServerListener, not npEnterToyListener, so this
            // check never continues into getUserInfo or the login callbacks.
            npAccount.enterToy(mLoginActivity, npEnterToyCheckServerListener);
        }
    }

    /**
     * Expects the keys "csinfo", "ganmeversion" and "characterid". A missing key or non-integer
     * characterid throws JSONException, which is caught and printed, and no help center is shown.
     */
    public void SdkShowHelpCenter(String json) {
        if(mLoginActivity != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            ArrayList<String> csInfo = new ArrayList<String>();

            try {
                JSONObject data = new JSONObject(json);
                String cs_info = data.getString("csinfo");
                String ganmeversion = data.getString("ganmeversion");
                int gameCharacterID = data.getInt("characterid");

                csInfo.add(cs_info);
                // The single csinfo string is wrapped in a one-element list under "questionInfos".
                params.put("questionInfos", csInfo);
                params.put("gameVersion", ganmeversion);
                params.put("gameCharacterID", gameCharacterID);

                npAccount.showHelpCenter(mLoginActivity, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs "group" as an int and "gameVersion" as a string; if either is missing, the plate is
     * not shown and nothing is reported back.
     */
    public void SdkShowBasePlate(String json) {
        if(mLoginActivity != null) {
            try {
                JSONObject data = new JSONObject(json);
                int group = data.getInt("group");
                Map<String, Object> parameters = new HashMap<String, Object>();
                String ganmeversion = data.getString("gameVersion");
                parameters.put("gameVersion", ganmeversion);

                npAccount.showPlate(mLoginActivity, group, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs in two steps: getPromotion is asked for the placement, and showPromotion is called from
     * its listener whatever result code getPromotion returned.
     */
    public void SdkShowConditionBanner(String json) {
        if(mLoginActivity != null) {
            try {
                JSONObject data = new JSONObject(json);
                // Declared final because both nested listeners capture it.
                final String placementid = data.getString("placementid");

                npAccount.getPromotion(mLoginActivity, placementid, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        showResultMessage(result);
                        npAccount.showPromotion(mLoginActivity, placementid, new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {

                                showResultMessage(result);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Banner events are all ignored, so the game gets no callback for this request.
     */
    public void SdkShowBanner(String json) {
        if(mLoginActivity != null) {
            try {
                JSONObject data = new JSONObject(json);
                int group = data.getInt("group");
                Log.d(LOG_TAG, "notifySdk(SdkShowBanner) :" + json);
                Log.d(LOG_TAG, "notifySdk(SdkShowBanner) :" + group);

                npAccount.showBanner(mLoginActivity, group, new NPBannerListener() {
                    @Override
                    public void onFailed(NXToyResult result) {

                    }

                    @Override
                    public void onBannerClick(Activity activity, String landingUrl) {

                    }

                    @Override
                    public void onDismissBanner() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * There is no null check on mLoginActivity here, unlike the banner and plate helpers.
     */
    public void SdkShowEndingBanner() {
        npAccount.showEndingBanner(mLoginActivity, new NPEndingBannerListener() {
            @Override
            public void onFailed(NXToyResult result) {

            }

            @Override
            public void onBannerClick(Activity activity, String landingUrl) {

            }

            @Override
            public void onDismissBanner() {

            }

            @Override
            public void onExit(Activity activity) {
                // Disconnect the game platform before finishing the activity
                npAccount.disconnectGamePlatform(mLoginActivity, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        mLoginActivity.finish();
                    }
                });
            }
        });
    }

    /**
     * Expects "name" and "url" strings. Parse errors are logged and the request is dropped without
     * a notify callback.
     */
    public void SdkShowWeb(String json) {
        Log.d(LOG_TAG, "notifySdk(NotifySdkShowWeb) :" + json);
        try {
            JSONObject data = new JSONObject(json);
            String name = data.getString("name");
            String url = data.getString("url");

            npAccount.showWeb(mLoginActivity, name, url);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    /**
     * Handles platform connection with a persisted failure flag in the "gpgs_login" preferences.
     * An automatic request is refused at once if the last attempt failed, while a manual one
     * always connects and resets the flag on success.
     */
    public void GPGSConnection(String json) {
        try {
            JSONObject data = new JSONObject(json);
            // getString throws when the key is missing, so a payload without "autologin" is logged
            // in the catch below and the game gets no reply.
            String autologin = data.getString("autologin");

            // For example, {"autologin":"true"} after a failed attempt reports "false" without
            // calling the SDK; {"autologin":"false"} always goes on to connectGamePlatform.
            if(autologin != null && autologin.equals("true")) {
                Log.d(LOG_TAG, "GPGSConnection autologin ");
                boolean loginFailed = mLoginActivity.getSharedPreferences("gpgs_login", 0).getBoolean("gpgs_failed", false);
                if(loginFailed)
                {
                    Log.d(LOG_TAG, "GPGSConnection autologin loginFailed");
                    mNotifyCB.OnFailed("NotifySdkConnectGamePlatform", "false");
                    return;
                }
            }

            Log.d(LOG_TAG, "GPGSConnection Connected ");

            NPListener npGSPListener = new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    if (result.errorCode == 0)
                    {
                        Log.d(LOG_TAG, "GPGSConnection Connected ok");

                        mNotifyCB.OnSucceed("NotifySdkConnectGamePlatform", "true");
                        // commit writes synchronously, so the next automatic attempt sees the
                        // updated flag right away.
                        SharedPreferences.Editor editor = mLoginActivity.getSharedPreferences("gpgs_login", 0).edit();
                        editor.putBoolean("gpgs_failed", false).commit();
                    } else {
                        Log.d(LOG_TAG, "GPGSConnection Connected failed");
                        mNotifyCB.OnFailed("NotifySdkConnectGamePlatform", "false");

                        SharedPreferences.Editor editor = mLoginActivity.getSharedPreferences("gpgs_login", 0).edit();
                        editor.putBoolean("gpgs_failed", true).commit();
                    }
                }
            };
            npAccount.connectGamePlatform(mLoginActivity, npGSPListener);
        } catch (Exception e1) {
            Log.e(LOG_TAG, e1.toString());
        }

    }

    /**
     * Replies "true" through OnSucceed when disconnectGamePlatform returns error code 0, and
     * "false" through OnFailed otherwise.
     */
    public void GPGSDisconnect() {
        Log.d(LOG_TAG, "GPGSConnection GPGSDisconnect");
        NPListener npGSPListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == 0)
                {
                    Log.d(LOG_TAG, "GPGSDisconnect Connected ok");
                    mNotifyCB.OnSucceed("NotifySdkDisconnectGamePlatform", "true");
                } else {
                    Log.d(LOG_TAG, "GPGSDisconnect Connected failed");
                    mNotifyCB.OnFailed("NotifySdkDisconnectGamePlatform", "false");
                }

            }
        };
        npAccount.disconnectGamePlatform(mLoginActivity, npGSPListener);
    }

    /**
     * Answers synchronously from isEnableGamePlatform, without a listener, under the type
     * "NotifySdkIsEnableGamePlatform".
     */
    public void GPGSIsConnect() {
        Log.d(LOG_TAG, "GPGSConnection GPGSIsConnect");
        boolean IsConnect = npAccount.isEnableGamePlatform();

        if (IsConnect)
        {
            Log.d(LOG_TAG, "GPGSLogout Connected ok");
            mNotifyCB.OnSucceed("NotifySdkIsEnableGamePlatform", "true");
        } else {
            Log.d(LOG_TAG, "GPGSLogout Connected failed");
            mNotifyCB.OnFailed("NotifySdkIsEnableGamePlatform", "false");
        }
    }

    /**
     * Unlike the other platform helpers, this call takes no activity, so it does not depend on
     * mLoginActivity.
     */
    public void GPGSLogout() {
        NPListener npGSPListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == 0)
                {
                    Log.d(LOG_TAG, "GPGSLogout Logout success");
                    mNotifyCB.OnSucceed("NotifySdkLogoutGamePlatform", "true");
                } else {
                    Log.d(LOG_TAG, "GPGSLogout Logout failed");
                    mNotifyCB.OnFailed("NotifySdkLogoutGamePlatform", "false");
                }

            }
        };
        npAccount.logoutGamePlatform(npGSPListener);
    }

    @Override
    public AccountInfo getLoginAccount() {
        return mAccountInfo;
    }

    @Override
    public Map<String, String> getAdditionalInfo() {
        // Returns the live map, so a caller's changes go straight into the state that pay and
        // logout use.
        return mAdditionalInfo;
    }

    @Override
    public void addAdditionalInfo(String key, String value) {
        mAdditionalInfo.put(key, value);
    }

    @Override
    public boolean hasLogout() {
        return false;
    }

    @Override
    public boolean hasExit() {
        return false;
    }

    /**
     * Handles results of the full login started by npEnterToyListener. Both the resolve and the
     * recover paths report back to this same listener, so the chain loops until it succeeds or
     * gets an error it does not handle.
     */
    private NPListener npLoginListener = new NPListener() {

        @Override
        public void onResult(NXToyResult _result) {
            showResultMessage(_result);

            mLoginActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_result.errorCode == 0)
                    {
                        // On this path gcmInit takes a listener whose result is ignored, and then
                        // user info is fetched to finish the login.
                        npAccount.gcmInit(mLoginActivity, SenderId, new NPGCMListener() {
                            public void onResult (int errorCode) {

                            }
                        });
                        npAccount.getUserInfo(npGetUserInfoListener);
                    } else if (_result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
                        npAccount.resolveAlreadyLoginedUser(mLoginActivity, npLoginListener);
                    } else if (_result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()) {
                        npAccount.recoverUser(mLoginActivity, npLoginListener);
                    } else {
                        // Any other error ends the login; the reason argument passed is always -1.
                        onLoginFailure(_result.errorText, -1);
                    }
                }
            });
        }
    };

    private NPListener npLogoutListener = new NPListener() {

        @Override
        public void onResult(NXToyResult _result) {
            showResultMessage(_result);
            // Both branches report the same error text to mLogoutCB; isAuthCrashError changes
            // nothing in the outcome.
            mLoginActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_result.errorCode == 0)
                    {
                        mLogoutCB.OnSucceed(null);
                    } else {
                        if (npAccount.isAuthCrashError(_result.errorCode)) {
                            mLogoutCB.OnFailed(_result.errorText);
                        } else {
                            mLogoutCB.OnFailed(_result.errorText);
                        }
                    }
                }
            });
        }
    };

    private NPListener npGetUserInfoListener = new NPListener() {

        @Override
        public void onResult(NXToyResult _result) {
            showResultMessage(_result);
            // The cast happens before errorCode is checked, so this listener assumes every result
            // it gets is an NXToyUserInfoResult.
            final NXToyUserInfoResult userInfoResult = (NXToyUserInfoResult) _result;
            mLoginActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_result.errorCode == 0)
                    {
                        onLoginSuccess(userInfoResult);
                    } else {
                        onLoginFailure(_result.errorText, -1);
                    }
                }
            });
        }
    };
    /**
     * First stop of the login chain. Success registers for push and fetches user info, an
     * auth-crash error falls back to a full login through npLoginListener, and every other code
     * ends in onLoginFailure.
     */
    private NPListener npEnterToyListener = new NPListener() {
        @Override
        public void onResult(NXToyResult _result) {
            showResultMessage(_result);
            mLoginActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_result.errorCode == 0)
                    {
                        npAccount.gcmInit(mLoginActivity, SenderId);
                        npAccount.getUserInfo(npGetUserInfoListener);
                    } else {
                        if (npAccount.isAuthCrashError(_result.errorCode)) {
                            npAccount.login(mLoginActivity, npLoginListener);
                        } else if (_result.errorCode == -9) {
                            onLoginFailure(_result.errorText, -1);
                        } else {
                            onLoginFailure(_result.errorText, -1);
                        }
                    }
                }
            });

        }
    };

    private NPListener npEnterToyCheckServerListener = new NPListener() {
        @Override
        public void onResult(NXToyResult _result) {
            showResultMessage(_result);
            mLoginActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Maintenance is reported as OnSucceed with "true", so success here means the
                    // server is under maintenance; every other code, success included, is reported
                    // as "false".
                    if (_result.errorCode == -9) { // server is under maintenance
                        mNotifyCB.OnSucceed("NotifySdkCheckServerMaintenance", "true");
                    } else {
                        mNotifyCB.OnFailed("NotifySdkCheckServerMaintenance", "false");
                    }
                }
            });

        }
    };

    /**
     * Builds the account from the user-info result, fills mAdditionalInfo, and then fires mLoginCB
     * and mPushOptionCB in that order.
     */
    public void onLoginSuccess(NXToyUserInfoResult userinfoResult) {
        Log.d(LOG_TAG, "onLoginSuccess.");

        final AccountInfo accountInfo = new AccountInfo();
        // Accounts with nkUserInfo take their uid from NexonSN; all others are treated as guests
        // keyed by npsn.
        if (userinfoResult.result.nkUserInfo != null) {
            accountInfo.setUid("" + userinfoResult.result.nkUserInfo.NexonSN);

            int accountPostFixIndex = -1;
            // If NexonID is null the index stays -1, and the first test below short-circuits
            // before length() could be called on null.
            if (userinfoResult.result.nkUserInfo.NexonID != null) {
                accountPostFixIndex = userinfoResult.result.nkUserInfo.NexonID.lastIndexOf("@");
            }
            String accntPostFix;
            // Example: "player@gg" gives index 6, which is below length 9 minus 1, so the postfix
            // is "gg" and NexonID is stored as is; "player@" or a NexonID without "@" falls back
            // to "nx" with NexonSN + "@nx".
            if (accountPostFixIndex < 0 || accountPostFixIndex >= userinfoResult.result.nkUserInfo.NexonID.length() - 1) {
                accntPostFix = "nx";
                mAdditionalInfo.put("nexonID", userinfoResult.result.nkUserInfo.NexonSN + "@" + accntPostFix);
                mAdditionalInfo.put("channelPostFix", accntPostFix);
            } else {
                accntPostFix = userinfoResult.result.nkUserInfo.NexonID.substring(accountPostFixIndex + 1);
                mAdditionalInfo.put("nexonID", userinfoResult.result.nkUserInfo.NexonID);
                mAdditionalInfo.put("channelPostFix", accntPostFix);
            }
            mAdditionalInfo.put("loginID", userinfoResult.result.nkUserInfo.HiddenLoginId);
            mAdditionalInfo.put("age", "" + userinfoResult.result.nkUserInfo.Age);
        } else {
            // Guest accounts get no loginID or channelPostFix entry, and age is stored as an empty
            // string.
            accountInfo.setUid("" + userinfoResult.result.npsnUserInfo.npsn);
            mAdditionalInfo.put("nexonID", userinfoResult.result.npsnUserInfo.npsn + "@" + "guest_154");
            mAdditionalInfo.put("age", "");
        }

        // These fields come from npsnUserInfo in both branches, so the rawUid is the npsn even
        // when uid is NexonSN.
        accountInfo.setSid(userinfoResult.result.npToken);
        accountInfo.setRawUid("" + userinfoResult.result.npsnUserInfo.npsn);
        accountInfo.setUserName("" + userinfoResult.result.npsnUserInfo.name);
        mAdditionalInfo.put("npaCode", userinfoResult.result.npaCode);

        mAccountInfo = accountInfo;

        mLoginCB.OnSucceed(mAccountInfo);

        PushOption pushOption = new PushOption();
        // A pushAgree of 0 maps to true, and any other value maps to false.
        pushOption.setPushAgree(userinfoResult.result.pushAgree == 0 ? true : false);

        mPushOptionCB.OnSucceed(pushOption);
    }

    @Override
    public GameSdkInterface requestCatalogItems(final List<CatalogInfo> items, final SdkCallback<List<CatalogInfo>> callback) {
        mLoginActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is kept in a field, so a newer request replaces it. Each request's
                // results are still delivered to the callback it was made with.
                mRequestCatalogCB = callback;
                List<String> productIds = new ArrayList<String>();
                // Only SKUs are sent to the store; the rest of each requested CatalogInfo is
                // matched back by SKU below.
                for (CatalogInfo item : items) {
                    productIds.add(item.getSku());
                }

                npAccount.billingRequestProducts(productIds, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        if (result.errorCode == 0) {
                            List<CatalogInfo> itemList = new LinkedList<CatalogInfo>();
                            NXToyRequestProductsResult billingResult = (NXToyRequestProductsResult) result;
                            List<NXToyBillingProduct> products = billingResult.result.products;
                            for (NXToyBillingProduct product : products) {
                                // Products whose valid flag is not 1 are left out, so the list
                                // returned can be shorter than the request.
                                if (product.valid == 1) {
                                    CatalogInfo item = new CatalogInfo();
                                    item.mDescription = product.localizedDescription;
                                    item.mSku = product.productId;
                                    item.mPriceDecimal = product.priceAmountMicros;
                                    // Integer division: 1,990,000 micros becomes 199, and any
                                    // remainder is dropped.
                                    item.mLogPrice = product.priceAmountMicros / 10000;
                                    item.mTitle = product.localizedTitle;
                                    item.mPriceWithCurrencyAndFormat = product.localizedPrice;
                                    item.mCurrencyCode = product.priceCurrencyCode;

                                    // TODO: Find more efficient way
                                    for (CatalogInfo i : items) {
                                        if (i.getSku().equals(item.getSku())) {
                                            item.mAdditionalInfo.putAll(i.getAdditionalInfo());
                                        }
                                    }
                                    itemList.add(item);
                                }
                            }
                            // Items come back in the order the SDK listed products, not the order
                            // of the request.
                            callback.OnSucceed(itemList);
                        } else {
                            callback.OnFailed(result.errorCode + "");
                        }
                    }
                });
            }
        });

        // Returns at once, before the UI-thread work runs; the catalog result arrives only through
        // the callback.
        return this;
    }

    @Override
    public void restore(final Activity activity) {
        mLoginActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.billingRestore(new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        showResultMessage(result);
                        if (result.errorCode == 0) {
                            NXToyBillingResult billingResult = (NXToyBillingResult) result;
                            List<TransactionInfo> list = new LinkedList<TransactionInfo>();

                            List<NXToyBillingTransaction> billingTranscactionList = billingResult.result.billingTransactions;
                            // An empty transaction list is reported as success with an empty list.
                            if (billingTranscactionList.isEmpty()) {
                                mRequestRestoreCB.OnSucceed(list);
                            } else {
                                for (NXToyBillingTransaction billingTranscaction : billingTranscactionList) {
                                    // Transactions in any state other than PaymentCompleted are
                                    // left out; the restore still succeeds with what remains.
                                    if (billingTranscaction.state == NXToyBillingTransaction.State.PaymentCompleted) {
                                        String productID = billingTranscaction.productId;
                                        String stampToken = billingTranscaction.stampToken;
                                        String servicePayload = billingTranscaction.servicePayload;

                                        // The productID, stampToken and servicePayload locals
                                        // above go unused; the TransactionInfo copies the same
                                        // values directly from the transaction.
                                        TransactionInfo transaction = new TransactionInfo();
                                        transaction.setStampToken(billingTranscaction.stampToken);
                                        transaction.setServicePayload(billingTranscaction.servicePayload);
                                        transaction.setProductId(billingTranscaction.productId);

                                        list.add(transaction);
                                    }
                                }
                                mRequestRestoreCB.OnSucceed(list);
                            }
                        } else {
                            mRequestRestoreCB.OnFailed(result.errorCode + "");
                        }
                    }
                });
            }
        });
    }

    /**
     * The reason argument is not used; only the error text reaches mLoginCB.
     */
    public void onLoginFailure(String _errorText, int reason) {
        Log.d(LOG_TAG, "onLoginFailure. ");

        mAccountInfo = null;
        // Clearing here drops any entries added through addAdditionalInfo as well as the login
        // fields.
        mAdditionalInfo.clear();

        mLoginCB.OnFailed(_errorText);
    }

    private void loadSDKProperties(Context context) {
        try {
            Log.d(LOG_TAG, "loadSDKProperties > ... ");
            Properties properties = new Properties();
            // Read from the app's assets; a missing file throws and goes to the catch below.
            InputStream propertiesStream = context.getAssets().open("GameSDK.properties");
            try {
                properties.load(propertiesStream);
            } finally {
                // The finally closes the stream even when load throws.
                propertiesStream.close();
            }

            SenderId = properties.getProperty("senderId");
            Log.d(LOG_TAG, "loadSDKProperties < success");
        } catch (Exception e) {
            Log.e(LOG_TAG, "loadSDKProperties < failure, reason: " + Log.getStackTraceString(e));
            // Called during onCreate, so the init callback receives an error before init itself
            // runs; onCreate still goes on and marks itself created.
            mInitCB.OnError("load Info failed.");
        }
    }

    /**
     * Parses a RequestStruct from JSON and forwards it to the permission helper; malformed JSON, a
     * code outside 1 to 100, or no permissions only log and send nothing back.
     */
    protected void SdkRequestPermissions(final Activity activity, String requestPermissionsJson) {

        Log.d(LOG_TAG, "requestPermissionsJson : \n\t" + (requestPermissionsJson != null ? requestPermissionsJson : "null"));

        RequestStruct req = null;
        if (requestPermissionsJson != null) {
            try {
                req = gson.fromJson(requestPermissionsJson, RequestStruct.class);
            } catch (Exception e) {
                Log.d(LOG_TAG, "Parse json error");
                e.printStackTrace();
            }

            if (req != null) {
                // For example, requestCode 0 or 101 is rejected, while 1 and 100 are accepted.
                if (req.getRequestCode() < 1 || req.getRequestCode() > 100) {
                    Log.e(LOG_TAG, String.format("Json request code is %d, it should be between 1 and 100. Nexon/Toy requires this.", req.getRequestCode()));
                } else {
                    if (req.getPermissions() == null || req.getPermissions().length == 0) {
                        Log.e(LOG_TAG, "Json request body has no permissions");
                    } else {
                        // noExplanation defaults to false, so a rationale is requested unless the
                        // JSON sets it to true.
                        if (!req.isNoExplanation()) {
                            requestPermissions(activity, req.getPermissions(), req.getRequestCode(), req.getRaionaleMsg(), createRuntimePermissionsCallback(activity));
                        } else {
                            requestPermissionsWithoutExplanation(activity, req.getPermissions(), req.getRequestCode(), createRuntimePermissionsCallback(activity));
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the platform result as JSON and reports it through mNotifyCB on the UI thread:
     * OnSucceed only when every permission was granted.
     */
    private RuntimePermissionCallback createRuntimePermissionsCallback(final Activity activity) {
        return new RuntimePermissionCallback() {

            @Override
            public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        boolean isAllOK = grantResults.length > 0;
                        // An empty grantResults array, which Android delivers when a request is
                        // interrupted, counts as not granted.
                        if (grantResults.length > 0) {
                            // One denied entry is enough: for example, {GRANTED, DENIED} stops at
                            // the second value and reports failure.
                            for (int result : grantResults) {
                                if (result != PackageManager.PERMISSION_GRANTED) {
                                    isAllOK = false;
                                    break;
                                }
                            }
                        }
                        AcknowledgeStruct ack = new AcknowledgeStruct();
                        ack.requestCode = requestCode;
                        ack.permissions = permissions;
                        ack.grantResults = grantResults;
                        // Gson serializes the private fields, producing JSON such as
                        // {"requestCode":5,"permissions":[...],"grantResults":[0,-1]}.
                        String jsonStr = gson.toJson(ack);
                        if (isAllOK) {
                            Log.d(LOG_TAG, "onRequestPermissionsResult Succeeded : \n\t" + jsonStr);
                            mNotifyCB.OnSucceed("NotifySdkRequestPermission", jsonStr);
                        } else {
                            Log.d(LOG_TAG, "onRequestPermissionsResult Failed : \n\t" + jsonStr);
                            mNotifyCB.OnFailed("NotifySdkRequestPermission", jsonStr);
                        }
                    }
                });

            }
        };
    }

    /**
     * Both request methods do nothing before onCreate because the helper is null, and the callback
     * then never fires.
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, String rationaleMsg, RuntimePermissionCallback callback) {
        if (mRuntimePermission != null) {
            mRuntimePermission.requestPermissions(activity, permissions, requestCode, rationaleMsg, callback);
        }
    }

    public void requestPermissionsWithoutExplanation(Activity activity, String[] permissions, int requestCode, RuntimePermissionCallback callback) {
        if (mRuntimePermission != null) {
            mRuntimePermission.requestPermissionsWithoutExplanation(activity, permissions, requestCode, callback);
        }
    }

    /**
     * Gson fills these private fields from JSON keys of the same names: requestCode, permissions,
     * rationaleMsg and noExplanation.
     */
    protected class RequestStruct {
        private int requestCode;
        private String[] permissions;
        private String rationaleMsg;

        private boolean noExplanation = false;

        public int getRequestCode() {
            return requestCode;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public String getRaionaleMsg() {
            return rationaleMsg;
        }

        public boolean isNoExplanation() {
            return noExplanation;
        }
    }

    /**
     * Serialized as the payload of the "NotifySdkRequestPermission" reply, echoing the request
     * code, the permissions and the raw grant results.
     */
    protected class AcknowledgeStruct {
        private int requestCode;
        private String[] permissions;
        private int[] grantResults;
    }
}
