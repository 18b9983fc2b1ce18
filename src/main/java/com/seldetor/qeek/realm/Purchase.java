/*
 * One recorded purchase, keyed by transaction. It has setters only, so its values are read back
 * only by Realm itself, and Global.isAccountPurchased just counts the rows.
 */
package com.seldetor.qeek.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Purchase extends RealmObject {
    @PrimaryKey
    private String transaction;
    private String payload;
    private long timeCreated;

    public void realmSet$transaction(String value) { transaction = value; }
    public void realmSet$payload(String value) { payload = value; }
    public void realmSet$timeCreated(long value) { timeCreated = value; }
}
