/*
 * Normalises a parsed SQL tree: unresolved function calls are bound to concrete function
 * operators, and an order by wrapped around a plain select is folded into that select. The rewrite
 * mutates calls in place and is reached through apply on the shared instance.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.operator.UnresolvedFunctionOperator;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.util.ASTTraver;

public class SqlNodeRewrite {

    public static final SqlNodeRewrite instance = new SqlNodeRewrite();

    private final Rewriter rewriter = new Rewriter();

    public SqlNode apply(final SqlNode sqlNode){
        return sqlNode.accept(rewriter);
    }


    private static class Rewriter extends ASTTraver{

        @Override
        public SqlNode visitSqlBasicCall(SqlBasicCall n) {

            // Operands are rewritten first, so nested calls are bound bottom up; null operand
            // slots are left as they are.
            for (int i = 0; i < n.getOperandList().size(); i++) {
                SqlNode sqlNode = n.getOperand(i);
                if (sqlNode != null)
                    n.setOperand(i, sqlNode.accept(this));
            }

            // The operator is looked up by the unresolved name; what happens for an unknown name
            // depends on SqlOperators.func.
            if (n.getKind() == SqlKind.UNRESOLVED_FUNCTION){
                UnresolvedFunctionOperator unresolvedOperator = (UnresolvedFunctionOperator) n.getOperator();
                SqlOperator functionOperator = SqlOperators.func(unresolvedOperator.name());
                n.setOperator(functionOperator);
            }
            return n;
        }

        @Override
        public SqlNode visitSqlOrderBy(SqlOrderBy n) {
            SqlNode q = n.getOperand(0);
            if ( q instanceof SqlSelect ){
                SqlSelect select = (SqlSelect) q;
                // select operands 7..9 are order by, offset and fetch; order by operands 1..3 hold the same parts
                SqlNodeList orderByList = (SqlNodeList) select.getOperand(7);
                // Folding happens only when the select has no order by of its own: the wrapper is
                // dropped, and the select is rewritten and returned in its place. Otherwise the
                // wrapper is kept and traversed normally.
                if (orderByList == null) {
                    select.setOperand(7, n.getOperand(1));
                    select.setOperand(8, n.getOperand(2));
                    select.setOperand(9, n.getOperand(3));
                    visitSqlSelect(select);
                    return select;
                }
            }
            return super.visitSqlOrderBy(n);
        }
    }
}
