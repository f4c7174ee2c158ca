package kd.bos.flydb.core.sql.tree;

import java.util.Arrays;
import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * An operator applied to operands: expressions, functions, AS, ASC/DESC and set operations.
 */
public class SqlBasicCall extends SqlCall {

    private SqlOperator operator;

    public SqlBasicCall(SqlParserPosition position, SqlKind kind, SqlOperator operator, SqlNode... operands) {
        this(position, kind, operator, Arrays.asList(operands));
    }

    public SqlBasicCall(SqlParserPosition position, SqlKind kind, SqlOperator operator, List<SqlNode> operands) {
        super(position, kind, operands);
        this.operator = operator;
    }

    @Override
    public SqlOperator getOperator() {
        return operator;
    }

    /**
     * The call takes the kind of the new operator too.
     */
    public void setOperator(SqlOperator operator) {
        this.operator = operator;
        this.kind = operator.getKind();
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlBasicCall(this);
    }

    /**
     * A set operation is left to the validator (its namespace validates the branches). Otherwise
     * the operands are validated first, then the operator checks count, coerces operand types and
     * checks them, in that order.
     */
    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
        if (!isBelong(SqlKind.SET_OP)) {
            for (SqlNode operand : operands) {
                if (operand != null) {
                    operand.validate(validator, scope);
                }
            }
            operator.checkOperandCount(validator, scope, this);
            operator.operandTypeCoercion(validator, scope, this);
            operator.checkOperandType(validator, scope, this);
        }
        validator.validateBasicCall(this);
    }

    /**
     * A set operation that is not the statement itself is put in parentheses.
     */
    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        if (isBelong(SqlKind.SET_OP)) {
            SqlWriter.Frame frame = writer.startQuery(this);
            operator.unParse(writer, this, 0, 0);
            writer.endList(frame);
        } else {
            operator.unParse(writer, this, leftPrecedence, rightPrecedence);
        }
    }

    @Override
    public boolean equalsOnExpression(SqlNode other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SqlBasicCall)) {
            return false;
        }
        SqlBasicCall that = (SqlBasicCall) other;
        return kind == that.kind && operator.name().equalsIgnoreCase(that.operator.name())
                && SqlNodeList.equalsOnExpression(operands, that.operands);
    }
}
