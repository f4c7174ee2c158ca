package kd.bos.flydb.core.rex;

import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * A query used as an expression. It is not a RexCall, so the scalar compiler runs it instead of
 * looking up its kind.
 */
public class RexSubQuery implements RexNode {

    private final SqlOperator operator;
    private final RelNode query;
    private final DataType type;

    public RexSubQuery(SqlOperator operator, RelNode query, DataType type) {
        this.operator = operator;
        this.query = query;
        // A one-column query used as a value has the type of its column.
        this.type = type.isStruct() && type.getFieldCount() == 1 ? type.getField(0).getType() : type;
    }

    public SqlOperator getOperator() {
        return operator;
    }

    public RelNode getQuery() {
        return query;
    }

    @Override
    public DataType getType() {
        return type;
    }

    @Override
    public SqlKind getKind() {
        return operator.getKind();
    }

    @Override
    public String toString() {
        return "SubQuery(" + operator.name() + ")";
    }
}
