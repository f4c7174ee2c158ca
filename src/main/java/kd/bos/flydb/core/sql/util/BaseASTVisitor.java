/*
 * Default implementation of every ASTVisitor method, so a visitor extends it and overrides only
 * the node kinds it handles. None of these defaults looks at the node's children. A subclass that
 * has to reach nested nodes must recurse itself, as ASTTraver does by overriding all twelve
 * methods.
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

/**
 * Every visit returns null unless overridden.
 */
public abstract class BaseASTVisitor<T> implements ASTVisitor<T> {

    @Override
    public T visitSqlLiteral(SqlLiteral n) {
        // Null is the no-result value for every kind. A caller that stores visit results in place
        // of nodes would store this null, so such visitors override each kind they may meet.
        return null;
    }

    @Override
    public T visitSqlBasicCall(SqlBasicCall n) {
        return null;
    }

    @Override
    public T visitSqlDynamicParam(SqlDynamicParam n) {
        return null;
    }

    @Override
    public T visitSqlIdentifier(SqlIdentifier n) {
        return null;
    }

    @Override
    public T visitSqlNodeList(SqlNodeList n) {
        return null;
    }

    @Override
    public T visitSqlShow(SqlShow n) {
        return null;
    }

    @Override
    public T visitSqlJoin(SqlJoin n) {
        return null;
    }

    @Override
    public T visitSqlOrderBy(SqlOrderBy n) {
        return null;
    }

    @Override
    public T visitSqlSelect(SqlSelect n) {
        return null;
    }

    @Override
    public T visitSqlUse(SqlUse n) {
        return null;
    }

    @Override
    public T visitSqlSetVariable(SqlSetVariable n) {
        return null;
    }

    @Override
    public T visitSqlShowVariables(SqlShowVariables n) {
        return null;
    }
}
