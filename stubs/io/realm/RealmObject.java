/* Stand-in for Realm's RealmObject: a stored object knows the in-memory Realm that holds it. */
package io.realm;

public abstract class RealmObject {
    transient Realm realm;

    /**
     * Unlike Realm, this needs no open write transaction.
     */
    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not stored in a Realm");
        }
        realm.remove(this);
    }
}
