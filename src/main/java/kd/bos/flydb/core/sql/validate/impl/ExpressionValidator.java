/*
 * Checks an expression against the columns visible in a scope and returns a rebuilt tree in which
 * each column reference carries its fully resolved path. Calls whose kind is in the unsupported
 * set are rejected, with the clause named in the error. Star and struct-typed columns are rejected
 * unless enabled, and nested select or order by queries are handed back to the scope's validator.
 * Call validate with the root node; calls, lists and resolved identifiers come back as new nodes.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.util.ASTTraver;
import kd.bos.flydb.core.sql.validate.SqlClause;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class ExpressionValidator extends ASTTraver {
    private final SqlValidatorScope scope;
    private final SqlKind[] unsupportedSqlKinds;
    private final SqlClause sqlClause;
    /**
     * Both flags default to false, so the three-argument constructor rejects star and struct
     * columns.
     */
    private boolean allowStar = false;
    private boolean allowStruct = false;

    public ExpressionValidator(SqlValidatorScope scope, SqlKind[] unsupportedSqlKinds, SqlClause sqlClause) {
        this.scope = scope;
        this.unsupportedSqlKinds = unsupportedSqlKinds;
        this.sqlClause = sqlClause;
    }

    public ExpressionValidator(SqlValidatorScope scope, SqlKind[] unsupportedSqlKinds, SqlClause sqlClause, boolean allowStar, boolean allowStruct) {
        this.scope = scope;
        this.unsupportedSqlKinds = unsupportedSqlKinds;
        this.sqlClause = sqlClause;
        this.allowStar = allowStar;
        this.allowStruct = allowStruct;
    }
    public SqlNode validate(final SqlNode sqlNode){
        return sqlNode.accept(this);
    }

    @Override
    public SqlNode visitSqlIdentifier(final SqlIdentifier n) {
        // Star is checked before any lookup, so a permitted star is returned as is and never
        // resolved against the scope.
        if (n.isStar()){
            if (!allowStar)
                throw Exceptions.of(ErrorCode.SyntaxError, n.getPosition(), n.toString());
            return n;
        }
        // Zero matches means no such column, and one match yields a new identifier carrying the
        // full resolved path. Two or more matches report the name as ambiguous.
        List<SqlValidatorScope.LookupPath> lookupPaths = scope.lookupScopeChild(n);
        if (lookupPaths.size() == 0){
            throw Exceptions.of(ErrorCode.ColumnNotExist, n.getPosition(), n.toString());
        } else if (lookupPaths.size() == 1){
            if (lookupPaths.get(0).dataType.isStruct() && !allowStruct)
                throw Exceptions.of(ErrorCode.UnsupportedStructField, n.getPosition(), sqlClause);
            return new SqlIdentifier(n.getPosition(), lookupPaths.get(0).path);
        }  else {
            throw Exceptions.of(ErrorCode.ColumnAmbiguous, n.getPosition(), n.toString());
        }
    }

    @Override
    public SqlNode visitSqlBasicCall(final SqlBasicCall n) {
        // Only the aliased expression is validated and the alias operand is reused unchanged; the
        // alias call itself is never checked against the unsupported kinds.
        if (n.getKind() == SqlKind.AS){
            SqlNode left = n.getOperand(0);
            SqlNode right = n.getOperand(1);
            return new SqlBasicCall(n.getPosition(), n.getKind(), n.getOperator(), left.accept(this), right);
        }
        if (unsupportedSqlKinds != null && n.getKind().isBelong(unsupportedSqlKinds)){
            throw Exceptions.of(ErrorCode.UnsupportedOperator, n.getOperator().name(), sqlClause);
        }
        List<SqlNode> operands = new ArrayList<>(n.getOperandCount());
        for (SqlNode sqlNode : n.getOperandList()) {
            operands.add(sqlNode.accept(this));
        }
        return new SqlBasicCall(n.getPosition(), n.getKind(), n.getOperator(), operands);
    }

    @Override
    public SqlNode visitSqlOrderBy(final SqlOrderBy n) {
        return scope.getSqlValidator().validate(n);
    }

    @Override
    public SqlNode visitSqlSelect(final SqlSelect n) {
        return scope.getSqlValidator().validate(n);
    }

    @Override
    public SqlNode visitSqlNodeList(final SqlNodeList n) {
        SqlNodeList newList = new SqlNodeList(n.getPosition());
        for (SqlNode sqlNode : n) {
            newList.add(sqlNode.accept(this));
        }
        return newList;
    }

}
