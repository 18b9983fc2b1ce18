/* Stand-in for Realm's RealmQuery: filters the rows of one class held in memory. */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = new ArrayList<>(rows);
    }

    public RealmQuery<E> equalTo(String field, String value) {
        List<E> kept = new ArrayList<>();
        for (E row : rows) {
            if (Objects.equals(Realm.read(row, field), value)) {
                kept.add(row);
            }
        }
        return new RealmQuery<>(kept);
    }

    /**
     * This gives a fixed copy, where Realm's results are live and follow later writes.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
