/*
 * Compiler-accepted form of TableScan; bind copies the table and index and binds only the filter
 * expression.
 */
package kd.bos.flydb.core.interpreter.bind;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.TableScan;
import kd.bos.flydb.core.schema.Table;

public class BindableTableScan extends TableScan implements BindableNode {

    public BindableTableScan(Table table) {
        super(table);
    }

    @Override
    public BindableNode bind(Context context) {
        BindableTableScan scan = new BindableTableScan(table);
        scan.index = index;
        // A null filter stays null.
        scan.filter = RelBinder.bindRex(filter, context);
        return scan;
    }
}
