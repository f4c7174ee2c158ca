/*
 * Holds the position and kind that every node shares, and implements the SqlNode members that need
 * only these: kind tests, casting and rendering to SQL text through the node's own unParse.
 */
package kd.bos.flydb.core.sql.tree;

import kd.bos.flydb.core.sql.unparse.SqlDialect;
import kd.bos.flydb.core.sql.unparse.SqlStringWriter;

public abstract class SqlNodeBase implements SqlNode {

    private final SqlParserPosition position;

    /**
     * Not final: SqlBasicCall.setOperator changes the kind with the operator.
     */
    protected SqlKind kind;

    protected SqlNodeBase(SqlParserPosition position, SqlKind kind) {
        this.position = position;
        this.kind = kind;
    }

    @Override
    public SqlKind getKind() {
        return kind;
    }

    @Override
    public SqlParserPosition getPosition() {
        return position;
    }

    @Override
    public <T extends SqlNode> T cast(Class<T> clazz) {
        // Throws ClassCastException when the node is not an instance of the requested class.
        return clazz.cast(this);
    }

    @Override
    public boolean isBelong(SqlKind[] kinds) {
        return getKind().isBelong(kinds);
    }

    @Override
    public String toSql() {
        // Uses the default dialect, so the text follows the engine's own grammar.
        SqlStringWriter writer = new SqlStringWriter(SqlDialect.DEFAULT, this);
        unParse(writer, 0, 0);
        return writer.toString();
    }
}
