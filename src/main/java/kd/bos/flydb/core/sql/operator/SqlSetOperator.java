package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;

/**
 * UNION [ALL | DISTINCT]. The row type of the set operation is the row type of its left branch.
 */
public class SqlSetOperator extends SqlOperatorImpl {

    private final boolean all;

    public SqlSetOperator(String name, SqlKind kind, boolean all) {
        super(name, kind, 10, 10, null, (validator, scope, node) ->
                validator.getNamespace(node.cast(SqlBasicCall.class).getOperand(0)).getDataType());
        this.all = all;
    }

    public boolean isAll() {
        return all;
    }
}
