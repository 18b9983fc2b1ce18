/*
 * Declares matched getter and setter pairs for seven account fields, so implementers must provide
 * both reading and writing for each value.
 */
package io.realm;

public interface AccountRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$token();
    public void realmSet$token(String value);
    /**
     * timeDiscover is an int while timeCreated is a long, so it holds only the 32-bit range.
     */
    public int realmGet$timeDiscover();
    public void realmSet$timeDiscover(int value);
    public String realmGet$picture();
    public void realmSet$picture(String value);
    public boolean realmGet$sentInstall();
    public void realmSet$sentInstall(boolean value);
    public long realmGet$timeCreated();
    public void realmSet$timeCreated(long value);
}
