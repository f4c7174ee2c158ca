/*
 * A USE statement holding the name parts to switch to. It validates through the validator's USE
 * check, writes back as USE followed by the names as one identifier, and matches only itself on
 * expression.
 */
package kd.bos.flydb.core.sql.tree;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * USE name[.name]; the kind is the key of the executor supplier.
 */
public class SqlUse extends SqlNodeBase {

    private final List<String> names;

    public SqlUse(SqlParserPosition position, SqlKind kind, List<String> names) {
        // The kind comes from the caller rather than being fixed to SqlKind.USE.
        super(position, kind);
        // Copied, so later changes to the caller's list do not alter the node; getNames returns
        // this copy itself.
        this.names = new ArrayList<>(names);
    }

    public List<String> getNames() {
        return names;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlUse(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
        validator.validateSqlUse(this);
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        writer.keyword("USE");
        // All name parts go to the writer together as a single identifier.
        writer.identifier(names);
    }

    @Override
    public boolean equalsOnExpression(SqlNode other) {
        return this == other;
    }
}
