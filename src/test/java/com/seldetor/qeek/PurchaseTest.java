/*
 * Checks the premium purchase flow from MainActivity through BillingActivity to the result alert,
 * with AppStore deciding whether a purchase comes back. buy pauses the main activity while billing
 * runs, waits for billing to finish, reads the alert it started and then resumes the main
 * activity, the order Android follows when one activity covers another. Purchase state is read
 * back from Global and RealmClient.
 */
package com.seldetor.qeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.seldetor.qeek.client.RealmClient;

import org.junit.Test;

import standin.AppStore;

public class PurchaseTest extends AppTestCase {
    private MainActivityAlert buy(MainActivity activity) {
        pause(activity);
        BillingActivity billing = startNext(BillingActivity.class);
        waitFor("the purchase result", billing::isFinishing);
        MainActivityAlert alert = startNext(MainActivityAlert.class);
        resume(activity);
        return alert;
    }

    /**
     * A first launch starts the welcome alert; reading it here means the next MainActivityAlert a
     * test reads is the purchase result.
     */
    private MainActivity startPastWelcome() {
        MainActivity activity = startMain();
        nextStarted(MainActivityAlert.class);
        return activity;
    }

    @Test
    public void unpaidPurchaseLeavesTheAccountUnpaid() {
        MainActivity activity = startPastWelcome();
        activity.openPurchase(activity.findViewById(R.id.menu));

        // With no purchase set in AppStore, billing is already finishing when read and no result
        // alert follows.
        pause(activity);
        BillingActivity billing = startNext(BillingActivity.class);
        assertTrue(billing.isFinishing());
        resume(activity);
        settle();
        assertNull(nextStarted(MainActivityAlert.class));
        assertFalse(Global.getInstance().isAccountPurchased());
    }

    @Test
    public void paidPurchaseIsVerifiedStoredAndUnlocksPremium() {
        MainActivity activity = startPastWelcome();
        // With this SKU set, the store returns a premium purchase that must be verified, stored as
        // exactly one purchase row and mark the account purchased.
        AppStore.setPurchaseForTest("com.seldetor.qeek.premium");
        activity.openPurchase(activity.findViewById(R.id.menu));

        MainActivityAlert alert = buy(activity);
        assertEquals(activity.getString(R.string.purchase_successful), text(alert, R.id.main_alert_text));
        assertTrue(Global.getInstance().isAccountPurchased());
        assertEquals(1, RealmClient.getPurchases().size());
    }

    @Test
    public void refusedReceiptAndUnreachableBackendShowTheFailure() {
        MainActivity activity = startPastWelcome();
        Bundle bundle = new Bundle();
        // A purchase for another SKU is refused at verification and shows its own failure text.
        bundle.putString("SKU", "com.seldetor.qeek.other");
        AppStore.setPurchaseForTest("com.seldetor.qeek.other");
        Global.openBilling(activity, bundle);
        assertEquals("Purchase failed: the purchase could not be verified", text(buy(activity), R.id.main_alert_text));

        String host = System.getProperty("qeek.server.host");
        // Points the server host at a local address where nothing answers; finally puts the old
        // host back so later steps reach the backend again.
        System.setProperty("qeek.server.host", "http://127.0.0.1:9/");
        try {
            AppStore.setPurchaseForTest("com.seldetor.qeek.premium");
            Global.openBilling(activity, new Bundle());
            assertEquals("Purchase failed : Verification server unavailable", text(buy(activity), R.id.main_alert_text));
        } finally {
            System.setProperty("qeek.server.host", host);
        }
        // Neither failure may mark the account purchased.
        assertFalse(Global.getInstance().isAccountPurchased());
    }
}
