/*
 * A stored account. Realm keeps at most one row per id, and the fields are reached only through
 * the realmGet$ and realmSet$ accessors that the proxy interface requires.
 */
package com.seldetor.qeek.realm;

import io.realm.AccountRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Account extends RealmObject implements AccountRealmProxyInterface {
    @PrimaryKey
    private String id;
    private String username;
    private String token;
    /**
     * Unlike timeCreated, which is a long, this is an int and is capped at 2,147,483,647.
     */
    private int timeDiscover;
    private String picture;
    private boolean sentInstall;
    private long timeCreated;

    public String realmGet$id() { return id; }
    public void realmSet$id(String value) { id = value; }
    public String realmGet$username() { return username; }
    public void realmSet$username(String value) { username = value; }
    public String realmGet$token() { return token; }
    public void realmSet$token(String value) { token = value; }
    public int realmGet$timeDiscover() { return timeDiscover; }
    public void realmSet$timeDiscover(int value) { timeDiscover = value; }
    public String realmGet$picture() { return picture; }
    public void realmSet$picture(String value) { picture = value; }
    public boolean realmGet$sentInstall() { return sentInstall; }
    public void realmSet$sentInstall(boolean value) { sentInstall = value; }
    public long realmGet$timeCreated() { return timeCreated; }
    public void realmSet$timeCreated(long value) { timeCreated = value; }
}
