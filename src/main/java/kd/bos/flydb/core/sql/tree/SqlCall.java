package kd.bos.flydb.core.sql.tree;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.unparse.SqlWriter;

/**
 * A node with operands at fixed indexes. The operand list is mutable and may hold nulls for absent
 * optional parts.
 */
public abstract class SqlCall extends SqlNodeBase {

    protected final List<SqlNode> operands;

    protected SqlCall(SqlParserPosition position, SqlKind kind, List<? extends SqlNode> operands) {
        super(position, kind);
        this.operands = new ArrayList<>(operands);
    }

    public abstract SqlOperator getOperator();

    public List<SqlNode> getOperandList() {
        return operands;
    }

    /**
     * Null past the last operand, as for the missing operand of COUNT().
     */
    public SqlNode getOperand(int i) {
        return i < operands.size() ? operands.get(i) : null;
    }

    public void setOperand(int i, SqlNode node) {
        operands.set(i, node);
    }

    public int getOperandCount() {
        return operands.size();
    }

    /**
     * Statements and queries match only themselves; SqlBasicCall compares structurally.
     */
    @Override
    public boolean equalsOnExpression(SqlNode other) {
        return this == other;
    }

    static void unParseOptional(SqlWriter writer, String keyword, SqlNode node) {
        if (node != null) {
            writer.keyword(keyword);
            node.unParse(writer, 0, 0);
        }
    }

    /**
     * Writes ORDER BY and MySQL-style LIMIT [offset,] count.
     */
    static void unParseOrderLimit(SqlWriter writer, SqlNode orderBy, SqlNode offset, SqlNode limit) {
        if (orderBy != null) {
            writer.keyword("ORDER BY");
            SqlNodeList.unParseElements(writer, (SqlNodeList) orderBy);
        }
        if (limit != null) {
            writer.keyword("LIMIT");
            if (offset != null) {
                offset.unParse(writer, 0, 0);
                writer.sep(",");
            }
            limit.unParse(writer, 0, 0);
        }
    }
}
