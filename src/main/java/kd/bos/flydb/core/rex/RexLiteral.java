/*
 * A constant expression holding a typed value, where a null value stands for SQL NULL; getKind
 * still reports LITERAL for it, and toString prints it as NULL.
 */
package kd.bos.flydb.core.rex;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

public class RexLiteral implements RexNode {

    private final DataType type;
    private final Object value;

    public RexLiteral(DataType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * True for SQL NULL, that is a null value.
     */
    public boolean isNullExpression() {
        return value == null;
    }

    @Override
    public DataType getType() {
        return type;
    }

    @Override
    public SqlKind getKind() {
        return SqlKind.LITERAL;
    }

    @Override
    public String toString() {
        // Null is checked first, so a SQL NULL prints as NULL instead of throwing
        // NullPointerException.
        return value == null ? "NULL" : value.toString();
    }
}
