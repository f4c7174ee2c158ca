package kd.bos.flydb.core.rel;

import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

/**
 * Groups the input on the groupList columns. The output row is the group keys, then one column
 * per AggCall.
 */
public class Aggregate extends AbstractRelNode {

    public final List<Integer> groupList;

    public final List<AggCall> aggCallList;

    public Aggregate(RelNode input, List<Integer> groupList, List<AggCall> aggCallList, List<String> fieldNames, List<DataType> fieldTypes, DataTypeFactory typeFactory) {
        this(input, groupList, aggCallList, new TupleDataType("Aggregate", fieldNames, fieldTypes));
    }

    protected Aggregate(RelNode input, List<Integer> groupList, List<AggCall> aggCallList, DataType rowType) {
        super(rowType, input);
        this.groupList = groupList;
        this.aggCallList = aggCallList;
    }

    /**
     * An aggregate function over input column index (null: no column, e.g. counting rows).
     */
    public static class AggCall {

        public final SqlOperator operator;

        public final Integer index;

        public final boolean distinct;

        public final boolean ignoreNull;

        public final DataType type;

        public AggCall(SqlOperator operator, Integer index, boolean distinct, boolean ignoreNull, DataType type) {
            this.operator = operator;
            this.index = index;
            this.distinct = distinct;
            this.ignoreNull = ignoreNull;
            this.type = type;
        }
    }
}
