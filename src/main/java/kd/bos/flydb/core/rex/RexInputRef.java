package kd.bos.flydb.core.rex;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * A reference to a column of the input row, counted over the whole row (join: left fields first).
 */
public class RexInputRef implements RexNode {

    private final DataType type;
    private final int index;

    public RexInputRef(DataType type, int index) {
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
        return SqlKind.IDENTIFIER;
    }

    @Override
    public String toString() {
        return "$" + index;
    }
}
