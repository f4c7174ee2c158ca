package kd.bos.flydb.core.sql.validate.impl;

import java.util.List;

import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;

/**
 * A table in FROM (node: its SqlIdentifier) or the metadata table of a SHOW (node: the SqlShow, table preset).
 */
public class TableNamespace extends DelegateNamespace {

    private Table table;
    private List<String> tableName;

    public TableNamespace(SqlValidator validator, SqlNode node) {
        super(validator, node);
    }

    /**
     * Resolves the identifier through the schema reader, unless a table is already set.
     */
    @Override
    public void validate() {
        if (table == null) {
            table = getSqlValidator().getSchemaReader().resolvedTable(((SqlIdentifier) node).getNames());
            table.validate();
            dataType = table.getDataType();
        }
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void setTableName(List<String> tableName) {
        this.tableName = tableName;
    }

    /**
     * {@code [schema, table]} of the resolved table.
     */
    public List<String> fullyQualifiedName() {
        return table.fullyQualifiedName();
    }
}
