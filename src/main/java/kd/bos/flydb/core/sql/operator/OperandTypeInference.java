package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Fills operandTypes (one slot per operand of the call) given the type expected of the call.
 */
@FunctionalInterface
public interface OperandTypeInference {

    void inferOperandType(SqlValidator validator, SqlValidatorScope scope, SqlNode node, DataType returnType,
                          DataType[] operandTypes);
}
