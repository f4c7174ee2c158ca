/*
 * A ? placeholder expression that holds its declared type and a zero-based parameter index; it
 * always reports the DYNAMIC_PARAM kind and prints as "?" plus the index, so the second
 * placeholder prints "?1".
 */
package kd.bos.flydb.core.rex;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * A ? placeholder; the index (from 0) selects the statement's parameter value at bind time.
 */
public class RexDynamicParam implements RexNode {

    private final DataType type;
    private final int index;

    public RexDynamicParam(DataType type, int index) {
        this.type = type;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public DataType getType() {
        return type;
    }

    @Override
    public SqlKind getKind() {
        return SqlKind.DYNAMIC_PARAM;
    }

    @Override
    public String toString() {
        return "?" + index;
    }
}
