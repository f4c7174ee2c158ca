package kd.bos.flydb.core.sql.tree;

import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public interface SqlNode {

    SqlKind getKind();

    SqlParserPosition getPosition();

    <T extends SqlNode> T cast(Class<T> clazz);

    boolean isBelong(SqlKind[] kinds);

    <T> T accept(ASTVisitor<T> visitor);

    void validate(SqlValidator validator, SqlValidatorScope scope);

    void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence);

    /**
     * Structural equality, used to match expressions against GROUP BY items.
     */
    boolean equalsOnExpression(SqlNode other);

    /**
     * The node as SQL text that parses back.
     */
    String toSql();
}
