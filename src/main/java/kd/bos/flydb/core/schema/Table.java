package kd.bos.flydb.core.schema;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.metadata.ColumnInfo;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * A table the engine can scan: its names, row type and row source.
 */
public interface Table {

    List<String> getName();

    /**
     * {@code [schema, table]}; the table part may hold dots (entry tables, e.g. "bill.entryentity").
     */
    List<String> fullyQualifiedName();

    /**
     * The row type, a struct whose fields are the columns in scan order.
     */
    DataType getDataType();

    DataType getObjectRelationDataType();

    /**
     * Rows laid out like the scanner's row type; {@code project} and {@code filter} may be ignored.
     */
    Scanner createScanner(int[] project, RexNode filter);

    List<ColumnInfo> getColumnInfos();

    /**
     * May be null.
     */
    FormAttribute getFormAttribute();

    boolean isAllowTableScanTag(TableScanTag tag);

    void validate();

    /**
     * One scanner per physical shard; by default the single scanner of {@link #createScanner}.
     */
    default Scanner[] createScanners(int[] project, RexNode filter, IDataEntityType entityType) {
        return new Scanner[]{createScanner(project, filter)};
    }

    enum TableScanTag {
        PROJECT, FILTER
    }
}
