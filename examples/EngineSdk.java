/*
 * Plays the native engine against the game SDK layer in one Robolectric test. The test starts the
 * launcher activity from a deep-link intent and fetches the game, measurement and marketing
 * components from the component registry. It registers native callback adapters under numeric ids
 * and then calls the SDK step by step. The log stream is replaced so that only lines with one of
 * three tags pass, prefixed 'log>'. step() idles the main looper before each heading, so work
 * posted by one step prints above the next. Later steps rely on earlier ones: payment uses the
 * login's account and info, and the serialization step reads the catalog list the catalog step
 * filled.
 */
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.ea.game.fmp.FMPActivity;
import com.ea.games.gamesdk.CatalogInfo;
import com.ea.games.gamesdk.GameSdkInterface;
import com.ea.games.gamesdk.OrderInfo;
import com.ea.games.gamesdk.PayInfo;
import com.ea.games.gamesdk.SdkCallback;
import com.ea.games.gamesdk.TransactionInfo;
import com.ea.games.gamesdk.UserInfo;
import com.ea.games.measuresdk.MeasureEvent;
import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.Base;
import com.ea.nimble.Error;
import com.ea.nimble.GameSdk;
import com.ea.nimble.INimbleGameSdk;
import com.ea.nimble.INimbleMarketingSdk;
import com.ea.nimble.INimbleMeasureSdk;
import com.ea.nimble.MeasureSdk;
import com.ea.nimble.NimbleGameSdk;
import com.ea.nimble.bridge.FriendsNativeCallback;
import com.ea.nimble.bridge.GameSdkAccountNativeCallback;
import com.ea.nimble.bridge.GameSdkExitNativeCallback;
import com.ea.nimble.bridge.GameSdkLifecycleNativeCallback;
import com.ea.nimble.bridge.GameSdkNotifyNativeCallback;
import com.ea.nimble.bridge.GoogleServiceRequestCallback;
import com.ea.nimble.bridge.IdentityGenericAuthenticationConductor;
import com.ea.nimble.bridge.IdentityMigrationAuthenticationConductor;
import com.ea.nimble.bridge.IdentityNativeCallback;
import com.ea.nimble.bridge.IdentityPlainAuthenticationConductor;
import com.ea.nimble.friends.NimbleFriendsList;
import com.ea.nimble.friends.NimbleFriendsRefreshResult;
import com.ea.nimble.friends.NimbleFriendsRefreshScope;
import com.ea.nimble.friends.NimbleUser;
import com.ea.nimble.identity.INimbleIdentityAuthenticator;
import com.ea.nimble.identity.INimbleIdentityGenericLoginResolver;
import com.ea.nimble.identity.INimbleIdentityGenericLogoutResolver;
import com.ea.nimble.identity.INimbleIdentityMigrationLoginResolver;
import com.ea.nimble.identity.INimbleIdentityPendingMigrationResolver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game SDK layer's jobs (README: ./run example EngineSdk). The launcher activity starts as in
 * ./run start, then the example does the native engine's part: it registers the bridge's callback
 * objects under callback ids and calls the SDK API. What reaches the engine shows as the native
 * stand-in's "[native]" lines; what reaches the platform, measurement and marketing stand-ins
 * shows as their log lines ("log>"); results handed back to Java show as "=>" lines.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSdk {

    /**
     * Each tag is matched as '/TAG: ' inside the formatted log line, so a tag that merely appears
     * in a message body does not count.
     */
    private static final List<String> STAND_IN_TAGS = Arrays.asList("NPAccount", "Adjust", "MarketingSdk");

    /**
     * Steps cannot be reordered freely: the login, the registered callbacks, the filled catalog
     * list and the running activity are all carried from one step to the next.
     */
    @Test
    public void engineDrivesTheSdkLayer() throws Exception {
        // Of the log, the stand-ins' lines only.
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                // The substring starts at the tag, dropping the level letter and slash that
                // ShadowLog puts before it.
                for (String tag : STAND_IN_TAGS) {
                    if (line.contains("/" + tag + ": ")) {
                        super.println("log> " + line.substring(line.indexOf(tag)));
                    }
                }
            }

            // Throwable.printStackTrace writes through println(Object), so exceptions logged with
            // a line are dropped and only the tagged lines remain.
            @Override
            public void println(Object stackTraceLine) {
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager's launcher entry, so the activity built is
        // whichever the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Opened from a deep link: the launcher activity's intent carries a data URI and a key.
        launch.setData(Uri.parse("fo4m://event/spring-cup")).putExtra("key", "spring-cup-2026");

        step("the engine's library loads with the activity class and registers its lifecycle callback (ids 1, 2); the activity starts from a deep link");
        // Loading and initialising the activity class runs its static initialisers first, before
        // any callback is registered.
        Class.forName(FMPActivity.class.getName());
        // The callback is registered before the activity is built, so it is in place for the
        // lifecycle calls that setup() makes; the array holds the ids passed back to native.
        NimbleGameSdk.getInstance().registerLifecycleCallback(new GameSdkLifecycleNativeCallback(new int[] {1, 2}));
        // setup() runs create, start, post-create, resume and visible in turn.
        ActivityController<FMPActivity> controller = Robolectric.buildActivity(FMPActivity.class, launch).setup();
        FMPActivity activity = controller.get();
        idle();
        INimbleGameSdk gameSdk = GameSdk.getComponent();
        INimbleMeasureSdk measureSdk = MeasureSdk.getComponent();
        // This component has no typed getter and is fetched by its id string; the cast fails if
        // the registry holds another type under that id.
        INimbleMarketingSdk marketingSdk = (INimbleMarketingSdk) Base.getComponent("com.ea.nimble.marketingsdk");
        result("game SDK " + gameSdk.getName() + " " + gameSdk.getState() + ", measurement SDK " + measureSdk.getName()
                + " " + measureSdk.getState() + ", marketing SDK " + marketingSdk.getName() + " " + marketingSdk.getState());

        step("the engine registers its account (ids 10, 11, 12), exit (13) and notify (14) callbacks");
        // Each register call returns the SDK, so the three chain; ids 10 to 14 name these
        // callbacks to native.
        gameSdk.registerAccountCallback(new GameSdkAccountNativeCallback(new int[] {10, 11, 12}))
                .registerExitCallback(new GameSdkExitNativeCallback(13))
                .registerNotifyCallback(new GameSdkNotifyNativeCallback(14));

        step("login");
        gameSdk.login();
        // Lets anything login posted to the main looper run before the account is read.
        idle();
        step("account queries");
        result("getLoginAccount " + gameSdk.getLoginAccount());
        gameSdk.addAdditionalInfo("aid", "7001");
        // The map is copied into a TreeMap only so its keys print in sorted order on every run.
        result("getAdditionalInfo (after addAdditionalInfo aid) " + new java.util.TreeMap<String, String>(gameSdk.getAdditionalInfo()));
        result("hasLogout " + gameSdk.hasLogout() + ", hasExit " + gameSdk.hasExit());
        step("auth");
        gameSdk.auth("{}");
        idle();

        step("show web page, help centre, base plate, banner, conditional banner");
        notify(gameSdk, "NotifySdkShowWeb", "{\"name\":\"Notice\",\"url\":\"fo4m://notice/1\"}");
        notify(gameSdk, "NotifySdkShowHelpCenter", "{\"csinfo\":\"login\",\"ganmeversion\":\"1.0.0\",\"characterid\":7001}");
        notify(gameSdk, "NotifySdkShowPlate", "{\"group\":2,\"gameVersion\":\"1.0.0\"}");
        notify(gameSdk, "NotifySdkShowBanner", "{\"group\":3}");
        notify(gameSdk, "NotifySdkShowConditionBanner", "{\"placementid\":\"lobby\"}");
        step("game platform connect, status, disconnect, status, autologin connect, logout");
        // Connect, query, disconnect and query again show the enabled state both ways; the second
        // connect passes autologin as the string 'true'.
        notify(gameSdk, "NotifySdkConnectGamePlatform", "{\"autologin\":\"false\"}");
        notify(gameSdk, "NotifySdkIsEnableGamePlatform", "");
        notify(gameSdk, "NotifySdkDisconnectGamePlatform", "");
        notify(gameSdk, "NotifySdkIsEnableGamePlatform", "");
        notify(gameSdk, "NotifySdkConnectGamePlatform", "{\"autologin\":\"true\"}");
        notify(gameSdk, "NotifySdkLogoutGamePlatform", "");
        // Mode 0 is MODE_PRIVATE; false is printed when the connect steps stored no such key.
        result("gpgs_failed flag " + activity.getSharedPreferences("gpgs_login", 0).getBoolean("gpgs_failed", false));
        step("server maintenance check");
        notify(gameSdk, "NotifySdkCheckServerMaintenance", "");

        // Catalog, pay and restore all go through this one platform interface.
        GameSdkInterface platform = gameSdk.getSdk();
        step("product catalog for four SKUs (one retired, one unknown)");
        List<CatalogInfo> request = new ArrayList<CatalogInfo>();
        int productId = 1;
        // productId++ gives the four SKUs product_id 1, 2, 3 and 4 in request order, so each
        // returned item shows where it came from.
        for (String sku : new String[] {"fo4m.coins.100", "fo4m.pack.starter", "fo4m.pack.retired", "fo4m.unknown"}) {
            CatalogInfo item = new CatalogInfo();
            item.mSku = sku;
            item.mAdditionalInfo.put("product_id", productId++);
            request.add(item);
        }
        // Final so the anonymous callback can add to it; the serialization step takes its first
        // item, which throws IndexOutOfBoundsException if no catalog result arrived before idle()
        // returned.
        final List<CatalogInfo> catalog = new ArrayList<CatalogInfo>();
        platform.requestCatalogItems(request, new SdkCallback<List<CatalogInfo>>() {
            public void OnSucceed(List<CatalogInfo> items) {
                catalog.addAll(items);
                for (CatalogInfo item : items) {
                    result("catalog " + item.getSku() + " \"" + item.getTitle() + "\" " + item.getPriceWithCurrencyAndFormat()
                            + " " + item.getCurrencyCode() + " priceDecimal=" + item.getPriceDecimal() + " logPrice="
                            + item.getLogPrice() + " " + item.getAdditionalInfo());
                }
            }
            public void OnFailed(String message) { result("catalog failed " + message); }
            public void OnError(String message) { result("catalog error " + message); }
        });
        // Covers a callback posted to the main looper as well as one made during the request.
        idle();
        step("a catalog item written and read back (writeExternal / readExternal)");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        catalog.get(0).writeExternal(out);
        // Closing flushes the object stream's block buffer; without it the bytes would be cut
        // short and readExternal would fail.
        out.close();
        // The copy starts empty, so every field printed afterwards comes from the bytes read back.
        CatalogInfo copy = new CatalogInfo();
        copy.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        result("read back " + copy.getSku() + " \"" + copy.getTitle() + "\" \"" + copy.getDescription() + "\" "
                + copy.getPriceWithCurrencyAndFormat() + " priceDecimal=" + copy.getPriceDecimal() + " " + copy.getItemType()
                + " free=" + copy.isFree() + " " + copy.getAdditionalInfo() + " (" + bytes.size() + " bytes)");

        step("pay for fo4m.coins.100 (the platform stand-in answers unpaid)");
        // Registered before pay(), since the payment result is delivered to this callback rather
        // than returned.
        platform.registerPayCallback(new SdkCallback<PayInfo>() {
            public void OnSucceed(PayInfo pay) { result("paid " + pay.getProductId() + " stamp " + pay.getStampToken()); }
            public void OnFailed(String message) { result("pay failed " + message); }
            public void OnError(String message) { result("pay error " + message); }
        });
        UserInfo user = new UserInfo();
        // The id is read from the login's additional info and is null if the login stored no value
        // under that key.
        user.setUserId(gameSdk.getAdditionalInfo().get("nexonID"));
        user.setUserName(gameSdk.getLoginAccount().getUserName());
        OrderInfo order = new OrderInfo();
        order.setItemId("fo4m.coins.100");
        platform.pay(activity, user, order, "");
        idle();
        step("restore");
        // The callback is set first; restore(activity) below starts the request whose result it
        // receives.
        platform.requestRestoreItems(new SdkCallback<List<TransactionInfo>>() {
            public void OnSucceed(List<TransactionInfo> list) { result("restored " + list.size() + " transaction(s)"); }
            public void OnFailed(String message) { result("restore failed " + message); }
            public void OnError(String message) { result("restore error " + message); }
        });
        platform.restore(activity);
        idle();

        step("measurement events, without and with revenue");
        MeasureEvent levelUp = new MeasureEvent();
        // A name alone makes an event without revenue; the three-argument form below adds 0.99 in
        // USD.
        levelUp.Event("level_up");
        measureSdk.trackEvent(levelUp);
        MeasureEvent purchase = new MeasureEvent();
        purchase.Event("purchase", 0.99f, "USD");
        measureSdk.trackEvent(purchase);
        idle();

        step("marketing SDK init, user id/level/cohort, purchase and event tracking");
        // The component's state was already printed at startup, so the print after initApp shows
        // any change initialisation makes.
        marketingSdk.initApp(app, false);
        result("marketing SDK " + marketingSdk.getState());
        marketingSdk.setUserID(gameSdk.getAdditionalInfo().get("nexonID"));
        marketingSdk.setUserLevel(12);
        marketingSdk.setUserCohort(3, "spring-2026");
        marketingSdk.trackPurchase("fo4m.coins.100", "USD", 0.99);
        // After four strings the arguments come as three name and number pairs: coins 100, gems 5,
        // stars 3.
        marketingSdk.trackEvent("progress", "level_up", "12", "fast", "coins", 100, "gems", 5, "stars", 3);
        idle();

        step("a push notification's intent reaches the running activity, then pause and resume");
        Intent push = new Intent(activity, FMPActivity.class).putExtra("PushNotification", "1")
                .putExtra("pushId", "push-42").putExtra("pnType", "event");
        // newIntent hands the intent to the running activity without recreating it; pause and
        // resume follow as after a real notification tap.
        controller.newIntent(push);
        controller.pause().resume();
        idle();

        step("to the background, a deep link's intent arrives, back to the foreground");
        // The activity is stopped before the link arrives, so the intent reaches it in the
        // background, and restart and resume follow.
        controller.pause().stop();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fo4m://store/coins")).putExtra("key", "coins-sale");
        controller.newIntent(link);
        controller.restart().resume();
        idle();
        step("an activity result");
        // Request code 9001 with RESULT_OK and no data is passed straight in, as the platform
        // would after another activity returns.
        activity.onActivityResult(9001, android.app.Activity.RESULT_OK, null);
        idle();

        step("the other bridge adapters deliver their results to native");
        // One object serves as every authenticator and resolver the identity adapters take; its
        // name is what prints wherever it appears.
        Engine engineSide = new Engine("engine-side");
        FriendsNativeCallback friends = new FriendsNativeCallback(20);
        // The three overloads carry a friends-list refresh, a list of users and a boolean result,
        // all under id 20.
        friends.onCallback(new NimbleFriendsList(), new NimbleFriendsRefreshScope(), new NimbleFriendsRefreshResult());
        friends.onCallback(new ArrayList<NimbleUser>(Collections.singletonList(new NimbleUser())), null);
        friends.onCallback(true, null);
        IdentityNativeCallback identity = new IdentityNativeCallback(21);
        // Identity results under id 21: an account as JSON, an auth code with its server and
        // environment, an error alone, then an access token.
        identity.onCallback(engineSide, new JSONObject("{\"pid\":\"1000000001\"}"), null);
        identity.onCallback(engineSide, "auth-code", "friends-server", "prod", null);
        // The cast picks the overload taking an Error, since a bare null would match more than
        // one.
        identity.onCallback(engineSide, (Error) null);
        identity.AccessTokenCallback(engineSide, "access-token", "entitlements/1000000001", null);
        GoogleServiceRequestCallback google = new GoogleServiceRequestCallback(22);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("signedIn", true);
        google.callback(data, null);
        // A null data map with an Error takes the failure path; the call above takes success with
        // signedIn true.
        google.callback(null, new Error(Error.Code.NOT_AVAILABLE, "Google Play services are not available"));
        // The conductors pass login, logout and pending-migration requests to native under ids 23
        // to 25; the plain one takes no engine object.
        IdentityGenericAuthenticationConductor generic = new IdentityGenericAuthenticationConductor(23);
        generic.handleLogin(engineSide);
        generic.handleLogout(engineSide);
        IdentityMigrationAuthenticationConductor migration = new IdentityMigrationAuthenticationConductor(24);
        migration.handleLogin(engineSide);
        migration.handleLogout();
        migration.handlePendingMigration(engineSide);
        IdentityPlainAuthenticationConductor plain = new IdentityPlainAuthenticationConductor(25);
        plain.handleLogin();
        plain.handleLogout();
        step("a callback object is collected: its id is released");
        // Calling finalize() directly does what collection would, so id 20's release shows now
        // rather than whenever the collector runs.
        friends.finalize();

        step("logout");
        gameSdk.logout();
        idle();
        // Printed again to compare with the values read after login.
        result("getLoginAccount " + gameSdk.getLoginAccount() + ", getAdditionalInfo " + gameSdk.getAdditionalInfo());
        step("exit and exitApp (NexonSdk's are no-ops: no exit callback comes)");
        gameSdk.exit();
        gameSdk.exitApp();
        idle();

        step("ending banner, then the activity finishes");
        notify(gameSdk, "NotifySdkShowEndingBanner", "");
        // Read right after the notify, whose idle() has already run the banner's posted work.
        result("activity finishing " + activity.isFinishing());

        step("runtime permission request (as ChimblePermissionImpl sends it), then Android's answer");
        // Request code 7 for the notification permission with noExplanation true, written with '='
        // separators as the permission implementation sends them.
        notify(gameSdk, "NotifySdkRequestPermission",
                "{ \"requestCode\" = 7, \"permissions\" = [ \"android.permission.POST_NOTIFICATIONS\" ], \"noExplanation\" = true }");
        // getLastRequestedPermission is null if no request reached the activity, and this line
        // then throws.
        result("Android was asked for " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                + " with code " + shadowOf(activity).getLastRequestedPermission().requestCode);
        // The answer goes straight to onRequestPermissionsResult with the same code 7 and one
        // grant for the one permission.
        activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        // getNextStartedActivity removes and returns the next recorded intent, so this prints the
        // relaunch intent, or null if none was started.
        result("all granted, so ChimblePermissionImpl relaunches the app: " + shadowOf(activity).getNextStartedActivity());
    }

    /** Stands for the engine-side objects (authenticator, resolvers) the identity service would hand over. */
    static class Engine implements INimbleIdentityAuthenticator, INimbleIdentityGenericLoginResolver,
            INimbleIdentityGenericLogoutResolver, INimbleIdentityMigrationLoginResolver, INimbleIdentityPendingMigrationResolver {
        private final String name;

        Engine(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Prints the request before sending it, then idles, so anything posted in reply prints under
     * it; an empty string is sent as is.
     */
    private void notify(INimbleGameSdk gameSdk, String type, String json) {
        System.out.println("-- notifySdk " + type + " " + json);
        gameSdk.notifySdk(type, json);
        idle();
    }

    /**
     * Idles before the heading, so output from the previous step's posted work lands above it.
     */
    private void step(String text) {
        idle();
        System.out.println("== " + text);
    }

    private void result(String text) {
        System.out.println("=> " + text);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
