/*
 * Gives visitors a default depth-first walk to extend: a subclass overrides the node kinds it
 * cares about and calls super for the rest. Calls (basic calls, SHOW, JOIN, ORDER BY, SELECT)
 * descend through their operand lists, and node lists through their own elements. Literals,
 * identifiers, dynamic parameters, USE, SET and SHOW VARIABLES nodes return at once without
 * descending. Because each child is visited with accept(this), a subclass override is reached at
 * every depth.
 */
package kd.bos.flydb.core.sql.util;

import java.util.List;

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
        visitAll(n);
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
        // Results are set into the list that getOperandList returns, so the call sees replacements
        // only if that list is its own operand storage.
        visitAll(call.getOperandList());
        return call;
    }

    /**
     * Replaces each non-null node of the (live) list by what visiting it returns.
     */
    private void visitAll(List<SqlNode> nodes) {
        // An index loop rather than an iterator, since set replaces elements while the walk goes
        // on.
        for (int i = 0; i < nodes.size(); i++) {
            SqlNode node = nodes.get(i);
            if (node != null) {
                // A visit that returns a different node swaps it in here; elements are visited
                // once each, left to right.
                nodes.set(i, node.accept(this));
            }
        }
    }
}
