package kd.bos.flydb.core.rel;

import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.Table;

/**
 * Reads a table. index (projected column ordinals) and filter are pushed-down hints; null means
 * all columns and no filter.
 */
public class TableScan extends AbstractRelNode {

    public final Table table;

    public int[] index;

    public RexNode filter;

    public TableScan(Table table) {
        super(table.getDataType());
        this.table = table;
    }
}
