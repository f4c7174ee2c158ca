/*
 * Represents SET key = value as a call with two operands, addressed by the public index constants.
 * It has no operator, is checked through the validator's SET entry point, and writes back as SET,
 * the key, '=', then the value.
 */
package kd.bos.flydb.core.sql.tree;

import java.util.Arrays;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * SET key = value; the grammar gives the key as a STRING literal.
 */
public class SqlSetVariable extends SqlCall {

    /**
     * Fixed operand slots that match the order of the list passed to super in the constructor.
     */
    public static final int KEY_OPERAND = 0;
    public static final int VALUE_OPERAND = 1;

    public SqlSetVariable(SqlParserPosition position, SqlNode key, SqlNode value) {
        super(position, SqlKind.SET_VARIABLE, Arrays.asList(key, value));
    }

    /**
     * SET has no operator.
     */
    @Override
    public SqlOperator getOperator() {
        // Code that reads getOperator must handle null for this node.
        return null;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlSetVariable(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
        validator.validateSqlSetVariable(this);
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        writer.keyword("SET");
        // Both operands are dereferenced without a check, so neither may be null when the node is
        // written.
        getOperand(KEY_OPERAND).unParse(writer, 0, 0);
        writer.keyword("=");
        getOperand(VALUE_OPERAND).unParse(writer, 0, 0);
    }
}
