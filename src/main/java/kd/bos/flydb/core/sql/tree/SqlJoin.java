package kd.bos.flydb.core.sql.tree;

import java.util.Arrays;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Operands: 0 left, 1 join type symbol (INNER when none is given), 2 condition type symbol (may be
 * null), 3 right, 4 ON condition (may be null).
 */
public class SqlJoin extends SqlCall {

    public SqlJoin(SqlParserPosition position, SqlNode left, SqlLiteral joinType, SqlLiteral conditionType,
                   SqlNode right, SqlNode condition) {
        super(position, SqlKind.JOIN, Arrays.asList(left,
                joinType == null ? SqlJoinType.INNER.symbol(position) : joinType, conditionType, right, condition));
    }

    /**
     * A join has no operator.
     */
    @Override
    public SqlOperator getOperator() {
        return null;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlJoin(this);
    }

    /**
     * Nothing here: the validator checks joins while validating FROM.
     */
    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        getOperand(0).unParse(writer, 0, 0);
        SqlLiteral conditionType = (SqlLiteral) getOperand(2);
        if (conditionType != null && SqlConditionType.NATURAL.name().equals(conditionType.getValue())) {
            writer.keyword("NATURAL");
        }
        writer.keyword(((SqlLiteral) getOperand(1)).getValue() + " JOIN");
        getOperand(3).unParse(writer, 0, 0);
        unParseOptional(writer, "ON", getOperand(4));
    }
}
