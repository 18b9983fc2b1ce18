/*
 * The app's settings row, keyed by id. Global.openWelcomeAlert reads all four fields and writes
 * them back with welcome set, so quickTip1 and version carry over unchanged.
 */
package com.seldetor.qeek.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Settings extends RealmObject {
    @PrimaryKey
    private String id;
    private boolean welcome;
    private boolean quickTip1;
    private String version;

    public String realmGet$id() { return id; }
    public void realmSet$id(String value) { id = value; }
    public boolean realmGet$welcome() { return welcome; }
    public void realmSet$welcome(boolean value) { welcome = value; }
    public boolean realmGet$quickTip1() { return quickTip1; }
    public void realmSet$quickTip1(boolean value) { quickTip1 = value; }
    public String realmGet$version() { return version; }
    public void realmSet$version(String value) { version = value; }
}
