/*
 * Works out the data type of a SQL tree node by dispatching on its kind. Expressions get their
 * types from their operators or from an identifier lookup in the scope. Queries (select, order by,
 * show) take the type already held by the namespace the validator keeps for that node. The
 * validator and scope given at construction are used for every lookup, so one instance serves one
 * scope.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.util.BaseASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class DataTypeInfer extends BaseASTVisitor<DataType> {
    private final SqlValidator sqlValidator;
    private final SqlValidatorScope scope;

    public DataTypeInfer(SqlValidator sqlValidator, SqlValidatorScope scope) {
        this.sqlValidator = sqlValidator;
        this.scope = scope;
    }

    /**
     * An alias call takes the type of the aliased expression in operand 0, and the alias operand
     * is never visited.
     */
    @Override
    public DataType visitSqlBasicCall(final SqlBasicCall n) {
        if (n.getKind() == SqlKind.AS){
            return n.getOperand(0).accept(this);
        }
        return n.getOperator().inferReturnType(sqlValidator, scope, n);
    }

    @Override
    public DataType visitSqlDynamicParam(final SqlDynamicParam n) {
        return sqlValidator.getTypeFactory().buildUnknownType();
    }

    /**
     * Relies on the identifier resolving to exactly one path in the scope; with assertions
     * disabled, a lookup that returns several paths uses the first.
     */
    @Override
    public DataType visitSqlIdentifier(final SqlIdentifier n) {
        List<SqlValidatorScope.LookupPath> lookupPaths = scope.lookupScopeChild(n);
        assert lookupPaths.size() == 1;
        return lookupPaths.get(0).dataType;
    }

    @Override
    public DataType visitSqlLiteral(final SqlLiteral n) {
        return n.getDataType();
    }

    /**
     * Each element is inferred through the validator so that every item gets its own type, but the
     * list as a whole is typed as unknown.
     */
    @Override
    public DataType visitSqlNodeList(final SqlNodeList n) {
        if (!n.isEmpty()){
            for(SqlNode sqlNode : n){
                sqlValidator.inferDataType(sqlNode, scope);
            }
        }
        return sqlValidator.getTypeFactory().buildUnknownType();
    }

    @Override
    public DataType visitSqlShow(final SqlShow n) {
        return sqlValidator.getNamespace(n).getDataType();
    }

    @Override
    public DataType visitSqlJoin(final SqlJoin n) {
        throw Exceptions.of(ErrorCode.Unexpected, n.getPosition());
    }

    @Override
    public DataType visitSqlOrderBy(final SqlOrderBy n) {
        return sqlValidator.getNamespace(n).getDataType();
    }

    @Override
    public DataType visitSqlSelect(final SqlSelect n) {
        return sqlValidator.getNamespace(n).getDataType();
    }
}
