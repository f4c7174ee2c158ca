/*
 * Compiler-accepted form of Sort; bind replaces placeholders in the offset, limit and each sort
 * expression.
 */
package kd.bos.flydb.core.interpreter.bind;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rel.Sort;
import kd.bos.flydb.core.rex.RexNode;

public class BindableSort extends Sort implements BindableNode {

    public BindableSort(RelNode input, RexNode offset, RexNode limit, List<SortItem> sortItemList) {
        super(input, offset, limit, sortItemList);
    }

    @Override
    public BindableNode bind(Context context) {
        // Builds a new item list rather than changing sortItemList, keeping each item's ordering.
        List<SortItem> items = new ArrayList<>(sortItemList.size());
        for (SortItem item : sortItemList) {
            items.add(new SortItem(item.ordering, RelBinder.bindRex(item.expression, context)));
        }
        // Offset and limit may be placeholders themselves; absent ones stay null.
        return new BindableSort(getInput(0), RelBinder.bindRex(offset, context), RelBinder.bindRex(limit, context), items);
    }
}
