package kd.bos.flydb.core.rel;

import java.util.List;

import kd.bos.flydb.core.rex.RexNode;

/**
 * Orders the input, then skips offset rows and keeps at most limit rows (each may be null).
 */
public class Sort extends AbstractRelNode {

    public final List<SortItem> sortItemList;

    public final RexNode offset;

    public final RexNode limit;

    public Sort(RelNode input, RexNode offset, RexNode limit, List<SortItem> sortItemList) {
        super(input.getRowType(), input);
        this.offset = offset;
        this.limit = limit;
        this.sortItemList = sortItemList;
    }

    public enum Ordering {
        ASC, DESC
    }

    public static class SortItem {

        public final Ordering ordering;

        public final RexNode expression;

        public SortItem(Ordering ordering, RexNode expression) {
            this.ordering = ordering;
            this.expression = expression;
        }
    }
}
