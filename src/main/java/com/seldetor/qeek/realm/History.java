/*
 * One searched profile per username, which is the primary key. A name searched again stays a
 * single row, so the drawer never lists it twice.
 */
package com.seldetor.qeek.realm;

import io.realm.HistoryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class History extends RealmObject implements HistoryRealmProxyInterface {
    @PrimaryKey
    private String username;
    private String picture;
    /**
     * Follow counts are stored as strings, not as numbers.
     */
    private String follows;
    private String followedBy;
    private long timeCreated;

    public String realmGet$username() { return username; }
    public void realmSet$username(String value) { username = value; }
    public String realmGet$picture() { return picture; }
    public void realmSet$picture(String value) { picture = value; }
    public String realmGet$follows() { return follows; }
    public void realmSet$follows(String value) { follows = value; }
    public String realmGet$followedBy() { return followedBy; }
    public void realmSet$followedBy(String value) { followedBy = value; }
    public long realmGet$timeCreated() { return timeCreated; }
    public void realmSet$timeCreated(long value) { timeCreated = value; }
}
