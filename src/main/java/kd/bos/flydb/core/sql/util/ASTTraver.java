package kd.bos.flydb.core.sql.util;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.tree.SqlUse;

/**
 * Walks the tree and rewrites it in place: each non-null operand or list element is replaced by
 * what visiting it returns, and every visit returns the node it was given.
 */
public class ASTTraver extends BaseASTVisitor<SqlNode> {

    @Override
    public SqlNode visitSqlLiteral(SqlLiteral n) {
        return n;
    }

    @Override
    public SqlNode visitSqlBasicCall(SqlBasicCall n) {
        return visitOperands(n);
    }

    @Override
    public SqlNode visitSqlDynamicParam(SqlDynamicParam n) {
        return n;
    }

    @Override
    public SqlNode visitSqlIdentifier(SqlIdentifier n) {
        return n;
    }

    @Override
    public SqlNode visitSqlNodeList(SqlNodeList n) {
        for (int i = 0; i < n.size(); i++) {
            SqlNode node = n.get(i);
            if (node != null) {
                n.set(i, node.accept(this));
            }
        }
        return n;
    }

    @Override
    public SqlNode visitSqlShow(SqlShow n) {
        return visitOperands(n);
    }

    @Override
    public SqlNode visitSqlJoin(SqlJoin n) {
        return visitOperands(n);
    }

    @Override
    public SqlNode visitSqlOrderBy(SqlOrderBy n) {
        return visitOperands(n);
    }

    @Override
    public SqlNode visitSqlSelect(SqlSelect n) {
        return visitOperands(n);
    }

    @Override
    public SqlNode visitSqlUse(SqlUse n) {
        return n;
    }

    @Override
    public SqlNode visitSqlSetVariable(SqlSetVariable n) {
        return n;
    }

    @Override
    public SqlNode visitSqlShowVariables(SqlShowVariables n) {
        return n;
    }

    private SqlNode visitOperands(SqlCall call) {
        for (int i = 0; i < call.getOperandCount(); i++) {
            SqlNode operand = call.getOperand(i);
            if (operand != null) {
                call.setOperand(i, operand.accept(this));
            }
        }
        return call;
    }
}
