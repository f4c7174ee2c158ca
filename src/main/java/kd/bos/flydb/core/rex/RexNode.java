package kd.bos.flydb.core.rex;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * A row expression over the input columns of a relational node.
 */
public interface RexNode {

    DataType getType();

    SqlKind getKind();

    default String getDigest() {
        return toString();
    }

    /**
     * A plain cast: a node of another class throws ClassCastException.
     */
    default <T> T cast(Class<T> clazz) {
        return clazz.cast(this);
    }
}
