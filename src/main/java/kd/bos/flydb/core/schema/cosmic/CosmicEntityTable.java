/*
 * Exposes one host entity type as a scannable table. getDataType lazily parses the entity's
 * properties into a row type and, in the same step, records the column-name list that readRows
 * uses to build a SELECT. Each JdbcScanner reads one DB table (the entity alias or one shard
 * table) fully into memory when scan is called. It converts each column by the SQL type of the row
 * type's field at the same position. The column list and row type are filled together under the
 * object lock.
 */
package kd.bos.flydb.core.schema.cosmic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.entity.EntryType;
import kd.bos.flydb.common.exception.ExceptionUtil;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.schema.cosmic.translate.MetaEntityPropertyParser;
import kd.bos.flydb.core.schema.metadata.ColumnInfo;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.sharding.config.MainTableConfig;

/**
 * One entity type (or entry) of the host, read from its DB table (the entity type's alias) with
 * JDBC. Columns are the properties' aliases in row-type order; an entry's table also has "_pid".
 * Projection and filter are not pushed down: rows always carry every column.
 */
public class CosmicEntityTable implements Table {

    private final String schema;
    private final String tableName;
    private final IDataEntityType entityType;
    private final CosmicFormAttribute formAttribute;
    private DataType dataType;
    /**
     * Column names in row order, written only by getDataType; readRows calls getDataType first so
     * this is set before use.
     */
    private List<String> columns;

    public CosmicEntityTable(String schema, String tableName, IDataEntityType entityType, CosmicFormAttribute formAttribute) {
        this.schema = schema;
        this.tableName = tableName;
        this.entityType = entityType;
        this.formAttribute = formAttribute;
    }

    /**
     * [schema, table], the same as fullyQualifiedName().
     */
    @Override
    public List<String> getName() {
        return fullyQualifiedName();
    }

    @Override
    public List<String> fullyQualifiedName() {
        // A new mutable list on each call, so a caller may change it without touching this table.
        return new ArrayList<>(Arrays.asList(schema, tableName));
    }

    @Override
    public synchronized DataType getDataType() {
        // Parsed once per instance; the method is synchronized, so columns and dataType are
        // published together.
        if (dataType == null) {
            DataEntityPropertyParser parser = new DataEntityPropertyParser(tableName, entityType);
            DataType type = parser.parse();
            List<String> names = new ArrayList<>();
            // The names must line up field by field with the parsed row type, because readRows
            // converts column i + 1 by the type of field i.
            if (entityType instanceof EntryType) {
                names.add(DataEntityPropertyParser.PARENT_REFERENCE_PROPERTY_NAME);
            }
            for (IDataEntityProperty property : parser.propertyMap.values()) {
                names.add(property.getAlias());
            }
            columns = names;
            dataType = type;
        }
        return dataType;
    }

    @Override
    public DataType getObjectRelationDataType() {
        return new MetaEntityPropertyParser(tableName, entityType).getType();
    }

    @Override
    public Scanner createScanner(int[] project, RexNode filter) {
        // project and filter are ignored, so the scanner reads every column of the table named by
        // the entity's alias.
        return new JdbcScanner(entityType.getAlias());
    }

    /**
     * One scanner per shard table when the host's sharding config for this entity is enabled and
     * names shard tables; otherwise the one table.
     */
    @Override
    public Scanner[] createScanners(int[] project, RexNode filter, IDataEntityType entityType) {
        MainTableConfig config = XDBConfig.getShardingConfigProvider().getConfigByEntity(entityType.getName());
        // Falls back to one scanner in three cases: there is no config, the config is disabled, or
        // its shard list is empty.
        if (config == null || !config.isEnabled() || config.getShardTableNames().isEmpty()) {
            return new Scanner[]{createScanner(project, filter)};
        }
        List<String> shards = config.getShardTableNames();
        Scanner[] scanners = new Scanner[shards.size()];
        for (int i = 0; i < scanners.length; i++) {
            // Each shard scanner shares the column list and row type; only the DB table name
            // differs.
            scanners[i] = new JdbcScanner(shards.get(i));
        }
        return scanners;
    }

    @Override
    public List<ColumnInfo> getColumnInfos() {
        List<ColumnInfo> infos = new ArrayList<>();
        for (DataTypeField field : getDataType().getFieldList()) {
            infos.add(new ColumnInfo(field.getName(), field.getType()));
        }
        return infos;
    }

    @Override
    public FormAttribute getFormAttribute() {
        return formAttribute;
    }

    @Override
    public boolean isAllowTableScanTag(TableScanTag tag) {
        // Returns false for every tag: this table handles neither projection nor filter.
        return false;
    }

    @Override
    public void validate() {
    }

    private List<Object[]> readRows(String dbTable) {
        DataType rowType = getDataType();
        // Column and table names are joined into the SQL text as they are; with columns [_pid,
        // fid] and table t_a the query is SELECT _pid, fid FROM t_a.
        String sql = "SELECT " + String.join(", ", columns) + " FROM " + dbTable;
        List<Object[]> rows = new ArrayList<>();
        // try-with-resources closes the result set, statement and connection, even when reading
        // fails.
        try (Connection connection = DB.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql);
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                Object[] row = new Object[columns.size()];
                for (int i = 0; i < row.length; i++) {
                    // JDBC columns are 1-based, so field i of the row type is read from column i +
                    // 1.
                    row[i] = read(resultSet, i + 1, rowType.getField(i).getType().getTypeName());
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            // Rethrown unchecked through ExceptionUtil, so scan needs no throws clause.
            throw ExceptionUtil.wrapAsException(e);
        }
        return rows;
    }

    private static Object read(ResultSet resultSet, int column, SqlTypeName typeName) throws SQLException {
        switch (typeName) {
            case STRING:
                return resultSet.getString(column);
            case INT: {
                // getInt returns 0 for SQL NULL, so wasNull tells a real 0 apart from NULL; a NULL
                // column yields null, not 0.
                int value = resultSet.getInt(column);
                return resultSet.wasNull() ? null : value;
            }
            case LONG: {
                long value = resultSet.getLong(column);
                return resultSet.wasNull() ? null : value;
            }
            case DECIMAL:
                return resultSet.getBigDecimal(column);
            case DATETIME:
                return resultSet.getTimestamp(column);
            case DATE:
                return resultSet.getDate(column);
            default:
                // Other type names fall back to the driver's own object mapping.
                return resultSet.getObject(column);
        }
    }

    private class JdbcScanner implements Scanner {

        private final String dbTable;

        JdbcScanner(String dbTable) {
            this.dbTable = dbTable;
        }

        @Override
        public Iterable<Object[]> scan() {
            // Each call of scan runs the query again and returns a fully materialised list.
            return readRows(dbTable);
        }

        @Override
        public DataType getRowType() {
            return getDataType();
        }

        /**
         * Nothing to release here: readRows has already closed its JDBC resources.
         */
        @Override
        public void close() {
        }
    }
}
