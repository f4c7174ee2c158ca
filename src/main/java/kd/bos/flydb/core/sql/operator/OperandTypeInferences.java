/*
 * Holds reusable strategies that fill an operator's operand-type array in place, plus one
 * return-type rule that always yields boolean.
 */
package kd.bos.flydb.core.sql.operator;

import java.util.Arrays;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public final class OperandTypeInferences {

    /**
     * Infers operands left to right and fills every slot with the first type that is not UNKNOWN,
     * e.g. operands UNKNOWN then INTEGER give INTEGER for both; if all are UNKNOWN or the node is
     * not a basic call, the array is left as it was.
     */
    public static final OperandTypeInference FIRST_KNOWN =
            (sqlValidator, scope, sqlNode, returnType, operandTypes) -> {
                if (sqlNode instanceof SqlBasicCall) {
                    SqlBasicCall basicCall = (SqlBasicCall) sqlNode;
                    for (SqlNode node : basicCall.getOperandList()) {
                        DataType type = sqlValidator.inferDataType(node, scope);
                        if (type.getTypeName() != SqlTypeName.UNKNOWN) {
                            Arrays.fill(operandTypes, type);
                            return;
                        }
                    }
                }
            };

    public static final OperandTypeInference LOGIC_KNOWN =
            (sqlValidator, scope, sqlNode, returnType, operandTypes) -> {
                // Fills every slot with boolean without looking at the operands.
                Arrays.fill(operandTypes, sqlValidator.getTypeFactory().buildBoolean());
            };

    public static final OperandTypeInference ANY =
            (sqlValidator, scope, sqlNode, returnType, operandTypes) -> {
                if (sqlNode instanceof SqlBasicCall) {
                    SqlBasicCall basicCall = (SqlBasicCall) sqlNode;
                    List<SqlNode> sqlNodeList = basicCall.getOperandList();
                    // Gives each slot its own operand's inferred type; the array must have at
                    // least as many slots as the call has operands.
                    for (int i = 0; i < sqlNodeList.size(); i++) {
                        DataType type = sqlValidator.inferDataType(sqlNodeList.get(i), scope);
                        operandTypes[i] = type;
                    }
                }
            };

    public static final ReturnTypeInference BINARY_OPERATOR_RETURN_TYPE = new ReturnTypeInference() {
        @Override
        public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
            return sqlValidator.getTypeFactory().buildBoolean();
        }
    };
}
