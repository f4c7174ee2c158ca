package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Operator or function of a call. A call is checked in the order checkOperandCount,
 * operandTypeCoercion, checkOperandType.
 */
public interface SqlOperator {

    String name();

    SqlKind getKind();

    DataType inferReturnType(SqlValidator validator, SqlValidatorScope scope, SqlNode node);

    /**
     * Null when the operand types of this operator are not inferred from the expected type.
     */
    OperandTypeInference getOperandTypeInference();

    void checkOperandCount(SqlValidator validator, SqlValidatorScope scope, SqlNode node);

    void operandTypeCoercion(SqlValidator validator, SqlValidatorScope scope, SqlNode node);

    void checkOperandType(SqlValidator validator, SqlValidatorScope scope, SqlNode node);

    void unParse(SqlWriter writer, SqlCall call, int leftPrec, int rightPrec);

    SqlSyntax getSyntax();
}
