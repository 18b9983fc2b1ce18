/*
 * Static helpers that read and write the History, Settings, Purchase and Account records of the
 * default Realm. Each call opens the default instance itself; writes run between beginTransaction
 * and commitTransaction, and reads return live results or a single row. History and Account
 * creation times are whole seconds since the epoch, and the History, Purchase and Account reads
 * sort on timeCreated descending so the newest comes first.
 */
package com.seldetor.qeek.client;

import android.os.Bundle;

import com.seldetor.qeek.realm.Account;
import com.seldetor.qeek.realm.History;
import com.seldetor.qeek.realm.Purchase;
import com.seldetor.qeek.realm.Settings;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class RealmClient {

    public static void addHistory(Bundle bundle) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        History history = new History();
        history.realmSet$username(bundle.getString("username"));
        history.realmSet$picture(bundle.getString("picture"));
        // Dividing milliseconds by 1000 truncates to whole seconds, so 12,999 ms becomes 12.
        history.realmSet$timeCreated(System.currentTimeMillis() / 1000L);
        realm.copyToRealmOrUpdate(history);
        realm.commitTransaction();
    }

    /**
     * Updates only the first row whose username matches; when none matches, no transaction starts
     * and nothing changes.
     */
    public static void updateHistoryPicture(String username, String picture) {
        Realm realm = Realm.getDefaultInstance();
        History history = getHistory().where().equalTo("username", username).findFirst();
        if (history != null) {
            realm.beginTransaction();
            history.realmSet$picture(picture);
            realm.copyToRealmOrUpdate(history);
            realm.commitTransaction();
        }
    }

    public static RealmResults<History> getHistory() {
        Realm realm = Realm.getDefaultInstance();
        // Newest history first; the live results also show rows written later.
        return realm.where(History.class).findAll().sort("timeCreated", Sort.DESCENDING);
    }

    /**
     * Throws on an empty table, because first() on empty results has no row to return.
     */
    private static History getHistoryRecent() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<History> results = realm.where(History.class).findAll().sort("timeCreated", Sort.DESCENDING);
        return results.first();
    }

    /**
     * Returns the first stored Settings row, or null when none exists.
     */
    public static Settings getSettings() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Settings> results = realm.where(Settings.class).findAll();
        if (results.size() > 0) {
            return results.first();
        } else {
            return null;
        }
    }

    public static void addSettings(Bundle bundle) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Keys missing from the bundle fall back to Bundle defaults: false for the booleans, null
        // for the strings.
        Settings settings = new Settings();
        settings.realmSet$id(bundle.getString("id"));
        settings.realmSet$welcome(bundle.getBoolean("welcome"));
        settings.realmSet$quickTip1(bundle.getBoolean("quickTip1"));
        settings.realmSet$version(bundle.getString("version"));
        realm.copyToRealmOrUpdate(settings);
        realm.commitTransaction();
    }


    public static RealmResults<Purchase> getPurchases() {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Purchase.class).findAll().sort("timeCreated", Sort.DESCENDING);
    }


    public static void addPurchases(Bundle bundle) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Purchase purchase = new Purchase();
        // Unlike History and Account, timeCreated comes from the caller here, and a missing key
        // stores 0.
        purchase.realmSet$timeCreated(bundle.getLong("timeCreated"));
        purchase.realmSet$transaction(bundle.getString("transaction"));
        purchase.realmSet$payload(bundle.getString("payload"));
        realm.copyToRealmOrUpdate(purchase);
        realm.commitTransaction();
    }

    public static Account getAccount() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Account> results = realm.where(Account.class).findAll();
        if (results.size() > 0) {
            // When several accounts exist, the one with the latest timeCreated is returned; with
            // none, null.
            return results.sort("timeCreated", Sort.DESCENDING).first();
        } else {
            return null;
        }
    }

    public static void addAccount(Bundle bundle) {
        Realm realm = Realm.getDefaultInstance();
        Account account = new Account();
        account.realmSet$id(bundle.getString("id"));
        account.realmSet$token(bundle.getString("token"));
        account.realmSet$timeCreated(System.currentTimeMillis() / 1000L);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Sets the flag on the stored row with that id; its token and creation time stay.
     */
    public static void updateAccountInstall(String id) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).equalTo("id", id).findFirst();
        realm.beginTransaction();
        account.realmSet$sentInstall(true);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static void clearHistory() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Removes every History row in one transaction.
        realm.delete(History.class);
        realm.commitTransaction();
    }

    public static void clearHistoryUser(String username) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deletes only the first row with that username; the transaction commits even when no row
        // matched.
        History history = realm.where(History.class).equalTo("username", username).findFirst();
        if (history != null) {
            history.deleteFromRealm();
        }
        realm.commitTransaction();
    }

}
