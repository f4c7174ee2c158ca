package kd.bos.flydb.core.sql.tree;

/**
 * Where a node starts: the line of its first token and a character index (ASTBuilder gives the
 * offset from the start of the input; syntax errors give the column in the line).
 */
public class SqlParserPosition {

    public static final SqlParserPosition ZERO = new SqlParserPosition(0, 0);

    private final int line;
    private final int charIndex;

    public SqlParserPosition(int line, int charIndex) {
        this.line = line;
        this.charIndex = charIndex;
    }

    public int getLine() {
        return line;
    }

    public int getIndex() {
        return charIndex;
    }

    @Override
    public String toString() {
        return "line " + line + ", column " + charIndex;
    }
}
