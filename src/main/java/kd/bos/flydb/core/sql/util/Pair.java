/*
 * Generic two-value holder whose components are named type and value; KSqlTimeLiteralHandler
 * returns one as a data type plus a parsed time. Components may be null, since equality and
 * hashing go through Objects.equals and Objects.hash. Serializing succeeds only when both
 * components are serializable.
 */
package kd.bos.flydb.core.sql.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Two values; equal when both components are equal.
 */
public class Pair<T, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final T type;
    private final V value;

    public Pair(T type, V value) {
        this.type = type;
        this.value = value;
    }

    public T getType() {
        return type;
    }

    public V getValue() {
        return value;
    }

    /**
     * Pairs the elements at the same index, up to the shorter list.
     */
    public static <K, V> List<Pair<K, V>> zip(List<? extends K> ks, List<? extends V> vs) {
        // Example: [a, b, c] zipped with [1, 2] gives [(a, 1), (b, 2)]; c is dropped, and an empty
        // input gives an empty list.
        int size = Math.min(ks.size(), vs.size());
        List<Pair<K, V>> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(new Pair<K, V>(ks.get(i), vs.get(i)));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> that = (Pair<?, ?>) o;
        return Objects.equals(type, that.type) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }

    @Override
    public String toString() {
        return "(" + type + ", " + value + ")";
    }
}
