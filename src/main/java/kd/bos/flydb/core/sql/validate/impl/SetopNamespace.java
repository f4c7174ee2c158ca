/*
 * Validates a set operation query and records its result type. Only UNION is accepted: each branch
 * is validated in the scope the validator holds for it. The union's type is then inferred, unless
 * one was already set through setDataType.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.validate.SqlValidator;

public class SetopNamespace extends DelegateNamespace {

    private SqlCall call;
    private DataType dataType;

    public SetopNamespace(SqlValidator validator, SqlCall call) {
        super(validator, call);
        this.call = call;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public void validate() {
        switch (call.getKind()){
            case UNION:
                List<SqlNode> operandList = call.getOperandList();
                for (SqlNode sqlNode : operandList) {
                    sqlNode.validate(validator, getSqlValidator().getScope(sqlNode));
                }
                // A type set before validate is kept; otherwise it is inferred once the branches
                // have been validated.
                if (dataType == null) {
                    dataType = validator.inferDataType(call, getSqlValidator().getScope(call));
                }
                return;
            // INTERSECT and EXPECT are recognised but rejected as unsupported; any other kind
            // means a non-query reached this namespace.
            case INTERSECT:
            case EXPECT:
                throw Exceptions.of(ErrorCode.UnsupportedSetOp, call.getPosition(), call.getKind().getName());
            default:
                throw new AssertionError("Not a query: " + call.getKind());
        }
    }
}
