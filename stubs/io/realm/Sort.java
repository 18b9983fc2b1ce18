/* Stand-in for Realm's Sort order (Realm is not served by any registry here). */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
