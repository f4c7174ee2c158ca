/*
 * One visit method per kind of statement tree node, each producing a T chosen by the implementor.
 * Nodes reach these methods through their accept method, as ASTTraver does with node.accept(this).
 * BaseASTVisitor implements all of them, so concrete visitors extend it and override only the
 * kinds they handle.
 */
package kd.bos.flydb.core.sql.util;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.tree.SqlUse;

public interface ASTVisitor<T> {

    T visitSqlLiteral(SqlLiteral n);

    T visitSqlBasicCall(SqlBasicCall n);

    T visitSqlDynamicParam(SqlDynamicParam n);

    T visitSqlIdentifier(SqlIdentifier n);

    T visitSqlNodeList(SqlNodeList n);

    T visitSqlShow(SqlShow n);

    T visitSqlJoin(SqlJoin n);

    T visitSqlOrderBy(SqlOrderBy n);

    T visitSqlSelect(SqlSelect n);

    T visitSqlUse(SqlUse n);

    T visitSqlSetVariable(SqlSetVariable n);

    T visitSqlShowVariables(SqlShowVariables n);
}
