/*
 * Exercises RealmClient directly, with no activity: empty reads, replacement of rows by key, and
 * history order, update and removal. Realm.init runs before each test, and the first test shows
 * the store then holds nothing. Rows go in as Bundles whose keys name the fields.
 */
package com.seldetor.qeek.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class RealmClientTest {
    @Before
    public void emptyStore() {
        Realm.init(RuntimeEnvironment.getApplication());
    }

    private static void addHistory(String username, String picture) {
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("picture", picture);
        RealmClient.addHistory(bundle);
    }

    @Test
    public void nothingIsStoredBeforeTheFirstRun() {
        assertNull(RealmClient.getAccount());
        assertNull(RealmClient.getSettings());
        assertEquals(0, RealmClient.getHistory().size());
        assertEquals(0, RealmClient.getPurchases().size());
    }

    @Test
    public void rowsWithTheSameKeyAreReplaced() {
        Bundle account = new Bundle();
        account.putString("id", "1");
        account.putString("token", "");
        RealmClient.addAccount(account);
        // Re-adding an account with the same id replaces the whole row: the new token is kept, and
        // sentInstall, set by updateAccountInstall, is back to false.
        RealmClient.updateAccountInstall("1");
        assertTrue(RealmClient.getAccount().realmGet$sentInstall());
        account.putString("token", "t1");
        RealmClient.addAccount(account);
        assertEquals("t1", RealmClient.getAccount().realmGet$token());
        assertFalse(RealmClient.getAccount().realmGet$sentInstall());

        Bundle settings = new Bundle();
        settings.putString("id", "1");
        settings.putString("version", "0");
        RealmClient.addSettings(settings);
        // Settings with the same id likewise take the newer welcome and version values.
        settings.putBoolean("welcome", true);
        settings.putString("version", "2");
        RealmClient.addSettings(settings);
        assertTrue(RealmClient.getSettings().realmGet$welcome());
        assertEquals("2", RealmClient.getSettings().realmGet$version());
    }

    @Test
    public void historyIsNewestFirstAndCanBeUpdatedAndCleared() throws InterruptedException {
        addHistory("alice", "a1");
        // The one-second sleeps give each entry a later time so newest-first order is certain;
        // re-adding alice moves her to the front with picture a2 instead of adding a fourth row,
        // giving alice, carol, bob.
        Thread.sleep(1000);
        addHistory("bob", "b1");
        Thread.sleep(1000);
        addHistory("carol", "c1");
        Thread.sleep(1000);
        addHistory("alice", "a2");
        assertEquals(3, RealmClient.getHistory().size());
        assertEquals("alice", RealmClient.getHistory().get(0).realmGet$username());
        assertEquals("carol", RealmClient.getHistory().get(1).realmGet$username());
        assertEquals("a2", RealmClient.getHistory().get(0).realmGet$picture());

        RealmClient.updateHistoryPicture("bob", "b2");
        // Updating or clearing a username not in history changes nothing and does not throw.
        RealmClient.updateHistoryPicture("nobody", "x");
        assertEquals("b2", RealmClient.getHistory().get(2).realmGet$picture());
        assertEquals(3, RealmClient.getHistory().size());

        // Removing carol leaves alice then bob, two rows.
        RealmClient.clearHistoryUser("carol");
        RealmClient.clearHistoryUser("nobody");
        assertEquals(2, RealmClient.getHistory().size());
        assertEquals("bob", RealmClient.getHistory().get(1).realmGet$username());

        RealmClient.clearHistory();
        assertEquals(0, RealmClient.getHistory().size());
    }
}
