/* Stand-in for Realm's RealmResults: a snapshot list of stored rows. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        // The copy is fixed when it is made, while Realm's results update themselves as stored
        // rows change.
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public E first() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String field, Sort order) {
        List<E> sorted = new ArrayList<>(rows);
        Comparator<E> comparator = (a, b) -> ((Comparable) Realm.read(a, field)).compareTo(Realm.read(b, field));
        Collections.sort(sorted, order == Sort.DESCENDING ? comparator.reversed() : comparator);
        return new RealmResults<>(sorted);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(rows);
    }
}
