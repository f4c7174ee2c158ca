package kd.bos.flydb.core.sql.util;

/**
 * A pair compared by the identity of its components, for maps keyed by tree nodes.
 */
public final class IdPair<L, R> {

    private final L left;
    private final R right;

    private IdPair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> IdPair<L, R> of(L left, R right) {
        return new IdPair<>(left, right);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IdPair)) {
            return false;
        }
        IdPair<?, ?> that = (IdPair<?, ?>) o;
        return left == that.left && right == that.right;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(left) * 31 + System.identityHashCode(right);
    }
}
