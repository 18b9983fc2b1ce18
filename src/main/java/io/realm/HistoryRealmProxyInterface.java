/*
 * Declares getter and setter pairs for five history fields (four strings and a long creation
 * time), each readable and writable by implementers.
 */
package io.realm;

public interface HistoryRealmProxyInterface {
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$picture();
    public void realmSet$picture(String value);
    public String realmGet$follows();
    public void realmSet$follows(String value);
    public String realmGet$followedBy();
    public void realmSet$followedBy(String value);
    public long realmGet$timeCreated();
    public void realmSet$timeCreated(long value);
}
