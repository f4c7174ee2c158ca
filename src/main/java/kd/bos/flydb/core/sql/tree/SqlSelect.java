/*
 * Holds a SELECT statement as a call whose eleven operands are its clauses at fixed indices.
 * Validation goes through the validator's query entry point. unParse writes the clauses in SQL
 * order inside a query frame, uses SqlNodeList's element writer for the select and GROUP BY lists,
 * and uses a shared helper for ORDER BY and the limits.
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
 * Operands: 0 quantifier, 1 select list, 2 FROM, 3 WHERE, 4 GROUP BY, 5 HAVING, 6 unused, 7 ORDER
 * BY, 8 OFFSET, 9 LIMIT, 10 unused. Equality and hash code are identity.
 */
public class SqlSelect extends SqlCall {

    /**
     * One operator instance shared by every SELECT node; the empty braces make it an anonymous
     * subclass.
     */
    private static final SqlOperator OPERATOR = new SqlOperatorImpl("SELECT", SqlKind.SELECT, 0, true, null, null) {
    };

    public SqlSelect(SqlParserPosition position, SqlNodeList quantifier, SqlNodeList selectList, SqlNode from,
                     SqlNode where, SqlNodeList groupBy, SqlNode having, SqlNodeList operand6, SqlNodeList orderBy,
                     SqlNode offset, SqlNode limit, SqlNodeList operand10) {
        // The argument order sets the operand indices listed above and must stay in step with the
        // getOperand calls in unParse.
        super(position, SqlKind.SELECT, Arrays.asList(quantifier, selectList, from, where, groupBy, having,
                operand6, orderBy, offset, limit, operand10));
    }

    @Override
    public SqlOperator getOperator() {
        return OPERATOR;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlSelect(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
        validator.validateQuery(this, scope);
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        SqlWriter.Frame frame = writer.startQuery(this);
        writer.keyword("SELECT");
        // The select list is cast and written with no null check, so operand 1 must always be
        // present; the other clauses may be null.
        SqlNodeList.unParseElements(writer, (SqlNodeList) getOperand(1));
        unParseOptional(writer, "FROM", getOperand(2));
        unParseOptional(writer, "WHERE", getOperand(3));
        // Written here directly because SqlNodeList.unParse would add parentheses, while
        // unParseElements writes the items bare and comma-separated.
        if (getOperand(4) != null) {
            writer.keyword("GROUP BY");
            SqlNodeList.unParseElements(writer, (SqlNodeList) getOperand(4));
        }
        unParseOptional(writer, "HAVING", getOperand(5));
        // Operands 7, 8 and 9 go to the same helper that SqlOrderBy uses for its operands 1 to 3.
        unParseOrderLimit(writer, getOperand(7), getOperand(8), getOperand(9));
        writer.endList(frame);
    }
}
