package kd.bos.flydb.core.sql.validate;

import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * The names visible to one part of a query: the tables (children) of a FROM clause, in FROM order.
 */
public interface SqlValidatorScope {

    SqlValidator getSqlValidator();

    /**
     * Resolves a column name. An empty result means unknown, more than one path means ambiguous.
     */
    List<LookupPath> lookupScopeChild(SqlIdentifier id);

    void addChild(String name, SqlValidatorNamespace ns);

    /**
     * This scope if it is a {@code clazz}, else the parent's answer; null at the root.
     */
    <T> T wrapper(Class<T> clazz);

    /**
     * Expands {@code *} or {@code t.*} to a SqlNodeList of identifiers {@code [alias, column]}.
     */
    SqlNode expanderStar(SqlIdentifier star);

    /**
     * A resolved column: the full path ({@code [alias, column]}), the column type and the child it belongs to.
     */
    class LookupPath {
        public final List<String> path;
        public final DataType dataType;
        public final ScopeChild child;

        public LookupPath(List<String> path, DataType dataType, ScopeChild child) {
            this.path = path;
            this.dataType = dataType;
            this.child = child;
        }
    }

    /**
     * A table of a scope under its alias; the ordinal is its position in the scope (leaf order).
     */
    class ScopeChild {
        private final String name;
        private final int ordinal;
        private final SqlValidatorNamespace ns;

        public ScopeChild(String name, int ordinal, SqlValidatorNamespace ns) {
            this.name = name;
            this.ordinal = ordinal;
            this.ns = ns;
        }

        public String getName() {
            return name;
        }

        public int getOrdinal() {
            return ordinal;
        }

        public SqlValidatorNamespace getNs() {
            return ns;
        }
    }
}
