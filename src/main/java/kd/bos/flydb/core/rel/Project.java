package kd.bos.flydb.core.rel;

import java.util.List;

import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

/**
 * Computes one output column per expression. The input is null for a SELECT without FROM.
 */
public class Project extends AbstractRelNode {

    public final RexNodeList exprList;

    public Project(RelNode input, RexNodeList exprList, List<String> fieldNames, List<DataType> fieldTypes, DataTypeFactory typeFactory) {
        this(input, exprList, new TupleDataType("Project", fieldNames, fieldTypes));
    }

    public Project(RelNode input, RexNodeList exprList, DataType rowType) {
        super(rowType, input);
        this.exprList = exprList;
    }
}
