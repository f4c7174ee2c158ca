package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;
import kd.bos.flydb.core.sql.unparse.SqlWriter;

/**
 * Unary minus. Operands: 0 the sign as a STRING literal, 1 the value; the result has the type of
 * the value.
 */
public class SqlUnaryOperator extends SqlOperatorImpl {

    private static final int PRECEDENCE = 200;

    public static final SqlUnaryOperator operator = new SqlUnaryOperator();

    private SqlUnaryOperator() {
        super("-", SqlKind.UNARY, PRECEDENCE, PRECEDENCE,
                (validator, scope, node, returnType, operandTypes) -> {
                    // the sign slot is a STRING; the value takes its own type, else the expected one
                    operandTypes[0] = validator.getTypeFactory().buildString();
                    DataType type = validator.inferDataType(node.cast(SqlBasicCall.class).getOperand(1), scope);
                    operandTypes[1] = type.getTypeName() == SqlTypeName.UNKNOWN ? returnType : type;
                },
                (validator, scope, node) -> validator.inferDataType(node.cast(SqlBasicCall.class).getOperand(1), scope));
    }

    @Override
    public SqlSyntax getSyntax() {
        return SqlSyntax.PREFIX;
    }

    @Override
    public void unParse(SqlWriter writer, SqlCall call, int leftPrec, int rightPrec) {
        writer.keyword(String.valueOf(call.getOperand(0).cast(SqlLiteral.class).getValue()));
        call.getOperand(1).unParse(writer, PRECEDENCE, rightPrec);
    }
}
