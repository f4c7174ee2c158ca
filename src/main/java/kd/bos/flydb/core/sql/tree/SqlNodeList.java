/*
 * A node that is also a mutable List of child nodes, holding sequences such as select items, GROUP
 * BY items or an IN value list. It validates each non-null child in the given scope, writes the
 * children comma-separated inside parentheses, and compares with another list element by element.
 * Every List operation forwards to a private ArrayList.
 */
package kd.bos.flydb.core.sql.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * A list of nodes that is itself a node. Equality stays identity, as for every node.
 */
public class SqlNodeList extends SqlNodeBase implements List<SqlNode> {

    /**
     * Always a fresh ArrayList; the collection constructor copies its argument, so later changes
     * to the source collection do not reach this node.
     */
    private final List<SqlNode> list;

    public SqlNodeList(SqlParserPosition position) {
        super(position, SqlKind.NODE_LIST);
        this.list = new ArrayList<>();
    }

    public SqlNodeList(SqlParserPosition position, Collection<? extends SqlNode> nodes) {
        super(position, SqlKind.NODE_LIST);
        this.list = new ArrayList<>(nodes);
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlNodeList(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
        for (SqlNode node : list) {
            // Null entries may sit in the list and are skipped during validation.
            if (node != null) {
                node.validate(validator, scope);
            }
        }
    }

    /**
     * Written in parentheses, as the value list of IN.
     */
    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        // The parentheses come from this outer frame; the elements go through unParseElements in
        // an inner frame without brackets, which SqlSelect also uses for its select and GROUP BY
        // lists.
        SqlWriter.Frame frame = writer.startList(SqlWriter.FrameTypeEnum.SIMPLE, "(", ")");
        unParseElements(writer, list);
        writer.endList(frame);
    }

    /**
     * Writes the nodes separated by commas, without parentheses.
     */
    static void unParseElements(SqlWriter writer, List<SqlNode> nodes) {
        SqlWriter.Frame frame = writer.startList(SqlWriter.FrameTypeEnum.SIMPLE, "", "");
        // Unlike validate, there is no null check here, so a null element throws
        // NullPointerException when written.
        for (SqlNode node : nodes) {
            writer.sep(",");
            node.unParse(writer, 0, 0);
        }
        writer.endList(frame);
    }

    @Override
    public boolean equalsOnExpression(SqlNode other) {
        if (this == other) {
            return true;
        }
        // Only another SqlNodeList can match; a different node type never does, even if it holds
        // the same children.
        return other instanceof SqlNodeList && equalsOnExpression(this, (SqlNodeList) other);
    }

    /**
     * Same size and each pair of nodes equal on expression (or both null).
     */
    static boolean equalsOnExpression(List<SqlNode> nodes, List<SqlNode> others) {
        if (nodes.size() != others.size()) {
            return false;
        }
        for (int i = 0; i < nodes.size(); i++) {
            SqlNode a = nodes.get(i);
            SqlNode b = others.get(i);
            // Null matches only null, and non-null pairs are compared structurally; e.g. [a, null]
            // matches [a, null] but not [a, b], and lists of sizes 2 and 3 fail at the size check.
            if (a == null ? b != null : b == null || !a.equalsOnExpression(b)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The List methods from here on forward to the inner list unchanged; contains, indexOf and
     * remove(Object) use the nodes' identity equality, not equalsOnExpression.
     */
    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return list.contains(o);
    }

    @Override
    public Iterator<SqlNode> iterator() {
        return list.iterator();
    }

    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return list.toArray(a);
    }

    @Override
    public boolean add(SqlNode node) {
        return list.add(node);
    }

    @Override
    public boolean remove(Object o) {
        return list.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return list.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends SqlNode> c) {
        return list.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends SqlNode> c) {
        return list.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return list.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return list.retainAll(c);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public SqlNode get(int index) {
        return list.get(index);
    }

    @Override
    public SqlNode set(int index, SqlNode element) {
        return list.set(index, element);
    }

    @Override
    public void add(int index, SqlNode element) {
        list.add(index, element);
    }

    @Override
    public SqlNode remove(int index) {
        return list.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    @Override
    public ListIterator<SqlNode> listIterator() {
        return list.listIterator();
    }

    @Override
    public ListIterator<SqlNode> listIterator(int index) {
        return list.listIterator(index);
    }

    @Override
    public List<SqlNode> subList(int fromIndex, int toIndex) {
        // The sublist is a view backed by the inner list, so changes made through it change this
        // node list.
        return list.subList(fromIndex, toIndex);
    }
}
