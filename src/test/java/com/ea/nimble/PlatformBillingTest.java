/*
 * Exercises the platform SDK returned by the game SDK under Robolectric. It checks which catalog
 * items are returned and how they are formatted, and a CatalogInfo round trip through object
 * streams. Pay first fails, then succeeds once NPAccount.billingPaid is set, and restore returns
 * an empty list. Answers records each callback as one line and keeps the last success value. Login
 * and the "aid" info come first, because the pay payload and the user id depend on them.
 */
package com.ea.nimble;

import com.ea.game.fmp.FMPActivity;
import com.ea.games.gamesdk.CatalogInfo;
import com.ea.games.gamesdk.GameSdkInterface;
import com.ea.games.gamesdk.OrderInfo;
import com.ea.games.gamesdk.PayInfo;
import com.ea.games.gamesdk.SdkCallback;
import com.ea.games.gamesdk.TransactionInfo;
import com.ea.games.gamesdk.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;

import static org.junit.Assert.assertEquals;

/** The platform's catalog, pay and restore through NexonSdk, and a catalog item's serialization. */
@RunWith(RobolectricTestRunner.class)
public class PlatformBillingTest {

    /** Keeps each answer as one line. */
    static class Answers<T> implements SdkCallback<T> {
        /**
         * One entry per callback in arrival order: "succeed", "failed <message>" or "error
         * <message>".
         */
        final List<String> lines = new ArrayList<String>();
        /**
         * The value of the latest OnSucceed; failures and errors leave it as it was.
         */
        T value;

        public void OnSucceed(T obj) { value = obj; lines.add("succeed"); }
        public void OnFailed(String message) { lines.add("failed " + message); }
        public void OnError(String message) { lines.add("error " + message); }
    }

    @Test
    public void catalogPayAndRestoreGoThroughThePlatform() throws Exception {
        FMPActivity activity = GameHost.start(GameHost.launchIntent()).get();
        INimbleGameSdk gameSdk = GameSdk.getComponent();
        GameSdkInterface platform = gameSdk.getSdk();
        gameSdk.login();
        gameSdk.addAdditionalInfo("aid", "7001");
        // Lets login finish so that "nexonID" is set before the pay step reads it.
        GameHost.idle();

        List<CatalogInfo> request = new ArrayList<CatalogInfo>();
        for (String sku : new String[] {"fo4m.pack.starter", "fo4m.pack.retired", "fo4m.unknown"}) {
            CatalogInfo item = new CatalogInfo();
            item.mSku = sku;
            // Gives product_id 1, 2 and 3 by position, since size() is read before each item is
            // added.
            item.mAdditionalInfo.put("product_id", request.size() + 1);
            request.add(item);
        }
        Answers<List<CatalogInfo>> catalog = new Answers<List<CatalogInfo>>();
        platform.requestCatalogItems(request, catalog);
        GameHost.idle();
        // Of the three SKUs requested, only fo4m.pack.starter comes back.
        assertEquals("products not on sale or unknown are left out", 1, catalog.value.size());
        CatalogInfo starter = catalog.value.get(0);
        assertEquals(Arrays.asList("fo4m.pack.starter", "Starter Pack", "Coins and a player pack for new managers.", "$1.99", "USD"),
                Arrays.asList(starter.getSku(), starter.getTitle(), starter.getDescription(), starter.getPriceWithCurrencyAndFormat(),
                        starter.getCurrencyCode()));
        // A log price of 199 goes with the formatted $1.99.
        assertEquals(199, starter.getLogPrice());
        // The returned item keeps the request's additional info, so product_id is still 1.
        assertEquals(Collections.singletonMap("product_id", (Object) 1), starter.getAdditionalInfo());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // writeExternal and readExternal are paired through object streams, the same way
        // Externalizable serialization calls them.
        starter.writeExternal(out);
        out.close();
        CatalogInfo copy = new CatalogInfo();
        copy.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(Arrays.asList(starter.getSku(), starter.getTitle(), starter.getDescription(), starter.getPriceWithCurrencyAndFormat(),
                starter.getPriceDecimal(), starter.getItemType(), starter.isFree(), starter.getAdditionalInfo()),
                Arrays.asList(copy.getSku(), copy.getTitle(), copy.getDescription(), copy.getPriceWithCurrencyAndFormat(),
                        copy.getPriceDecimal(), copy.getItemType(), copy.isFree(), copy.getAdditionalInfo()));
        // After the round trip the copy has the default log price (0) and an empty currency code.
        assertEquals("the log price and currency are not written", Arrays.asList(0L, ""),
                Arrays.asList(copy.getLogPrice(), copy.getCurrencyCode()));

        Answers<PayInfo> pay = new Answers<PayInfo>();
        platform.registerPayCallback(pay);
        UserInfo user = new UserInfo();
        // The user id comes from the "nexonID" additional info that login filled in.
        user.setUserId(gameSdk.getAdditionalInfo().get("nexonID"));
        user.setUserName("TestUser");
        OrderInfo order = new OrderInfo();
        order.setItemId("fo4m.pack.starter");
        platform.pay(activity, user, order, "");
        GameHost.idle();
        // Before billingPaid is set, pay reports only one error and calls OnSucceed nowhere.
        assertEquals(Collections.singletonList("error 100202"), pay.lines);

        // A static flag on NPAccount; once set, the next pay completes.
        NPAccount.billingPaid = true;
        platform.pay(activity, user, order, "");
        GameHost.idle();
        // Index 1, because the first entry is the earlier error.
        assertEquals("succeed", pay.lines.get(1));
        assertEquals("fo4m.pack.starter", pay.value.getProductId());
        assertEquals("stand-in-stamp-1", pay.value.getStampToken());
        JSONObject payload = new JSONObject(pay.value.getServicePayload());
        assertEquals("testuser@nx", payload.getString("billingID"));
        // The character id contains 7001, the "aid" value added after login.
        assertEquals("7001@154", payload.getString("billingCharacterID"));
        assertEquals(10, payload.getInt("coinType"));

        Answers<List<TransactionInfo>> restore = new Answers<List<TransactionInfo>>();
        // The restore callback is registered before restore runs, so the result reaches it.
        platform.requestRestoreItems(restore);
        platform.restore(activity);
        GameHost.idle();
        assertEquals(Collections.singletonList("succeed"), restore.lines);
        // A single "succeed" with an empty list: there is nothing to restore.
        assertEquals(0, restore.value.size());
    }
}
