package kd.bos.flydb.core.sql.unparse;

import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlNode;

/**
 * Receives SQL text token by token; the writer puts the spaces between tokens.
 */
public interface SqlWriter {

    void keyword(String keyword);

    void literal(String text);

    /**
     * A name of one or more parts, each quoted by the dialect, joined by '.'.
     */
    void identifier(List<String> names);

    SqlDialect getDialect();

    /**
     * Writes open and starts a list that endList closes with close. A FUNCTION frame opening with
     * "(" sticks to the name written before it.
     */
    Frame startList(FrameTypeEnum type, String open, String close);

    /**
     * Starts a query: in parentheses unless the query is the node the writer was made for.
     */
    Frame startQuery(SqlNode query);

    /**
     * Writes a separator. A "," is skipped when nothing was written since the current list
     * started, so it may be written before every item or between items.
     */
    void sep(String sep);

    void endList(Frame frame);

    interface Frame {
    }

    enum FrameTypeEnum {
        SELECT,
        SIMPLE,
        FUNCTION,
        CASE
    }
}
