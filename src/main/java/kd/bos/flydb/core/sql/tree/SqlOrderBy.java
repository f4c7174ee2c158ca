/*
 * Wraps a query with ORDER BY, OFFSET and LIMIT as a call node with four fixed operands.
 * Validation goes to the validator's query entry point, the same one SqlSelect uses. unParse
 * writes the inner query first, then the ordering and limit clauses through the inherited helper,
 * all inside one query frame.
 */
package kd.bos.flydb.core.sql.tree;

import java.util.Arrays;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperatorImpl;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * ORDER BY / LIMIT around a query. Operands: 0 query, 1 order list, 2 offset, 3 limit.
 */
public class SqlOrderBy extends SqlCall {

    /**
     * One operator instance is shared by all ORDER BY nodes; the empty braces make it an anonymous
     * subclass.
     */
    private static final SqlOperator OPERATOR = new SqlOperatorImpl("ORDER BY", SqlKind.ORDER_BY, 0, true, null, null) {
    };

    public SqlOrderBy(SqlParserPosition position, SqlNode query, SqlNodeList orderList, SqlNode offset, SqlNode limit) {
        // Arrays.asList accepts null offset and limit; the argument order fixes the indices 0 to 3
        // that unParse reads.
        super(position, SqlKind.ORDER_BY, Arrays.asList(query, orderList, offset, limit));
    }

    @Override
    public SqlOperator getOperator() {
        return OPERATOR;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlOrderBy(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
        validator.validateQuery(this, scope);
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        SqlWriter.Frame frame = writer.startQuery(this);
        getOperand(0).unParse(writer, 0, 0);
        // Operands 1 to 3 go to the same helper that SqlSelect uses for its operands 7 to 9.
        unParseOrderLimit(writer, getOperand(1), getOperand(2), getOperand(3));
        writer.endList(frame);
    }
}
