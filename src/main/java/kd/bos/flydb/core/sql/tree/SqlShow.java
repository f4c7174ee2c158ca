/*
 * A SHOW statement whose kind selects what is listed, with optional FROM and WHERE operands. It
 * has no operator; validation goes to the validator's SHOW check, and unParse writes the kind's
 * SQL name followed by the clauses.
 */
package kd.bos.flydb.core.sql.tree;

import java.util.Arrays;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * SHOW DATABASES/SESSIONS/COLUMNS/TABLES/SCHEMAS. Operands: 0 FROM name (or null), 1 WHERE (or null).
 */
public class SqlShow extends SqlCall {

    public SqlShow(SqlParserPosition position, SqlKind kind) {
        // Both clauses are null, as for a bare SHOW TABLES.
        this(position, kind, null, null);
    }

    public SqlShow(SqlParserPosition position, SqlKind kind, SqlNode from, SqlNode where) {
        // Any kind is accepted here; nothing checks it against SqlKind.SHOW.
        super(position, kind, Arrays.asList(from, where));
    }

    /**
     * A SHOW statement has no operator.
     */
    @Override
    public SqlOperator getOperator() {
        return null;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlShow(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
        validator.validateSqlShow(this);
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        // The kind's derived name supplies the statement words; e.g. SHOW_TABLES gives SHOW TABLES
        // and SHOW_SCHEMAS gives SHOW SCHEMAS.
        writer.keyword(getKind().getName());
        unParseOptional(writer, "FROM", getOperand(0));
        unParseOptional(writer, "WHERE", getOperand(1));
    }
}
