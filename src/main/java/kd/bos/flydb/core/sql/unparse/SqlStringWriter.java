/*
 * Builds SQL text in one StringBuilder and decides the space before each token itself. Open lists
 * are kept on a stack of frames. Each frame keeps its closing text and the buffer length just
 * after its opening text, which lets sep drop a leading comma. startQuery is startList with empty
 * brackets for the root node and parentheses for any other query, so nested queries come out
 * wrapped.
 */
package kd.bos.flydb.core.sql.unparse;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlNode;

/**
 * Builds the SQL text of one node in a string; toString() returns it.
 */
public class SqlStringWriter implements SqlWriter {

    private final SqlDialect dialect;
    private final SqlNode root;
    private final StringBuilder buf = new StringBuilder();
    /**
     * Open frames, latest on top; sep reads only the top one, and endList removes the exact frame
     * it is given.
     */
    private final Deque<ListFrame> frames = new ArrayDeque<>();

    /**
     * root is the node being written: the one query that startQuery leaves without parentheses.
     */
    public SqlStringWriter(SqlDialect dialect, SqlNode root) {
        this.dialect = dialect;
        this.root = root;
    }

    @Override
    public void keyword(String keyword) {
        append(keyword, true);
    }

    @Override
    public void literal(String text) {
        append(text, true);
    }

    @Override
    public void identifier(List<String> names) {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (text.length() > 0) {
                text.append('.');
            }
            text.append(dialect.quoteIdentifier(name));
        }
        append(text.toString(), true);
    }

    @Override
    public SqlDialect getDialect() {
        return dialect;
    }

    @Override
    public Frame startList(FrameTypeEnum type, String open, String close) {
        // A FUNCTION frame opening with "(" gets no space, so a name followed by startList gives
        // "COUNT(". An empty open, as for the root query, writes nothing.
        append(open, !(type == FrameTypeEnum.FUNCTION && open.startsWith("(")));
        ListFrame frame = new ListFrame(close, buf.length());
        frames.push(frame);
        return frame;
    }

    @Override
    public Frame startQuery(SqlNode query) {
        boolean bare = query == root;
        return startList(FrameTypeEnum.SELECT, bare ? "" : "(", bare ? "" : ")");
    }

    @Override
    public void sep(String sep) {
        ListFrame frame = frames.peek();
        // Example: after "IN", startList("(", ")") makes "IN (" with start 4. sep(",") is then
        // dropped, "1" gives "IN (1", sep(",") gives "IN (1,", "2" gives "IN (1, 2" and endList
        // gives "IN (1, 2)".
        if (",".equals(sep) && frame != null && buf.length() == frame.start) {
            return;
        }
        append(sep, true);
    }

    @Override
    public void endList(Frame frame) {
        frames.remove(frame);
        append(((ListFrame) frame).close, true);
    }

    /**
     * Puts a space before the token unless it starts the text, follows "(" or a space, or starts
     * with ")" or ",".
     */
    private void append(String token, boolean spaceBefore) {
        if (token == null || token.isEmpty()) {
            return;
        }
        if (spaceBefore && buf.length() > 0) {
            char last = buf.charAt(buf.length() - 1);
            char first = token.charAt(0);
            if (last != '(' && last != ' ' && first != ')' && first != ',') {
                buf.append(' ');
            }
        }
        buf.append(token);
    }

    @Override
    public String toString() {
        return buf.toString();
    }

    private static final class ListFrame implements Frame {
        private final String close;
        private final int start;

        private ListFrame(String close, int start) {
            this.close = close;
            this.start = start;
        }
    }
}
