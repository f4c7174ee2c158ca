/*
 * SHOW [GLOBAL] VARIABLES is a plain node rather than a call; it keeps the GLOBAL flag and the
 * optional LIKE pattern as fields, hands validation to the validator's own check, and writes the
 * statement back from those two fields.
 */
package kd.bos.flydb.core.sql.tree;

import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * SHOW [GLOBAL] VARIABLES [LIKE pattern].
 */
public class SqlShowVariables extends SqlNodeBase {

    private final boolean global;
    /**
     * Null when the statement has no LIKE clause.
     */
    private final SqlNode pattern;

    public SqlShowVariables(SqlParserPosition position, boolean global, SqlNode pattern) {
        super(position, SqlKind.SHOW_VARIABLES);
        this.global = global;
        this.pattern = pattern;
    }

    public boolean isGlobal() {
        return global;
    }

    public SqlNode getPattern() {
        return pattern;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlShowVariables(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
        validator.validateSqlShowVariables(this);
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        // GLOBAL goes inside the same keyword, so the text is either SHOW GLOBAL VARIABLES or SHOW
        // VARIABLES.
        writer.keyword(global ? "SHOW GLOBAL VARIABLES" : "SHOW VARIABLES");
        if (pattern != null) {
            writer.keyword("LIKE");
            pattern.unParse(writer, 0, 0);
        }
    }

    @Override
    public boolean equalsOnExpression(SqlNode other) {
        return this == other;
    }
}
